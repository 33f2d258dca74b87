/*
 * Keeps one static synchronized set of player UUIDs that every caller shares; suppress adds,
 * unsuppress removes and isSuppressed checks membership. Adding a UUID twice leaves one entry.
 */
package de.alnovo.modules.suppressor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SuppressManager {

    private static final Set<UUID> suppressedPlayers = Collections.synchronizedSet(new HashSet<>());

    public static void suppress(UUID playerUUID) {
        suppressedPlayers.add(playerUUID);
    }

    public static void unsuppress(UUID playerUUID) {
        suppressedPlayers.remove(playerUUID);
    }

    public static boolean isSuppressed(UUID playerUUID) {
        return suppressedPlayers.contains(playerUUID);
    }

    public static Set<UUID> getSuppressedPlayers() {
        // Returns the live synchronized set, so iterating it needs a block synchronized on the
        // set.
        return suppressedPlayers;
    }
}
