package com.example.roguelite.entity.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A floating mob that hovers about {@code HOVER_HEIGHT} above the ground and
 * strafes its target horizontally to hold {@code PREFERRED_DISTANCE}. After a
 * {@code CHARGE_TICKS} charge it fires a beam from its eyes to the target's
 * eyes, then sinks and stays inert for {@code EXHAUSTED_TICKS}.
 */
public class RuneSentinelEntity extends Monster {

    /**
     * Synced so the client can draw the wind-up. Counts down from CHARGE_TICKS to 0 on the server;
     * 0 means not charging.
     */
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.defineId(RuneSentinelEntity.class, EntityDataSerializers.INT);

    public static final int CHARGE_TICKS = 25;

    /** Preferred horizontal distance from the target it holds while circling. */
    private static final double PREFERRED_DISTANCE = 6.0;
    /** Cruise height above the nearest ground. */
    private static final double HOVER_HEIGHT = 1.3;
    /** Upward motion is cut once it sits this far above the ground. */
    private static final double MAX_HOVER_HEIGHT = 1.6;
    /** Ticks it sits inert after firing. */
    public static final int EXHAUSTED_TICKS = 40;

    private static final DustParticleOptions BEAM =
            new DustParticleOptions(new Vector3f(0.35f, 0.9f, 1.0f), 1.2f);

    /**
     * Ticks before the first charge can start. After each shot it is reset to 60..89.
     */
    private int cooldown = 40;
    private int exhausted; // > 0 = spent; sits inert until it runs out

    public RuneSentinelEntity(EntityType<? extends RuneSentinelEntity> type, Level level) {
        super(type, level);
        // With gravity off, all vertical motion comes from hover() and its sink while spent.
        setNoGravity(true);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.FLYING_SPEED, 0.30);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGE, 0);
    }

    @Override
    protected void registerGoals() {
        // No melee goal: movement is handled by hover(), attacks by the charged beam.
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** 0..1 charge progress. */
    public float getChargeProgress(float partial) {
        int c = entityData.get(DATA_CHARGE);
        // Counts up as c falls. With c = 25 and partial 0.5 this is 0.02; with c = 1 it is 0.98.
        // Capped at 1 so the extra partial tick can't overshoot.
        return c <= 0 ? 0f : Math.min(1f, (CHARGE_TICKS - c + partial) / CHARGE_TICKS);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client only adds particles; movement and attacks run on the server.
        if (level().isClientSide) {
            if (random.nextInt(4) == 0) {
                level().addParticle(ParticleTypes.ENCHANT,
                        getRandomX(0.6), getY() + 0.4, getRandomZ(0.6), 0, -0.2, 0);
            }
            return;
        }
        hover();
    }

    /**
     * Cruises {@code HOVER_HEIGHT} above the nearest ground and circles the
     * target to hold {@code PREFERRED_DISTANCE}.
     */
    private void hover() {
        double groundY = findGroundY();
        // While spent it sinks toward the floor and does not circle.
        if (exhausted > 0) {
            exhausted--;
            // Aims just above the ground, at groundY + 0.05, with descent capped at 0.12 per tick.
            // At 1.3 blocks up, (0.05 - 1.3) * 0.3 = -0.375, which clamps to -0.12. Below the aim
            // point the value turns positive and it drifts back up.
            double down = Math.max(-0.12, (groundY + 0.05 - getY()) * 0.3);
            setDeltaMovement(0, down, 0);
            if (random.nextInt(3) == 0) {
                ((ServerLevel) level()).sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.6, getZ(),
                        1, 0.2, 0.1, 0.2, 0.01);
            }
            return;
        }
        double targetY = groundY + HOVER_HEIGHT;
        Vec3 move = Vec3.ZERO;
        // Vertical: ease toward cruise height, clamped to 0.08 per tick either way.
        move = move.add(0, Math.max(-0.08, Math.min(0.08, (targetY - getY()) * 0.10)), 0);

        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            // Horizontal standoff: close in if too far, back away if crowded, and add a
            // little tangential drift so it circles the target.
            Vec3 toT = target.position().subtract(position());
            Vec3 flat = new Vec3(toT.x, 0, toT.z);
            double dist = flat.length();
            if (dist > 0.01) {
                Vec3 dir = flat.normalize();
                // Between 4 and 8 blocks there is no radial push; only the strafe below applies.
                if (dist > PREFERRED_DISTANCE + 2) {
                    move = move.add(dir.scale(0.06));          // too far → close in
                } else if (dist < PREFERRED_DISTANCE - 2) {
                    move = move.add(dir.scale(-0.035));        // too close → back off
                }
                // (-z, 0, x) is dir turned 90° in the horizontal plane, so it always circles the
                // target the same way.
                move = move.add(new Vec3(-dir.z, 0, dir.x).scale(0.02)); // slow strafe
            }
            getLookControl().setLookAt(target, 30f, 30f);
        }
        // Blend with inertia for smooth motion; above the cap, upward motion turns into a slow descent.
        Vec3 next = getDeltaMovement().scale(0.6).add(move);
        if (getY() > groundY + MAX_HOVER_HEIGHT && next.y > 0) {
            next = new Vec3(next.x, -0.05, next.z);
        }
        setDeltaMovement(next);
    }

    public boolean isExhausted() { return exhausted > 0; }

    /** Y of the top of the nearest solid block below, so hovering follows the terrain. */
    private double findGroundY() {
        BlockPos.MutableBlockPos p = blockPosition().mutable();
        for (int i = 0; i < 8; i++) {
            if (!level().getBlockState(p).getCollisionShape(level(), p).isEmpty()) {
                return p.getY() + 1;
            }
            p.move(0, -1, 0);
        }
        // Nothing solid within 8 blocks below. The cruise target becomes getY() - 0.9, so it keeps
        // descending.
        return getY() - 2.2; // fallback for open air
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        LivingEntity target = getTarget();

        // An active charge always runs to the end and fires, even if the target is lost or dies
        // mid-charge.
        int charge = entityData.get(DATA_CHARGE);
        if (charge > 0) { // winding up — a tracing beam tells the player to dodge
            charge--;
            entityData.set(DATA_CHARGE, charge);
            if (target != null) {
                Vec3 a = getEyePosition(), b = target.getEyePosition();
                for (int s = 0; s < 6; s++) { // streak toward the target
                    Vec3 p = a.lerp(b, random.nextDouble());
                    level.sendParticles(BEAM, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
            }
            if (charge == 0) fire(level, target);
            return;
        }

        // Cooldown is frozen while spent. The gap between shots is at least 40 spent ticks plus
        // the 60..89 cooldown.
        if (exhausted > 0) return; // spent

        if (cooldown > 0) cooldown--;
        // Start charging once off cooldown with a visible target in range.
        if (cooldown <= 0 && target != null && target.isAlive()
                && distanceTo(target) < 16 && hasLineOfSight(target)) {
            entityData.set(DATA_CHARGE, CHARGE_TICKS);
            playSound(SoundEvents.BEACON_ACTIVATE, 1.0f, 1.8f);
        }
    }

    private void fire(ServerLevel level, LivingEntity target) {
        // Cooldown and exhaustion are set before the early returns. A dead target or blocked shot
        // still costs the full recovery.
        cooldown = 60 + random.nextInt(30);
        exhausted = EXHAUSTED_TICKS;
        if (target == null || !target.isAlive()) return;
        Vec3 a = getEyePosition(), b = target.getEyePosition();
        // Re-check line of sight at impact: breaking it dodges the shot.
        if (!hasLineOfSight(target)) {
            playSound(SoundEvents.BEACON_DEACTIVATE, 1.0f, 1.6f);
            return;
        }
        for (int i = 0; i <= 20; i++) { // spark line along the shot
            Vec3 p = a.lerp(b, i / 20.0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0);
        }
        playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.5f, 1.8f);
        // Damage comes from the ATTACK_DAMAGE attribute, 4.0 by default.
        target.hurt(damageSources().indirectMagic(this, this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false; // it hovers; it doesn't fall
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.AMETHYST_BLOCK_CHIME; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.AMETHYST_BLOCK_HIT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.AMETHYST_CLUSTER_BREAK; }
}
