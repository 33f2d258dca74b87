package de.alnovo.modules.armorstandtools;

import de.alnovo.api.Module;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;

/**
 * Gives every stand with a display-name backup tag ("as_displayname:", ':' stored as "§§") its
 * name back on enable and on disable, so a status text such as ServerChecker's OFFLINE never
 * outlives a restart.
 */
public class ArmorStandStatusModule implements Module {

	@Override
	public String getName() { return "ArmorStandStatus"; }

	@Override
	public void onEnable() {
		restoreNames();
	}

	@Override
	public void onDisable() {
		restoreNames();
	}

	private void restoreNames() {
		// Only stands in loaded worlds are reached.
		for (World world : Bukkit.getWorlds()) {
			for (ArmorStand as : world.getEntitiesByClass(ArmorStand.class)) {
				for (String tag : as.getScoreboardTags()) {
					if (!tag.startsWith("as_displayname:")) continue;
					// For example "as_displayname:&aLobby§§1" gives the name "&aLobby:1" before
					// the colour codes are translated.
					String name = tag.substring("as_displayname:".length()).replace("§§", ":");
					as.setCustomName(ChatColor.translateAlternateColorCodes('&', name));
					as.setCustomNameVisible(true);
					// Only the first backup tag is used; with several tags, which one wins depends
					// on the set's iteration order.
					break;
				}
			}
		}
	}
}
