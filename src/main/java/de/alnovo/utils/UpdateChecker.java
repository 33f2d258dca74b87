package de.alnovo.utils;

import de.alnovo.AlnoVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Asks the SpigotMC resource for its latest released version. The fetch runs off the main thread;
 * the consumer is called back on the main thread, and only when a version was read.
 */
public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=132388";

    private final AlnoVo plugin;

    public UpdateChecker(AlnoVo plugin) {
        this.plugin = plugin;
    }

    public void getVersion(Consumer<String> consumer) {
        // Read on each call on the calling thread, so a changed update-checker.url applies to the
        // next check.
        String address = plugin.getConfig().getString("update-checker.url", DEFAULT_URL);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                // Five seconds each for connecting and reading, so an unreachable host fails soon.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line counts, trimmed.
                    String line = reader.readLine();
                    if (line == null || line.isBlank()) throw new IllegalStateException("leere Antwort");
                    String version = line.trim();
                    // Handed back to the main thread, where the Bukkit API may be used.
                    Bukkit.getScheduler().runTask(plugin, () -> consumer.accept(version));
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Update-Prüfung fehlgeschlagen: " + e.getMessage());
            }
        });
    }
}
