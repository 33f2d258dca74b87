package de.alnovo.modules.parkour;

import de.alnovo.AlnoVo;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Starts runs from tagged armour stands, then checks fall, checkpoints and finish on each block
 * change.
 */
public class ParkourListener implements Listener {

    private final ParkourManager manager;
    /**
     * This scoreboard tag marks armour stands as parkour start points.
     */
    private final String NPC_TAG = "parkour_npc";
    // Schutz gegen Spam-Starts (neuer Run erst 3s nach dem Finish)
    private final HashMap<UUID, Long> startCooldown = new HashMap<>();

    public ParkourListener(ParkourManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent event) {
        // Nur Parkour-NPCs (ArmorStands mit Tag) behandeln
        if (!(event.getRightClicked() instanceof ArmorStand as)) return;
        if (!as.getScoreboardTags().contains(NPC_TAG)) return;

        Player player = event.getPlayer();
        // The click is cancelled for every tagged stand, even when the start is refused.
        event.setCancelled(true);

        // Sicherheitscheck: Läuft der Spieler schon?
        if (manager.isIngame(player)) return;

        // Cooldown Check (verhindert Bug, wenn man direkt nach dem Finish wieder rechtsklickt)
        if (startCooldown.containsKey(player.getUniqueId())) {
            if (System.currentTimeMillis() - startCooldown.get(player.getUniqueId()) < 3000) {
                player.sendMessage("§cBitte warte einen Moment, bevor du erneut startest.");
                return;
            }
        }

        // Start mit der Location des NPCs
        manager.startParkour(player, as.getLocation());

        // Feedback Text
        int track = manager.getActiveTrack(player);
        if (track != -1) {
            player.sendMessage("§8[§6Parkour§8] §eViel Erfolg auf §bStrecke " + track + "§e! Erreiche das Ziel so schnell wie möglich.");
        }

        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Nur reagieren, wenn der Spieler die Blockposition wechselt
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockY() == event.getTo().getBlockY() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        if (!manager.isIngame(player)) return;

        Location loc = event.getTo();

        // Fall out of World Check
        double fallY = AlnoVo.getInstance().getConfig().getDouble("parkour.fall_y", 50.0);
        if (loc.getY() < fallY) {
            Location lastCp = manager.getCheckpoint(player);
            if (lastCp != null) {
                // Teleport zurück
                player.teleport(lastCp);
                player.sendMessage("§8[§6Parkour§8] §cAbgestürzt! Zurück zum Checkpoint.");
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 1f);
            }
            // WICHTIG: Hier 'return', damit man nicht direkt im Checkpoint-Status noch mögliche Checkpoints triggert
            return;
        }

        // Ordered Checkpoints Logik
        List<Location> cps = manager.getOrderedCheckpoints(player);

        // Kein Abbruch: jeder Checkpoint in Reichweite wird an den Manager gemeldet
        for (int i = 0; i < cps.size(); i++) {
            if (isNearby(loc, cps.get(i))) {
                // i is the checkpoint's position in the ordered list.
                manager.reachCheckpoint(player, i);
            }
        }

        // Finish Logic
        Location finish = manager.getFinishLocation(player);
        // The finish is checked after the checkpoints of the same move.
        if (finish != null && isNearby(loc, finish)) {
            manager.finishParkour(player);
            // The cooldown starts only at the finish and is checked against 3000 ms on the next
            // start.
            startCooldown.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    /**
     * Prüft, ob beide Positionen in derselben Welt liegen und höchstens 1.5 Blöcke (3D) voneinander entfernt sind.
     */
    private boolean isNearby(Location playerLoc, Location targetLoc) {
        if (playerLoc.getWorld() == null || !playerLoc.getWorld().equals(targetLoc.getWorld())) return false;

        // 1.5 Radius im Quadrat = 2.25
        return playerLoc.distanceSquared(targetLoc) <= 2.25;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        manager.stopParkour(event.getPlayer());
        startCooldown.remove(uuid); // Cleanup gegen Memory Leaks
    }
}
