/*
 * Defines a melee monster that also leaps. Vanilla goals handle chasing and normal attacks;
 * customServerAiStep adds the leap after them on each server AI step. While the leaping flag is
 * set, that step only watches for a bite or a landing. Otherwise it counts down the cooldown and,
 * when the target is on the ground within range and in sight, launches the mob and starts the
 * cooldown.
 */
package com.example.roguelite.entity.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A low, fast shadow quadruped. It runs at its target and, from {@code MIN_LEAP} to
 * {@code MAX_LEAP} blocks away, leaps at it; the first contact during a leap bites once.
 */
public class ShadowStalkerEntity extends Monster {

    /** Horizontal distance window, in blocks, from which a leap can start. */
    private static final double MIN_LEAP = 3.0;
    /**
     * Inclusive: a target exactly 8 blocks away can still be leapt at.
     */
    private static final double MAX_LEAP = 8.0;
    /** Upward speed at take-off; about 1.3 blocks of lift under normal gravity. */
    private static final double LEAP_UP = 0.5;
    /** Ticks between two leaps. */
    private static final int LEAP_COOLDOWN = 50;

    /** Ticks before the next leap can start; the first one can come at once. */
    private int leapCooldown;
    /** True from take-off until landing or the bite. */
    private boolean leaping;

    /**
     * The mob drops no experience.
     */
    public ShadowStalkerEntity(EntityType<? extends ShadowStalkerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    /** The defaults match the wave factory's tier-1 stalker (9 health, 2.5 damage, 0.30 speed). */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 2.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; floating comes first, then the melee chase, with looking around last.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Chase at 1.2× speed; false means the chase stops when the target is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players, and only ones it can see when acquiring them.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        // The vanilla step runs first, so getTarget() reflects this tick's targeting.
        super.customServerAiStep();
        LivingEntity target = getTarget();
        // While airborne the step returns early, so the cooldown does not count down during a
        // leap.
        if (leaping) {
            // One bite per leap, on the first contact in the air.
            if (target != null && target.isAlive() && distanceTo(target) < 1.5) {
                doHurtTarget(target);
                leaping = false;
            } else if (onGround() && getDeltaMovement().y <= 0) {
                leaping = false;
            }
            return;
        }
        // It starts at 0, so the first leap needs no wait; after a leap it counts 50 grounded
        // steps.
        if (leapCooldown > 0) leapCooldown--;
        if (leapCooldown > 0 || target == null || !target.isAlive() || !onGround()) return;
        // Height difference is ignored, so only the horizontal gap decides the leap window.
        Vec3 flat = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        double dist = flat.length();
        if (dist < MIN_LEAP || dist > MAX_LEAP || !hasLineOfSight(target)) return;
        // Horizontal speed grows with distance so it lands about a block short of the target.
        // At 7 blocks it is 0.72 per tick.
        Vec3 dir = flat.normalize().scale(Math.min(0.9, (dist - 1.0) * 0.12));
        // Worked speeds: 3 blocks gives 0.24 per tick and 8 gives 0.84, so the 0.9 cap is never
        // reached inside the leap window.
        setDeltaMovement(dir.x, LEAP_UP, dir.z);
        leaping = true;
        // Set at take-off, so the 50-step wait starts after landing because of the early return
        // above.
        leapCooldown = LEAP_COOLDOWN;
        // Turns the head toward the target at take-off.
        getLookControl().setLookAt(target, 30f, 30f);
        playSound(SoundEvents.PHANTOM_FLAP, 0.8f, 1.4f);
        ((ServerLevel) level()).sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.2, getZ(),
                6, 0.3, 0.1, 0.3, 0.02);
    }
}
