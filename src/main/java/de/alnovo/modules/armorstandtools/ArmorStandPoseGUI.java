/*
 * Builds the two inventories for pose editing: a 45-slot part picker and a 27-slot axis menu for
 * one part. It also maps each pose constant of ArmorStandTool to the stand's matching getter and
 * setter. The axis menu title carries the constant's name, which openAxisDetailMenu turns back
 * into a constant with valueOf, so the part string must be one of the six rotation constants
 * exactly.
 */
package de.alnovo.modules.armorstandtools;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;

/**
 * The pose menus. ASTListener reads the clicks: the part menu by item type (arm and leg sides by
 * slot 14 and 28), the axis menu by dye colour, with the part's constant name in the title.
 */
public class ArmorStandPoseGUI {

	public static void openPartSelectionMenu(Player p, ArmorStand as) {
		Inventory inv = Bukkit.createInventory(null, 45, "Pose: Körperteil wählen");
		// These buttons use the enum's defaultName and not the names from Config, so entries in
		// config.yml do not change this menu.
		inv.setItem(4, item(Material.PLAYER_HEAD, ArmorStandTool.HEAD_ROT.defaultName));
		inv.setItem(12, item(Material.STICK, ArmorStandTool.R_ARM_ROT.defaultName));
		inv.setItem(13, item(Material.IRON_CHESTPLATE, ArmorStandTool.BODY_ROT.defaultName));
		// Both arms are STICKs and both legs LEATHER_BOOTS, so item type alone cannot tell left
		// from right.
		inv.setItem(14, item(Material.STICK, ArmorStandTool.L_ARM_ROT.defaultName));
		inv.setItem(28, item(Material.LEATHER_BOOTS, ArmorStandTool.L_LEG_ROT.defaultName));
		inv.setItem(34, item(Material.LEATHER_BOOTS, ArmorStandTool.R_LEG_ROT.defaultName));
		inv.setItem(40, item(Material.BARRIER, "§cZurück"));
		p.openInventory(inv);
	}

	public static void openAxisDetailMenu(Player p, ArmorStand as, String part) {
		Inventory inv = Bukkit.createInventory(null, 27, "Achsen: " + part);
		// valueOf throws IllegalArgumentException for a name that is no constant, while a constant
		// without a pose, such as POSE, gets EulerAngle.ZERO.
		EulerAngle angle = getAngleForPart(as, ArmorStandTool.valueOf(part));
		inv.setItem(11, axisItem(Material.RED_DYE, "§cX-Achse", angle.getX()));
		inv.setItem(13, axisItem(Material.GREEN_DYE, "§aY-Achse", angle.getY()));
		inv.setItem(15, axisItem(Material.BLUE_DYE, "§9Z-Achse", angle.getZ()));
		inv.setItem(22, item(Material.ARROW, "§cZurück"));
		p.openInventory(inv);
	}

	public static EulerAngle getAngleForPart(ArmorStand as, ArmorStandTool part) {
		return switch (part) {
			case HEAD_ROT -> as.getHeadPose();
			case BODY_ROT -> as.getBodyPose();
			case L_ARM_ROT -> as.getLeftArmPose();
			case R_ARM_ROT -> as.getRightArmPose();
			case L_LEG_ROT -> as.getLeftLegPose();
			case R_LEG_ROT -> as.getRightLegPose();
			// Non-pose constants read as zero, and setAngleForPart ignores them the same way.
			default -> EulerAngle.ZERO;
		};
	}

	public static void setAngleForPart(ArmorStand as, ArmorStandTool part, EulerAngle angle) {
		switch (part) {
			case HEAD_ROT -> as.setHeadPose(angle);
			case BODY_ROT -> as.setBodyPose(angle);
			case L_ARM_ROT -> as.setLeftArmPose(angle);
			case R_ARM_ROT -> as.setRightArmPose(angle);
			case L_LEG_ROT -> as.setLeftLegPose(angle);
			case R_LEG_ROT -> as.setRightLegPose(angle);
			default -> { }
		}
	}

	private static ItemStack axisItem(Material mat, String name, double radians) {
		ItemStack item = item(mat, name);
		ItemMeta meta = item.getItemMeta();
		// Angles are kept in radians and shown as rounded whole degrees, so 0.5 rad shows as 29°.
		meta.setLore(List.of("§7Aktuell: §e" + Math.round(Math.toDegrees(radians)) + "°",
				"§7Linksklick: §a+15° §7| Rechtsklick: §c-15°", "§7Mit Shift: §e1°-Schritte"));
		item.setItemMeta(meta);
		return item;
	}

	private static ItemStack item(Material mat, String name) {
		ItemStack item = new ItemStack(mat);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		item.setItemMeta(meta);
		return item;
	}
}
