// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The "PlaceholderAPI" stand-in plug-in: keeps registered expansions by identifier. */
public class PlaceholderApiPlugin implements Plugin {
	private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
	private final Server server;
	private final Logger logger = StandinServer.logger("PlaceholderAPI");
	private final PluginDescriptionFile desc = new PluginDescriptionFile(new LinkedHashMap<>(Map.of(
			"name", "PlaceholderAPI", "version", "2.11.6-standin", "main", PlaceholderApiPlugin.class.getName())));
	private final FileConfiguration config = new YamlConfiguration();
	private boolean enabled = true;

	PlaceholderApiPlugin(Server server) {
		this.server = server;
		EXPANSIONS.clear();
	}

	public static boolean register(PlaceholderExpansion e) {
		String id = e.getIdentifier().toLowerCase(Locale.ROOT);
		PlaceholderExpansion old = EXPANSIONS.putIfAbsent(id, e);
		if (old != null && old != e) return false;
		System.out.println("[PlaceholderAPI] expansion " + id + " " + e.getVersion() + " registered");
		return true;
	}


	public static PlaceholderExpansion expansion(String identifier) { return EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT)); }

	static void clear() { EXPANSIONS.clear(); }

	@Override public String getName() { return "PlaceholderAPI"; }
	@Override public Logger getLogger() { return logger; }
	@Override public File getDataFolder() { return new File("plugins/PlaceholderAPI"); }
	@Override public FileConfiguration getConfig() { return config; }
	@Override public void saveConfig() {}
	@Override public void reloadConfig() {}
	@Override public InputStream getResource(String name) { return null; }
	@Override public PluginDescriptionFile getDescription() { return desc; }
	@Override public Server getServer() { return server; }
	@Override public boolean isEnabled() { return enabled; }
	@Override public void onEnable() { enabled = true; }
	@Override public void onDisable() { enabled = false; EXPANSIONS.clear(); }
}
