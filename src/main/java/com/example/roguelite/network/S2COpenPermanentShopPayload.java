/*
 * Carries the player's coins, five upgrade levels, three unlock flags and a reroll level to the
 * client for the permanent shop screen. STREAM_CODEC writes the fields in component order. The
 * decoder passes its reads straight into the constructor, and Java evaluates arguments left to
 * right, so reading matches writing only while both follow the component order.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server sends the player's persistent coins, permanent-shop upgrade levels and unlocks to the
 * client so it can open the permanent shop screen.
 */
public record S2COpenPermanentShopPayload(int coins, int coinBonusLevel, int reviveLevel, int armorLevel,
                                          int healthLevel, int critLevel, boolean hasArtifact,
                                          boolean archerUnlocked, boolean chadUnlocked, int rerollLevel) implements CustomPacketPayload {

    public static final Type<S2COpenPermanentShopPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "open_permanent_shop"));

    /**
     * Each packet holds six fixed 4-byte ints, then three 1-byte booleans, then a varint.
     * Reordering the record's components or the writes desynchronises every field after the
     * change.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenPermanentShopPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.coins());
                buf.writeInt(p.coinBonusLevel());
                buf.writeInt(p.reviveLevel());
                buf.writeInt(p.armorLevel());
                buf.writeInt(p.healthLevel());
                buf.writeInt(p.critLevel());
                buf.writeBoolean(p.hasArtifact());
                buf.writeBoolean(p.archerUnlocked());
                buf.writeBoolean(p.chadUnlocked());
                // This is the only varint field, taking 1 byte for values 0 to 127. The decoder
                // must read it with readVarInt to stay aligned.
                buf.writeVarInt(p.rerollLevel());
            },
            buf -> new S2COpenPermanentShopPayload(buf.readInt(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
