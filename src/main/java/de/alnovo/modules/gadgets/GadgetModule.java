/*
 * Runs a lobby gadget system: balloons, hats, pets, particle auras, shield zones and several
 * one-shot fun effects. onEnable registers the class as a listener and starts a one-tick timer
 * that drives every running gadget. Chest menus are marked by a shared title prefix;
 * onInventoryClick picks the action by exact title, then by item material or display name. Gadget
 * items handed out from the fun menu are later recognised in onInteract and onFish by the same
 * display names, with per-player cooldowns. removeGadgets clears one player's state, on the Stopp
 * button or on quit, and onDisable clears everyone's.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One object serves as both the module hook and the event listener. All per-player state lives in
 * the UUID-keyed maps below. Every task here is scheduled with runTaskTimer or runTaskLater, so
 * the maps are only touched from event handlers and synchronous scheduler tasks.
 */
public class GadgetModule implements de.alnovo.api.Module, Listener {

    /**
     * Holds scheduler task ids keyed by player. removeGadgets takes the player's entry out and
     * cancels that task.
     */
    private final Map<UUID, Integer> discoTasks = new HashMap<>();
    /**
     * Holds at most one balloon per player. The click handler removes the old balloon before it
     * stores a new one, and the tick timer calls update on every value.
     */
    private final Map<UUID, Balloon> activeBalloons = new HashMap<>();
    /**
     * Holds each player's chosen aura. The tick timer calls update only for online players who
     * have an entry, and choosing another aura replaces the entry.
     */
    private final Map<UUID, ParticleEffect> activeEffects = new HashMap<>();
    /**
     * Holds players whose shield zone is switched on. The fun menu toggles membership, and the
     * tick timer runs ShieldTask.handleShield for every online member.
     */
    private final Set<UUID> activeShields = new HashSet<>();

    /**
     * Stores the time of the last successful use in milliseconds. A player with no entry counts as
     * last used at time 0, so the first use always passes.
     */
    private final Map<UUID, Long> meteorCooldowns = new HashMap<>();
    private final Map<UUID, Long> freezeCooldowns = new HashMap<>();
    /**
     * Sets 15 s for the meteor and 10 s for the freeze ray. The fun menu and item lore show the
     * same figures.
     */
    private static final long METEOR_CD_MS = 15000;
    private static final long FREEZE_CD_MS = 10000;

    /**
     * Returns true and stamps the current time only when the cooldown has run out. Otherwise it
     * reports the time left in whole seconds and plays a low note, leaving the stored time
     * unchanged. A refused attempt therefore never extends the wait. Example: with duration 10000
     * ms and last use 3200 ms ago, remaining is 6800 and the message says 7s.
     */
    private boolean checkAndSetCooldown(Player player, Map<UUID, Long> cdMap, long durationMs, String gadgetName) {
        long now = System.currentTimeMillis();
        long last = cdMap.getOrDefault(player.getUniqueId(), 0L);
        long remaining = durationMs - (now - last);
        if (remaining > 0) {
            // Rounds up so that a remainder such as 200 ms shows as 1s instead of 0s, which would
            // contradict the refusal.
            long secLeft = (long) Math.ceil(remaining / 1000.0);
            player.sendMessage(LangManager.getPrefix() + "§c" + gadgetName + " §7hat noch §e" + secLeft + "s §7Cooldown.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.8f);
            return false;
        }
        cdMap.put(player.getUniqueId(), now);
        return true;
    }

    @Override
    public String getName() {
        return "Gadgets";
    }

    @Override
    public void onEnable() {
        // The listener must be registered before any gadget can react. The pet manager is
        // registered right after, before the timer that calls updatePets starts.
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
        PetManager.register();
        // Tick für Pets, Ballons, Hut-Effekte, Partikel und Schutzzonen
        Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            // Runs every tick, starting after a delay of one tick. Pets and all balloons update
            // first, then each online player's hat particles, aura and shield in that order. Auras
            // and shields only run for players found in their map.
            PetManager.updatePets();
            activeBalloons.values().forEach(Balloon::update);
            // Iterates only over online players. Entries of players who left are not driven here,
            // and onQuit removes them through removeGadgets.
            for (Player p : Bukkit.getOnlinePlayers()) {
                UUID uuid = p.getUniqueId();
                handleSpecialHatEffects(p);
                if (activeEffects.containsKey(uuid)) {
                    activeEffects.get(uuid).update(p);
                }
                if (activeShields.contains(uuid)) {
                    ShieldTask.handleShield(p);
                }
            }
        }, 1L, 1L);
    }

    @EventHandler
    public void onInteractAtEntity(org.bukkit.event.player.PlayerInteractAtEntityEvent event) {
        // Entities tagged nexus_balloon are the balloon entities. Cancelling right-clicks on them
        // keeps players from interacting with a balloon.
        if (event.getRightClicked().getScoreboardTags().contains("nexus_balloon")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onUnleash(org.bukkit.event.player.PlayerUnleashEntityEvent event) {
        // Cancelling the unleash keeps players from detaching the lead from a tagged balloon
        // entity.
        if (event.getEntity().getScoreboardTags().contains("nexus_balloon")) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteract(org.bukkit.event.player.PlayerInteractEvent event) {
        // The item is null for an empty hand. Items without meta or a display name cannot be
        // gadgets, because gadgets are identified only by their exact colour-coded display name.
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName())
            return;

        String name = item.getItemMeta().getDisplayName();

        // Only right-clicks, in the air or on a block, fire a gadget. Left-clicks and physical
        // actions pass through untouched.
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_AIR
                || event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) {
            Player player = event.getPlayer();

            // Gadget-Shield blockiert Freeze-Ray und Meteorit
            if (GadgetShield.isProtected(player)
                    && (name.equals("§b§lFreeze-Ray") || name.equals("§c§lMeteorit"))) {
                // A protected player who is not admin-shielded gets the parkour message. Both
                // cases end the same way: the event is cancelled and nothing fires.
                if (GadgetShield.isAdminShielded(player)) {
                    player.sendMessage(LangManager.getPrefix()
                            + "§cDein Gadget-Schutz ist aktiv. Deaktiviere ihn mit §e/nexus gadgetshield§c.");
                } else {
                    player.sendMessage("§8[§6Parkour§8] §cGadgets können während des Parkours nicht benutzt werden.");
                }
                event.setCancelled(true);
                return;
            }

            if (name.equals("§b§lFreeze-Ray")) {
                // The cancel comes before the cooldown check, so the packed ice is never placed as
                // a block, even when the shot is refused.
                event.setCancelled(true);
                if (checkAndSetCooldown(player, freezeCooldowns, FREEZE_CD_MS, "§b§lFreeze-Ray")) {
                    FreezeRay.shoot(player);
                }
            } else if (name.equals("§6§lPaintball-Gun")) {
                // The Paintball-Gun has no cooldown and fires on every right-click.
                PaintballGun.shoot(player);
                event.setCancelled(true);
            } else if (name.equals("§c§lMeteorit")) {
                // Cancelling before the cooldown check stops the fire charge's own block use, even
                // while the meteor is still cooling down.
                event.setCancelled(true);
                if (checkAndSetCooldown(player, meteorCooldowns, METEOR_CD_MS, "§c§lMeteorit")) {
                    MeteorStrike.launch(player);
                }
            }
        }
    }

    /**
     * Holds the grappling hook's last-use times, with a 3 s cooldown. They work with
     * checkAndSetCooldown like the other two maps, and onQuit clears them.
     */
    private final Map<UUID, Long> grapplingCooldowns = new HashMap<>();
    private static final long GRAPPLING_CD_MS = 3000;

    @EventHandler
    public void onFish(org.bukkit.event.player.PlayerFishEvent event) {
        Player player = event.getPlayer();
        // Only the main-hand item is inspected, and only a fishing rod named exactly like the
        // menu's Enterhaken item counts.
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item.getType() != Material.FISHING_ROD || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName())
            return;
        if (!item.getItemMeta().getDisplayName().equals("§b§lEnterhaken"))
            return;

        // The pull happens only when the hook has landed, is reeled in or caught an entity.
        // Casting, the FISHING state, does nothing, so the player is pulled on retrieval.
        if (event.getState() == org.bukkit.event.player.PlayerFishEvent.State.IN_GROUND ||
                event.getState() == org.bukkit.event.player.PlayerFishEvent.State.REEL_IN ||
                event.getState() == org.bukkit.event.player.PlayerFishEvent.State.CAUGHT_ENTITY) {

            // Guards against a missing hook, because its location is the pull target.
            if (event.getHook() == null)
                return;

            // Gadget-Shield blockiert auch den Enterhaken
            if (GadgetShield.isProtected(player)) {
                // The event is not cancelled, so the rod still reels in normally; only the pull is
                // withheld. Unlike onInteract, this message does not distinguish the admin shield
                // from parkour.
                player.sendMessage(LangManager.getPrefix() + "§cDer Enterhaken ist gerade nicht verfügbar.");
                return;
            }

            // The cooldown is checked after the shield test, so a blocked attempt does not start
            // the 3 s wait.
            if (!checkAndSetCooldown(player, grapplingCooldowns, GRAPPLING_CD_MS, "§b§lEnterhaken"))
                return;

            // Pulls the player toward where the hook was at the moment of the event.
            GrapplingHook.pullPlayer(player, event.getHook().getLocation());
        }
    }

    @EventHandler
    public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent event) {
        // For a frozen player, any change in X or Z resets the target to the starting position.
        // The new look direction is kept, so the player can still turn the camera. A move that
        // only changes Y, such as jumping in place, is not touched. setDirection is applied to the
        // event's from-location and then passed as the new target.
        if (FreezeRay.isFrozen(event.getPlayer().getUniqueId())) {
            if (event.getFrom().getX() != event.getTo().getX() || event.getFrom().getZ() != event.getTo().getZ()) {
                event.setTo(event.getFrom().setDirection(event.getTo().getDirection()));
            }
        }
    }

    /** Besondere Partikel-Effekte für bestimmte Item-Hüte. */
    private void handleSpecialHatEffects(Player p) {
        // An empty helmet slot may be null or AIR; both mean no effect.
        ItemStack hat = p.getInventory().getHelmet();
        if (hat == null || hat.getType() == Material.AIR) return;
        // Spawns one particle per tick between 2.1 and 2.3 blocks above the player's feet. The
        // materials are the hat-menu entries whose lore names an effect: campfire smoke, spawner
        // flames, end-rod sparkle shared by sea lantern and beacon, and enchanting runes. Every
        // other hat has no particles.
        switch (hat.getType()) {
            case CAMPFIRE ->
                p.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, p.getLocation().add(0, 2.2, 0), 1, 0.05, 0.05, 0.05, 0.02);
            case SPAWNER ->
                p.getWorld().spawnParticle(Particle.FLAME, p.getLocation().add(0, 2.1, 0), 1, 0.12, 0.12, 0.12, 0.02);
            case SEA_LANTERN, BEACON ->
                p.getWorld().spawnParticle(Particle.END_ROD, p.getLocation().add(0, 2.1, 0), 1, 0.1, 0.1, 0.1, 0.03);
            case ENCHANTING_TABLE ->
                p.getWorld().spawnParticle(Particle.ENCHANT, p.getLocation().add(0, 2.3, 0), 1, 0.2, 0.2, 0.2, 0.5);
            default -> {}
        }
    }

    /**
     * These titles identify the menus. onInventoryClick compares them with equals, and the shared
     * start "§b§lGadgets" is what marks an inventory as a gadget menu at all. The three pet titles
     * and PARTICLE_TITLE also share the start "§b§lGadgets §8- §d", which the nether-star check
     * relies on.
     */
    private final String MAIN_TITLE = "§b§lGadgets §8- §7Menü";
    private final String BALLOON_TITLE = "§b§lGadgets §8- §eBallons";
    private final String PARTICLE_TITLE = "§b§lGadgets §8- §dPartikel";
    private final String FUN_TITLE = "§b§lGadgets §8- §6Lustiges";
    private final String HAT_TITLE = "§b§lGadgets §8- §aHüte & Köpfe";
    private final String PET_TITLE = "§b§lGadgets §8- §dBegleiter";
    private final String PET2_TITLE = "§b§lGadgets §8- §dBegleiter §7(2)";
    private final String PET3_TITLE = "§b§lGadgets §8- §dBegleiter §7(3)";

    public void openGUI(Player player) {
        // A 27-slot menu has three rows. fillEdges fills the top and bottom rows and the outer
        // columns, leaving slots 10–16 for the categories.
        Inventory gui = Bukkit.createInventory(null, 27, MAIN_TITLE);
        fillEdges(gui);

        // Clicks in this menu are resolved by material alone. Each of lead, golden helmet, bone,
        // firework rocket, nether star and barrier may appear only once here.
        gui.setItem(10, createItem(Material.LEAD, "§e§lBallons", "§7Wähle einen fliegenden Begleiter"));
        gui.setItem(11, createItem(Material.GOLDEN_HELMET, "§a§lHüte", "§7Setze dir etwas auf den Kopf"));
        gui.setItem(13, createItem(Material.BONE, "§d§lBegleiter", "§7Echte Tiere, die dir folgen"));
        gui.setItem(15, createItem(Material.FIREWORK_ROCKET, "§6§lLustiges", "§7Witzige Effekte"));
        gui.setItem(16, createItem(Material.NETHER_STAR, "§d§lPartikel", "§7Magische Auren & Effekte"));

        // Slot 22 lies in the bottom border row, so the barrier replaces the glass pane that
        // fillEdges put there.
        gui.setItem(22, createItem(Material.BARRIER, "§c§lStopp", "§7Alle Gadgets entfernen"));

        player.openInventory(gui);
    }

    private void openHatGUI(Player player) {
        // The 45-slot, five-row menu leaves the 21 inner slots 10–16, 19–25 and 28–34, and all 21
        // are used for hats.
        Inventory gui = Bukkit.createInventory(null, 45, HAT_TITLE);
        fillEdges(gui);

        // Any non-pane item clicked in this menu becomes the hat, passed as its material and
        // display name. A new entry therefore needs no extra click handling.
        gui.setItem(10, createItem(Material.JACK_O_LANTERN, "§6Kürbis-Hut", "§7Es ist immer Halloween!"));
        gui.setItem(11, createItem(Material.SEA_LANTERN, "§bMeeres-Leuchten", "§7§oEffekt: Glitzern"));
        gui.setItem(12, createItem(Material.GLOWSTONE, "§eGlowstone-Kopf", "§7Werde zur Lampe"));
        gui.setItem(13, createItem(Material.TNT, "§cExplosiv-Hut", "§7Vorsicht, heiß!"));
        gui.setItem(14, createItem(Material.GLASS, "§fAstronaut", "§7Bereit für den Mond?"));
        gui.setItem(15, createItem(Material.DRAGON_HEAD, "§5Enderdrache", "§7Der König der Lüfte"));
        gui.setItem(16, createItem(Material.CAKE, "§dKuchen-Kopf", "§7Jeder mag Kuchen!"));

        gui.setItem(19, createItem(Material.SLIME_BLOCK, "§aGlibber-Block", "§7Ziemlich klebrig..."));
        gui.setItem(20, createItem(Material.MELON, "§aMelonen-Helm", "§7Frisch und saftig"));
        gui.setItem(21, createItem(Material.HAY_BLOCK, "§eStrohhut", "§7Sommer auf dem Land"));
        gui.setItem(22, createItem(Material.SPAWNER, "§8Monster-Käfig", "§7§oEffekt: Flammen"));
        gui.setItem(23, createItem(Material.CRAFTING_TABLE, "§6Werkbank", "§7Immer am Basteln"));
        gui.setItem(24, createItem(Material.BOOKSHELF, "§fBücherregal", "§7Ein wahrer Schlaukopf"));
        gui.setItem(25, createItem(Material.HONEY_BLOCK, "§6Honig-Hut", "§7Süß und klebrig"));

        gui.setItem(28, createItem(Material.GOLD_BLOCK, "§6Gold-Bonze", "§7Zeig was du hast"));
        gui.setItem(29, createItem(Material.DIAMOND_ORE, "§bDiamant-Erz", "§7Bau mich bloß nicht ab!"));
        gui.setItem(30, createItem(Material.BEACON, "§fLeuchtfeuer", "§7§oEffekt: Glitzern"));
        gui.setItem(31, createItem(Material.CONDUIT, "§3Auge des Meeres", "§7Die Macht von Atlantis"));
        gui.setItem(32, createItem(Material.ENCHANTING_TABLE, "§dMagier", "§7§oEffekt: Runen"));
        gui.setItem(33, createItem(Material.CAMPFIRE, "§cHeißer Kopf", "§7§oEffekt: Rauch"));
        gui.setItem(34, createItem(Material.SKELETON_SKULL, "§7Skelett", "§7Ein wenig gruselig"));

        // The arrow is named Zurück, and the navigation branch sends it to the main menu, because
        // this title is not a pet page.
        gui.setItem(36, createItem(Material.ARROW, "§7Zurück", "§8Zum Hauptmenü"));
        gui.setItem(40, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));

        player.openInventory(gui);
    }

    private void openPetGUI(Player player) {
        // Page 1 of the pets is a 54-slot, six-row menu. The inner rows hold 28 pets, and the
        // bottom border row holds the navigation.
        Inventory gui = Bukkit.createInventory(null, 54, PET_TITLE);
        fillEdges(gui);

        // Zeile 1 (Slots 10-16) - Babys
        gui.setItem(10, createItem(Material.BONE, "§fBaby-Wolf", "§7Ein kleiner treuer Begleiter"));
        // Pets are matched by display name, not material, in the PET_TITLE branch. Both wolf
        // variants can therefore share BONE. A name changed here must be changed identically
        // there.
        gui.setItem(11, createItem(Material.BONE, "§7Baby-Ashen Wolf", "§7Ein kleiner Aschen-Wolf"));
        gui.setItem(12, createItem(Material.CAT_SPAWN_EGG, "§6Baby-Katze", "§7Ein kleiner Schmusefreund"));
        gui.setItem(13, createItem(Material.PANDA_SPAWN_EGG, "§aBaby-Panda", "§7Ein kleiner Flauschball"));
        gui.setItem(14, createItem(Material.FOX_SPAWN_EGG, "§6Baby-Fuchs", "§7Ein kleiner Schlaukopf"));
        gui.setItem(15, createItem(Material.FROG_SPAWN_EGG, "§aBaby-Frosch", "§7Ein kleiner Hopsfreund"));
        gui.setItem(16, createItem(Material.TURTLE_SPAWN_EGG, "§2Baby-Schildkröte", "§7Ein kleiner Panzenträger"));

        // Zeile 3 (Slots 28-34) - Babys
        gui.setItem(28, createItem(Material.FOX_SPAWN_EGG, "§bBaby-Schneefuchs", "§7Ein kleiner Schnee-Fuchs"));
        // The third row is written before the second, which has no effect: every slot is addressed
        // directly.
        gui.setItem(29, createItem(Material.RABBIT_SPAWN_EGG, "§fBaby-Kaninchen", "§7Ein kleiner Flitzer"));
        gui.setItem(30, createItem(Material.AXOLOTL_SPAWN_EGG, "§dBaby-Axolotl", "§7Ein kleiner Wasserfreund"));
        gui.setItem(31, createItem(Material.OCELOT_SPAWN_EGG, "§6Baby-Ozelot", "§7Ein kleiner Schleicher"));
        gui.setItem(32, createItem(Material.POLAR_BEAR_SPAWN_EGG, "§fBaby-Eisbär", "§7Ein kleiner Eisbär"));
        gui.setItem(33, createItem(Material.BEE_SPAWN_EGG, "§eBaby-Biene", "§7Eine kleine Biene"));
        gui.setItem(34, createItem(Material.CHICKEN_SPAWN_EGG, "§fKüken", "§7Ein kleines Huhn"));

        // Zeile 2 (Slots 19-25) - Erwachsene 1
        gui.setItem(19, createItem(Material.BONE, "§fWolf", "§7Ein treuer Begleiter"));
        gui.setItem(20, createItem(Material.BONE, "§7Ashen Wolf", "§7Ein seltener Aschen-Wolf"));
        gui.setItem(21, createItem(Material.CAT_SPAWN_EGG, "§6Katze", "§7Ein verschmuster Freund"));
        gui.setItem(22, createItem(Material.PANDA_SPAWN_EGG, "§aPanda", "§7Ein gemütlicher Zeitgenosse"));
        gui.setItem(23, createItem(Material.FOX_SPAWN_EGG, "§6Fuchs", "§7Ein schlauer Begleiter"));
        gui.setItem(24, createItem(Material.FROG_SPAWN_EGG, "§aFrosch", "§7Ein echter Hopsmeister"));
        gui.setItem(25, createItem(Material.TURTLE_SPAWN_EGG, "§2Schildkröte", "§7Gemütlich und gelassen"));

        // Zeile 4 (Slots 37-43) - Erwachsene 2
        gui.setItem(37, createItem(Material.FOX_SPAWN_EGG, "§bSchneefuchs", "§7Ein Fuchs aus kalten Biomen"));
        gui.setItem(38, createItem(Material.RABBIT_SPAWN_EGG, "§fKaninchen", "§7Ein schneller Hopper"));
        gui.setItem(39, createItem(Material.AXOLOTL_SPAWN_EGG, "§dAxolotl", "§7Ein seltener Wasserfreund"));
        gui.setItem(40, createItem(Material.OCELOT_SPAWN_EGG, "§6Ozelot", "§7Ein wachsamer Begleiter"));
        gui.setItem(41, createItem(Material.POLAR_BEAR_SPAWN_EGG, "§fEisbär", "§7Ein starker Eisbär"));
        gui.setItem(42, createItem(Material.BEE_SPAWN_EGG, "§eBiene", "§7Eine fleißige Biene"));
        gui.setItem(43, createItem(Material.CHICKEN_SPAWN_EGG, "§fHuhn", "§7Ein gackerndes Huhn"));

        // Both arrows use the same material. Only their display names, Zurück and Weiter, decide
        // whether the click goes back to the main menu or on to page 2.
        gui.setItem(45, createItem(Material.ARROW, "§7Zurück", "§8Zum Hauptmenü"));
        gui.setItem(49, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));
        gui.setItem(53, createItem(Material.ARROW, "§7Weiter", "§8Seite 2"));

        player.openInventory(gui);
    }

    private void openPetGUI2(Player player) {
        // Page 2 only holds the baby and adult armadillo, in the PET2_TITLE branch's name list.
        Inventory gui = Bukkit.createInventory(null, 54, PET2_TITLE);
        fillEdges(gui);

        // Gürteltiere
        gui.setItem(19, createItem(Material.ARMADILLO_SPAWN_EGG, "§7Baby-Armadillo", "§7Ein kleiner Gürteltier"));
        // Page 2 puts the adult directly below the baby, in column 1 of rows 3 and 4.
        gui.setItem(28, createItem(Material.ARMADILLO_SPAWN_EGG, "§7Armadillo", "§7Ein Gürteltier"));

        // Navigation: zurück zu Seite 1, Hauptmenü, weiter zu Seite 3.
        gui.setItem(45, createItem(Material.ARROW, "§7Zurück", "§8Seite 1"));
        gui.setItem(49, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));
        // The Weiter arrow on this page leads to page 3 because the title equals PET2_TITLE.
        gui.setItem(53, createItem(Material.ARROW, "§7Weiter", "§8Seite 3"));

        player.openInventory(gui);
    }

    private void openPetGUI3(Player player) {
        // Page 3 has no Weiter arrow, so it is the last page. Its pets are spawned as adults only.
        Inventory gui = Bukkit.createInventory(null, 54, PET3_TITLE);
        fillEdges(gui);

        // Weitere Mob-Pets
        gui.setItem(19, createItem(Material.PARROT_SPAWN_EGG, "§cPapagei", "§7Ein bunter Begleiter"));
        gui.setItem(20, createItem(Material.ALLAY_SPAWN_EGG, "§bAllay", "§7Ein magischer Helfer"));
        gui.setItem(21, createItem(Material.SNIFFER_SPAWN_EGG, "§aSniffer", "§7Ein uraltes Tier"));

        // The Zurück arrow under PET3_TITLE opens page 2, not the main menu.
        gui.setItem(45, createItem(Material.ARROW, "§7Zurück", "§8Seite 2"));
        gui.setItem(49, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));

        player.openInventory(gui);
    }

    private void openBalloonGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 45, BALLOON_TITLE);
        fillEdges(gui);

        // Wool types als Balloons
        Material[] wools = {
                Material.WHITE_WOOL, Material.ORANGE_WOOL, Material.MAGENTA_WOOL, Material.LIGHT_BLUE_WOOL,
                Material.YELLOW_WOOL, Material.LIME_WOOL, Material.PINK_WOOL, Material.GRAY_WOOL,
                Material.CYAN_WOOL, Material.PURPLE_WOOL, Material.BLUE_WOOL, Material.BROWN_WOOL,
                Material.GREEN_WOOL, Material.RED_WOOL
        };

        // Wools are placed row by row in the inner slots, skipping the border columns. Trace for
        // the 14 wools: slots 10–16 take seven, then slot 17 jumps to 19, and 19–25 take the other
        // seven. The jump from 26 to 28 would only matter with more than 14 wools, and up to 21
        // fit.
        int slot = 10;
        for (Material m : wools) {
            if (slot == 17)
                slot = 19;
            if (slot == 26)
                slot = 28;
            // The label comes from the material name with its suffix removed. For example,
            // LIGHT_BLUE_WOOL shows as "Ballon: LIGHT_BLUE".
            gui.setItem(slot++, createItem(m, "§fBallon: " + m.name().replace("_WOOL", ""), "§7Klicke zum Ausrüsten"));
        }

        gui.setItem(36, createItem(Material.ARROW, "§7Zurück", "§8Zum Hauptmenü"));
        gui.setItem(40, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));

        player.openInventory(gui);
    }

    private void openParticleGUI(Player player) {
        // The 36-slot, four-row menu leaves inner slots 10–16 and 19–25.
        Inventory gui = Bukkit.createInventory(null, 36, PARTICLE_TITLE);
        fillEdges(gui);

        gui.setItem(11, createItem(Material.POPPY, "§cHerzchen-Aura", "§7Verbreite Liebe in der Lobby"));
        gui.setItem(13, createItem(Material.BLAZE_POWDER, "§6Flammen-Ring", "§7Lass es brennen!"));
        gui.setItem(15, createItem(Material.WATER_BUCKET, "§bRegenwolke", "§7Deine persönliche Abkühlung"));

        gui.setItem(27, createItem(Material.ARROW, "§7Zurück", "§8Zum Hauptmenü"));
        gui.setItem(31, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));

        player.openInventory(gui);
    }

    private void openFunGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 36, FUN_TITLE);
        fillEdges(gui);

        // Clicks here are resolved by material within FUN_TITLE. Tools are handed out as new items
        // whose display names must equal those checked in onInteract and onFish. The cooldowns
        // shown, 3, 10 and 15 s, match the constants in this class.
        gui.setItem(10, createItem(Material.FISHING_ROD, "§b§lEnterhaken", "§7Zieh dich durch die Luft! §8(3s CD)"));
        gui.setItem(11, createItem(Material.PACKED_ICE, "§b§lFreeze-Ray", "§7Friere andere ein! §8(10s CD)"));
        gui.setItem(12, createItem(Material.GOLDEN_HOE, "§6§lPaintball-Gun", "§7Male die Lobby bunt aus!"));
        gui.setItem(13, createItem(Material.FEATHER, "§f§lMini-Tornado", "§7Wirbele dich herum!"));
        gui.setItem(14, createItem(Material.FIRE_CHARGE, "§c§lMeteorit", "§7Lass es krachen! §8(15s CD)"));
        // The shield entry toggles: a second click switches the zone off again.
        gui.setItem(15, createItem(Material.SHIELD, "§5§lSchutzzone", "§7Halte andere auf Distanz"));
        gui.setItem(16, createItem(Material.EGG, "§f§lChicken-Rain", "§7Gack-Gack! Hühner überall!"));

        // Neue Spaß-Gadgets (Reihe darunter)
        gui.setItem(19, createItem(Material.SLIME_BALL, "§a§lMob-Party", "§7Lustige Mini-Mobs tanzen um dich!"));
        gui.setItem(20, createItem(Material.NOTE_BLOCK, "§d§lTanz-Emote", "§7Führe einen Tanz auf!"));
        gui.setItem(21, createItem(Material.FIREWORK_ROCKET, "§c§lKonfetti-Kanone", "§7Schieße Konfetti in die Luft!"));
        gui.setItem(22, createItem(Material.TNT, "§c§lFake-TNT", "§7Täusche andere mit einer harmlosen Explosion!"));

        gui.setItem(27, createItem(Material.ARROW, "§7Zurück", "§8Zum Hauptmenü"));
        gui.setItem(31, createItem(Material.NETHER_STAR, "§7Hauptmenü", "§8Zum Gadget-Hauptmenü"));

        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Inventories without the gadget prefix are left entirely alone.
        if (!title.startsWith("§b§lGadgets"))
            return;

        // The click is cancelled in every gadget menu before anything else, so no item, not even a
        // glass pane, can be taken out.
        event.setCancelled(true);
        // The cast assumes only players click in these menus.
        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        // Clicks on empty slots do nothing further, but they stay cancelled.
        if (item == null || item.getType() == Material.AIR)
            return;

        // Seitennavigation: Zurück/Weiter zwischen den Pet-Seiten (6 Reihen)
        if (item.getType() == Material.ARROW) {
            // A nameless arrow gets an empty name, which matches neither Weiter nor Zurück and
            // falls through to the later branches.
            String displayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName()
                    : "";
            // Weiter only acts on pet pages 1 and 2. Anywhere else the click falls through to the
            // later checks.
            if (displayName.equals("§7Weiter")) {
                if (title.equals(PET_TITLE)) {
                    openPetGUI2(player);
                    return;
                }
                if (title.equals(PET2_TITLE)) {
                    openPetGUI3(player);
                    return;
                }
            }
            // Zurück goes back one pet page on pages 2 and 3. On every other gadget menu it opens
            // the main menu. Example: the hat menu's arrow leads to the main menu.
            if (displayName.equals("§7Zurück")) {
                if (title.equals(PET2_TITLE)) {
                    openPetGUI(player);
                    return;
                }
                if (title.equals(PET3_TITLE)) {
                    openPetGUI2(player);
                    return;
                }
                openGUI(player);
                return;
            }
        }

        // Back Buttons (inkl. PET2_TITLE, PET3_TITLE und HAT_TITLE → alle zurück zum
        // Hauptmenü)
        if ((item.getType() == Material.NETHER_STAR && title.startsWith("§b§lGadgets §8- §d"))
                || (item.getType() == Material.NETHER_STAR && title.equals(HAT_TITLE))
                || (item.getType() == Material.NETHER_STAR && title.equals(BALLOON_TITLE))
                || (item.getType() == Material.NETHER_STAR && title.equals(PARTICLE_TITLE))
                || (item.getType() == Material.NETHER_STAR && title.equals(FUN_TITLE))) {
            // A nether star returns to the main menu from every submenu. The "§d" start covers the
            // three pet pages and the particle menu. The main menu's title continues with §7, so
            // its own nether star skips this branch and opens the particle menu below.
            openGUI(player);
        } else if (title.equals(MAIN_TITLE)) {
            // In the main menu, only the material decides the action. Clicks on glass panes match
            // no case and do nothing.
            if (item.getType() == Material.LEAD)
                openBalloonGUI(player);
            else if (item.getType() == Material.GOLDEN_HELMET)
                openHatGUI(player);
            else if (item.getType() == Material.BONE)
                openPetGUI(player);
            else if (item.getType() == Material.NETHER_STAR)
                openParticleGUI(player);
            else if (item.getType() == Material.FIREWORK_ROCKET)
                openFunGUI(player);
            else if (item.getType() == Material.BARRIER) {
                // Gadgets are removed first, then the menu is closed.
                removeGadgets(player);
                player.closeInventory();
            }
        } else if (title.equals(HAT_TITLE)) {
            // Glass panes are ignored. Arrows and nether stars never get this far, because the
            // earlier branches handle them.
            if (item.getType() == Material.GRAY_STAINED_GLASS_PANE)
                return;
            // Falls back to the material name if an item has no display name.
            String hatName = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName()
                    : item.getType().name();
            HatManager.setHat(player, item.getType(), hatName);
            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 1f, 1f);
            player.closeInventory();
        } else if (title.equals(PET_TITLE)) {
            String displayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName()
                    : "";
            // The flag turns false for any unrecognised name, such as a glass pane, so the menu
            // stays open without a message.
            boolean spawned = true;
            // Each name maps to an entity-type string and a baby flag, and for some to a variant
            // ("ASHEN", "SNOW"), which PetManager.spawnEntityPet receives.
            if (displayName.equals("§fBaby-Wolf"))
                PetManager.spawnEntityPet(player, "WOLF", true);
            else if (displayName.equals("§fWolf"))
                PetManager.spawnEntityPet(player, "WOLF", false);
            else if (displayName.equals("§7Baby-Ashen Wolf"))
                PetManager.spawnEntityPet(player, "WOLF", true, "ASHEN");
            else if (displayName.equals("§7Ashen Wolf"))
                PetManager.spawnEntityPet(player, "WOLF", false, "ASHEN");
            else if (displayName.equals("§6Baby-Katze"))
                PetManager.spawnEntityPet(player, "CAT", true);
            else if (displayName.equals("§6Katze"))
                PetManager.spawnEntityPet(player, "CAT", false);
            else if (displayName.equals("§aBaby-Panda"))
                PetManager.spawnEntityPet(player, "PANDA", true);
            else if (displayName.equals("§aPanda"))
                PetManager.spawnEntityPet(player, "PANDA", false);
            else if (displayName.equals("§6Baby-Fuchs"))
                PetManager.spawnEntityPet(player, "FOX", true);
            else if (displayName.equals("§6Fuchs"))
                PetManager.spawnEntityPet(player, "FOX", false);
            else if (displayName.equals("§bBaby-Schneefuchs"))
                PetManager.spawnEntityPet(player, "FOX", true, "SNOW");
            else if (displayName.equals("§bSchneefuchs"))
                PetManager.spawnEntityPet(player, "FOX", false, "SNOW");
            else if (displayName.equals("§6Baby-Ozelot"))
                PetManager.spawnEntityPet(player, "OCELOT", true);
            else if (displayName.equals("§6Ozelot"))
                PetManager.spawnEntityPet(player, "OCELOT", false);
            else if (displayName.equals("§aBaby-Frosch"))
                PetManager.spawnEntityPet(player, "FROG", true);
            else if (displayName.equals("§aFrosch"))
                PetManager.spawnEntityPet(player, "FROG", false);
            else if (displayName.equals("§2Baby-Schildkröte"))
                PetManager.spawnEntityPet(player, "TURTLE", true);
            else if (displayName.equals("§2Schildkröte"))
                PetManager.spawnEntityPet(player, "TURTLE", false);
            else if (displayName.equals("§fBaby-Kaninchen"))
                PetManager.spawnEntityPet(player, "RABBIT", true);
            else if (displayName.equals("§fKaninchen"))
                PetManager.spawnEntityPet(player, "RABBIT", false);
            else if (displayName.equals("§dBaby-Axolotl"))
                PetManager.spawnEntityPet(player, "AXOLOTL", true);
            else if (displayName.equals("§dAxolotl"))
                PetManager.spawnEntityPet(player, "AXOLOTL", false);
            else if (displayName.equals("§fBaby-Eisbär"))
                PetManager.spawnEntityPet(player, "POLAR_BEAR", true);
            else if (displayName.equals("§fEisbär"))
                PetManager.spawnEntityPet(player, "POLAR_BEAR", false);
            else if (displayName.equals("§eBaby-Biene"))
                PetManager.spawnEntityPet(player, "BEE", true);
            else if (displayName.equals("§eBiene"))
                PetManager.spawnEntityPet(player, "BEE", false);
            else if (displayName.equals("§fKüken"))
                PetManager.spawnEntityPet(player, "CHICKEN", true);
            else if (displayName.equals("§fHuhn"))
                PetManager.spawnEntityPet(player, "CHICKEN", false);
            else if (displayName.equals("§7Baby-Armadillo"))
                PetManager.spawnEntityPet(player, "ARMADILLO", true);
            else if (displayName.equals("§7Armadillo"))
                PetManager.spawnEntityPet(player, "ARMADILLO", false);
            else
                spawned = false;
            // The confirmation and the closing happen only after a recognised pet name.
            if (spawned) {
                player.sendMessage(LangManager.getPrefix() + "§dDein Pet wurde gerufen!");
                player.closeInventory();
            }
        } else if (title.equals(PET2_TITLE)) {
            String displayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName()
                    : "";
            boolean spawned = true;
            // Page 2 resolves only the two armadillo names; everything else leaves the menu open.
            if (displayName.equals("§7Baby-Armadillo"))
                PetManager.spawnEntityPet(player, "ARMADILLO", true);
            else if (displayName.equals("§7Armadillo"))
                PetManager.spawnEntityPet(player, "ARMADILLO", false);
            else
                spawned = false;
            if (spawned) {
                player.sendMessage(LangManager.getPrefix() + "§dDein Pet wurde gerufen!");
                player.closeInventory();
            }
        } else if (title.equals(PET3_TITLE)) {
            String displayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName()
                    : "";
            boolean spawned = true;
            // Neue Mob-Pets sind immer erwachsen (kein Baby-Flag) gespawnt.
            if (displayName.equals("§cPapagei")) {
                PetManager.spawnEntityPet(player, "PARROT", false);
            } else if (displayName.equals("§bAllay")) {
                PetManager.spawnEntityPet(player, "ALLAY", false);
            } else if (displayName.equals("§aSniffer")) {
                PetManager.spawnEntityPet(player, "SNIFFER", false);
            } else {
                spawned = false;
            }
            if (spawned) {
                player.sendMessage(LangManager.getPrefix() + "§dDein Pet wurde gerufen!");
                player.closeInventory();
            }
        } else if (title.equals(BALLOON_TITLE)) {
            // The material name must end in _WOOL, so panes, arrows and stars never create a
            // balloon.
            if (item.getType().toString().endsWith("_WOOL")) {
                // The previous balloon is removed before it is replaced, so a player never has
                // two.
                if (activeBalloons.containsKey(player.getUniqueId())) {
                    activeBalloons.get(player.getUniqueId()).remove();
                }
                // The new balloon gets the player and the clicked wool colour. From then on, the
                // tick timer updates it.
                activeBalloons.put(player.getUniqueId(), new Balloon(player, item.getType()));
                player.sendMessage(LangManager.getPrefix() + "§aBallon aktiviert!");
                player.closeInventory();
            }
        } else if (title.equals(PARTICLE_TITLE)) {
            // put replaces any running aura, so a player has at most one. The effect is chosen by
            // the string key passed to ParticleEffect.
            if (item.getType() == Material.POPPY)
                activeEffects.put(player.getUniqueId(), new ParticleEffect("hearts"));
            else if (item.getType() == Material.BLAZE_POWDER)
                activeEffects.put(player.getUniqueId(), new ParticleEffect("flames"));
            else if (item.getType() == Material.WATER_BUCKET)
                activeEffects.put(player.getUniqueId(), new ParticleEffect("cloud"));
            else
                return;

            // Sent only when one of the effects above was set; the border panes do nothing.
            player.sendMessage(LangManager.getPrefix() + "§aPartikel aktiviert!");
            player.closeInventory();
        } else if (title.equals(FUN_TITLE)) {
            // Each fun action closes the menu after it runs. Materials without a case, such as
            // panes, leave the menu open.
            if (item.getType() == Material.EGG) {
                // Chicken rain is started for this player only; this class keeps no state for it.
                ChickenRain.start(player);
                player.sendMessage(LangManager.getPrefix() + "§fHühnerregen gestartet!");
                player.closeInventory();
            } else if (item.getType() == Material.FISHING_ROD) {
                // The handed-out rod's lore differs from the menu entry, but onFish checks only
                // the display name and material.
                player.getInventory().addItem(createItem(Material.FISHING_ROD, "§b§lEnterhaken",
                        "§7Rechtsklick zum Katapultieren §8(3s CD)"));
                player.closeInventory();
            } else if (item.getType() == Material.PACKED_ICE) {
                // The name given here is what onInteract compares against to fire the freeze ray.
                player.getInventory().addItem(
                        createItem(Material.PACKED_ICE, "§b§lFreeze-Ray", "§7Rechtsklick zum Einfrieren §8(10s CD)"));
                player.closeInventory();
            } else if (item.getType() == Material.GOLDEN_HOE) {
                // The name given here is what onInteract compares against to fire the
                // Paintball-Gun.
                player.getInventory().addItem(
                        createItem(Material.GOLDEN_HOE, "§6§lPaintball-Gun", "§7Rechtsklick zum Schießen"));
                player.closeInventory();
            } else if (item.getType() == Material.FIRE_CHARGE) {
                // The name given here is what onInteract compares against to launch the meteor.
                player.getInventory().addItem(
                        createItem(Material.FIRE_CHARGE, "§c§lMeteorit", "§7Rechtsklick zum Markieren §8(15s CD)"));
                player.closeInventory();
            } else if (item.getType() == Material.SHIELD) {
                // The toggle's result is reported as a chat message.
                if (activeShields.contains(player.getUniqueId())) {
                    activeShields.remove(player.getUniqueId());
                    player.sendMessage(LangManager.getPrefix() + "§cSchutzzone deaktiviert.");
                } else {
                    activeShields.add(player.getUniqueId());
                    player.sendMessage(LangManager.getPrefix() + "§5Schutzzone aktiviert!");
                }
                player.closeInventory();
            } else if (item.getType() == Material.FEATHER) {
                // Mini-Tornado: 20 Ticks lang Drehung um je 36° mit leichtem Auftrieb.
                new org.bukkit.scheduler.BukkitRunnable() {
                            // Each tornado gets its own counter, so several can run at once.
                            int ticks = 0;

                            @Override
                            public void run() {
                                // After 20 runs the timer cancels itself.
                                if (ticks < 20) {
                                    // Each tick adds 36° to the current yaw. Twenty ticks give
                                    // 720°, two full turns in about one second.
                                    float yaw = player.getLocation().getYaw() + 36;
                                    org.bukkit.Location loc = player.getLocation().clone();
                                    loc.setYaw(yaw);
                                    // Every tick also lifts the player 0.5 blocks by teleport,
                                    // then sets the vertical speed to 0.13, keeping the horizontal
                                    // velocity.
                                    loc.setY(loc.getY() + 0.5);
                                    player.teleport(loc);
                                    player.getWorld().spawnParticle(Particle.CLOUD, loc.clone().add(0, 1.5, 0), 14, 0.4,
                                            0.2, 0.4, 0.02);
                                    player.setVelocity(player.getVelocity().setY(0.13));
                                    ticks++;
                                } else {
                                    cancel();
                                }
                            }
                        }.runTaskTimer(AlnoVo.getInstance(), 0L, 1L);
                player.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.2f);
                player.sendMessage(LangManager.getPrefix() + "§fMini-Tornado: Du wirbelst herum!");
                player.closeInventory();
            } else if (item.getType() == Material.TNT) {
                // Fake-TNT: visueller Rauch + Sound, kein echter Schaden.
                org.bukkit.Location tntLoc = player.getLocation().add(0, 0.5, 0);
                // The location is fixed at the click. The smoke and the explosion 30 ticks (1.5 s)
                // later both appear there, even if the player has moved away.
                player.getWorld().spawnParticle(Particle.SMOKE, tntLoc, 16, 0.4, 0.2, 0.4, 0.01);
                player.getWorld().playSound(tntLoc, Sound.ENTITY_TNT_PRIMED, 1.0f, 1.0f);
                // The delayed part only draws particles and plays sound; no explosion is created.
                Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
                    player.getWorld().spawnParticle(Particle.EXPLOSION, tntLoc, 2, 0.5, 0.2, 0.5, 0.1);
                    player.getWorld().playSound(tntLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.1f);
                }, 30L);
                player.sendMessage(LangManager.getPrefix() + "§cFake-TNT gezündet! Keine Sorge, alles harmlos.");
                player.closeInventory();
            } else if (item.getType() == Material.SLIME_BALL) {
                // Mob-Party: 4 Mini-Mobs ohne KI (Zombie/Skelett/Creeper/Slime) tanzen
                // 8 Sekunden um den Spieler und werden dann entfernt.
                org.bukkit.World world = player.getWorld();
                // The centre is taken once at the click, so the mobs stay where the party started.
                org.bukkit.Location baseLoc = player.getLocation();
                org.bukkit.entity.EntityType[] types = new org.bukkit.entity.EntityType[] {
                        org.bukkit.entity.EntityType.ZOMBIE, org.bukkit.entity.EntityType.SKELETON,
                        org.bukkit.entity.EntityType.CREEPER, org.bukkit.entity.EntityType.SLIME
                };
                // This list is the only handle on the mobs. The dance task captures it to move
                // them and later remove them.
                List<org.bukkit.entity.LivingEntity> spawned = new ArrayList<>();
                for (int i = 0; i < types.length; i++) {
                    // The angle i·π/2 puts the four mobs at 0°, 90°, 180° and 270°, 1.5 blocks
                    // away: i=0 gives (+1.5, 0), i=1 about (0, +1.5), i=2 (−1.5, 0), i=3 (0,
                    // −1.5).
                    org.bukkit.Location mobLoc = baseLoc.clone().add(
                            Math.cos(i * Math.PI / 2) * 1.5, 0, Math.sin(i * Math.PI / 2) * 1.5);
                    org.bukkit.entity.Entity ent = world.spawnEntity(mobLoc, types[i]);
                    // Only living entities are configured and tracked. Any that are not would not
                    // be removed by the task.
                    if (ent instanceof org.bukkit.entity.LivingEntity mob) {
                        mob.setCustomName("§aParty-Mob");
                        mob.setCustomNameVisible(true);
                        // The mobs have no AI and cannot be harmed, pushed or heard, so they stay
                        // exactly where the task teleports them.
                        mob.setAI(false);
                        mob.setInvulnerable(true);
                        mob.setCollidable(false);
                        mob.setSilent(true);
                        mob.setGlowing(true);
                        // Baby zombies and size-1 slimes look smaller. Any exception here is
                        // ignored, and the mob is still tracked as it is.
                        try {
                            if (mob instanceof org.bukkit.entity.Zombie zombie) zombie.setBaby(true);
                            else if (mob instanceof org.bukkit.entity.Slime slime) slime.setSize(1);
                        } catch (Exception ignored) {}
                        spawned.add(mob);
                    }
                }
                new org.bukkit.scheduler.BukkitRunnable() {
                    int ticks = 0;
                    @Override
                    public void run() {
                        // With a 2-tick period, 80 runs are 160 ticks, about 8 seconds; then the
                        // mobs are removed and the task cancels itself.
                        if (ticks >= 80) {
                            spawned.forEach(org.bukkit.entity.Entity::remove);
                            cancel();
                            return;
                        }
                        // Each run moves every mob by 0.08·sin(ticks/2) relative to where it
                        // already is, so its height is a running sum. At ticks 1, 2 and 3 the
                        // steps are about 0.038, 0.067 and 0.080 blocks.
                        for (org.bukkit.entity.LivingEntity mob : spawned) {
                            mob.getWorld().spawnParticle(Particle.NOTE, mob.getLocation().add(0, 1, 0), 6, 0.3, 0.2, 0.3, 0.01);
                            // Sanft auf und ab wackeln
                            mob.teleport(mob.getLocation().add(0, 0.08 * Math.sin(ticks / 2.0), 0));
                        }
                        ticks++;
                    }
                }.runTaskTimer(AlnoVo.getInstance(), 0L, 2L);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_CELEBRATE, 1.0f, 1.2f);
                player.sendMessage(LangManager.getPrefix() + "§aMob-Party gestartet! Die Mobs tanzen um dich.");
                player.closeInventory();
            } else if (item.getType() == Material.FIREWORK_ROCKET) {
                // Konfetti-Kanone: 3 Wellen aus Crit- und Noten-Partikeln.
                for (int i = 0; i < 3; i++) {
                    // The three waves fire at 0, 6 and 12 ticks. Each reads the player's location
                    // when it runs, so the confetti follows the player.
                    Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
                        player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1, 0), 40, 0.8, 0.5, 0.8, 0.15);
                        player.getWorld().spawnParticle(Particle.NOTE, player.getLocation().add(0, 1, 0), 20, 0.7, 0.3, 0.7, 0.1);
                        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.1f);
                    }, i * 6L);
                }
                player.sendMessage(LangManager.getPrefix() + "§cKonfetti-Kanone: Buntes Konfetti überall!");
                player.closeInventory();
            } else if (item.getType() == Material.NOTE_BLOCK) {
                // Tanz-Emote: 4 Sekunden lang regelmäßige Sprünge mit Noten-Partikeln.
                new org.bukkit.scheduler.BukkitRunnable() {
                            int ticks = 0;
                            @Override
                            public void run() {
                                // 40 runs of 2 ticks are 4 seconds; a jump every 8 runs gives five
                                // jumps, 16 ticks apart. Then the task cancels itself.
                                if (ticks >= 40) { cancel(); return; }
                                if (ticks % 8 == 0) {
                                    player.setVelocity(player.getVelocity().setY(0.4));
                                    player.getWorld().spawnParticle(Particle.NOTE, player.getLocation().add(0, 2, 0), 8, 0.5, 0.2, 0.5, 0.01);
                                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.2f);
                                }
                                ticks++;
                            }
                        }.runTaskTimer(AlnoVo.getInstance(), 0L, 2L);
                player.sendMessage(LangManager.getPrefix() + "§dTanz-Emote: Du beginnst zu tanzen!");
                player.closeInventory();
            }
        }
    }

    /**
     * Clears everything one player has running and is called by the Stopp button and on quit. It
     * cancels the task, removes the balloon entity and the map entry, drops the aura and the
     * shield, removes the pet, lifts the player's own freeze and removes the hat. The player's
     * inventory is then swept for gadget items.
     */
    private void removeGadgets(Player player) {
        UUID uuid = player.getUniqueId();
        // remove returns the id, so the entry is dropped and the task cancelled in one pass; with
        // no entry, nothing is cancelled.
        Integer discoTask = discoTasks.remove(uuid);
        if (discoTask != null) {
            Bukkit.getScheduler().cancelTask(discoTask);
        }
        // The balloon is removed before its entry is dropped, so no balloon is left behind without
        // an entry.
        if (activeBalloons.containsKey(player.getUniqueId())) {
            activeBalloons.get(player.getUniqueId()).remove();
            activeBalloons.remove(player.getUniqueId());
        }
        activeEffects.remove(player.getUniqueId());
        activeShields.remove(player.getUniqueId());
        PetManager.removePet(player);
        // Only lifts a freeze on this player; freezes this player placed on others are not touched
        // here.
        FreezeRay.unfreeze(player.getUniqueId());
        HatManager.removeHat(player);
        // Removes the gadget items, found by their gadget name as the gadgets find them; ordinary
        // rods, ice, hoes and fire charges stay.
        List<String> gadgetNames = List.of("§b§lEnterhaken", "§b§lFreeze-Ray", "§6§lPaintball-Gun", "§c§lMeteorit");
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            // Only items with meta are checked, and their display name must exactly equal one of
            // the four gadget names.
            if (contents[i] != null && contents[i].hasItemMeta() && gadgetNames.contains(contents[i].getItemMeta().getDisplayName()))
                player.getInventory().setItem(i, null);
        }
        player.sendMessage(LangManager.getPrefix() + "§cAlle Gadgets abgelegt.");
    }

    /**
     * Puts a pane on every border slot: the first row (i < 9), the last row, the left column (i %
     * 9 == 0) and the right column ((i + 1) % 9 == 0). For 27 slots that is 0–8, 9, 17 and 18–26,
     * leaving 10–16.
     */
    private void fillEdges(Inventory inv) {
        // The panes get a single-space name and no lore, because createItem adds lore only for
        // non-empty text. One stack is reused for every border slot.
        ItemStack glass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);
        for (int i = 0; i < inv.getSize(); i++) {
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || (i + 1) % 9 == 0) {
                inv.setItem(i, glass);
            }
        }
    }

    /**
     * Builds a menu or gadget item with the given display name, at most one lore line and the
     * attribute, unbreakable and enchant tooltips hidden.
     */
    private ItemStack createItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // For a material with no item meta, the item is returned plain, without name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreLines = new ArrayList<>();
            if (lore != null && !lore.isEmpty()) {
                // Only the lore gets '&' colour codes translated; names are passed already in §
                // form and used unchanged.
                loreLines.add(org.bukkit.ChatColor.translateAlternateColorCodes('&', lore));
                meta.setLore(loreLines);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public void onDisable() {
        // Unregistering the listeners first means no handler runs against maps that are being
        // cleared.
        org.bukkit.event.HandlerList.unregisterAll(this);
        PetManager.unregister();
        PetManager.clearAll();
        // The balloon entities are removed before their entries are cleared, so none remains in
        // the world after the map is emptied.
        activeBalloons.values().forEach(Balloon::remove);
        activeBalloons.clear();
        activeEffects.clear();
        activeShields.clear();
        GadgetShield.clear();
    }

    @EventHandler
    public void onQuit(org.bukkit.event.player.PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Quitting clears the same state as the Stopp button, including removing gadget items from
        // the inventory.
        removeGadgets(player);
        // Cooldown-Maps aufräumen
        UUID uuid = player.getUniqueId();
        // The cooldowns are dropped as well, so a player who rejoins starts with every gadget
        // ready.
        meteorCooldowns.remove(uuid);
        freezeCooldowns.remove(uuid);
        grapplingCooldowns.remove(uuid);
    }

}
