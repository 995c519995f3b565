/*
 * Keeps two-way co-op links between players in one UUID map. link first unlinks both players so no
 * stale half-links remain, then writes both directions. The getters resolve the mate through the
 * server's player list, so an offline mate is still linked but comes back as null.
 */
package com.example.roguelite.coop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Co-op pairs: each linked player's mate, both ways, keyed by UUID and kept in memory only.
 */
public final class CoopManager {

    private static final Map<UUID, UUID> MATES = new HashMap<>();

    private CoopManager() {
    }

    /** Links two players, after dropping any link either of them had. */
    public static void link(ServerPlayer a, ServerPlayer b) {
        // With A linked to C, linking A to B removes both A→C and C→A before the new pair is
        // written.
        unlink(a);
        unlink(b);
        MATES.put(a.getUUID(), b.getUUID());
        MATES.put(b.getUUID(), a.getUUID());
    }

    /** Unlinks the player and their mate. */
    public static void unlink(ServerPlayer player) {
        UUID mate = MATES.remove(player.getUUID());
        // The reverse entry goes too, so the mate is no longer linked either.
        if (mate != null) MATES.remove(mate);
    }

    /** True while linked, even if the mate is offline. */
    public static boolean isInCoop(ServerPlayer player) {
        return MATES.containsKey(player.getUUID());
    }

    /** The mate if linked and online, else null. */
    public static ServerPlayer getMate(ServerPlayer player) {
        UUID mate = MATES.get(player.getUUID());
        // The player list gives null for an offline mate, which callers get as null here.
        return mate == null ? null : player.server.getPlayerList().getPlayer(mate);
    }

    /** The player first, then the mate when online. */
    public static List<ServerPlayer> getTeamPlayers(ServerPlayer player) {
        ServerPlayer mate = getMate(player);
        // The list has one or two entries and can't be modified.
        return mate == null ? List.of(player) : List.of(player, mate);
    }

    public static void clearAll() {
        MATES.clear();
    }
}
