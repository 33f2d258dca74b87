/*
 * Runs a second, config-driven server menu apart from ServerSwitcherGUI. On join it may clear the
 * inventory and hand out a named compass. This executor's command, or any left or right click with
 * a compass, builds a chest from the compass section of the config with items at configured slots.
 * Clicks in that menu are recognised by the view title and mapped back to a server entry by slot.
 * They run either a BungeeCord connect for commands starting with "server " or a console command.
 * The menu and the click handler each reread the config, so they agree only while compass.title
 * and the slots stay unchanged.
 */
package de.alnovo.modules.servers;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ServerSwitcherListener implements Listener, CommandExecutor {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Default is true, and ServerSwitcher.giveServerCompass reads the same key.
        if (AlnoVo.getInstance().getConfig().getBoolean("lobby.clear-inventory-on-join", true)) {
        p.getInventory().clear();
  }    

// KOMPASS GEBEN, FALLS AKTIV
        if (AlnoVo.getInstance().getConfig().getBoolean("items.lobby-tools.compass.enabled", true)) {
  ItemStack compass = new ItemStack(Material.COMPASS);
         ItemMeta meta = compass.getItemMeta();
   if (meta != null) {
       meta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
      AlnoVo.getInstance().getConfig().getString("items.lobby-tools.compass.displayname", "&eTeleporter")));
      compass.setItemMeta(meta);
  }
   // The slot comes from the config and defaults to 4, the middle of the hotbar.
   int slot = AlnoVo.getInstance().getConfig().getInt("items.lobby-tools.compass.slot", 4);
       p.getInventory().setItem(slot, compass);
}
}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(LangManager.get("only_player"));
            return true;
        }
        Player player = (Player) sender;
        if (!player.hasPermission("alnovo.serverswitcher")) {
            player.sendMessage(LangManager.get("no_permission"));
            return true;
        }

        openServerGUI(player);
        return true;
    }

    @EventHandler
    public void onCompassClick(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Only the material is checked, so any compass opens the menu, not just the one handed out
        // on join.
        if (e.getItem() == null || e.getItem().getType() != Material.COMPASS) return;
        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK ||
                e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {
            openServerGUI(p);
            // Cancelling stops the click's normal effect, such as using a block it was aimed at.
            e.setCancelled(true);
        }
    }

    private void openServerGUI(Player p) {
        String title = ChatColor.translateAlternateColorCodes('&', AlnoVo.getInstance().getConfig().getString("compass.title", "Server Switcher"));
        // Chest inventories need a multiple of 9; the default 27 is three rows.
        int size = AlnoVo.getInstance().getConfig().getInt("compass.size", 27);
        Inventory inv = Bukkit.createInventory(null, size, title);

        ConfigurationSection serversSection = AlnoVo.getInstance().getConfig().getConfigurationSection("compass.servers");
        if (serversSection != null) {
            for (String serverId : serversSection.getKeys(false)) {
                String path = "compass.servers." + serverId;
                String displayName = ChatColor.translateAlternateColorCodes('&', AlnoVo.getInstance().getConfig().getString(path + ".name", serverId));
                String materialName = AlnoVo.getInstance().getConfig().getString(path + ".material", "STONE");
                // Slots default to 0 here, so entries without a slot overwrite each other in the
                // first slot and the last in key order wins.
                int slot = AlnoVo.getInstance().getConfig().getInt(path + ".slot", 0);

                // Unknown material names fall back to STONE instead of failing.
                Material mat = Material.matchMaterial(materialName);
                if (mat == null) mat = Material.STONE;

                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(displayName);
                    // Lore is set only when the key exists, and each line gets its & colour codes
                    // translated.
                    if (AlnoVo.getInstance().getConfig().contains(path + ".lore")) {
                        List<String> loreList = AlnoVo.getInstance().getConfig().getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String line : loreList) {
                            coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
                        }
                        meta.setLore(coloredLore);
                    }
                    item.setItemMeta(meta);
                }
                inv.setItem(slot, item);
            }
        }
        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();

        String guiTitle = ChatColor.translateAlternateColorCodes('&', AlnoVo.getInstance().getConfig().getString("compass.title", "Server Switcher"));

        // The menu is recognised only by its translated title, so every view with that title is
        // handled here.
        if (!e.getView().getTitle().equals(guiTitle)) return;
        // Every click in that view is cancelled, including clicks in the player's own inventory.
        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // The raw slot is a menu slot only in the menu; a click in the player's own inventory
        // gives a number past the menu and matches no server.
        int clickedSlot = e.getRawSlot();
        ConfigurationSection serversSection = AlnoVo.getInstance().getConfig().getConfigurationSection("compass.servers");
        if (serversSection == null) return;

        for (String serverId : serversSection.getKeys(false)) {
            String path = "compass.servers." + serverId;
            // Defaults to -1 here but 0 in openServerGUI, so an entry without a slot is drawn in
            // slot 0 yet never matched by a click.
            int configSlot = AlnoVo.getInstance().getConfig().getInt(path + ".slot", -1);
            if (configSlot != clickedSlot) continue;

            String command = AlnoVo.getInstance().getConfig().getString(path + ".command", "").trim();
            // An empty or missing command ends the search and leaves the menu open.
            if (command.isEmpty()) return;

            p.closeInventory();

            // "Server Lobby" lowercases to start with "server ", and substring(7) of the original
            // gives "Lobby". Any other command runs as the console with %player% replaced, so
            // "spawn %player%" becomes "spawn Steve" for a player named Steve.
            if (command.toLowerCase().startsWith("server ")) {
                String serverName = command.substring(7).trim();
                connectBungee(p, serverName);
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", p.getName()));
            }
            return;
        }
    }

    /**
     * Builds the same Connect payload as ServerSwitcherGUI.connectToServer, but answers with fixed
     * German texts behind the LangManager prefix; only IOException is caught here.
     */
    private void connectBungee(Player player, String serverName) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(AlnoVo.getInstance(), "BungeeCord")) {
            player.sendMessage(LangManager.getPrefix() + "§cKein BungeeCord-Kanal registriert.");
            return;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF("Connect");
            out.writeUTF(serverName);
            player.sendPluginMessage(AlnoVo.getInstance(), "BungeeCord", buffer.toByteArray());
            player.sendMessage(LangManager.getPrefix() + "§7Verbinde mit §e" + serverName + "§7...");
        } catch (IOException ex) {
            player.sendMessage(LangManager.getPrefix() + "§cFehler beim Verbinden: " + ex.getMessage());
        }
    }
}
