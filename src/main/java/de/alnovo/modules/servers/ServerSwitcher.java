/*
 * Holds an ordered map from server keys to display names, read once from serverswitcher.servers at
 * construction or filled with three fixed entries when that section is absent. It hands this map
 * to a new ServerSwitcherGUI each time the menu is opened, and can put a named compass into a
 * player's hotbar.
 */
package de.alnovo.modules.servers;

import de.alnovo.AlnoVo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ServerSwitcher implements Listener {

    private final AlnoVo plugin;
    /**
     * LinkedHashMap keeps the config's key order, which becomes the slot order in the menu; it is
     * filled only in the constructor, so later config changes need a new instance.
     */
    private final Map<String, String> serverDisplayNames = new LinkedHashMap<>();

    public ServerSwitcher(AlnoVo plugin) {
        this.plugin = plugin;
        // Liest Server aus der config.yml ein
        initServersFromConfig();
    }

    private void initServersFromConfig() {
        if (plugin.getConfig().isConfigurationSection("serverswitcher.servers")) {
            for (String key : plugin.getConfig().getConfigurationSection("serverswitcher.servers").getKeys(false)) {
                // The display name falls back to the key itself when no display value is set.
                String display = plugin.getConfig().getString("serverswitcher.servers." + key + ".display", key);
                serverDisplayNames.put(key, display);
            }
        } else {
            // Fallback, falls nix in der Config ist
            serverDisplayNames.put("Lobby", "Lobby");
            serverDisplayNames.put("PvP", "PvP");
            serverDisplayNames.put("Survival", "Survival");
        }
    }
    
    public void giveServerCompass(Player player) {
        // Clearing runs before the compass is placed, so with this option on (the default) the
        // compass is left as the only item.
        if (plugin.getConfig().getBoolean("lobby.clear-inventory-on-join", true)) {
        player.getInventory().clear();
  }
        ItemStack compass = new ItemStack(Material.COMPASS, 1);
        ItemMeta meta = compass.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6Server Switcher");
            compass.setItemMeta(meta);
        }
        // Slot 4 is the middle of the nine hotbar slots 0 to 8.
        int hotbarSlot = 4;
        player.getInventory().setItem(hotbarSlot, compass);
    }

    /**
     * Öffnet das Server-Auswahl-Menü für den Spieler
     */
    public void openServerGui(Player player) {
        // Each opening builds a new GUI, and each GUI registers its own click listener for its one
        // inventory.
        ServerSwitcherGUI gui = new ServerSwitcherGUI(plugin, serverDisplayNames);
        player.openInventory(gui.createInventory(player));
    }

    public void onDisable() {
        // Removes every handler registered with this object as its listener.
        HandlerList.unregisterAll(this);
    }
}
