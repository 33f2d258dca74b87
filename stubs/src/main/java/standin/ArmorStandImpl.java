// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ArmorStandImpl extends LivingEntityImpl implements ArmorStand {
	private boolean arms, basePlate = true, small, visible = true, marker;
	private EulerAngle head = EulerAngle.ZERO, body = EulerAngle.ZERO, leftArm = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10)),
			rightArm = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10)), leftLeg = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1)),
			rightLeg = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));
	private final Set<String> locks = new HashSet<>();

	public ArmorStandImpl(StandinServer server, UUID uuid, Location loc) { super(server, EntityType.ARMOR_STAND, uuid, loc); }

	@Override public double getEyeHeight() { return small ? 0.9875 : 1.7775; }
	@Override public boolean hasArms() { return arms; }
	@Override public void setArms(boolean f) { arms = f; }
	@Override public boolean hasBasePlate() { return basePlate; }
	@Override public void setBasePlate(boolean f) { basePlate = f; }
	@Override public boolean isSmall() { return small; }
	@Override public void setSmall(boolean f) { small = f; }
	@Override public boolean isVisible() { return visible; }
	@Override public void setVisible(boolean f) { visible = f; }
	@Override public boolean isInvisible() { return !visible; }
	@Override public void setInvisible(boolean f) { visible = !f; }
	/**
	 * The flag only shows in the entities listing here; on a server a marker stand also gets an
	 * almost zero-size hitbox.
	 */
	@Override public void setMarker(boolean f) { marker = f; }
	@Override public EulerAngle getHeadPose() { return head; }
	@Override public void setHeadPose(EulerAngle p) { head = p; }
	@Override public EulerAngle getBodyPose() { return body; }
	@Override public void setBodyPose(EulerAngle p) { body = p; }
	@Override public EulerAngle getLeftArmPose() { return leftArm; }
	@Override public void setLeftArmPose(EulerAngle p) { leftArm = p; }
	@Override public EulerAngle getRightArmPose() { return rightArm; }
	@Override public void setRightArmPose(EulerAngle p) { rightArm = p; }
	@Override public EulerAngle getLeftLegPose() { return leftLeg; }
	@Override public void setLeftLegPose(EulerAngle p) { leftLeg = p; }
	@Override public EulerAngle getRightLegPose() { return rightLeg; }
	@Override public void setRightLegPose(EulerAngle p) { rightLeg = p; }
	@Override public ItemStack getHelmet() { return getEquipment().getHelmet(); }
	@Override public void setHelmet(ItemStack i) { getEquipment().setHelmet(i); }
	@Override public void addEquipmentLock(EquipmentSlot s, LockType t) { locks.add(s + ":" + t); }
	@Override public void removeEquipmentLock(EquipmentSlot s, LockType t) { locks.remove(s + ":" + t); }
	@Override public boolean hasEquipmentLock(EquipmentSlot s, LockType t) { return locks.contains(s + ":" + t); }

	/** Whether a player may swap the item in this slot: taking, changing or adding, as the slot's locks allow. */
	boolean mayManipulate(EquipmentSlot s, boolean standHasItem, boolean playerHasItem) {
		if (standHasItem && hasEquipmentLock(s, LockType.REMOVING_OR_CHANGING)) return false;
		return !playerHasItem || !hasEquipmentLock(s, LockType.ADDING_OR_CHANGING) && (standHasItem || !hasEquipmentLock(s, LockType.ADDING));
	}

	@Override protected String extra() {
		return super.extra() + (small ? " small" : "") + (arms ? " arms" : "") + (marker ? " marker" : "")
				+ (basePlate ? "" : " noBasePlate") + (head.equals(EulerAngle.ZERO) ? "" : " head=" + Util.deg(head));
	}
}
