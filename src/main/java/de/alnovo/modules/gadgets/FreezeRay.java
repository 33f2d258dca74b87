package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Freeze-Ray: freezes the first other player in the shooter's line of sight for a few seconds.
 * The cooldown and keeping frozen players in place are handled by GadgetModule.
 */
public class FreezeRay {

    /**
     * The ray is sampled every 0.5 blocks from 0.5 to 19.5, so at most 39 points are checked.
     */
    private static final double RANGE = 20;
    private static final long FREEZE_TICKS = 60L; // 3 Sekunden

    /** Frozen players with the task that thaws them; only kept in memory. */
    private static final Map<UUID, BukkitTask> frozen = new HashMap<>();

    public static void shoot(Player shooter) {
        Location start = shooter.getEyeLocation();
        Vector direction = start.getDirection();
        shooter.getWorld().playSound(start, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 2f);

        // Steps along the view in 0.5-block increments; a solid block stops the ray, a miss sends
        // no message.
        for (double d = 0.5; d < RANGE; d += 0.5) {
            // Both are cloned because Location.add and Vector.multiply change the object they are
            // called on. Without the clones the start would move with every step.
            Location point = start.clone().add(direction.clone().multiply(d));
            if (point.getBlock().getType().isSolid()) return;
            point.getWorld().spawnParticle(Particle.ITEM_SNOWBALL, point, 1, 0, 0, 0, 0);

            // The box reaches 2 blocks above and below the point. The height test below does the
            // exact check.
            for (Entity entity : point.getWorld().getNearbyEntities(point, 0.6, 2, 0.6)) {
                // A player is hit when the ray passes between his feet and the top of his head.
                if (entity instanceof Player target && !target.getUniqueId().equals(shooter.getUniqueId())
                        && point.getY() >= target.getLocation().getY()
                        && point.getY() <= target.getLocation().getY() + 1.9) {
                    // Only the first player found is frozen, even when several stand at the same
                    // point.
                    hit(shooter, target);
                    return;
                }
            }
        }
    }

    private static void hit(Player shooter, Player target) {
        if (GadgetShield.isProtected(target)) {
            if (GadgetShield.isAdminShielded(target)) {
                shooter.sendMessage(LangManager.getPrefix() + "§7Der Gadget-Schutzschild von §e" + target.getName() + " §7hat den Freeze-Ray abgelenkt!");
            } else {
                shooter.sendMessage("§8[§6Parkour§8] §e" + target.getName() + " §7ist im Parkour und kann nicht eingefroren werden!");
            }
            return;
        }

        UUID uuid = target.getUniqueId();
        // A new hit restarts the freeze time.
        unfreeze(uuid);
        // The task is kept so unfreeze can cancel it. When it runs, it drops its own entry.
        frozen.put(uuid, Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
            frozen.remove(uuid);
            // A player who left meanwhile gets no message, but the entry is still removed.
            if (target.isOnline()) {
                target.sendMessage(LangManager.getPrefix() + "§7Du bist wieder aufgetaut.");
            }
        }, FREEZE_TICKS));

        target.getWorld().spawnParticle(Particle.CLOUD, target.getLocation().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.02);
        target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 0.5f);
        target.sendMessage(LangManager.getPrefix() + "§bDu wurdest von §e" + shooter.getName() + " §beingefroren!");
        shooter.sendMessage(LangManager.getPrefix() + "§bDu hast §e" + target.getName() + " §beingefroren!");
    }

    public static boolean isFrozen(UUID uuid) {
        return frozen.containsKey(uuid);
    }

    public static void unfreeze(UUID uuid) {
        BukkitTask task = frozen.remove(uuid);
        if (task != null) task.cancel();
    }
}
