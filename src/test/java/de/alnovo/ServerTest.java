package de.alnovo;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;
import standin.StandinServer;

/**
 * Base of the tests: each test gets a fresh stand-in server in its own folder, with the plug-in
 * loaded from target/classes as the stand-in loads a jar. The bundled config.yml is written to the
 * data folder first, with the test's overrides; the update check points at a closed local port.
 */
public abstract class ServerTest {

    @TempDir
    protected Path serverDir;
    protected StandinServer server;

    /** Dotted config.yml paths a test class sets before the plug-in starts. */
    protected Map<String, Object> config() {
        return Map.of();
    }

    @BeforeEach
    void startServer() throws Exception {
        File dataFolder = new File(serverDir.toFile(), "plugins/AlnoVo");
        dataFolder.mkdirs();
        // Needs a build that has copied config.yml to target/classes.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
        Map<String, Object> overrides = new LinkedHashMap<>();
        // Set first so a test class can override it through config().
        overrides.put("update-checker.url", "http://127.0.0.1:1/");
        overrides.putAll(config());
        // Dotted paths create nested sections.
        overrides.forEach(config::set);
        config.save(new File(dataFolder, "config.yml"));
        // Started only after the file is written, so the plug-in reads the overrides on enable.
        server = StandinServer.start(new File("target/classes"), serverDir.toFile());
    }

    @AfterEach
    void stopServer() {
        // Null when the start in startServer failed.
        if (server != null) server.stop();
    }

    /** Stops the server and starts it again on the same folder, as a server restart does. */
    protected void restart() {
        // Same folder, so files the plug-in saved survive the restart.
        server.stop();
        server = StandinServer.start(new File("target/classes"), serverDir.toFile());
    }

    protected String exec(String line) {
        return server.exec(line);
    }

    protected StandinPlayer join(String name, boolean op) {
        server.exec("join " + name + (op ? " op" : ""));
        return server.getPlayer(name);
    }

    /** Everything the player was told so far, one line each. */
    protected String said(StandinPlayer player) {
        return String.join("\n", player.getMessages());
    }
}
