/*
 * Tests the two-track parkour. Admin commands store start, checkpoints and finish in parkour.yml
 * under tracks.<n>, and the armor stand the admin faces is tagged as the start NPC. Clicking the
 * NPC starts a run, and moves then count checkpoints in order. Falls below parkour.fall_y return
 * the runner to the last checkpoint, and the finish saves a best time and name. Other tests cover
 * reset, clear and removeall, blocking gadgets during a run and shielding runners from the freeze
 * ray, and the top-ten hologram text.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** Track 1: NPC stand at 0.5 64 3.5, start 0.5 64 0.5, checkpoint 0.5 64 10.5, finish 0.5 64 20.5. */
class ParkourTest extends ServerTest {

    /**
     * The start NPC spawned by buildTrack. Tests interact with its UUID to begin a run.
     */
    ArmorStand npc;

    @Override
    protected Map<String, Object> config() {
        // Puts the fall limit at y 60, so a move to y 59 counts as a fall.
        return Map.of("parkour.fall_y", 60.0);
    }

    /**
     * Reloads the file from disk on each call, so assertions see what was saved.
     */
    YamlConfiguration parkourYml() {
        return YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), "parkour.yml"));
    }

    /** Walks onto a point: it counts on the move that reaches it. */
    void step(String who, double y, double z) {
        exec(who + " move 0.5 " + y + " " + z);
    }

    /** The admin builds track 1 with the shortcut commands, tagging the stand he looks at. */
    StandinPlayer buildTrack() {
        // The stand sits at z 3.5, between the start (0.5) and the checkpoint (10.5). The admin
        // faces it when setting the start, so it gets the NPC tag.
        npc = Bukkit.getWorld("world").spawn(new Location(Bukkit.getWorld("world"), 0.5, 64, 3.5), ArmorStand.class);
        StandinPlayer admin = join("Admin", true);
        exec("Admin /alnovo parkour setstart 1");
        exec("Admin move 0.5 64 10.5");
        exec("Admin /setcheckpoint");
        exec("Admin move 0.5 64 20.5");
        exec("Admin /setfinish");
        // The admin stays at z −30.5, off the track. The setup test then uses this spot as the new
        // start.
        exec("Admin move 0.5 64 -30.5");
        return admin;
    }

    @Test
    void setupCommandsSaveTheTrackAndTagTheNpc() {
        StandinPlayer admin = buildTrack();
        assertTrue(npc.getScoreboardTags().contains("parkour_npc"));
        YamlConfiguration yml = parkourYml();
        assertEquals(0.5, yml.getLocation("tracks.1.start").getZ());
        assertEquals(10.5, yml.getLocation("tracks.1.checkpoints.1").getZ());
        assertEquals(20.5, yml.getLocation("tracks.1.finish").getZ());
        // /setstart without a number overwrites track 1's start with −30.5, the same as setstart
        // 1. The numbered commands put checkpoint 1 and the finish of track 2 there.
        exec("Admin /setstart");
        exec("Admin /alnovo parkour setcheckpoint 2");
        exec("Admin /alnovo parkour setfinish 2");
        assertEquals(-30.5, parkourYml().getLocation("tracks.1.start").getZ());
        assertEquals(-30.5, parkourYml().getLocation("tracks.2.checkpoints.1").getZ());
        admin.clearMessages();
        exec("Admin /alnovo parkour info");
        // Track 1 has start, checkpoint and finish and is marked ✔. Track 2 has no start and is
        // marked ✘.
        assertTrue(said(admin).contains("Strecke 1: ✔ (1 Checkpoints)"), said(admin));
        assertTrue(said(admin).contains("Strecke 2: ✘ (1 Checkpoints)"));
        // Each of the three calls gives its own error: track 3 is out of range, "x" is not a
        // number, and the number is missing.
        exec("Admin /alnovo parkour setstart 3");
        exec("Admin /alnovo parkour setfinish x");
        exec("Admin /alnovo parkour setcheckpoint");
        assertTrue(said(admin).contains("Nur Strecke 1 oder 2 sind erlaubt."));
        assertTrue(said(admin).contains("Ungültige Strecken-Nummer. Bitte 1 oder 2 verwenden."));
        assertTrue(said(admin).contains("Bitte gib eine Strecken-Nummer an: 1 oder 2"));
        join("Bob", false);
        // Bob joined with false, so both of his start commands leave the start at −30.5.
        exec("Bob /setstart");
        exec("Bob /alnovo parkour setstart 1");
        assertEquals(-30.5, parkourYml().getLocation("tracks.1.start").getZ(), "players may not move the start");
    }

    /** Runner clicks the NPC, skips the checkpoint, takes it, finishes; the best time is kept. */
    @Test
    void runFromNpcThroughCheckpointToFinishKeepsBestTime() {
        buildTrack();
        StandinPlayer runner = join("Runner", false);
        exec("Runner interact " + npc.getUniqueId());
        assertTrue(said(runner).contains("Viel Erfolg auf Strecke 1!"), said(runner));
        // Reaching the finish area at z 19.5 while checkpoint 1 is still missing gives only the
        // skip warning and no finish.
        step("Runner", 64, 19.5);
        assertTrue(said(runner).contains("Du hast Checkpoints übersprungen! Folge den Partikeln."));
        step("Runner", 64, 10.5);
        assertTrue(said(runner).contains("Checkpoint #1 erreicht!"));
        step("Runner", 64, 20.5);
        assertTrue(said(runner).contains("Ziel erreicht! (Strecke 1)"), said(runner));
        assertTrue(said(runner).contains("Neuer Rekord! Du hast dich verbessert."));
        // The first finish is always a record, and the best time is stored under the runner's UUID
        // next to the name.
        assertTrue(parkourYml().getDouble("besttimes.1." + runner.getUniqueId()) < 60);
        assertEquals("Runner", parkourYml().getString("names." + runner.getUniqueId()));
        // Starting again right after a finish is refused with a wait message.
        exec("Runner interact " + npc.getUniqueId());
        assertTrue(said(runner).contains("Bitte warte einen Moment, bevor du erneut startest."));
    }

    @Test
    void fallingBelowFallYReturnsToTheLastCheckpoint() {
        buildTrack();
        StandinPlayer runner = join("Runner", false);
        exec("Runner interact " + npc.getUniqueId());
        // y 59 is below the limit of 60. No checkpoint has been taken yet, so the runner returns
        // to the NPC at z 3.5, not to the start at 0.5.
        step("Runner", 59, 5.5);
        assertTrue(said(runner).contains("Abgestürzt! Zurück zum Checkpoint."));
        assertEquals(3.5, runner.getLocation().getZ(), "back at the NPC");
        step("Runner", 64, 10.5);
        // After checkpoint 1, a fall returns the runner to z 10.5.
        step("Runner", 59, 13.5);
        assertEquals(10.5, runner.getLocation().getZ());
    }

    @Test
    void resetInfoClearAndRemoveAll() {
        StandinPlayer admin = buildTrack();
        StandinPlayer runner = join("Runner", false);
        exec("Runner interact " + npc.getUniqueId());
        // Reset ends the run, so the next step onto the checkpoint no longer counts.
        exec("Runner /alnovo parkour reset");
        step("Runner", 64, 10.5);
        assertFalse(said(runner).contains("Checkpoint #1 erreicht!"), "reset ends the run");
        // The runner's clear has no effect, so the time from this second run is still saved.
        exec("Runner /alnovo parkour clear");
        exec("Runner interact " + npc.getUniqueId());
        step("Runner", 64, 11.5);
        step("Runner", 64, 20.5);
        assertNotNull(parkourYml().get("besttimes.1." + runner.getUniqueId()), "players may not clear");
        exec("Admin /alnovo parkour clear");
        assertNull(parkourYml().get("besttimes"));
        StandinPlayer other = join("Other", false);
        exec("Other interact " + npc.getUniqueId());
        // removeall also ends Other's running run and tells him, then drops the whole tracks
        // section. Info reports 0 checkpoints, and a new click finds no track.
        exec("Admin /alnovo parkour removeall");
        assertTrue(said(other).contains("Die Strecken wurden soeben gelöscht."));
        assertNull(parkourYml().get("tracks"));
        admin.clearMessages();
        exec("Admin /alnovo parkour info");
        assertTrue(said(admin).contains("Strecke 1: ✘ (0 Checkpoints)"));
        exec("Other interact " + npc.getUniqueId());
        assertTrue(said(other).contains("Keine Strecke konfiguriert."));
    }

    @Test
    void runnersAreShieldedFromFreezeRayAndMayNotUseIt() {
        buildTrack();
        StandinPlayer runner = join("Runner", false);
        StandinPlayer al = join("Al", false);
        for (String p : new String[] {"Runner", "Al"}) {
            // Each player selects the freeze ray through the gadget menu (tool in slot 2, menu
            // clicks 15 then 11) and then selects slot 0 again.
            for (String verb : new String[] {"hold 2", "use", "click 15", "click 11", "hold 0"}) exec(p + " " + verb);
        }
        exec("Runner interact " + npc.getUniqueId());
        // During a run, using the gadget is blocked for the runner.
        exec("Runner use");
        assertTrue(said(runner).contains("[Parkour] Gadgets können während des Parkours nicht benutzt werden."));
        exec("Al move 0.5 64 -2.5");
        exec("Al use");
        // Al is outside the parkour, but his freeze ray is refused because its target is a runner.
        assertTrue(said(al).contains("[Parkour] Runner ist im Parkour und kann nicht eingefroren werden!"), said(al));
    }

    @Test
    void holoShowsTheTopTenThroughThePlaceholder() {
        buildTrack();
        join("Runner", false);
        exec("Runner interact " + npc.getUniqueId());
        step("Runner", 64, 10.5);
        step("Runner", 64, 20.5);
        exec("Admin /alnovo parkour holo 1");
        // The hologram text comes from a placeholder, and 25 ticks pass before the text display is
        // read.
        exec("tick 25");
        TextDisplay td = Bukkit.getWorld("world").getEntitiesByClass(TextDisplay.class).iterator().next();
        assertTrue(td.getText().startsWith("§6§l🏆 TOP 10 PARKOUR §8(Strecke 1)\n§e#1 §fRunner §8» §a"), td.getText());
    }
}
