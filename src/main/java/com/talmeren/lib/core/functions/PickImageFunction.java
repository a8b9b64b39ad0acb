/*
 * Lets the player take or choose a photo cropped to a 100x100 square, with the result reported to
 * methodId through the TAKE_PHOTO plugin. apply registers the observer and sets the compression
 * and crop options on the calling thread. It then shows a two-item chooser on the UI thread, and
 * the chosen item starts camera capture or gallery selection with those crop options.
 */
package com.talmeren.lib.core.functions;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.R;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.jph.takephoto.model.CropOptions;

import java.io.File;

public class PickImageFunction {
	
	private static final String TAG = PickImageFunction.class.getSimpleName();
	
	public static void apply(int methodId) {
		
		final TakePhotoPlugin takePhoto = (TakePhotoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("TAKE_PHOTO");
		takePhoto.addTakeResultObserver(methodId);
		
		// A null config with false turns compression off for this pick.
		takePhoto.getTakePhoto().onEnableCompress(null, false);
        
		final CropOptions.Builder cropOptionsBuilder = new CropOptions.Builder();
        // An aspect of 1:1 and a 100x100 output make every crop a small square image.
        cropOptionsBuilder.setAspectX(1).setAspectY(1);
        cropOptionsBuilder.setOutputX(100).setOutputY(100);
        cropOptionsBuilder.setWithOwnCrop(false);
        
        Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

			@Override
			public void run() {


				
				 AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivityWrapper.getContext(), R.style.AppCompatDialogTheme);
		         builder.setTitle(R.string.select_photo);
		         builder.setNegativeButton(R.string.cancel_take, null);
		         builder.setItems(R.array.take_pic, new DialogInterface.OnClickListener() {
		         @Override
		             public void onClick(DialogInterface dialog, int which) {
		                // 图片的存放路径 其实就是一个包含文件地址 文件名的的file对象。
		                File file = new File(Environment.getExternalStorageDirectory(), "temp_head_image"
		                        + System.currentTimeMillis() + ".jpg");
		                // The file name carries the current time in milliseconds, so repeated
		                // picks write to different files under external storage.
		                Uri imageUri = Uri.fromFile(file);
		                 // Index 0 of the take_pic array captures with the camera and index 1
		                 // picks from the gallery; any other index does nothing. The cancel button
		                 // has no listener, so it only closes the dialog.
		                 switch (which) {
		                     case 0: {
		                    	 takePhoto.getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptionsBuilder.create());
		                         break;
		                     }
		                     case 1: {
		                    	takePhoto.getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptionsBuilder.create());
		                         break;
		                     }
		                 }
		             }
		         });
		         builder.show();
			
			}
        	
        });
        
		
	}
}
