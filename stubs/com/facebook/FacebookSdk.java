/*
 * Stand-in for Facebook's SDK: keeps the application context that the other stand-in classes ask
 * for.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context sApplicationContext;

	public static synchronized void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext;
	}

	/**
	 * Gives null before sdkInitialize, where the SDK throws instead.
	 */
	public static Context getApplicationContext() {
		return sApplicationContext;
	}
}
