/*
 * Lets the player pick a compressed image from documents, with the result reported to methodId
 * through the TAKE_PHOTO plugin's observer.
 */
package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.jph.takephoto.compress.CompressConfig;

public class PickupPicFunction {
	
	private static final String TAG = PickupPicFunction.class.getSimpleName();
	private static int callbackMethodId = -1;
	
	public static void apply(int methodId) {
		
		final TakePhotoPlugin takePhoto = (TakePhotoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("TAKE_PHOTO");
		takePhoto.addTakeResultObserver(methodId);
		
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				
				// Compression limits are at most 800 pixels and a size of 20*1024, with both
				// quality and pixel compression on. They are applied on the UI thread just before
				// the picker opens.
				CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).setMaxSize(20*1024).enableQualityCompress(true).enablePixelCompress(true).create();
				
				takePhoto.getTakePhoto().onEnableCompress(config, true);
				takePhoto.getTakePhoto().onPickFromDocuments();
				
			
			}
        	
        });
        
		
	}
}
