/*
 * Plugin with an empty initialize that only keeps the id its PluginManager assigns.
 */
package com.talmeren.lib.xinge;

import com.talmeren.lib.core.IPlugin;

/**
 * Registered for push messages. Nothing in the app asks for a push yet.
 */
public class XinGePushPlugin implements IPlugin {

	private String pluginId;

	public void initialize() {
	}

	public void setId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getId() {
		return pluginId;
	}
}
