/*
 * Draws a ring of witch particles around a player and pushes other nearby players outward, at most
 * once per pushed player every 3 seconds.
 */
package de.alnovo.modules.gadgets;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ShieldTask {

    /**
     * Keyed by the pushed player and shared across all shields, so a player pushed by one shield
     * is immune to every shield for 3000 ms.
     */
    private static final Map<UUID, Long> pushCooldowns = new HashMap<>();
    private static final long PUSH_COOLDOWN_MS = 3000L;

    public static void handleShield(Player p) {
        double radius = 2.2;

        // A step of π/8 gives 16 particles on a 2.2-block circle, 0.5 blocks above the feet.
        for (double t = 0; t < Math.PI * 2; t += Math.PI / 8) {
            double x = Math.cos(t) * radius;
            double z = Math.sin(t) * radius;
            p.getWorld().spawnParticle(Particle.WITCH, p.getLocation().add(x, 0.5, z), 1, 0, 0, 0, 0);
        }

        long now = System.currentTimeMillis();
        // The search box has half-sizes 2.2, 2 and 2.2, so players in its corners outside the
        // drawn circle are pushed too.
        for (Entity e : p.getNearbyEntities(radius, 2.0, radius)) {
            if (e instanceof Player pushed && e != p && !GadgetShield.isProtected(pushed)) {
                long lastPush = pushCooldowns.getOrDefault(pushed.getUniqueId(), 0L);
                if (now - lastPush < PUSH_COOLDOWN_MS) {
                    continue;
                }

                pushCooldowns.put(pushed.getUniqueId(), now);
                Vector v = pushed.getLocation().toVector().subtract(p.getLocation().toVector()).normalize();
                // Y is set after scaling, so every push is 0.4 horizontal speed plus a fixed 0.2
                // lift.
                v.multiply(0.4).setY(0.2);
                pushed.setVelocity(v);
                pushed.playSound(pushed.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.5f, 0.5f);
            }
        }
    }
}
