/*
 * Defines the client-to-server packet that names one artifact type to activate. TYPE is the
 * channel id and STREAM_CODEC carries the single enum field. Because the enum travels as an
 * ordinal, client and server must have the same ArtifactType constant order, or a packet decodes
 * to a different artifact.
 */
package com.example.roguelite.network;

import com.example.roguelite.artifact.ArtifactType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client asks the server to use an active artifact. The server checks ownership and cooldown.
 */
public record C2SActivateArtifactPayload(ArtifactType artifactType) implements CustomPacketPayload {
    /**
     * The id roguelite:activate_artifact is what both sides match on to route the packet to its
     * handler.
     */
    public static final Type<C2SActivateArtifactPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "activate_artifact"));
    /** The type travels as its ordinal (varint). */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SActivateArtifactPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeEnum(p.artifactType()),
            buf -> new C2SActivateArtifactPayload(buf.readEnum(ArtifactType.class)));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
