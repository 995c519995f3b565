/*
 * Drives a stationary boss whose attacks are telegraphed ground areas built with Telegraphs. The
 * base class's server step calls chooseAttack whenever no attack is running; chooseAttack counts
 * down a cooldown, picks one of four attacks and runs it through forceAttack, and during the pull
 * attack tickAttack drags nearby players inward. Enraging queues three stalker minions, and once
 * enraged, falling to 25% health queues two more; chooseAttack releases queued minions through
 * WaveManager. Zero movement speed, full knockback resistance and empty push and knockback
 * overrides keep it in place, while tick turns it toward its target.
 */
package com.example.roguelite.entity.boss;

import com.example.roguelite.entity.WaveMobRole;
import com.example.roguelite.wave.WaveManager;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Horror de l'abisme: boss immòbil amb tentacles, atracció, pous d'abisme
 * i un cop a curta distància. Enrabiat, invoca stalkers.
 */
public class AbyssHorrorEntity extends DungeonBossEntity {
    /**
     * Attack ids go into a synced byte through startAttack, where 0 means no attack, so ids must
     * be nonzero and fit in a byte.
     */
    public static final int ATTACK_TENTACLES = 1;
    public static final int ATTACK_PULL = 2;
    public static final int ATTACK_VOID = 3;
    public static final int ATTACK_SWIPE = 4;

    /**
     * A tentacle runs from 1.5 to 15 blocks out from the boss's center.
     */
    private static final double TENTACLE_LENGTH = 15.0D;

    /**
     * Idle calls to chooseAttack before the first attack after spawning.
     */
    private int cooldown = 50;
    /**
     * Starts at 0, which matches no attack, so the first pick is never rerouted.
     */
    private int lastAttack;
    private int stalkersToSummon;
    /**
     * Ensures the 25% health batch of stalkers is queued only once.
     */
    private boolean secondWave;

    public AbyssHorrorEntity(EntityType<? extends AbyssHorrorEntity> type, Level level) {
        super(type, level, "entity.roguelite.abyss_horror", BossEvent.BossBarColor.BLUE);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1300.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 28.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /**
     * Scales the attack damage attribute: with the base 28, the pull's 1.3 gives 36.4 and a void
     * pool's 0.7 gives 19.6.
     */
    private float damage(float multiplier) {
        return (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier;
    }

    /**
     * Flooring Y puts telegraphs at the block level of the boss's feet.
     */
    private Vec3 ground() {
        return new Vec3(this.getX(), Math.floor(this.getY()), this.getZ());
    }

    @Override
    protected void chooseAttack(ServerLevel level) {
        // invoca els stalkers pendents
        if (stalkersToSummon > 0 && this.tickCount % 15 == 0) {
            // This runs before the cooldown check, so minions keep coming between attacks.
            // chooseAttack is only called while no attack is in progress, though, so spawns wait
            // until an attack finishes and happen only on ticks divisible by 15.
            stalkersToSummon--;
            WaveManager.get(level).spawnBossMinion(level, this, WaveMobRole.STALKER);
            level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY() + 1.0D, this.getZ(), 20, 1.0D, 0.5D, 1.0D, 0.05D);
        }
        // segona onada d'stalkers al 25% de vida
        if (isEnraged() && !secondWave && this.getHealth() <= this.getMaxHealth() * 0.25F) {
            // With 1300 max health the threshold is 325. The two stalkers are added to any still
            // pending.
            secondWave = true;
            stalkersToSummon += 2;
        }

        // Only counts down while idle, so the real gap between attacks is the attack's duration
        // plus this cooldown, for example 30 + 45 ticks after tentacles.
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        List<ServerPlayer> targets = targets(level);
        // Returns without touching the cooldown, so the boss attacks on the first tick a target
        // appears.
        if (targets.isEmpty()) {
            return;
        }

        // tria un atac
        boolean someoneClose = targets.stream().anyMatch(player -> player.distanceTo(this) < 5.0D);
        int next;
        // A player within 5 blocks gives a 55% swipe chance, and the lastAttack check means this
        // branch never swipes twice in a row.
        if (someoneClose && this.lastAttack != ATTACK_SWIPE && this.random.nextFloat() < 0.55F) {
            next = ATTACK_SWIPE;
        } else {
            float pick = this.random.nextFloat();
            // Splits the roll into tentacles [0, 0.45), void [0.45, 0.75) and pull [0.75, 1),
            // which is 45%, 30% and 25%.
            next = pick < 0.45F ? ATTACK_TENTACLES : pick < 0.75F ? ATTACK_VOID : ATTACK_PULL;
            if (next == this.lastAttack) {
                // A repeated tentacles becomes void, and a repeated void or pull becomes
                // tentacles.
                next = next == ATTACK_TENTACLES ? ATTACK_VOID : ATTACK_TENTACLES;
            }
        }
        this.lastAttack = next;
        forceAttack(level, next);
        cooldown = isEnraged() ? 30 : 45;
    }

    /**
     * Any id other than the first three runs the swipe through the default branch.
     */
    public void forceAttack(ServerLevel level, int id) {
        List<ServerPlayer> targets = targets(level);
        switch (id) {
            case ATTACK_TENTACLES -> {
                startAttack(ATTACK_TENTACLES, 30);
                playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 1.0F, 0.6F);
                // tentacles contra jugadors
                for (ServerPlayer player : targets) {
                    // atan2(dz, dx) gives the XZ angle from the boss to the player, matching the
                    // cos and sin use in tentacle.
                    double angle = Math.atan2(player.getZ() - this.getZ(), player.getX() - this.getX());
                    tentacle(level, angle, 26);
                }
                // i alguns aleatoris
                int extra = isEnraged() ? 6 : 1;
                double base = this.random.nextDouble() * Math.PI * 2.0D;
                for (int i = 0; i < extra; i++) {
                    tentacle(level, base + Math.PI * 2.0D * i / extra, 30);
                }
            }
            case ATTACK_PULL -> {
                startAttack(ATTACK_PULL, 45);
                playSound(SoundEvents.WARDEN_SONIC_CHARGE, 1.6F, 0.6F);
                // The ring's radius is 6 blocks and its warning matches the 45-tick attack, during
                // which tickAttack pulls players in. A hit then throws them outward at 1.3 and
                // upward at 0.5.
                Telegraphs.circle(level, this.ground(), 6.0D, 45)
                        .damage(damage(1.3F), this)
                        .impact(ParticleTypes.SCULK_SOUL)
                        .onHit(player -> {
                            Vec3 push = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D).normalize().scale(1.3D);
                            player.push(push.x, 0.5D, push.z);
                            // Setting hurtMarked makes the server send the changed velocity to the
                            // player's client.
                            player.hurtMarked = true;
                        });
            }
            case ATTACK_VOID -> {
                startAttack(ATTACK_VOID, 20);
                playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.4F, 0.6F);
                for (ServerPlayer player : targets) {
                    // One pool under each target, plus 3 random pools (5 when enraged) placed 4 to
                    // 10 blocks from the boss.
                    voidPool(level, player.position(), 32);
                }
                int extra = isEnraged() ? 5 : 3;
                for (int i = 0; i < extra; i++) {
                    double angle = this.random.nextDouble() * Math.PI * 2.0D;
                    double distance = 4.0D + this.random.nextDouble() * 6.0D;
                    voidPool(level, this.ground().add(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance), 32);
                }
            }
            default -> {
                // cop a curta distància que empeny els jugadors
                startAttack(ATTACK_SWIPE, 18);
                playSound(SoundEvents.WARDEN_ATTACK_IMPACT, 1.4F, 0.5F);
                // The 5-block radius matches the proximity test that makes a swipe likely.
                Telegraphs.circle(level, this.ground(), 5.0D, 16)
                        .damage(damage(1.1F), this)
                        .impact(ParticleTypes.SQUID_INK)
                        .onHit(player -> {
                            Vec3 push = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D).normalize().scale(1.6D);
                            player.push(push.x, 0.35D, push.z);
                            player.hurtMarked = true;
                        });
            }
        }
    }

    private void tentacle(ServerLevel level, double angle, int warn) {
        Vec3 start = this.ground().add(Math.cos(angle) * 1.5D, 0.0D, Math.sin(angle) * 1.5D);
        Vec3 end = this.ground().add(Math.cos(angle) * TENTACLE_LENGTH, 0.0D, Math.sin(angle) * TENTACLE_LENGTH);
        Telegraphs.line(level, start, end, 1.3D, warn)
                .damage(damage(1.0F), this)
                .impact(ParticleTypes.SQUID_INK)
                .onHit(player -> {
                    player.push(0.0D, 0.8D, 0.0D);
                    player.hurtMarked = true;
                });
    }

    private void voidPool(ServerLevel level, Vec3 center, int warn) {
        // The center's Y is replaced with the boss's floor level, so a pool under a player who is
        // in the air still lands on the arena floor.
        Telegraphs.circle(level, new Vec3(center.x, Math.floor(this.getY()), center.z), 2.6D, warn)
                .damage(damage(0.7F), this)
                .impact(ParticleTypes.REVERSE_PORTAL)
                .onHit(player -> {
                    player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                });
    }

    @Override
    protected void tickAttack(ServerLevel level, int id, int remaining) {
        // remaining has already been decremented, so a 45-tick pull is called with 44 down to 0.
        // Pulling stops at 5, which leaves the last few ticks before the ring resolves free of
        // drag.
        if (id == ATTACK_PULL && remaining > 5) {
            // atrau els jugadors cap al boss
            for (ServerPlayer player : targets(level)) {
                Vec3 toward = this.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
                double distance = toward.length();
                // Players within 1.5 blocks are skipped so they are not pulled back and forth at
                // the center, and those beyond 16 are out of reach.
                if (distance < 1.5D || distance > 16.0D) {
                    continue;
                }
                // Strength drops off linearly with distance: at 4 blocks it is 0.075 * 0.8 = 0.06,
                // and at 16 blocks it is 0.015.
                Vec3 push = toward.normalize().scale(0.075D * (1.0D - distance / 20.0D));
                player.push(push.x, 0.0D, push.z);
                player.hurtMarked = true;
            }
            // Every third tick, 10 portal particles appear 4 to 13 blocks out. With a count of 0
            // the offset arguments act as a velocity, which here points back toward the boss.
            if (remaining % 3 == 0) {
                for (int i = 0; i < 10; i++) {
                    double angle = this.random.nextDouble() * Math.PI * 2.0D;
                    double distance = 4.0D + this.random.nextDouble() * 9.0D;
                    level.sendParticles(ParticleTypes.PORTAL,
                            this.getX() + Math.cos(angle) * distance, this.getY() + 0.6D, this.getZ() + Math.sin(angle) * distance,
                            0, -Math.cos(angle) * distance * 0.12D, 0.0D, -Math.sin(angle) * distance * 0.12D, 1.0D);
                }
            }
        }
    }

    @Override
    protected void onEnrage(ServerLevel level) {
        // Assigns 3 rather than adding, so any pending count is replaced.
        stalkersToSummon = 3;
        playSound(SoundEvents.ELDER_GUARDIAN_DEATH, 1.6F, 0.5F);
        level.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2.0D, this.getZ(), 50, 1.5D, 1.2D, 1.5D, 0.05D);
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity target = this.getTarget();
        // Turns the boss on the server only. approachDegrees limits the turn to 6 degrees per
        // tick, and the 90-degree offset converts the atan2 angle to the entity's yaw. Body and
        // head are set to the same yaw so the whole model faces the target.
        if (!this.level().isClientSide && target != null) {
            // gira cap al jugador
            float yaw = (float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX()) * (180.0F / (float) Math.PI)) - 90.0F;
            this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, 6.0F));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
        }
        // Runs on the client on roughly one tick in four.
        if (this.level().isClientSide && this.random.nextInt(4) == 0) {
            // partícules de tinta al voltant
            this.level().addParticle(ParticleTypes.SQUID_INK, this.getRandomX(1.2D), this.getY() + 0.2D, this.getRandomZ(1.2D), 0.0D, 0.02D, 0.0D);
        }
    }

    @Override
    public boolean isPushable() {
        // These overrides and the empty push and knockback methods below ignore collisions, pushes
        // and knockback, so the boss stays where it was spawned.
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public void push(double x, double y, double z) {
    }

    @Override
    public void knockback(double strength, double x, double z) {
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ELDER_GUARDIAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ELDER_GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ELDER_GUARDIAN_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6F;
    }
}
