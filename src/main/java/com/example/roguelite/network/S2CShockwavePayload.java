/*
 * Describes a shockwave by its centre, radius, colour and a debris flag. The short broadcast
 * overload turns debris on and delegates to the full overload. The full overload builds one packet
 * and sends that same instance to every player in the level within 64 blocks of the centre.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-bound: server {@link #broadcast}s a shockwave effect at a position to players within range.
 */
public record S2CShockwavePayload(double x, double y, double z, float radius, int color, boolean debris)
        implements CustomPacketPayload {

    public static final Type<S2CShockwavePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "shockwave"));

    /**
     * Each packet is 33 bytes: three doubles, then a float, an int and a boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CShockwavePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeDouble(p.x()); buf.writeDouble(p.y()); buf.writeDouble(p.z());
                // Colour is written as a full 4-byte int, so every bit of the 32-bit value arrives
                // unchanged.
                buf.writeFloat(p.radius()); buf.writeInt(p.color()); buf.writeBoolean(p.debris()); },
            buf -> new S2CShockwavePayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readInt(), buf.readBoolean()));

    /** Broadcast with debris enabled. */
    public static void broadcast(ServerLevel level, double x, double y, double z, float radius, int color) {
        broadcast(level, x, y, z, radius, color, true);
    }

    public static void broadcast(ServerLevel level, double x, double y, double z, float radius, int color, boolean debris) {
        S2CShockwavePayload pkt = new S2CShockwavePayload(x, y, z, radius, color, debris);
        // The test is strictly less than 4096, so a player exactly 64 blocks away is skipped. The
        // radius plays no part in who receives it: a radius of 100 still reaches only players
        // within 64 blocks of the centre.
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(x, y, z) < 64 * 64) ModNetwork.send(p, pkt);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
