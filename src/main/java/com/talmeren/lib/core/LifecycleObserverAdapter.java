/*
 * Base class with empty lifecycle hooks, so a plugin overrides only the calls it needs. The
 * wrapper activity passes itself as the activity argument.
 */
package com.talmeren.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle once added with Cocos2dxActivityWrapper.addObserver. Each
 * method does nothing until a plugin overrides it.
 */
public abstract class LifecycleObserverAdapter {

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onDestroy(Activity activity) {
	}
}
