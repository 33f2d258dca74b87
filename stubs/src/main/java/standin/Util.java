// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.ChatColor;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;

/** Small helpers for printing. */
public final class Util {
	private Util() {}

	/** Removes § colour codes, including §x hex sequences. */
	public static String strip(String s) {
		if (s == null) return null;
		return s.replaceAll("(?i)\u00A7x(\u00A7[0-9a-f]){6}", "").replaceAll("(?i)\u00A7[0-9a-fk-orx]", "");
	}

	public static String deg(EulerAngle a) {
		return String.format(Locale.ROOT, "%.0f/%.0f/%.0f", Math.toDegrees(a.getX()), Math.toDegrees(a.getY()), Math.toDegrees(a.getZ()));
	}

	public static String item(ItemStack i) {
		if (i == null) return "-";
		StringBuilder sb = new StringBuilder(i.getType().name());
		if (i.getAmount() != 1) sb.append(" x").append(i.getAmount());
		ItemMeta m = i.getItemMeta();
		if (m != null && m.hasDisplayName()) sb.append(" \"").append(strip(m.getDisplayName())).append('"');
		return sb.toString();
	}

	/** Renders a plugin message: the writeUTF strings it holds, rest as hex. */
	public static String decodeUtf(byte[] data) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < data.length) {
			if (data.length - pos < 2) break;
			int len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
			if (pos + 2 + len > data.length) break;
			try {
				String s = new String(data, pos + 2, len, java.nio.charset.StandardCharsets.UTF_8);
				sb.append(' ').append(s);
			} catch (RuntimeException e) {
				break;
			}
			pos += 2 + len;
		}
		if (pos < data.length) {
			sb.append(" 0x");
			for (int i = pos; i < data.length; i++) sb.append(String.format("%02x", data[i]));
		}
		return sb.toString();
	}
}
