/*
 * Bootstraps a lobby server plugin: onEnable copies missing config files, loads language strings,
 * builds a ModuleManager and registers modules, event listeners, commands and an optional
 * PlaceholderAPI expansion, then starts an update check. The order matters, because module fields
 * must be filled before registerCommands passes them to executors, and parkourManager must exist
 * before registerListeners hands it to ParkourListener. reloadPlugin cancels this plugin's
 * scheduled tasks, disables modules, rereads configs and re-enables the same module instances,
 * restarting the timers it owns. State is shared across paths: silentPlayers is read by onJoin and
 * the expansion, and the update flags written by the check's callback are read by onJoin.
 */
package de.alnovo;

import de.alnovo.api.ModuleManager;
import de.alnovo.commands.BorderCommand;
import de.alnovo.commands.BuildCommand;
import de.alnovo.commands.GivePortalToolCommand;
import de.alnovo.commands.HoloCommand;
import de.alnovo.commands.LobbySettingsCommand;
import de.alnovo.commands.LobbyTabCompleter;
import de.alnovo.commands.MaintenanceCommand;
import de.alnovo.commands.AlnoVoCommand;
import de.alnovo.modules.ItemsModule;
import de.alnovo.modules.ProtectionModule;
import de.alnovo.modules.ScoreboardModule;
import de.alnovo.modules.actionbar.ActionBarModule;
import de.alnovo.modules.armorstandtools.ASTListener;
import de.alnovo.modules.armorstandtools.ArmorStandCmdExecutor;
import de.alnovo.modules.armorstandtools.ArmorStandCommand;
import de.alnovo.modules.armorstandtools.ArmorStandGUI;
import de.alnovo.modules.armorstandtools.ArmorStandLookAtModule;
import de.alnovo.modules.armorstandtools.ArmorStandStatusModule;
import de.alnovo.modules.armorstandtools.Config;
import de.alnovo.modules.armorstandtools.ConversationManager;
import de.alnovo.modules.armorstandtools.DynamicArmorStandModule;
import de.alnovo.modules.ball.SoccerModule;
import de.alnovo.modules.border.BorderModule;
import de.alnovo.modules.bossbar.BossBarModule;
import de.alnovo.modules.gadgets.GadgetModule;
import de.alnovo.modules.hologram.HologramModule;
import de.alnovo.modules.intro.IntroModule;
import de.alnovo.modules.mapart.MapArtModule;
import de.alnovo.modules.parkour.ParkourListener;
import de.alnovo.modules.parkour.ParkourManager;
import de.alnovo.modules.player.PlayerInspectModule;
import de.alnovo.modules.portal.PortalCommand;
import de.alnovo.modules.portal.PortalManager;
import de.alnovo.modules.security.SecurityModule;
import de.alnovo.modules.servers.ServerChecker;
import de.alnovo.modules.servers.ServerSwitcherListener;
import de.alnovo.modules.settings.LobbySettingsModule;
import de.alnovo.modules.tablist.TablistModule;
import de.alnovo.utils.ConfigValidator;
import de.alnovo.utils.DoubleJump;
import de.alnovo.utils.LangManager;
import de.alnovo.utils.MaintenanceListener;
import de.alnovo.utils.PlayerHider;
import de.alnovo.utils.UpdateChecker;
import de.alnovo.utils.VoidProtection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Implements Listener itself so that registerListeners can register this object and onJoin
 * receives join events.
 */
public class AlnoVo extends JavaPlugin implements Listener {

    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static AlnoVo instance;
    private ModuleManager moduleManager;
    /**
     * These fields are assigned in onEnable or registerModules and stay null until those steps
     * have run.
     */
    private PortalManager portalManager;
    private TablistModule tablistModule;
    private LobbySettingsModule lobbySettingsModule;
    private ItemsModule itemsModule;
    private GadgetModule gadgetModule;
    private HologramModule hologramModule;
    private DynamicArmorStandModule dynamicArmorStandModule;
    private MapArtModule mapArtModule;
    private IntroModule introModule;
    private BorderModule borderModule;
    private ParkourManager parkourManager;
    private SoccerModule soccerModule;
    private ArmorStandLookAtModule armorStandLookAtModule;
    private ConversationManager conversationManager;
    /**
     * visualsConfig is loaded lazily from visualsFile and is set back to null during reloadPlugin
     * before being read again.
     */
    private File visualsFile;
    private FileConfiguration visualsConfig;

    /**
     * Written only by the callback in checkUpdates; until that callback runs, onJoin sends no
     * update notice.
     */
    private boolean updateAvailable = false;
    private String latestVersion = "";

    /**
     * UUIDs of players whose join broadcast onJoin suppresses; the silent_join placeholder reports
     * membership in the same set.
     */
    private final Set<UUID> silentPlayers = new HashSet<>();

    public static AlnoVo getInstance() {
        return instance;
    }

    /**
     * Returns the live set rather than a copy, so callers add and remove entries directly.
     */
    public Set<UUID> getSilentPlayers() {
        return silentPlayers;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
    
    public ParkourManager getParkourManager() {
        return parkourManager;
    }
    
    public SoccerModule getSoccerModule() {
        return soccerModule;
    }

    @Override
    public void onEnable() {
        getLogger().info("");
        getLogger().info("[AlnoVo]    _   __                     __          __    __         ");
        getLogger().info("[AlnoVo]   / | / /__  _  ____  _______/ /   ____  / /_  / /_  __  __");
        getLogger().info("[AlnoVo]  /  |/ / _ \\| |/_/ / / / ___/ /   / __ \\ / __ \\/ __ \\/ / / /");
        getLogger().info("[AlnoVo] / /|  /  __/>  </ /_/ (__  ) /___/ /_/ / /_/ / /_/ / /_/ / ");
        getLogger().info("[AlnoVo] /_/ |_/\\___/_/|_|\\__,_/____/_____/\\____/_.___/_.___/\\__, /  ");
        getLogger().info("[AlnoVo]                                                    /____/    ");
        getLogger().info("[AlnoVo] ");
        // The version comes from the plugin description, the same source that getVersion and the
        // version placeholder use.
        getLogger().info("[AlnoVo] AlnoVo Plugin aktiviert! Version: " + getDescription().getVersion());
        
        // Set before any config or module work, so code run by the following steps can already
        // reach the plugin through getInstance.
        instance = this;
        
        // Default files are copied and config.yml is reloaded before validation, so the validator
        // sees the file on disk.
        initCustomConfigs();
        validateConfig();
        
        LangManager.load(this);

        // The outgoing BungeeCord channel must be registered before any plugin message is sent on
        // it; onDisable unregisters it.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        this.moduleManager = new ModuleManager(this);
        
        // Created before registerModules and registerListeners because ParkourListener is
        // constructed with this manager.
        this.parkourManager = new ParkourManager(this);
        this.conversationManager = new ConversationManager(this);

        ArmorStandGUI.init();

        registerModules();

        // Modules are enabled before the event listeners are registered.
        moduleManager.enableAll();
        registerListeners();

        ServerChecker.startGlobalChecker();

        this.armorStandLookAtModule = new ArmorStandLookAtModule();

        startAutoConversationTimer();

        // The expansion is registered only when PlaceholderAPI is loaded; without it, this step is
        // skipped.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new AlnoVoExpansion().register();
            getLogger().info("AlnoVo PAPI Expansion registriert.");
        }
        
        // Runs after registerModules because the executors and the tab completer receive
        // portalManager, hologramModule and lobbySettingsModule.
        registerCommands();
        checkUpdates();
    }

    /**
     * First run after 100 ticks, then every 300 ticks, which is 5 and 15 seconds at the nominal 20
     * ticks per second; cancelTasks in reloadPlugin or onDisable stops it.
     */
    private void startAutoConversationTimer() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (conversationManager != null) {
                    conversationManager.startAllAutomatedConversations();
                }
            }
        }.runTaskTimer(this, 100L, 300L);
    }

    /**
     * Listeners and command executors stay registered across a reload; only modules, configs and
     * the timers started here are redone, on the same module instances.
     */
    public void reloadPlugin() {
        getLogger().info("Plugin Reload wird gestartet...");

        // Cancels every task this plugin scheduled, including the conversation timer, which is why
        // startAutoConversationTimer is called again further down.
        Bukkit.getScheduler().cancelTasks(this);

        if (moduleManager != null) {
            moduleManager.disableAll();
        }

        // Clearing visualsConfig first makes getVisualsConfig unable to return the stale copy if
        // anything reads it in between.
        reloadConfig();
        this.visualsConfig = null;
        reloadVisualsConfig();
        
        // Config.load runs after the YAML files are reread so it picks up their new contents.
        Config.load();
        
        if (this.conversationManager != null) this.conversationManager.reload();
        if (this.borderModule != null) this.borderModule.reloadConfig();
        if (this.portalManager != null) this.portalManager.loadPortals();
        
        ArmorStandGUI.init();

        // Modules are re-enabled only after every config and manager above has reloaded.
        if (moduleManager != null) {
            moduleManager.enableAll();
        }
        
        ServerChecker.startGlobalChecker();
        this.armorStandLookAtModule = new ArmorStandLookAtModule();
        startAutoConversationTimer();

        getLogger().info("Plugin Reload abgeschlossen. Änderungen wurden übernommen.");
    }

    /**
     * A remote version that is equal or older clears the flag and latestVersion, so a later check
     * can withdraw an earlier update notice.
     */
    private void checkUpdates() {
        new UpdateChecker(this).getVersion(version -> {
            String current = getDescription().getVersion();
            if (isRemoteVersionNewer(current, version)) {
                this.updateAvailable = true;
                this.latestVersion = version;
                getLogger().warning("====================================================");
                getLogger().warning("Update gefunden! v" + current + " -> v" + version);
                getLogger().warning("====================================================");
            } else {
                this.updateAvailable = false;
                this.latestVersion = "";
                getLogger().info("AlnoVo ist aktuell/neu genug (lokal v" + current + ", remote v" + version + ").");
            }
        });
    }

    // Compares numeric version parts one by one; missing parts count as 0.
    private boolean isRemoteVersionNewer(String localVersion, String remoteVersion) {
        int[] local = extractVersionNumbers(localVersion);
        int[] remote = extractVersionNumbers(remoteVersion);
        // Example: local "1.2", remote "1.10" give [1,2] and [1,10]; part two compares 10 with 2,
        // so the result is true. Local "1.2.0" against remote "1.2" pads the remote part to 0,
        // every part matches, and the result is false.
        int max = Math.max(local.length, remote.length);

        for (int i = 0; i < max; i++) {
            int l = i < local.length ? local[i] : 0;
            int r = i < remote.length ? remote[i] : 0;
            if (r > l) return true;
            if (r < l) return false;
        }

        // Equal versions, including two empty arrays, count as not newer.
        return false;
    }

    /**
     * Collects every run of digits and ignores all other characters, so "v1.4-beta2" becomes
     * [1,4,2]; null or blank input gives an empty array, which compares as all zeros.
     */
    private int[] extractVersionNumbers(String version) {
        if (version == null || version.isBlank()) return new int[0];

        Matcher matcher = Pattern.compile("\\d+").matcher(version);
        List<Integer> parts = new ArrayList<>();

        while (matcher.find()) {
            try {
                parts.add(Integer.parseInt(matcher.group()));
            } catch (NumberFormatException ignored) {
                parts.add(0);
            }
        }

        int[] result = new int[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = parts.get(i);
        }
        return result;
    }

    /**
     * Only the modules that getters, commands or the tab completer need are kept in fields; the
     * rest are reachable only through the ModuleManager.
     */
    private void registerModules() {
        moduleManager.registerModule(new ProtectionModule());
        moduleManager.registerModule(new ScoreboardModule());
        this.itemsModule = new ItemsModule();
        moduleManager.registerModule(itemsModule);
        this.gadgetModule = new GadgetModule();
        moduleManager.registerModule(gadgetModule);
        this.hologramModule = new HologramModule();
        moduleManager.registerModule(hologramModule);
        this.dynamicArmorStandModule = new DynamicArmorStandModule();
        moduleManager.registerModule(dynamicArmorStandModule);
        moduleManager.registerModule(new ArmorStandStatusModule());
        this.mapArtModule = new MapArtModule();
        moduleManager.registerModule(mapArtModule);
        this.introModule = new IntroModule();
        moduleManager.registerModule(introModule);
        this.borderModule = new BorderModule(); 
        moduleManager.registerModule(borderModule); 
        moduleManager.registerModule(new SecurityModule());
        // Unlike the other modules, this one receives the plugin in its constructor.
        moduleManager.registerModule(new de.alnovo.modules.suppressor.GlobalChatSuppressor(this));

        moduleManager.registerModule(new BossBarModule());
        moduleManager.registerModule(new ActionBarModule());
        this.lobbySettingsModule = new LobbySettingsModule();
        moduleManager.registerModule(lobbySettingsModule);
        this.tablistModule = new TablistModule();
        moduleManager.registerModule(tablistModule);
        moduleManager.registerModule(new PlayerInspectModule());
        
        this.soccerModule = new SoccerModule();
        moduleManager.registerModule(soccerModule);

        // PortalManager is created here, so loadPortals in reloadPlugin and the portal command
        // depend on this method having run.
        this.portalManager = new PortalManager(this);
        moduleManager.registerModule(portalManager);
    }

    private void registerListeners() {
        // Registers this class so that onJoin receives events.
        getServer().getPluginManager().registerEvents(this, this);
        
        getServer().getPluginManager().registerEvents(new ServerSwitcherListener(), this);
        getServer().getPluginManager().registerEvents(new VoidProtection(), this);
        getServer().getPluginManager().registerEvents(new DoubleJump(), this);
        getServer().getPluginManager().registerEvents(new PlayerHider(), this);
        getServer().getPluginManager().registerEvents(new MaintenanceListener(), this);
        getServer().getPluginManager().registerEvents(new ASTListener(), this);
        getServer().getPluginManager().registerEvents(new ParkourListener(this.parkourManager), this);

        // NPCClickListener is a non-static inner class, so it is created from this plugin
        // instance.
        getServer().getPluginManager().registerEvents(new NPCClickListener(), this);
    }

    private void validateConfig() {
        ConfigValidator validator = new ConfigValidator(this, getConfig());
        validator.validate();
    }

    /**
     * Right-clicks on armor stands tagged parkour_trainer send the clicking player to the parkour
     * warp.
     */
    public class NPCClickListener implements Listener {
        @EventHandler
        public void onNPCClick(PlayerInteractAtEntityEvent event) {
            Entity entity = event.getRightClicked();
            Player player = event.getPlayer();

            // The click comes once per hand; only the main hand counts.
            if (entity instanceof ArmorStand as && event.getHand() == org.bukkit.inventory.EquipmentSlot.HAND) {
                if (as.getScoreboardTags().contains("parkour_trainer")) {
                    // performCommand runs the command as the player, so it succeeds only if that
                    // player may use the warp command.
                    player.performCommand("warp parkour");
                    player.sendMessage("§6§lTrainer §8» §aViel Erfolg beim Parkour! Gib dein Bestes!");
                }
            }
        }
    }

    /**
     * LOWEST priority runs this handler before others, so handlers at higher priorities can still
     * change the join message or the player's state afterwards.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (silentPlayers.contains(player.getUniqueId())) {
            // A null join message stops the join broadcast for players in silentPlayers.
            event.setJoinMessage(null);
        }

        // The teleport is skipped without a message when no spawn is configured or its world is
        // not loaded.
        teleportToSpawn(player);
        
        // Inventory and armor are wiped on every join, so no items carry over between sessions.
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        
        // Build mode is cleared on every join, so a player never rejoins still in it.
        BuildCommand.removePlayerFromBuildMode(player);
        
        // The name is upper-cased before lookup, so "creative" selects CREATIVE; a name that is
        // not a game mode falls back to ADVENTURE.
        String defaultGmName = getConfig().getString("lobby.default-gamemode", "Adventure");
        try {
            player.setGameMode(GameMode.valueOf(defaultGmName.toUpperCase()));
        } catch (IllegalArgumentException e) {
            player.setGameMode(GameMode.ADVENTURE);
        }

        // The notice goes only to players with alnovo.admin, and only after the asynchronous
        // check has found a newer version.
        if (player.hasPermission("alnovo.admin") && this.updateAvailable) {
            player.sendMessage(""); 
            player.sendMessage(LangManager.get("update_available"));
            // The {old} and {new} markers in the language string are filled with the installed and
            // the remote version.
            player.sendMessage(LangManager.get("update_version")
                    .replace("{old}", getDescription().getVersion())
                    .replace("{new}", this.latestVersion));
                    
            // Sent as a clickable component that opens the download page, with a hover text taken
            // from the language file.
            TextComponent link = new TextComponent(LangManager.get("update_download_link"));
            link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/132388/"));
            link.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                    new ComponentBuilder(LangManager.get("update_download_hover")).create()));
            player.spigot().sendMessage(link);
            player.sendMessage("");
        }
    }

    /**
     * Coordinates, yaw and pitch that are missing from the config read as 0.0; yaw and pitch are
     * cast to float as Location requires.
     */
    private void teleportToSpawn(Player player) {
        FileConfiguration config = getConfig();
        if (config.contains("spawn.world")) {
            String worldName = config.getString("spawn.world");
            World world = Bukkit.getWorld(worldName);
            if (world != null) {
                Location spawnLoc = new Location(world,
                        config.getDouble("spawn.x"),
                        config.getDouble("spawn.y"),
                        config.getDouble("spawn.z"),
                        (float) config.getDouble("spawn.yaw"),
                        (float) config.getDouble("spawn.pitch"));
                player.teleport(spawnLoc);
            }
        }
    }

    /**
     * saveResource is called with false and only when the file is absent, so files the admin has
     * edited are never overwritten.
     */
    private void initCustomConfigs() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
        // Reloads right after the copy so getConfig reflects the file now on disk.
        reloadConfig();
        
        File settingsFile = new File(getDataFolder(), "settings.yml");
        if (!settingsFile.exists()) {
            saveResource("settings.yml", false);
        }

        this.visualsFile = new File(getDataFolder(), "visuals.yml");
        if (!visualsFile.exists()) {
            saveResource("visuals.yml", false);
        }

        File langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }

        // Loads visuals.yml and the armor stand Config only after every default file exists.
        reloadVisualsConfig();
        Config.load();
    }

    public void reloadVisualsConfig() {
        // Covers calls made before initCustomConfigs has assigned visualsFile.
        if (visualsFile == null) {
            visualsFile = new File(getDataFolder(), "visuals.yml");
        }
        // YamlConfiguration.loadConfiguration returns an empty configuration rather than throwing
        // when the file cannot be read.
        this.visualsConfig = YamlConfiguration.loadConfiguration(visualsFile);
    }

    public FileConfiguration getVisualsConfig() {
        // Loads on first access and again after reloadPlugin has cleared the field.
        if (visualsConfig == null) {
            reloadVisualsConfig();
        }
        return visualsConfig;
    }

    @Override
    public void onDisable() {
        // Tasks are cancelled first, so no timer runs while modules are being disabled.
        Bukkit.getScheduler().cancelTasks(this);
        
        ServerChecker.stopGlobalChecker();
        // The cast selects the unregisterAll(Plugin) overload, which removes every handler this
        // plugin registered, not only this object's.
        HandlerList.unregisterAll((Plugin) this);
        getServer().getMessenger().unregisterOutgoingPluginChannel(this, "BungeeCord");
        if (moduleManager != null) {
            moduleManager.disableAll();
        }
        getLogger().info("AlnoVo deaktiviert.");
    }

    /**
     * Each command is wired only if plugin.yml declares it, since getCommand returns null
     * otherwise. One AlnoVoCommand instance serves several command names and tells them apart
     * by label.
     */
    private void registerCommands() {
        // A single tab completer instance serves every command wired below.
        LobbyTabCompleter tabCompleter = new LobbyTabCompleter(portalManager, hologramModule);
        // The same AlnoVoCommand instance is the executor for alnovo, spawn, setstart,
        // setcheckpoint and setfinish.
        AlnoVoCommand nexusCommand = new AlnoVoCommand();

        if (getCommand("portal") != null) {
            getCommand("portal").setExecutor(new PortalCommand(portalManager));
            getCommand("portal").setTabCompleter(tabCompleter);
        }
        if (getCommand("holo") != null) {
            getCommand("holo").setExecutor(new HoloCommand(hologramModule));
            getCommand("holo").setTabCompleter(tabCompleter);
        }
        if (getCommand("maintenance") != null) {
            getCommand("maintenance").setExecutor(new MaintenanceCommand());
            getCommand("maintenance").setTabCompleter(tabCompleter);
        }
        if (getCommand("giveportalwand") != null) {
            getCommand("giveportalwand").setExecutor(new GivePortalToolCommand(this));
        }

        if (getCommand("settings") != null) {
            getCommand("settings").setExecutor(new LobbySettingsCommand(lobbySettingsModule));
        }

        if (getCommand("build") != null) {
            getCommand("build").setExecutor(new BuildCommand());
        }

        if (getCommand("nexustools") != null) {
            getCommand("nexustools").setExecutor(new ArmorStandCommand());
            getCommand("nexustools").setTabCompleter(tabCompleter);
        }

        if (getCommand("nexuscmd") != null) {
            getCommand("nexuscmd").setExecutor(new ArmorStandCmdExecutor());
            getCommand("nexuscmd").setTabCompleter(tabCompleter);
        }

        if (getCommand("alnovo") != null) {
            getCommand("alnovo").setExecutor(nexusCommand);
            getCommand("alnovo").setTabCompleter(tabCompleter);
        }
        if (getCommand("spawn") != null) {
            getCommand("spawn").setExecutor(nexusCommand);
            getCommand("spawn").setTabCompleter(tabCompleter);
        }

        if (getCommand("setstart") != null) {
            getCommand("setstart").setExecutor(nexusCommand);
            getCommand("setstart").setTabCompleter(tabCompleter);
        }
        if (getCommand("setcheckpoint") != null) {
            getCommand("setcheckpoint").setExecutor(nexusCommand);
            getCommand("setcheckpoint").setTabCompleter(tabCompleter);
        }
        if (getCommand("setfinish") != null) {
            getCommand("setfinish").setExecutor(nexusCommand);
            getCommand("setfinish").setTabCompleter(tabCompleter);
        }

        // For mapart and intro this method attaches only the tab completer and sets no executor.
        if (getCommand("mapart") != null) {
            getCommand("mapart").setTabCompleter(tabCompleter);
        }
        if (getCommand("intro") != null) {
            getCommand("intro").setTabCompleter(tabCompleter);
        }

        if (getCommand("border") != null) {
            getCommand("border").setExecutor(new BorderCommand());
            getCommand("border").setTabCompleter(tabCompleter);
        }

        if (getCommand("serverswitcher") != null) {
            // This instance is used only as the command executor; the one receiving events is
            // created in registerListeners.
            ServerSwitcherListener serverSwitcher = new ServerSwitcherListener();
            getCommand("serverswitcher").setExecutor(serverSwitcher);
        }
    }

    /**
     * PlaceholderAPI expansion under the identifier "alnovo", for example
     * %alnovo_version%. Matching is case-insensitive.
     */
    public class AlnoVoExpansion extends PlaceholderExpansion {

        @Override
        public @NotNull String getIdentifier() {
            return "alnovo";
        }

        @Override
        public @NotNull String getAuthor() {
            return "ExampleAuthor";
        }

        @Override
        public @NotNull String getVersion() {
            return AlnoVo.this.getDescription().getVersion();
        }

        /**
         * Returning true keeps the expansion registered when PlaceholderAPI reloads its
         * expansions.
         */
        @Override
        public boolean persist() {
            return true;
        }

        @Override
        public String onPlaceholderRequest(Player player, @NotNull String params) {
            // Without a player, every placeholder, including version, resolves to an empty string.
            if (player == null) return "";

            if (params.equalsIgnoreCase("maintenance_status")) {
                return MaintenanceListener.isMaintenance() ? "§cAktiv" : "§aDeaktiviert";
            }

            if (params.equalsIgnoreCase("version")) {
                return AlnoVo.this.getDescription().getVersion();
            }

            if (params.equalsIgnoreCase("build_mode")) {
                return BuildCommand.isInBuildMode(player) ? "§aAktiv" : "§cInaktiv";
            }

            if (params.equalsIgnoreCase("silent_join")) {
                return silentPlayers.contains(player.getUniqueId()) ? "§aEin" : "§cAus";
            }

            // Without a rank, getTopTen returns the whole ranking; the _1 and _2 variants pass the
            // rank to the overload.
            if (params.equalsIgnoreCase("parkour_top")) {
                return parkourManager != null ? parkourManager.getTopTen() : "N/A";
            }

            if (params.equalsIgnoreCase("parkour_top_1")) {
                return parkourManager != null ? parkourManager.getTopTen(1) : "N/A";
            }
            if (params.equalsIgnoreCase("parkour_top_2")) {
                return parkourManager != null ? parkourManager.getTopTen(2) : "N/A";
            }

            // Returning null tells PlaceholderAPI the parameter is unknown, so the placeholder
            // text is left unreplaced.
            return null;
        }
    }

    /**
     * These getters return the stored references as they are, so they return null before onEnable
     * has reached registerModules.
     */
    public ModuleManager getModuleManager()             {
 return moduleManager; 
}

    public PortalManager getPortalManager()             {
 return portalManager; 
}

    public TablistModule getTablistModule()             {
 return tablistModule; 
}

    public LobbySettingsModule getLobbySettingsModule() {
 return lobbySettingsModule; 
}

    public ItemsModule getItemsModule()                 {
 return itemsModule; 
}

    public GadgetModule getGadgetModule()               {
 return gadgetModule; 
}

    public HologramModule getHologramModule()           {
 return hologramModule; 
}

    public DynamicArmorStandModule getDynamicArmorStandModule() {
 return dynamicArmorStandModule; 
}

    public MapArtModule getMapArtModule()               {
 return mapArtModule; 
}

    public IntroModule getIntroModule()                 {
 return introModule; 
}

    public BorderModule getBorderModule()               {
 return borderModule; 
}
}
