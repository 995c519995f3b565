/*
 * Describes one augment card offered to a player, with its kind, numeric value and rarity, and
 * serialises it for network transfer in field order.
 */
package com.example.roguelite.augment;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Une carte d'amélioration proposée au joueur.
 */
public record AugmentChoice(String id, String name, String description, AugmentType type, double value,
                            AugmentRarity rarity) {

    /** Fields are written and read back in declaration order. */
    public static final StreamCodec<RegistryFriendlyByteBuf, AugmentChoice> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> {
                // The reader's constructor arguments mirror these writes: three strings, the type,
                // the value, then the rarity, so both sides must change together.
                buf.writeUtf(c.id());
                buf.writeUtf(c.name());
                buf.writeUtf(c.description());
                buf.writeEnum(c.type());
                // Written as a full eight-byte double, so the value arrives exactly as the server
                // held it.
                buf.writeDouble(c.value());
                buf.writeEnum(c.rarity());
            },
            buf -> new AugmentChoice(buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readEnum(AugmentType.class), buf.readDouble(), buf.readEnum(AugmentRarity.class)));
}
