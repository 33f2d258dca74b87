// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.Location;

/** The in-memory YAML tree: nested sections are MemorySection objects, other values are stored as given. */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final MemorySection parent;
	private final String name;
	protected MemorySection defaults;

	protected MemorySection() { this(null, ""); }

	protected MemorySection(MemorySection parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public MemorySection getRoot() { return parent == null ? this : parent.getRoot(); }
	@Override public String getName() { return name; }
	@Override public String getCurrentPath() {
		if (parent == null) return "";
		String pp = parent.getCurrentPath();
		return pp.isEmpty() ? name : pp + "." + name;
	}

	public void setDefaults(MemorySection d) { getRoot().defaults = d; }

	private Object defaultValue(String path) {
		MemorySection d = getRoot().defaults;
		if (d == null || d == this) return null;
		String full = getCurrentPath().isEmpty() ? path : getCurrentPath() + "." + path;
		return d.get(full);
	}

	@Override public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		collect(keys, "", deep); // default keys count only with options().copyDefaults(), which nothing here sets
		return keys;
	}

	private void collect(Set<String> keys, String prefix, boolean deep) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(prefix + e.getKey());
			if (deep && e.getValue() instanceof MemorySection s) s.collect(keys, prefix + e.getKey() + ".", true);
		}
	}

	/** Own value only (no defaults). */
	private Object own(String path) {
		int i = path.indexOf('.');
		if (i < 0) return map.get(path);
		Object s = map.get(path.substring(0, i));
		return s instanceof MemorySection ms ? ms.own(path.substring(i + 1)) : null;
	}

	@Override public boolean contains(String path) { return get(path) != null; }
	@Override public boolean isSet(String path) { return own(path) != null; }

	@Override public Object get(String path) {
		if (path.isEmpty()) return this;
		Object v = own(path);
		return v != null ? v : defaultValue(path);
	}

	@Override public Object get(String path, Object def) {
		Object v = get(path);
		return v == null ? def : v;
	}

	@Override public void set(String path, Object value) {
		int i = path.indexOf('.');
		if (i >= 0) {
			String head = path.substring(0, i);
			Object s = map.get(head);
			if (!(s instanceof MemorySection)) {
				if (value == null) return;
				s = new MemorySection(this, head);
				map.put(head, s);
			}
			((MemorySection) s).set(path.substring(i + 1), value);
			return;
		}
		if (value == null) map.remove(path);
		else if (value instanceof Map<?, ?> m) createSection(path, m);
		else map.put(path, value);
	}

	@Override public ConfigurationSection createSection(String path) {
		int i = path.indexOf('.');
		if (i >= 0) {
			String head = path.substring(0, i);
			Object s = map.get(head);
			if (!(s instanceof MemorySection)) { s = new MemorySection(this, head); map.put(head, s); }
			return ((MemorySection) s).createSection(path.substring(i + 1));
		}
		MemorySection s = new MemorySection(this, path);
		map.put(path, s);
		return s;
	}

	@Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
		ConfigurationSection s = createSection(path);
		for (Map.Entry<?, ?> e : values.entrySet()) {
			if (e.getValue() instanceof Map<?, ?> m) s.createSection(String.valueOf(e.getKey()), m);
			else s.set(String.valueOf(e.getKey()), e.getValue());
		}
		return s;
	}

	@Override public String getString(String path) { return getString(path, null); }
	@Override public String getString(String path, String def) {
		Object v = get(path);
		if (v == null || v instanceof MemorySection || v instanceof List) return def;
		return v.toString();
	}

	/**
	 * Also parses trimmed numeric strings such as " 2.5 " with Double.valueOf, so getInt, getLong
	 * and getDouble accept them; Bukkit returns the default for any value that is not a Number.
	 */
	private static Number num(Object v) {
		if (v instanceof Number n) return n;
		if (v instanceof String s) {
			try { return Double.valueOf(s.trim()); } catch (NumberFormatException ignored) { }
		}
		return null;
	}

	@Override public int getInt(String path) { return getInt(path, 0); }
	@Override public int getInt(String path, int def) { Number n = num(get(path)); return n == null ? def : n.intValue(); }
	@Override public long getLong(String path, long def) { Number n = num(get(path)); return n == null ? def : n.longValue(); }
	@Override public double getDouble(String path) { return getDouble(path, 0); }
	@Override public double getDouble(String path, double def) { Number n = num(get(path)); return n == null ? def : n.doubleValue(); }
	@Override public boolean getBoolean(String path) { return getBoolean(path, false); }
	@Override public boolean getBoolean(String path, boolean def) {
		Object v = get(path);
		if (v instanceof Boolean b) return b;
		// Bukkit returns the default for any non-Boolean value; this stub also reads the strings
		// "true" or "false" in any letter case.
		if (v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
		return def;
	}

	@Override public List<?> getList(String path) { return getList(path, null); }
	@Override public List<?> getList(String path, List<?> def) { Object v = get(path); return v instanceof List<?> l ? l : def; }
	@Override public boolean isList(String path) { return get(path) instanceof List; }

	@Override public List<String> getStringList(String path) {
		List<String> r = new ArrayList<>();
		List<?> l = getList(path);
		if (l != null) for (Object o : l) if (o != null && !(o instanceof Map) && !(o instanceof List)) r.add(o.toString());
		return r;
	}

	@Override public ConfigurationSection getConfigurationSection(String path) {
		Object v = get(path);
		return v instanceof ConfigurationSection s ? s : null;
	}
	@Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

	@Override public Location getLocation(String path) { return getLocation(path, null); }
	@Override public Location getLocation(String path, Location def) {
		Object v = get(path);
		return v instanceof Location l ? l : def;
	}

	@Override public String toString() { return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', " + map + "]"; }
}
