package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent to a player when their run ends so the client can show the end-of-run recap. */
public record S2COpenRunEndScreenPayload(int waveReached, int coinsEarned, int[] stats) implements CustomPacketPayload {

    public static final Type<S2COpenRunEndScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "open_run_end_screen"));

    /**
     * waveReached and coinsEarned are fixed 4-byte ints. stats is a varint length followed by
     * varint values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenRunEndScreenPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeInt(payload.waveReached());
                buf.writeInt(payload.coinsEarned());
                buf.writeVarIntArray(payload.stats());
            },
            buf -> new S2COpenRunEndScreenPayload(buf.readInt(), buf.readInt(), buf.readVarIntArray()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Stat value by index; 0 when there is no array or the index is past its end. */
    public int stat(int index) {
        // A decoded array is never null. The null check matters for payloads built directly with a
        // null stats.
        return stats != null && index < stats.length ? stats[index] : 0;
    }
}
