/*
 * Drops short-lived baby chickens around a player for about five seconds. start refuses a player
 * who already has a rain running, using a shared synchronized set of player IDs, then runs a task
 * every tick. That task spawns a chicken on every second tick at a random spot up to two blocks
 * sideways and four blocks above the player. Each chicken is invulnerable and is removed 30 ticks
 * later with a cloud puff and an egg sound.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ChickenRain {

    private static final Set<UUID> activeRains = Collections.synchronizedSet(new HashSet<>());

    public static void start(Player player) {
        if (activeRains.contains(player.getUniqueId())) return;
        activeRains.add(player.getUniqueId());

        new BukkitRunnable() {
            int ticks = 0;
            final Random random = new Random();

            @Override
            public void run() {
                // The body runs for ticks 0 through 100, so the rain spawns 51 chickens (on ticks
                // 0, 2, ..., 100) and stops on the 102nd run.
                if (!player.isOnline() || ticks > 100) { // 5 Sekunden
                    // Removing the ID lets the same player start a new rain later; this also
                    // happens when the player goes offline.
                    activeRains.remove(player.getUniqueId());
                    this.cancel();
                    return;
                }

                if (ticks % 2 == 0) {
                    // Zufällige Spawn-Position über dem Spieler
                    Location spawnLoc = player.getLocation().add(
                            (random.nextDouble() - 0.5) * 4,
                            4.0,
                            (random.nextDouble() - 0.5) * 4
                    );

                    Chicken chicken = (Chicken) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.CHICKEN);
                    chicken.setBaby();
                    chicken.setInvulnerable(true);

                    // The isValid check skips chickens that are already gone by the time the
                    // 30-tick delay ends.
                    Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
                        if (chicken.isValid()) {
                            chicken.getWorld().spawnParticle(Particle.CLOUD, chicken.getLocation(), 5, 0.2, 0.2, 0.2, 0.1);
                            chicken.getWorld().playSound(chicken.getLocation(), Sound.ENTITY_CHICKEN_EGG, 1f, 1.5f);
                            chicken.remove();
                        }
                    }, 30);
                }
                ticks++;
            }
        }.runTaskTimer(AlnoVo.getInstance(), 0L, 1L);
    }
}
