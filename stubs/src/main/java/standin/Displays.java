// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

/** A text display (holograms). */
class TextDisplayImpl extends EntityImpl implements TextDisplay {
	private String text = "";

	TextDisplayImpl(StandinServer s, Location l) { super(s, EntityType.TEXT_DISPLAY, null, l); }

	@Override public String getText() { return text; }
	@Override public void setText(String t) { text = t; }
	/**
	 * Billboard and background colour are dropped here; a server applies both to the display.
	 */
	@Override public void setBillboard(Billboard b) {}
	@Override public void setBackgroundColor(Color c) {}
	@Override protected String extra() { return " text=\"" + Util.strip(text).replace("\n", "\\n") + "\""; }
}

/** An invisible click box. */
class InteractionImpl extends EntityImpl implements Interaction {
	InteractionImpl(StandinServer s, Location l) { super(s, EntityType.INTERACTION, null, l); }

	/**
	 * Width and height are dropped here.
	 */
	@Override public void setInteractionWidth(float w) {}
	@Override public void setInteractionHeight(float h) {}
}

class ItemFrameImpl extends EntityImpl implements ItemFrame {
	private ItemStack item;
	private BlockFace facing = BlockFace.SOUTH;
	private boolean visible = true;

	ItemFrameImpl(StandinServer s, Location l) { super(s, EntityType.ITEM_FRAME, null, l); }

	@Override public ItemStack getItem() { return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone(); }
	@Override public void setItem(ItemStack i) { item = i == null ? null : i.clone(); }
	@Override public boolean setFacingDirection(BlockFace f) { facing = f; return true; }
	@Override public boolean isVisible() { return visible; }
	@Override public void setVisible(boolean v) { visible = v; }
	/**
	 * Ignored here; on a server a fixed frame cannot be broken and its item cannot be changed.
	 */
	@Override public void setFixed(boolean f) {}
	@Override protected String extra() { return " facing=" + facing + (item == null ? "" : " item=" + Util.item(item)); }
}

class FishHookImpl extends EntityImpl implements FishHook {
	private ProjectileSource shooter;

	FishHookImpl(StandinServer s, Location l) { super(s, EntityType.FISHING_BOBBER, null, l); }

	@Override public ProjectileSource getShooter() { return shooter; }
	@Override public void setShooter(ProjectileSource p) { shooter = p; }
}
