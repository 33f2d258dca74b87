/*
 * Keeps a per-player toggle as a set of UUIDs. A right click with an item whose display name
 * equals the configured player-hider name switches the clicker between hiding every other online
 * player and showing all of them again. Joins are handled so hiders also do not see newcomers, and
 * a quit drops only the quitter's own flag.
 */
package de.alnovo.utils;

import de.alnovo.AlnoVo;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking the player-hider lobby tool toggles whether the clicker sees the other players.
 */
public class PlayerHider implements Listener {

    // Players who currently hide everyone else; the state ends with the session.
    private final Set<UUID> hiding = new HashSet<>();

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right clicks, in the air or on a block, count; every other action passes through
        // untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;

        // The name is read and colour-translated on every click, and it must match the item's
        // display name exactly, colour codes included.
        String name = ChatColor.translateAlternateColorCodes('&', AlnoVo.getInstance().getConfig()
                .getString("items.lobby-tools.player-hider.displayname", "&aSpieler verstecken"));
        if (!item.getItemMeta().getDisplayName().equals(name)) return;
        // Cancelled so the click does not also use the item or the clicked block.
        event.setCancelled(true);

        Player player = event.getPlayer();
        // remove returns true only when the player was hiding, so this one call both tests and
        // clears the flag.
        if (hiding.remove(player.getUniqueId())) {
            for (Player other : Bukkit.getOnlinePlayers()) {
                player.showPlayer(AlnoVo.getInstance(), other);
            }
            player.sendMessage(LangManager.getPrefix() + "§7Alle Spieler sind wieder §asichtbar§7.");
        } else {
            hiding.add(player.getUniqueId());
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.equals(player)) player.hidePlayer(AlnoVo.getInstance(), other);
            }
            player.sendMessage(LangManager.getPrefix() + "§7Alle Spieler sind jetzt §cversteckt§7.");
        }
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1f);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Players who join later are hidden from everyone who has hiding switched on.
        for (UUID uuid : hiding) {
            // Hiders who are no longer online resolve to null and are skipped.
            Player hider = Bukkit.getPlayer(uuid);
            if (hider != null) hider.hidePlayer(AlnoVo.getInstance(), event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        hiding.remove(event.getPlayer().getUniqueId());
    }
}
