/*
 * Defines the client-to-server packet with one int, the picked class number, sent as a varint
 * through a composite codec.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client tells the server the class picked at run start: 0 swordsman, 1 archer, 2 chad, 3 cactus.
 */
public record C2SPickClassPayload(int classIndex) implements CustomPacketPayload {
    public static final Type<C2SPickClassPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "pick_class"));
    /**
     * The decoded value is not checked against the four class numbers here; any int, negative too,
     * comes through.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPickClassPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SPickClassPayload::classIndex,
            C2SPickClassPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
