/*
 * Stand-in for Facebook's SDK: app events are not sent; each is written with its parameters to the
 * Android log under the tag AppEventsLogger.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Application application) {
		Log.i(TAG, "activateApp " + application.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		// The context is ignored, and every logger writes under the same tag.
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency + " " + parameters);
	}
}
