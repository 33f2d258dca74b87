// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

/** An RGB colour with alpha. */
public final class Color {
	public static final Color YELLOW = fromRGB(255, 255, 0);

	private final int a, r, g, b;

	private Color(int a, int r, int g, int b) {
		if ((a | r | g | b) < 0 || a > 255 || r > 255 || g > 255 || b > 255) throw new IllegalArgumentException("colour part out of range");
		this.a = a; this.r = r; this.g = g; this.b = b;
	}

	public static Color fromRGB(int r, int g, int b) { return new Color(255, r, g, b); }
	public static Color fromARGB(int a, int r, int g, int b) { return new Color(a, r, g, b); }

	/**
	 * There is no getGreen or getAlpha here, unlike Bukkit's Color.
	 */
	public int getRed() { return r; }
	public int getBlue() { return b; }
	public int asARGB() { return a << 24 | r << 16 | g << 8 | b; }

	@Override public boolean equals(Object o) { return o instanceof Color c && c.asARGB() == asARGB(); }
	@Override public int hashCode() { return asARGB(); }
	@Override public String toString() { return "Color:[argb0x" + Integer.toHexString(asARGB()).toUpperCase() + "]"; }
}
