/*
 * Static helpers that move work onto the activity's UI or GL thread. All of them go through the
 * activity that Cocos2dxActivityWrapper.getContext() returns, so they need that activity's
 * onCreate to have run.
 */
package com.talmeren.lib.core;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivityUtil {

	public static void runOnUIThread(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(r);
	}

	public static void runOnGLThread(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(r);
	}

	/**
	 * Hands r to the GL thread after delayMillis.
	 */
	public static void runOnGLThreadDelay(final Runnable r, long delayMillis) {
		// The delay is counted on the main looper, and only then is r queued for the GL thread, so
		// the total wait is delayMillis plus whatever is ahead in the GL queue.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnGLThread(r);
			}
		}, delayMillis);
	}

	/**
	 * Runs r on the UI thread now if the activity is resumed, else when it next resumes.
	 */
	public static void runOnResumed(final Runnable r) {
		// Hops to the UI thread first, because the wrapper's runOnResumed expects that thread,
		// where onResume and onPause also touch the same flag and list.
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxActivityWrapper.getContext().runOnResumed(r);
			}
		});
	}
}
