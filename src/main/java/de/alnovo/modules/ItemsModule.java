package de.alnovo.modules;

import de.alnovo.AlnoVo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gives the lobby hotbar from config.yml "items.lobby-tools.<key>" and opens the gadget menu from
 * the gadgets tool.
 */
public class ItemsModule implements de.alnovo.api.Module, Listener {

    @Override
    public String getName() { return "Items"; }

    @Override
    public void onEnable() {
        // Listening only while enabled, so a disabled module gives no hotbar and opens no menu.
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    // HIGH runs after ServerSwitcherListener (NORMAL) has cleared the inventory on join.
    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        giveLobbyItems(event.getPlayer());
    }

    /**
     * Puts every enabled lobby tool into its configured hotbar slot; entries without "enabled"
     * count as enabled, an unknown material becomes STONE as in the server switcher.
     */
    public void giveLobbyItems(Player player) {
        FileConfiguration config = AlnoVo.getInstance().getConfig();
        ConfigurationSection tools = config.getConfigurationSection("items.lobby-tools");
        // Without the section nothing is given and the inventory stays as it is.
        if (tools == null) return;

        for (String key : tools.getKeys(false)) {
            String path = "items.lobby-tools." + key;
            if (!config.getBoolean(path + ".enabled", true)) continue;

            // A name that matchMaterial cannot resolve yields null, which the fallback below turns
            // into STONE.
            Material mat = Material.matchMaterial(config.getString(path + ".material", "STONE"));
            if (mat == null) mat = Material.STONE;

            ItemStack item = new ItemStack(mat);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // The display name defaults to the key. onInteract finds the gadgets tool by its
                // translated displayname, so that entry needs the same text in both places.
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', config.getString(path + ".displayname", key)));
                item.setItemMeta(meta);
            }
            // The slot defaults to 0; with two tools on one slot, the later key overwrites the
            // earlier one.
            player.getInventory().setItem(config.getInt(path + ".slot", 0), item);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right clicks open the menu; left clicks pass through unchanged.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        // Like the gadget items, the tool is recognised by its display name.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;

        FileConfiguration config = AlnoVo.getInstance().getConfig();
        // A disabled gadgets entry never matches, even for a tool a player still holds.
        if (!config.getBoolean("items.lobby-tools.gadgets.enabled", true)) return;
        String name = ChatColor.translateAlternateColorCodes('&', config.getString("items.lobby-tools.gadgets.displayname", "&dGadgets"));
        // Only the name is compared, so an item of any material with this name opens the menu.
        if (!item.getItemMeta().getDisplayName().equals(name)) return;

        // Cancelled before the module check, so the item's own use is blocked even when no gadget
        // module exists.
        event.setCancelled(true);
        if (AlnoVo.getInstance().getGadgetModule() != null) {
            AlnoVo.getInstance().getGadgetModule().openGUI(event.getPlayer());
        }
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
    }
}
