/*
 * Drives the /nexustools, /nexuscmd and /alnovo commands as an op and checks their effects on
 * armor stands: the scoreboard tags they add and remove, custom names and head pose, speech
 * bubbles shown as separately tagged stands, and conversations linked through conversations.yml.
 * The last test checks that a non-op can neither hit, take from nor edit a stand.
 */
package de.alnovo.armorstand;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class ArmorStandCommandsTest extends StandTest {

    /**
     * Bubbles are counted as armor stands in world "world" tagged nexus_bubble; the list holds
     * their custom names.
     */
    private List<String> bubbles() {
        return Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).stream()
                .filter(s -> s.getScoreboardTags().contains("nexus_bubble")).map(ArmorStand::getCustomName).toList();
    }

    @Test
    void nexustoolsSubcommandsTagTheStand() {
        ArmorStand as = stand();
        join("Al", true);
        exec("Al /nexustools dynamic");
        assertTrue(as.getScoreboardTags().contains("as_dynamic"));
        assertTrue(as.hasArms());
        // The second call toggles the tag off again.
        exec("Al /nexustools dynamic");
        assertFalse(as.getScoreboardTags().contains("as_dynamic"));
        exec("Al /nexustools lookat");
        assertTrue(as.getScoreboardTags().contains("as_lookat"));
        // Tab completion of the prefix "dy" must offer only dynamic.
        assertTrue(exec("Al tab /nexustools dy").contains("completions: [dynamic]"));
        exec("Al /nexustools addplayer 1 2 spawn now");
        exec("Al /nexustools addconsole 3 4 say hi");
        assertTrue(as.getScoreboardTags().containsAll(List.of("ascmd:1:2:player:spawn now", "ascmd:3:4:console:say hi")));
        // remove clears every ascmd tag but leaves unrelated tags such as as_lookat in place.
        exec("Al /nexustools remove");
        assertTrue(as.getScoreboardTags().stream().noneMatch(t -> t.startsWith("ascmd:")));
        assertTrue(as.getScoreboardTags().contains("as_lookat"));
    }

    @Test
    void nexuscmdToolsOnLookedAtStand() {
        ArmorStand as = stand();
        StandinPlayer al = join("Al", true);
        exec("Al /nexuscmd name &aHeld:Ort");
        assertEquals("§aHeld:Ort", as.getCustomName());
        // The tag keeps the name as typed, untranslated, with its ':' written as "§§"; the visible
        // name is colour-translated.
        assertTrue(as.getScoreboardTags().contains("as_displayname:&aHeld§§Ort"));
        exec("Al /nexuscmd add 1 2 bungee lobby2");
        // Earlier messages are cleared so the check below sees only the list output.
        al.clearMessages();
        exec("Al /nexuscmd list");
        assertTrue(al.getMessages().contains(" » ascmd:1:2:bungee:lobby2"), said(al));
        exec("Al /nexuscmd remove");
        assertTrue(as.getScoreboardTags().stream().noneMatch(t -> t.startsWith("ascmd:")));
        exec("Al /nexuscmd lookat");
        assertTrue(as.getScoreboardTags().contains("as_lookat"));
        // A non-zero head pose is set first, so turning lookat off can be seen resetting it to
        // zero.
        as.setHeadPose(new EulerAngle(1, 1, 0));
        exec("Al /nexuscmd lookat");
        assertFalse(as.getScoreboardTags().contains("as_lookat"));
        assertEquals(EulerAngle.ZERO, as.getHeadPose());
        exec("Al /nexuscmd name none");
        assertFalse(as.isCustomNameVisible());
        assertTrue(as.getScoreboardTags().stream().noneMatch(t -> t.startsWith("as_displayname:")));
    }

    @Test
    void bubblesShowExpireAndAreCleared() {
        stand();
        join("Al", true);
        exec("Al /nexuscmd say &eHallo Welt");
        assertEquals(List.of("§eHallo Welt"), bubbles());
        // By tick 81 the bubble has expired and its stand is gone.
        exec("tick 81");
        assertEquals(List.of(), bubbles());
        exec("Al /nexuscmd say eins");
        exec("Al /nexuscmd clearbubbles");
        assertEquals(List.of(), bubbles());
        exec("Al /nexuscmd say zwei");
        exec("Al /alnovo cleanbubbles");
        assertEquals(List.of(), bubbles());
    }

    @Test
    void convLinkPlaysNearPlayerAndStartPlaysSelection() throws Exception {
        File conv = new File(server.getDataFolder(), "conversations.yml");
        // One conversation with two lines and no links is written before the reload, so the
        // command reads it.
        Files.writeString(conv.toPath(), "conversations:\n  gruss:\n    dialogue: ['&aHallo!', 'Servus!']\nlinks: {}\n");
        ArmorStand a = stand();
        ArmorStand b = stand(0.5, -2.5);
        StandinPlayer al = join("Al", true);
        exec("Al /nexustools reload");
        exec("Al /nexuscmd conv link gruss");
        // Without a selection, link only replies with the "Markiere zuerst" hint and tags nothing.
        assertTrue(said(al).contains("Markiere zuerst"));
        select();
        exec("Al /nexuscmd conv link gruss");
        assertTrue(a.getScoreboardTags().containsAll(List.of("conv_id:gruss", "conv_partner:" + b.getUniqueId())));
        assertEquals("gruss", YamlConfiguration.loadConfiguration(conv).getString("links." + a.getUniqueId() + ".dialog"));
        // The automated timer first runs 100 ticks after the reload; a player is near.
        exec("tick 101");
        assertEquals(List.of("§aHallo!"), bubbles());
        // A reload mid-dialogue clears the bubble; the pair starts again with the new timer.
        exec("Al /alnovo reload");
        assertEquals(List.of(), bubbles());
        exec("tick 101");
        assertEquals(List.of("§aHallo!"), bubbles());

        // Al faces the first stand again so unlink acts on it.
        exec("Al move 0.5 64 0.5 0 0");
        exec("Al /nexuscmd conv unlink");
        assertTrue(a.getScoreboardTags().stream().noneMatch(t -> t.startsWith("conv_")));
        assertNull(YamlConfiguration.loadConfiguration(conv).get("links." + a.getUniqueId()));

        exec("tick 300");
        select();
        exec("Al /nexuscmd conv start gruss");
        // A manual start shows the first line after one tick and the second line within a further
        // 90.
        exec("tick 1");
        assertEquals(List.of("§aHallo!"), bubbles());
        exec("tick 90");
        assertTrue(bubbles().contains("Servus!"));
    }

    /**
     * Selects the two stands from the same point by facing yaw 0 and then yaw 180.
     */
    private void select() {
        exec("Al move 0.5 64 0.5 0 0");
        exec("Al /nexuscmd conv select1");
        exec("Al move 0.5 64 0.5 180 0");
        exec("Al /nexuscmd conv select2");
    }

    @Test
    void nonOpsCannotBreakOrManipulateStands() {
        ArmorStand as = stand();
        as.getEquipment().setItemInMainHand(new ItemStack(Material.STICK));
        StandinPlayer bo = join("Bo", false);
        StandinPlayer al = join("Al", true);
        // exec returns the server's report, and only the non-op's hit is reported as cancelled.
        assertTrue(exec("Bo hit " + as.getUniqueId()).contains("the hit was cancelled"));
        assertFalse(exec("Al hit " + as.getUniqueId()).contains("the hit was cancelled"));
        exec("Bo interact " + as.getUniqueId());
        // Bo's empty hand shows the stick stayed on the stand, while Al's interact takes it.
        assertEquals(Material.AIR, bo.getInventory().getItemInMainHand().getType());
        exec("Al interact " + as.getUniqueId());
        assertEquals(Material.STICK, al.getInventory().getItemInMainHand().getType());
        exec("Bo sneak on");
        exec("Bo interact " + as.getUniqueId());
        // Even while sneaking, Bo's open view is only the default Crafting inventory, not a stand
        // menu.
        assertEquals("Crafting", bo.getOpenInventory().getTitle());
        exec("Bo /nexuscmd lookat");
        assertFalse(as.getScoreboardTags().contains("as_lookat"));
    }
}
