/*
 * Runs scripted dialogue between armor stands, driven by conversations.yml. Under "links", each
 * starter stand's UUID maps to a dialog id and up to three partners.
 * startAllAutomatedConversations starts each linked group whose starter has a player nearby, and
 * the dialog key is first resolved to a daytime or random variant. playConversationGroup then
 * shows one line every 90 ticks, rotating through the speakers and spawning a short-lived floating
 * name stand for each line. activeSpeakers keeps a starter from restarting while its group talks;
 * activeBubbles and the "nexus_bubble" tag let leftover bubbles be removed.
 */
package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ConversationManager {

    private final AlnoVo plugin;
    /**
     * Both are replaced by setupFile. All lookups and saves go through config, so hand edits to
     * the file on disk only take effect after reload.
     */
    private File file;
    private FileConfiguration config;
    /**
     * Holds the UUIDs of stands that are in a conversation or in the 1200-tick cooldown after one.
     * The automated start checks this set against each link's starter UUID.
     */
    private final Set<UUID> activeSpeakers = new HashSet<>();
    /**
     * Holds the UUIDs of bubble stands whose 80-tick removal timer has not yet run.
     */
    private final Set<UUID> activeBubbles = new HashSet<>();

    public ConversationManager(AlnoVo plugin) {
        this.plugin = plugin;
        setupFile();
        clearHangingBubbles();
    }

    /**
     * Returns the top-level keys under "conversations" as a new list, or an empty list when the
     * config or the section is missing. Daytime or numbered variants such as "greet_nacht" count
     * as ids of their own.
     */
    public List<String> getConversationIds() {
        if (config == null || !config.contains("conversations")) return new ArrayList<>();
        ConfigurationSection section = config.getConfigurationSection("conversations");
        if (section == null) return new ArrayList<>();
        return new ArrayList<>(section.getKeys(false));
    }

    public void clearHangingBubbles() {
        // Removes the tracked bubbles by UUID first. The world sweep then also catches tagged
        // bubbles this set never held, such as ones left from before a reload; count only reflects
        // the sweep.
        for (UUID uuid : new HashSet<>(activeBubbles)) {
            Entity e = Bukkit.getEntity(uuid);
            if (e != null) e.remove();
        }
        activeBubbles.clear();
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (ArmorStand as : world.getEntitiesByClass(ArmorStand.class)) {
                if (as.getScoreboardTags().contains("nexus_bubble")) {
                    as.remove();
                    count++;
                }
            }
        }
        if (count > 0) Bukkit.getLogger().info("[AlnoVo] Cleanup: " + count + " verwaiste Sprechblasen entfernt.");
    }

    public void setupFile() {
        file = new File(plugin.getDataFolder(), "conversations.yml");
        // saveResource copies the bundled default only when no file exists, so an existing file is
        // never overwritten before it is loaded.
        if (!file.exists()) plugin.saveResource("conversations.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    private String getDaytimeSuffix() {
        // With no worlds loaded this falls back to "mittags", the suffix for ticks 6000 to 11999.
        if (Bukkit.getWorlds().isEmpty()) return "mittags";
        // Only the first loaded world's clock is used, even for stands in other worlds.
        World world = Bukkit.getWorlds().get(0);
        long time = world.getTime();
        // Tick 0 is sunrise and 6000 is noon: ticks 0 to 5999 and the dawn from 23000 on count as
        // "morgens", 6000 to 11999 as "mittags".
        if (time >= 0 && time < 6000) return "morgens";
        if (time >= 6000 && time < 12000) return "mittags";
        // Ticks 12000 to 12999 are the short "abends" band and 13000 to 22999 are "nacht"; for
        // example, time 14000 gives "nacht".
        if (time >= 12000 && time < 13000) return "abends";
        if (time >= 13000 && time < 23000) return "nacht";
        return "morgens";
    }

    private String resolveDialogKey(String key) {
        ConfigurationSection section = config.getConfigurationSection("conversations");
        if (section == null) return key;
        // A key like "greet" first tries "greet_nacht"; failing that, it picks at random among
        // "greet" and its variants such as "greet_2", but not unrelated keys such as "greeting"
        // nor the variants for another time of day.
        String daytimeKey = key + "_" + getDaytimeSuffix();
        if (section.contains(daytimeKey)) return daytimeKey;
        List<String> pool = section.getKeys(false).stream()
                .filter(s -> s.equals(key) || s.startsWith(key + "_") && !s.matches(".*_(morgens|mittags|abends|nacht)"))
                .collect(Collectors.toList());
        // With no matching key the original key is returned, and playConversationGroup then plays
        // nothing unless it finds dialogue under that key.
        if (pool.isEmpty()) return key;
        return pool.get(new Random().nextInt(pool.size()));
    }

    public void startAllAutomatedConversations() {
        ConfigurationSection links = config.getConfigurationSection("links");
        if (links == null) return;
        for (String npc1String : links.getKeys(false)) {
            try {
                // A malformed starter or partner UUID throws here or below; the catch-all skips
                // only that link and the loop continues.
                UUID id1 = UUID.fromString(npc1String);
                if (activeSpeakers.contains(id1)) continue;
                ConfigurationSection npcLink = links.getConfigurationSection(npc1String);
                if (npcLink == null) continue;
                String dialogId = npcLink.getString("dialog");
                // The list order (starter, partner, partner2, partner3) decides who speaks each
                // line. A missing partner2 simply moves partner3 up.
                List<UUID> partners = new ArrayList<>();
                partners.add(id1);
                if (npcLink.contains("partner")) partners.add(UUID.fromString(npcLink.getString("partner")));
                if (npcLink.contains("partner2")) partners.add(UUID.fromString(npcLink.getString("partner2")));
                if (npcLink.contains("partner3")) partners.add(UUID.fromString(npcLink.getString("partner3")));
                Entity starter = Bukkit.getEntity(id1);
                if (starter instanceof ArmorStand as1) {
                    // The group starts only when the starter is loaded and a player is within 15
                    // blocks on each axis; otherwise the link is tried again on the next call.
                    if (as1.getNearbyEntities(15, 15, 15).stream().anyMatch(e -> e instanceof Player)) {
                        playConversationGroup(partners, resolveDialogKey(dialogId));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    public void playConversationGroup(List<UUID> participants, String key) {
        String daytime = getDaytimeSuffix();
        // Paths are tried in this order: key.<daytime>, then key.mittags, then key itself. For
        // example, at tick 14000 a dialog with only a "mittags" block plays those lines.
        String path = "conversations." + key + "." + daytime;
        if (!config.contains(path + ".dialogue")) path = "conversations." + key + ".mittags";
        if (!config.contains(path + ".dialogue")) path = "conversations." + key;
        if (!config.contains(path + ".dialogue")) return;
        List<String> lines = config.getStringList(path + ".dialogue");
        if (lines.isEmpty()) return;
        // Speakers are marked before the first line runs, so an overlapping call to
        // startAllAutomatedConversations skips this starter.
        for (UUID id : participants) activeSpeakers.add(id);
        new BukkitRunnable() {
            int step = 0;
            @Override
            public void run() {
                // After the last line the task stops, but the speakers stay in activeSpeakers for
                // 1200 more ticks as a cooldown before the link can start again.
                if (step >= lines.size()) {
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        for (UUID id : participants) activeSpeakers.remove(id);
                    }, 1200L);
                    cancel();
                    return;
                }
                // Speakers take turns round robin: with three participants and five lines, the
                // order is starter, partner, partner2, starter, partner.
                UUID speakerUUID = participants.get(step % participants.size());
                Entity entity = Bukkit.getEntity(speakerUUID);
                if (entity instanceof ArmorStand as) {
                    playDynamicSound(as);
                    showBubble(as, lines.get(step));
                    step++;
                } else {
                    for (UUID id : participants) activeSpeakers.remove(id);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 90L);
    }

    /**
     * The pitch comes from case-sensitive substrings of the custom name: the first name group gets
     * 1.5 up to below 1.8, the second 0.6 up to below 0.8, and all others 0.9 up to below 1.3. A
     * missing name counts as empty.
     */
    private void playDynamicSound(ArmorStand as) {
        float pitch = 1.0f;
        String name = as.getCustomName() != null ? as.getCustomName() : "";
        if (name.contains("Timmy") || name.contains("Mia") || name.contains("Lotte")) {
            pitch = 1.5f + (new Random().nextFloat() * 0.3f);
        } else if (name.contains("Schmidt") || name.contains("Vater") || name.contains("Trainer")) {
            pitch = 0.6f + (new Random().nextFloat() * 0.2f);
        } else {
            pitch = 0.9f + (new Random().nextFloat() * 0.4f);
        }
        as.getWorld().playSound(as.getLocation(), Sound.ENTITY_VILLAGER_AMBIENT, 0.5f, pitch);
    }

    public void showBubble(ArmorStand as, String text) {
        // The bubble is placed 0.8 blocks above the speaker's eyes.
        Location loc = as.getEyeLocation().add(0, 0.8, 0);
        as.getWorld().spawnParticle(Particle.CLOUD, loc, 3, 0.1, 0.1, 0.1, 0.02);
        // The consumer configures the stand before it enters the world, so it never appears as a
        // plain visible stand. Being non-persistent, it is not saved with the chunk.
        ArmorStand bubble = as.getWorld().spawn(loc, ArmorStand.class, s -> {
            s.setMarker(true);
            s.setVisible(false);
            s.setGravity(false);
            s.setCustomName(colorize(text));
            s.setCustomNameVisible(true);
            s.setInvulnerable(true);
            s.setPersistent(false);
            s.addScoreboardTag("nexus_bubble");
        });
        activeBubbles.add(bubble.getUniqueId());
        // The bubble disappears after 80 ticks unless clearHangingBubbles removed it earlier.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            bubble.remove();
            activeBubbles.remove(bubble.getUniqueId());
        }, 80L);
    }

    public void playConversation(UUID id1, UUID id2, String key) {
        playConversationGroup(Arrays.asList(id1, id2), key);
    }

    // --- Verkabelung (Speichert Partner 1, 2 & 3) ---

    public void saveLinkExtended(UUID id1, UUID id2, UUID id3, UUID id4, String dialogId) {
        // Links are keyed by the starter UUID, so saving again for the same starter replaces its
        // link. id2 must not be null. The file is written at once.
        String path = "links." + id1.toString();
        config.set(path + ".dialog", dialogId);
        config.set(path + ".partner", id2.toString());
        // An absent partner2 or partner3 is cleared, so relinking with fewer partners drops older
        // extra partners.
        config.set(path + ".partner2", id3 != null ? id3.toString() : null);
        config.set(path + ".partner3", id4 != null ? id4.toString() : null);
        saveConfig();
    }

    // Einzel-Verknüpfung mit nur einem Partner
    public void saveLink(UUID id1, UUID id2, String dialogId) {
        saveLinkExtended(id1, id2, null, null, dialogId);
    }

    /**
     * Drops the starter's whole link entry. A stand linked only as a partner under another starter
     * stays in that link.
     */
    public void removeLink(UUID id) {
        config.set("links." + id.toString(), null);
        saveConfig();
    }

    private String colorize(String text) {
        // Every '&' becomes the section sign, so "&aHi" shows as colored text; null text gives an
        // empty name.
        if (text == null) return "";
        return text.replace("&", "§");
    }

    private void saveConfig() {
        // A failed save is only logged, so the in-memory change remains but is lost on the next
        // reload.
        try { config.save(file); } catch (IOException e) { Bukkit.getLogger().severe("Fehler beim Speichern der Conversations: " + e.getMessage()); }
    }

    public void reload() {
        // Bubbles are removed and speakers freed before the file is reread. Running conversation
        // tasks are not cancelled and keep their already loaded lines.
        clearHangingBubbles();
        activeSpeakers.clear();
        setupFile();
    }
}
