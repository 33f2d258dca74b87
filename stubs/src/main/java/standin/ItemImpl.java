// Part of the AlnoVo stand-in host (stubs/).
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public class ItemImpl extends EntityImpl implements Item {
	private ItemStack stack;

	public ItemImpl(StandinServer server, Location loc, ItemStack stack) {
		super(server, EntityType.ITEM, null, loc);
		this.stack = stack.clone();
	}

	@Override public ItemStack getItemStack() { return stack.clone(); }
	@Override protected String extra() { return " item=" + Util.item(stack); }
}
