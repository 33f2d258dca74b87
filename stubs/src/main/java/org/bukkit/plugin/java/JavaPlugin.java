// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Base class of a plug-in's main class; the stand-in's loader calls {@link #init} before onEnable. */
public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private ClassLoader loader;
	private Server server;
	private Logger logger;
	private boolean enabled;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

	/**
	 * Unlike Bukkit, which throws unless a plugin class loader loads the class, this only hands
	 * the new object to any callback waiting in StandinServer.PENDING; without one, every field
	 * stays null until init is called.
	 */
	public JavaPlugin() {
		java.util.function.Consumer<JavaPlugin> c = standin.StandinServer.PENDING.get();
		if (c != null) c.accept(this);
	}

	public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader loader, Server server,
						   Logger logger, Map<String, PluginCommand> commands) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.loader = loader;
		this.server = server;
		this.logger = logger;
		this.commands.putAll(commands);
	}

	public void onEnable() {}
	public void onDisable() {}
	public void onLoad() {}

	public final void setEnabled(boolean enabled) { this.enabled = enabled; }
	@Override public final boolean isEnabled() { return enabled; }
	@Override public String getName() { return description.getName(); }
	@Override public Logger getLogger() { return logger; }
	@Override public File getDataFolder() { return dataFolder; }
	@Override public PluginDescriptionFile getDescription() { return description; }
	@Override public Server getServer() { return server; }
	public PluginCommand getCommand(String name) {
		PluginCommand c = commands.get(name.toLowerCase(Locale.ROOT));
		if (c != null) return c;
		for (PluginCommand pc : commands.values()) if (pc.getAliases().contains(name.toLowerCase(Locale.ROOT))) return pc;
		return null;
	}

	@Override public InputStream getResource(String name) {
		try {
			java.net.URL u = loader.getResource(name);
			if (u == null) return null;
			java.net.URLConnection c = u.openConnection();
			c.setUseCaches(false);
			return c.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String name, boolean replace) {
		name = name.replace('\\', '/');
		File out = new File(dataFolder, name);
		try (InputStream in = getResource(name)) {
			if (in == null) throw new IllegalArgumentException("no resource " + name + " in the plug-in");
			// An existing file is kept silently here, whereas Bukkit logs a warning that it
			// already exists.
			if (out.exists() && !replace) return;
			out.getParentFile().mkdirs();
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.severe("Could not save " + out + ": " + e);
		}
	}

	@Override public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	@Override public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream in = getResource("config.yml");
		if (in != null) {
			try (Reader r = new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)) {
				config.setDefaults(YamlConfiguration.loadConfiguration(r));
			} catch (IOException ignored) {
			}
		}
	}

	@Override public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}

	@Override public String toString() { return description == null ? getClass().getName() : description.getName() + " v" + description.getVersion(); }
}
