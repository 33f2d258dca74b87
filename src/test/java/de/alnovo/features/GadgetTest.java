/*
 * Drives the gadget menu, opened by using the tool in hotbar slot 2, by clicking menu slots in
 * order. It checks the effects on world entities, player state, block changes sent to others,
 * velocities and messages. menu() is the path into every gadget; takeFunItem goes through page
 * slot 15 and then holds hotbar slot 0, where the item lands. Cooldowns are checked by using an
 * item twice, timed effects by advancing ticks, and several tests end by checking that entities,
 * blocks or scheduler tasks are back as before.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Wolf;
import org.junit.jupiter.api.Test;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** The gadget menu (lobby tool in slot 2); players join at 0.5 64 0.5 facing +Z. */
class GadgetTest extends ServerTest {

    /**
     * Returns every entity of the type in "world"; Entity.class counts the players as well.
     */
    static <T extends Entity> Collection<T> all(Class<T> type) {
        return Bukkit.getWorld("world").getEntitiesByClass(type);
    }

    /** Opens the gadget menu and clicks the given slots one after another. */
    void menu(String player, int... slots) {
        exec(player + " hold 2");
        exec(player + " use");
        // The first slot picks a category and the next one an item on that page.
        for (int slot : slots) exec(player + " click " + slot);
    }

    /** Takes a fun item from the "Lustiges" page; it lands in hotbar slot 0. */
    void takeFunItem(String player, int slot) {
        menu(player, 15, slot);
        // Holding slot 0 makes the later use and fish verbs go through the fun item.
        exec(player + " hold 0");
    }

    @Test
    void hatPetBalloonAndParticlesThenStoppRemovesAll() {
        StandinPlayer al = join("Al", false);
        // Slot 11 and then 13 puts a TNT block on Al's head.
        menu("Al", 11, 13);
        assertEquals(Material.TNT, al.getInventory().getHelmet().getType());
        // The pet wolf is checked to be tamed and a baby.
        menu("Al", 13, 10);
        Wolf wolf = all(Wolf.class).iterator().next();
        assertTrue(wolf.isTamed() && !wolf.isAdult());
        menu("Al", 10, 10);
        // Two ticks pass before checking for the balloon entity tagged nexus_balloon.
        exec("tick 2");
        assertTrue(all(Entity.class).stream().anyMatch(e -> e.getScoreboardTags().contains("nexus_balloon")));
        // The balloon's armor stand wears white wool on its head.
        assertEquals(Material.WHITE_WOOL, all(ArmorStand.class).iterator().next().getEquipment().getHelmet().getType());
        menu("Al", 16, 11);
        assertTrue(said(al).contains("Partikel aktiviert!"));
        takeFunItem("Al", 11);
        // Slot 22 of the main page drops every gadget at once.
        menu("Al", 22);
        assertTrue(said(al).contains("Alle Gadgets abgelegt."));
        assertNull(al.getInventory().getHelmet());
        // The wolf and the balloon entities must be gone, leaving only Al's own entity.
        assertEquals(1, all(Entity.class).size(), "only Al is left: " + all(Entity.class));
        // The fun item taken at slot 11 must be gone from the inventory too.
        assertFalse(al.getInventory().contains(Material.PACKED_ICE));
    }

    @Test
    void grapplingHookPullsTowardsTheHookWithCooldown() {
        StandinPlayer al = join("Al", false);
        takeFunItem("Al", 10);
        // The hook lands 10 blocks ahead on +Z, so the pull gives a Z velocity above 1.
        exec("Al fish 0.5 64 10.5");
        assertTrue(al.getVelocity().getZ() > 1, al.getVelocity().toString());
        // A second throw right away hits the 3 second cooldown.
        exec("Al fish 0.5 64 10.5");
        assertTrue(said(al).contains("Enterhaken hat noch 3s Cooldown."), said(al));
    }

    @Test
    void freezeRayFreezesTheLookedAtPlayerForAFewSeconds() {
        StandinPlayer al = join("Al", false);
        StandinPlayer bob = join("Bob", false);
        // Bob stands 8 blocks ahead in Al's line of sight, where the freeze ray hits.
        exec("Bob move 0.5 64 8.5");
        takeFunItem("Al", 11);
        exec("Al use");
        assertTrue(said(al).contains("Du hast Bob eingefroren!"), said(al));
        exec("Bob move 2.5 64 8.5");
        // While frozen, Bob's move to x 2.5 is undone and he stays at 0.5.
        assertEquals(0.5, bob.getLocation().getX());
        exec("Al use");
        assertTrue(said(al).contains("Freeze-Ray hat noch 10s Cooldown."));
        // 60 ticks, 3 seconds at 20 per second, end the freeze, and Bob can move again.
        exec("tick 60");
        assertTrue(said(bob).contains("Du bist wieder aufgetaut."));
        exec("Bob move 2.5 64 8.5");
        assertEquals(2.5, bob.getLocation().getX());
    }

    @Test
    void gadgetShieldProtectsAnAdminFromTheFreezeRay() {
        StandinPlayer al = join("Al", false);
        StandinPlayer admin = join("Admin", true);
        exec("Admin /alnovo gadgetshield");
        assertTrue(said(admin).contains("Gadget-Schutz aktiviert."));
        // The admin steps into Al's line of sight, 4 blocks ahead.
        exec("Admin move 0.5 64 4.5");
        takeFunItem("Al", 11);
        exec("Al use");
        assertTrue(said(al).contains("Der Gadget-Schutzschild von Admin hat den Freeze-Ray abgelenkt!"), said(al));
        exec("Admin move 3.5 64 4.5");
        // The deflected ray does not freeze the admin, so the move is kept.
        assertEquals(3.5, admin.getLocation().getX());
        StandinPlayer bob = join("Bob", false);
        exec("Bob /alnovo gadgetshield");
        // Bob joined without rights, so the command gives him no shield message.
        assertFalse(said(bob).contains("Gadget-Schutz"), "only admins may toggle it");
    }

    @Test
    void paintballGunColoursTheHitBlocksForEveryone() {
        join("Al", false);
        StandinPlayer bob = join("Bob", false);
        takeFunItem("Al", 12);
        // Pitch 90 looks straight down, so the shot hits the block below Al at 0 63 0.
        exec("Al move 0.5 64 0.5 0 90");
        exec("Al use");
        // The paint is a block change sent to players; checking Bob, not the shooter, shows others
        // see it too.
        Material sent = bob.getSentBlock(0, 63, 0);
        assertTrue(sent != null && sent.name().endsWith("_WOOL"), String.valueOf(sent));
        // The neighbour at x 1 gets the same wool colour, so the paint covers more than the hit
        // block.
        assertEquals(sent, bob.getSentBlock(1, 63, 0));
        assertNull(bob.getSentBlock(0, 64, 0), "air is not painted");
        // After 400 ticks, 20 seconds, Bob is sent the grass block again.
        exec("tick 400");
        assertEquals(Material.GRASS_BLOCK, bob.getSentBlock(0, 63, 0));
    }

    @Test
    void meteorKnocksBackNearbyPlayersAndHasACooldown() {
        StandinPlayer al = join("Al", false);
        StandinPlayer bob = join("Bob", false);
        exec("Bob move 0.5 64 3.5");
        takeFunItem("Al", 14);
        // Pitch 45 aims ahead and down, towards Bob 3 blocks in front.
        exec("Al move 0.5 64 0.5 0 45");
        exec("Al use");
        assertTrue(said(al).contains("Meteorit im Anflug..."));
        exec("tick 30");
        assertTrue(said(bob).contains("BUMM!"));
        // The impact pushes Bob away along +Z.
        assertTrue(bob.getVelocity().getZ() > 0);
        exec("Al use");
        assertTrue(said(al).contains("Meteorit hat noch 15s Cooldown."), said(al));
    }

    @Test
    void protectionZonePushesOthersAway() {
        StandinPlayer al = join("Al", false);
        StandinPlayer bob = join("Bob", false);
        // Bob stands 1.5 blocks in front of Al, inside the zone.
        exec("Bob move 0.5 64 2.0");
        menu("Al", 15, 15);
        assertTrue(said(al).contains("Schutzzone aktiviert!"));
        // One tick is enough for the zone to push Bob along +Z; the second toggle switches it off.
        exec("tick 1");
        assertTrue(bob.getVelocity().getZ() > 0, bob.getVelocity().toString());
        menu("Al", 15, 15);
        assertTrue(said(al).contains("Schutzzone deaktiviert."));
    }

    @Test
    void tornadoMobPartyAndDanceEndTheirTimers() {
        StandinPlayer al = join("Al", false);
        // The first 200 ticks let the timers started on join run out, so the task count is a
        // steady baseline.
        exec("tick 200");
        int before = server.getScheduler().pendingTasks();
        menu("Al", 15, 13);
        menu("Al", 15, 19);
        menu("Al", 15, 20);
        assertTrue(said(al).contains("[Nexus] Mob-Party gestartet! Die Mobs tanzen um dich."), said(al));
        exec("tick 200");
        // Tornado, mob party and dance must each cancel every repeating task they start, or the
        // count stays above the baseline.
        assertEquals(before, server.getScheduler().pendingTasks());
    }

    @Test
    void chickenRainSpawnsChicksThatVanish() {
        join("Al", false);
        menu("Al", 15, 16);
        exec("tick 20");
        // After 20 ticks at least five chickens have fallen, all of them chicks.
        assertTrue(all(Chicken.class).size() >= 5);
        assertTrue(all(Chicken.class).stream().noneMatch(Chicken::isAdult));
        exec("tick 150");
        // 150 more ticks remove every chicken again.
        assertTrue(all(Chicken.class).isEmpty());
    }
}
