/*
 * Empty client-to-server packet identified only by its "reroll_augment" id. The unit codec writes
 * no bytes and decodes every packet to one shared instance, so the type alone carries the meaning.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2SRerollAugmentPayload() implements CustomPacketPayload {
    public static final Type<C2SRerollAugmentPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "reroll_augment"));
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRerollAugmentPayload> STREAM_CODEC = StreamCodec.unit(new C2SRerollAugmentPayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
