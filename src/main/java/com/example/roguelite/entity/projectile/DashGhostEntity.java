/*
 * Spawns a short trail of afterimages along a dash. spawnTrail creates COUNT ghosts between two
 * points and gives each its owner's UUID and its place in the trail through synced data, so
 * clients can read them via ownerId() and index(). Each ghost removes itself on the server after
 * LIFE ticks and is never saved.
 */
package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An afterimage left along a dash path. Each ghost stores its owner and its
 * index along the trail, and despawns after {@code LIFE} ticks.
 */
public class DashGhostEntity extends Entity {

    /**
     * A ghost is discarded on the first server tick where tickCount exceeds this, so it lives 19
     * ticks.
     */
    public static final int LIFE = 18;
    /** Ghosts per trail. */
    public static final int COUNT = 5;

    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(DashGhostEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.defineId(DashGhostEntity.class, EntityDataSerializers.INT);

    public DashGhostEntity(EntityType<? extends DashGhostEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Spawns a ghost trail spanning {@code from} → {@code to} for {@code owner}. */
    public static void spawnTrail(ServerLevel level, ServerPlayer owner, Vec3 from, Vec3 to) {
        // Dashes shorter than one block (squared distance below 1.0) leave no trail.
        if (from.distanceToSqr(to) < 1.0) return;
        for (int i = 0; i < COUNT; i++) {
            DashGhostEntity g = new DashGhostEntity(ModEntities.DASH_GHOST.get(), level);
            g.entityData.set(OWNER, Optional.of(owner.getUUID()));
            g.entityData.set(INDEX, i);
            // Each ghost sits at the centre of one of COUNT equal segments. With COUNT 5 the
            // fractions are 0.1, 0.3, 0.5, 0.7 and 0.9, so no ghost lands exactly on either
            // endpoint.
            Vec3 p = from.lerp(to, (i + 0.5) / COUNT);
            g.moveTo(p.x, p.y, p.z, owner.getYRot(), 0);
            level.addFreshEntity(g);
        }
    }

    /**
     * Returns null when no owner was set, which is the case for a ghost not created by spawnTrail.
     */
    public UUID ownerId() { return entityData.get(OWNER).orElse(null); }

    public int index() { return entityData.get(INDEX); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, Optional.empty());
        builder.define(INDEX, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount > LIFE) discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Ghosts are not written out with the world, so none survive a reload.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
