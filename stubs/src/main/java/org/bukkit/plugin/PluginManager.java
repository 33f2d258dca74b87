// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
	Plugin getPlugin(String name);
	boolean isPluginEnabled(String name);
	void callEvent(Event event);
}
