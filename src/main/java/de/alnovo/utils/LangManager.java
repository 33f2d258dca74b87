/*
 * Loads the bundled lang.yml into a static map from key to language-code-to-text maps. get looks a
 * key up in the current language, "de" by default, and returns the key itself when the map, the
 * key or the language is missing.
 */
package de.alnovo.utils;

import de.alnovo.AlnoVo;

import java.io.InputStream;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class LangManager {

    private static Map<String, Map<String, String>> langMap;
    private static String currentLang = "de";

    public static void load(JavaPlugin plugin) {
        Yaml yaml = new Yaml();
        try (InputStream in = plugin.getResource("lang.yml")) {
            // The YAML top level must map keys to language maps; a failed load only prints the
            // stack trace and leaves langMap as it was.
            langMap = yaml.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLanguage(String lang) {
        currentLang = lang;
    }

    public static String get(String key) {
        if (langMap == null) return key;
        Map<String, String> translations = langMap.get(key);
        if (translations == null) return key;
        // The stored default prefix is swapped for the configured one, so translations can keep
        // the built-in prefix in their text.
        return translations.getOrDefault(currentLang, key)
                .replace("§8[§6Nexus§8] ", getPrefix());
    }

    public static String getPrefix() {
        AlnoVo plugin = AlnoVo.getInstance();
        // Without a plugin instance the built-in prefix is used; in either case & codes are turned
        // into colour codes.
        String prefix = plugin == null ? "&8[&6Nexus&8] " : plugin.getConfig().getString("prefix", "&8[&6Nexus&8] ");
        return ChatColor.translateAlternateColorCodes('&', prefix);
    }
}
