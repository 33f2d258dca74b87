/*
 * Fires a visible paint shot along the shooter's line of sight and splashes a random wool color
 * onto the solid blocks around the first solid block hit within 25 blocks. The color is sent to
 * players as block changes, so the world is not modified. After 400 ticks, each player then in
 * that world is sent the block's current data again.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PaintballGun {

    private static final Random random = new Random();
    /**
     * Each shot picks one of these nine colors with equal chance.
     */
    private static final Material[] COLORS = {
            Material.RED_WOOL, Material.BLUE_WOOL, Material.LIME_WOOL, Material.ORANGE_WOOL,
            Material.MAGENTA_WOOL, Material.LIGHT_BLUE_WOOL, Material.YELLOW_WOOL, Material.PURPLE_WOOL,
            Material.PINK_WOOL
    };

    public static void shoot(Player shooter) {
        Location start = shooter.getEyeLocation();
        org.bukkit.util.Vector direction = start.getDirection();
        Material randomColor = COLORS[random.nextInt(COLORS.length)];

        shooter.getWorld().playSound(start, Sound.ENTITY_CHICKEN_EGG, 1f, 2f);

        // Schneller "Schuss" mit Partikeln
        for (double d = 0; d < 25; d += 0.5) {
            Location point = start.clone().add(direction.clone().multiply(d));
            point.getWorld().spawnParticle(Particle.ITEM_SNOWBALL, point, 1, 0, 0, 0, 0);

            Block block = point.getBlock();
            if (block.getType().isSolid()) {
                impact(block, randomColor);
                break;
            }
        }
    }

    private static void impact(Block centerBlock, Material color) {
        Location centerLoc = centerBlock.getLocation();
        centerLoc.getWorld().playSound(centerLoc, Sound.ENTITY_SLIME_SQUISH, 1f, 1.2f);

        // Malt eine Kugel mit Radius 2
        int radius = 2;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Kugel-Formel für "Malen"
                    if (x * x + y * y + z * z <= radius * radius + 0.5) {
                        Block target = centerLoc.clone().add(x, y, z).getBlock();
                        // Air and other non-solid blocks inside the sphere stay unpainted.
                        if (target.getType().isSolid()) {
                            applyColor(target, color);
                        }
                    }
                }
            }
        }
    }

    private static void applyColor(Block block, Material color) {
        Location loc = block.getLocation();

        // Effekt für jeden einzelnen Block, der getroffen wird
        loc.getWorld().spawnParticle(Particle.BLOCK, loc.clone().add(0.5, 0.5, 0.5), 3, 0.1, 0.1, 0.1, color.createBlockData());

        // Optisches Update für alle Spieler in der Welt des Blocks
        for (Player online : loc.getWorld().getPlayers()) {
            // Each player in the block's world gets the change at the time of impact.
            online.sendBlockChange(loc, color.createBlockData());
        }

        // Nach 20 Sekunden für alle Spieler der Welt zurückstellen
        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
            for (Player online : loc.getWorld().getPlayers()) {
                // The block's data is read when the revert runs, so any real change made to it
                // during the 400 ticks is what players see afterwards.
                online.sendBlockChange(loc, block.getBlockData());
            }
        }, 400L);
    }
}
