/*
 * Defines one constant per editor button, holding its item type, default name and inventory slot,
 * plus six pose parts that have a null material and slot -1. get maps a clicked item back to a
 * constant by comparing it against the buttons that ArmorStandGUI built. execute applies the
 * constant's action to a stand and confirms it with a title through Utils.
 */
package de.alnovo.modules.armorstandtools;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The editor's buttons, plus the six pose parts the pose menus name (those have no editor slot).
 */
public enum ArmorStandTool {
	POSE(Material.ARMOR_STAND, "§ePose bearbeiten", 4),
	RENAME(Material.NAME_TAG, "§eName ändern", 22),
	ARMS(Material.STICK, "§7Arme umschalten", 9),
	BASE_PLATE(Material.STONE_SLAB, "§7Bodenplatte umschalten", 10),
	GRAVITY(Material.FEATHER, "§7Schwerkraft umschalten", 11),
	SMALL(Material.SLIME_BALL, "§7Klein umschalten", 12),
	VISIBLE(Material.GLASS, "§7Sichtbarkeit umschalten", 14),
	NAME_VISIBLE(Material.OAK_SIGN, "§7Namensanzeige umschalten", 15),
	INVULNERABLE(Material.SHIELD, "§7Unverwundbarkeit umschalten", 16),
	GLOWING(Material.GLOWSTONE, "§7Leuchten umschalten", 17),
	CLONE(Material.SPAWNER, "§aArmorStand klonen", 18),
	CMD_BLOCK(Material.COMMAND_BLOCK, "§6Befehlsblock erstellen", 19),
	GIVE(Material.CHEST, "§6Als Item erhalten", 25),
	SLOTS(Material.IRON_BARS, "§cSlots sperren", 26),
	/**
	 * Slot -1 makes ArmorStandGUI.init skip these, so they never get a button and get never
	 * returns them; their null material is never used to build an item.
	 */
	HEAD_ROT(null, "§eKopf", -1),
	BODY_ROT(null, "§eKörper", -1),
	L_ARM_ROT(null, "§eLinker Arm", -1),
	R_ARM_ROT(null, "§eRechter Arm", -1),
	L_LEG_ROT(null, "§eLinkes Bein", -1),
	R_LEG_ROT(null, "§eRechtes Bein", -1);

	// ### var ##
	final Material material;
	final String defaultName;
	final int slot;

	ArmorStandTool(Material material, String defaultName, int slot) {
		this.material = material;
		this.defaultName = defaultName;
		this.slot = slot;
	}

	/**
	 * Maps a clicked item back to its button by type and display name; null for anything else.
	 */
	public static ArmorStandTool get(ItemStack item) {
		// A null item or an item without meta is never a button.
		if (item == null || !item.hasItemMeta()) return null;
		String name = item.getItemMeta().getDisplayName();
		// Only the buttons built by ArmorStandGUI.init are compared, so get finds nothing before
		// init has run. Because the names come from Config, a renamed button is matched by its
		// configured name, and both type and name have to match.
		for (Map.Entry<ArmorStandTool, ItemStack> e : ArmorStandGUI.buttons.entrySet()) {
			ItemStack button = e.getValue();
			if (button.getType() == item.getType() && button.getItemMeta().getDisplayName().equals(name)) return e.getKey();
		}
		return null;
	}

	public void execute(ArmorStand as, Player p) {
		// The six pose-part constants have no case here, so they do nothing.
		switch (this) {
			case POSE -> ArmorStandPoseGUI.openPartSelectionMenu(p, as);
			case RENAME -> {
				// The entry keeps ASTListener from reopening the editor while the player types.
				AST.chatInputMode.put(p.getUniqueId(), as);
				new AnvilRenameGUI(p, as);
			}
			case ARMS -> {
				// Each toggle flips the value and then reads it back for the title, so the title
				// shows the new state: a stand without arms gets them and the title shows "An".
				as.setArms(!as.hasArms());
				Utils.title(p, "§7Arme: " + onOff(as.hasArms()));
			}
			case BASE_PLATE -> {
				as.setBasePlate(!as.hasBasePlate());
				Utils.title(p, "§7Bodenplatte: " + onOff(as.hasBasePlate()));
			}
			case GRAVITY -> {
				as.setGravity(!as.hasGravity());
				Utils.title(p, "§7Schwerkraft: " + onOff(as.hasGravity()));
			}
			case SMALL -> {
				as.setSmall(!as.isSmall());
				Utils.title(p, "§7Klein: " + onOff(as.isSmall()));
			}
			case VISIBLE -> {
				as.setVisible(!as.isVisible());
				Utils.title(p, "§7Sichtbar: " + onOff(as.isVisible()));
			}
			case NAME_VISIBLE -> {
				as.setCustomNameVisible(!as.isCustomNameVisible());
				Utils.title(p, "§7Name sichtbar: " + onOff(as.isCustomNameVisible()));
			}
			case INVULNERABLE -> {
				as.setInvulnerable(!as.isInvulnerable());
				Utils.title(p, "§7Unverwundbar: " + onOff(as.isInvulnerable()));
			}
			case GLOWING -> {
				as.setGlowing(!as.isGlowing());
				Utils.title(p, "§7Leuchten: " + onOff(as.isGlowing()));
			}
			case CLONE -> {
				Utils.cloneArmorStand(as);
				Utils.title(p, "§aArmorStand geklont");
			}
			case CMD_BLOCK -> {
				// The block is placed where the player stands.
				Utils.generateCmdBlock(p.getLocation(), Utils.createSummonCommand(as));
				Utils.title(p, "§aBefehlsblock erstellt");
			}
			case GIVE -> {
				// The command is run by the console, so it does not depend on the player's own
				// permissions.
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Utils.createGiveCommand(as, p));
				Utils.title(p, "§aArmorStand-Item erhalten");
			}
			// A true result from toggleSlotsDisabled is shown as locked, a false one as free.
			case SLOTS -> Utils.title(p, Utils.toggleSlotsDisabled(as) ? "§7Slots: §cgesperrt" : "§7Slots: §afrei");
		}
	}

	private static String onOff(boolean on) {
		return on ? "§aAn" : "§cAus";
	}
}
