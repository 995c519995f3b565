/*
 * Defines the server-to-client packet with three unlock flags, one per class; the swordsman has no
 * flag.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server asks the client to open the class selection screen, with the classes the player has unlocked.
 */
public record S2COpenClassSelectionPayload(boolean archerUnlocked, boolean chadUnlocked, boolean cactusUnlocked) implements CustomPacketPayload {
    public static final Type<S2COpenClassSelectionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "open_class_selection"));
    /**
     * The three booleans are written in record order; a new flag must go into both the record and
     * this composite, at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenClassSelectionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, S2COpenClassSelectionPayload::archerUnlocked,
            ByteBufCodecs.BOOL, S2COpenClassSelectionPayload::chadUnlocked,
            ByteBufCodecs.BOOL, S2COpenClassSelectionPayload::cactusUnlocked,
            S2COpenClassSelectionPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
