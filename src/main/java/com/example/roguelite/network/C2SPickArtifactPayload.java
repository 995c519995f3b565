/*
 * Defines the client-to-server packet with one int, the index of the chosen artifact, sent as a
 * varint through a composite codec.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client tells the server which offered artifact (0..2) the player keeps.
 */
public record C2SPickArtifactPayload(int index) implements CustomPacketPayload {
    public static final Type<C2SPickArtifactPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "pick_artifact"));
    /**
     * Any int decodes, negative ones included, so the value is not limited to 0..2 at this point.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPickArtifactPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SPickArtifactPayload::index,
            C2SPickArtifactPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
