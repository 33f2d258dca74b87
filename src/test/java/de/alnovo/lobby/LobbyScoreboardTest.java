/*
 * Checks the per-player lobby sidebar, the /alnovo sb subcommands and the tab list. Each test
 * joins players, runs commands and ticks through exec, and reads the sidebar lines, tab header,
 * footer and teams back from the player objects. Counts such as Online: 1 depend only on the
 * players the test itself joined.
 */
package de.alnovo.lobby;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** Sidebar of the own scoreboard, /alnovo sb, and the tab list drawn on it. */
class LobbyScoreboardTest extends ServerTest {

    @Test
    void sbCommandHidesShowsAndSwitchesToAdminLines() {
        StandinPlayer alice = join("Alice", false);
        assertEquals("AlnoVo", alice.getSidebarTitle());
        assertTrue(alice.getSidebarLines().contains("Spieler: Alice"));

        exec("Alice /alnovo sb off");
        assertTrue(alice.getSidebarLines().isEmpty());
        // Forty ticks pass while the sidebar is hidden, so the sidebar refresh must leave a
        // switched-off sidebar empty.
        exec("tick 40");
        assertTrue(alice.getSidebarLines().isEmpty());
        exec("Alice /alnovo sb on");
        assertTrue(alice.getSidebarLines().contains("Online: 1"));
        assertTrue(said(alice).contains("ausgeblendet") && said(alice).contains("eingeblendet"));

        exec("Alice /alnovo sb admin");
        assertTrue(said(alice).contains("keine Rechte"));
        assertFalse(alice.getSidebarLines().contains("Admin-Ansicht"));
        // The admin view is refused until the perm command grants alnovo.scoreboard.admin.
        exec("perm Alice alnovo.scoreboard.admin");
        exec("Alice /alnovo sb admin");
        assertTrue(alice.getSidebarLines().contains("Admin-Ansicht"));
        // PlaceholderAPI fills the plug-in's own placeholders in the admin lines.
        assertTrue(alice.getSidebarLines().contains("Baumodus: Inaktiv"), alice.getSidebarLines().toString());
        exec("Alice /alnovo sb spieler");
        assertTrue(alice.getSidebarLines().contains("Spieler: Alice"));
    }

    @Test
    void sidebarRefreshesOnTimer() {
        StandinPlayer alice = join("Alice", false);
        join("Bob", false);
        // The second join is not counted yet; the test expects the line to change only when the
        // 20-tick refresh runs.
        assertTrue(alice.getSidebarLines().contains("Online: 1"));
        exec("tick 20");
        assertTrue(alice.getSidebarLines().contains("Online: 2"));
    }

    @Test
    void tablistHeaderFooterAndPrefixTeamOnOwnScoreboard() {
        StandinPlayer alice = join("Alice", false);
        join("Bob", false);
        // Tab teams such as tab_Bob live on the player's own scoreboard, not on the main one.
        assertNotSame(Bukkit.getScoreboardManager().getMainScoreboard(), alice.getScoreboard());
        exec("tick 10");
        assertTrue(alice.getPlayerListHeader().contains("Willkommen, §eAlice"));
        assertTrue(alice.getPlayerListFooter().contains("Online: §a2"));
        Team team = alice.getScoreboard().getTeam("tab_Bob");
        assertNotNull(team);
        assertTrue(team.hasEntry("Bob"));
        assertEquals(" §8[§a0ms§8]", team.getSuffix());
    }
}
