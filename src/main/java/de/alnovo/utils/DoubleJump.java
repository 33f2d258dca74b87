package de.alnovo.utils;

import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

/**
 * Double jump for survival and adventure players: the flight toggle of a double tap is turned into
 * a launch forward and up. Creative and spectator players fly normally.
 */
public class DoubleJump implements Listener {

    private boolean canDoubleJump(Player player) {
        return player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Re-armed once the player stands on the ground again.
        if (canDoubleJump(player) && !player.getAllowFlight() && player.isOnGround()) {
            player.setAllowFlight(true);
        }
    }

    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        if (!canDoubleJump(player)) return;

        // Cancelled so the tap never starts real flight. With flight off, there is one launch
        // until the player lands.
        event.setCancelled(true);
        player.setFlying(false);
        player.setAllowFlight(false);
        // Looking direction times 1.5, with the upward part replaced by 1.0 whatever the pitch.
        player.setVelocity(player.getLocation().getDirection().multiply(1.5).setY(1.0));
        player.playSound(player.getLocation(), Sound.ENTITY_WIND_CHARGE_WIND_BURST, 0.5f, 1f);
    }
}
