/*
 * Builds a chest menu with one paper item per server display name and a click listener bound to
 * that exact inventory object. A click strips the item name, looks it up among the display names
 * to find the server key, and asks the BungeeCord proxy through a plugin message to move the
 * player there. The listener is registered when the inventory is created and unregisters itself
 * when that inventory is closed, so each opening has its own short-lived listener.
 */
package de.alnovo.modules.servers;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class ServerSwitcherGUI {
    private final AlnoVo plugin;
    /**
     * The reference to the caller's map is stored as is, so changes to that map show up in later
     * menus.
     */
    private final Map<String, String> servers;
    private final String title;

    public ServerSwitcherGUI(AlnoVo plugin, Map<String, String> servers) {
        this.plugin = plugin;
        this.servers = servers;
        this.title = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("serverswitcher.title", "&6Server auswählen"));
    }

    public Inventory createInventory(Player player) {
        // Rounds up to full rows of nine: 10 servers give ceil(10/9.0) = 2 rows, so 18 slots. With
        // no servers the result is 0, which is raised to 9 below.
        int size = (int)(Math.ceil(servers.size() / 9.0) * 9);
        if (size < 9) size = 9; // Min 1 Reihe
        Inventory inv = Bukkit.createInventory(null, size, title);

        int i = 0;
        for (Map.Entry<String, String> entry : servers.entrySet()) {
            String displayName = entry.getValue();
            
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
             if (meta != null) {
                // The RESET prefix is stripped again by stripColor when a click is matched against
                // the display names.
                meta.setDisplayName(ChatColor.RESET + displayName);
                item.setItemMeta(meta);
            }
            // Items fill slots 0, 1, 2 and so on in map order.
            inv.setItem(i, item);
            i++;
        }

        // Listener für Klicks in dieser GUI
        Listener listener = new Listener() {
            @EventHandler
            public void onInventoryClick(InventoryClickEvent e) {
                if (!(e.getWhoClicked() instanceof Player)) return;
                if (e.getView() == null) return;
                // Only this menu counts, not another player's menu with the same title, and only
                // its own slots, not the player's inventory below it.
                if (e.getView().getTopInventory() != inv) return;
                // Cancelled before the slot check, so every click while this menu is on top does
                // nothing, including clicks in the player's own inventory below it.
                e.setCancelled(true);
                // Raw slots at or past the menu size belong to the player's inventory.
                if (e.getRawSlot() >= inv.getSize()) return;
                if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;

                Player p = (Player) e.getWhoClicked();
                ItemMeta meta = e.getCurrentItem().getItemMeta();
                if (meta == null || meta.getDisplayName() == null) return;
                
                // Versucht den echten Servernamen zu finden (ohne Farbcodes)
                String clickedName = ChatColor.stripColor(meta.getDisplayName()).trim();
                String targetServer = null;
                
                for (Map.Entry<String, String> s : servers.entrySet()) {
                    // Vergleich mit Display Name (ohne Farben); the whole name must match, so
                    // "Survival" does not pick "Survival 2"
                    if (ChatColor.stripColor(s.getValue()).trim().equalsIgnoreCase(clickedName)) {
                        targetServer = s.getKey(); // Bungee Name
                        break;
                    }
                }
                
                // When no display name matches, the stripped item name itself is sent as the
                // server name. A display "Lobby" under key "lobby1" sends lobby1.
                if (targetServer == null) targetServer = clickedName; // Fallback

                connectToServer(p, targetServer, plugin);
                // Closing after the send fires InventoryCloseEvent, which unregisters this
                // listener.
                p.closeInventory();
            }

            @EventHandler
            public void onInventoryClose(InventoryCloseEvent e) {
                 // Inside the anonymous class, this is the listener itself, so only this menu's
                 // two handlers are dropped.
                 if (e.getView() != null && e.getView().getTopInventory() == inv) {
                     // Listener beim Schließen des Inventars entfernen
                     HandlerList.unregisterAll(this);
                 }
            }
        };
        
        Bukkit.getPluginManager().registerEvents(listener, plugin);

        return inv;
    }

    /**
     * Writes the UTF strings "Connect" and the server name with DataOutputStream, the payload the
     * BungeeCord channel reads as a connect request. The channel must already be registered for
     * this plugin; otherwise the player only gets a message and nothing is sent. IOException and
     * runtime errors during sending each log a warning and send their own message.
     */
    private static void connectToServer(Player player, String serverName, Plugin plugin) {
        try { // Prüft, ob der BungeeCord-Channel registriert ist
            if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord")) {
                player.sendMessage(LangManager.get("proxy_not_registered"));
                return;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF("Connect");
            out.writeUTF(serverName);
            player.sendPluginMessage(plugin, "BungeeCord", buffer.toByteArray());
            player.sendMessage(LangManager.get("connecting_to_server").replace("{server}", serverName));
        } catch (IOException ex) {
            AlnoVo.getInstance().getLogger().warning("Fehler beim Senden der BungeeCord-Nachricht: " + ex.getMessage());
            player.sendMessage(LangManager.get("server_connect_error"));
        } catch (RuntimeException ex) {
            player.sendMessage(LangManager.get("proxy_connect_error"));
            plugin.getLogger().warning("Fehler beim Senden der Plugin-Message: " + ex.getMessage());
        }
    }
}
