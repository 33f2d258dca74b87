/*
 * Static helpers for armor stand editing: a subtitle message, a stand clone, summon and give
 * command strings, a command block writer and a toggle that locks every equipment slot.
 */
package de.alnovo.modules.armorstandtools;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;

public class Utils {
    /**
     * The title is empty and msg shows as the subtitle, fading in over 10 ticks, staying 40 and
     * fading out over 10.
     */
    public static void title(Player p, String msg) { p.sendTitle("", msg, 10, 40, 10); }
    /**
     * The clone spawns exactly on the original. It copies only the listed flags, the name and six
     * equipment slots; poses, tags, persistent data and slot locks are not copied.
     */
    public static ArmorStand cloneArmorStand(ArmorStand as) {
        ArmorStand clone = as.getWorld().spawn(as.getLocation(), ArmorStand.class);
        clone.setArms(as.hasArms());
        clone.setBasePlate(as.hasBasePlate());
        clone.setGravity(as.hasGravity());
        clone.setSmall(as.isSmall());
        clone.setVisible(as.isVisible());
        clone.setCustomName(as.getCustomName());
        clone.setCustomNameVisible(as.isCustomNameVisible());
        clone.setInvulnerable(as.isInvulnerable());
        clone.setGlowing(as.isGlowing());

        EntityEquipment source = as.getEquipment();
        EntityEquipment target = clone.getEquipment();
        if (source != null && target != null) {
            target.setHelmet(source.getHelmet());
            target.setChestplate(source.getChestplate());
            target.setLeggings(source.getLeggings());
            target.setBoots(source.getBoots());
            target.setItemInMainHand(source.getItemInMainHand());
            target.setItemInOffHand(source.getItemInOffHand());
        }
        return clone;
    }
    /**
     * Writes the raw double coordinates and only the ShowArms flag, so the summoned stand has none
     * of the source's equipment or other settings.
     */
    public static String createSummonCommand(ArmorStand as) { return "/summon armor_stand " + as.getLocation().getX() + " " + as.getLocation().getY() + " " + as.getLocation().getZ() + " {ShowArms:1b}"; }
    /**
     * Builds a plain give of one armor stand to the player's name, without the leading slash the
     * summon string has.
     */
    public static String createGiveCommand(ArmorStand as, Player p) { return "give " + p.getName() + " armor_stand"; }
    public static void generateCmdBlock(Location l, String command) {
        Block b = l.getBlock();
        // The block must become a command block first so that getState returns a CommandBlock.
        // update() writes the command back to the world.
        b.setType(Material.COMMAND_BLOCK);
        if (b.getState() instanceof CommandBlock cb) { cb.setCommand(command); cb.update(); }
    }

    /**
     * Locks every equipment slot of the stand, or frees them when they are locked; returns true when now locked.
     */
    public static boolean toggleSlotsDisabled(ArmorStand as) {
        // The HEAD removal lock is the only probe. A stand with just that lock counts as locked,
        // so one call clears every slot lock.
        boolean lock = !as.hasEquipmentLock(EquipmentSlot.HEAD, ArmorStand.LockType.REMOVING_OR_CHANGING);
        for (EquipmentSlot slot : EquipmentSlot.values()) for (ArmorStand.LockType type : ArmorStand.LockType.values()) {
            if (lock) as.addEquipmentLock(slot, type); else as.removeEquipmentLock(slot, type);
        }
        return lock;
    }
}
