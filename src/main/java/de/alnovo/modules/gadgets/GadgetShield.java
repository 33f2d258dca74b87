package de.alnovo.modules.gadgets;

import de.alnovo.AlnoVo;
import de.alnovo.modules.parkour.ParkourManager;
import de.alnovo.utils.LangManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Verwaltung des Gadget-Schutz-Schildes.
 * Spieler, die sich in Parkour befinden, sind automatisch geschützt.
 */
public class GadgetShield {

    /**
     * This set is only kept in memory, so the shields are lost on restart or when clear() is
     * called.
     */
    private static final Set<UUID> shielded = new HashSet<>();

    /** Schalte Admin-Schutzschild ein/aus. Gibt true zurück wenn aktiviert. */
    public static boolean toggle(Player player) {
        UUID uuid = player.getUniqueId();
        if (shielded.contains(uuid)) {
            shielded.remove(uuid);
            player.sendMessage(LangManager.getPrefix() + "§cGadget-Schutz §7deaktiviert.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
            return false;
        } else {
            shielded.add(uuid);
            player.sendMessage(LangManager.getPrefix() + "§aGadget-Schutz §7aktiviert. §8Du bist nun immun gegen Gadgets.");
            player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.5f);
            return true;
        }
    }

    /** Prüft ob der Spieler manuell einen Schutzschild aktiviert hat (Admin) */
    public static boolean isAdminShielded(Player player) {
        return shielded.contains(player.getUniqueId());
    }

    /** Prüft ob der Spieler gegen Gadgets geschützt ist (Admin-Schild ODER Parkour) */
    public static boolean isProtected(Player player) {
        if (shielded.contains(player.getUniqueId())) return true;
        ParkourManager pm = AlnoVo.getInstance().getParkourManager();
        // Players in parkour are protected without being put in the set; the null check covers a
        // parkour manager that is not available.
        return pm != null && pm.isIngame(player);
    }

    public static void clear() {
        shielded.clear();
    }
}
