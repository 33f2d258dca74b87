// Part of the AlnoVo stand-in host (stubs/).
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A set of placeholders under one identifier. */
public abstract class PlaceholderExpansion {
	public abstract String getIdentifier();
	public abstract String getAuthor();
	public abstract String getVersion();

	public boolean persist() { return false; }
	public boolean canRegister() { return true; }

	public boolean register() {
		if (!canRegister()) return false;
		return standin.PlaceholderApiPlugin.register(this);
	}


	public String onRequest(OfflinePlayer player, String params) {
		Player p = player == null ? null : player.getPlayer();
		return onPlaceholderRequest(p, params);
	}

	public String onPlaceholderRequest(Player player, String params) { return null; }
}
