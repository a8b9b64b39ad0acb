/*
 * Contract every plugin meets: the PluginManager sets its id, stores it and then initializes it.
 */
package com.talmeren.lib.core;

/**
 * A plugin that the activity registers in its PluginManager from onSetupPlugins.
 */
public interface IPlugin {

	/**
	 * Called once, after setId, when the plugin is added.
	 */
	void initialize();

	void setId(String pluginId);

	String getId();
}
