/*
 * Defines the restart_run packet: a fieldless record whose TYPE id alone carries the request,
 * encoded with a unit codec.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries no data. The packet type alone asks the server to start a new run.
 */
public record C2SRestartRunPayload() implements CustomPacketPayload {
    public static final Type<C2SRestartRunPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "restart_run"));
    /**
     * unit writes no bytes and always decodes to this same instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRestartRunPayload> STREAM_CODEC = StreamCodec.unit(new C2SRestartRunPayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
