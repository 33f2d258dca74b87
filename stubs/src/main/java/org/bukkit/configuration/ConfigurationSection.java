// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.Location;

/** A node of a YAML tree, addressed by dotted paths. */
public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);
	boolean contains(String path);
	boolean isSet(String path);
	String getCurrentPath();
	String getName();
	Object get(String path);
	Object get(String path, Object def);
	void set(String path, Object value);
	ConfigurationSection createSection(String path);
	ConfigurationSection createSection(String path, Map<?, ?> map);
	String getString(String path);
	String getString(String path, String def);
	int getInt(String path);
	int getInt(String path, int def);
	long getLong(String path, long def);
	double getDouble(String path);
	double getDouble(String path, double def);
	boolean getBoolean(String path);
	boolean getBoolean(String path, boolean def);
	List<?> getList(String path);
	List<?> getList(String path, List<?> def);
	boolean isList(String path);
	List<String> getStringList(String path);
	ConfigurationSection getConfigurationSection(String path);
	boolean isConfigurationSection(String path);
	Location getLocation(String path);
	Location getLocation(String path, Location def);
}
