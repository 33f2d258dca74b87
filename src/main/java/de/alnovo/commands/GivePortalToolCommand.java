/*
 * Gives a player with alnovo.portal a named golden axe and turns that axe's block clicks into the
 * two positions stored in PortalCommand. The constructor registers the same object as an event
 * listener, so one instance serves both as the command executor and as the click handler. The item
 * built in onCommand and the check in onWandClick share WAND_NAME, which is what ties a given axe
 * to the selection logic.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;
import de.alnovo.modules.portal.PortalCommand;
import de.alnovo.utils.LangManager;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * /giveportalwand hands out the "Portalwand". Left-clicking a block with it marks selection 1,
 * right-clicking marks selection 2; /portal create and /border square read those selections.
 */
public class GivePortalToolCommand implements CommandExecutor, Listener {

    /**
     * Apart from the GOLDEN_AXE type, this display name is the only thing that marks the wand, so
     * changing it makes axes handed out earlier stop working as wands.
     */
    private static final String WAND_NAME = "§6§lPortalwand";

    public GivePortalToolCommand(AlnoVo plugin) {
        // Registration happens on construction, so each further instance adds one more listener
        // and every wand click would then be handled once per instance.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's usage text, even for
        // console senders.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Nur Spieler können diesen Befehl nutzen.");
            return true;
        }
        if (!p.hasPermission("alnovo.portal")) {
            p.sendMessage(LangManager.getPrefix() + "§cKeine Rechte!");
            return true;
        }

        ItemStack wand = new ItemStack(Material.GOLDEN_AXE);
        ItemMeta meta = wand.getItemMeta();
        // Without meta the axe would go out unnamed, and onWandClick would not recognise it.
        if (meta != null) {
            meta.setDisplayName(WAND_NAME);
            meta.setLore(Arrays.asList("§7Linksklick: §ePosition 1", "§7Rechtsklick: §ePosition 2"));
            wand.setItemMeta(meta);
        }
        // Items that do not fit are returned by addItem and not used here, while the message below
        // is sent either way.
        p.getInventory().addItem(wand);
        p.sendMessage(LangManager.getPrefix() + "§aDu hast die §6Portalwand §aerhalten.");
        return true;
    }

    @EventHandler
    public void onWandClick(PlayerInteractEvent e) {
        ItemStack item = e.getItem();
        // The wand is recognised by its type and display name, like the gadget items.
        if (item == null || item.getType() != Material.GOLDEN_AXE || !item.hasItemMeta()
                || !WAND_NAME.equals(item.getItemMeta().getDisplayName())) return;
        // Clicks into the air have no block and return here, so they are neither recorded nor
        // cancelled.
        if (e.getClickedBlock() == null) return;

        Player p = e.getPlayer();
        Location loc = e.getClickedBlock().getLocation();
        // A left click on the block at 10, 64, -3 stores that block's whole-number location as
        // position 1 and reports "10, 64, -3".
        if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            PortalCommand.setSelection1(p, loc);
            p.sendMessage(LangManager.getPrefix() + "§aPosition 1 markiert: §e" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        } else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            PortalCommand.setSelection2(p, loc);
            p.sendMessage(LangManager.getPrefix() + "§aPosition 2 markiert: §e" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        } else {
            // Other actions, such as stepping on a pressure plate, leave the event uncancelled.
            return;
        }
        // Cancelled so the axe neither breaks nor strips the marked block.
        e.setCancelled(true);
    }
}
