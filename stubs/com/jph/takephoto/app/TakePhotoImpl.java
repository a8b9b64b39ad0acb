/*
 * Stand-in for the TakePhoto library, which is not served here. The camera (ACTION_IMAGE_CAPTURE)
 * and the gallery (ACTION_PICK) go on to the system crop screen (com.android.camera.action.CROP),
 * which writes to the Uri given; the documents (ACTION_GET_CONTENT) give the picked image. A
 * cancelled screen reports cancel, an image that can't be read reports failure.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {

	private static final int REQUEST_CAPTURE = 1001;
	private static final int REQUEST_PICK = 1002;
	private static final int REQUEST_DOCUMENTS = 1003;
	private static final int REQUEST_CROP = 1004;

	private final Activity activity;
	private final TakeResultListener listener;
	private CompressConfig compressConfig;
	private CropOptions cropOptions;
	private Uri outPutUri;
	private Uri captureUri;

	public TakePhotoImpl(Activity activity, TakeResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onEnableCompress(CompressConfig config, boolean enable) {
		compressConfig = enable ? config : null;
	}

	@Override
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		// A file Uri goes to the camera, and from Android 7 with target SDK 24 or more this throws
		// FileUriExposedException, where TakePhoto passes a FileProvider Uri.
		captureUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg"));
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri), REQUEST_CAPTURE);
	}

	@Override
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
	}

	@Override
	public void onPickFromDocuments() {
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_DOCUMENTS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode < REQUEST_CAPTURE || requestCode > REQUEST_CROP)
			return;
		if (resultCode != Activity.RESULT_OK) {
			listener.takeCancel();
			return;
		}
		Uri picked = data == null ? null : data.getData();
		switch (requestCode) {
			case REQUEST_CAPTURE:
				crop(captureUri);
				break;
			case REQUEST_PICK:
				crop(picked);
				break;
			case REQUEST_CROP:
				deliver(outPutUri);
				break;
			case REQUEST_DOCUMENTS:
				deliver(picked);
				break;
		}
	}

	/**
	 * The system crop screen writes the cropped image to outPutUri. The stand-in has no crop of
	 * its own, so CropOptions' withOwnCrop is not read.
	 */
	private void crop(Uri source) {
		if (source == null) {
			listener.takeFail(new TResult(new TImage(null)), "no image picked");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP")
				.setDataAndType(source, "image/*")
				.putExtra("crop", "true")
				.putExtra("aspectX", cropOptions.getAspectX())
				.putExtra("aspectY", cropOptions.getAspectY())
				.putExtra("outputX", cropOptions.getOutputX())
				.putExtra("outputY", cropOptions.getOutputY())
				.putExtra("scale", true)
				.putExtra("return-data", false)
				.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	private void deliver(Uri uri) {
		// getPath of a content Uri is not a file path, so without compression a documents pick
		// fails the isFile check, where TakePhoto first resolves such a Uri to a file.
		TImage image = new TImage(uri == null ? null : uri.getPath());
		try {
			if (uri == null)
				throw new IOException("no image picked");
			if (compressConfig != null)
				image.setCompressPath(compress(uri));
			else if (!new File(uri.getPath()).isFile())
				throw new IOException("no image at " + uri);
		} catch (IOException e) {
			listener.takeFail(new TResult(image), e.getMessage());
			return;
		}
		listener.takeSuccess(new TResult(image));
	}

	/**
	 * Scales the image so that its longest side is at most maxPixel, then lowers the JPEG quality,
	 * and then halves the size, until it takes at most maxSize bytes. Returns the new file's path.
	 */
	private String compress(Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		if (bitmap == null)
			throw new IOException("can't read " + uri);

		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (compressConfig.isEnablePixelCompress() && longest > compressConfig.getMaxPixel()) {
			float scale = (float) compressConfig.getMaxPixel() / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (compressConfig.isEnableQualityCompress() && out.size() > compressConfig.getMaxSize()) {
			if (quality > 10)
				quality -= 10;
			else
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		File file = new File(activity.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(file);
		out.writeTo(fos);
		fos.close();
		return file.getPath();
	}
}
