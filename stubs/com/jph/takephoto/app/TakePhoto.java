/*
 * Stand-in for the TakePhoto library, which is not served here. Each pick starts the system's
 * screen for a result, and onActivityResult takes its answer on to the crop screen or to the
 * result listener.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

	void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

	void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

	void onPickFromDocuments();

	/**
	 * The picked image is compressed under config when enable is true and config is not null.
	 */
	void onEnableCompress(CompressConfig config, boolean enable);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
