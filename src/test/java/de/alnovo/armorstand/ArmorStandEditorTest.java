/*
 * Drives the armor-stand editor through the player verbs passed to exec. It covers opening the
 * editor by command or by sneak-interacting, toggling the stand's flags from the top rows,
 * cloning, placing a command block, giving an item, locking the slots, editing poses and renaming
 * through chat. Each test puts a stand at 0.5 64 3.5 with stand() or /summon, so a player joining
 * at the spawn point looks straight at it. title() reads only Al's open inventory, so Al is the
 * player whose screens are checked.
 */
package de.alnovo.armorstand;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/**
 * Extends StandTest for stand(), stands() and title(), which all work on the world named "world".
 */
class ArmorStandEditorTest extends StandTest {

    @Test
    void nexustoolsOpensEditorOnLookedAtStand() {
        // The true flag gives Al the rights the editor needs; Bo below joins with false and is
        // refused.
        StandinPlayer al = join("Al", true);
        // z 3.5 puts the stand in Al's line of sight, so /nexustools finds it without any stand()
        // call.
        exec("Al /summon armor_stand 0.5 64 3.5");
        exec("Al /nexustools");
        assertEquals("Nexus ArmorStand Editor", title());
        assertTrue(said(al).contains("Editor für ArmorStand geöffnet."));
        // Slot 4 of the editor's top inventory shows the stand as an ARMOR_STAND item; the pose
        // test later clicks it to open the pose menu.
        assertEquals(Material.ARMOR_STAND, al.getOpenInventory().getTopInventory().getItem(4).getType());
    }

    @Test
    void editorNeedsStandAndPermission() {
        StandinPlayer al = join("Al", true);
        StandinPlayer bo = join("Bo", false);
        // No stand exists yet, so this run hits the "not found" branch before stand() spawns one.
        exec("Al /nexustools");
        assertTrue(said(al).contains("Kein ArmorStand in der Nähe gefunden!"));
        stand();
        exec("Bo /nexustools");
        assertTrue(said(bo).contains("Dazu hast du keine Rechte!"));
        // A title of "Crafting" means Bo still has only his own inventory open, so the refusal
        // opened no editor.
        assertEquals("Crafting", bo.getOpenInventory().getTitle());
    }

    @Test
    void sneakClickOpensEditorAndTogglesChangeStand() {
        ArmorStand as = stand();
        StandinPlayer al = join("Al", true);
        // Sneak is switched on before the interact, because this test opens the editor by a
        // sneaking click on the stand.
        exec("Al sneak on");
        exec("Al interact " + as.getUniqueId());
        assertEquals("Nexus ArmorStand Editor", title());
        boolean[] before = flags(as);
        // Slot 13 is left out; the eight clicked slots are the ones that toggle the eight flags
        // read by flags().
        for (int slot : new int[] {9, 10, 11, 12, 14, 15, 16, 17}) exec("Al click " + slot);
        boolean[] after = flags(as);
        // Every flag must end up inverted, so a slot that toggled nothing, or two slots that
        // toggled the same flag, would fail here.
        for (int i = 0; i < before.length; i++) assertNotEquals(before[i], after[i], "flag " + i);
        // The last click, on slot 17, reports glowing as switched on.
        assertEquals("Leuchten: An", al.getLastSubtitle());
        assertEquals("Nexus ArmorStand Editor", title());
    }

    /**
     * Returns the eight flags in a fixed order, so the before and after arrays can be compared
     * index by index.
     */
    private boolean[] flags(ArmorStand as) {
        return new boolean[] {as.hasArms(), as.hasBasePlate(), as.hasGravity(), as.isSmall(), as.isVisible(),
                as.isCustomNameVisible(), as.isInvulnerable(), as.isGlowing()};
    }

    @Test
    void cloneCommandBlockAndGiveButtons() {
        ArmorStand as = stand();
        // The stand is made small so the clone can be checked to have copied that flag.
        as.setSmall(true);
        join("Al", true);
        exec("Al /nexustools");
        exec("Al click 18");
        // Slot 18 clones the stand, which gives two stands in the world.
        assertEquals(2, stands());
        assertTrue(org.bukkit.Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).stream().allMatch(ArmorStand::isSmall));
        exec("Al click 19");
        // Slot 19 places a command block at 0 64 0, the block Al stands in after joining at 0.5 64
        // 0.5.
        assertEquals(Material.COMMAND_BLOCK, org.bukkit.Bukkit.getWorld("world").getBlockAt(0, 64, 0).getType());
        exec("Al click 25");
        // Slot 25 gives Al an armor stand item, which lands in hotbar slot 0.
        assertEquals(Material.ARMOR_STAND, server.getPlayer("Al").getInventory().getItem(0).getType());
    }

    @Test
    void slotLockKeepsTheStandsItemUntilFreed() {
        ArmorStand as = stand();
        as.getEquipment().setItemInMainHand(new ItemStack(Material.STICK));
        StandinPlayer al = join("Al", true);
        exec("Al /nexustools");
        exec("Al click 26");
        assertEquals("Slots: gesperrt", al.getLastSubtitle());
        exec("Al close");
        // With the slots locked, interacting with the stand leaves the stick in its hand.
        exec("Al interact " + as.getUniqueId());
        assertEquals(Material.STICK, as.getEquipment().getItemInMainHand().getType());
        exec("Al /nexustools");
        exec("Al click 26");
        assertEquals("Slots: frei", al.getLastSubtitle());
        exec("Al close");
        // Once the slots are freed, the same interaction moves the stick into Al's main hand.
        exec("Al interact " + as.getUniqueId());
        assertEquals(Material.STICK, al.getInventory().getItemInMainHand().getType());
    }

    @Test
    void poseMenuPartAxisDyeChangesAngle() {
        ArmorStand as = stand();
        join("Al", true);
        exec("Al /nexustools");
        exec("Al click 4");
        assertEquals("Pose: Körperteil wählen", title());
        // Slot 14 of the part menu picks the left arm, and its axis screen names the part
        // L_ARM_ROT.
        exec("Al click 14");
        assertEquals("Achsen: L_ARM_ROT", title());
        double x = as.getLeftArmPose().getX(), y = as.getLeftArmPose().getY(), z = as.getLeftArmPose().getZ();
        // Slots 11, 13 and 15 change X, Y and Z. A plain click adds 15 degrees, a right click
        // subtracts 15, and a shift click adds 1. From a start of x, y, z the pose becomes
        // x+0.2618, y-0.2618 and z+0.01745 radians.
        exec("Al click 11");
        exec("Al click 13 right");
        exec("Al click 15 shift");
        // Pose angles are stored as radians in doubles, so they are compared with a 1e-9
        // tolerance.
        assertEquals(x + Math.toRadians(15), as.getLeftArmPose().getX(), 1e-9);
        assertEquals(y - Math.toRadians(15), as.getLeftArmPose().getY(), 1e-9);
        assertEquals(z + Math.toRadians(1), as.getLeftArmPose().getZ(), 1e-9);
        // Slot 22 goes back to the part menu and slot 28 picks the left leg, whose X takes the
        // same 15 degree step.
        exec("Al click 22");
        exec("Al click 28");
        double leg = as.getLeftLegPose().getX();
        exec("Al click 11");
        assertEquals(leg + Math.toRadians(15), as.getLeftLegPose().getX(), 1e-9);
        exec("Al click 22");
        // Slot 40 of the part menu returns to the main editor screen.
        exec("Al click 40");
        assertEquals("Nexus ArmorStand Editor", title());
    }

    @Test
    void renameThroughChatAndCancel() {
        ArmorStand as = stand();
        StandinPlayer al = join("Al", true);
        exec("Al /nexustools");
        // In the main editor, slot 22 starts the rename and shows the "Name eingeben" title
        // prompt.
        exec("Al click 22");
        assertEquals("Name eingeben", al.getLastTitle());
        // The & colour code in the chat text is turned into §, so "&aHeld" becomes "§aHeld".
        exec("Al chat &aHeld");
        // One tick passes before the name is read, so any change queued onto the server thread has
        // been applied.
        exec("tick 1");
        assertEquals("§aHeld", as.getCustomName());
        assertTrue(as.isCustomNameVisible());
        assertEquals("Nexus ArmorStand Editor", title());
        exec("Al click 22");
        // The word "abbrechen" cancels the rename, so the name set above stays.
        exec("Al chat abbrechen");
        exec("tick 1");
        assertEquals("§aHeld", as.getCustomName());
        assertTrue(said(al).contains("Namensänderung abgebrochen."));
        // After the cancel, Al's chat is no longer taken as a name and reaches chat as a normal
        // message.
        exec("Al chat hallo");
        assertTrue(said(al).contains("<Al> hallo"));
    }
}
