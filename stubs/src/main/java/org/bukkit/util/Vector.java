// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.util;

/** A mutable 3D vector. */
public class Vector implements Cloneable {
	protected double x, y, z;

	public Vector() {}
	public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public Vector(int x, int y, int z) { this((double) x, y, z); }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public Vector setX(double v) { x = v; return this; }
	public Vector setY(double v) { y = v; return this; }
	public Vector setZ(double v) { z = v; return this; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }

	public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
	public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
	public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
	public double lengthSquared() { return x * x + y * y + z * z; }
	public double length() { return Math.sqrt(lengthSquared()); }
	public Vector normalize() { double l = length(); x /= l; y /= l; z /= l; return this; }
	public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
	public boolean isZero() { return x == 0 && y == 0 && z == 0; }

	@Override public Vector clone() {
		try { return (Vector) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
	}
	@Override public boolean equals(Object o) {
		return o instanceof Vector v && Math.abs(v.x - x) < 1e-6 && Math.abs(v.y - y) < 1e-6 && Math.abs(v.z - z) < 1e-6;
	}
	/**
	 * Hashes coordinates rounded to millionths, so vectors equal here usually share a hash; Bukkit
	 * hashes the exact double bits.
	 */
	@Override public int hashCode() { return java.util.Objects.hash(Math.round(x * 1e6), Math.round(y * 1e6), Math.round(z * 1e6)); }
	@Override public String toString() { return x + "," + y + "," + z; }
}
