/*
 * Carries one damage number from server to client: a target id, a world position, the amount, a
 * crit flag and a kind byte. Its hand-written codec writes these in a fixed order, and ModPayloads
 * passes the decoded fields to DamageNumberData.add.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Texte de dégâts à afficher au client.
 */
public record S2CDamageNumberPayload(int target, double x, double y, double z, float amount, boolean crit, byte kind) implements CustomPacketPayload {
    /**
     * This id is the key used to match the packet on both sides, so it must not change on only one
     * of them.
     */
    public static final Type<S2CDamageNumberPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "damage_number"));

    /**
     * The writer and reader must use the same order and widths: a target of 42 takes one varint
     * byte, giving 1 + 24 + 4 + 1 + 1 = 31 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CDamageNumberPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.target());
                        buf.writeDouble(p.x());
                        buf.writeDouble(p.y());
                        buf.writeDouble(p.z());
                        buf.writeFloat(p.amount());
                        buf.writeBoolean(p.crit());
                        buf.writeByte(p.kind());
                    },
                    buf -> new S2CDamageNumberPayload(
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readFloat(),
                            buf.readBoolean(),
                            buf.readByte()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
