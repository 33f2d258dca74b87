/*
 * Opens a read-only statistics inventory when a player right-clicks another player with an empty
 * main hand. onEnable registers both event handlers and onDisable removes them, so the module
 * reacts only while enabled. openDetailedInspectGUI builds a 45-slot menu from a glass border, the
 * target's head with rank and level, four statistic items and a close button. The click handler
 * recognises that menu by a word in its title, cancels every click in it and closes it on the
 * barrier.
 */
package de.alnovo.modules.player;

import de.alnovo.AlnoVo;
import de.alnovo.api.Module;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerInspectModule implements Module, Listener {

    @Override
    public String getName() {
        return "PlayerInspect";
    }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEntityEvent event) {
        // Only player entities qualify; right-clicks on mobs, villagers or armor stands fall
        // through untouched.
        if (event.getRightClicked() instanceof Player) {
            Player target = (Player) event.getRightClicked();
            Player viewer = event.getPlayer();

            // Requires an empty main hand, so using an item on a player does not also open the
            // menu.
            if (viewer.getInventory().getItemInMainHand().getType() != Material.AIR)
                return;

            openDetailedInspectGUI(viewer, target);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is matched by a word that openDetailedInspectGUI puts in its title, so changing
        // that title breaks this check; any other inventory whose title contains the same word is
        // locked the same way.
        if (event.getView().getTitle().contains("Statistiken")) {
            // Cancelled before the item checks, so clicks on empty slots are blocked too and
            // nothing can be moved out of the menu.
            event.setCancelled(true);
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || clickedItem.getType() == Material.AIR)
                return;

            if (clickedItem.getType() == Material.BARRIER) {
                event.getWhoClicked().closeInventory();
            }
        }
    }

    public void openDetailedInspectGUI(Player viewer, Player target) {
        String title = "§8» §3Statistiken: §b" + target.getName();
        Inventory gui = Bukkit.createInventory(null, 45, title);

        ItemStack separator = createSimpleItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Covers the top row, the left and right columns and the bottom row except slot 40, which
        // the barrier takes; slot 4 is overwritten by the head later, so the head must be placed
        // after this loop.
        int[] borderSlots = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 37, 38, 39, 41, 42, 43, 44 };
        for (int slot : borderSlots) {
            gui.setItem(slot, separator);
        }

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        if (headMeta != null) {
            headMeta.setOwningPlayer(target);
            headMeta.setDisplayName("§e§l" + target.getName());

            List<String> lore = new ArrayList<>();
            lore.add("§8§m-----------------------");

            // PAPI LuckPerms Prefix
            String prefix = "%luckperms_prefix%";
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                try {
                    // Catching NoClassDefFoundError covers a registered plugin whose classes
                    // cannot be loaded; in that case, as when the plugin is absent, the literal
                    // placeholder text stays in prefix.
                    prefix = PlaceholderAPI.setPlaceholders(target, prefix);
                } catch (NoClassDefFoundError ignored) {
                }
            }
            prefix = ChatColor.translateAlternateColorCodes('&', prefix);

            // Only an empty prefix falls back to the default rank label.
            lore.add("§7Rang: " + (prefix.isEmpty() ? "§fSpieler" : prefix));
            lore.add("§7Level: §a" + target.getLevel());
            lore.add("§7Status: §aOnline");
            lore.add("§8§m-----------------------");

            headMeta.setLore(lore);
            head.setItemMeta(headMeta);
        }
        gui.setItem(4, head);

        // Slot 19: Combat
        gui.setItem(19, createStatsItem(Material.DIAMOND_SWORD, "§c§lKampf-Statistiken",
                "§8» §7Spieler-Kills: §f" + target.getStatistic(Statistic.PLAYER_KILLS),
                "§8» §7Mob-Kills: §f" + target.getStatistic(Statistic.MOB_KILLS),
                "§8» §7Tode gesamt: §f" + target.getStatistic(Statistic.DEATHS),
                "§8» §7Schaden verursacht: §f" + (target.getStatistic(Statistic.DAMAGE_DEALT) / 10) + " ❤"));

        // Slot 21: Mining & Activity
        int totalBlocks = target.getStatistic(Statistic.MINE_BLOCK, Material.STONE) +
                target.getStatistic(Statistic.MINE_BLOCK, Material.DIRT) +
                target.getStatistic(Statistic.MINE_BLOCK, Material.COBBLESTONE);

        // The mining count adds only the MINE_BLOCK statistics for stone, dirt and cobblestone,
        // not every mined block.
        gui.setItem(21, createStatsItem(Material.IRON_PICKAXE, "§e§lHandwerk & Fleiß",
                "§8» §7Blöcke (S/D/C): §f" + totalBlocks,
                "§8» §7Items gedroppt: §f" + target.getStatistic(Statistic.DROP_COUNT),
                "§8» §7Fische gefangen: §f" + target.getStatistic(Statistic.FISH_CAUGHT),
                "§8» §7Glocken geläutet: §f" + target.getStatistic(Statistic.BELL_RING)));

        // Slot 23: Travel
        double walkKm = target.getStatistic(Statistic.WALK_ONE_CM) / 100000.0;
        // Distance statistics are in centimetres, so dividing by 100000.0 gives kilometres; for
        // example 250000 cm becomes 2.50 km after the two-decimal format.
        double flyKm = target.getStatistic(Statistic.FLY_ONE_CM) / 100000.0;

        gui.setItem(23, createStatsItem(Material.GOLDEN_BOOTS, "§b§lReise-Statistiken",
                "§8» §7Gelaufen: §f" + String.format("%.2f", walkKm) + " km",
                "§8» §7Geflogen: §f" + String.format("%.2f", flyKm) + " km",
                "§8» §7Sprünge: §f" + target.getStatistic(Statistic.JUMP)));

        // Slot 25: Time
        long ticks = target.getStatistic(Statistic.PLAY_ONE_MINUTE);
        // PLAY_ONE_MINUTE counts game ticks, and at 20 ticks per second an hour is 72000 ticks;
        // 90000 ticks gives 1 hour.
        long hours = ticks / 72000;
        // The remainder left after whole hours is divided by 1200 ticks per minute: 90000 % 72000
        // is 18000, which gives 15 minutes.
        long mins = (ticks % 72000) / 1200;

        // All of these values use integer division and round down; the day count divides the same
        // tick total by 1728000, which is 24 hours of 72000 ticks, so it counts full days of
        // playtime.
        gui.setItem(25, createStatsItem(Material.CLOCK, "§a§lZeit-Statistiken",
                "§8» §7Spielzeit: §f" + hours + " Std. " + mins + " Min.",
                "§8» §7Letzter Tod vor: §f"
                        + (target.getStatistic(Statistic.TIME_SINCE_DEATH) / 1200) + " Min.",
                "§8» §7Tage auf Server: §f" + (target.getStatistic(Statistic.PLAY_ONE_MINUTE) / 1728000)));

        gui.setItem(40, createSimpleItem(Material.BARRIER, "§c§lMenü schließen"));

        viewer.openInventory(gui);
    }

    /**
     * The lore starts with a blank spacer line, followed by the given lines in order; if the
     * material yields no meta, the plain item is returned.
     */
    private ItemStack createStatsItem(Material material, String displayName, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            List<String> lore = new ArrayList<>();
            lore.add(" ");
            for (String line : loreLines) {
                lore.add(line);
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Works like createStatsItem but without lore; the border panes use a single-space name so
     * they show no visible label.
     */
    private ItemStack createSimpleItem(Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            item.setItemMeta(meta);
        }
        return item;
    }
}
