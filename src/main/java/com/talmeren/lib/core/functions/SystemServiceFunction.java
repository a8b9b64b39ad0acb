/*
 * Wraps two system services for game code: opening the dialer with a number and copying text to
 * the clipboard. Both return silently when no activity context is available.
 */
package com.talmeren.lib.core.functions;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

public class SystemServiceFunction{
	
	public static void callPhone(String phoneNumStr) {
		Context ctx = Cocos2dxActivityWrapper.getContext();
		if (ctx != null){
			// ACTION_DIAL only fills in the dialer; the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumStr));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}	
	}
	
	public static void copyToClipboard(final String text) {
		final Cocos2dxActivityWrapper ctx = Cocos2dxActivityWrapper.getContext();
		if (ctx != null){
			// The clipboard write and the toast run on the UI thread; the toast shows a fixed
			// message, not the copied text.
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxActivityWrapper.getContext()
					        .getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("sampleapp", text);
					clipboardManager.setPrimaryClip(clipData);
					Toast.makeText(ctx, "เก้าเกออนไลน์", Toast.LENGTH_SHORT).show();
				}
				
			});
	        
		}	
	}

	
}
