/*
 * Sets up the game activity: on creation it stores itself in a static field so code elsewhere can
 * reach it, then requests a launcher shortcut from the app name and icon resources; its plugin
 * hook registers five plugins under fixed string keys.
 */
package com.melvovex.nineke;

import android.content.Context;
import android.os.Bundle;

import com.talmeren.firebase.FirebasePlugin;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.PluginManager;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.talmeren.lib.facebook.FacebookPlugin;
import com.talmeren.lib.iab.InAppBillingPlugin;
import com.talmeren.lib.xinge.XinGePushPlugin;

public class NineKePoker extends Cocos2dxActivityWrapper {
	
	/**
	 * Null until onCreate first runs; each new activity instance overwrites it.
	 */
	public static Context STATIC_REF;
	
	public static Cocos2dxActivityWrapper getContext()
	{
		// Returns null before onCreate; otherwise the cast holds because only this activity is
		// stored.
		return (Cocos2dxActivityWrapper)STATIC_REF;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the reference points to an instance whose base setup has
		// already run.
		STATIC_REF = this;
		
		// create launcher shortcut
		int nameResId = R.string.app_name;
		int iconresId = R.drawable.icon;
		addShortcutIfNeeded(nameResId, iconresId);
		
	}
	
	/**
	 * Base-class hook that receives the plugin manager; each addPlugin call uses a distinct key.
	 */
	@Override
	protected void onSetupPlugins(PluginManager pm)
	{
		// firebase plugin
		pm.addPlugin("FIREBASE", new FirebasePlugin());
		
		// in app billing plugin
		InAppBillingPlugin iapPlugin = new InAppBillingPlugin(
				"YOUR_BASE64_ENCODED_PUBLIC_KEY"
				,true);
		pm.addPlugin("IN_APP_BILLING", iapPlugin);
		
		// facebook plugin
		pm.addPlugin("FACEBOOK", new FacebookPlugin());

		// setup xinge push plugin
		XinGePushPlugin xingePush = new XinGePushPlugin();
		pm.addPlugin("XINGE_PUSH", xingePush);

		// take photo
		pm.addPlugin("TAKE_PHOTO", new TakePhotoPlugin());
	}
}
