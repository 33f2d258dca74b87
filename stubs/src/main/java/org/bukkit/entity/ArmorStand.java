// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
	boolean hasArms();
	void setArms(boolean arms);
	boolean hasBasePlate();
	void setBasePlate(boolean basePlate);
	boolean isSmall();
	void setSmall(boolean small);
	boolean isVisible();
	void setVisible(boolean visible);
	void setMarker(boolean marker);
	EulerAngle getHeadPose();
	void setHeadPose(EulerAngle pose);
	EulerAngle getBodyPose();
	void setBodyPose(EulerAngle pose);
	EulerAngle getLeftArmPose();
	void setLeftArmPose(EulerAngle pose);
	EulerAngle getRightArmPose();
	void setRightArmPose(EulerAngle pose);
	EulerAngle getLeftLegPose();
	void setLeftLegPose(EulerAngle pose);
	EulerAngle getRightLegPose();
	void setRightLegPose(EulerAngle pose);
	ItemStack getHelmet();
	void setHelmet(ItemStack item);
	void addEquipmentLock(EquipmentSlot slot, LockType type);
	void removeEquipmentLock(EquipmentSlot slot, LockType type);
	boolean hasEquipmentLock(EquipmentSlot slot, LockType type);

	enum LockType { ADDING_OR_CHANGING, REMOVING_OR_CHANGING, ADDING }
}
