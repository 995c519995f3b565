/*
 * Orbiting damage blades: spawnAll creates three blades for one player, and each one then rebuilds
 * its position every tick from the shared game time, its synced index and radius, and the owner's
 * current position. On the server, tick moves the blade and damages nearby wave mobs through
 * PlayerDamage. It removes the blade when the owner is gone or dead, when ArtifactManager no
 * longer reports the artifact active, or after 240 ticks. The client repeats the same placement
 * math from the synced OWNER, INDEX and RADIUS values, so the orbit looks smooth between packets,
 * and it adds a wisp trail.
 */
package com.example.roguelite.entity.projectile;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.combat.PlayerDamage;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Orbiting blade of the Lame spectrale: a trio of these circles its owner and damages the wave mobs
 * they touch.
 */
public class SpectralBladeEntity extends Entity {

    /** Three blades in balanced spacing. */
    public static final int COUNT = 3;
    /** Radians per tick. */
    private static final float ANGULAR_SPEED = 0.20943952f;
    private static final float DAMAGE = 1.5F;

    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(SpectralBladeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.defineId(SpectralBladeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(SpectralBladeEntity.class, EntityDataSerializers.FLOAT);

    public SpectralBladeEntity(EntityType<? extends SpectralBladeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Spawn the trio on the server for the given owner with the current radius. */
    public static void spawnAll(ServerLevel level, ServerPlayer owner, float radius) {
        for (int i = 0; i < COUNT; i++) {
            SpectralBladeEntity blade = new SpectralBladeEntity(ModEntities.SPECTRAL_BLADE.get(), level);
            // Owner, index and radius must be set before place(), because place() reads all three
            // through angle() and radius().
            blade.entityData.set(OWNER, owner.getId());
            blade.entityData.set(INDEX, i);
            blade.entityData.set(RADIUS, radius);
            blade.place(owner, false);
            level.addFreshEntity(blade);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 stands for "no owner yet" until spawnAll overwrites it.
        builder.define(OWNER, -1);
        builder.define(INDEX, 0);
        builder.define(RADIUS, 2.2F);
    }

    /** Blade angle at [partialTick]. */
    public float angle(float partialTick) {
        // Every blade uses the same game time, so the three stay locked together. The index adds a
        // phase of 2π/3 each, so blade 1 sits about 2.094 rad ahead of blade 0. Taking the time
        // modulo 100000 keeps the float product small enough to stay precise.
        return ((level().getGameTime() % 100000L) + partialTick) * ANGULAR_SPEED
                + entityData.get(INDEX) * (float) (Math.PI * 2.0) / COUNT;
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    private void place(Entity owner, boolean keepOld) {
        float a = angle(0f);
        double r = radius();
        // Each blade bobs up and down by ±0.12 with its own phase, offset by index × 2 rad.
        double bob = Math.sin(level().getGameTime() % 100000L * 0.15 + entityData.get(INDEX) * 2.0) * 0.12;
        double x = owner.getX() + Math.cos(a) * r;
        double y = owner.getY() + 0.95 + bob;
        double z = owner.getZ() + Math.sin(a) * r;
        // At spawn all the old-position fields are set to the new point, so the first rendered
        // frame does not slide in from the world origin.
        if (!keepOld) {
            xo = x;
            yo = y;
            zo = z;
            xOld = x;
            yOld = y;
            zOld = z;
        }
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        // The position from before this tick is recorded as the interpolation start, because
        // place() below moves the blade without using normal motion.
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        super.tick();
        Entity owner = level().getEntity(entityData.get(OWNER));
        if (!level().isClientSide) { // Server: vanish once the owner or artifact is gone, otherwise orbit and hit.
            if (!(owner instanceof ServerPlayer player) || !player.isAlive()
                    || !ArtifactManager.isLameSpectraleActive(player.getUUID()) || tickCount > 240) {
                vanish();
                return;
            }
            place(owner, true);
            hitMobs((ServerLevel) level(), player);
        } else if (owner != null) {
            place(owner, true); // Smooth client position between server packets.
            trail();
        }
    }

    /** Damage all wave mobs in the immediate orbit vicinity with the i-frame gate. */
    private void hitMobs(ServerLevel level, ServerPlayer owner) {
        WaveManager manager = WaveManager.get(level);
        // The hit box is a 1.8-block cube centred on the blade.
        AABB box = new AABB(getX() - 0.9, getY() - 0.9, getZ() - 0.9, getX() + 0.9, getY() + 0.9, getZ() + 0.9);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && manager.isWaveMob(m))) {
            // A mob whose invulnerableTime is above 10 was hit very recently and is skipped, so a
            // blade touching it every tick does not land a hit each tick.
            if (mob.invulnerableTime > 10) {
                continue;
            }
            // Particles and sound play only when the damage call reports success.
            if (PlayerDamage.deal(level, owner, mob, DAMAGE)) {
                level.sendParticles(ModParticles.SPECTRAL_WISP.get(), mob.getX(), mob.getY() + mob.getBbHeight() * 0.6,
                        mob.getZ(), 6, 0.25, 0.3, 0.25, 0.04);
                level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.PLAYERS, 0.35F, 1.6F);
            }
        }
    }

    /** A few wisps along the spin direction behind the blade. */
    private void trail() {
        // The trail sits 0.25 rad behind the blade, because the angle grows with time.
        float a = angle(0f) - 0.25f;
        double r = radius();
        Entity owner = level().getEntity(entityData.get(OWNER));
        if (owner == null) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            // The radius jitter is (rand − 0.3) × 0.7, which spans −0.21 to +0.49, so the wisps
            // lean outward from the orbit.
            double rr = r + (random.nextDouble() - 0.3) * 0.7;
            level().addParticle(ModParticles.SPECTRAL_WISP.get(),
                    owner.getX() + Math.cos(a) * rr, getY() + (random.nextDouble() - 0.5) * 0.3,
                    owner.getZ() + Math.sin(a) * rr, 0, 0.005, 0);
        }
    }

    private void vanish() {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.SPECTRAL_WISP.get(), getX(), getY(), getZ(), 12, 0.3, 0.3, 0.3, 0.06);
        }
        discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Blades are never written to disk, so the save-data hooks below stay empty.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders within 64 blocks (4096 = 64²).
        return distance < 4096.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Unit vector outward from the orbit center at [partialTick]. */
    public Vec3 outward(float partialTick) {
        // Horizontal unit vector taken from the same angle as the orbit, with the Y component
        // always 0.
        float a = angle(partialTick);
        return new Vec3(Math.cos(a), 0, Math.sin(a));
    }
}
