/*
 * Unzips filepath into unzippath and reports the Integer that the UnZipper notifies to a Lua
 * callback.
 */
package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.utils.UnZipper;

import java.util.Observable;
import java.util.Observer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UNZipFunction {

    public static void apply(String filepath, String unzippath, final int callback) {
    	UnZipper unzipper = new UnZipper(filepath, unzippath);
    	Observer obs = new Observer() {
    		
    		@Override
    		public void update(Observable arg0, final Object arg1) {
	    		// Lua calls are posted to the GL thread. The callback is released right after it
	    		// is called, so the handle serves a single notification.
	    		Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, ""+(Integer)arg1);
	    		        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
		            }
		        });
    		}
    	};
    	
    	unzipper.addObserver(obs);
    	unzipper.unzip();
    	
    	
    }

}
