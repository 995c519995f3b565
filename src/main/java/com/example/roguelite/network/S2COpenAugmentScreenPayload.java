package com.example.roguelite.network;

import com.example.roguelite.augment.AugmentChoice;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server sends the augment choices to the client so it can open the augment choice screen.
 * {@code rerolls} is how many rerolls the player has.
 */
public record S2COpenAugmentScreenPayload(List<AugmentChoice> choices, int rerolls) implements CustomPacketPayload {

    public static final Type<S2COpenAugmentScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "open_augment_screen"));

    /**
     * composite encodes the choices list (length-prefixed, each element via
     * AugmentChoice.STREAM_CODEC) and then rerolls as a varint. The constructor receives them in
     * that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenAugmentScreenPayload> STREAM_CODEC = StreamCodec.composite(
            AugmentChoice.STREAM_CODEC.apply(ByteBufCodecs.list()), S2COpenAugmentScreenPayload::choices,
            ByteBufCodecs.VAR_INT, S2COpenAugmentScreenPayload::rerolls,
            S2COpenAugmentScreenPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
