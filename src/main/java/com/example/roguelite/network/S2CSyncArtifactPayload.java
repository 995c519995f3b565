/*
 * Carries the owned artifact list and a cooldown map from server to client with a hand-written
 * codec. The compact constructor freezes both collections on construction, on the server and again
 * after decoding, so the payload never shares the sender's live data. The reader rebuilds the
 * exact sequence the writer produced.
 */
package com.example.roguelite.network;

import com.example.roguelite.artifact.ArtifactType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server sends the artifacts the player owns (in acquisition order) and each one's remaining
 * cooldown in ticks (0 when ready), for the HUD.
 */
public record S2CSyncArtifactPayload(List<ArtifactType> owned, Map<ArtifactType, Integer> cooldowns) implements CustomPacketPayload {

    /** Copies, because the sender passes the live server-side list. */
    public S2CSyncArtifactPayload {
        // List.copyOf throws NullPointerException on a null list or element, so bad input fails
        // when the payload is built rather than during encoding.
        owned = List.copyOf(owned);
        // Map.copyOf also rejects null keys and values; its iteration order is unspecified, so the
        // cooldown pairs may be written in any order, which the decoder does not depend on.
        cooldowns = Map.copyOf(cooldowns);
    }

    public static final Type<S2CSyncArtifactPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "sync_artifact"));

    /** A varint count then each type; a varint count then each (type, remaining ticks) pair. */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncArtifactPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Each count comes before its entries, so the reader knows how many to take.
                buf.writeVarInt(p.owned().size());
                for (ArtifactType t : p.owned()) buf.writeEnum(t);
                buf.writeVarInt(p.cooldowns().size());
                for (Map.Entry<ArtifactType, Integer> e : p.cooldowns().entrySet()) {
                    buf.writeEnum(e.getKey());
                    buf.writeVarInt(e.getValue());
                }
            },
            buf -> {
                // Reads in exactly the order written: the owned count and types, then the cooldown
                // count and pairs.
                int n = buf.readVarInt();
                List<ArtifactType> owned = new ArrayList<>();
                for (int i = 0; i < n; i++) owned.add(buf.readEnum(ArtifactType.class));
                int m = buf.readVarInt();
                // Decoded into an EnumMap, which the constructor then copies again into an
                // immutable map.
                Map<ArtifactType, Integer> cooldowns = new EnumMap<>(ArtifactType.class);
                // The key is read before the value because Java evaluates put's arguments left to
                // right, matching the writer's type-then-ticks order.
                for (int i = 0; i < m; i++) cooldowns.put(buf.readEnum(ArtifactType.class), buf.readVarInt());
                return new S2CSyncArtifactPayload(owned, cooldowns);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
