/*
 * Connects the TakePhoto library to Lua. On initialize the plugin registers as a lifecycle
 * observer, so the onCreate that follows builds its TakePhotoImpl bound to the activity, and later
 * activity results are passed on to it. The library's success, failure and cancel callbacks each
 * become a single string, which goes to every waiting Lua function on the GL thread.
 */
package com.talmeren.lib.core.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Holds the activity's TakePhoto and hands it the activity's results. The Lua functions added
 * with addTakeResultObserver get the image's path, or "canceled" or "failed", once.
 */
public class TakePhotoPlugin extends LifecycleObserverAdapter implements IPlugin, TakePhoto.TakeResultListener {

	private String pluginId;
	private TakePhoto takePhoto;
	/**
	 * Lua function ids waiting for the next result; each is called and released once, then
	 * dropped.
	 */
	private final List<Integer> resultObservers = new ArrayList<Integer>();

	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	public void setId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getId() {
		return pluginId;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Reached only because initialize added this observer during onSetupPlugins, before the
		// activity's onCreate observer loop ran.
		takePhoto = new TakePhotoImpl(activity, this);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// takePhoto stays null until onCreate has reached this observer.
		takePhoto.onActivityResult(requestCode, resultCode, data);
	}

	public TakePhoto getTakePhoto() {
		return takePhoto;
	}

	public void addTakeResultObserver(int luaFunc) {
		resultObservers.add(luaFunc);
	}

	@Override
	public void takeSuccess(TResult result) {
		TImage image = result.getImage();
		// Uses the compressed file when TakePhoto compressed the image, otherwise the original
		// path.
		callLua(image.isCompressed() ? image.getCompressPath() : image.getOriginalPath());
	}

	@Override
	public void takeFail(TResult result, String msg) {
		callLua("failed");
	}

	@Override
	public void takeCancel() {
		callLua("canceled");
	}

	/**
	 * Calls each kept Lua function with the result on the GL thread, then releases it.
	 */
	private void callLua(final String result) {
		// Copies and clears on the calling thread, so functions added after this result wait for
		// the next one instead of receiving this one.
		final List<Integer> observers = new ArrayList<Integer>(resultObservers);
		resultObservers.clear();
		Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				for (int luaFunc : observers) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, result);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				}
			}
		});
	}
}
