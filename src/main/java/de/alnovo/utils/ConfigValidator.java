/*
 * Checks the plugin configuration. validate fills each missing key with a default and collects
 * warnings for out-of-range or unknown values. It logs the warnings as one block and saves only
 * when something was written. Only a tablist.refresh-interval below 1 is corrected in place; every
 * other problem is reported and left as is. The warnings list and modified flag are never reset,
 * so a second validate call on the same instance logs the earlier warnings again.
 */
package de.alnovo.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigValidator {

    private final JavaPlugin plugin;
    private final FileConfiguration config;
    /**
     * Filled by the private checks and printed as one block at the end of validate.
     */
    private final List<String> warnings = new ArrayList<>();
    /**
     * Set by ensureDefault and by the interval correction; it decides whether validate saves.
     */
    private boolean modified = false;

    public ConfigValidator(JavaPlugin plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * Validiert die gesamte Config und korrigiert offensichtliche Fehler.
     * Warnungen werden in der Konsole ausgegeben.
     */
    public void validate() {
        // Prefix
        ensureDefault("prefix", "&8[&6Nexus&8] ");

        // Spawn-Validierung
        validateSpawn();

        // Lobby-Einstellungen
        validateLobbySettings();

        // Tablist
        validateTablist();

        // Ball-Minigame
        validateBall();

        // Module
        validateModules();

        // Warnungen ausgeben
        if (!warnings.isEmpty()) {
            plugin.getLogger().warning("=== Config-Validierung ===");
            for (String warning : warnings) {
                plugin.getLogger().warning("  " + warning);
            }
            plugin.getLogger().warning("=========================");
        }

        if (modified) {
            // Saving happens once, after all checks, and only if a default or correction was
            // written.
            plugin.saveConfig();
            plugin.getLogger().info("Config wurde mit Default-Werten aktualisiert.");
        }
    }

    private void validateSpawn() {
        ensureDefault("spawn.world", "world");
        ensureDefault("spawn.x", 0.5);
        ensureDefault("spawn.y", 64.0);
        ensureDefault("spawn.z", 0.5);
        ensureDefault("spawn.yaw", 0.0);
        ensureDefault("spawn.pitch", 0.0);

        // Y-Koordinate Warnung
        double y = config.getDouble("spawn.y", 64);
        // The bounds themselves pass: -64 and 320 are accepted, -64.5 warns. A default written
        // just above (64.0) always passes.
        if (y < -64 || y > 320) {
            warnings.add("spawn.y (" + y + ") außerhalb des gültigen Bereichs (-64 bis 320)");
        }
    }

    private void validateLobbySettings() {
        ensureDefault("lobby.allow-fly", false);
        ensureDefault("lobby.pvp-enabled", false);
        ensureDefault("lobby.build-enabled", false);
        ensureDefault("lobby.default-gamemode", "Adventure");
        ensureDefault("lobby.clear-inventory-on-join", true);

        // GameMode prüfen
        String gamemode = config.getString("lobby.default-gamemode", "Adventure");
        // The key is present here because ensureDefault ran first; the match ignores case, so
        // "adventure" passes.
        if (!isValidGameMode(gamemode)) {
            warnings.add("lobby.default-gamemode '" + gamemode + "' ist ungültig. Nutze: Survival, Creative, Adventure oder Spectator");
        }
    }

    private void validateTablist() {
        ensureDefault("tablist.enabled", true);
        ensureDefault("tablist.header", "&6Willkommen auf &eAlnoVo");
        ensureDefault("tablist.footer", "&7Viel Spaß!");
        ensureDefault("tablist.refresh-interval", 40);

        // Refresh-Interval validieren
        int interval = config.getInt("tablist.refresh-interval", 40);
        // Example: 0 gives a warning and is rewritten to 1; 250 only warns and is kept.
        if (interval < 1) {
            warnings.add("tablist.refresh-interval (" + interval + ") ist zu klein. Minimum ist 1 Tick.");
            config.set("tablist.refresh-interval", 1);
            modified = true;
        } else if (interval > 200) {
            warnings.add("tablist.refresh-interval (" + interval + ") ist sehr hoch. Empfohlen: 20-100 Ticks.");
        }
    }

    private void validateBall() {
        ensureDefault("ball.respawn_delay", 60);

        // Respawn-Delay validieren
        long delay = config.getLong("ball.respawn_delay", 60);
        // The delay is in seconds; values below 5 or above 600 only produce a warning.
        if (delay < 5) {
            warnings.add("ball.respawn_delay (" + delay + "s) ist zu kurz. Minimum empfohlen: 5 Sekunden.");
        } else if (delay > 600) {
            warnings.add("ball.respawn_delay (" + delay + "s) ist sehr lang. Empfohlen: 30-120 Sekunden.");
        }

        // Ball-Spawn prüfen
        if (!config.contains("ball.spawn")) {
            warnings.add("ball.spawn nicht gesetzt. Nutze /alnovo ball setspawn");
        }
    }

    private void validateModules() {
        // WorldBorder
        if (config.contains("worldborder.enabled")) {
            ensureDefault("worldborder.type", "SQUARE");
            ensureDefault("worldborder.radius", 50.0);

            double radius = config.getDouble("worldborder.radius", 50);
            // Radii of exactly 10 and 10000 pass without a warning.
            if (radius < 10) {
                warnings.add("worldborder.radius (" + radius + ") ist sehr klein. Minimum empfohlen: 10 Blöcke.");
            } else if (radius > 10000) {
                warnings.add("worldborder.radius (" + radius + ") ist extrem groß. Performance-Warnung!");
            }

            // Typ validieren
            String type = config.getString("worldborder.type", "SQUARE");
            // The type is accepted in any case, so "circle" passes.
            if (!type.equalsIgnoreCase("SQUARE") && !type.equalsIgnoreCase("CIRCLE")) {
                warnings.add("worldborder.type '" + type + "' ist ungültig. Nutze: SQUARE oder CIRCLE");
            }
        }

        // Items Slots validieren
        if (config.contains("items.lobby-tools")) {
            // getKeys(false) lists only the direct tool names; a tool without a slot reads as -1
            // and warns, since valid hotbar slots are 0 to 8.
            for (String toolKey : config.getConfigurationSection("items.lobby-tools").getKeys(false)) {
                int slot = config.getInt("items.lobby-tools." + toolKey + ".slot", -1);
                if (slot < 0 || slot > 8) {
                    warnings.add("items.lobby-tools." + toolKey + ".slot (" + slot + ") ist ungültig (0-8)");
                }
            }
        }
    }

    private void ensureDefault(String path, Object defaultValue) {
        // An existing key is kept whatever its value or type; only an absent path is written, and
        // that marks the config for saving.
        if (!config.contains(path)) {
            config.set(path, defaultValue);
            modified = true;
        }
    }

    private boolean isValidGameMode(String mode) {
        // Exactly four names pass, compared without regard to case.
        return mode.equalsIgnoreCase("Survival") ||
                mode.equalsIgnoreCase("Creative") ||
                mode.equalsIgnoreCase("Adventure") ||
                mode.equalsIgnoreCase("Spectator");
    }
}
