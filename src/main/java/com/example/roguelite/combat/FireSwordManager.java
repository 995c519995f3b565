/*
 * Maps burning mobs to the player who lit them. markBurning records or replaces the igniter,
 * getOwner reads it during damage handling, and tick, run per level, drops the marks whose mob in
 * that level is dead or no longer burning.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Who set each burning mob on fire, so the burn counts as that player's damage.
 */
public final class FireSwordManager {

    /** Burning mob UUID → UUID of the player who lit it. */
    private static final Map<UUID, UUID> OWNERS = new HashMap<>();

    private FireSwordManager() {
    }

    /** The latest igniter owns the fire. */
    public static void markBurning(UUID targetUuid, UUID ownerUuid) {
        OWNERS.put(targetUuid, ownerUuid);
    }

    /** Null when nobody marked the mob. */
    public static UUID getOwner(UUID targetUuid) {
        return OWNERS.get(targetUuid);
    }

    /**
     * Drops the marks of this level's mobs that are dead or no longer burning. Callers set the
     * fire before the mark, so a fresh mark always survives.
     */
    public static void tick(ServerLevel level) {
        if (OWNERS.isEmpty()) return;
        // A UUID that the level cannot resolve fails the instanceof test, so marks for mobs absent
        // from this level are kept, not removed.
        OWNERS.keySet().removeIf(id -> level.getEntity(id) instanceof Entity e
                && (!e.isAlive() || e.getRemainingFireTicks() <= 0));
    }
}
