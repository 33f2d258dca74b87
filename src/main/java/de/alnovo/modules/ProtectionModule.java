package de.alnovo.modules;

import de.alnovo.AlnoVo;
import de.alnovo.commands.BuildCommand;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Enforces the "Lobby-Schutz" switches of settings.yml. They are read on every event, so a toggle
 * in the /settings menu applies at once. Players in build mode may build, drop and pick up.
 */
public class ProtectionModule implements de.alnovo.api.Module, Listener {

    @Override
    public String getName() { return "Protection"; }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    // A missing switch (or settings not loaded yet) counts as off, so the lobby stays protected.
    private boolean isAllowed(String key) {
        FileConfiguration settings = AlnoVo.getInstance().getLobbySettingsModule().getSettingsConfig();
        return settings != null && settings.getBoolean(key, false);
    }

    @EventHandler
    public void onPvp(EntityDamageByEntityEvent event) {
        // Only direct hits count: the damager must itself be a Player, and hits by mobs on players
        // are left alone.
        if (event.getEntity() instanceof Player && event.getDamager() instanceof Player && !isAllowed("allowPvp")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        // Cancelled only when the switch is off and the player is not in build mode.
        if (!isAllowed("allowBlockBreaking") && !BuildCommand.isInBuildMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (!isAllowed("allowBlockPlacing") && !BuildCommand.isInBuildMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only clicks on blocks and pressure plates count; using an item in the air stays allowed.
        // Build mode is exempt, since a cancelled block click would also stop the block placing.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.PHYSICAL) return;
        // PHYSICAL covers stepping on pressure plates and trampling farmland.
        if (!isAllowed("allowBlockInteracting") && !BuildCommand.isInBuildMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (!isAllowed("allowItemDropping") && !BuildCommand.isInBuildMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        // Non-player entities are never stopped from picking up items.
        if (event.getEntity() instanceof Player player
                && !isAllowed("allowItemPickup") && !BuildCommand.isInBuildMode(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent event) {
        // No player is tied to an explosion, so build mode gives no exemption here.
        if (!isAllowed("allowExplosions")) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onDisable() {
        // Removes every handler of this listener, so none of the protection applies while the
        // module is off.
        HandlerList.unregisterAll(this);
    }
}
