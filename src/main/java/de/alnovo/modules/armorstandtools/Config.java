package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Editor settings from config.yml: "armorstand-tools.<CONSTANT>" is a button's display name
 * (&-codes allowed). A button without an entry keeps its built-in German name.
 */
public class Config {
	// ### var ##
	private static final Map<ArmorStandTool, String> names = new EnumMap<>(ArmorStandTool.class);

	public static void load() {
		// Cleared first, so an entry removed from the config falls back to its default name on the
		// next load.
		names.clear();
		ConfigurationSection section = AlnoVo.getInstance().getConfig().getConfigurationSection("armorstand-tools");
		// Without the section every button keeps its built-in name.
		if (section == null) return;
		for (ArmorStandTool tool : ArmorStandTool.values()) {
			String name = section.getString(tool.name());
			// Names are stored already translated, so the buttons show colours directly.
			if (name != null) names.put(tool, ChatColor.translateAlternateColorCodes('&', name));
		}
	}

	static String getName(ArmorStandTool tool) {
		return names.getOrDefault(tool, tool.defaultName);
	}
}
