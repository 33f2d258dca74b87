// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Unregistering of listeners; the handlers themselves are kept by the server's plug-in manager. */
public class HandlerList {
	/**
	 * Does nothing before a server is set, unlike Bukkit.
	 */
	public static void unregisterAll(Listener listener) {
		if (Bukkit.getServer() != null) ((standin.StandinPluginManager) Bukkit.getPluginManager()).unregister(listener);
	}

	public static void unregisterAll(Plugin plugin) {
		if (Bukkit.getServer() != null) ((standin.StandinPluginManager) Bukkit.getPluginManager()).unregister(plugin);
	}

}
