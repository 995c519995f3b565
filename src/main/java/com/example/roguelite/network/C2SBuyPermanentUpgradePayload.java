/*
 * Defines the client-to-server packet carrying one upgrade id string. The composite codec writes
 * it as UTF-8 and rebuilds the record through its constructor.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client asks the server to buy one permanent upgrade, named by its id ("reroll", "health", "archer"...).
 */
public record C2SBuyPermanentUpgradePayload(String upgradeId) implements CustomPacketPayload {
    public static final Type<C2SBuyPermanentUpgradePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "buy_permanent_upgrade"));
    /**
     * The codec accepts any string; nothing here checks the id against the known upgrades.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SBuyPermanentUpgradePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, C2SBuyPermanentUpgradePayload::upgradeId,
            C2SBuyPermanentUpgradePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
