/*
 * Checks /holo holograms. A create splits pages on ";" and lines on "\n" and saves the raw text to
 * holograms.yml. Each nearby player gets a TextDisplay and a click box, and a click turns the
 * page. Delete and reload work from the edited file, and denials and usage show as messages. Ticks
 * are advanced before counting displays, so the spawning work for nearby players has run.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.TextDisplay;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** /holo: each player near a hologram gets an own text display and click box. */
class HologramTest extends ServerTest {

    static List<TextDisplay> displays() {
        // copyOf gives a fixed list that can be read by index and compared with List.of.
        return List.copyOf(Bukkit.getWorld("world").getEntitiesByClass(TextDisplay.class));
    }

    File holoFile() {
        return new File(server.getDataFolder(), "holograms.yml");
    }

    @Test
    void createShowsPagesToPlayersInRangeAndAClickTurnsThePage() throws Exception {
        StandinPlayer al = join("Al", true);
        join("Far", false);
        exec("Far move 0.5 64 100.5");
        // The pages are "&aSeite eins" and a second page holding a newline, because \\n in the
        // Java text passes a backslash-n to the command. NONE fills the animation argument from
        // the usage text.
        exec("Al /holo create info NONE &aSeite eins;Zweite\\nZeile");
        assertTrue(said(al).contains("[Nexus] Hologramm info erstellt (2 Seiten)."), said(al));
        // The file keeps the & code as typed, in a quoted YAML list item.
        assertTrue(Files.readString(holoFile().toPath()).contains("- '&aSeite eins'"));
        exec("tick 20");
        assertEquals(1, displays().size(), "only Al is within 48 blocks");
        TextDisplay td = displays().get(0);
        assertEquals("§aSeite eins", td.getText());
        // The display's name joins the hologram id with the player it was made for.
        assertEquals("nexus_h_info_Al", td.getCustomName());
        Interaction box = Bukkit.getWorld("world").getEntitiesByClass(Interaction.class).iterator().next();
        // Far cannot see Al's display, because each display is shown only to its own player.
        assertFalse(server.getPlayer("Far").canSee(td));
        exec("Al interact " + box.getUniqueId());
        assertEquals("Zweite\nZeile", td.getText());
        // A click on the last page wraps back to the first.
        exec("Al interact " + box.getUniqueId());
        assertEquals("§aSeite eins", td.getText());
        exec("Far move 0.5 64 3.5");
        exec("tick 5");
        // Once Far comes close, he gets a display of his own, making two.
        assertEquals(2, displays().size());
    }

    @Test
    void deleteAndReload() throws Exception {
        StandinPlayer al = join("Al", true);
        exec("Al /holo create a NONE Eins");
        exec("Al /holo create b NONE Zwei");
        exec("tick 20");
        exec("Al /holo delete a");
        assertTrue(said(al).contains("[Nexus] Hologramm a gelöscht."));
        // Deleting a removes its displays, so only b's text is left.
        assertEquals(List.of("Zwei"), displays().stream().map(TextDisplay::getText).toList());
        assertFalse(Files.readString(holoFile().toPath()).contains("Eins"));
        // The file is overwritten to hold only hologram c, so the reload drops b and shows c's one
        // page.
        Files.writeString(holoFile().toPath(), "c:\n  world: world\n  x: 2.0\n  y: 65.0\n  z: 2.0\n  text:\n  - Neu\n");
        exec("Al /holo reload");
        assertTrue(said(al).contains("[Nexus] Hologramme neu geladen."));
        exec("tick 5");
        assertEquals(List.of("Neu"), displays().stream().map(TextDisplay::getText).toList());
        // Both pages begin with characters that mean something to YAML, and the bracket page is
        // checked to load back as text.
        exec("Al /holo create d NONE [Neu] eins;- zwei");
        exec("Al /holo reload");
        exec("tick 5");
        assertTrue(displays().stream().anyMatch(d -> d.getText().equals("[Neu] eins")), "a page starting with [ survives the reload");
        StandinPlayer bob = join("Bob", false);
        exec("Bob /holo delete c");
        assertTrue(said(bob).contains("Keine Rechte."));
        // A create with no arguments only prints the usage line.
        exec("Al /holo create");
        assertTrue(said(al).contains("Nutze: /holo create <id> <NONE|FAST|SLOW> <text>"));
    }
}
