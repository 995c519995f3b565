package com.example.roguelite.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client-bound: server {@link #broadcast}s a lightning-arc chain (its waypoints) to players within
 * range so each nearby client draws the beam between its points. A random {@code seed} ships with
 * the points so every viewer renders the same bolt shape.
 */
public record S2CLightningArcPayload(List<Vec3> points, long seed) implements CustomPacketPayload {

    public static final Type<S2CLightningArcPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "lightning_arc"));

    /**
     * Wire layout is a varint count, then three doubles per point, then the seed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CLightningArcPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                int count = Math.min(p.points().size(), 16);
                buf.writeVarInt(count);
                for (Vec3 v : p.points().subList(0, count)) { buf.writeDouble(v.x); buf.writeDouble(v.y); buf.writeDouble(v.z); }
                buf.writeLong(p.seed());
            },
            buf -> {
                // Point count is capped on read
                int n = Math.min(buf.readVarInt(), 16);
                // n is at most 16, so the decoded list never holds more than 16 points.
                List<Vec3> pts = new java.util.ArrayList<>(n);
                for (int i = 0; i < n; i++) pts.add(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
                // The seed comes after all the points in the buffer.
                return new S2CLightningArcPayload(pts, buf.readLong());
            });

    /** Broadcast a lightning arc through {@code points} (≥2) to clients near the first point. */
    public static void broadcast(ServerLevel level, List<Vec3> points) {
        // With fewer than two points there is no segment to draw, so nothing is sent.
        if (points.size() < 2) return;
        // The packet holds an unmodifiable copy, so later edits to the caller's list don't reach
        // it. One seed per broadcast gives every receiver the same value.
        S2CLightningArcPayload pkt = new S2CLightningArcPayload(List.copyOf(points), level.random.nextLong());
        Vec3 c = points.get(0);
        // Range is measured only from the first point: within 64 blocks, squared 4096.
        for (ServerPlayer p : level.players()) if (p.distanceToSqr(c) < 64 * 64) ModNetwork.send(p, pkt);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
