/*
 * Handles a player-only command that edits the armor stand the player is aiming at: it binds
 * commands as scoreboard tags, sets display names, toggles look-at, shows speech bubbles and sets
 * up conversations with two to four speakers. Conversation setup spans several calls: "conv
 * selectN" stores the aimed stand's UUID as player metadata under conv_npc1 to conv_npc4, and a
 * later "conv link" or "conv start" reads those entries, so selections must come first. Link
 * writes partner and dialog tags onto speaker 1, hands all UUIDs to the conversation manager, then
 * clears the selections; start leaves them in place. The other subcommands act directly on the one
 * ray-traced target.
 */
package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;

public class ArmorStandCmdExecutor implements CommandExecutor {

	// --- Prefix als Methode für konsistente Anzeigen --- 
	private String prefix() {
		return LangManager.getPrefix();
	}

	@Override
	public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
		// Non-player senders get no reply, and returning true keeps Bukkit from printing the usage
		// text.
		if (!(sender instanceof Player p)) {
			return true;
		}

		// 1. Berechtigungs-Check (Für Tools allgemein)
		if (!p.hasPermission("alnovo.armorstand.cmd")) {
			p.sendMessage(prefix() + LangManager.get("no_permission"));
			return true;
		}

		if (args.length == 0) {
			return sendHelp(p);
		}

		// --- CONVERSATION SETUP ---
		if (args[0].equalsIgnoreCase("conv")) {
			if (args.length < 2) {
				return sendConvHelp(p);
			}

			switch (args[1].toLowerCase()) {
				// Re-selecting a slot replaces the earlier value, because setMetadata with the
				// same plugin and key overwrites it.
				case "select1", "select2", "select3", "select4" -> {
					ArmorStand target = getTargetArmorStand(p);
					if (target == null) {
						p.sendMessage(prefix() + LangManager.get("armorstand_lookat_required"));
						return true;
					}

					// Logik zur Speicherung der Ziel-UUID
					String slotStr = args[1].toLowerCase().replace("select", "");
					String metaKey = "conv_npc" + slotStr;
					UUID targetUUID = target.getUniqueId();

					p.setMetadata(metaKey, new FixedMetadataValue(AlnoVo.getInstance(), targetUUID.toString()));

					// Feedback mit UUID-Kürzel für Debugging
					p.sendMessage(prefix() + "§aNPC §e" + slotStr + " §amarkiert (§7" + targetUUID.toString().substring(0, 8) + "...§a)");
					p.spawnParticle(Particle.WITCH, target.getLocation().add(0, 1, 0), 15, 0.2, 0.2, 0.2, 0.05);
				}

				case "link" -> {
					if (args.length < 3) {
						p.sendMessage(prefix() + LangManager.get("conv_link_usage"));
						return true;
					}
					// Speakers 1 and 2 are required; slots 3 and 4 are optional and become null
					// when unset.
					if (!p.hasMetadata("conv_npc1") || !p.hasMetadata("conv_npc2")) {
						p.sendMessage(prefix() + LangManager.get("conv_mark_npcs"));
						return true;
					}

					// UUIDs aus den Metadaten extrahieren
					UUID id1 = UUID.fromString(p.getMetadata("conv_npc1").get(0).asString());
					UUID id2 = UUID.fromString(p.getMetadata("conv_npc2").get(0).asString());

					// Optionale NPCs 3 & 4
					UUID id3 = p.hasMetadata("conv_npc3") ? UUID.fromString(p.getMetadata("conv_npc3").get(0).asString()) : null;
					UUID id4 = p.hasMetadata("conv_npc4") ? UUID.fromString(p.getMetadata("conv_npc4").get(0).asString()) : null;

					String dialogId = args[2];
					// If speaker 1 is not found as an armor stand, nothing is tagged or saved and
					// the selections stay for another try.
					Entity entity1 = Bukkit.getEntity(id1);

					if (entity1 instanceof ArmorStand as1) {
						// 1. Basis-Tags
						as1.getScoreboardTags().removeIf(tag -> tag.startsWith("conv_partner") || tag.startsWith("conv_id:"));
						as1.addScoreboardTag("conv_partner:" + id2.toString());

						// 2. Erweiterte Partner (Support für max. 4 Speaker)
						if (id3 != null) as1.addScoreboardTag("conv_partner2:" + id3.toString());
						if (id4 != null) as1.addScoreboardTag("conv_partner3:" + id4.toString());

						as1.addScoreboardTag("conv_id:" + dialogId);

						// 3. Speicherung über den erweiterten Manager
						AlnoVo.getInstance().getConversationManager().saveLinkExtended(id1, id2, id3, id4, dialogId);

						p.sendMessage(prefix() + LangManager.get("conv_link_created"));
						// The count is derived from id3 first, e.g. slots 1, 2 and 3 selected
						// gives "3", and all four gives "4".
						p.sendMessage(prefix() + LangManager.get("conv_link_npcs").replace("{count}", (id3 == null ? "2" : (id4 == null ? "3" : "4"))));

						p.spawnParticle(Particle.HAPPY_VILLAGER, as1.getLocation().add(0, 1.5, 0), 20, 0.4, 0.4, 0.4, 0.1);

						// Cleanup Metadaten nach Erfolg
						p.removeMetadata("conv_npc1", AlnoVo.getInstance());
						p.removeMetadata("conv_npc2", AlnoVo.getInstance());
						p.removeMetadata("conv_npc3", AlnoVo.getInstance());
						p.removeMetadata("conv_npc4", AlnoVo.getInstance());
					} else {
						p.sendMessage(prefix() + LangManager.get("conv_speaker_not_found"));
					}
				}

				case "unlink" -> {
					ArmorStand targetUnlink = getTargetArmorStand(p);
					if (targetUnlink == null) {
						p.sendMessage(prefix() + LangManager.get("conv_unlink_lookat"));
						return true;
					}

					// Every tag starting with "conv_" is removed, but only on the aimed stand;
					// tags on its partner stands are not touched here.
					targetUnlink.getScoreboardTags().removeIf(tag -> tag.startsWith("conv_"));
					AlnoVo.getInstance().getConversationManager().removeLink(targetUnlink.getUniqueId());

					p.sendMessage(prefix() + LangManager.get("conv_unlinked"));
					p.spawnParticle(Particle.SMOKE, targetUnlink.getLocation().add(0, 1, 0), 20, 0.2, 0.2, 0.2, 0.02);
				}

				case "start" -> {
					if (args.length < 3) {
						p.sendMessage(prefix() + LangManager.get("conv_start_usage"));
						return true;
					}
					if (p.hasMetadata("conv_npc1") && p.hasMetadata("conv_npc2")) {
						// 1. Teilnehmer-Liste erzeugen
						List<UUID> participants = new ArrayList<>();
						participants.add(UUID.fromString(p.getMetadata("conv_npc1").get(0).asString()));
						participants.add(UUID.fromString(p.getMetadata("conv_npc2").get(0).asString()));

						// 2. Optionale NPCs hinzufügen, falls markiert
						if (p.hasMetadata("conv_npc3")) {
							participants.add(UUID.fromString(p.getMetadata("conv_npc3").get(0).asString()));
						}
						if (p.hasMetadata("conv_npc4")) {
							participants.add(UUID.fromString(p.getMetadata("conv_npc4").get(0).asString()));
						}

						// 3. Start über den Manager
						AlnoVo.getInstance().getConversationManager().playConversationGroup(participants, args[2]);
					} else {
						p.sendMessage(prefix() + LangManager.get("conv_mark_two_npcs"));
					}
				}

				default -> {
					sendConvHelp(p);
				}
			}
			return true;
		}

		// --- Andere Befehle (say, name, etc.) ---
		ArmorStand target = getTargetArmorStand(p);

		// "say" without text does not match here and falls through to the help at the end.
		if (args[0].equalsIgnoreCase("say") && args.length >= 2) {
			if (target == null) {
				p.sendMessage(prefix() + LangManager.get("armorstand_lookat_required"));
				return true;
			}

			// Words from the second argument on are joined, and '&' color codes are turned into
			// section-sign codes before the bubble is shown.
			String text = buildString(args, 1);
			String colored = ChatColor.translateAlternateColorCodes('&', text);
			AlnoVo.getInstance().getConversationManager().showBubble(target, colored);
			p.sendMessage(prefix() + LangManager.get("npc_bubble_sent"));
			return true;
		}

		if (args[0].equalsIgnoreCase("lookat")) {
			if (target == null) {
				p.sendMessage(prefix() + LangManager.get("armorstand_lookat_required"));
				return true;
			}
			if (target.getScoreboardTags().contains("as_lookat")) {
				target.removeScoreboardTag("as_lookat");
				// Turning look-at off resets the head pose so the stand does not keep the last
				// angle it was turned to.
				target.setHeadPose(EulerAngle.ZERO);
				p.sendMessage(prefix() + LangManager.get("lookat_off"));
			} else {
				target.addScoreboardTag("as_lookat");
				p.sendMessage(prefix() + LangManager.get("lookat_on"));
			}
			return true;
		}

		if (args[0].equalsIgnoreCase("name") && args.length >= 2) {
			if (target == null) {
				p.sendMessage(prefix() + LangManager.get("armorstand_lookat_required"));
				return true;
			}
			String nameInput = buildString(args, 1);
			// Old name tags are cleared in both branches, so "none" also deletes the stored
			// backup.
			target.getScoreboardTags().removeIf(tag -> tag.startsWith("asname:") || tag.startsWith("as_displayname:"));

			if (nameInput.equalsIgnoreCase("none")) {
				target.setCustomName("");
				target.setCustomNameVisible(false);
				p.sendMessage(prefix() + LangManager.get("name_removed"));
			} else {
				String colored = ChatColor.translateAlternateColorCodes('&', nameInput);
				target.setCustomName(colored);
				target.setCustomNameVisible(true);
				// The raw '&' text is stored, with each ':' replaced by "§§" so the value holds no
				// colon after the prefix, e.g. "&aShop: Open" becomes "as_displayname:&aShop§§
				// Open".
				target.addScoreboardTag("as_displayname:" + nameInput.replace(":", "§§"));
				p.sendMessage(prefix() + LangManager.get("name_set").replace("{name}", colored));
				p.sendMessage(prefix() + LangManager.get("status_backup_saved"));
			}
			return true;
		}

		// Needs add, slot1, slot2, type and at least one command word, e.g. "add 1 2 bungee lobby"
		// stores "ascmd:1:2:bungee:lobby". Only the type is lowercased; slots are not checked, and
		// the command may contain spaces and colons.
		if (args[0].equalsIgnoreCase("add") && args.length >= 5) {
			if (target == null) {
				p.sendMessage(prefix() + LangManager.get("armorstand_lookat_required"));
				return true;
			}
			String slot1 = args[1], slot2 = args[2], type = args[3].toLowerCase();
			String cmdStr = buildString(args, 4);
			target.addScoreboardTag("ascmd:" + slot1 + ":" + slot2 + ":" + type + ":" + cmdStr);
			p.sendMessage(prefix() + LangManager.get("command_bound"));
			return true;
		}

		if (args[0].equalsIgnoreCase("list")) {
			if (target == null) {
				p.sendMessage(LangManager.get("no_target"));
				return true;
			}
			p.sendMessage(LangManager.get("commands_and_tags"));
			target.getScoreboardTags().forEach(t -> p.sendMessage(" §8» §e" + t));
			return true;
		}

		if (args[0].equalsIgnoreCase("remove")) {
			if (target == null) {
				p.sendMessage(LangManager.get("no_target"));
				return true;
			}
			// Only "ascmd:" tags are removed; name, look-at and conversation tags stay.
			target.getScoreboardTags().removeIf(tag -> tag.startsWith("ascmd:"));
			p.sendMessage(prefix() + LangManager.get("commands_removed"));
			return true;
		}
		if (args[0].equalsIgnoreCase("clearbubbles")) {
			// This branch needs no target and reports when the conversation manager is null
			// instead of calling it.
			var cm = AlnoVo.getInstance().getConversationManager();
			if (cm == null) {
				p.sendMessage(prefix() + "§cConversationManager ist nicht aktiv.");
				return true;
			}
			cm.clearHangingBubbles();
			p.sendMessage(prefix() + "§aAlle hängenden Sprechblasen wurden entfernt.");
			p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 2f);
			return true;
		}
		// Unknown subcommands, and "say", "name" or "add" with too few arguments, end here.
		return sendHelp(p);
	}

	private ArmorStand getTargetArmorStand(Player p) {
		// Traces from the eyes along the view direction for up to 8 blocks, with hitboxes widened
		// by 0.3. The filter skips everything except armor stands, so the player and other mobs
		// never block the trace. Blocks are not checked, so a stand behind a wall can still be
		// hit.
		RayTraceResult result = p.getWorld().rayTraceEntities(p.getEyeLocation(), p.getLocation().getDirection(), 8.0, 0.3, entity -> entity instanceof ArmorStand);
		if (result != null && result.getHitEntity() instanceof ArmorStand as) {
			return as;
		}
		return null;
	}

	/**
	 * Joins args from index start with single spaces and no trailing space, e.g.
	 * ["say","Hi","there"] with start 1 gives "Hi there"; start equal to the length gives an empty
	 * string.
	 */
	private String buildString(String[] args, int start) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			sb.append(args[i]).append(i == args.length - 1 ? "" : " ");
		}
		return sb.toString();
	}

	/**
	 * Returns true so callers can return its result directly.
	 */
	private boolean sendConvHelp(Player p) {
		p.sendMessage(" ");
		p.sendMessage("§6§lConversation Setup:");
		p.sendMessage("§e/nexuscmd conv select1-4 §7- NPCs markieren");
		p.sendMessage("§e/nexuscmd conv link <ID> §7- Speichern");
		p.sendMessage("§e/nexuscmd conv unlink §7- Verknüpfung lösen");
		p.sendMessage("§e/nexuscmd conv start <ID> §7- Testen");
		p.sendMessage(" ");
		return true;
	}

	private boolean sendHelp(Player p) {
		p.sendMessage("§6§lNexus Tools Hilfe:");
		p.sendMessage("§e/nexuscmd name <Text> §7- Setzt Namen (Bedrock-Safe)");
		p.sendMessage("§e/nexuscmd say <Text> §7- Erstellt eine Sprechblase");
		p.sendMessage("§e/nexuscmd lookat §7- Blickkontakt umschalten");
		p.sendMessage("§e/nexuscmd add <s1> <s2> bungee <Server> §7- Bungee-Bindung");
		p.sendMessage("§e/nexuscmd conv §7- Gesprächs-Menü");
		p.sendMessage("§e/nexuscmd list §7- Zeigt alle Tags");
		p.sendMessage("§e/nexuscmd remove §7- Löscht Befehle");
		p.sendMessage("§e/nexuscmd clearbubbles §7- Entfernt hängende Sprechblasen");
		return true;
	}
}
