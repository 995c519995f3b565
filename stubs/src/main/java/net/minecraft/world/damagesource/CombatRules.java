// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {}

    /** Armor takes 4 % a point, at least a fifth of the armor and at most 20 points; toughness resists strong hits. */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        // Entity and source are ignored here; the game also lets the attacking weapon's
        // enchantments change how much armor counts.
        float f = Math.max(armor * 0.2F, Math.min(armor - damage / (2.0F + toughness / 4.0F), 20.0F));
        return damage * (1.0F - f / 25.0F);
    }
}
