/*
 * Holds per-player run class state in two static collections: offerChoice opens a pending choice,
 * pick closes it and stores the class, and the getters fall back to SWORDSMAN. reset clears both
 * entries for one player so that a new choice must be offered before another pick succeeds.
 */
package com.example.roguelite.combat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Class chosen by each player for the current run, and the class choices still pending.
 */
public final class RunClassManager {

    /**
     * Chosen class per player; a missing entry reads as SWORDSMAN.
     */
    private static final Map<UUID, RunClassType> CLASSES = new HashMap<>();
    /**
     * Players allowed to pick; an entry is consumed by a successful pick.
     */
    private static final Set<UUID> PENDING = new HashSet<>();

    private RunClassManager() {
    }

    public static void offerChoice(ServerPlayer player) {
        PENDING.add(player.getUUID());
    }

    public static boolean hasPendingChoice(ServerPlayer player) {
        return PENDING.contains(player.getUUID());
    }

    /** Returns false, changing nothing, when no choice is pending for the player. */
    public static boolean pick(ServerPlayer player, RunClassType type) {
        // remove returns false when absent, so a second pick without a new offer fails and keeps
        // the first class.
        if (!PENDING.remove(player.getUUID())) return false;
        CLASSES.put(player.getUUID(), type);
        return true;
    }

    /** A player who has not picked counts as a swordsman. */
    public static RunClassType getPlayerClass(ServerPlayer player) {
        return CLASSES.getOrDefault(player.getUUID(), RunClassType.SWORDSMAN);
    }

    public static boolean isArcher(ServerPlayer player) {
        return getPlayerClass(player) == RunClassType.ARCHER;
    }

    public static boolean isChad(ServerPlayer player) {
        return getPlayerClass(player) == RunClassType.CHAD;
    }

    public static boolean isCactus(ServerPlayer player) {
        return getPlayerClass(player) == RunClassType.CACTUS;
    }

    /**
     * Clears both the class and any pending offer, so the player reads as SWORDSMAN and cannot
     * pick until offerChoice runs again.
     */
    public static void reset(ServerPlayer player) {
        CLASSES.remove(player.getUUID());
        PENDING.remove(player.getUUID());
    }

    /**
     * Only the players passed in are cleared; entries of others stay.
     */
    public static void resetAll(Iterable<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            reset(p);
        }
    }
}
