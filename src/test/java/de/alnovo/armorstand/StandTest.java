package de.alnovo.armorstand;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

import de.alnovo.ServerTest;

/** Armor-stand tests: players join at 0.5 64 0.5 facing +Z, so a stand at z 3.5 is looked at. */
abstract class StandTest extends ServerTest {

    /**
     * Height is fixed at 64, the players' join height; only x and z vary.
     */
    ArmorStand stand(double x, double z) {
        return Bukkit.getWorld("world").spawn(new Location(Bukkit.getWorld("world"), x, 64, z), ArmorStand.class);
    }

    ArmorStand stand() {
        return stand(0.5, 3.5);
    }

    long stands() {
        return Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).size();
    }

    /**
     * Reads Al's view, so every caller must have joined a player named Al.
     */
    String title() {
        return server.getPlayer("Al").getOpenInventory().getTitle();
    }
}
