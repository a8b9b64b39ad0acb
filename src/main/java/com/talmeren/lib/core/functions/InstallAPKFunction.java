/*
 * Starts the package installer for an APK file on disk, using the current activity.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;

public class InstallAPKFunction {

	/**
	 * Opens the system installer on the APK, in a new task.
	 */
	public static void apply(String apkPath) {
		Context ctx = Cocos2dxActivityWrapper.getContext();
		// Does nothing when no activity has been created yet.
		if (ctx != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// File Uri of the path, paired with the standard APK MIME type so the installer
			// handles it.
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			// NEW_TASK lets the start work from any Context, not only from inside an activity
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
}
