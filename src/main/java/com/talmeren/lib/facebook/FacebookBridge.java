/*
 * Each entry point looks up the first registered FacebookPlugin and forwards to it. Entries that
 * expect an answer first store the caller's Lua function id in a static field. FacebookPlugin
 * later reports through the matching callLua method, which runs the stored function on the GL
 * thread and releases it only when told to, so one function can receive several answers before
 * release.
 */
package com.talmeren.lib.facebook;

import android.os.Bundle;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static entries through which the game's Lua reaches FacebookPlugin, and the results that
 * go back to Lua. An entry whose job answers Lua keeps that Lua function's id for the answer.
 */
public class FacebookBridge {

	/**
	 * Each field holds one pending Lua function per kind; a new call of the same kind replaces it,
	 * and later answers go to the newest one.
	 */
	private static int loginCallback;
	private static int shareFeedCallback;
	private static int inviteCallback;
	private static int getRequestIdCallback;
	private static int invitableFriendsCallback;

	private static FacebookPlugin getFacebookPlugin() {
		// get(0) throws IndexOutOfBoundsException when no FacebookPlugin is registered; with
		// several registered, the first added is used.
		return (FacebookPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(FacebookPlugin.class).get(0);
	}

	public static void login(int luaFunc) {
		// Stored before the plugin call, so an answer delivered during login already finds the
		// function.
		loginCallback = luaFunc;
		getFacebookPlugin().login();
	}

	public static void logout() {
		getFacebookPlugin().logout();
	}

	public static void shareFeed(String feedData, int luaFunc) {
		shareFeedCallback = luaFunc;
		getFacebookPlugin().shareFeed(feedData);
	}

	public static void getInvitableFriends(int limit, int luaFunc) {
		invitableFriendsCallback = luaFunc;
		getFacebookPlugin().getInvitableFriends(limit);
	}

	public static void sendInvites(String requestJson, String toIds, String title, String message, int luaFunc) {
		inviteCallback = luaFunc;
		getFacebookPlugin().sendInvites(requestJson, toIds, title, message);
	}

	public static void getRequestId(int luaFunc) {
		getRequestIdCallback = luaFunc;
		getFacebookPlugin().getRequestId();
	}

	public static void deleteRequestId(String requestId) {
		getFacebookPlugin().deleteRequestId(requestId);
	}

	public static void logCompletedRegistrationEvent(String registrationMethod) {
		getFacebookPlugin().logCompletedRegistrationEvent(registrationMethod);
	}

	public static void logCompletedTutorialEvent(String contentId, boolean success) {
		getFacebookPlugin().logCompletedTutorialEvent(contentId, success);
	}

	public static void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems,
			boolean paymentInfoAvailable, String currency, double totalPrice) {
		getFacebookPlugin().logInitiatedCheckoutEvent(contentId, contentType, numItems, paymentInfoAvailable, currency, totalPrice);
	}

	/**
	 * parametersJson is a JSON object whose values become the Bundle's strings. Malformed JSON
	 * gives an empty Bundle.
	 */
	public static void logPurchase(double purchaseAmount, String currency, String parametersJson) {
		Bundle parameters = new Bundle();
		try {
			// For example, {"item":"chips","qty":3} gives item=chips and qty="3", because
			// getString turns numbers into text.
			JSONObject json = new JSONObject(parametersJson);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				parameters.putString(key, json.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logged even when the JSON could not be parsed.
		getFacebookPlugin().logPurchase(purchaseAmount, currency, parameters);
	}

	public static void logAchievedLevelEvent(String level) {
		getFacebookPlugin().logAchievedLevelEvent(level);
	}

	public static void logPurchaseCancelEvent(double purchaseAmount, String currency, String parameters) {
		getFacebookPlugin().logPurchaseCancelEvent(purchaseAmount, currency, parameters);
	}

	public static void logPurchaseLevel(int level) {
		getFacebookPlugin().logPurchaseLevel(level);
	}

	public static void logTestEvent(int test) {
		getFacebookPlugin().logTestEvent(test);
	}

	/**
	 * Called by FacebookPlugin: pass release true on the final answer, and false when more answers
	 * will follow for the same function.
	 */
	public static void callLuaLogin(String result, boolean release) {
		callLua(loginCallback, result, release);
	}

	public static void callLuaShareFeedResult(String result, boolean release) {
		callLua(shareFeedCallback, result, release);
	}

	public static void callLuaInviteResult(String result, boolean release) {
		callLua(inviteCallback, result, release);
	}

	public static void callLuaGetRequestIdResult(String result, boolean release) {
		callLua(getRequestIdCallback, result, release);
	}

	public static void callLuaInvitableFriendsResult(String result, boolean release) {
		callLua(invitableFriendsCallback, result, release);
	}

	/**
	 * Calls the Lua function on the GL thread, and releases it when release is true.
	 */
	private static void callLua(final int luaFunc, final String result, final boolean release) {
		// Lua functions are called on the GL thread, where the cocos2d-x Lua state runs.
		Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// luaFunc and result were captured when callLua ran, so a later change to the
				// static field does not affect this call.
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, result);
				if (release)
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			}
		});
	}
}
