/*
 * Exercises the plug-in's core jobs through exec verbs. It covers the bundled files written on
 * enable, the spawn point and the join setup, silent join, maintenance mode, placeholders and
 * build mode, a parkour trainer stand, proxy channel messages, the boss and action bars, and the
 * compass server switcher. config() adds switcher entries, and the switcher test relies on them.
 * onDisk re-reads YAML from the data folder, so asserts see what was saved rather than what is
 * held in memory. Chat output is checked through said() by matching parts of the German texts.
 */
package de.alnovo.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** The plug-in's own core jobs, driven through the stand-in's console verbs. */
class CoreTest extends ServerTest {

    /**
     * Keys are dotted config paths; the server switcher test relies on all three entries.
     */
    @Override
    protected java.util.Map<String, Object> config() {
        // a switcher entry that is not "server NAME" runs as a console command; lobby sits in slot 4
        return java.util.Map.of("compass.servers.creative.command", "maintenance on",
                "compass.servers.lobby.command", "server lobby", "compass.servers.lobby.slot", 4);
    }

    /**
     * Builds a new YamlConfiguration from the file on each call, so two calls can differ if the
     * plug-in saved in between.
     */
    private YamlConfiguration onDisk(String file) {
        return YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), file));
    }

    @Test
    void enablesAndWritesBundledFiles() {
        // The plug-in is looked up under its registered name "AlnoVo".
        assertTrue(Bukkit.getPluginManager().getPlugin("AlnoVo").isEnabled());
        for (String f : new String[] {"config.yml", "settings.yml", "visuals.yml", "lang.yml", "conversations.yml"})
            assertTrue(new File(server.getDataFolder(), f).isFile(), f);
        // Beyond existing as files, a few values are read back to show the bundled contents were
        // written, not empty files.
        assertTrue(onDisk("conversations.yml").isConfigurationSection("links"));
        assertEquals("YELLOW", onDisk("visuals.yml").getString("bossbar.color"));
        assertFalse(onDisk("settings.yml").getBoolean("gamerules.doDaylightCycle"));
        // settings.yml game rules reach the world
        assertEquals(Boolean.FALSE, Bukkit.getWorld("world").getGameRuleValue(org.bukkit.GameRule.DO_DAYLIGHT_CYCLE));
    }

    @Test
    void joinTeleportsToSpawnWithDefaultGameModeAndLobbyItems() {
        StandinPlayer admin = join("Admin", true);
        // move takes x y z yaw pitch; setspawn then stores this position, and spawn.x is read back
        // from config.yml.
        exec("Admin move 10.5 70 -3.5 90 0");
        exec("Admin /alnovo setspawn");
        assertEquals(10.5, onDisk("config.yml").getDouble("spawn.x"));
        // /build puts the op into creative, and the rejoin below shows this does not last past the
        // session.
        exec("Admin /build");
        assertEquals(GameMode.CREATIVE, admin.getGameMode());
        // After the quit and rejoin, the player is placed at the stored spawn with its yaw of 90.
        exec("quit Admin");
        StandinPlayer p = join("Admin", true);
        Location l = p.getLocation();
        assertEquals(10.5, l.getX());
        assertEquals(70, l.getY());
        assertEquals(90f, l.getYaw());
        // build mode ends with the session; lobby.default-gamemode is Adventure
        assertEquals(GameMode.ADVENTURE, p.getGameMode());
        // The lobby items include a compass in hotbar slot 4, the slot the switcher test holds.
        assertEquals(Material.COMPASS, p.getInventory().getItem(4).getType());
        assertTrue(said(p).contains("Admin joined the game"));
    }

    @Test
    void silentJoinHidesTheJoinMessage() {
        StandinPlayer watcher = join("Watcher", false);
        StandinPlayer sj = join("Sj", false);
        // The first try fails for lack of the alnovo.silentjoin node; perm grants it before the
        // second try.
        exec("Sj /alnovo silentjoin");
        assertTrue(said(sj).contains("Dazu hast du keine Rechte"), said(sj));
        exec("perm Sj alnovo.silentjoin");
        exec("Sj /alnovo silentjoin");
        assertTrue(said(sj).contains("Silent Join aktiviert"), said(sj));
        exec("quit Sj");
        // The watcher's messages are cleared, so only the coming join can produce "Sj joined".
        watcher.clearMessages();
        join("Sj", false);
        assertFalse(said(watcher).contains("Sj joined"), said(watcher));
        // A second /alnovo silentjoin switches it off, so the next join is announced again.
        exec("Sj /alnovo silentjoin");
        exec("quit Sj");
        join("Sj", false);
        assertTrue(said(watcher).contains("Sj joined"), said(watcher));
    }

    @Test
    void spawnCommandAndInfo() {
        StandinPlayer p = join("Max", false);
        // Without a stored spawn, /spawn returns Max to the join point at 0.5 and 0.5.
        exec("Max move 30 64 30");
        exec("Max /spawn");
        assertEquals(0.5, p.getLocation().getX());
        assertEquals(0.5, p.getLocation().getZ());
        assertTrue(said(p).contains("zum Spawn teleportiert"), said(p));
        p.clearMessages();
        // For a player without rights, /nexus lists the reload command but not the admin-only
        // gadgetshield.
        exec("Max /nexus");
        assertTrue(said(p).contains("/alnovo reload"), said(p));
        assertFalse(said(p).contains("gadgetshield"), said(p));
        exec("Max /alnovo setspawn");
        exec("Max /alnovo reload");
        // Exactly two denials are expected, one from setspawn and one from reload; /spawn and
        // /nexus gave none.
        assertEquals(2, p.getMessages().stream().filter(m -> m.contains("keine Rechte")).count(), said(p));
        // spawn world missing: a spawn stored for an unloaded world gets its own message
        YamlConfiguration c = onDisk("config.yml");
        // The spawn is moved on disk to a world that is not loaded; the admin's reload makes the
        // plug-in read it.
        c.set("spawn.world", "nether");
        try { c.save(new File(server.getDataFolder(), "config.yml")); } catch (Exception e) { fail(e); }
        StandinPlayer admin = join("Admin", true);
        exec("Admin /alnovo reload");
        assertTrue(said(admin).contains("neu geladen"), said(admin));
        exec("Max /spawn");
        assertTrue(said(p).contains("Spawn-Welt ist nicht geladen"), said(p));
    }

    @Test
    void maintenanceRefusesLoginsExceptOpsAndPermitted() {
        StandinPlayer guest = join("Guest", false);
        exec("Guest /maintenance on");
        assertTrue(said(guest).contains("Keine Rechte!"), said(guest));
        // Without a player name the command runs as the console, and enabling maintenance kicks
        // the non-op guest.
        exec("/maintenance on");
        assertNotNull(guest.getKickMessage());
        assertTrue(onDisk("config.yml").getBoolean("maintenance.enabled"));
        // exec returns the console output, which holds the refusal text for the new login.
        String out = exec("join Other");
        assertTrue(out.contains("Other was refused: Wartungsarbeiten!"), out);
        // Ops, and players holding alnovo.join.maintenance, get past maintenance; the node is
        // given before Staff joins.
        assertNotNull(join("Op", true));
        exec("perm Staff alnovo.join.maintenance");
        assertNotNull(join("Staff", false));
        exec("/maintenance off");
        assertNotNull(join("Other", false));
        assertFalse(onDisk("config.yml").getBoolean("maintenance.enabled"));
    }

    @Test
    void placeholdersAndBuildMode() {
        StandinPlayer p = join("Bob", true);
        exec("Bob /alnovo silentjoin");
        exec("Bob /build");
        // Bob has silent join and build mode on, and maintenance is off, which gives the expected
        // line. The unknown %alnovo_nope% is returned unchanged.
        String s = PlaceholderAPI.setPlaceholders(p, "%alnovo_version%|%alnovo_build_mode%|%alnovo_silent_join%|%alnovo_maintenance_status%|%alnovo_nope%");
        assertEquals("1.0.0|§aAktiv|§aEin|§aDeaktiviert|%alnovo_nope%", s);
        // A second /build switches build mode off again.
        exec("Bob /build");
        assertEquals("§cInaktiv", PlaceholderAPI.setPlaceholders(p, "%alnovo_build_mode%"));
        StandinPlayer guest = join("Guest", false);
        // Without rights, /build leaves the guest in the default adventure mode.
        exec("Guest /build");
        assertEquals(GameMode.ADVENTURE, guest.getGameMode());
        assertTrue(said(guest).contains("Keine Rechte"), said(guest));
    }

    @Test
    void parkourTrainerStandSendsPlayerToWarp() {
        StandinPlayer p = join("Run", false);
        // The summon output names the entity id, which /tag and interact then use; only #3 gets
        // the parkour_trainer tag.
        assertTrue(exec("/summon armor_stand 2 64 2").contains("Summoned ARMOR_STAND #2"));
        exec("/summon armor_stand 3 64 2");
        exec("/tag 3 add parkour_trainer");
        exec("Run interact 2");
        // The untagged stand #2 gives no trainer reply.
        assertFalse(said(p).contains("Trainer"));
        exec("Run interact 3");
        assertTrue(said(p).contains("Viel Erfolg beim Parkour"), said(p));
        assertTrue(said(p).contains("Unknown command"), said(p)); // "warp parkour" was run for the player
    }

    @Test
    void proxySuppressAndGlobalChat() {
        StandinPlayer a = join("Anna", false);
        // The UUID is the offline-mode id Bukkit derives from "OfflinePlayer:" plus the name, so
        // the suppress names Ben before he joins.
        exec("incoming global:control suppress " + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Ben".getBytes()));
        join("Ben", false);
        assertFalse(said(a).contains("Ben joined"), said(a));
        join("Cleo", false);
        assertTrue(said(a).contains("Cleo joined"), said(a));
        // A chat message in JSON form on global:chat reaches local players as its text.
        exec("incoming global:chat json {\"text\":\"[Proxy] Hallo von nebenan\"}");
        assertTrue(said(a).contains("[Proxy] Hallo von nebenan"), said(a));
    }

    @Test
    void bossBarAndActionBarTypeTheVisualsTexts() {
        StandinPlayer p = join("Vis", false);
        // 120 ticks give the typed-out texts time to reach the checked phrases before the bars are
        // read.
        exec("tick 120");
        assertTrue(p.getLastActionBar().contains("Willkommen auf AlnoVo!"), p.getLastActionBar());
        assertEquals(1, server.getBossBars(p).size());
        assertTrue(server.getBossBars(p).get(0).getTitle().contains("Viel Spaß in der Lobby!"), server.getBossBars(p).get(0).getTitle());
        // The boss bar stands at full progress once its text is shown.
        assertEquals(1.0, server.getBossBars(p).get(0).getProgress());
    }

    @Test
    void serverSwitcherConnectsThroughBungeeOrRunsCommand() {
        StandinPlayer p = join("Sw", false);
        // Using the compass in hotbar slot 4 opens the switcher menu.
        exec("Sw hold 4");
        exec("Sw use");
        assertEquals("Server Switcher", p.getOpenInventory().getTitle());
        assertEquals(Material.GRASS_BLOCK, p.getOpenInventory().getTopInventory().getItem(11).getType());
        exec("Sw click 11");
        // Slot 11 connects through a BungeeCord Connect plugin message and closes the menu.
        assertTrue(p.getPluginMessages().contains("BungeeCord Connect survival"), p.getPluginMessages().toString());
        assertFalse(p.hasOpenInventory());
        exec("Sw /serverswitcher");
        assertEquals("Server Switcher", p.getOpenInventory().getTitle());
        exec("Sw click 58"); // the compass in the player's own hotbar slot 4
        // Slot 13 sends no further plugin message and kicks nobody, so the message count stays at
        // one.
        exec("Sw click 13");
        assertEquals(1, p.getPluginMessages().size());
        assertNull(p.getKickMessage());
        // Slot 15 runs "maintenance on" as a console command, which kicks the non-op player with
        // the maintenance text.
        exec("Sw click 15");
        assertEquals("Wartungsarbeiten!", p.getKickMessage());
    }
}
