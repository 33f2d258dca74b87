/*
 * Attaches a floating decoration to a player: an invisible, silent, invulnerable pig with no
 * gravity is leashed to the player above them, and a hidden marker armor stand below it wears the
 * chosen material as a helmet. The constructor spawns both entities. The caller must call update
 * repeatedly; it steers the pig toward the player, moves the stand, and removes both when the
 * player goes offline, the pig is no longer valid or the leash is gone.
 */
package de.alnovo.modules.gadgets;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Balloon {
    private final UUID playerUUID;
    private final LivingEntity balloonEntity;
    private final ArmorStand headStand;

    public Balloon(Player player, Material balloonMaterial) {
        this.playerUUID = player.getUniqueId();
        Location loc = player.getLocation().add(0, 2, 0);

        // Unsichtbares Schwein als Träger der Leine
        this.balloonEntity = (LivingEntity) loc.getWorld().spawnEntity(loc, EntityType.PIG);
        this.balloonEntity.setInvisible(true);
        this.balloonEntity.setSilent(true);
        this.balloonEntity.setInvulnerable(true);
        this.balloonEntity.setGravity(false);
        this.balloonEntity.setLeashHolder(player);
        // Tags the pig with a fixed scoreboard tag that marks it as a balloon carrier.
        this.balloonEntity.addScoreboardTag("nexus_balloon");

        // Kopf-Deko
        this.headStand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        headStand.setVisible(false);
        headStand.setGravity(false);
        headStand.setMarker(true);
        headStand.setHelmet(new ItemStack(balloonMaterial));
    }

    public void update() {
        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null || !player.isOnline() || balloonEntity == null || !balloonEntity.isValid()) {
            remove();
            return;
        }

        // Check, ob das Tier noch geleint ist
        if (!balloonEntity.isLeashed()) {
            remove();
            return;
        }

        // The pig aims for 2.5 blocks above the player's feet.
        Location targetLoc = player.getLocation().clone().add(0, 2.5, 0);
        Vector direction = targetLoc.toVector().subtract(balloonEntity.getLocation().toVector());
        double distance = direction.length();

        // Beyond 5 blocks the pig jumps straight to the target. Between 0.1 and 5 blocks it is
        // pushed with 40% of the gap as velocity, so a 2-block gap gives a speed of 0.8. Within
        // 0.1 blocks it is left alone.
        if (distance > 5.0) {
            balloonEntity.teleport(targetLoc);
        } else if (distance > 0.1) {
            // Sanfteres Fliegen
            balloonEntity.setVelocity(direction.multiply(0.4));
        }

        // The stand is placed 1.5 blocks below the pig on every update, so the helmet follows the
        // pig.
        headStand.teleport(balloonEntity.getLocation().clone().subtract(0, 1.5, 0));
    }

    public void remove() {
        if (balloonEntity != null) {
            // The leash is detached before the pig is removed.
            balloonEntity.setLeashHolder(null);
            balloonEntity.remove();
        }
        if (headStand != null) headStand.remove();
    }
}
