// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.map.MapView;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

/** Item meta: name, lore, flags, persistent data; skull and map metas below. */
public class ItemMetaImpl implements ItemMeta {
	private String displayName;
	private List<String> lore;
	private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private PdcImpl pdc = new PdcImpl();

	/** The empty meta fitting a material. */
	public static ItemMeta create(Material m) {
		if (m == Material.PLAYER_HEAD) return new Skull();
		if (m == Material.FILLED_MAP) return new MapM();
		return new ItemMetaImpl();
	}

	@Override public boolean hasDisplayName() { return displayName != null; }
	@Override public String getDisplayName() { return displayName == null ? "" : displayName; }
	@Override public void setDisplayName(String n) { displayName = n; }
	@Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
	@Override public void setLore(List<String> l) { lore = l == null ? null : new ArrayList<>(l); }
	@Override public void addItemFlags(ItemFlag... f) { flags.addAll(Arrays.asList(f)); }
	@Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

	@Override public ItemMetaImpl clone() {
		try {
			ItemMetaImpl c = (ItemMetaImpl) super.clone();
			c.lore = lore == null ? null : new ArrayList<>(lore);
			c.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
			c.pdc = pdc.copy();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		ItemMetaImpl m = (ItemMetaImpl) o;
		return Objects.equals(displayName, m.displayName) && Objects.equals(lore == null || lore.isEmpty() ? null : lore, m.lore == null || m.lore.isEmpty() ? null : m.lore)
				&& flags.equals(m.flags) && pdc.equals(m.pdc) && same(m);
	}

	protected boolean same(ItemMetaImpl m) { return true; }

	@Override public int hashCode() { return Objects.hash(displayName, flags); }

	public static class Skull extends ItemMetaImpl implements SkullMeta {
		private OfflinePlayer owner;
		private PlayerProfile profile;

		@Override public boolean hasOwner() { return owner != null || profile != null; }
		@Override public boolean setOwningPlayer(OfflinePlayer o) { owner = o; return true; }
		@Override public PlayerProfile getOwnerProfile() { return profile; }
		@Override public void setOwnerProfile(PlayerProfile p) { profile = p; }
		@Override protected boolean same(ItemMetaImpl m) {
			Skull s = (Skull) m;
			return Objects.equals(owner == null ? null : owner.getUniqueId(), s.owner == null ? null : s.owner.getUniqueId()) && Objects.equals(profile, s.profile);
		}
	}

	public static class MapM extends ItemMetaImpl implements MapMeta {
		private MapView view;

		@Override public boolean hasMapView() { return view != null; }
		@Override public MapView getMapView() { return view; }
		@Override public void setMapView(MapView v) { view = v; }
		@Override protected boolean same(ItemMetaImpl m) { return ((MapM) m).view == view; }
	}
}
