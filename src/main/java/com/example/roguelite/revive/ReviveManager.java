package com.example.roguelite.revive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Qui est à terre et dans quelle salle.
 */
public final class ReviveManager {

    /**
     * Holds one entry per player UUID, and marking a player again overwrites the room. The map is
     * static, so entries stay until cleared.
     */
    private static final Map<UUID, Integer> DOWNED_ROOM = new HashMap<>();

    /** Tag des zombies de réanimation. */
    public static final String REVIVE_ZOMBIE_TAG = "roguelite_revive_zombie";
    /** Salle "wildcard" : un joueur à terre y compte pour toutes les salles. */
    public static final int ANY_ROOM = -1;

    private ReviveManager() {
    }

    /** Marque un joueur comme à terre, rattaché à une salle (ou {@link #ANY_ROOM}). */
    public static void markDowned(ServerPlayer player, int roomIndex) {
        DOWNED_ROOM.put(player.getUUID(), roomIndex);
    }

    public static boolean isDowned(ServerPlayer player) {
        return DOWNED_ROOM.containsKey(player.getUUID());
    }

    /** Joueurs à terre rattachés à {@code roomIndex} ou à {@link #ANY_ROOM}. */
    public static List<UUID> downedFor(int roomIndex) {
        List<UUID> out = new ArrayList<>();
        for (Map.Entry<UUID, Integer> e : DOWNED_ROOM.entrySet()) {
            // The Integer unboxes against the int, so this compares values. Players on ANY_ROOM
            // appear in every room's list.
            if (e.getValue() == roomIndex || e.getValue() == ANY_ROOM) out.add(e.getKey());
        }
        return out;
    }

    public static Set<UUID> allDowned() {
        // Returns a copy, so callers can clear entries while they iterate over it.
        return new HashSet<>(DOWNED_ROOM.keySet());
    }

    public static void clearPlayer(ServerPlayer player) {
        DOWNED_ROOM.remove(player.getUUID());
    }

    public static void clear(UUID uuid) {
        DOWNED_ROOM.remove(uuid);
    }

    public static void clearAll() {
        DOWNED_ROOM.clear();
    }
}
