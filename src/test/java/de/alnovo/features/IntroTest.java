/*
 * Tests /intro, which records camera points with optional text, stores them and the end title in
 * intro.yml, lists and clears them, and flies a player through them in spectator mode. The timing
 * test follows the ride: 30 ticks of pause at the first point, 70 ticks of flight to the second,
 * then back to adventure mode with the end title. A first join starts the ride automatically,
 * quitting ends it, and a later join does not replay it.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** /intro: a camera ride over the saved points (30 ticks pause + 70 ticks flight per segment). */
class IntroTest extends ServerTest {

    /**
     * Point 1 carries the text "Der Marktplatz" and point 2 none. The points lie 20 blocks apart
     * along Z, from 0.5 to 20.5, which the flight test relies on.
     */
    StandinPlayer twoPoints() {
        StandinPlayer al = join("Al", true);
        exec("Al move 10.5 70 0.5");
        exec("Al /intro add Der Marktplatz");
        exec("Al move 10.5 70 20.5");
        exec("Al /intro add");
        return al;
    }

    @Test
    void addListTitlesAndClear() {
        StandinPlayer al = twoPoints();
        assertTrue(said(al).contains("Punkt #1 mit Text \"Der Marktplatz\" gesetzt."));
        assertTrue(said(al).contains("Punkt #2 wurde gesetzt."));
        // Setting the end title and subtitle also shows them to the admin. The file keeps the
        // translated § code, while the shown title is compared as plain text.
        exec("Al /intro setendtitle &bHallo Welt");
        exec("Al /intro setendsubtitle &7Los geht's");
        assertEquals("Hallo Welt", al.getLastTitle());
        assertEquals("Los geht's", al.getLastSubtitle());
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), "intro.yml"));
        assertEquals("§bHallo Welt", yml.getString("end-title"));
        assertEquals(2, yml.getList("intro-points").size());
        // After the restart the list is built from intro.yml alone, which shows that both points
        // and their texts were saved.
        restart();
        al = join("Al", true);
        al.clearMessages();
        exec("Al /intro list");
        assertTrue(said(al).contains("#1 10.5, 70.0, 0.5  Der Marktplatz"), said(al));
        assertTrue(said(al).contains("#2 10.5, 70.0, 20.5  (kein Text)"));
        exec("Al /intro clear");
        exec("Al /intro list");
        assertTrue(said(al).contains("Keine Punkte vorhanden."));
        exec("Al /intro start");
        assertTrue(said(al).contains("Du brauchst mindestens 2 Punkte für eine Fahrt."));
        StandinPlayer bob = join("Bob", false);
        exec("Bob /intro add");
        // Bob joined with false, and his add produces no point message.
        assertTrue(bob.getMessages().stream().noneMatch(m -> m.contains("Punkt")), "only admins");
    }

    @Test
    void startFliesThePointsAndEndsWithTheEndTitle() {
        StandinPlayer al = twoPoints();
        // Starting the ride switches to spectator mode and shows point 1's text as the title.
        exec("Al /intro start");
        assertEquals(GameMode.SPECTATOR, al.getGameMode());
        assertEquals("Der Marktplatz", al.getLastTitle());
        // For the first 30 ticks the camera waits at point 1, so Z is still 0.5.
        exec("tick 30");
        assertEquals(0.5, al.getLocation().getZ(), 0.01);
        // Tick 65 is 35 of 70 flight ticks, so the camera is halfway: 0.5 + 20 × 0.5 = 10.5.
        exec("tick 35");
        assertEquals(10.5, al.getLocation().getZ(), 0.5, "halfway");
        // Tick 105 is past 30 + 70, so the ride has ended. No end title was set in this test, so
        // the titles checked are the defaults.
        exec("tick 40");
        assertEquals(GameMode.ADVENTURE, al.getGameMode());
        assertEquals("Willkommen!", al.getLastTitle());
        assertEquals("Viel Spaß auf AlnoVo", al.getLastSubtitle());
    }

    @Test
    void onlyAFirstJoinPlaysTheIntro() {
        twoPoints();
        // Neu's first join starts the ride at once, so the player is in spectator mode right after
        // joining.
        StandinPlayer neu = join("Neu", false);
        assertEquals(GameMode.SPECTATOR, neu.getGameMode());
        exec("quit Neu");
        assertEquals(GameMode.ADVENTURE, neu.getGameMode(), "leaving midway ends the ride");
        // The second join does not play the intro again; five ticks later the player is still in
        // adventure mode.
        neu = join("Neu", false);
        assertEquals(GameMode.ADVENTURE, neu.getGameMode());
        exec("tick 5");
        assertEquals(GameMode.ADVENTURE, neu.getGameMode());
    }
}
