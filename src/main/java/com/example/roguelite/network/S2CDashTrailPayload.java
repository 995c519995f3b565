/*
 * Carries one dash, given as the player's UUID, start and end points and yaw, to nearby clients so
 * they can draw its trail. broadcast builds a single record and hands that same instance to
 * ModNetwork.send for each in-range player. STREAM_CODEC writes the fields as a UUID, six doubles
 * and a float, and the decoder reads them back in that same order.
 */
package com.example.roguelite.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client-bound: server {@link #broadcast}s a player's dash {@code from -> to} to players within
 * range so every nearby client can draw the dash trail.
 */
public record S2CDashTrailPayload(UUID player, Vec3 from, Vec3 to, float yaw) implements CustomPacketPayload {

    public static final Type<S2CDashTrailPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "dash_trail"));

    /**
     * The encoder and decoder must stay in step field for field. Each packet is 68 bytes: 16 for
     * the UUID, 48 for the two points and 4 for the yaw.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CDashTrailPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, p.player());
                buf.writeDouble(p.from().x); buf.writeDouble(p.from().y); buf.writeDouble(p.from().z);
                buf.writeDouble(p.to().x); buf.writeDouble(p.to().y); buf.writeDouble(p.to().z);
                buf.writeFloat(p.yaw());
            },
            buf -> new S2CDashTrailPayload(UUIDUtil.STREAM_CODEC.decode(buf),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat()));

    /** Broadcast a player's dash {@code from -> to} to nearby clients. */
    public static void broadcast(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        // Yaw is read from the player at send time rather than worked out from the two points.
        S2CDashTrailPayload pkt = new S2CDashTrailPayload(player.getUUID(), from, to, player.getYRot());
        // Squared distances are compared with 4096 (64 * 64), so no square root is taken. Range is
        // measured from the dash's start point only. The dashing player is not skipped, so it
        // receives the packet too when within range.
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(from) < 64 * 64) ModNetwork.send(p, pkt);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
