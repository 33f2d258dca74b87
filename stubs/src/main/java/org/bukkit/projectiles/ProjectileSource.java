// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
