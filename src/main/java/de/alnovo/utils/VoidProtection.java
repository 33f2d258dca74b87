package de.alnovo.utils;

import de.alnovo.AlnoVo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Puts players who fall below y 0 back at the lobby spawn and cancels their void damage.
 */
public class VoidProtection implements Listener {

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Only y below 0 counts; exactly 0 is left alone.
        if (event.getTo() == null || event.getTo().getY() >= 0) return;
        Player player = event.getPlayer();
        // Reset so no fall damage lands after the teleport.
        player.setFallDistance(0f);
        player.teleport(getSpawn(player));
    }

    @EventHandler
    public void onVoidDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player && event.getCause() == EntityDamageEvent.DamageCause.VOID) {
            event.setCancelled(true);
        }
    }

    // The spawn as AlnoVo reads it; the player's world spawn when spawn.world is unset or not loaded.
    private Location getSpawn(Player player) {
        FileConfiguration config = AlnoVo.getInstance().getConfig();
        // Only spawn.world is checked. Unset coordinates read as 0.0, so a bare spawn.world gives
        // 0, 0, 0 in that world.
        World world = config.contains("spawn.world") ? Bukkit.getWorld(config.getString("spawn.world")) : null;
        if (world == null) return player.getWorld().getSpawnLocation();
        return new Location(world,
                config.getDouble("spawn.x"),
                config.getDouble("spawn.y"),
                config.getDouble("spawn.z"),
                (float) config.getDouble("spawn.yaw"),
                (float) config.getDouble("spawn.pitch"));
    }
}
