/*
 * Carries a snapshot of 48 run stat values from server to client for the stats overlay. The codec
 * is written by hand: 37 doubles at 8 bytes, 8 booleans at 1 byte and 3 varints at 1 to 5 bytes
 * each. That makes a packet of 307 to 319 bytes. Nothing on the wire names a field, so the writer
 * and reader lists must match the record's parameter order value for value. A mismatch shifts
 * every later value without any error.
 */
package com.example.roguelite.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server sends the player's run stats once a second for the stats overlay. regen, shield and
 * maxShield are ints, the flags booleans, every other value a double.
 */
public record S2CSyncPlayerStatsPayload(
        double attackDamage, double armor, double maxHealth, int regen, double luck, double critChance,
        double critDamageBonus, double attackSpeed, int shield, int maxShield, boolean fireSword,
        double fireDamage, boolean fireCrit, boolean bleedSword, double bleedDamage, boolean bleedCrit,
        boolean explodeOnKill, double lifesteal, double aoeSize, double healingEfficiency, boolean fireBow,
        boolean bleedBow, double eliteChance, double dodgeChance, double thornsPercent,
        double executeThresholdBonus, double critHealAmount, double damageLowHpBonus, double multishotChance,
        double comboDamagePercent, double armorPenPercent, double cleavePercent, double poisonDps,
        double rageGrowthPercent, double doubleHitChance, boolean critArmorPen, double arrowBouncePercent,
        double chargedShotBonus, double deadlyMarkBonus, double secondWindRegen, double healAuraHpPerMin,
        double fortifyPerWave, double damageAbsorptionPercent, double vampCritPercent,
        double eliteDamageBonus, double momentumBonus, double moveSpeedBonus, double difficultyBonus) implements CustomPacketPayload {

    /**
     * The id roguelite:sync_player_stats is what the client matches on; both sides must register
     * this TYPE with this codec.
     */
    public static final Type<S2CSyncPlayerStatsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("roguelite", "sync_player_stats"));

    /**
     * One write per field in declaration order (ints as varints); the reader takes them back in
     * the same order, as Java evaluates constructor arguments left to right.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncPlayerStatsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The first three doubles take bytes 0 to 23, so regen's varint starts at byte 24.
                buf.writeDouble(p.attackDamage());
                buf.writeDouble(p.armor());
                buf.writeDouble(p.maxHealth());
                // A varint takes one byte for 0 to 127, more for larger values, and five for any
                // negative value.
                buf.writeVarInt(p.regen());
                buf.writeDouble(p.luck());
                buf.writeDouble(p.critChance());
                buf.writeDouble(p.critDamageBonus());
                buf.writeDouble(p.attackSpeed());
                // shield and maxShield are the 9th and 10th values, read back by the reader's two
                // consecutive readVarInt calls.
                buf.writeVarInt(p.shield());
                buf.writeVarInt(p.maxShield());
                // The eight flags are spread among the doubles, so moving a flag in the record
                // means moving it in both the writer and the reader.
                buf.writeBoolean(p.fireSword());
                buf.writeDouble(p.fireDamage());
                buf.writeBoolean(p.fireCrit());
                buf.writeBoolean(p.bleedSword());
                buf.writeDouble(p.bleedDamage());
                buf.writeBoolean(p.bleedCrit());
                buf.writeBoolean(p.explodeOnKill());
                buf.writeDouble(p.lifesteal());
                buf.writeDouble(p.aoeSize());
                buf.writeDouble(p.healingEfficiency());
                buf.writeBoolean(p.fireBow());
                buf.writeBoolean(p.bleedBow());
                buf.writeDouble(p.eliteChance());
                buf.writeDouble(p.dodgeChance());
                buf.writeDouble(p.thornsPercent());
                buf.writeDouble(p.executeThresholdBonus());
                buf.writeDouble(p.critHealAmount());
                buf.writeDouble(p.damageLowHpBonus());
                buf.writeDouble(p.multishotChance());
                buf.writeDouble(p.comboDamagePercent());
                buf.writeDouble(p.armorPenPercent());
                buf.writeDouble(p.cleavePercent());
                buf.writeDouble(p.poisonDps());
                buf.writeDouble(p.rageGrowthPercent());
                buf.writeDouble(p.doubleHitChance());
                // critArmorPen, the 36th value, is the last boolean; every value after it is a
                // double.
                buf.writeBoolean(p.critArmorPen());
                buf.writeDouble(p.arrowBouncePercent());
                buf.writeDouble(p.chargedShotBonus());
                buf.writeDouble(p.deadlyMarkBonus());
                buf.writeDouble(p.secondWindRegen());
                buf.writeDouble(p.healAuraHpPerMin());
                buf.writeDouble(p.fortifyPerWave());
                buf.writeDouble(p.damageAbsorptionPercent());
                buf.writeDouble(p.vampCritPercent());
                buf.writeDouble(p.eliteDamageBonus());
                buf.writeDouble(p.momentumBonus());
                buf.writeDouble(p.moveSpeedBonus());
                // difficultyBonus is the 48th and last value; a new stat must be added at the same
                // position in the record, here and in the reader.
                buf.writeDouble(p.difficultyBonus());
            },
            buf -> new S2CSyncPlayerStatsPayload(
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readDouble(), buf.readBoolean(), buf.readBoolean(),
                    buf.readDouble(), buf.readBoolean(), buf.readBoolean(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readBoolean(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
