/*
 * Stand-in for Firebase Analytics, which is not served here and is a service that is not rebuilt.
 * It sends nothing: each call, with the bundle's keys and values, is written to the Android log
 * under the tag FirebaseAnalytics, so that a run or a test reads what was logged.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics sInstance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new FirebaseAnalytics();
		return sInstance;
	}

	/**
	 * Every name is logged as given, while Firebase drops an event with an invalid name, such as
	 * one over 40 characters or with a reserved prefix.
	 */
	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "logEvent " + name + " " + params);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "setCurrentScreen " + screenName + " " + screenClassOverride);
	}

	public static class Event {
		public static final String APP_OPEN = "app_open";
		public static final String TUTORIAL_BEGIN = "tutorial_begin";
		public static final String LOGIN = "login";
		public static final String SIGN_UP = "sign_up";
		public static final String VIEW_ITEM = "view_item";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
		public static final String LEVEL_UP = "level_up";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
	}

	public static class Param {
		public static final String SIGN_UP_METHOD = "sign_up_method";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String VALUE = "value";
		public static final String CURRENCY = "currency";
		public static final String LEVEL = "level";
	}
}
