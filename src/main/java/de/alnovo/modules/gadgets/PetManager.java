/*
 * Spawns one cosmetic follower entity per player and keeps it in a static map keyed by the
 * player's UUID. spawnEntityPet first drops any existing pet. It then spawns the entity, names it,
 * makes it invulnerable and non-persistent, adds it to a shared scoreboard team, and applies age,
 * wolf or fox variant and taming. removePet and clearAll take the team entry away and remove the
 * entity. The listener, created through register, cancels damage and targeting for any mapped
 * entity and removes a player's pet on quit. updatePets moves each pet one step per call, so the
 * rate at which it is called sets the follow speed.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class PetManager implements Listener {

    /**
     * Read by every static method and by the listener. It holds one entry per player only because
     * spawnEntityPet calls removePet before putting a new one.
     */
    private static final Map<UUID, Entity> activePets = new HashMap<>();
    /**
     * Only register creates it, and only while it is null, so repeated register calls add the
     * event handlers once until unregister clears it.
     */
    private static PetManager instance;

    public PetManager() {
        // Every construction registers this object as a listener, so creating instances outside
        // register would add duplicate handlers.
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    public static void register() {
        if (instance == null) {
            instance = new PetManager();
        }
    }

    public static void unregister() {
        if (instance != null) {
            // Only the handlers are dropped here; pets in activePets stay spawned until clearAll
            // or removePet.
            HandlerList.unregisterAll(instance);
            instance = null;
        }
    }

    public static void spawnEntityPet(Player p, String type) {
        spawnEntityPet(p, type, false);
    }

    public static void spawnEntityPet(Player p, String type, boolean isBaby) {
        spawnEntityPet(p, type, isBaby, null);
    }

    public static void spawnEntityPet(Player p, String type, boolean isBaby, String variant) {
        // Running this first also means an unknown type still removes the old pet before the error
        // message returns.
        removePet(p);

        EntityType eType;
        try {
            // valueOf needs the exact enum constant name, so "WOLF" works while "wolf" throws and
            // ends in the error message.
            eType = EntityType.valueOf(type);
        } catch (IllegalArgumentException e) {
            p.sendMessage("§cFehler: Tier-Typ nicht gefunden.");
            return;
        }

        Location loc = p.getLocation();
        Entity pet = p.getWorld().spawnEntity(loc, eType);

        // isBaby only adds the name prefix here; the real age change below applies only to Ageable
        // entities.
        String prefix = isBaby ? "§bBaby " : "";
        String baseName = buildPetDisplayName(type, variant);

        pet.setCustomName(prefix + baseName);
        pet.setCustomNameVisible(true);
        pet.setInvulnerable(true);
        // Non-persistent, so the pet is not saved with the chunk and does not survive a restart.
        pet.setPersistent(false);
        applyNeutralPetTeam(pet);

        if (pet instanceof LivingEntity le) {
            // Keeps living pets from despawning when the owner moves far away.
            le.setRemoveWhenFarAway(false);

            if (le instanceof Ageable ageable) {
                if (isBaby) ageable.setBaby();
                else ageable.setAdult();
            }

            // The variant is looked up in the registry; an unknown key yields null and the wolf
            // keeps its default variant.
            if (le instanceof Wolf wolf && variant != null && !variant.isEmpty()) {
                Wolf.Variant wolfVariant = resolveWolfVariant(variant);
                if (wolfVariant != null) {
                    wolf.setVariant(wolfVariant);
                }
            }

            if (le instanceof Fox fox && variant != null && !variant.isEmpty()) {
                try {
                    // Unlike the wolf lookup, this needs an enum constant name such as "SNOW";
                    // anything else is ignored.
                    fox.setFoxType(Fox.Type.valueOf(variant));
                } catch (IllegalArgumentException ignored) {
                    // Fallback bleibt beim Standard-Fuchs.
                }
            }

            if (le instanceof Tameable tame) {
                tame.setTamed(true);
                tame.setOwner(p);
            }
        }

        // Stored only after a successful spawn, so a failed type lookup leaves the player with no
        // pet entry.
        activePets.put(p.getUniqueId(), pet);
    }

    /**
     * Per pet: skipped if the owner is offline or the pet is dead; teleported onto the owner if in
     * another world or more than 10 blocks away; moved 0.2 blocks if more than 3 blocks away; left
     * alone within 3 blocks.
     */
    public static void updatePets() {
        for (Map.Entry<UUID, Entity> entry : activePets.entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            Entity pet = entry.getValue();

            if (p == null || !p.isOnline() || pet.isDead()) continue;

            // The world check comes first because Bukkit's distance throws
            // IllegalArgumentException for locations in different worlds.
            if (!pet.getWorld().equals(p.getWorld()) || pet.getLocation().distance(p.getLocation()) > 10) {
                pet.teleport(p.getLocation());
                continue;
            }

            if (pet.getLocation().distance(p.getLocation()) > 3) {
                // getDirection is a unit vector, so multiplying by -1.5 gives a point 1.5 blocks
                // behind the owner. Resetting Y keeps that point at foot height when the owner
                // looks up or down.
                Location targetLoc = p.getLocation().clone().add(p.getLocation().getDirection().multiply(-1.5));
                targetLoc.setY(p.getLocation().getY());

                // The target lies within 1.5 blocks of the owner and the pet is over 3 away, so
                // the vector is never zero before normalize. Each call moves the pet exactly 0.2
                // blocks toward it.
                pet.teleport(pet.getLocation().add(targetLoc.toVector().subtract(pet.getLocation().toVector()).normalize().multiply(0.2)));

                Location lookLoc = pet.getLocation();
                // setDirection sets yaw and pitch toward the owner; the second teleport applies
                // that rotation.
                lookLoc.setDirection(p.getLocation().toVector().subtract(pet.getLocation().toVector()));
                pet.teleport(lookLoc);
            }
        }
    }

    /**
     * The team entry goes first, while the entity is still known; the map entry goes last.
     */
    public static void removePet(Player p) {
        if (activePets.containsKey(p.getUniqueId())) {
            Entity pet = activePets.get(p.getUniqueId());
            removeFromPetTeam(pet);
            pet.remove();
            activePets.remove(p.getUniqueId());
        }
    }

    public static void clearAll() {
        for (Entity pet : activePets.values()) {
            removeFromPetTeam(pet);
            pet.remove();
        }
        activePets.clear();
    }

    /**
     * Only the first character is upper-cased, and null or empty input comes back unchanged.
     */
    private static String capitalize(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        String head = input.substring(0, 1).toUpperCase();
        return head + input.substring(1);
    }

    /**
     * For example, type "FOX" with variant "SNOW" gives "Snow Fox", and with no variant gives
     * "Fox".
     */
    private static String buildPetDisplayName(String type, String variant) {
        String baseName = capitalize(type.toLowerCase());
        if (variant == null || variant.isEmpty()) {
            return baseName;
        }

        String variantName = capitalize(variant.toLowerCase());
        return variantName + " " + baseName;
    }

    private static Wolf.Variant resolveWolfVariant(String variant) {
        // For example, "ASHEN" becomes the key minecraft:ashen.
        String id = variant.toLowerCase();
        NamespacedKey key = NamespacedKey.minecraft(id);
        return Registry.WOLF_VARIANT.get(key);
    }

    /**
     * The team on the main scoreboard is created once; later calls reuse it.
     */
    private static Team getOrCreatePetTeam() {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam("nexus_pets");
        if (team == null) {
            team = scoreboard.registerNewTeam("nexus_pets");
            team.setPrefix("");
            team.setSuffix("");
        }
        return team;
    }

    private static void applyNeutralPetTeam(Entity pet) {
        Team team = getOrCreatePetTeam();
        // Entities join teams under their UUID string rather than a name.
        String entryName = pet.getUniqueId().toString();
        if (!team.hasEntry(entryName)) {
            team.addEntry(entryName);
        }
    }

    /**
     * Returns quietly for a null pet or when the team was never created.
     */
    private static void removeFromPetTeam(Entity pet) {
        if (pet == null) {
            return;
        }

        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        Team team = scoreboard.getTeam("nexus_pets");
        if (team == null) {
            return;
        }

        String entryName = pet.getUniqueId().toString();
        if (team.hasEntry(entryName)) {
            team.removeEntry(entryName);
        }
    }

    @EventHandler
    public void onPetDamage(EntityDamageEvent event) {
        // containsValue scans every active pet, so each damage event costs time in proportion to
        // the pet count.
        if (activePets.containsValue(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPetTarget(EntityTargetEvent event) {
        if (activePets.containsValue(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        removePet(e.getPlayer());
    }
}
