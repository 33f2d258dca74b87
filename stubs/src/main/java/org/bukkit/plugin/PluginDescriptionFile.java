// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.plugin;

import java.util.*;

/** What plugin.yml says. */
public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(Map<String, Object> map) { this.map = map; }

	/**
	 * A missing key gives the string "null" here; Bukkit rejects a plugin.yml without name,
	 * version or main.
	 */
	public String getName() { return String.valueOf(map.get("name")); }
	public String getVersion() { return String.valueOf(map.get("version")); }
	public String getMain() { return String.valueOf(map.get("main")); }
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object o = map.get("commands");
		return o instanceof Map ? (Map<String, Map<String, Object>>) o : new LinkedHashMap<>();
	}
	@SuppressWarnings("unchecked")
	public Map<String, Object> getPermissions() {
		Object o = map.get("permissions");
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}
}
