/*
 * Animates marked armor stands as guards. Every 5 ticks it scans all armor stands in all worlds
 * and changes those carrying the "dynamic_npc" persistent byte or the "as_dynamic" tag. A marked
 * stand gets a stone sword and raised right arm while a player is within 2 blocks, and a torch and
 * raised left arm during night ticks 13000 to 23000, with particles near the torch.
 * toggleDynamicStatus sets or clears both markers.
 */
package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.EulerAngle;

public class DynamicArmorStandModule implements de.alnovo.api.Module {

    // NamespacedKey für den NPC-Wächter
    private final NamespacedKey npcKey = new NamespacedKey(AlnoVo.getInstance(), "dynamic_npc");

    @Override
    public String getName() { return "DynamicArmorStands"; }

    @Override
    public void onEnable() {
        startUpdateTask();
    }

    @Override
    public void onDisable() {
    }

    private void startUpdateTask() {
        // Alle 5 Ticks (0.25 Sekunden)
        Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            updateAllArmorStands();
        }, 20L, 5L);
    }

    /**
     * Aktualisiert alle dynamischen Armor Stands in allen Welten.
     */
    public void updateAllArmorStands() {
        for (World world : Bukkit.getWorlds()) {
            long time = world.getTime();
            // Both ends are inclusive, so tick 23000 still counts as night here.
            boolean isIngameNight = (time >= 13000 && time <= 23000);

            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand) {
                    ArmorStand as = (ArmorStand) entity;

                    // Nur Armor Stands prozessieren, die über den NPC-Wächter-Tag markiert sind
                    if (as.getPersistentDataContainer().has(npcKey, PersistentDataType.BYTE) ||
                            as.getScoreboardTags().contains("as_dynamic")) {

                        applyDynamicChanges(as, isIngameNight);

                        // Partikel vor der Hand mit der Fackel
                        if (isIngameNight && as.getEquipment().getItemInOffHand().getType() == Material.TORCH) {
                            spawnStarParticles(as);
                        }
                    }
                }
            }
        }
    }

    /**
     * Items and poses are only set when the item type differs, so the 5-tick updates do not keep
     * resetting them.
     */
    private void applyDynamicChanges(ArmorStand as, boolean isNight) {
        // Std-Arme garantieren
        if (!as.hasArms()) as.setArms(true);

        // Dynamischer Schwertpose bei Spielernähe
        boolean playerNearby = false;
        for (Entity nearby : as.getNearbyEntities(2.0, 2.0, 2.0)) {
            if (nearby instanceof Player) {
                playerNearby = true;
                break;
            }
        }

        if (playerNearby) {
            // Any other main-hand item is replaced by the sword and is not restored when the
            // player leaves, because the hand is then emptied.
            if (as.getEquipment().getItemInMainHand().getType() != Material.STONE_SWORD) {
                as.getEquipment().setItemInMainHand(new ItemStack(Material.STONE_SWORD));
                as.setRightArmPose(new EulerAngle(Math.toRadians(-80), Math.toRadians(-10), 0));
            }
        } else if (as.getEquipment().getItemInMainHand().getType() == Material.STONE_SWORD) {
            as.getEquipment().setItemInMainHand(null);
            as.setRightArmPose(EulerAngle.ZERO);
        }

        // Fackel in der linken Hand bei Ingame-Nacht
        if (isNight) {
            if (as.getEquipment().getItemInOffHand().getType() != Material.TORCH) {
                as.getEquipment().setItemInOffHand(new ItemStack(Material.TORCH));
                as.setLeftArmPose(new EulerAngle(Math.toRadians(-50), Math.toRadians(15), 0));
            }
        } else if (as.getEquipment().getItemInOffHand().getType() == Material.TORCH) {
            as.getEquipment().setItemInOffHand(null);
            as.setLeftArmPose(EulerAngle.ZERO);
        }
    }

    /**
     * Yaw 0 faces +Z, giving forward (0, 1) and side (1, 0). For a stand at (0, 64, 0) with yaw 0,
     * the particles appear at (0.2, 65.45, 0.8).
     */
    private void spawnStarParticles(ArmorStand as) {
        Location loc = as.getLocation();
        double yawRad = Math.toRadians(loc.getYaw());

        // Blickrichtung des Armor Stands
        double dx = -Math.sin(yawRad), dz = Math.cos(yawRad);
        // Seitlicher Vektor für den Versatz
        double sx = Math.cos(yawRad), sz = Math.sin(yawRad);

        // Arm-Position berechnen (+~0.8 vor den Mob, +0.2 Abweichung zur Seite für die linke Hand, +~1.45 Meter Höhe)
        double finalX = loc.getX() + (dx * 0.8) + (sx * 0.2);
        double finalY = loc.getY() + 1.45;
        double finalZ = loc.getZ() + (dz * 0.8) + (sz * 0.2);

        Location particleLoc = new Location(as.getWorld(), finalX, finalY, finalZ);
        as.getWorld().spawnParticle(Particle.WAX_OFF, particleLoc, 2, 0.05, 0.05, 0.05, 0.01);
    }

    /**
     * Schaltet ein Entity zum NPC-Wächter um oder hebt es auf.
     */
    public void toggleDynamicStatus(ArmorStand as) {
        // Only the persistent key is tested. A stand marked only by the tag is therefore switched
        // on here, which adds the key, rather than off.
        if (as.getPersistentDataContainer().has(npcKey, PersistentDataType.BYTE)) {
            as.getPersistentDataContainer().remove(npcKey);
            as.removeScoreboardTag("as_dynamic");
            // Reset auf Standard
            as.getEquipment().setItemInMainHand(null);
            as.getEquipment().setItemInOffHand(null);
            as.setRightArmPose(EulerAngle.ZERO);
            as.setLeftArmPose(EulerAngle.ZERO);
        } else {
            as.getPersistentDataContainer().set(npcKey, PersistentDataType.BYTE, (byte) 1);
            as.addScoreboardTag("as_dynamic");
            // Applies the same night test as the update loop, so the stand changes at once instead
            // of on the next 5-tick run.
            applyDynamicChanges(as, as.getWorld().getTime() >= 13000 && as.getWorld().getTime() <= 23000);
        }
    }
}
