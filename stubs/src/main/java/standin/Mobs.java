// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.*;

/** Animals: baby or adult. */
class AnimalImpl extends LivingEntityImpl implements Ageable {
	private boolean adult = true;

	AnimalImpl(StandinServer s, EntityType t, Location l) { super(s, t, null, l); }

	@Override public double getEyeHeight() { return adult ? 0.8 : 0.4; }
	@Override public boolean isAdult() { return adult; }
	@Override public void setBaby() { adult = false; }
	@Override public void setAdult() { adult = true; }
	@Override protected String extra() { return super.extra() + (adult ? "" : " baby"); }
}

class ChickenImpl extends AnimalImpl implements Chicken {
	ChickenImpl(StandinServer s, Location l) { super(s, EntityType.CHICKEN, l); }
}

/** Tameable animals (cats, parrots) and the base of wolves. */
class TameableImpl extends AnimalImpl implements Tameable {
	private boolean tamed;
	private OfflinePlayer owner;

	TameableImpl(StandinServer s, EntityType t, Location l) { super(s, t, l); }

	@Override public boolean isTamed() { return tamed; }
	@Override public void setTamed(boolean f) { tamed = f; }
	@Override public void setOwner(OfflinePlayer o) { owner = o; tamed = o != null || tamed; }
	@Override protected String extra() { return super.extra() + (owner != null ? " owner=" + owner.getName() : ""); }
}

class WolfImpl extends TameableImpl implements Wolf {
	private Variant variant = Variant.PALE;

	WolfImpl(StandinServer s, Location l) { super(s, EntityType.WOLF, l); }

	@Override public void setVariant(Variant v) { variant = v; }
	@Override protected String extra() { return super.extra() + " variant=" + variant; }
}

class FoxImpl extends AnimalImpl implements Fox {
	private Type type = Type.RED;

	FoxImpl(StandinServer s, Location l) { super(s, EntityType.FOX, l); }

	@Override public void setFoxType(Type t) { type = t; }
	@Override protected String extra() { return super.extra() + " foxType=" + type; }
}

class ZombieImpl extends LivingEntityImpl implements Zombie {
	private boolean baby;

	ZombieImpl(StandinServer s, Location l) { super(s, EntityType.ZOMBIE, null, l); }

	@Override public void setBaby(boolean b) { baby = b; }
	@Override protected String extra() { return super.extra() + (baby ? " baby" : ""); }
}

class SlimeImpl extends LivingEntityImpl implements Slime {
	private int size = 1;

	SlimeImpl(StandinServer s, Location l) { super(s, EntityType.SLIME, null, l); }

	@Override public int getSize() { return size; }
	@Override public void setSize(int n) { size = n; }
	@Override protected String extra() { return super.extra() + " size=" + size; }
}
