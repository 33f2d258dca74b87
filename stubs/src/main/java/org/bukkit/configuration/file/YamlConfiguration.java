// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML files on snakeyaml. Locations are written as maps tagged "==: org.bukkit.Location". */
public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration c = new YamlConfiguration();
		if (file.exists()) {
			try {
				c.load(file);
			} catch (Exception e) {
				// Bukkit logs load failures through its logger at SEVERE level; this stub prints
				// them to standard output and returns the empty configuration.
				System.out.println("[Server] Cannot load " + file + ": " + e.getMessage());
			}
		}
		return c;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration c = new YamlConfiguration();
		try {
			c.load(reader);
		} catch (Exception e) {
			System.out.println("[Server] Cannot load configuration from a stream: " + e.getMessage());
		}
		return c;
	}

	private static Yaml yaml() {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		o.setIndent(2);
		o.setAllowUnicode(true);
		o.setWidth(4096);
		LoaderOptions lo = new LoaderOptions();
		lo.setCodePointLimit(64 * 1024 * 1024);
		return new Yaml(new org.yaml.snakeyaml.constructor.SafeConstructor(lo), new org.yaml.snakeyaml.representer.Representer(o), o, lo);
	}

	@Override
	public String saveToString() {
		Map<String, Object> out = toPlain(this);
		return out.isEmpty() ? "" : yaml().dump(out);
	}

	private static Map<String, Object> toPlain(MemorySection s) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : s.getKeys(false)) {
			if (!s.isSet(k)) continue;
			r.put(k, plain(s.get(k)));
		}
		return r;
	}

	private static Object plain(Object v) {
		if (v instanceof MemorySection ms) return toPlain(ms);
		if (v instanceof Location l) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("==", "org.bukkit.Location");
			m.put("world", l.getWorld() == null ? null : l.getWorld().getName());
			m.put("x", l.getX()); m.put("y", l.getY()); m.put("z", l.getZ());
			m.put("pitch", (double) l.getPitch()); m.put("yaw", (double) l.getYaw());
			return m;
		}
		if (v instanceof List<?> list) { List<Object> r = new ArrayList<>(); for (Object o : list) r.add(plain(o)); return r; }
		if (v instanceof Map<?, ?> map) { Map<String, Object> r = new LinkedHashMap<>(); map.forEach((k, x) -> r.put(String.valueOf(k), plain(x))); return r; }
		if (v instanceof Float f) return f.doubleValue();
		if (v instanceof Enum<?> e) return e.name();
		return v;
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object o;
		try {
			o = yaml().load(contents);
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException(e.getMessage(), e);
		}
		map.clear();
		if (o == null) return;
		if (!(o instanceof Map<?, ?> m)) throw new InvalidConfigurationException("the YAML document is not a mapping");
		fill(this, m);
	}

	private static void fill(MemorySection s, Map<?, ?> m) {
		for (Map.Entry<?, ?> e : m.entrySet()) {
			String k = String.valueOf(e.getKey());
			Object v = e.getValue();
			if (v instanceof Map<?, ?> sub) {
				Object loc = location(sub);
				if (loc != null) s.set(k, loc);
				else fill((MemorySection) s.createSection(k), sub);
			} else s.set(k, v instanceof List<?> ? items(v) : v);
		}
	}

	/** Locations inside lists (also inside maps in a list) are read back as Locations too. */
	private static Object items(Object v) {
		if (v instanceof Map<?, ?> m) {
			Object loc = location(m);
			if (loc != null) return loc;
			Map<Object, Object> out = new LinkedHashMap<>();
			m.forEach((k, x) -> out.put(k, items(x)));
			return out;
		}
		if (!(v instanceof List<?> l)) return v;
		List<Object> out = new ArrayList<>();
		for (Object x : l) out.add(items(x));
		return out;
	}

	private static Object location(Map<?, ?> m) {
		// Only the Location tag is recognised; other maps tagged with "==" stay plain sections,
		// where Bukkit would build any registered ConfigurationSerializable.
		if (!"org.bukkit.Location".equals(m.get("=="))) return null;
		// An unknown world name gives a null world here; Bukkit's Location deserialization throws
		// IllegalArgumentException for it.
		World w = m.get("world") == null || Bukkit.getServer() == null ? null : Bukkit.getWorld(String.valueOf(m.get("world")));
		return new Location(w, d(m.get("x")), d(m.get("y")), d(m.get("z")), (float) d(m.get("yaw")), (float) d(m.get("pitch")));
	}

	private static double d(Object o) { return o instanceof Number n ? n.doubleValue() : 0; }
}
