package de.alnovo.modules.armorstandtools;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The editor inventory. Its title is the one ASTListener checks for the editor.
 */
public class ArmorStandGUI {
	// ### var ##
	static final Map<ArmorStandTool, ItemStack> buttons = new EnumMap<>(ArmorStandTool.class);

	/**
	 * Builds the button items once; names come from Config, so this runs after Config.load().
	 */
	public static void init() {
		// Cleared so that running init again after Config.load() replaces the old names.
		buttons.clear();
		for (ArmorStandTool tool : ArmorStandTool.values()) {
			// Pose parts have slot -1 and no material; skipping them keeps them out of buttons and
			// so out of ArmorStandTool.get.
			if (tool.slot < 0) continue;
			ItemStack item = new ItemStack(tool.material);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(Config.getName(tool));
			item.setItemMeta(meta);
			buttons.put(tool, item);
		}
	}

	public ArmorStandGUI(ArmorStand as, Player p) {
		// 27 slots (three rows), so every button slot must lie between 0 and 26.
		Inventory inv = Bukkit.createInventory(null, 27, "Nexus ArmorStand Editor");
		buttons.forEach((tool, item) -> inv.setItem(tool.slot, item));
		p.openInventory(inv);
	}
}
