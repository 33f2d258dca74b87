// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in the stand-in server brings along (PlaceholderAPI, LuckPerms): enabled from the start, no files. */
public abstract class BundledPlugin implements Plugin {
	private final Server server;
	private final Logger logger;
	private final PluginDescriptionFile desc;
	private final FileConfiguration config = new YamlConfiguration();
	private boolean enabled = true;

	protected BundledPlugin(Server server, String name, String version) {
		this.server = server;
		this.logger = StandinServer.logger(name);
		this.desc = new PluginDescriptionFile(new LinkedHashMap<>(Map.of("name", name, "version", version, "main", getClass().getName())));
	}

	@Override public String getName() { return desc.getName(); }
	@Override public Logger getLogger() { return logger; }
	@Override public File getDataFolder() { return new File("plugins/" + getName()); }
	@Override public FileConfiguration getConfig() { return config; }
	/**
	 * Config lives only in memory: saving and reloading do nothing, and getResource always gives
	 * null, unlike a JavaPlugin reading its jar.
	 */
	@Override public void saveConfig() {}
	@Override public void reloadConfig() {}
	@Override public InputStream getResource(String name) { return null; }
	@Override public PluginDescriptionFile getDescription() { return desc; }
	@Override public Server getServer() { return server; }
	@Override public boolean isEnabled() { return enabled; }
	@Override public void onEnable() { enabled = true; }
	@Override public void onDisable() { enabled = false; }
}
