// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.plugin;

import java.util.*;

/** What plugin.yml says. */
public class PluginDescriptionFile {
	private final Map<String, Object> map;

	public PluginDescriptionFile(Map<String, Object> map) { this.map = map; }

	public String getName() { return String.valueOf(map.get("name")); }
	public String getVersion() { return String.valueOf(map.get("version")); }
	public String getMain() { return String.valueOf(map.get("main")); }
	public String getDescription() { Object o = map.get("description"); return o == null ? null : o.toString(); }
	public List<String> getAuthors() {
		Object o = map.get("authors");
		if (o instanceof List<?> l) { List<String> r = new ArrayList<>(); for (Object x : l) r.add(String.valueOf(x)); return r; }
		Object a = map.get("author");
		return a == null ? new ArrayList<>() : new ArrayList<>(List.of(a.toString()));
	}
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
