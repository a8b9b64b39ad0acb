/*
 * Meant to run on a background thread. It rebuilds an APK by running jbsdiff's Patch over the
 * bytes of the installed APK and of a patch file, writing the result to newApkPath, and always
 * reports back through the handler.
 */
package com.talmeren.lib.core.utils;

import android.os.Handler;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch to the installed app's APK and writes the new APK, then sends the
 * handler a message whose what is 0 on success and 1 on failure.
 */
public class PatchThread implements Runnable {

	private final String newApkPath;
	private final String patchPath;
	private final Handler handler;

	public PatchThread(String newApkPath, String patchPath, Handler handler) {
		this.newApkPath = newApkPath;
		this.patchPath = patchPath;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Starts as failure; only finishing the patch and close turns it into 0, so any exception
		// leaves 1.
		int what = 1;
		try {
			// Reads the whole installed APK into memory from the sourceDir of the current
			// activity's ApplicationInfo.
			byte[] oldApk = readFile(Cocos2dxActivityWrapper.getContext().getApplicationInfo().sourceDir);
			byte[] patch = readFile(patchPath);
			OutputStream out = new FileOutputStream(newApkPath);
			try {
				Patch.patch(oldApk, patch, out);
			} finally {
				// Closes the output even when patching throws.
				out.close();
			}
			what = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent in every case, so the receiver hears back exactly once per run.
		handler.sendEmptyMessage(what);
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		// The buffer is sized from the file's length; readFully throws EOFException if fewer bytes
		// can be read.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
