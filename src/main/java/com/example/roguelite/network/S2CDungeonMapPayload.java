package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-bound payload carrying the dungeon's floor layout for the map overlay. The flag
 * constants are bits combining a room's kind ({@link #SPAWN}/{@link #EXIT}) and state
 * ({@link #VISITED}/{@link #CLEARED}/{@link #LOCKED}/{@link #USED}).
 */
public record S2CDungeonMapPayload(int floor, int ascension, int[] rooms, int[] corridors)
        implements CustomPacketPayload {

    /**
     * Each flag is a distinct power of two, so they OR together. For example, a visited, cleared
     * spawn room is 1 | 4 | 8 = 13.
     */
    public static final int SPAWN = 1, EXIT = 2, VISITED = 4, CLEARED = 8, LOCKED = 16, USED = 32;

    public static final Type<S2CDungeonMapPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "dungeon_map"));

    /**
     * Floor and ascension are varints. Each array is sent as a varint length followed by varint
     * elements, read back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CDungeonMapPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.floor());
                buf.writeVarInt(p.ascension());
                buf.writeVarIntArray(p.rooms());
                buf.writeVarIntArray(p.corridors());
            },
            buf -> new S2CDungeonMapPayload(buf.readVarInt(), buf.readVarInt(),
                    buf.readVarIntArray(), buf.readVarIntArray()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
