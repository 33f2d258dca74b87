// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	String getName();
	Logger getLogger();
	File getDataFolder();
	FileConfiguration getConfig();
	void saveConfig();
	void reloadConfig();
	InputStream getResource(String name);
	PluginDescriptionFile getDescription();
	Server getServer();
	boolean isEnabled();
	void onEnable();
	void onDisable();
}
