// Part of the AlnoVo stand-in host (stubs/).
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Replaces %identifier_params% through the registered expansions; unknown ones stay as they are. */
public final class PlaceholderAPI {
	private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

	private PlaceholderAPI() {}

	public static String setPlaceholders(Player player, String text) { return setPlaceholders((OfflinePlayer) player, text); }

	public static String setPlaceholders(OfflinePlayer player, String text) {
		if (text == null) return null;
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			PlaceholderExpansion ex = standin.PlaceholderApiPlugin.expansion(m.group(1));
			String r = ex == null ? null : ex.onRequest(player, m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(r == null ? m.group() : r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

}
