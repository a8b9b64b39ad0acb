/*
 * Gets the FirebaseAnalytics instance when the PluginManager initializes this plugin, and keeps
 * the id the manager assigns.
 */
package com.talmeren.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

public class FirebasePlugin implements IPlugin {

	private String pluginId;

	/**
	 * Set by initialize; FirebaseBridge logs through it.
	 */
	FirebaseAnalytics mFirebaseAnalytics;

	public void initialize() {
		// Relies on Cocos2dxActivityWrapper.getContext() already being set, which the activity's
		// onCreate does before onSetupPlugins adds plugins.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxActivityWrapper.getContext());
	}

	public void setId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getId() {
		return pluginId;
	}
}
