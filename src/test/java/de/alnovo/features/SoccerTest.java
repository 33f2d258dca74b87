/*
 * Tests the soccer ball, a small armor stand tagged nexusball_entity. Its spawn is saved in the
 * plugin config under ball.spawn, respawn and remove act on it, and it comes back after a restart.
 * Goals are boxes between pos1 and pos2, saved under ball.goals.<name> for team 1 (Blau) or 2
 * (Rot). A kick into a box scores once, with a cooldown measured in real time, and an admin can
 * reset the score.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** /alnovo ball: the ball is a small armor stand; the stand-in has no physics, so a kick is one tick long. */
class SoccerTest extends ServerTest {

    /**
     * Only stands with the ball tag count, so the NPC or other armor stands are never mistaken for
     * the ball.
     */
    static List<ArmorStand> balls() {
        return Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).stream()
                .filter(s -> s.getScoreboardTags().contains("nexusball_entity")).toList();
    }

    StandinPlayer admin() {
        StandinPlayer al = join("Al", true);
        exec("Al move 0.5 64 5.5");
        // Setting the spawn at z 5.5 also spawns the ball there.
        exec("Al /alnovo ball setspawn");
        return al;
    }

    @Test
    void setspawnRespawnAndRemoveTheBall() {
        StandinPlayer al = admin();
        assertEquals("world", server.getPlugin().getConfig().getString("ball.spawn.world"));
        assertEquals(1, balls().size());
        ArmorStand first = balls().get(0);
        assertEquals(5.5, first.getLocation().getZ());
        exec("Al move 3.5 64 0.5");
        // Respawn replaces the ball with a new entity at the saved spawn (z 5.5), not at Al's
        // current spot.
        exec("Al /alnovo ball respawn");
        assertEquals(1, balls().size());
        assertNotEquals(first.getUniqueId(), balls().get(0).getUniqueId());
        assertEquals(5.5, balls().get(0).getLocation().getZ());
        exec("Al /alnovo ball remove");
        assertTrue(balls().isEmpty());
        assertTrue(said(al).contains("[Soccer] Ball entfernt."));
        restart();
        // 41 ticks after the restart the ball is back, spawned from the saved config alone.
        exec("tick 41");
        assertEquals(1, balls().size(), "the saved spawn brings the ball back after a restart");
    }

    @Test
    void goalPositionsSaveListAndDelete() {
        StandinPlayer al = admin();
        // Saving before both corners are set is refused, and team 3 is rejected.
        exec("Al /alnovo ball goal save blau 1");
        assertTrue(said(al).contains("Zuerst pos1 und pos2 setzen!"));
        exec("Al /alnovo ball goal pos1");
        exec("Al move 2.0 66 9.0");
        exec("Al /alnovo ball goal pos2");
        exec("Al /alnovo ball goal save blau 3");
        assertTrue(said(al).contains("Team muss 1 (Blau) oder 2 (Rot) sein!"));
        exec("Al /alnovo ball goal save blau 1");
        assertEquals(9.0, server.getPlugin().getConfig().getDouble("ball.goals.blau.pos2.z"));
        al.clearMessages();
        exec("Al /alnovo ball goal list");
        // Corners at 0.5 64 5.5 and 2.0 66 9.0 are listed as whole numbers, with 0.5 shown as 1
        // and 5.5 as 6.
        assertEquals(List.of("[Soccer] Registrierte Tore (1):", " » blau — Blau | 1/64/6 → 2/66/9"), al.getMessages());
        exec("Al /alnovo ball goal delete rot");
        // An unknown name is answered with the list of existing goals.
        assertTrue(said(al).contains("Tor 'rot' nicht gefunden. Tore: blau"));
        exec("Al /alnovo ball goal delete blau");
        assertNull(server.getPlugin().getConfig().get("ball.goals.blau"));
        exec("Al /alnovo ball goal list");
        assertTrue(said(al).contains("[Soccer] Keine Tore gesetzt."));
    }

    @Test
    void kickIntoAGoalScoresOnceAndScoreResets() throws Exception {
        StandinPlayer al = admin();
        exec("Al move 0.0 64 6.0");
        exec("Al /alnovo ball goal pos1");
        exec("Al move 1.0 65 8.0");
        exec("Al /alnovo ball goal pos2");
        // The Rot goal spans (0, 64, 6) to (1, 65, 8), just behind the ball's spawn at z 5.5.
        exec("Al /alnovo ball goal save rot 2");
        StandinPlayer bob = join("Bob", false);
        // Al stands at z 3.5 facing yaw 0 (+Z), so his hit drives the ball towards the goal.
        exec("Al move 0.5 64 3.5 0 0");
        exec("Al hit " + balls().get(0).getUniqueId());
        exec("tick 20");
        assertEquals("TOR!", bob.getLastTitle());
        // A goal for team 2 raises Rot's side, giving 0 : 1, and is announced once to other
        // players.
        assertEquals(1, bob.getMessages().stream().filter(m -> m.startsWith("[Soccer] TOR! für Team Rot | Stand: 0 : 1")).count());
        balls().get(0).teleport(new Location(Bukkit.getWorld("world"), 0.5, 64, 7.0)); // the ball comes to rest in the goal
        // Uses wall-clock time because the goal cooldown is measured in real time. Only 20 ticks
        // run afterwards, well before the respawn 80 ticks after the goal.
        Thread.sleep(3100); // past the goal cooldown, before the respawn 80 ticks after the goal
        exec("tick 20");
        assertEquals(1, bob.getMessages().stream().filter(m -> m.contains("TOR!")).count(), "the ball resting in the goal scores once");
        exec("Al /alnovo ball score");
        assertTrue(said(al).contains("[Soccer] Aktueller Stand: 0 : 1"));
        // Bob joined with false, so his reset is refused. Al's reset is broadcast and also shown
        // to Bob as a title.
        exec("Bob /alnovo ball score reset");
        assertTrue(said(bob).contains("Keine Berechtigung!"));
        exec("Al /alnovo ball score reset");
        assertTrue(said(bob).contains("[Soccer] Stand wurde zurückgesetzt! | Neuer Stand: 0 : 0"));
        assertEquals("Stand zurückgesetzt!", bob.getLastTitle());
        exec("Al /alnovo ball");
        // /alnovo ball without arguments ends with a usage line.
        assertTrue(al.getMessages().get(al.getMessages().size() - 1).startsWith("/alnovo "), "usage");
    }
}
