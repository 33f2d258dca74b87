// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.util;

/** Three rotation angles in radians (armor-stand poses). Immutable. */
public class EulerAngle {
	public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);
	private final double x, y, z;

	public EulerAngle(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public EulerAngle setX(double v) { return new EulerAngle(v, y, z); }
	public EulerAngle setY(double v) { return new EulerAngle(x, v, z); }
	public EulerAngle setZ(double v) { return new EulerAngle(x, y, v); }

	@Override public boolean equals(Object o) { return o instanceof EulerAngle e && e.x == x && e.y == y && e.z == z; }
	@Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
	@Override public String toString() { return "EulerAngle{" + x + "," + y + "," + z + "}"; }
}
