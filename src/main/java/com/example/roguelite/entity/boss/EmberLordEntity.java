/*
 * Runs a fire-themed boss that switches between chasing players in melee and three scripted area
 * attacks: pillars, an expanding ring, and a fireball volley. The inherited chooseAttack hook
 * counts down a cooldown, releases queued minions, and picks an attack from target distance and
 * line of sight. Each attack starts through startAttack with a duration, and tickAttack then fires
 * the attack's timed effects. The melee goal runs only while getAttack() is 0, so a scripted
 * attack pauses chasing. isEnraged changes warning times, counts and cooldowns throughout, and
 * melee hits send entity event 4 so clients can play a swing pose read through getSwing.
 */
package com.example.roguelite.entity.boss;

import com.example.roguelite.wave.WaveManager;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
 * Ember Lord boss. Attacks are telegraphed pillars, an expanding fire ring and a
 * fireball volley; when enraged it moves faster, shortens its warnings and summons
 * minions.
 */
public class EmberLordEntity extends DungeonBossEntity {
    /**
     * Key for the enrage speed modifier; onEnrage checks it with hasModifier so a second enrage
     * does not stack a second bonus.
     */
    private static final ResourceLocation ENRAGE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("roguelite", "ember_lord_enrage");

    /**
     * Attack ids passed to startAttack and compared in tickAttack; the melee goal treats 0 as no
     * attack running, so none of these may be 0.
     */
    public static final int ATTACK_PILLARS = 1;
    public static final int ATTACK_WAVE = 2;
    public static final int ATTACK_VOLLEY = 3;

    /** Ticks until the next move may begin. */
    private int cooldown = 60;
    /**
     * Starts at 0, which matches no attack id, so the first chosen attack is never rerolled.
     */
    private int lastAttack;
    /**
     * Minions still owed after enraging; chooseAttack spawns one of them on each tick count that
     * is a multiple of 10.
     */
    private int minionsToSummon;

    public EmberLordEntity(EntityType<? extends EmberLordEntity> type, Level level) {
        super(type, level, "entity.roguelite.ember_lord", BossEvent.BossBarColor.YELLOW);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 550.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Wraps the stock melee goal so it cannot start or continue while a scripted attack is
        // active.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return getAttack() == 0 && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return getAttack() == 0 && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /**
     * Scales the live attack damage, so modifiers count too; with the base 18.0, a ratio of 0.9
     * gives 16.2.
     */
    private float damage(float ratio) {
        return (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * ratio;
    }

    @Override
    protected void chooseAttack(ServerLevel level) {
        // Runs before the cooldown check, so minions keep arriving while the boss waits between
        // attacks; three queued minions need three calls on multiples of 10.
        if (minionsToSummon > 0 && tickCount % 10 == 0) {
            minionsToSummon--;
            WaveManager.get(level).spawnBossMinion(level, this);
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        LivingEntity target = getTarget();
        // Also requires at least one player from targets(level), since the pillar attack places
        // its circles under that list.
        if (target == null || !target.isAlive() || targets(level).isEmpty()) {
            return;
        }
        double dist = distanceTo(target);
        int attack;
        // Over 10 blocks with sight: even odds of volley or pillars. Under 6 blocks: 60% wave.
        // Between those, or far without sight: 60% pillars.
        if (dist > 10.0 && hasLineOfSight(target)) {
            attack = random.nextBoolean() ? ATTACK_VOLLEY : ATTACK_PILLARS;
        } else if (dist < 6.0) {
            attack = random.nextFloat() < 0.60F ? ATTACK_WAVE : ATTACK_PILLARS;
        } else {
            attack = random.nextFloat() < 0.60F ? ATTACK_PILLARS : ATTACK_WAVE;
        }
        // Discourage repeating the same signature twice in a row.
        if (attack == lastAttack && random.nextBoolean()) {
            attack = attack == ATTACK_PILLARS ? ATTACK_WAVE : ATTACK_PILLARS;
        }
        lastAttack = attack;
        switch (attack) {
            case ATTACK_PILLARS -> beginPillars(level);
            case ATTACK_WAVE -> beginWave(level);
            // Covers ATTACK_VOLLEY; the fireballs are released later from tickAttack, not here.
            default -> {
                startAttack(ATTACK_VOLLEY, 20);
                playSound(SoundEvents.BLAZE_AMBIENT, 1.6F, 0.6F);
            }
        }
        // Enraged bosses wait 35 calls instead of 55 before choosing again.
        cooldown = isEnraged() ? 35 : 55;
    }

    /**
     * Starts an attack directly, skipping cooldown, target checks and lastAttack; the volley
     * branch plays no sound, and the cooldown is left unchanged.
     */
    public void forceAttack(ServerLevel level, int attack) {
        switch (attack) {
            case ATTACK_PILLARS -> beginPillars(level);
            case ATTACK_WAVE -> beginWave(level);
            default -> startAttack(ATTACK_VOLLEY, 20);
        }
    }

    /** Cinder Pillars: a warning circle under every player, plus two nearby ones each when enraged. */
    private void beginPillars(ServerLevel level) {
        startAttack(ATTACK_PILLARS, 30);
        playSound(SoundEvents.BLAZE_SHOOT, 1.6F, 0.5F);
        // When enraged, the two extra circles per player get warn + 6 = 28 ticks, so they land
        // after the central one at 22.
        int warn = isEnraged() ? 22 : 28;
        for (ServerPlayer p : targets(level)) {
            pillar(level, p.position(), warn);
            if (isEnraged()) {
                for (int i = 0; i < 2; i++) {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    // Random angle on a circle of radius 3.2 around the player, flattened to the
                    // horizontal plane.
                    pillar(level, p.position().add(Math.cos(a) * 3.2, 0.0, Math.sin(a) * 3.2), warn + 6);
                }
            }
        }
    }

    private void pillar(ServerLevel level, Vec3 pos, int warn) {
        // The height comes from the boss's floored Y, not the player's, so the circles sit at the
        // boss's level even if the player stands higher or lower.
        Vec3 ground = new Vec3(pos.x, Math.floor(getY()), pos.z);
        // Two circles share a center and warning time: the 2.2 one deals damage and ignites, and
        // the 0.6 one only adds a lava impact, because it has no damage call.
        Telegraphs.circle(level, ground, 2.2, warn)
                .damage(damage(0.9F), this)
                .impact(ParticleTypes.FLAME)
                .onHit(p -> p.igniteForSeconds(4.0F));
        Telegraphs.circle(level, ground, 0.6, warn).impact(ParticleTypes.LAVA);
    }

    /** Brand Ring: an expanding ring that knocks back and ignites anyone it hits. */
    private void beginWave(ServerLevel level) {
        startAttack(ATTACK_WAVE, 40);
        playSound(SoundEvents.FIRECHARGE_USE, 1.8F, 0.5F);
        Vec3 c = new Vec3(getX(), Math.floor(getY()), getZ());
        // Enraging only changes the second radius argument, from 10.0 to 12.0; the center uses the
        // boss's floored Y, like the pillars.
        Telegraphs.ring(level, c, 3.0, isEnraged() ? 12.0 : 10.0, 34).damage(damage(1.0F), this).impact(ParticleTypes.FLAME)
                .onHit(p -> {
                    // Horizontal direction from the boss to the player, scaled to 1.1, with a
                    // fixed 0.45 upward push; a player standing exactly at the boss's x and z gets
                    // no horizontal push, because normalizing a zero vector gives zero.
                    Vec3 push = p.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize().scale(1.1);
                    p.push(push.x, 0.45, push.z);
                    // Flags the velocity change so the server sends it to the player's client.
                    p.hurtMarked = true;
                    p.igniteForSeconds(3.0F);
                });
    }

    @Override
    protected void tickAttack(ServerLevel level, int attack, int remaining) {
        // Stand still and face the target while winding up.
        getNavigation().stop();
        LivingEntity target = getTarget();
        if (target != null) {
            getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
        if (attack == ATTACK_WAVE) {
            // Fires once, at remaining == 6 of the 40-tick wave, together with the explosion
            // sound.
            if (remaining == 6) {
                playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 1.4F, 0.7F);
                // Enraged: an extra point-blank circle around the boss.
                if (isEnraged()) {
                    Vec3 c = new Vec3(getX(), Math.floor(getY()), getZ());
                    Telegraphs.circle(level, c, 3.2, 22).damage(damage(0.9F), this).impact(ParticleTypes.FLAME)
                            .onHit(p -> p.igniteForSeconds(3.0F));
                }
            }
        } else if (attack == ATTACK_VOLLEY && remaining == 10 && target != null) {
            volley(level, target);
        }
        // The pillar wind-up shows a burst of flame above the head whenever remaining is a
        // multiple of 4.
        if (attack == ATTACK_PILLARS && remaining % 4 == 0) {
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight() + 0.3, getZ(), 6, 0.4, 0.2, 0.4, 0.02);
        }
    }

    /** Five fireballs (seven when enraged) fanned toward the target. */
    private void volley(ServerLevel level, LivingEntity target) {
        int count = isEnraged() ? 7 : 5;
        Vec3 eye = new Vec3(getX(), getY() + getBbHeight() * 0.75, getZ());
        Vec3 dir = target.getEyePosition().subtract(eye).normalize();
        playSound(SoundEvents.BLAZE_SHOOT, 1.6F, 0.7F);
        for (int i = 0; i < count; i++) {
            // Offsets are centered on zero at 0.16 radians apart: 5 balls span -0.32 to 0.32, and
            // 7 span -0.48 to 0.48, rotated around the vertical axis.
            double spread = (i - (count - 1) / 2.0) * 0.16;
            Vec3 d = dir.yRot((float) spread);
            net.minecraft.world.entity.projectile.SmallFireball ball =
                    new net.minecraft.world.entity.projectile.SmallFireball(level, this, d.normalize());
            // Every ball starts at the same point, 1.2 blocks ahead along the unrotated aim, and
            // only its direction differs.
            ball.setPos(eye.x + dir.x * 1.2, eye.y, eye.z + dir.z * 1.2);
            level.addFreshEntity(ball);
        }
    }

    @Override
    protected void onEnrage(ServerLevel level) {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && !speed.hasModifier(ENRAGE_SPEED_ID)) {
            speed.addPermanentModifier(new AttributeModifier(ENRAGE_SPEED_ID, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Overwrites rather than adds, so any minions still owed from earlier are replaced by a
        // fresh count of three.
        minionsToSummon = 3;
        playSound(SoundEvents.BLAZE_DEATH, 1.6F, 0.5F); // enrage roar
        level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 2.0, getZ(), 40, 1.0, 1.2, 1.0, 0.1);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.5, getZ(), 80, 1.2, 1.5, 1.2, 0.1);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Smoldering aura: the armor is hot. Client-side particles only.
        if (level().isClientSide) {
            // nextInt(1) always returns 0, so an enraged boss spawns flame every client tick, and
            // otherwise about one tick in three.
            if (random.nextInt(isEnraged() ? 1 : 3) == 0) {
                level().addParticle(ParticleTypes.FLAME,
                        getRandomX(0.6), getY() + getBbHeight() * (0.5 + random.nextDouble() * 0.55), getRandomZ(0.6),
                        0.0, 0.03, 0.0);
            }
            if (random.nextInt(8) == 0) {
                level().addParticle(ParticleTypes.SMOKE,
                        getRandomX(0.5), getY() + getBbHeight(), getRandomZ(0.5), 0.0, 0.05, 0.0);
            }
        }
    }

    // Melee swing pose timer, started on clients by entity event 4 sent from doHurtTarget.
    private int swingTicks;

    @Override
    public boolean doHurtTarget(Entity entity) {
        boolean hit = super.doHurtTarget(entity);
        // Sent whether or not the hit landed, so the swing pose plays even on a miss.
        level().broadcastEntityEvent(this, (byte) 4);
        if (hit) {
            entity.igniteForSeconds(3.0F);
        }
        return hit;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Id 4 is handled here as the swing pose; all other ids go to the superclass handler.
        if (id == 4) {
            swingTicks = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (swingTicks > 0) {
            swingTicks--;
        }
    }

    /** 1 → 0 swing envelope across the strike animation, for the renderer. */
    public float getSwing(float partial) {
        // Example: swingTicks 10 with partial 0.5 gives 0.95, and swingTicks 1 with partial 1.0
        // gives 0.
        return swingTicks <= 0 ? 0.0F : Math.max(0.0F, (swingTicks - partial) / 10.0F);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    @Override
    public boolean isOnFire() {
        // Always reports the boss as not on fire, regardless of its fire state.
        return false;
    }

    /**
     * Exposes the inherited target list, the same one the pillar attack loops over.
     */
    public List<ServerPlayer> debugTargets(ServerLevel level) {
        return targets(level);
    }
}
