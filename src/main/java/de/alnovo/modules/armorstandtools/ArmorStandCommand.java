/*
 * Handles the /astools command, which opens an editor GUI for a nearby armor stand or toggles
 * flags and command tags on it. The target is chosen once per call: a stand that is roughly in
 * view within 8 blocks wins, otherwise the closest stand within 4 blocks. With no arguments, the
 * target is stored in AST.selectedArmorStand under the player's UUID before the GUI is built.
 * Reload needs no target, and every later subcommand stops when none is found.
 */
package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;
import org.jetbrains.annotations.NotNull;

public class ArmorStandCommand implements CommandExecutor {

	/**
	 * Static, so one pair is shared by every player and every instance; onCommand never reads
	 * them.
	 */
	private static UUID speaker1;
	private static UUID speaker2;

	public static UUID getSpeaker1() { return speaker1; }
	public static UUID getSpeaker2() { return speaker2; }
	public static void setSpeaker1(UUID id) { speaker1 = id; }
	public static void setSpeaker2(UUID id) { speaker2 = id; }

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		if (!(sender instanceof Player p)) {
			sender.sendMessage("Nur Spieler können diesen Befehl ausführen.");
			return true;
		}

		String prefix = LangManager.getPrefix();

		if (!p.hasPermission("alnovo.armorstand.use")) {
			p.sendMessage(prefix + ChatColor.RED + "Dazu hast du keine Rechte!");
			return true;
		}

		// Picked before the subcommand is known, so even reload pays for the entity search.
		ArmorStand target = getBestTargetArmorStand(p);

		// Öffnet das GUI wenn kein Argument gesetzt wurde
		if (args.length == 0) {
			if (target != null) {
				// Stored before the GUI is built, keyed by player UUID, so later editor actions
				// can find this stand.
				AST.selectedArmorStand.put(p.getUniqueId(), target);
				new ArmorStandGUI(target, p);
				p.sendMessage(prefix + "§aEditor für ArmorStand geöffnet.");
			} else {
				p.sendMessage(prefix + ChatColor.RED + "Kein ArmorStand in der Nähe gefunden!");
			}
			return true;

		}

		String sub = args[0].toLowerCase();

		// --- RELOAD BEFEHL ---
		if (sub.equals("reload")) {
			AlnoVo.getInstance().reloadPlugin();
			p.sendMessage(prefix + "§aKonfiguration und Module wurden neu geladen.");
			return true;
		}

		// Placed after reload so reload works with no stand nearby.
		if (target == null) {
			p.sendMessage(prefix + ChatColor.RED + "Du musst einen ArmorStand anschauen oder direkt davor stehen!");
			return true;
		}

		// --- DYNAMIC BEFEHL ---
		if (sub.equals("dynamic")) {
			if (!p.hasPermission("alnovo.armorstand.dynamic")) {
				p.sendMessage(prefix + ChatColor.RED + "Keine Rechte für Dynamic-NPCs!");
				return true;
			}

			if (AlnoVo.getInstance().getDynamicArmorStandModule() != null) {
				if (target.getScoreboardTags().contains("as_dynamic")) {
					target.removeScoreboardTag("as_dynamic");
					p.sendMessage(prefix + "§c§l[-] §7Dynamic-Modus §cdeaktiviert§7.");
					p.spawnParticle(Particle.SMOKE, target.getLocation().add(0, 1, 0), 15, 0.3, 0.3, 0.3, 0.05);
				} else {
					target.addScoreboardTag("as_dynamic");
					p.sendMessage(prefix + "§a§l[+] §7Dynamic-Modus §aaktiviert§7.");
					p.spawnParticle(Particle.HAPPY_VILLAGER, target.getLocation().add(0, 1, 0), 25, 0.5, 0.5, 0.5, 0.1);
				}
				// Called after the tag has been flipped, so the module sees the new state.
				AlnoVo.getInstance().getDynamicArmorStandModule().toggleDynamicStatus(target);
			} else {
				p.sendMessage(prefix + "§cFehler: Dynamic-Modul ist nicht aktiv!");
			}
			return true;
		}

		// --- LOOKAT BEFEHL ---
		if (sub.equals("lookat")) {
			if (!p.hasPermission("alnovo.armorstand.lookat")) {
				p.sendMessage(prefix + ChatColor.RED + "Keine Rechte für Look-At!");
				return true;
			}

			if (target.getScoreboardTags().contains("as_lookat")) {
				target.removeScoreboardTag("as_lookat");
				target.setHeadPose(EulerAngle.ZERO); // Kopf zurücksetzen
				p.sendMessage(prefix + "§c§l[-] §7Blickkontakt §cdeaktiviert§7.");
				p.spawnParticle(Particle.SMOKE, target.getLocation().add(0, 1, 0), 10, 0.2, 0.2, 0.2, 0.02);
			} else {
				target.addScoreboardTag("as_lookat");
				p.sendMessage(prefix + "§a§l[+] §7Blickkontakt §aaktiviert§7.");
				p.spawnParticle(Particle.HAPPY_VILLAGER, target.getLocation().add(0, 1, 0), 15, 0.4, 0.4, 0.4, 0.05);
			}
			return true;
		}


// --- ADDPLAYER BEFEHL (Spieler) ---
		if (sub.equals("addplayer")) {
			// Needs addplayer, two slots and at least one command word, e.g. "addplayer 1 2 spawn"
			// stores "ascmd:1:2:player:spawn".
			if (args.length < 4) return sendHelp(p, prefix);
			String slot1 = args[1];
			String slot2 = args[2];
			String cmdStr = buildString(args, 3);

			target.addScoreboardTag("ascmd:" + slot1 + ":" + slot2 + ":player:" + cmdStr);
			p.sendMessage(prefix + "§aBefehl (Player) auf Slot " + slot1 + "/" + slot2 + " gespeichert.");
			return true;
		}

// --- ADDCONSOLE BEFEHL (Konsole) ---
		if (sub.equals("addconsole")) {
			if (args.length < 4) return sendHelp(p, prefix);
			String slot1 = args[1];
			String slot2 = args[2];
			String cmdStr = buildString(args, 3);

			// Same format as addplayer, with "console" as the type, e.g. "ascmd:1:2:console:say
			// hi".
			target.addScoreboardTag("ascmd:" + slot1 + ":" + slot2 + ":console:" + cmdStr);
			p.sendMessage(prefix + "§aBefehl (Konsole) auf Slot " + slot1 + "/" + slot2 + " gespeichert.");
			return true;
		}



		if (sub.equals("remove")) {
			// Removes only "ascmd:" tags; the dynamic and look-at tags stay.
			target.getScoreboardTags().removeIf(tag -> tag.startsWith("ascmd:"));
			p.sendMessage(prefix + "§cAlle Befehls-Tags wurden entfernt.");
			return true;
		}

		return sendHelp(p, prefix);
	}

	private ArmorStand getBestTargetArmorStand(Player p) {
		// Prio 1: Look-Vektor (Zoom-Blick)
		ArmorStand best = null;
		// A stand must lie within about 18 degrees of the view direction (cos 18° ≈ 0.951). The
		// most centered stand wins, not the nearest. A stand at exactly the player's position
		// gives NaN after normalize and is skipped.
		double bestDot = 0.95;

		// Wir suchen zuerst im Umkreis von 8 Blöcken nach dem besten Treffer für den Blick
		for (Entity e : p.getNearbyEntities(8, 8, 8)) {
			if (e instanceof ArmorStand as) {
				double dot = p.getLocation().getDirection().dot(as.getLocation().toVector().subtract(p.getLocation().toVector()).normalize());
				if (dot > bestDot) {
					bestDot = dot;
					best = as;
				}
			}
		}

		// Prio 2: Wenn keiner angeschaut wird, nimm den nächsten in 4 Blöcken
		if (best == null) {
			// The fallback compares squared distances, which ranks stands the same as true
			// distances without square roots.
			double bestDistance = Double.MAX_VALUE;
			for (Entity e : p.getNearbyEntities(4, 4, 4)) {
				if (e instanceof ArmorStand as) {
					double distance = as.getLocation().distanceSquared(p.getLocation());
					if (distance < bestDistance) {
						bestDistance = distance;
						best = as;
					}
				}
			}
		}

		return best;
	}

	// Hilfsmethode um den Text ab Index 'start' zusammenzusetzen
	private String buildString(String[] args, int start) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			sb.append(args[i]).append(i == args.length - 1 ? "" : " ");
		}
		return sb.toString();
	}


	/**
	 * Returns true so every branch can return it as the command result.
	 */
	private boolean sendHelp(Player p, String prefix) {
		p.sendMessage(" ");
		p.sendMessage("§8§m-----------§r " + prefix + "§8§m-----------");
		p.sendMessage("§e/astools §7- Editor GUI öffnen");
		p.sendMessage("§b/astools dynamic §7- Näherung/Zeit Logik");
		p.sendMessage("§b/astools lookat §7- Blickkontakt umschalten");
		p.sendMessage("§e/astools addplayer <S1> <S2> <cmd> §7- Befehl (Spieler)");
		p.sendMessage("§e/astools addconsole <S1> <S2> <cmd> §7- Befehl (Konsole)");
		p.sendMessage("§e/astools remove §7- Befehle löschen");
		p.sendMessage("§8§m---------------------------------------");
		return true;
	}

}
