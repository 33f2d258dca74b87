/*
 * Drives the portal feature from end to end. A player with rights gets the wand, marks a 3×3×3 box
 * by clicks and sets up a portal with /portal; walking into the box is then checked for a
 * BungeeCord server switch or a world teleport. portalsFile() reads portals.yml from disk to check
 * what was saved, and one test reloads the plug-in to show that the box, destination and return
 * point come back. Other tests cover entering once per visit, unknown worlds, refusals and players
 * without rights.
 */
package de.alnovo.portal;

import static org.junit.jupiter.api.Assertions.*;

import de.alnovo.ServerTest;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class PortalTest extends ServerTest {

    /** Gives NAME the wand, holds it and marks the box x10..12, y64..66, z10..12. */
    private StandinPlayer withSelection(String name) {
        StandinPlayer p = join(name, true);
        exec(name + " /giveportalwand");
        // Holds whichever of the 36 main slots has the golden axe from the wand, so the clicks
        // that follow are made with the wand in hand.
        for (int i = 0; i < 36; i++) {
            ItemStack item = p.getInventory().getItem(i);
            if (item != null && item.getType() == Material.GOLDEN_AXE) exec(name + " hold " + i);
        }
        exec(name + " leftclick 10 64 10");
        exec(name + " use 12 66 12");
        assertTrue(said(p).contains("Position 1 markiert: 10, 64, 10"), said(p));
        assertTrue(said(p).contains("Position 2 markiert: 12, 66, 12"), said(p));
        return p;
    }

    /**
     * Reloads portals.yml from the data folder on each call, so checks see what the plug-in last
     * saved to disk.
     */
    private YamlConfiguration portalsFile() {
        return YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), "portals.yml"));
    }

    @Test
    void portalIsSetUpListedSurvivesReloadAndIsDeleted() {
        StandinPlayer p = withSelection("Alice");
        exec("Alice /portal create Hub server");
        exec("Alice /portal setdest Hub lobby2");
        exec("Alice /portal setparticle Hub flame");
        exec("Alice /portal setspawn Hub");
        assertTrue(said(p).contains("Portal Hub (SERVER) erstellt"), said(p));
        assertTrue(said(p).contains("Partikel für Hub auf FLAME gesetzt"), said(p));
        // The particle typed as flame is saved upper-case as FLAME.
        assertEquals("FLAME", portalsFile().getString("Hub.particle"));

        exec("Alice /alnovo reload");
        p.clearMessages();
        exec("Alice /portal list");
        assertTrue(said(p).contains("- Hub"), said(p));
        // Wand box, destination and return spawn (spawn + 2 in z) came back from portals.yml.
        exec("Alice move 11 64 11");
        assertEquals("BungeeCord Connect lobby2", p.getPluginMessages().get(0));
        assertEquals(2.5, p.getLocation().getZ(), 1e-9);
        assertEquals(0.5, p.getLocation().getX(), 1e-9);

        exec("Alice /portal delete Hub");
        p.clearMessages();
        exec("Alice /portal list");
        // Deletion is expected to remove the portal from both the list and portals.yml.
        assertFalse(said(p).contains("Hub"), said(p));
        assertFalse(portalsFile().contains("Hub"));
    }

    @Test
    void walkingIntoWorldPortalTeleports() {
        exec("world nether");
        StandinPlayer p = withSelection("Alice");
        exec("Alice /portal create Hell world");
        // After the world name come x, y, z and yaw, which are read back as 5, 70, -3 and 90 after
        // walking in.
        exec("Alice /portal setdest Hell nether 5 70 -3 90");
        exec("Alice move 11 65 11");
        assertEquals("nether", p.getWorld().getName());
        assertEquals(5, p.getLocation().getX(), 1e-9);
        assertEquals(70, p.getLocation().getY(), 1e-9);
        assertEquals(-3, p.getLocation().getZ(), 1e-9);
        assertEquals(90, p.getLocation().getYaw(), 1e-6);
    }

    @Test
    void portalIsUsedOncePerEntry() {
        StandinPlayer p = withSelection("Alice");
        exec("Alice /portal create Sky server");
        exec("Alice /portal setdest Sky skywars");
        // Steps to 10, 11 and 12 all lie in the 10..12 box, so they count as one entry with one
        // Connect message. Stepping out to 13 and back to 12 is a new entry and sends the second
        // message.
        exec("Alice move 10 64 10");
        exec("Alice move 11 64 11");
        exec("Alice move 12 64 12");
        assertEquals(java.util.List.of("BungeeCord Connect skywars"), p.getPluginMessages());
        assertTrue(said(p).contains("Du wirst mit skywars verbunden"), said(p));
        exec("Alice move 13 64 12");
        exec("Alice move 12 64 12");
        assertEquals(2, p.getPluginMessages().size());
    }

    @Test
    void worldDestinationWithoutCoordinatesOrUnknownWorld() {
        exec("world nether");
        StandinPlayer p = withSelection("Alice");
        exec("Alice /portal create Hell world");
        exec("Alice /portal setdest Hell nether");
        exec("Alice move 11 64 11");
        assertEquals("nether", p.getWorld().getName());
        // With no coordinates given, the player lands on the nether world's spawn location.
        assertEquals(server.getWorld("nether").getSpawnLocation(), p.getLocation());

        StandinPlayer bob = join("Bob", true);
        // A second player with rights points the portal at a world that does not exist; walking in
        // leaves that player in world with a not-found message.
        exec("Bob /portal setdest Hell nowhere");
        exec("Bob move 11 64 11");
        assertEquals("world", bob.getWorld().getName());
        assertTrue(said(bob).contains("Die Welt nowhere wurde nicht gefunden."), said(bob));
    }

    @Test
    void portalCommandNeedsPermission() {
        StandinPlayer bob = join("Bob", false);
        exec("Bob /portal create evil server");
        // A player joined with false gets no creation message, and nothing is saved.
        assertFalse(said(bob).contains("erstellt"), said(bob));
        assertFalse(portalsFile().contains("evil"));
        StandinPlayer alice = join("Alice", true);
        exec("Alice /portal create good server");
        assertTrue(said(alice).contains("Portal good (SERVER) erstellt."), said(alice));
    }

    @Test
    void refusalsAndUnknownNames() {
        StandinPlayer p = withSelection("Alice");
        exec("Alice /portal create Hub server");
        p.clearMessages();
        exec("Alice /portal create Hub world");
        assertTrue(said(p).contains("Ein Portal mit dem Namen Hub existiert bereits."), said(p));
        exec("Alice /portal setparticle Hub NO_SUCH_PARTICLE");
        exec("Alice /portal setdest Nope x");
        exec("Alice /portal setpos1 Nope");
        assertTrue(said(p).contains("Portal oder Partikel 'NO_SUCH_PARTICLE' nicht gefunden."), said(p));
        // The unknown name Nope gives Portal nicht gefunden. once each for setdest and setpos1.
        assertEquals(2, p.getMessages().stream().filter(m -> m.equals("Portal nicht gefunden.")).count(), said(p));
        // The refused create and the refused particle change leave the saved type SERVER and the
        // saved particle PORTAL.
        assertEquals("SERVER", portalsFile().getString("Hub.type"));
        assertEquals("PORTAL", portalsFile().getString("Hub.particle"));

        StandinPlayer bob = join("Bob", false);
        exec("Bob /giveportalwand");
        for (int i = 0; i < 36; i++) {
            ItemStack item = bob.getInventory().getItem(i);
            // Without rights, /giveportalwand puts no golden axe in any of the 36 slots.
            assertTrue(item == null || item.getType() != Material.GOLDEN_AXE);
        }
    }
}
