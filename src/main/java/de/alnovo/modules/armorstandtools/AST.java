/*
 * Static maps, keyed by player UUID, that hold per-player armor stand editing state shared by the
 * listener and the editor GUIs.
 */
package de.alnovo.modules.armorstandtools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.ArmorStand;

public class AST {
	// ### var ##
	public static Map<UUID, ArmorStand> selectedArmorStand = new HashMap<>();
	public static Map<UUID, ArmorStandTool> activeTool = new HashMap<>();
	public static Map<UUID, ArmorStand> chatInputMode = new HashMap<>();
}
