/*
 * Tests the seven lobby protection switches, saved in settings.yml and toggled in the /settings
 * menu. tryAll runs one hit, break, place, block use, drop, pickup and explosion, and returns
 * seven booleans in the order of SWITCHES. By default all seven are blocked, and after each switch
 * is turned on all go through. Build mode lifts the block and item rules but not PvP or
 * explosions. Another test changes game rules through the menu, and the last checks that /settings
 * needs an admin who is a player.
 */
package de.alnovo.lobby;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** The "Lobby-Schutz" switches, build-mode exemption and the /settings menu. */
class LobbyProtectionTest extends ServerTest {

    /**
     * The order matches the menu slots 0 to 6 in the Lobby-Schutz page and the result array of
     * tryAll.
     */
    private static final String[] SWITCHES = {"allowPvp", "allowBlockBreaking", "allowBlockPlacing",
            "allowBlockInteracting", "allowItemDropping", "allowItemPickup", "allowExplosions"};

    private World world() { return Bukkit.getWorld("world"); }

    /** Runs every guarded action once; true for each one that went through. */
    private boolean[] tryAll(StandinPlayer alice, StandinPlayer bob, int x) {
        // Carl, in build mode, drops a stone for Alice to pick up.
        if (server.getPlayerExact("Carl") == null) { join("Carl", true); exec("Carl /build"); }
        // Carl gives and drops a stone each call. The drop output carries "(#id)", and the regex
        // keeps only that number for Alice's pickup.
        exec("/give Carl stone");
        String item = exec("Carl drop").replaceAll("(?s).*\\(#(\\d+)\\).*", "$1");
        double health = bob.getHealth();
        exec("Alice hit " + bob.getUniqueId());
        // Every action uses column x, so a second call with another x works on untouched blocks.
        exec("Alice break " + x + " 63 0");
        exec("Alice place " + x + " 64 5 STONE");
        exec("Alice hold 8");
        // Slot 8 is selected before the block use, and the use counts as done when its output does
        // not report "cancelled".
        boolean interacted = !exec("Alice use " + x + " 63 1").contains("cancelled");
        // Slot 4 is dropped, and an empty slot 4 afterwards shows the drop went through.
        exec("Alice hold 4");
        exec("Alice drop");
        return new boolean[] {
                bob.getHealth() < health,
                world().getBlockAt(x, 63, 0).getType() == Material.AIR,
                world().getBlockAt(x, 64, 5).getType() == Material.STONE,
                interacted,
                alice.getInventory().getItem(4) == null,
                !exec("Alice pickup " + item).contains("cancelled"),
                !exec("explode " + x + " 63 9").contains("cancelled")};
    }

    private YamlConfiguration savedSettings() {
        return YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), "settings.yml"));
    }

    @Test
    void eachSwitchBlocksUntilTurnedOnInSettingsMenu() {
        StandinPlayer alice = join("Alice", true);
        StandinPlayer bob = join("Bob", false);
        // new boolean[7] is all false: with default settings every action is blocked.
        assertArrayEquals(new boolean[7], tryAll(alice, bob, 1));

        exec("Alice /settings");
        // Slot 10 opens the Lobby-Schutz page, and clicking slots 0 to 6 turns on one switch each,
        // as the saved file shows.
        exec("Alice click 10");
        assertEquals("§8» §eLobby-Schutz", alice.getOpenInventory().getTitle());
        for (int slot = 0; slot < SWITCHES.length; slot++) exec("Alice click " + slot);
        for (String key : SWITCHES) assertTrue(savedSettings().getBoolean(key), key);

        boolean[] all = new boolean[7];
        java.util.Arrays.fill(all, true);
        assertArrayEquals(all, tryAll(alice, bob, 2));
    }

    @Test
    void buildModeMayBuildDropAndPickUp() {
        StandinPlayer alice = join("Alice", true);
        StandinPlayer bob = join("Bob", false);
        exec("Alice /build");
        // Build mode empties slot 4, so it is filled with dirt here to give the drop something to
        // throw.
        alice.getInventory().setItem(4, new org.bukkit.inventory.ItemStack(Material.DIRT));
        boolean[] done = tryAll(alice, bob, 1);
        // In build mode, break, place, use, drop and pickup are allowed, while PvP (first) and
        // explosions (last) stay blocked.
        assertArrayEquals(new boolean[] {false, true, true, true, true, true, false}, done);
    }

    @Test
    void settingsMenuTogglesGameRuleSavesAndAppliesIt() {
        // The defaults are daylight cycle off and random tick speed 0.
        assertEquals(Boolean.FALSE, world().getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(0, world().getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
        StandinPlayer alice = join("Alice", true);
        exec("Alice /settings");
        // Slot 14 opens the world page, and slot 0 there turns the daylight cycle on, both in the
        // world and in settings.yml.
        exec("Alice click 14");
        exec("Alice click 0");
        assertEquals(Boolean.TRUE, world().getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertTrue(savedSettings().getBoolean("gamerules.doDaylightCycle"));
        // Clicks 49, 15 and 3 leave random tick speed at 1, applied and saved, with the menu
        // titled Welt.
        exec("Alice click 49");
        exec("Alice click 15");
        exec("Alice click 3");
        assertEquals(1, world().getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
        assertEquals(1, savedSettings().getInt("gamerules.randomTickSpeed"));
        assertEquals("§8» §eWelt", alice.getOpenInventory().getTitle());
    }

    @Test
    void settingsCommandNeedsAdminAndPlayer() {
        StandinPlayer bob = join("Bob", false);
        exec("Bob /settings");
        assertTrue(said(bob).contains("keine Rechte"));
        assertFalse(bob.getOpenInventory().getTitle().contains("Lobby Admin"));
        // Run from the console, the command is refused as player-only.
        assertTrue(exec("/settings").contains("nur für Spieler"));
    }
}
