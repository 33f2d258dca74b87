/*
 * Screens each login before it completes. Unless the player holds a bypass permission through
 * LuckPerms, it asks an IP lookup service about the connecting address. It refuses the login when
 * the service flags the address as proxy or hosting, or when its country code is missing from a
 * configured allow list. onEnable has to run first, because it fetches the LuckPerms handle that
 * hasBypass reads and registers the listener. Any exception during the lookup is logged and the
 * player is let in.
 */
package de.alnovo.modules.security;

import de.alnovo.AlnoVo;
import de.alnovo.api.Module;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SecurityModule implements Module, Listener {

    private final AlnoVo plugin = AlnoVo.getInstance();
    /**
     * Stays null when the LuckPerms plugin is not installed, and hasBypass then reports no bypass
     * for anyone.
     */
    private LuckPerms luckPerms;

    @Override
    public String getName() {
        return "Security";
    }

    @Override
    public void onEnable() {
        // LuckPerms API holen (Falls vorhanden)
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            this.luckPerms = LuckPermsProvider.get();
        }

        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * HIGHEST makes this handler run after handlers of lower priority, so a refusal set here is
     * not overwritten by them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncLogin(AsyncPlayerPreLoginEvent event) {
        // Bukkit fires this event off the main thread, so the blocking HTTP request and the
        // LuckPerms join below do not stall the server tick.
        FileConfiguration config = plugin.getConfig();
        UUID uuid = event.getUniqueId();
        String ip = event.getAddress().getHostAddress();

        // 1. Permission Bypass Prüfen (LuckPerms)
        if (hasBypass(uuid)) return;

        // Both switches default to true when their keys are missing from the config.
        boolean vpnEnabled = config.getBoolean("security.vpn-blocker.enabled", true);
        boolean countryEnabled = config.getBoolean("security.country-blocker.enabled", true);

        // Wenn beides aus ist, brechen wir ab
        if (!vpnEnabled && !countryEnabled) return;

        // Localhost und LAN ignorieren
        if (ip.equals("127.0.0.1") || ip.startsWith("192.168.") || ip.equals("0:0:0:0:0:0:0:1")) return;

        try {
            // API Abfrage
            URL url = new URL(config.getString("security.api-url", "http://ip-api.com/json/") + ip + "?fields=status,countryCode,proxy,hosting");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only connecting is bounded, to 3000 ms; a timeout throws into the catch below and
            // the player is let in.
            conn.setConnectTimeout(3000);

            // The whole body is parsed as one JSON object; the fields parameter asks the service
            // for just status, countryCode, proxy and hosting.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                JSONObject json = (JSONObject) new JSONParser().parse(reader);

                // Any status other than "success" skips both checks, so the login goes through.
                if (json != null && "success".equals(json.get("status"))) {
                    
                    // 2. VPN PRÜFUNG
                    if (vpnEnabled) {
                        // The casts expect real booleans; a missing field unboxes null, throws
                        // NullPointerException and ends in the catch, which lets the player in.
                        boolean isProxy = (Boolean) json.get("proxy");
                        boolean isHosting = (Boolean) json.get("hosting");

                        // Either flag alone is enough to refuse, and the early return means the
                        // country check never runs for that player.
                        if (isProxy || isHosting) {
                            String kickMsg = config.getString("security.vpn-blocker.kick-message");
                            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, colorize(kickMsg));
                            return;
                        }
                    }

                    // 3. LAND PRÜFUNG
                    if (countryEnabled) {
                        String countryCode = (String) json.get("countryCode");
                        List<String> allowed = config.getStringList("security.country-blocker.allowed-countries");
                        
                        // An empty allow list disables the country check; with [DE, AT] and
                        // countryCode "US" the login is refused, and %country% in the message
                        // becomes US.
                        if (!allowed.isEmpty() && !allowed.contains(countryCode)) {
                            String kickMsg = config.getString("security.country-blocker.kick-message", "&cLand blockiert")
                                                   .replace("%country%", countryCode);
                            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, colorize(kickMsg));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Loggen wir zur Info, aber erlauben den Spieler (Fail Open)
            plugin.getLogger().warning("Security-Check fehlgeschlagen für " + ip + ": " + e.getMessage());
        }
    }

    /**
     * Looks in the users LuckPerms already has loaded and otherwise loads the user and waits with
     * join, which blocks the async pre-login thread. Returns false when LuckPerms is absent or no
     * user comes back.
     */
    private boolean hasBypass(UUID uuid) {
        if (luckPerms == null) return false;
        
        // Wir versuchen den User zu holen (synchron, da PreLogin Async ist)
        User user = luckPerms.getUserManager().getUser(uuid);
        
        if (user == null) {
            // Falls User noch nicht geladen, User laden
            user = luckPerms.getUserManager().loadUser(uuid).join(); 
        }

        return user != null && user.getCachedData().getPermissionData().checkPermission("alnovo.security.bypass").asBoolean();
    }

    private String colorize(String s) {
        // Plain replacement turns every ampersand into a colour marker, including literal ones; a
        // null message (kick-message key missing) becomes an empty string.
        return s == null ? "" : s.replace("&", "§");
    }

    @Override
    public void onDisable() {
        // Drops this object from every event it was registered for in onEnable.
        HandlerList.unregisterAll(this);
    }
}
