package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Freezes a mob solid: an entity anchored to its target that holds it motionless
 * inside an ice cube, then cracks and shatters. Frozen mobs are tracked
 * server-side; see {@link #isFrozen}.
 */
public class FrostPrisonEntity extends Entity {

    /** Vertical ice clearance added to the hitbox height. */
    public static final float PAD = 0.12f;
    /** Extra horizontal clearance, per side. */
    public static final float SIDE_PAD = 0.38f;
    public static final int GROW = 5;
    /** Ticks before the end at which the ice starts to crack. */
    public static final int CRACK = 15;

    /** mob uuid → freeze-expiry game time. */
    private static final Map<UUID, Long> FROZEN = new HashMap<>();

    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.defineId(FrostPrisonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(FrostPrisonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(FrostPrisonEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT =
            SynchedEntityData.defineId(FrostPrisonEntity.class, EntityDataSerializers.FLOAT);

    public FrostPrisonEntity(EntityType<? extends FrostPrisonEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Encases {@code mob} in ice and locks it in place for {@code ticks}. */
    public static void encase(ServerLevel level, Mob mob, int ticks) {
        // One prison per mob: a re-freeze resets the clock.
        for (FrostPrisonEntity old : level.getEntitiesOfClass(FrostPrisonEntity.class,
                mob.getBoundingBox().inflate(1))) {
            // Matches by entity id among prisons within 1 block of the mob.
            if (old.entityData.get(TARGET) == mob.getId()) old.discard();
        }
        FrostPrisonEntity e = new FrostPrisonEntity(ModEntities.FROST_PRISON.get(), level);
        e.entityData.set(TARGET, mob.getId());
        e.entityData.set(LIFE, ticks);
        e.entityData.set(WIDTH, mob.getBbWidth());
        e.entityData.set(HEIGHT, mob.getBbHeight());
        e.moveTo(mob.getX(), mob.getY(), mob.getZ(), 0, 0);
        level.addFreshEntity(e);
        // Drop expired locks, then lock this mob until the freeze ends.
        long now = level.getGameTime();
        // Pruned on each encase, and lazily in isFrozen, so stale entries don't pile up.
        FROZEN.values().removeIf(end -> end <= now);
        // A re-freeze overwrites the earlier expiry, even if the earlier one was later.
        FROZEN.put(mob.getUUID(), now + ticks);
        mob.getNavigation().stop();
        mob.setDeltaMovement(0, Math.min(0, mob.getDeltaMovement().y), 0);
    }

    /** True while {@code mob}'s freeze has not expired. */
    public static boolean isFrozen(LivingEntity mob) {
        Long end = FROZEN.get(mob.getUUID());
        if (end == null) return false;
        // Expiry is now + ticks, so the mob counts as frozen for exactly ticks game ticks.
        if (end <= mob.level().getGameTime()) {
            FROZEN.remove(mob.getUUID());
            return false;
        }
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TARGET, -1);
        builder.define(LIFE, 60);
        builder.define(WIDTH, 0.6f);
        builder.define(HEIGHT, 1.95f);
    }

    public Entity target() {
        return level().getEntity(entityData.get(TARGET));
    }

    public int life() {
        return entityData.get(LIFE);
    }

    /** Ice width in blocks: the hitbox width plus {@link #SIDE_PAD} per side. */
    public float iceWidth() {
        // With the default 0.6 width this is 0.6 + 0.76 = 1.36 blocks.
        return entityData.get(WIDTH) + SIDE_PAD * 2;
    }

    /** Ice height in blocks: the hitbox height plus {@link #PAD}. */
    public float iceHeight() {
        return entityData.get(HEIGHT) + PAD;
    }

    @Override
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        super.tick();
        Entity t = target();
        if (t != null && t.isAlive()) {
            // Follows the target on both sides, so the ice moves with a mob that is falling.
            setPos(t.getX(), t.getY(), t.getZ());
        }
        if (level().isClientSide) {
            // Sparse glints inside the ice.
            if (tickCount % 4 == 0) {
                double w = iceWidth() / 2;
                level().addParticle(ModParticles.FROST_SPARKLE.get(),
                        getX() + (random.nextDouble() - 0.5) * 2 * w,
                        getY() + random.nextDouble() * iceHeight(),
                        getZ() + (random.nextDouble() - 0.5) * 2 * w, 0, 0, 0);
            }
            return;
        }
        if (t instanceof Mob mob && mob.isAlive()) {
            // Hold it in place: no navigation, no horizontal or upward motion; falling
            // is kept unless the mob has no gravity.
            mob.getNavigation().stop();
            Vec3 v = mob.getDeltaMovement();
            mob.setDeltaMovement(0, mob.isNoGravity() ? 0 : Math.min(0, v.y), 0);
            // Exact match, so it plays once. It never plays if life() is at most CRACK. With life
            // 60 it plays at tick 45.
            if (tickCount == life() - CRACK) { // the ice starts to break
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_HIT,
                        SoundSource.PLAYERS, 0.8f, 0.6f);
            }
            if (tickCount >= life()) { // thaw: ice shatters over the mob, lock lifts
                FROZEN.remove(mob.getUUID());
                shatter(false);
            }
        } else {
            // The FROZEN entry is not removed here; it lapses at its expiry time.
            shatter(true); // target died or despawned
        }
    }

    /** Bursts the ice. {@code killed} makes the burst louder and its fragments faster. */
    private void shatter(boolean killed) {
        if (level() instanceof ServerLevel level) {
            double w = iceWidth() / 2;
            double h = iceHeight();
            // Default hitbox: w = 0.68 and h = 2.07 give 10 + 14.08, so 24 fragments. Capped at
            // 40.
            int n = (int) Math.min(40, 10 + 10 * w * h); // scale with the encasement volume
            level.sendParticles(ModParticles.ICE_FRAGMENT.get(),
                    getX(), getY() + h * 0.5, getZ(), n, w * 0.6, h * 0.35, w * 0.6, killed ? 0.3 : 0.18);
            level.sendParticles(ModParticles.FROST_SPARKLE.get(),
                    getX(), getY() + h * 0.5, getZ(), 10, w, h * 0.4, w, 0);
            level.sendParticles(ParticleTypes.ITEM_SNOWBALL,
                    getX(), getY() + h * 0.5, getZ(), 8, w * 0.5, h * 0.3, w * 0.5, 0.1);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS, killed ? 1.0f : 0.7f, 1.2f + random.nextFloat() * 0.3f);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                    SoundSource.PLAYERS, 0.7f, 1.3f);
        }
        discard();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Pads 0.5 beyond the ice on every side so it isn't culled at the edges.
        double w = iceWidth() / 2 + 0.5;
        return new AABB(getX() - w, getY() - 0.5, getZ() - w,
                getX() + w, getY() + iceHeight() + 0.5, getZ() + w);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 4096 is 64 squared.
        return distance < 4096; // within 64 blocks
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
