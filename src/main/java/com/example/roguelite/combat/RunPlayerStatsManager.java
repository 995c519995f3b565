/*
 * Hands out one mutable stats object per player UUID, made on first request and cleared in place
 * on reset.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The live run stats of each player, keyed by UUID and kept in memory only.
 */
public final class RunPlayerStatsManager {

    private static final Map<UUID, RunPlayerStats> STATS = new HashMap<>();

    private RunPlayerStatsManager() {
    }

    /** Always the same object for a player, created on first use. */
    public static RunPlayerStats get(ServerPlayer player) {
        // computeIfAbsent keeps the first object, so every caller sees the same instance.
        return STATS.computeIfAbsent(player.getUUID(), id -> new RunPlayerStats());
    }

    /** Cleared in place, so references already held stay valid. */
    public static void reset(ServerPlayer player) {
        get(player).reset();
    }
}
