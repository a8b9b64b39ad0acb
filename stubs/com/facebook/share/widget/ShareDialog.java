/*
 * Stand-in for Facebook's SDK: show starts the share screen, ACTION_SHARE with the link's title,
 * description, link and picture, for a result. It answers RESULT_OK with post_id, RESULT_CANCELED,
 * or an "error" extra.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public static final String ACTION_SHARE = "com.facebook.share.SHARE";
	private static final int REQUEST_CODE = 0xface + 1;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the Facebook app is installed.
	 */
	public static boolean canShow(Class<?> contentType) {
		try {
			// contentType is not read; the SDK also answers true for link content without the app,
			// as it falls back to a web dialog.
			FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.Answer<Sharer.Result>(callback) {
			@Override
			protected Sharer.Result onResultOk(Intent data) {
				return new Sharer.Result(data.getStringExtra("post_id"));
			}
		});
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("title", content.getContentTitle());
		intent.putExtra("description", content.getContentDescription());
		intent.putExtra("link", String.valueOf(content.getContentUrl()));
		intent.putExtra("picture", String.valueOf(content.getImageUrl()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
