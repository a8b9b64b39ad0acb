/*
 * Stand-in for the Cocos2d-x engine's activity (the game engine is not rebuilt here): its screen
 * is a plain view in place of the GL surface, and runOnGLThread posts to the main looper in
 * place of the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	public void runOnGLThread(Runnable r) {
		mGLHandler.post(r);
	}
}
