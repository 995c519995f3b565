/*
 * A static helper around PacketDistributor.sendToPlayer that returns silently instead of sending
 * when the target cannot receive. The private constructor keeps it from being instantiated.
 */
package com.example.roguelite.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends payloads from the server to one player.
 */
public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Skips a player without a connection, or whose connection has no channel for the payload
     * (the game tests' mock players), since sending there would throw.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // A null player also returns quietly, so callers can pass a player that may be missing
        // without a check of their own.
        if (player == null || player.connection == null) return;
        if (!player.connection.hasChannel(payload)) return;
        PacketDistributor.sendToPlayer(player, payload);
    }
}
