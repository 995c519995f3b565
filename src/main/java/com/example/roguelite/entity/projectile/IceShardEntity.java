/*
 * Fires a gravity-free shard from a server player toward a chosen mob. Each server tick it steers
 * toward the target's mid-height, and speed is held at SPEED throughout, while client ticks only
 * draw a frost trail. On the server, hits count only against wave mobs: an entity hit deals damage
 * through PlayerDamage, applies heavy slowness and snowflakes, then shatters and discards. A block
 * hit, or living past MAX_LIFE ticks, also shatters and discards. Target, damage and freezeTicks
 * are plain fields set by shoot on the server instance, not synched data.
 */
package com.example.roguelite.entity.projectile;

import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Éclat de glace : projectile sans gravité, à vitesse constante, qui s'oriente vers sa cible. À l'impact
 * il blesse le mob et le ralentit fortement. Se fracasse au point d'impact, au contact d'un bloc ou à
 * l'expiration.
 */
public class IceShardEntity extends ThrowableProjectile {

    /**
     * Blocks per tick; tick re-normalizes the motion to this length after every update, so
     * steering changes only direction.
     */
    private static final double SPEED = 0.60D;
    private static final int MAX_LIFE = 50;    // ticks avant de s'éteindre

    private float damage = 4.0F;
    private int freezeTicks = 40;
    /**
     * May be null or die mid-flight; the shard then keeps its last heading.
     */
    private Mob target;
    /**
     * Counts server ticks only and is incremented before the check, so expiry happens on tick 51.
     */
    private int life;

    public IceShardEntity(EntityType<? extends IceShardEntity> type, Level level) { super(type, level); }

    public static IceShardEntity shoot(ServerLevel level, ServerPlayer owner, Mob target,
                                       Vec3 dir, float damage, int freezeTicks) {
        IceShardEntity shard = new IceShardEntity(ModEntities.ICE_SHARD.get(), level);
        shard.setOwner(owner);
        Vec3 d = dir.normalize();
        // Start point is 0.6 blocks ahead horizontally and 0.35 below eye height; the vertical
        // part of dir affects velocity but not the offset.
        shard.setPos(owner.getX() + d.x * 0.6, owner.getEyeY() - 0.35, owner.getZ() + d.z * 0.6);
        shard.setDeltaMovement(d.scale(SPEED));
        shard.target = target;
        shard.damage = damage;
        shard.freezeTicks = freezeTicks;
        // Copies rotation into the previous-tick fields before spawning, so the first rendered
        // frame does not interpolate from zero rotation.
        shard.updateRotationNow();
        level.addFreshEntity(shard);
        return shard;
    }

    private void updateRotationNow() {
        this.updateRotation();
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected double getDefaultGravity() { return 0.0D; } // trajectoire rectiligne

    @Override
    public void tick() {
        if (this.level().isClientSide) { trail(); }
        else {
            if (++life > MAX_LIFE) { shatter(this.position()); this.discard(); return; }
            if (target != null && target.isAlive()) {
                // Oriente la vitesse vers le milieu de la cible : correction douce au départ, plus forte ensuite.
                Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(this.position());
                Vec3 cur = this.getDeltaMovement();
                Vec3 want = to.normalize().scale(SPEED);
                // Example: cur (0.6,0,0) and want (0,0,0.6) with k 0.35 lerp to (0.39,0,0.21),
                // which is then rescaled to length 0.6.
                double k = (life < 4) ? 0.12 : 0.35; // 12 % puis 35 % de correction
                this.setDeltaMovement(cur.lerp(want, k).normalize().scale(SPEED));
            }
        }
        super.tick();
        // super.tick applies ThrowableProjectile's drag (stronger in water); rescaling restores
        // the fixed speed for the next tick.
        if (!this.isRemoved()) this.setDeltaMovement(this.getDeltaMovement().normalize().scale(SPEED));
    }

    private void trail() {
        Vec3 v = this.getDeltaMovement();
        for (int i = 0; i < 2; i++) {
            // Two particles sit 0.30 and 0.65 velocity-lengths behind the shard, each jittered by
            // up to 0.06 per axis.
            double back = 0.30 + i * 0.35;
            this.level().addParticle(ModParticles.FROST_SPARKLE.get(),
                    this.getX() - v.x * back + (random.nextDouble() - 0.5) * 0.12,
                    this.getY() + 0.10 - v.y * back + (random.nextDouble() - 0.5) * 0.12,
                    this.getZ() - v.z * back + (random.nextDouble() - 0.5) * 0.12,
                    0, 0, 0);
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!(entity instanceof Mob m) || !super.canHitEntity(entity)) return false;
        // The wave check needs a ServerLevel, so the client accepts any mob passing super; the
        // server lets the shard pass through mobs that are not wave mobs.
        return level().isClientSide || WaveManager.get((ServerLevel) level()).isWaveMob(m);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!(level() instanceof ServerLevel sl) || !(result.getEntity() instanceof Mob victim)) return;
        // Owner may be absent or not a player; shooter is then null.
        ServerPlayer shooter = getOwner() instanceof ServerPlayer sp ? sp : null;
        PlayerDamage.deal(sl, shooter, victim, damage);
        // Amplifier 9 is Slowness X, which all but stops the mob for freezeTicks.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, freezeTicks, 9, false, true, true));
        sl.sendParticles(ParticleTypes.SNOWFLAKE, victim.getX(), victim.getY() + victim.getBbHeight() / 2.0F,
                victim.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
        shatter(result.getLocation());
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // super runs first, on both sides, before the server-only shatter and discard.
        super.onHitBlock(result);
        if (level().isClientSide) return;
        shatter(result.getLocation());
        this.discard();
    }

    /** Fragments de glace, étincelles de givre, éclats de neige et bruit de verre brisé au point donné. */
    private void shatter(Vec3 at) {
        // Effects are broadcast from the server only, so client-side calls do nothing.
        if (!(level() instanceof ServerLevel sl)) return;
        sl.sendParticles(ModParticles.ICE_FRAGMENT.get(), at.x, at.y, at.z, 14, 0.12, 0.12, 0.12, 0.22);
        sl.sendParticles(ModParticles.FROST_SPARKLE.get(), at.x, at.y, at.z, 10, 0.3, 0.3, 0.3, 0.0);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ITEM_SNOWBALL, at.x, at.y, at.z, 6, 0.1, 0.1, 0.1, 0.1);
        sl.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.GLASS_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.5F + random.nextFloat() * 0.3F);
        sl.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.4F);
    }
}
