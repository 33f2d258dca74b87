/*
 * Tests the lobby player features. On join the hotbar has a chest in slot 2, a compass in slot 4
 * and a blaze rod in slot 6; /build clears it and switches to creative, and leaving build mode
 * restores both. Other tests cover a disabled tool in config.yml, the gadget menu, the player
 * hider that also covers later joiners, and the one-shot double jump that rearms on the ground.
 * The last tests send players who fall into the void back to the configured lobby spawn, or to the
 * world spawn when the spawn world is not loaded.
 */
package de.alnovo.lobby;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** Lobby hotbar, gadget menu, player hider, double jump and void rescue. */
class LobbyPlayerTest extends ServerTest {

    @Override
    protected Map<String, Object> config() {
        // Lobby spawn at 10.5 64 −3.5, which the void tests expect after a rescue.
        return Map.of("spawn.x", 10.5, "spawn.y", 64.0, "spawn.z", -3.5);
    }

    private static Material slot(StandinPlayer p, int slot) {
        // Maps an empty slot (null) to AIR, so assertions can compare materials without a null
        // check.
        return p.getInventory().getItem(slot) == null ? Material.AIR : p.getInventory().getItem(slot).getType();
    }

    private static void assertHotbar(StandinPlayer p) {
        assertEquals(Material.COMPASS, slot(p, 4));
        assertEquals(Material.CHEST, slot(p, 2));
        assertEquals(Material.BLAZE_ROD, slot(p, 6));
        assertEquals("§dGadgets", p.getInventory().getItem(2).getItemMeta().getDisplayName());
    }

    @Test
    void lobbyItemsOnJoinAndAfterBuildMode() {
        StandinPlayer alice = join("Alice", true);
        assertHotbar(alice);
        exec("Alice /build");
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertEquals(Material.AIR, slot(alice, 4));
        exec("Alice /build");
        assertHotbar(alice);
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
    }

    @Test
    void disabledToolIsNotGiven() {
        // With the gadgets tool disabled, slot 2 stays empty while the compass is still given.
        restartWith("items.lobby-tools.gadgets.enabled", false);
        StandinPlayer alice = join("Alice", false);
        assertEquals(Material.AIR, slot(alice, 2));
        assertEquals(Material.COMPASS, slot(alice, 4));
    }

    /**
     * Stops the server, writes the value into config.yml on disk, and starts a new server from
     * target/classes. Players from before must join again.
     */
    private void restartWith(String path, Object value) {
        server.stop();
        java.io.File file = new java.io.File(serverDir.toFile(), "plugins/AlnoVo/config.yml");
        org.bukkit.configuration.file.YamlConfiguration c = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(file);
        c.set(path, value);
        try { c.save(file); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        server = standin.StandinServer.start(new java.io.File("target/classes"), serverDir.toFile());
    }

    @Test
    void gadgetToolOpensGadgetMenu() {
        StandinPlayer alice = join("Alice", false);
        exec("Alice hold 2");
        exec("Alice use");
        assertEquals("§b§lGadgets §8- §7Menü", alice.getOpenInventory().getTitle());
    }

    @Test
    void playerHiderTogglesAndHidesLaterJoiners() {
        StandinPlayer alice = join("Alice", false);
        StandinPlayer bob = join("Bob", false);
        exec("Alice hold 6");
        exec("Alice use");
        // Using the blaze rod hides Bob from Alice. The hidden state also applies to Carol, who
        // joins later, but only for Alice.
        assertFalse(alice.canSee(bob));
        assertTrue(said(alice).contains("versteckt"));
        StandinPlayer carol = join("Carol", false);
        assertFalse(alice.canSee(carol));
        assertTrue(bob.canSee(carol) && carol.canSee(alice));
        // Using the hider a second time, aimed at a block, shows everyone again.
        exec("Alice use 0 63 0");
        assertTrue(alice.canSee(bob) && alice.canSee(carol));
        assertTrue(said(alice).contains("sichtbar"));
    }

    @Test
    void doubleJumpLaunchesAndRearmsOnGround() {
        StandinPlayer alice = join("Alice", false);
        exec("Alice move 0.5 64 0.5");
        // One block off the ground, flight is allowed, which arms the double jump.
        exec("Alice move 0.5 65 0.5");
        assertTrue(alice.getAllowFlight());
        // The flight attempt is turned into a launch with vertical velocity 1.0. Flight is not
        // started, and permission to fly is removed until rearmed.
        exec("Alice fly");
        assertFalse(alice.isFlying());
        assertFalse(alice.getAllowFlight());
        assertEquals(1.0, alice.getVelocity().getY(), 1e-9);
        // Still in the air: no second launch until the player has landed.
        exec("Alice move 0.5 67 0.5");
        // Only the second move at ground height rearms the jump; the first landing move leaves it
        // off.
        exec("Alice move 1.5 64 0.5");
        assertFalse(alice.getAllowFlight());
        exec("Alice move 2.5 64 0.5");
        assertTrue(alice.getAllowFlight());
    }

    @Test
    void creativePlayersFlyNormally() {
        StandinPlayer alice = join("Alice", true);
        // In build mode (creative), flying is not turned into a jump, so there is no launch
        // velocity.
        exec("Alice /build");
        exec("Alice fly");
        assertTrue(alice.isFlying());
        assertEquals(0.0, alice.getVelocity().getY(), 1e-9);
    }

    @Test
    void fallingIntoVoidReturnsToLobbySpawn() {
        StandinPlayer alice = join("Alice", false);
        exec("Alice move 3 64 3");
        // y −1 triggers the rescue to the configured spawn, while y 1 is left alone.
        exec("Alice move 3 -1 3");
        assertEquals(10.5, alice.getLocation().getX(), 1e-9);
        assertEquals(64.0, alice.getLocation().getY(), 1e-9);
        assertEquals(-3.5, alice.getLocation().getZ(), 1e-9);
        exec("Alice move 3 1 3");
        assertEquals(1.0, alice.getLocation().getY(), 1e-9);
    }

    @Test
    void voidRescueUsesWorldSpawnWhenSpawnWorldIsNotLoaded() {
        // Sets spawn.world to a world that is not loaded, so the rescue falls back to the spawn of
        // the world the player is in.
        restartWith("spawn.world", "nether_lobby");
        StandinPlayer alice = join("Alice", false);
        exec("Alice move 3 64 3");
        exec("Alice move 3 -5 3");
        assertEquals(Bukkit.getWorld("world").getSpawnLocation(), alice.getLocation());
    }
}
