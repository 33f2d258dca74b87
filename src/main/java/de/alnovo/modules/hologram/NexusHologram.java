/*
 * Shows one hologram at a fixed location as a list of text pages, separately for each viewer. Each
 * player gets their own TextDisplay and Interaction entity, hidden from other online players, plus
 * their own page index. renderForPlayer creates, updates, or removes that player's entities when
 * they are out of range, and nextPage advances the index and renders again. removeForPlayer drops
 * a player's entities but keeps their page index, so they see the same page on return; removeAll
 * clears everything.
 */
package de.alnovo.modules.hologram;

import de.alnovo.AlnoVo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class NexusHologram {
    private final String id;
    private final Location location;
    private final List<String> pages;
    /**
     * All three maps are keyed by the viewer's UUID.
     */
    private final Map<UUID, TextDisplay> playerEntities = new ConcurrentHashMap<>();
    private final Map<UUID, Interaction> playerInteractions = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> currentPage = new ConcurrentHashMap<>();

    public NexusHologram(String id, Location location, List<String> pages) {
        this.id = id;
        this.location = location;
        this.pages = pages;
    }

    public void nextPage(Player p) {
        // With zero or one page there is nothing to cycle through.
        if (pages.size() <= 1) return;
        // Wraps around: with 3 pages, index 2 becomes (2 + 1) % 3 = 0.
        int next = (currentPage.getOrDefault(p.getUniqueId(), 0) + 1) % pages.size();
        currentPage.put(p.getUniqueId(), next);
        renderForPlayer(p);
    }

    public void renderForPlayer(Player p) {
        // 2304 is 48 squared, so a player over 48 blocks away loses their entities. The world
        // check comes first because distanceSquared throws for different worlds.
        if (!p.getWorld().equals(location.getWorld()) || p.getLocation().distanceSquared(location) > 2304) {
            removeForPlayer(p);
            return;
        }
        int pageIdx = currentPage.getOrDefault(p.getUniqueId(), 0);
        // Falls back to the first page if a stored index is beyond the current page list.
        if (pageIdx >= pages.size()) pageIdx = 0;
        String rawText = pages.get(pageIdx);
        // Placeholders are filled for the viewing player only when PlaceholderAPI is enabled.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            rawText = PlaceholderAPI.setPlaceholders(p, rawText);
        }
        // & becomes the § color-code sign, and a literal backslash-n typed in the text becomes a
        // line break.
        String finalText = rawText.replace("&", "§").replace("\\n", "\n");

        TextDisplay td = playerEntities.get(p.getUniqueId());

        // Spawns again when the display is missing or no longer valid, for example after it was
        // removed.
        if (td == null || !td.isValid()) {
            td = location.getWorld().spawn(location, TextDisplay.class, e -> {
                // Eindeutiger Name, damit der Spieler seine eigenen Displays erkennt!
                e.setCustomName("nexus_h_" + id + "_" + p.getName());
                e.setCustomNameVisible(false);
                e.setPersistent(false);
                e.setBillboard(Display.Billboard.CENTER);
                // Alpha 0 makes the background fully transparent.
                e.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                e.setText(finalText);
                e.setInvulnerable(true);
            });

            Interaction inter = location.getWorld().spawn(location, Interaction.class, e -> {
                // Shares the display's name, which HologramModule.onJoin matches to decide which
                // entities stay visible to a joining player.
                e.setCustomName("nexus_h_" + id + "_" + p.getName());
                e.setInteractionWidth(2.5f);
                e.setInteractionHeight(2.0f);
                e.setCustomNameVisible(false);
                e.setPersistent(false);
            });

            // Für alle anderen Spieler sofort verstecken
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (!other.getUniqueId().equals(p.getUniqueId())) {
                    other.hideEntity(AlnoVo.getInstance(), td);
                    other.hideEntity(AlnoVo.getInstance(), inter);
                }
            }

            playerEntities.put(p.getUniqueId(), td);
            playerInteractions.put(p.getUniqueId(), inter);
        } else if (!td.getText().equals(finalText)) {
            td.setText(finalText);
        }
    }

    public void removeForPlayer(Player p) {
        TextDisplay td = playerEntities.remove(p.getUniqueId());
        if (td != null) td.remove();

        Interaction inter = playerInteractions.remove(p.getUniqueId());
        if (inter != null) inter.remove();
    }

    public void removeAll() {
        // Removes all viewers' entities and also clears page indexes, unlike removeForPlayer.
        playerEntities.values().forEach(Entity::remove);
        playerInteractions.values().forEach(Entity::remove);
        playerEntities.clear();
        playerInteractions.clear();
        currentPage.clear();
    }

    public boolean isInteractionEntity(UUID uuid) {
        // Scans every viewer's Interaction, so the cost grows with the number of viewers.
        return playerInteractions.values().stream().anyMatch(i -> i.getUniqueId().equals(uuid));
    }
}
