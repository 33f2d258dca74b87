// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Server;

/** The "PlaceholderAPI" stand-in plug-in: keeps registered expansions by identifier. */
public class PlaceholderApiPlugin extends BundledPlugin {
	private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

	PlaceholderApiPlugin(Server server) {
		super(server, "PlaceholderAPI", "2.11.6-standin");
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

	@Override public void onDisable() { super.onDisable(); EXPANSIONS.clear(); }
}
