/*
 * Tracks each player's hit streak on one target at a time: hit looks up the player's last target,
 * extends the count on a match and otherwise restarts at 1.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Consecutive hits of each player on the same target.
 */
public final class ComboTracker {

    private record Combo(UUID target, int count) {
    }

    /**
     * One entry per player, replaced on every hit; only clearAll empties it.
     */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();

    private ComboTracker() {
    }

    /** Counts a hit and returns the streak on this target: 1 for a new target, then 2, 3, ... */
    public static int hit(UUID playerUuid, UUID targetUuid) {
        Combo last = COMBOS.get(playerUuid);
        // Hits on A, A, B, A return 1, 2, 1, 1.
        int count = last != null && last.target().equals(targetUuid) ? last.count() + 1 : 1;
        COMBOS.put(playerUuid, new Combo(targetUuid, count));
        return count;
    }

    public static void clearAll() {
        COMBOS.clear();
    }
}
