/*
 * Checks the border set with /border circle, /border square (from two wand clicks) and /border
 * disable: moveAndExpect moves the player and compares where they end up. The tests also expect
 * the border to survive restart(), to hold only in its own world, and to be refused to a player
 * joined with false.
 */
package de.alnovo.portal;

import static org.junit.jupiter.api.Assertions.*;

import de.alnovo.ServerTest;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class BorderTest extends ServerTest {

    private StandinPlayer alice;

    /**
     * A target outside the border is expected to be pulled back inside; a target inside is
     * expected to be kept.
     */
    private void moveAndExpect(double x, double z, double expX, double expZ) {
        exec("Alice move " + x + " 64 " + z);
        assertEquals(expX, alice.getLocation().getX(), 1e-6, "x after move to " + x + "/" + z);
        assertEquals(expZ, alice.getLocation().getZ(), 1e-6, "z after move to " + x + "/" + z);
    }

    @Test
    void circleIsEnforcedOnNextMove() {
        alice = join("Alice", true);
        exec("Alice /border circle 20");
        moveAndExpect(15.5, 0.5, 15.5, 0.5);
        alice.clearMessages();
        // With radius 20, a move to x 30.5 is expected to end at 19.5.
        moveAndExpect(30.5, 0.5, 19.5, 0.5);
        assertTrue(said(alice).contains("Du hast die Grenze erreicht!"), said(alice));
    }

    @Test
    void squareFromWandSelectionIsEnforced() {
        alice = join("Alice", true);
        exec("Alice /border square");
        assertTrue(said(alice).contains("Bitte markiere erst 2 Punkte mit der Portalwand!"), said(alice));
        exec("Alice /giveportalwand");
        for (int i = 0; i < 36; i++) {
            ItemStack item = alice.getInventory().getItem(i);
            if (item != null && item.getType() == Material.GOLDEN_AXE) exec("Alice hold " + i);
        }
        exec("Alice leftclick -5 63 -5");
        exec("Alice use 10 63 10");
        exec("Alice /border square");
        moveAndExpect(10.9, -4.2, 10.9, -4.2);
        // The box spans blocks -5..10. A move to x 14 ends at 10.5, the middle of block 10, and a
        // move to -20/-20 ends at -4.5/-4.5, the middle of block -5.
        moveAndExpect(14, 3, 10.5, 3);
        moveAndExpect(-20, -20, -4.5, -4.5);
    }

    @Test
    void disableLiftsTheBorder() {
        alice = join("Alice", true);
        exec("Alice /border circle 20");
        exec("Alice /border disable");
        moveAndExpect(40.5, 0.5, 40.5, 0.5);
    }

    @Test
    void borderSurvivesRestartAndOnlyAppliesInItsWorld() {
        alice = join("Alice", true);
        exec("Alice /border circle 5");
        restart();
        exec("world other");
        // The player is joined again after the restart, and the radius-5 border pulls z 10.5 back
        // to 4.5.
        alice = join("Alice", true);
        moveAndExpect(0.5, 10.5, 0.5, 4.5);
        alice.teleport(server.getWorld("other").getSpawnLocation());
        moveAndExpect(0.5, 40.5, 0.5, 40.5);
    }

    @Test
    void borderNeedsAdmin() {
        alice = join("Alice", false);
        exec("Alice /border circle 5");
        moveAndExpect(40.5, 0.5, 40.5, 0.5);
        assertTrue(said(alice).contains("Keine Rechte."), said(alice));
    }
}
