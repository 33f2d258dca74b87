/*
 * Tests two features: right-clicking a player with an empty hand opens a locked statistics
 * inventory, and tab completion works for each command. A second test gives Bob two weighted
 * prefix permissions and checks that the higher one, 100 over 10, appears both as his tab-list
 * team prefix and as his rank in the inspect menu. Each test drives the server only through exec
 * command lines and reads back inventory titles, scoreboard teams and completion lists.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** Player inspect GUI and tab completion of the gadget/parkour/hologram/soccer/intro/map-art commands. */
class InspectAndTabTest extends ServerTest {

    @Test
    void rightClickWithEmptyHandOpensTheStatistics() {
        // Bob gets one death and one mob kill, so his statistics page can show these counters with
        // the value 1.
        StandinPlayer al = join("Al", false);
        StandinPlayer bob = join("Bob", false);
        bob.incrementStatistic(Statistic.DEATHS);
        bob.incrementStatistic(Statistic.MOB_KILLS);
        // Slot 2 holds a lobby item, so this interaction does not count as an empty hand and must
        // not open the menu.
        exec("Al hold 2");
        exec("Al interact " + bob.getUniqueId());
        assertFalse(al.getOpenInventory().getTitle().contains("Statistiken"), "only with an empty hand");
        exec("Al hold 0");
        exec("Al interact " + bob.getUniqueId());
        assertEquals("§8» §3Statistiken: §bBob", al.getOpenInventory().getTitle());
        // Slot 4 carries the inspected player's head and slot 19 the combat counters, with both
        // increments from above shown as lore lines.
        var top = al.getOpenInventory().getTopInventory();
        assertEquals(Material.PLAYER_HEAD, top.getItem(4).getType());
        assertTrue(top.getItem(19).getItemMeta().getLore().containsAll(
                java.util.List.of("§8» §7Mob-Kills: §f1", "§8» §7Tode gesamt: §f1")), top.getItem(19).getItemMeta().getLore().toString());
        // Clicking the sword in slot 19 is cancelled, so the same item is still in place
        // afterwards.
        exec("Al click 19");
        assertEquals(Material.DIAMOND_SWORD, top.getItem(19).getType(), "items cannot be taken");
        // Slot 40 closes the menu, so the open inventory's title no longer names the statistics.
        exec("Al click 40");
        assertFalse(al.getOpenInventory().getTitle().contains("Statistiken"));
    }

    @Test
    void luckPermsPrefixShowsInTabListAndInspectMenu() {
        // Each node has the form prefix.<weight>.<text>. Bob gets weights 10 and 100, and the
        // asserted prefix shows that the higher weight wins and that & becomes §.
        exec("perm Bob prefix.10.&7[Low] true");
        exec("perm Bob prefix.100.&c[Admin] true");
        StandinPlayer al = join("Al", false);
        StandinPlayer bob = join("Bob", false);
        // Advances 100 ticks before the team prefixes are read.
        exec("tick 100");
        assertEquals("§c[Admin] ", al.getScoreboard().getEntryTeam("Bob").getPrefix());
        // Al has no prefix node, so his team prefix is only the colour code.
        assertEquals("§7", al.getScoreboard().getEntryTeam("Al").getPrefix());
        exec("Al interact " + bob.getUniqueId());
        assertTrue(al.getOpenInventory().getTopInventory().getItem(4).getItemMeta().getLore().contains("§7Rang: §c[Admin]"));
    }

    /**
     * Runs a tab request and returns the text after the 13-character marker "completions: ". For
     * example, "… completions: [sb]" yields "[sb]".
     */
    String tab(String who, String line) {
        String out = exec(who + " tab " + line);
        return out.substring(out.indexOf("completions: ") + 13).trim();
    }

    @Test
    void tabCompletionOfEachCommand() {
        // Al joins with true and Bob with false, and their completions differ: under /alnovo Bob
        // gets only sb, and under /nexus parkour only reset.
        join("Al", true);
        join("Bob", false);
        assertEquals("[parkour]", tab("Al", "/alnovo pa"));
        assertEquals("[sb]", tab("Bob", "/alnovo "));
        assertEquals("[1, 2]", tab("Al", "/alnovo parkour holo "));
        assertEquals("[reset]", tab("Bob", "/nexus parkour "));
        assertEquals("[setspawn, respawn, remove, goal, score]", tab("Al", "/alnovo ball "));
        assertEquals("[pos1, pos2]", tab("Al", "/alnovo ball goal pos"));
        // A hologram named lobbyinfo has to exist before /holo delete can complete its name from
        // the prefix "l".
        exec("Al /holo create lobbyinfo NONE Hallo");
        assertEquals("[lobbyinfo]", tab("Al", "/holo delete l"));
        assertEquals("[create, delete]", tab("Al", "/holo "));
        assertEquals("[https://]", tab("Al", "/mapart "));
        assertEquals("[3x2]", tab("Al", "/mapart https://x 3"));
        assertEquals("[add, clear, start]", tab("Al", "/intro "));
        // /setstart offers nothing, so the list prints as an empty pair of brackets.
        assertEquals("[]", tab("Al", "/setstart "));
    }
}
