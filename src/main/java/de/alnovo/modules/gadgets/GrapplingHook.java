package de.alnovo.modules.gadgets;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class GrapplingHook {
    public static void pullPlayer(Player player, Location target) {
        Location playerLoc = player.getLocation();
        double distance = target.distance(playerLoc);
        // Targets closer than 2 blocks or farther than 50 blocks are ignored.
        if (distance < 2 || distance > 50) return;

        // Vektor vom Spieler zum Ziel
        Vector v = target.toVector().subtract(playerLoc.toVector());

        // Kraft skalieren
        v.multiply(0.3);

        // Y-Vektor: Wir heben ihn etwas an, damit er nicht im Boden einschlägt
        v.setY(v.getY() * 0.6 + 0.5);

        // Sicherstellen, dass der Spieler nicht zu weit ins Weltall schießt
        if (v.length() > 2.5) {
            v.normalize().multiply(2.5);
        }

        player.setVelocity(v);
        player.playSound(playerLoc, Sound.ENTITY_WIND_CHARGE_WIND_BURST, 1.0f, 1.2f);
        player.playSound(playerLoc, Sound.ITEM_TRIDENT_RIPTIDE_1, 0.5f, 1.5f);
    }
}
