package de.alnovo.modules.border;

import de.alnovo.AlnoVo;
import de.alnovo.api.Module;
import de.alnovo.utils.LangManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Lobby border from the worldborder section that BorderCommand writes: a CIRCLE around a centre
 * or a SQUARE between two marked corners. A player moving outside it is put back on its edge.
 */
public class BorderModule implements Module, Listener {

    private boolean enabled;
    private boolean circle;
    private String worldName;
    private double centerX, centerZ, radius;
    private int minX, maxX, minZ, maxZ;

    @Override
    public String getName() { return "WorldBorder"; }

    @Override
    public void onEnable() {
        reloadConfig();
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
    }

    public void reloadConfig() {
        FileConfiguration config = AlnoVo.getInstance().getConfig();
        // The values are cached here; config changes apply only after reloadConfig runs again.
        enabled = config.getBoolean("worldborder.enabled", false);
        // Any type other than CIRCLE (case ignored) gives the square.
        circle = config.getString("worldborder.type", "CIRCLE").equalsIgnoreCase("CIRCLE");
        if (circle) {
            worldName = config.getString("worldborder.center.world");
            // A missing radius reads as 0, so every position except the centre counts as outside
            // and the player is put on the centre.
            radius = config.getDouble("worldborder.radius");
            centerX = config.getDouble("worldborder.center.x");
            centerZ = config.getDouble("worldborder.center.z");
        } else {
            // Corners are stored unordered; the square uses the world of the first one and
            // includes both corner blocks.
            worldName = config.getString("worldborder.pos1.world");
            // floor keeps negative coordinates on the right block: -0.5 becomes -1, not 0.
            int x1 = (int) Math.floor(config.getDouble("worldborder.pos1.x"));
            int x2 = (int) Math.floor(config.getDouble("worldborder.pos2.x"));
            int z1 = (int) Math.floor(config.getDouble("worldborder.pos1.z"));
            int z2 = (int) Math.floor(config.getDouble("worldborder.pos2.z"));
            minX = Math.min(x1, x2); maxX = Math.max(x1, x2);
            minZ = Math.min(z1, z2); maxZ = Math.max(z1, z2);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        // Other worlds, and every world while no border world is set, are never checked.
        if (!enabled || to == null || to.getWorld() == null || !to.getWorld().getName().equals(worldName)) return;

        double x, z;
        if (circle) {
            double dx = to.getX() - centerX, dz = to.getZ() - centerZ;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // A position exactly on the circle counts as inside.
            if (dist <= radius) return;
            // Back onto the circle, one block inside its edge, on the line towards the centre.
            double scale = dist == 0 ? 0 : Math.max(radius - 1, 0) / dist;
            x = centerX + dx * scale;
            z = centerZ + dz * scale;
        } else {
            // Both corner blocks belong to the square, because the bounds are inclusive.
            if (to.getBlockX() >= minX && to.getBlockX() <= maxX && to.getBlockZ() >= minZ && to.getBlockZ() <= maxZ) return;
            // Clamps to the centre of the edge block: with minX 10, x is held at 10.5 or more.
            x = Math.min(Math.max(to.getX(), minX + 0.5), maxX + 0.5);
            z = Math.min(Math.max(to.getZ(), minZ + 0.5), maxZ + 0.5);
        }
        // Y and view direction are kept, so only the horizontal position changes.
        event.setTo(new Location(to.getWorld(), x, to.getY(), z, to.getYaw(), to.getPitch()));
        event.getPlayer().sendMessage(LangManager.getPrefix() + "§cDu hast die Grenze erreicht!");
    }
}
