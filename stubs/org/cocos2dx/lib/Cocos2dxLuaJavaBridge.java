/*
 * Stand-in for the Lua VM's side of the Cocos2d-x bridge: each call that would reach a Lua
 * function is written to the Android log under the tag Cocos2dxLuaJavaBridge, so that a run or
 * a test reads what Lua received.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		// Always 0 here, where the engine returns what the Lua function returned.
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}
}
