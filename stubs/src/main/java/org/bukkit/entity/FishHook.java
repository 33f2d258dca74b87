// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface FishHook extends Projectile {
}
