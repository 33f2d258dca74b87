/*
 * Checks armor-stand behaviour driven by tags and commands: click commands of the player, console
 * and bungee kinds, the dynamic held items, head turning toward a player, and a bungee stand's
 * name following whether a configured server accepts connections. Time advances only through
 * explicit tick commands, and a polling helper waits for results that arrive off the test thread.
 */
package de.alnovo.armorstand;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class ArmorStandBehaviourTest extends StandTest {

    private int port;

    @Override
    protected Map<String, Object> config() {
        // Binding port 0 yields a free loopback port, which is closed again at once so nothing
        // listens there. config() runs inside startServer, so the port is set before any test body
        // uses it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Map.of("servers.Test.ip", "127.0.0.1", "servers.Test.port", port);
    }

    @Test
    void clickingStandRunsItsCommand() {
        ArmorStand a = stand();
        ArmorStand b = stand(3.5, 0.5);
        ArmorStand c = stand(-2.5, 0.5);
        // The command text after the kind keeps its own ':'. The X assertion below shows the whole
        // "alnovo:spawn" command ran.
        a.addScoreboardTag("ascmd:1:2:player:alnovo:spawn");
        b.addScoreboardTag("ascmd:1:2:console:maintenance on");
        c.addScoreboardTag("ascmd:1:2:bungee:lobby2");
        StandinPlayer al = join("Al", true);
        // Al moves away first, so an X of 0.5 afterwards can only come from the command.
        exec("Al move 5.5 64 5.5");
        exec("Al interact " + a.getUniqueId());
        assertEquals(0.5, al.getLocation().getX(), 1e-9, "the command keeps its ':'");
        exec("Al interact " + b.getUniqueId());
        assertTrue(server.getPlugin().getConfig().getBoolean("maintenance.enabled"));
        exec("Al interact " + c.getUniqueId());
        // Plugin messages are recorded as text, so the channel, subchannel and target appear in
        // one string.
        assertTrue(al.getPluginMessages().contains("BungeeCord Connect lobby2"), al.getPluginMessages().toString());
    }

    @Test
    void dynamicNpcTakesSwordWhenCloseAndTorchAtNight() {
        ArmorStand as = stand();
        join("Al", true);
        exec("Al /nexustools dynamic");
        // After 25 ticks with Al not yet moved close, the main hand is still empty.
        exec("tick 25");
        assertEquals(Material.AIR, as.getEquipment().getItemInMainHand().getType());
        exec("Al move 0.5 64 2.0");
        exec("tick 5");
        assertEquals(Material.STONE_SWORD, as.getEquipment().getItemInMainHand().getType());
        // Time 14000 is night, when the torch goes into the off hand. Moving far away and setting
        // the time to day should empty both hands.
        exec("time 14000");
        exec("tick 5");
        assertEquals(Material.TORCH, as.getEquipment().getItemInOffHand().getType());
        exec("Al move 0.5 64 -5");
        exec("time 1000");
        exec("tick 5");
        assertEquals(Material.AIR, as.getEquipment().getItemInMainHand().getType());
        assertEquals(Material.AIR, as.getEquipment().getItemInOffHand().getType());
    }

    @Test
    void lookAtTurnsHeadTowardNearestPlayer() {
        ArmorStand as = stand();
        join("Al", true);
        exec("Al /nexuscmd lookat");
        exec("Al move 4.5 64 3.5");
        // Head yaw is compared in degrees, within 1 degree.
        exec("tick 21");
        assertEquals(-90, Math.toDegrees(as.getHeadPose().getY()), 1);
        exec("Al move 0.5 64 8.5");
        exec("tick 5");
        assertEquals(0, Math.toDegrees(as.getHeadPose().getY()), 1);
        exec("Al move -3.5 64 3.5");
        // There is no tick between the two moves, so only the far position at x -20 is seen. The
        // head is expected at 0 there.
        exec("Al move -20 64 3.5");
        exec("tick 5");
        assertEquals(0, Math.toDegrees(as.getHeadPose().getY()), 1);
    }

    @Test
    void bungeeStandShowsOfflineUntilServerListens() throws Exception {
        ArmorStand as = stand();
        join("Al", true);
        exec("Al /nexuscmd name &aTest:Server");
        exec("Al /nexuscmd add 1 2 bungee Test");
        exec("tick 100");
        // The status result arrives asynchronously, so until() polls instead of asserting after a
        // fixed tick count.
        until(() -> "§c● §lOFFLINE §c●".equals(as.getCustomName()));
        // Listening on the configured port makes the server reachable. When the try block ends the
        // listener closes, and the name must return to OFFLINE.
        try (ServerSocket listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
            exec("tick 200");
            until(() -> "§aTest:Server".equals(as.getCustomName()));
        }
        exec("tick 200");
        until(() -> "§c● §lOFFLINE §c●".equals(as.getCustomName()));
        // The status module gives the name back when the plug-in stops.
        server.stop();
        assertEquals("§aTest:Server", as.getCustomName());
    }

    /**
     * Up to 100 rounds of a 20 ms sleep plus one tick, about two seconds, then a final assert so a
     * timeout fails the test.
     */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            exec("tick 1");
        }
        assertTrue(condition.getAsBoolean());
    }
}
