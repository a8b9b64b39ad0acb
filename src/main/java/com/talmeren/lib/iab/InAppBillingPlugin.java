/*
 * A plugin that only stores its id and its constructor values; initialize does nothing.
 */
package com.talmeren.lib.iab;

import com.talmeren.lib.core.IPlugin;

/**
 * Keeps the app's billing key and debug flag. Nothing in the app asks for a purchase yet.
 */
public class InAppBillingPlugin implements IPlugin {

	private String pluginId;
	/**
	 * Set once in the constructor and not read anywhere in this class.
	 */
	private final String base64PublicKey;
	private final boolean debug;

	public InAppBillingPlugin(String base64PublicKey, boolean debug) {
		this.base64PublicKey = base64PublicKey;
		this.debug = debug;
	}

	public void initialize() {
	}

	public void setId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getId() {
		return pluginId;
	}
}
