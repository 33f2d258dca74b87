// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;

/** A block position in a world; its type lives in the world. */
public class BlockImpl implements Block {
	private final WorldImpl world;
	private final int x, y, z;

	public BlockImpl(WorldImpl world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

	@Override public Material getType() { return world.getType(x, y, z); }
	@Override public void setType(Material m) { world.setType(x, y, z, m); }
	@Override public World getWorld() { return world; }
	@Override public Location getLocation() { return new Location(world, x, y, z); }
	@Override public Block getRelative(BlockFace f) { return getRelative(f, 1); }
	@Override public Block getRelative(BlockFace f, int d) { return getRelative(f.getModX() * d, f.getModY() * d, f.getModZ() * d); }
	@Override public Block getRelative(int dx, int dy, int dz) { return new BlockImpl(world, x + dx, y + dy, z + dz); }
	/**
	 * Always fresh default data for the type, since no per-block data is kept; a server returns
	 * the block's actual state.
	 */
	@Override public BlockData getBlockData() { return getType().createBlockData(); }
	@Override public boolean isEmpty() { return getType() == Material.AIR; }
	@Override public boolean isSolid() { return getType().isSolid(); }

	@Override public BlockState getState() {
		Material type = getType();
		if (type == Material.COMMAND_BLOCK) return new CommandState(type);
		return new State(type);
	}

	class State implements BlockState {
		final Material type;
		State(Material type) { this.type = type; }
		@Override public Block getBlock() { return BlockImpl.this; }
		@Override public Material getType() { return type; }
		@Override public Location getLocation() { return BlockImpl.this.getLocation(); }
		@Override public boolean update() { return update(false); }
		@Override public boolean update(boolean force) {
			if (BlockImpl.this.getType() != type) {
				if (!force) return false;
				setType(type);
			}
			apply();
			return true;
		}
		void apply() {}
	}

	class CommandState extends State implements CommandBlock {
		private String command;
		CommandState(Material type) { super(type); command = world.commandAt(x, y, z); }
		@Override public void setCommand(String c) { command = c; }
		@Override void apply() { world.setCommandAt(x, y, z, command); }
	}

	@Override public boolean equals(Object o) { return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z; }
	@Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
	@Override public String toString() { return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}"; }
}
