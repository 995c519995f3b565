/*
 * Runs an arena boss mob. Its server tick chooses between a ground slam and a fireball volley, and
 * its client copy only animates from entity events. customServerAiStep drives the boss: it updates
 * the boss bar, enters the enraged phase at half health, paces minion spawns through WaveManager,
 * and holds the mob still while slamTicks is positive until slamImpact fires. slamTicks is not
 * synced data, so the server sets it and broadcasts EVENT_SLAM, and the client sets its own copy
 * in handleEntityEvent and counts it down in aiStep. The punch swing uses EVENT_PUNCH the same
 * way. Each slam also registers a Telegraphs circle whose 20-tick warning matches the 20 ticks
 * left until impact.
 */
package com.example.roguelite.entity.boss;

import com.example.roguelite.wave.WaveManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * RUNE GOLEM boss. It enrages below half health.
 *
 * <ul>
 *   <li>WIND-UP GROUND SLAM whenever a player is in reach. The golem stops,
 *       the area is telegraphed, and the shockwave lands part way through
 *       the {@link #SLAM_DURATION} ticks of the slam.</li>
 *   <li>RUNE VOLLEY of small fireballs at targets further away.</li>
 *   <li>ENRAGE at half health: faster, wider slam, bigger volley, and it calls minions.</li>
 * </ul>
 */
public class RuneGolemEntity extends Monster {

    /**
     * The enraged flag is the only boss state synced through entity data, so clients can read it
     * in aiStep for the flame particles.
     */
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.defineId(RuneGolemEntity.class, EntityDataSerializers.BOOLEAN);

    /** Entity event ids. */
    public static final byte EVENT_PUNCH = 4;
    /**
     * Byte ids sent through broadcastEntityEvent and received in handleEntityEvent on the client,
     * which starts the matching animation.
     */
    public static final byte EVENT_SLAM = 60;

    /**
     * The 20 ticks between SLAM_DURATION and SLAM_IMPACT_AT are also the warning time given to the
     * slam telegraph.
     */
    public static final int SLAM_DURATION = 30;   // the telegraph, ticks
    private static final int SLAM_IMPACT_AT = 10; // shockwave lands when slamTicks reaches this
    private static final int PUNCH_DURATION = 10; // client arm swing

    private static final ResourceLocation ENRAGE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("roguelite", "rune_golem_enrage");

    /**
     * Players are added and removed as they start and stop seeing the mob, and the bar tracks
     * health every server tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.roguelite.rune_golem"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Client-side countdown for the punch swing, set to PUNCH_DURATION by EVENT_PUNCH.
     */
    private int punchTicks;
    private int slamTicks;          // counts down from SLAM_DURATION; >0 = slam in progress
    private boolean leftArm;
    /**
     * These start values delay the first slam and the first volley. They only count down on server
     * ticks that have a live target and no slam running.
     */
    private int slamCooldown = 80;
    private int volleyCooldown = 100;
    /**
     * Set to 3 by enrage and spent one per spawn in customServerAiStep.
     */
    private int minionsToSummon;

    public RuneGolemEntity(EntityType<? extends RuneGolemEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // Persistence, together with removeWhenFarAway returning false, keeps the boss from
        // despawning.
        this.setPersistenceRequired();
        this.bossEvent.setDarkenScreen(true);
    }

    /**
     * Knockback resistance of 1.0 means hits do not push the golem. Half of the 220 max health,
     * 110, is where enrage triggers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ENRAGED, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The melee goal stands down while the slam telegraph is running.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
            // Both checks read slamTicks, so a slam that starts mid-chase makes the melee goal
            // stop. Chasing resumes once the countdown reaches zero.
            @Override public boolean canUse() { return slamTicks <= 0 && super.canUse(); }
            @Override public boolean canContinueToUse() { return slamTicks <= 0 && super.canContinueToUse(); }
        });
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public boolean isEnraged() { return entityData.get(DATA_ENRAGED); }

    /** Arm swing alternates so the punch animation does not stutter. */
    public boolean isUsingLeftArm() { return leftArm; }

    /** 1 → 0 punch swing progress. */
    public float getAttackAnim(float partialTick) {
        // On EVENT_PUNCH punchTicks is 10, so with partialTick 0.5 the result is 9.5 / 10 = 0.95,
        // falling toward 0 as aiStep counts down.
        if (punchTicks <= 0) return 0.0f;
        return Math.max(0.0f, (punchTicks - partialTick) / PUNCH_DURATION);
    }

    /** 0 → 1 over the slam (0 = no slam). Drives the arms-raised-to-smash pose. */
    public float getSlamProgress(float partialTick) {
        if (slamTicks <= 0) return 0.0f;
        // Example: right after EVENT_SLAM, slamTicks is 30 and progress is 0. At the impact tick
        // slamTicks is 10, giving 1 - 10/30 ≈ 0.67, so the smash lands two thirds of the way
        // through the pose.
        return net.minecraft.util.Mth.clamp(1.0f - (slamTicks - partialTick) / (float) SLAM_DURATION, 0.0f, 1.0f);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_PUNCH) {
            punchTicks = PUNCH_DURATION;
            // The arm flips on every punch event, so consecutive swings alternate sides.
            leftArm = !leftArm;
        } else if (id == EVENT_SLAM) {
            slamTicks = SLAM_DURATION;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (punchTicks > 0) punchTicks--;
        // Only the client counts the slam down here. The server already decrements slamTicks in
        // customServerAiStep, and counting it here as well would halve the slam on the server.
        if (level().isClientSide && slamTicks > 0) slamTicks--;
        // Flame particles once enraged, so the phase change shows.
        if (level().isClientSide && isEnraged() && random.nextInt(3) == 0) {
            level().addParticle(ParticleTypes.FLAME,
                    getRandomX(0.8), getY() + random.nextDouble() * getBbHeight(), getRandomZ(0.8),
                    0, 0.03, 0);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel server = (ServerLevel) level();
        LivingEntity target = getTarget();

        bossEvent.setProgress(getHealth() / getMaxHealth());
        // The enraged flag guards this check, so enrage runs only once while the flag stays set.
        if (!isEnraged() && getHealth() <= getMaxHealth() * 0.5f) enrage(server);

        // Summon pacing: one minion every 10 ticks after enrage.
        if (minionsToSummon > 0 && tickCount % 10 == 0) {
            minionsToSummon--;
            WaveManager.get(server).spawnBossMinion(server, this);
        }

        // Mid-slam: stand still, the impact is in the future.
        if (slamTicks > 0) {
            slamTicks--;
            getNavigation().stop();
            if (target != null) getLookControl().setLookAt(target, 30.0f, 30.0f);
            // The counter starts at 30 and reaches 10 after 20 decrements. The impact therefore
            // lands on the 20th tick of the slam, and the last 10 ticks finish the animation.
            if (slamTicks == SLAM_IMPACT_AT) slamImpact(server);
            // Returning here also keeps both cooldowns frozen and blocks a volley while a slam
            // runs.
            return;
        }

        if (target == null || !target.isAlive()) return;
        double dist = distanceTo(target);

        if (slamCooldown > 0) slamCooldown--;
        if (volleyCooldown > 0) volleyCooldown--;

        // Slams need a target within 7.5 blocks and volleys need one beyond 8.0 blocks, so between
        // those distances neither fires. The else-if allows at most one attack per tick.
        if (slamCooldown <= 0 && dist < 7.5 && onGround()) {
            slamTicks = SLAM_DURATION;
            // The cooldown only ticks after the slam ends, so the gap from one slam start to the
            // next is about 30 + 170 = 200 ticks, or 140 when enraged.
            slamCooldown = isEnraged() ? 110 : 170;
            level().broadcastEntityEvent(this, EVENT_SLAM);
            // The telegraph circle gets no damage, effect or impact particles, so its strike does
            // nothing. The hit itself comes from slamImpact.
            playSound(SoundEvents.RAVAGER_ROAR, 1.6f, 0.6f);
            // Telegraph the slam area until the impact lands.
            Telegraphs.circle(server, position(), isEnraged() ? 8.0 : 6.5, SLAM_DURATION - SLAM_IMPACT_AT);
        } else if (volleyCooldown <= 0 && dist > 8.0 && hasLineOfSight(target)) {
            // Example: an enraged golem fires 5 fireballs every 70 ticks while a visible target
            // stays beyond 8 blocks.
            volleyCooldown = isEnraged() ? 70 : 110;
            runeVolley(server, target);
        }
    }

    /** Starts a slam at once, regardless of the cooldown. */
    public void forceSlam(ServerLevel server) {
        // The slam cooldown is left untouched. A call during a running slam restarts the countdown
        // and registers a second telegraph circle.
        slamTicks = SLAM_DURATION;
        server.broadcastEntityEvent(this, EVENT_SLAM);
        playSound(SoundEvents.RAVAGER_ROAR, 1.6f, 0.6f);
        Telegraphs.circle(server, position(), isEnraged() ? 8.0 : 6.5, SLAM_DURATION - SLAM_IMPACT_AT);
    }

    private void enrage(ServerLevel server) {
        entityData.set(DATA_ENRAGED, true);
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // The permanent modifier stays on the attribute, so a repeated enrage finds its id and
        // does not stack a second boost.
        if (speed != null && !speed.hasModifier(ENRAGE_SPEED_ID)) {
            // ADD_MULTIPLIED_BASE adds 25% of the base speed: 0.25 becomes 0.25 + 0.0625 = 0.3125.
            speed.addPermanentModifier(new AttributeModifier(
                    ENRAGE_SPEED_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        minionsToSummon = 3;

        playSound(SoundEvents.WITHER_SPAWN, 1.0f, 1.4f);
        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                getX(), getY() + 2.0, getZ(), 60, 1.2, 1.5, 1.2, 0.08);
        // Only players currently tracked by the boss bar, those who can see the boss, get the
        // enrage message.
        for (ServerPlayer p : bossEvent.getPlayers()) {
            p.sendSystemMessage(Component.translatable("entity.roguelite.rune_golem.enraged")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }
    }

    /** Runs when the slam countdown reaches {@link #SLAM_IMPACT_AT}. */
    private void slamImpact(ServerLevel server) {
        double radius = isEnraged() ? 8.0 : 6.5;
        // With the default attack damage of 9.0 and no modifiers, the slam deals 9.0 × 1.2 = 10.8.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2f;

        // Rings of floor-block particles spread out from the golem.
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5f, 0.6f);
        playSound(SoundEvents.ANVIL_LAND, 1.2f, 0.5f);
        net.minecraft.world.level.block.state.BlockState floor = server.getBlockState(blockPosition().below());
        // The ring count is the radius cut to an integer, and ring k gets 8k particle points.
        // Radius 6.5 gives rings 1 to 6 with 8 × 21 = 168 points, and the enraged radius 8.0 gives
        // 288.
        for (int ring = 1; ring <= (int) radius; ring++) {
            int n = ring * 8;
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2.0 * i / n;
                double x = getX() + Math.cos(a) * ring;
                double z = getZ() + Math.sin(a) * ring;
                server.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, floor),
                        x, getY() + 0.1, z, 2, 0.1, 0.1, 0.1, 0.15);
            }
        }
        server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(), 4, 1.5, 0.1, 1.5, 0.0);

        // Hits downed players too; only grounded players in the radius are struck.
        for (Player p : server.getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(radius, 2.0, radius))) {
            if (p.isSpectator() || p.isCreative()) continue;
            double d = p.distanceTo(this);
            // The box is a coarse query. This distance check is a true sphere of the radius, and
            // requiring onGround means a player who jumps at the impact is not hit.
            if (d > radius || !p.onGround()) continue;
            p.hurt(damageSources().mobAttack(this), damage);
            Vec3 push = p.position().subtract(position()).normalize().scale(1.4);
            // The push is away from the golem: 1.4 in each horizontal direction component and a
            // fixed 0.7 upward. hurtMarked makes the server send the new velocity to the client.
            p.push(push.x, 0.7, push.z);
            p.hurtMarked = true;
        }
    }

    private void runeVolley(ServerLevel server, LivingEntity target) {
        int count = isEnraged() ? 5 : 3;
        Vec3 eye = new Vec3(getX(), getY() + getBbHeight() * 0.7, getZ());
        Vec3 dir = target.getEyePosition().subtract(eye).normalize();
        playSound(SoundEvents.BLAZE_SHOOT, 1.5f, 0.6f);
        for (int i = 0; i < count; i++) {
            // Spread is in radians around the aim line. Three fireballs get -0.12, 0 and 0.12, and
            // five get -0.24 to 0.24 in steps of 0.12.
            double spread = (i - (count - 1) / 2.0) * 0.12;
            Vec3 d = dir.yRot((float) spread).add(0, random.nextGaussian() * 0.02, 0);
            SmallFireball ball = new SmallFireball(server, this, d.normalize());
            // Each fireball spawns 1.8 blocks ahead along the horizontal aim at the mob's 70%
            // height. The fireballs only get their own direction afterward, so they fan out from
            // one point.
            ball.setPos(eye.x + dir.x * 1.8, eye.y, eye.z + dir.z * 1.8);
            server.addFreshEntity(ball);
        }
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        boolean hit = super.doHurtTarget(entity);
        // The punch event goes out even when the hit fails, so the arm still swings on a miss.
        level().broadcastEntityEvent(this, EVENT_PUNCH);
        playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.4f, 0.6f);
        if (hit) {
            // A landed punch adds 0.45 upward velocity on top of normal knockback. hurtMarked
            // pushes that change to the client.
            entity.setDeltaMovement(entity.getDeltaMovement().add(0, 0.45, 0));
            entity.hurtMarked = true;
        }
        return hit;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This rejects damage the golem causes itself, such as its own volley fireballs, which
        // name it as owner.
        if (source.getEntity() == this) return false;
        if (source.is(DamageTypes.IN_WALL)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        bossEvent.setName(getDisplayName());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // After loading, a saved custom name is copied to the boss bar, because the bar's title is
        // otherwise only set by setCustomName.
        if (hasCustomName()) bossEvent.setName(getDisplayName());
    }

    // --- The arena boss always belongs here -------------------------------

    @Override public boolean removeWhenFarAway(double distance) { return false; }
    /**
     * The boss takes no fall damage at all, whatever the height.
     */
    @Override public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.IRON_GOLEM_REPAIR; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    /**
     * Sounds are played on the hostile channel, and getSoundVolume makes them louder than the
     * default.
     */
    @Override public SoundSource getSoundSource() { return SoundSource.HOSTILE; }
    @Override protected float getSoundVolume() { return 1.6f; }

    /** Low, deep voice. */
    public float getVoicePitch() { return 0.55f; }
}
