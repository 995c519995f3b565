/*
 * Holds a player's current and maximum shield as two floats, with no clamping or range check on
 * either value.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server pushes the player's current and max shield points to their client.
 */
public record S2CShieldPayload(float shield, float maxShield) implements CustomPacketPayload {

    public static final Type<S2CShieldPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "shield"));

    /**
     * Each packet is 8 bytes: shield first, then maxShield. Left-to-right argument evaluation
     * makes the decoder read them back in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CShieldPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeFloat(p.shield()); buf.writeFloat(p.maxShield()); },
            buf -> new S2CShieldPayload(buf.readFloat(), buf.readFloat()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
