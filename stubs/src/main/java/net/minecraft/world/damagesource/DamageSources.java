// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources() {}

    /**
     * Sources here carry only the type key; the game's DamageSources is built with registry access
     * and resolves each type to its registered entry.
     */
    private static DamageSource of(ResourceKey<DamageType> k) { return new DamageSource(k, null, null); }

    public DamageSource onFire() { return of(DamageTypes.ON_FIRE); }
    public DamageSource cactus() { return of(DamageTypes.CACTUS); }
    public DamageSource fall() { return of(DamageTypes.FALL); }
    public DamageSource genericKill() { return of(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return of(DamageTypes.MAGIC); }
    public DamageSource wither() { return of(DamageTypes.WITHER); }
    public DamageSource indirectMagic(Entity direct, Entity cause) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, cause); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource thorns(Entity source) { return new DamageSource(DamageTypes.THORNS, source, source); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(DamageTypes.ARROW, arrow, owner); }
    public DamageSource fireball(Entity ball, Entity owner) {
        return new DamageSource(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, ball, owner);
    }
}
