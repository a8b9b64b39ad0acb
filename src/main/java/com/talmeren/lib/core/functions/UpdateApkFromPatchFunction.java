/*
 * Rebuilds an APK from a patch on a worker thread, then installs it only if it carries the same
 * package name and signatures as the running app. PatchThread reports through the handler, where
 * msg.what 0 means success.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.PatchThread;

import java.util.Arrays;

public class UpdateApkFromPatchFunction {
    /**
     * Set by each call. Each call's handler uses its own mypath, not this shared value.
     */
    static private String path;
    //apk，新下载的vpatch补丁，旧程序路径
	public static void apply(String patchapkpath, String mypath) throws PackageManager.NameNotFoundException {
		Context ctx = Cocos2dxActivityWrapper.getContext();

        if (ctx != null){
		    final PackageManager pm = ctx.getPackageManager();
		    // The running app's signatures fetched here are the expected values the rebuilt APK is
		    // compared against once the worker finishes.
		    PackageInfo app = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
		    final String packageName = app.packageName;
		    final Signature[] signatures = app.signatures;
		    path = mypath;
		    Handler handler = new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		            super.handleMessage(msg);
		            int result = msg.what; //0合成成功，其他为合成失败
		            if (result == 0) {
		                // mypath is a plain prefix, so it needs a trailing separator: "/x/upd/"
		                // with package "a.b" gives "/x/upd/a.b.apk", the same path handed to
		                // PatchThread as its first argument.
		                String apkPath = mypath + packageName + ".apk";
		                if (!hasSameSignature(pm, apkPath, packageName, signatures)) {
		                    Log.e("PatchThread","签名校验失败！");
		                    return;
		                }
		                //安装apk
		                InstallAPKFunction.apply(apkPath);
		            } else {
		                Log.e("PatchThread","打包失败！");
		            }
		        }
		    };
		    //合并需要耗时操作，需要开启线程
		    new Thread(new PatchThread(path + packageName + ".apk", patchapkpath, handler)).start();
		
		}
	}

	/**
	 * Returns false when the archive can't be parsed, its package name differs, no expected
	 * signatures exist, or the signature arrays differ in length, order or content.
	 */
	private static boolean hasSameSignature(PackageManager pm, String apkPath, String packageName, Signature[] expected) {
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		return archive != null && packageName.equals(archive.packageName)
				&& expected != null && expected.length > 0
				&& Arrays.equals(expected, archive.signatures);
	}

}
