/*
 * Registry of plugins keyed by id. The activity's onSetupPlugins fills it, and callers look
 * plugins up by id or by type.
 */
package com.talmeren.lib.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {

	/**
	 * Kept in the order they were added.
	 */
	private final Map<String, IPlugin> plugins = new LinkedHashMap<String, IPlugin>();

	/**
	 * Gives the plugin its id, keeps it under that id, then initializes it.
	 */
	public void addPlugin(String pluginId, IPlugin plugin) {
		plugin.setId(pluginId);
		// Adding under an id that is already present replaces the earlier plugin, but the
		// LinkedHashMap keeps the entry at its original position.
		plugins.put(pluginId, plugin);
		// initialize runs after the plugin is stored, so a lookup made from inside initialize
		// already finds it.
		plugin.initialize();
	}

	/**
	 * Returns null when no plugin has that id.
	 */
	public IPlugin getPlugin(String pluginId) {
		return plugins.get(pluginId);
	}

	/**
	 * Returns every plugin that is an instance of clazz, in the order they were added.
	 */
	public List<IPlugin> findPluginByClass(Class<?> clazz) {
		List<IPlugin> list = new ArrayList<IPlugin>();
		for (IPlugin plugin : plugins.values()) {
			// isInstance also matches subclasses and interfaces, so passing IPlugin.class returns
			// every plugin.
			if (clazz.isInstance(plugin))
				list.add(plugin);
		}
		return list;
	}
}
