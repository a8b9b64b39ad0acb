/*
 * Tests PickImageFunction and PickupPicFunction in Robolectric by playing each screen they start.
 * Each test starts a function with a Lua callback id. It writes a JPEG wherever a camera, crop or
 * picker intent points, or hands a picked file's Uri back. It then answers that screen with a
 * result code and reads what reached Lua under the same id: a file path, "canceled" or "failed". A
 * content provider registered before every test answers media store calls made during the flow.
 */
package com.talmeren.lib.core.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovex.nineke.AppTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes Bitmap really encode and decode pixels, which the size and dimension
 * checks on compressed output depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFunctionsTest extends AppTestBase {

	/**
	 * Plays the phone's media store, which Android asks to scan the camera's output file of an
	 * app that targets SDK 22.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other operations do nothing: query, getType and insert give null, and delete and
		 * update report zero rows.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void mediaStore() {
		// Runs before every test, so media store calls resolve to MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Writes a JPEG of random pixels, as a camera or a crop screen would. */
	private static File writeImage(File file, int width, int height) throws Exception {
		// One int per pixel, so 400x300 needs 120000 entries.
		int[] pixels = new int[width * height];
		// The fixed seed makes every run write the same pixels.
		Random random = new Random(1);
		// Alpha is forced to 0xff so every pixel is opaque, and the low 24 bits are a random
		// colour; noise like this is hard for JPEG to shrink.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		// The path comes from an intent's output Uri, so its folders are created before writing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/**
	 * Starts PickImageFunction with the given Lua id and returns the last dialog Robolectric saw
	 * shown.
	 */
	private AlertDialog showDialog(int luaFunc) {
		PickImageFunction.apply(luaFunc);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void pickImageShowsTheDialog() {
		AlertDialog dialog = showDialog(1);
		assertTrue(dialog.isShowing());
		// The support dialog's title is read through appcompat's alertTitle view.
		assertEquals("Select a photo", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
		ListView items = dialog.getListView();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Take a picture", items.getAdapter().getItem(0));
		assertEquals("Choose from the gallery", items.getAdapter().getItem(1));
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void aCameraPictureIsCroppedAndItsPathGoesToLua() throws Exception {
		// Item 0 is "Take a picture"; peek reads the camera intent without taking it off
		// Robolectric's queue.
		showDialog(11).getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// Plays the camera by writing a 400x300 JPEG at the intent's EXTRA_OUTPUT path, then
		// answering OK with no data.
		writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);

		Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// The crop asks for a square result: outputX 100 with aspectY 1.
		assertEquals(100, crop.getIntExtra("outputX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		String cropped = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Plays the crop by writing a 100x100 image where the crop intent's output points.
		writeImage(new File(cropped), 100, 100);
		answer(activity, "com.android.camera.action.CROP", Activity.RESULT_OK, null);
		// Lua gets exactly the path the crop screen was told to write.
		assertEquals(cropped, luaResult(11));
	}

	@Test
	public void aGalleryPictureIsCroppedAndACancelGoesToLua() throws Exception {
		// Item 1 is "Choose from the gallery".
		showDialog(21).getListView().performItemClick(null, 1, 1);
		File picked = writeImage(new File(activity.getCacheDir(), "picked.jpg"), 300, 300);
		answer(activity, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The crop's data is the picked file's Uri, and cancelling the crop still reaches Lua as
		// "canceled".
		Intent crop = answer(activity, "com.android.camera.action.CROP", Activity.RESULT_CANCELED, null);
		assertEquals(Uri.fromFile(picked), crop.getData());
		assertEquals("canceled", luaResult(21));

		showDialog(22).getListView().performItemClick(null, 1, 1);
		// Cancelling the gallery itself also reaches Lua as "canceled".
		answer(activity, Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
		assertEquals("canceled", luaResult(22));
	}

	@Test
	public void pickupPicCompressesThePickedImage() throws Exception {
		// PickupPicFunction opens the content picker directly, with no dialog.
		PickupPicFunction.apply(31);
		File picked = writeImage(new File(activity.getCacheDir(), "big.jpg"), 1600, 1200);
		answer(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File compressed = new File(luaResult(31));
		// The output must be non-empty and at most 20 * 1024 = 20480 bytes.
		assertTrue(compressed.length() > 0 && compressed.length() <= 20 * 1024);
		Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(compressed));
		// The long side must come out at 800; for this 1600x1200 source that means halving it.
		assertEquals(800, Math.max(bitmap.getWidth(), bitmap.getHeight()));
	}

	@Test
	public void anImageThatCannotBeReadGivesFailed() throws Exception {
		PickupPicFunction.apply(41);
		File notImage = new File(activity.getCacheDir(), "note.txt");
		// An empty file, which cannot be decoded as an image.
		new FileOutputStream(notImage).close();
		answer(activity, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
		assertEquals("failed", luaResult(41));

		showDialog(42).getListView().performItemClick(null, 0, 0);
		// The camera and the crop answer OK but write no file, so there is no image to read.
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		answer(activity, "com.android.camera.action.CROP", Activity.RESULT_OK, null);
		assertEquals("failed", luaResult(42));
	}
}
