/*
 * Forwards game-side analytics calls to the FirebaseAnalytics instance held by the first
 * registered FirebasePlugin. Each public entry point looks that plugin up again through the
 * activity's plugin manager, so nothing is cached between calls. eventStandard maps a fixed set of
 * game event names to standard analytics events and, for some of them, reads parameters from a
 * JSON string into the event bundle. setCurrentScreen moves to the UI thread before it touches
 * analytics.
 */
package com.talmeren.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBridge {

	/**
	 * Returns null when the plugin manager reports no FirebasePlugin, whether as a null or an
	 * empty list. If several are registered, only the first one is used.
	 */
	private static FirebasePlugin getFirebasePlugin() {
		List<IPlugin> list = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(FirebasePlugin.class);
		if(list == null || list.size() <= 0)
			return null;
		return (FirebasePlugin) list.get(0);
	}
	
	public static void setUserId(String userId) {
		FirebasePlugin fPlugin = FirebaseBridge.getFirebasePlugin();
		// The ID is recorded as a user property named sys_u_id, not through the analytics user-ID
		// setter.
		fPlugin.mFirebaseAnalytics.setUserProperty("sys_u_id", userId);
	}
	
	public static void setCurrentScreen(final String screenName) {		
		// The work is posted to the UI thread, and the plugin is looked up there rather than at
		// call time.
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				FirebasePlugin fPlugin = FirebaseBridge.getFirebasePlugin();
				// screenName fills both the screen name and the class-override argument.
				fPlugin.mFirebaseAnalytics.setCurrentScreen(Cocos2dxActivityWrapper.getContext(), screenName, screenName);		
			}
		});
	}
		
	/**
	 * Returns early when no plugin is registered. Unknown names, and the listed Search, AddToCart,
	 * AddToWishList, Rating and Achievement cases, log nothing.
	 */
	public static void eventStandard(String eventName, String eventParamJson) {
		FirebasePlugin fPlugin = FirebaseBridge.getFirebasePlugin();
		if(fPlugin == null)
			return;
		Bundle bundle = new Bundle();
        JSONObject eventJsonObject;
		switch(eventName) {
		case "AppOpen":
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
			break;
		case "TutorialBegin":
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);
			break;
		case "Login":
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
			break;
		case "RegistrationComplete":
			// In this and the other JSON-reading cases, a JSONException is only printed. The event
			// is still logged with whatever keys were added before the failure, so a View payload
			// missing "category" still logs id and name.
			try {
				eventJsonObject = new JSONObject(eventParamJson);
		        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, eventJsonObject.getString("method"));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
			break;
		case "Search":
			break;
		case "View":
			try {
				eventJsonObject = new JSONObject(eventParamJson);
		        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventJsonObject.getString("id"));
		        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventJsonObject.getString("name"));
		        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, eventJsonObject.getString("category"));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
			break;
		case "AddToCart":
			break;
		case "AddToWishList":
			break;
		case "CheckoutStart":
			try {
				eventJsonObject = new JSONObject(eventParamJson);
		        bundle.putDouble(FirebaseAnalytics.Param.VALUE, eventJsonObject.getDouble("value"));
		        bundle.putString(FirebaseAnalytics.Param.CURRENCY, eventJsonObject.getString("currency"));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
			break;
		case "Purchase":
			try {
				eventJsonObject = new JSONObject(eventParamJson);
		        bundle.putDouble(FirebaseAnalytics.Param.VALUE, eventJsonObject.getDouble("value"));
		        bundle.putString(FirebaseAnalytics.Param.CURRENCY, eventJsonObject.getString("currency"));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
			break;
		case "Rating":
			break;
		case "LevelComplete":
			try {
				eventJsonObject = new JSONObject(eventParamJson);
		        bundle.putLong(FirebaseAnalytics.Param.LEVEL, eventJsonObject.getLong("level"));
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
			break;
		case "Achievement":
			break;
		case "TutorialComplete":	
			fPlugin.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
			break;
			
		}
	}
	
	

	
}
