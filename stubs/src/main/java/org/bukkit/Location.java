// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A position with direction in a world. */
public class Location implements Cloneable {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public void setWorld(World w) { world = w; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	/**
	 * Only y and yaw have setters here; Bukkit's Location also has setX, setZ and setPitch.
	 */
	public void setY(double v) { y = v; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public void setYaw(float v) { yaw = v; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Block getBlock() { return world.getBlockAt(this); }

	public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
	public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
	public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

	public double distanceSquared(Location o) {
		// Two locations whose worlds are both null pass this check here, while Bukkit throws for a
		// null world.
		if (o == null || o.world != world) throw new IllegalArgumentException("the two locations are in different worlds");
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}
	public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }
	public double length() { return Math.sqrt(x * x + y * y + z * z); }

	/** Unit vector the yaw/pitch look along (yaw 0 = +z, yaw 90 = -x, pitch 90 = down). */
	public Vector getDirection() {
		double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch);
		double xz = Math.cos(rp);
		return new Vector(-xz * Math.sin(ry), -Math.sin(rp), xz * Math.cos(ry));
	}

	public Location setDirection(Vector v) {
		double vx = v.getX(), vz = v.getZ();
		if (vx == 0 && vz == 0) {
			pitch = v.getY() > 0 ? -90 : 90;
			return this;
		}
		yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + 2 * Math.PI) % (2 * Math.PI));
		pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(vx * vx + vz * vz)));
		return this;
	}

	public Vector toVector() { return new Vector(x, y, z); }

	@Override public Location clone() {
		try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
	}

	@Override public boolean equals(Object o) {
		if (!(o instanceof Location l)) return false;
		return l.world == world && Double.compare(l.x, x) == 0 && Double.compare(l.y, y) == 0 && Double.compare(l.z, z) == 0
				&& Float.compare(l.yaw, yaw) == 0 && Float.compare(l.pitch, pitch) == 0;
	}

	@Override public int hashCode() {
		return java.util.Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
	}

	@Override public String toString() {
		return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
