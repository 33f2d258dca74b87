/*
 * Puts an item of the given material into a player's helmet slot, naming it after the given text
 * and telling the player, or empties that slot; whatever was worn before is overwritten, not
 * returned.
 */
package de.alnovo.modules.gadgets;

import de.alnovo.utils.LangManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HatManager {
    public static void setHat(Player player, Material material, String name) {
        ItemStack hat = new ItemStack(material);
        ItemMeta meta = hat.getItemMeta();
        // Some materials yield no item meta, and then the hat keeps its default name.
        if (meta != null) {
            meta.setDisplayName("§6Hut: " + name);
            hat.setItemMeta(meta);
        }
        player.getInventory().setHelmet(hat);
        player.sendMessage(LangManager.getPrefix() + "§aDu trägst nun: " + name);
    }

    public static void removeHat(Player player) {
        player.getInventory().setHelmet(null);
    }
}
