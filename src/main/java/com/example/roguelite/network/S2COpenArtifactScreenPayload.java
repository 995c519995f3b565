/*
 * Defines the server-to-client packet with the offered artifacts, encoded as a length-prefixed
 * list that uses ArtifactData's own codec for each element.
 */
package com.example.roguelite.network;

import com.example.roguelite.artifact.ArtifactData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server sends the offered artifacts so the client opens the artifact choice screen. The pick is an
 * index into this list, so its order is kept.
 */
public record S2COpenArtifactScreenPayload(List<ArtifactData> choices) implements CustomPacketPayload {
    public static final Type<S2COpenArtifactScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "open_artifact_screen"));
    /**
     * ByteBufCodecs.list() wraps ArtifactData.STREAM_CODEC into a codec that writes the count and
     * then each element in order; an empty list encodes as a count of zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenArtifactScreenPayload> STREAM_CODEC = StreamCodec.composite(
            ArtifactData.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenArtifactScreenPayload::choices,
            S2COpenArtifactScreenPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
