/*
 * Defines a fieldless client-to-server request for the permanent shop. It is encoded with a unit
 * codec, so only its TYPE id tells it apart from other packets.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries no data. Asks the server for the permanent shop, which answers with S2COpenPermanentShopPayload
 * (hence its own id, distinct from that payload's "open_permanent_shop").
 */
public record C2SOpenPermanentShopPayload() implements CustomPacketPayload {
    public static final Type<C2SOpenPermanentShopPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "request_permanent_shop"));
    /**
     * unit writes no bytes and always decodes to this one instance, which is enough for a record
     * with no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SOpenPermanentShopPayload> STREAM_CODEC = StreamCodec.unit(new C2SOpenPermanentShopPayload());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
