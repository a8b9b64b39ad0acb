/*
 * Opens fburl with ACTION_VIEW when a specific package is installed, and weburl otherwise; nothing
 * happens without a context.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

public class OpenFacebookPageFunction {

	public static void apply(String fburl, String weburl) {
		Intent intent;
		Context ctx = Cocos2dxActivityWrapper.getContext();
		if (ctx != null){
			try {
				// getPackageInfo throws when the package is absent, and that exception is what
				// selects the web fallback.
				ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fburl));
				
			} catch (Exception e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
			}
			ctx.startActivity(intent);
		}
	}

}
