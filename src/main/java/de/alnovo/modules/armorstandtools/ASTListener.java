/*
 * Guards armor stands and drives their editor. Manipulation and damage are cancelled unless the
 * player is op or has the bypass permission. Sneak-right-clicking with the use permission stores
 * the stand in AST.selectedArmorStand and opens ArmorStandGUI. A plain right-click fires
 * conversation tags and the first well-formed ascmd tag. Clicks in the editor, part-selection and
 * axis menus are routed by window title, act on the selected stand, and rotate pose parts in 15°
 * or 1° steps.
 */
package de.alnovo.modules.armorstandtools;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ASTListener implements Listener {

	/**
	 * Either op status or the bypass permission is enough.
	 */
	private boolean hasArmorStandBypass(Player player) {
		return player.isOp() || player.hasPermission("alnovo.armorstand.editbypass");
	}

	// ### event ##
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
		Player player = event.getPlayer();
		if (hasArmorStandBypass(player)) {
			return;
		}
		// HIGHEST priority lets this cancellation override lower-priority handlers.
		event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onArmorStandDamage(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof ArmorStand)) {
			return;
		}

		// player stays null for mob damage or for projectiles not shot by a player, and that
		// damage is always cancelled.
		Player player = null;
		Entity damager = event.getDamager();

		if (damager instanceof Player) {
			player = (Player) damager;
		} else if (damager instanceof Projectile projectile) {
			if (projectile.getShooter() instanceof Player) {
				player = (Player) projectile.getShooter();
			}
		}

		if (player != null && hasArmorStandBypass(player)) {
			return;
		}
		event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onInteract(PlayerInteractAtEntityEvent event) {
		// The event fires once per hand, so only the main hand is handled to avoid running twice.
		if (event.getHand() != EquipmentSlot.HAND) {
			return;
		}
		if (event.getRightClicked() instanceof ArmorStand as) {
			Player p = event.getPlayer();
			
			if (p.isSneaking()) {
				if (p.hasPermission("alnovo.armorstand.use")) {
					// Cancelling stops the same click from also manipulating the stand.
					event.setCancelled(true);
					AST.selectedArmorStand.put(p.getUniqueId(), as);
					new ArmorStandGUI(as, p);
				}
			} else {
				// Check for Dialog Tags
				checkAndTriggerDialog(as, p);
				
				// Command Tags
				for (String tag : as.getScoreboardTags()) {
					if (tag.startsWith("ascmd:")) {
						// The expected tag layout is "ascmd:" followed by at least four
						// colon-separated fields. The type is field 3 and the command is field 4.
						String[] parts = tag.split(":", 5);
						// The split limit of 5 keeps colons inside the command:
						// "ascmd:a:b:console:say hi:%player%" gives type "console" and command
						// "say hi:%player%".
						if (parts.length < 5) continue;
						String type = parts[3].toLowerCase();
						String command = parts[4];
						// Any well-formed tag cancels the click, even when its type matches no
						// case below.
						event.setCancelled(true);
						
						switch (type) {
							case "bungee":
								connectToServer(p, command);
								break;
							case "player":
								p.performCommand(command);
								break;
							case "console":
								// %player% is substituted only for console commands.
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", p.getName()));
								break;
						}
						// Only one well-formed tag runs per click.
						break;
					}
				}
			}
		}
	}
	
	private void checkAndTriggerDialog(ArmorStand as, Player p) {
		String groupName = null;
		String partner1 = null;
		String partner2 = null;
		String partner3 = null;

		for (String tag : as.getScoreboardTags()) {
			// The split limit 2 keeps colons in the value. "conv_partner2:" does not match the
			// "conv_partner:" prefix, because ':' and '2' differ, and a later duplicate tag
			// overwrites an earlier one.
			if (tag.startsWith("conv_id:")) groupName = tag.split(":", 2)[1];
			if (tag.startsWith("conv_partner:")) partner1 = tag.split(":", 2)[1];
			if (tag.startsWith("conv_partner2:")) partner2 = tag.split(":", 2)[1];
			if (tag.startsWith("conv_partner3:")) partner3 = tag.split(":", 2)[1];
		}

		// Wenn Gruppenname und mindestens 2 UUIDs gefunden wurden
		if (groupName != null && partner1 != null) {
			// A malformed partner id makes UUID.fromString throw; the catch also covers
			// playConversationGroup, so its exceptions are dropped silently too.
			try {
				List<UUID> participants = new ArrayList<>();
				participants.add(as.getUniqueId()); // Der ArmorStand selbst
				participants.add(UUID.fromString(partner1));
				if (partner2 != null) participants.add(UUID.fromString(partner2));
				if (partner3 != null) participants.add(UUID.fromString(partner3));

				AlnoVo.getInstance().getConversationManager().playConversationGroup(participants, groupName);
			} catch (Exception e) {
				// ID war keine valide UUID
			}
		}
	}

	private void connectToServer(Player player, String server) {
		// The BungeeCord "Connect" plugin message is the subchannel name followed by the target
		// server name.
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Connect");
		out.writeUTF(server);
		player.sendPluginMessage(AlnoVo.getInstance(), "BungeeCord", out.toByteArray());
		player.sendMessage(LangManager.getPrefix() + "§7Du wirst mit §e" + server + " §7verbunden...");
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onInventoryClick(InventoryClickEvent event) {
		String title = event.getView().getTitle();
		// Every other inventory title is ignored.
		if (!title.equals("Nexus ArmorStand Editor") && !title.equals("Pose: Körperteil wählen")
				&& !title.startsWith("Achsen:")) {
			return;
		}

		if (title.equals("§6Name ändern"))
			return;

		// Cancelling keeps menu items from being taken or moved.
		event.setCancelled(true);
		if (event.getWhoClicked() instanceof Player p) {
			ArmorStand as = AST.selectedArmorStand.get(p.getUniqueId());
			// If the selected stand was removed or unloaded, the menu is closed.
			if (as == null || !as.isValid()) {
				p.closeInventory();
				return;
			}

			ItemStack item = event.getCurrentItem();
			if (item == null || item.getType() == Material.AIR)
				return;

			if (title.equals("Nexus ArmorStand Editor")) {
				ArmorStandTool tool = ArmorStandTool.get(item);
				if (tool != null) {
					tool.execute(as, p);
					// A tool may open another menu or start chat input, so the editor is rebuilt
					// only if it is still open and no chat input is pending.
					String newTitle = p.getOpenInventory().getTitle();
					if (newTitle.equals("Nexus ArmorStand Editor")
							&& !AST.chatInputMode.containsKey(p.getUniqueId())) {
						new ArmorStandGUI(as, p);
					}
				}
			} else if (title.equals("Pose: Körperteil wählen")) {
				if (item.getType() == Material.BARRIER) {
					new ArmorStandGUI(as, p);
					return;
				}

				String targetPart = null;
				switch (item.getType()) {
				case PLAYER_HEAD -> targetPart = "HEAD_ROT";
				case IRON_CHESTPLATE -> targetPart = "BODY_ROT";
				// Two sticks are told apart by slot: slot 14 is the left arm, any other slot the
				// right.
				case STICK -> targetPart = (event.getSlot() == 14) ? "L_ARM_ROT" : "R_ARM_ROT";
				// Slot 28 is the left leg, any other boots slot the right.
				case LEATHER_BOOTS -> targetPart = (event.getSlot() == 28) ? "L_LEG_ROT" : "R_LEG_ROT";
				}

				if (targetPart != null) {
					ArmorStandPoseGUI.openAxisDetailMenu(p, as, targetPart);
				}
			} else if (title.startsWith("Achsen:")) {
				if (item.getType() == Material.ARROW) {
					ArmorStandPoseGUI.openPartSelectionMenu(p, as);
					return;
				}

				// A title such as "Achsen: HEAD_ROT" yields "HEAD_ROT"; the suffix must name an
				// ArmorStandTool constant or valueOf throws.
				String partName = title.split(": ")[1];
				ArmorStandTool tool = ArmorStandTool.valueOf(partName);
				// Shift gives 1°, otherwise 15°, negated on right-click: a shift-right-click is
				// about -0.01745 rad.
				double change = event.isShiftClick() ? Math.toRadians(1) : Math.toRadians(15);
				if (event.isRightClick())
					change *= -1;

				EulerAngle oldPose = ArmorStandPoseGUI.getAngleForPart(as, tool);
				EulerAngle newPose = oldPose;

				if (item.getType() == Material.RED_DYE) {
					// EulerAngle is immutable, so setX returns a new angle that must then be
					// written back.
					newPose = oldPose.setX(oldPose.getX() + change);
				} else if (item.getType() == Material.GREEN_DYE) {
					newPose = oldPose.setY(oldPose.getY() + change);
				} else if (item.getType() == Material.BLUE_DYE) {
					newPose = oldPose.setZ(oldPose.getZ() + change);
				}

				ArmorStandPoseGUI.setAngleForPart(as, tool, newPose);
				// Reopening redraws the menu with the updated angles.
				ArmorStandPoseGUI.openAxisDetailMenu(p, as, partName);
			}
		}
	}
}
