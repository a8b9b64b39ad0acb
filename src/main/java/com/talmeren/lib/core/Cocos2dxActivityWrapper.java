/*
 * Base activity for the game. In onCreate it publishes itself as the static context, builds a
 * PluginManager, lets the subclass register plugins, and then forwards lifecycle calls to the
 * observers those plugins added while initializing. It also holds work until the next resume and
 * sends a home-screen shortcut request at most once per install.
 */
package com.talmeren.lib.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class Cocos2dxActivityWrapper extends Cocos2dxActivity {

	/**
	 * Key of the flag, kept in the package-named SharedPreferences, that records that the shortcut
	 * request was sent.
	 */
	private static final String PREF_SHORTCUT_ADDED = "shortcut_added";

	/**
	 * The live activity, set at the start of onCreate, before the plugins are set up.
	 */
	private static Cocos2dxActivityWrapper sContext;

	private PluginManager mPluginManager;
	/**
	 * Observers are called in the order they were added; a plugin usually adds itself from
	 * initialize during onSetupPlugins.
	 */
	private final List<LifecycleObserverAdapter> mObservers = new ArrayList<LifecycleObserverAdapter>();
	/**
	 * Runnables waiting for the next onResume; read and changed from onResume and runOnResumed,
	 * both on the UI thread.
	 */
	private final List<Runnable> mOnResumed = new ArrayList<Runnable>();
	private boolean mResumed;

	public static Cocos2dxActivityWrapper getContext() {
		return sContext;
	}

	public PluginManager getPluginManager() {
		return mPluginManager;
	}

	/**
	 * The observer receives onCreate and the later lifecycle calls of this activity.
	 */
	public void addObserver(LifecycleObserverAdapter observer) {
		mObservers.add(observer);
	}

	/**
	 * Registers the activity's plugins.
	 */
	protected abstract void onSetupPlugins(PluginManager pm);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before onSetupPlugins, because plugin initialize methods call getContext();
		// TakePhotoPlugin, for one, adds itself as an observer through it.
		sContext = this;
		mPluginManager = new PluginManager();
		onSetupPlugins(mPluginManager);
		// Runs after onSetupPlugins, so observers registered during plugin initialization still
		// receive this same onCreate.
		for (LifecycleObserverAdapter observer : mObservers)
			observer.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// Copies and clears the list before running it, so the loop works on a fixed list and the
		// field is already empty when the first runnable starts.
		List<Runnable> pending = new ArrayList<Runnable>(mOnResumed);
		mOnResumed.clear();
		for (Runnable r : pending)
			r.run();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so anything passed to runOnResumed from here on waits for
		// the next resume.
		mResumed = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (LifecycleObserverAdapter observer : mObservers)
			observer.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (LifecycleObserverAdapter observer : mObservers)
			observer.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onDestroy() {
		// Observers see onDestroy while the activity is still intact, before super.onDestroy tears
		// it down.
		for (LifecycleObserverAdapter observer : mObservers)
			observer.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Runs r now if the activity is resumed, else when it next resumes. Called on the UI thread.
	 */
	void runOnResumed(Runnable r) {
		if (mResumed)
			r.run();
		else
			mOnResumed.add(r);
	}

	/**
	 * Asks the launcher for a home-screen shortcut the first time only, and remembers in the
	 * app's SharedPreferences that it did.
	 */
	protected void addShortcutIfNeeded(int nameResId, int iconResId) {
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Returns on every call after the first; on a fresh install the flag defaults to false.
		if (prefs.getBoolean(PREF_SHORTCUT_ADDED, false))
			return;

		// Launch intent for this activity's own runtime class, shaped like a launcher start, which
		// is what the shortcut will open.
		Intent launchIntent = new Intent(this, getClass());
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(nameResId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, iconResId));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra("duplicate", false);
		sendBroadcast(shortcut);

		// The flag is set right after the broadcast whatever the launcher does with it; apply
		// writes to disk asynchronously.
		prefs.edit().putBoolean(PREF_SHORTCUT_ADDED, true).apply();
	}
}
