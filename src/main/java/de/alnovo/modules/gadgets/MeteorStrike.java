/*
 * Aims a delayed blast at the first solid block along the shooter's line of sight within 30
 * blocks. launch marks the spot with flames and sends a warning, then 30 ticks later plays an
 * explosion and pushes every unprotected player near the spot away from it. Players that
 * GadgetShield reports as protected only get a message. No blocks are changed and no damage is
 * dealt.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MeteorStrike {

    public static void launch(Player shooter) {
        Location target = null;

        // Wir scannen linienweise nach dem ersten festen Block
        Location start = shooter.getEyeLocation();
        org.bukkit.util.Vector direction = start.getDirection();

        // The line is sampled every 0.5 blocks, 60 points in all. If none of them is solid, target
        // stays null and nothing happens.
        for (double d = 0; d < 30; d += 0.5) {
            Location point = start.clone().add(direction.clone().multiply(d));
            // Wir prüfen exakt den Block, der von der Linie getroffen wird
            if (point.getBlock().getType().isSolid()) {
                target = point;
                break;
            }
        }

        if (target != null) {
            // Hier muss final sein für den Zugriff im Runnable-Block
            final Location finalTarget = target.clone().add(0, 0.5, 0);

            finalTarget.getWorld().spawnParticle(Particle.FLAME, finalTarget, 20, 0.5, 0.1, 0.5, 0.05);
            shooter.sendMessage(LangManager.getPrefix() + "§cMeteorit im Anflug...");

            Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
                finalTarget.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, finalTarget, 1);
                finalTarget.getWorld().spawnParticle(Particle.LAVA, finalTarget, 30, 0.5, 0.5, 0.5, 0.1);
                finalTarget.getWorld().playSound(finalTarget, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.8f);

                // The search box reaches 4 blocks from the center on each axis, so it forms a cube
                // 8 blocks wide.
                for (Entity entity : finalTarget.getWorld().getNearbyEntities(finalTarget, 4, 4, 4)) {
                    if (entity instanceof Player p) {
                        if (GadgetShield.isProtected(p)) {
                            // The admin shield is checked first, so a player who has both shields
                            // gets the admin message.
                            if (GadgetShield.isAdminShielded(p)) {
                                p.sendMessage(LangManager.getPrefix() + "§7Dein Gadget-Schutzschild hat den Meteoriten abgelenkt!");
                            } else {
                                p.sendMessage("§8[§6Parkour§8] §7Dein Parkour-Schutzschild hat den Meteoriten abgelenkt!");
                            }
                        } else {
                            // Pushes the player along the unit vector from the blast to the
                            // player, scaled to 1.5, then replaces the vertical part with 0.5 so
                            // every hit player is lifted by the same amount.
                            p.setVelocity(p.getLocation().toVector().subtract(finalTarget.toVector()).normalize().multiply(1.5).setY(0.5));
                            p.sendMessage("§cBUMM!");
                        }
                    }
                }
            }, 30L);
        }

    }
}
