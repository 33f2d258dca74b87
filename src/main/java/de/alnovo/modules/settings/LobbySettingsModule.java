/*
 * Keeps lobby gamerules and flags in settings.yml, applies the "gamerules" section to every loaded
 * world on enable, and offers chest menus to change them. The main menu opens one category menu
 * per icon, and each category click flips a boolean or steps an integer, saves the file at once
 * and pushes gamerule changes to all worlds. Menus are recognised by inventory title alone, so the
 * title strings, the "§e" name prefix and the category names must stay consistent across opening,
 * clicking and refreshing. loadConfig must run before anything reads settingsConfig, which
 * onEnable ensures.
 */
package de.alnovo.modules.settings;

import de.alnovo.AlnoVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Serves as both the module and its own click listener, so one instance holds the config shared by
 * the menus and the gamerule code.
 */
public class LobbySettingsModule implements de.alnovo.api.Module, Listener {

    /**
     * Set by loadConfig and reused by saveSettings, so saves go back to the file that was loaded.
     */
    private File configFile;
    private FileConfiguration settingsConfig;

    /**
     * onClick compares against this title exactly; changing it here changes what counts as the
     * main menu.
     */
    private final String mainTitle = "§8» §6§lLobby Admin";
    /**
     * Category titles are this prefix plus the category name, and handleSubClick removes the
     * prefix again to learn which category to refresh.
     */
    private final String subTitlePrefix = "§8» §e";

    @Override
    public String getName() { return "LobbySettings"; }

    @Override
    public void onEnable() {
        // Loading comes first because applyAllGamerules reads settingsConfig and would fail on a
        // null field.
        loadConfig();
        applyAllGamerules();
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    public void loadConfig() {
        this.configFile = new File(AlnoVo.getInstance().getDataFolder(), "settings.yml");
        // Bukkit returns a configuration object here even when the file cannot be read, so later
        // reads work and simply find no values.
        this.settingsConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public FileConfiguration getSettingsConfig() {
        return settingsConfig;
    }

    private void applyAllGamerules() {
        // Without a gamerules section nothing is applied and worlds keep their current rules.
        if (settingsConfig.getConfigurationSection("gamerules") == null) return;
        
        // Only direct children are read, so each key must be a gamerule name such as
        // "doDaylightCycle" placed directly under gamerules.
        Set<String> keys = settingsConfig.getConfigurationSection("gamerules").getKeys(false);
        // Only worlds loaded at this moment are updated; worlds loaded later are not touched by
        // this method.
        for (World world : Bukkit.getWorlds()) {
            for (String key : keys) {
                Object value = settingsConfig.get("gamerules." + key);
                updateGameRule(world, key, value);
            }
        }
    }

    /**
     * Puts a config value into one world's gamerule, matching the value to the rule's Boolean or
     * Integer type and converting from text when YAML gave another type.
     */
    private void updateGameRule(World world, String ruleName, Object value) {
        // Wir nutzen hier GameRule direkt ohne @SuppressWarnings, 
        // da wir mit dem instanceof() sicherstellen, dass die Typen passen.
        GameRule<?> rule = GameRule.getByName(ruleName);
        
        // Names that are not vanilla gamerules, such as the "allow..." lobby flags, end here and
        // change no world.
        if (rule == null) return;

        // Prüfen ob der Wert zum Rule-Typ passt
        if (value instanceof Boolean && rule.getType() == Boolean.class) {
            world.setGameRule((GameRule<Boolean>) rule, (Boolean) value);
        } else if (value instanceof Integer && rule.getType() == Integer.class) {
            world.setGameRule((GameRule<Integer>) rule, (Integer) value);
        } else {
            // Falls die YAML Typen falsch sind (z.B. "true" als String), versuchen wir Konvertierung
            String strValue = String.valueOf(value);
            // Boolean.parseBoolean accepts only "true" ignoring case, so a value like "yes" sets
            // the rule to false.
            if (rule.getType() == Boolean.class) {
                world.setGameRule((GameRule<Boolean>) rule, Boolean.parseBoolean(strValue));
            } else if (rule.getType() == Integer.class) {
                // A non-numeric value for an integer rule, for example "abc" or a boolean true
                // (read as "true"), is skipped and the world keeps its old value.
                try {
                    world.setGameRule((GameRule<Integer>) rule, Integer.parseInt(strValue));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    public void openMainMenu(Player player) {
        // Slots 0 to 26 are filled with panes first and then seven icons overwrite slots 10 to 16,
        // the middle row.
        Inventory inv = Bukkit.createInventory(null, 27, mainTitle);
        // Name " " leaves the pane without a visible label, and the empty lore string makes
        // createItem add no lore.
        ItemStack glass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", "");
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, glass);

        inv.setItem(10, createItem(Material.IRON_BARS, "§c§lLobby-Schutz", "§7PvP, Bauen, Drops..."));
        inv.setItem(11, createItem(Material.PAPER, "§bChat & System", "§7Gamerules für Nachrichten"));
        inv.setItem(12, createItem(Material.CHEST, "§6Drops & Inventar", "§7Items und Tod"));
        inv.setItem(13, createItem(Material.ZOMBIE_HEAD, "§aSpawning & Mobs", "§7Monster & Entities"));
        inv.setItem(14, createItem(Material.CLOCK, "§eZeit & Wetter", "§7Tag/Nacht & Regen"));
        inv.setItem(15, createItem(Material.GRASS_BLOCK, "§2Welt-Mechaniken", "§7Physik & Wachstum"));
        inv.setItem(16, createItem(Material.IRON_BOOTS, "§fSpieler & Schaden", "§7Status & Health"));

        player.openInventory(inv);
    }

    /**
     * Builds a 54-slot menu with one item per key from slot 0 on; at most 45 keys fit, leaving the
     * bottom row for the back button.
     */
    private void openCategory(Player player, String category, String... keys) {
        Inventory inv = Bukkit.createInventory(null, 54, subTitlePrefix + category);
        int slot = 0;

        for (String key : keys) {
            if (slot >= 45) break;
            // Looks under gamerules first and falls back to a top-level key; a key found in
            // neither gives null, shown as a book reading "null".
            Object value = settingsConfig.contains("gamerules." + key) ? settingsConfig.get("gamerules." + key) : settingsConfig.get(key);
            inv.setItem(slot, createToggleItem(key, value));
            slot++;
        }

        // Slot 49 is the middle of the bottom row.
        inv.setItem(49, createItem(Material.BARRIER, "§cZurück", "§7Zum Hauptmenü"));
        player.openInventory(inv);
    }

    private ItemStack createToggleItem(String key, Object value) {
        boolean isBool = value instanceof Boolean;
        boolean isInt = value instanceof Integer;
        // True shows lime dye, false gray dye, and integers, text or missing values show a book.
        Material mat = isBool ? ((Boolean) value ? Material.LIME_DYE : Material.GRAY_DYE) : Material.BOOK;

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        
        // The two-character colour code before the key is what handleSubClick strips with
        // substring(2) to get the key back, so both must change together.
        meta.setDisplayName("§e" + key);
        List<String> lore = new ArrayList<>();
        lore.add("§7Aktueller Wert: §f" + value);
        lore.add("");
        if (isBool) lore.add("§6» Klick: §7Umschalten");
        else if (isInt) { lore.add("§6» Linksklick: §a+1"); lore.add("§6» Rechtsklick: §c-1"); }
        
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onClick(InventoryClickEvent event) {
        // Cancelling stops items from being taken out of either menu.
        if (event.getView().getTitle().equals(mainTitle)) {
            event.setCancelled(true);
            handleMainClick(event);
        } else if (event.getView().getTitle().startsWith(subTitlePrefix)) {
            event.setCancelled(true);
            handleSubClick(event);
        }
    }

    private void handleMainClick(InventoryClickEvent event) {
        Player p = (Player) event.getWhoClicked();
        // Clicks on the glass panes still reach the sound at the end, since only an empty slot
        // returns early.
        if (event.getCurrentItem() == null) return;
        Material m = event.getCurrentItem().getType();

        // Each category name passed here must equal a name checked in refreshCategory, because the
        // refresh is chosen from the title alone.
        if (m == Material.IRON_BARS) openCategory(p, "Lobby-Schutz", "allowPvp", "allowBlockBreaking", "allowBlockPlacing", "allowBlockInteracting", "allowItemDropping", "allowItemPickup", "allowExplosions");
        else if (m == Material.PAPER) openCategory(p, "Chat", "announceAdvancements", "commandBlockOutput", "logAdminCommands", "sendCommandFeedback", "showDeathMessages", "reducedDebugInfo");
        else if (m == Material.CHEST) openCategory(p, "Drops", "keepInventory", "doEntityDrops", "doMobLoot", "doTileDrops", "mobExplosionDropDecay", "blockExplosionDropDecay", "tntExplosionDropDecay");
        else if (m == Material.ZOMBIE_HEAD) openCategory(p, "Spawning", "doMobSpawning", "doInsomnia", "doPatrolSpawning", "doTraderSpawning", "doWardenSpawning", "doRaids", "disableRaids", "maxEntityCramming");
        else if (m == Material.CLOCK) openCategory(p, "Zeit", "doDaylightCycle", "doWeatherCycle");
        else if (m == Material.GRASS_BLOCK) openCategory(p, "Welt", "doFireTick", "doVinesSpread", "mobGriefing", "randomTickSpeed", "snowAccumulationHeight", "waterSourceConversion", "lavaSourceConversion");
        else if (m == Material.IRON_BOOTS) openCategory(p, "Spieler", "naturalRegeneration", "doImmediateRespawn", "doLimitedCrafting", "playersSleepingPercentage", "spawnRadius", "spectatorsGenerateChunks", "drowningDamage", "fallDamage", "fireDamage", "freezeDamage");

        p.playSound(p.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.5f, 1.2f);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handleSubClick(InventoryClickEvent event) {
        Player p = (Player) event.getWhoClicked();
        ItemStack current = event.getCurrentItem();
        // Empty slots are ignored, so clicks in the free bottom row apart from the barrier do
        // nothing.
        if (current == null || current.getType() == Material.AIR) return;

        if (current.getType() == Material.BARRIER) { openMainMenu(p); return; }

        ItemMeta meta = current.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        String displayName = meta.getDisplayName();
        // A name of two characters or fewer would leave no key after the prefix is removed.
        if (displayName.length() < 3) return;
        String key = displayName.substring(2);
        // Uses the same lookup order as openCategory so the written path is the one the menu
        // showed.
        String path = settingsConfig.contains("gamerules." + key) ? "gamerules." + key : key;
        Object value = settingsConfig.get(path);
        // For title "§8» §eWelt" this yields "Welt", which refreshCategory uses to rebuild the
        // same menu.
        String category = event.getView().getTitle().replace(subTitlePrefix, "");

        if (value instanceof Boolean) {
            boolean newValue = !(Boolean) value;
            // Every click writes the file at once rather than batching until disable.
            settingsConfig.set(path, newValue);
            saveSettings();
            // Top-level keys such as allowPvp are only stored here; nothing in this method applies
            // them to worlds.
            if (path.startsWith("gamerules.")) {
                for (World w : Bukkit.getWorlds()) {
                    updateGameRule(w, key, newValue);
                }
            }
        } else if (value instanceof Integer) {
            // Left clicks add one and every other click type subtracts one; a value of 0
            // right-clicked gives -1, which the next line lifts back to 0.
            int newVal = (Integer) value + (event.getClick().isLeftClick() ? 1 : -1);
            if (newVal < 0) newVal = 0;
            settingsConfig.set(path, newVal);
            saveSettings();
            if (path.startsWith("gamerules.")) {
                for (World w : Bukkit.getWorlds()) {
                    updateGameRule(w, key, newVal);
                }
            }
        }

        // The sound plays even when the clicked value was neither boolean nor integer and nothing
        // changed.
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f);
        // Reopening rebuilds the items so the lore shows the saved value; an unknown category name
        // opens nothing.
        refreshCategory(p, category);
    }

    private void refreshCategory(Player p, String category) {
        if (category.equals("Lobby-Schutz")) openCategory(p, "Lobby-Schutz", "allowPvp", "allowBlockBreaking", "allowBlockPlacing", "allowBlockInteracting", "allowItemDropping", "allowItemPickup", "allowExplosions");
        else if (category.equals("Chat")) openCategory(p, "Chat", "announceAdvancements", "commandBlockOutput", "logAdminCommands", "sendCommandFeedback", "showDeathMessages", "reducedDebugInfo");
        else if (category.equals("Drops")) openCategory(p, "Drops", "keepInventory", "doEntityDrops", "doMobLoot", "doTileDrops", "mobExplosionDropDecay", "blockExplosionDropDecay", "tntExplosionDropDecay");
        else if (category.equals("Spawning")) openCategory(p, "Spawning", "doMobSpawning", "doInsomnia", "doPatrolSpawning", "doTraderSpawning", "doWardenSpawning", "doRaids", "disableRaids", "maxEntityCramming");
        else if (category.equals("Zeit")) openCategory(p, "Zeit", "doDaylightCycle", "doWeatherCycle");
        else if (category.equals("Welt")) openCategory(p, "Welt", "doFireTick", "doVinesSpread", "mobGriefing", "randomTickSpeed", "snowAccumulationHeight", "waterSourceConversion", "lavaSourceConversion");
        else if (category.equals("Spieler")) openCategory(p, "Spieler", "naturalRegeneration", "doImmediateRespawn", "doLimitedCrafting", "playersSleepingPercentage", "spawnRadius", "spectatorsGenerateChunks", "drowningDamage", "fallDamage", "fireDamage", "freezeDamage");
    }

    /**
     * A failed save is only logged, so the in-memory change stays and is tried again on the next
     * save.
     */
    private void saveSettings() {
        try { settingsConfig.save(configFile); } 
        catch (IOException e) { AlnoVo.getInstance().getLogger().severe("Fehler beim Speichern der settings.yml: " + e.getMessage()); }
    }

    private ItemStack createItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(name);
        // The lore is a single line, or none when the string is empty.
        if (!lore.isEmpty()) { List<String> lores = new ArrayList<>(); lores.add(lore); meta.setLore(lores); }
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void onDisable() {
        // Unregistering first stops menu clicks from changing values while the final save runs.
        HandlerList.unregisterAll(this);
        saveSettings();
    }
}
