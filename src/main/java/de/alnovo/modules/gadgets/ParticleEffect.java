/*
 * Draws one frame of a named particle effect around a player each time update is called: hearts
 * above the head, a flame circling the feet, or a cloud with falling drops above the head. The
 * name is matched without regard to case, and any other name draws nothing. Only the flame effect
 * keeps state: angle grows by 0.2 radians per call, so one full circle takes about 32 calls.
 */
package de.alnovo.modules.gadgets;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class ParticleEffect {
    private final String type;
    private double angle = 0;

    public ParticleEffect(String type) {
        this.type = type;
    }

    public void update(Player player) {
        Location loc = player.getLocation();
        switch (type.toLowerCase()) {
            case "hearts" -> player.getWorld().spawnParticle(Particle.HEART, loc.clone().add(0, 2.2, 0), 1, 0.3, 0.3, 0.3, 0);
            case "flames" -> {
                // The flame circles at a radius of 0.6 blocks around the player's position.
                double x = 0.6 * Math.cos(angle);
                double z = 0.6 * Math.sin(angle);
                player.getWorld().spawnParticle(Particle.FLAME, loc.clone().add(x, 0.1, z), 1, 0, 0, 0, 0);
                angle += 0.2;
            }
            case "cloud" -> {
                player.getWorld().spawnParticle(Particle.CLOUD, loc.clone().add(0, 2.5, 0), 2, 0.2, 0.05, 0.2, 0);
                player.getWorld().spawnParticle(Particle.FALLING_WATER, loc.clone().add(0, 2.4, 0), 1, 0.1, 0, 0.1, 0);
            }
        }
    }
}
