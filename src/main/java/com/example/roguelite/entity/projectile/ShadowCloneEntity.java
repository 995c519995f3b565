/*
 * Spawns a temporary shadow double that pulls wave mobs toward itself. spawn places it at the
 * owner with the owner's UUID in synced data. Each server tick, tick checks its age and gives
 * every wave mob in range a LureGoal once. The goal walks the mob to the clone while it lives,
 * then stops being usable, and the mob's other goals take over.
 */
package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/**
 * Clone d'Ombre: a motionless shadow double of its owner that draws the nearby wave mobs onto
 * itself for {@code LIFE} ticks (5 s), then vanishes. It has no goals of its own.
 */
public class ShadowCloneEntity extends PathfinderMob {

    /** Discarded on the first server tick where tickCount exceeds 100; the renderer fades out by then. */
    private static final int LIFE = 100;
    /** Wave mobs within this many blocks turn on the clone. */
    private static final double LURE_RADIUS = 10.0;

    /**
     * Synced so the renderer can borrow the owner's skin through ownerId().
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(ShadowCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Mobs already given the lure goal. */
    private final Set<UUID> lured = new HashSet<>();

    /**
     * Entity-type constructor; use spawn to get a placed clone with an owner.
     */
    public ShadowCloneEntity(EntityType<? extends ShadowCloneEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Only health is set beyond the mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0);
    }

    /** Spawns the clone where the owner stands, turned the same way. */
    public static void spawn(ServerLevel level, ServerPlayer owner) {
        // The owner is set before addFreshEntity, so it is in place when the clone joins the
        // level.
        ShadowCloneEntity clone = new ShadowCloneEntity(ModEntities.SHADOW_CLONE.get(), level);
        clone.entityData.set(OWNER, Optional.of(owner.getUUID()));
        // Pitch is 0, so the clone stands level whatever the owner's pitch.
        clone.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
        clone.yBodyRot = owner.getYRot();
        clone.yHeadRot = owner.getYRot();
        level.addFreshEntity(clone);
        level.sendParticles(ModParticles.SHADOW_WISP.get(), owner.getX(), owner.getY() + 1.0, owner.getZ(),
                20, 0.3, 0.6, 0.3, 0.02);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Null for a clone spawned without an owner.
     */
    public UUID ownerId() { return entityData.get(OWNER).orElse(null); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Empty by default; spawn fills it in.
        builder.define(OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server lures and removes; clients follow that removal.
        if (!(level() instanceof ServerLevel level)) return;
        // tickCount starts at 0, so the clone is removed on the first tick where it reaches 101.
        if (tickCount > LIFE) {
            level.sendParticles(ModParticles.SHADOW_WISP.get(), getX(), getY() + 1.0, getZ(),
                    16, 0.3, 0.6, 0.3, 0.04);
            discard();
            return;
        }
        // The lure: nearby wave mobs get a goal that walks them to the clone. WaveManager re-aims
        // them at the players every tick, so the goal, ahead of their attack goals, holds the move.
        WaveManager manager = WaveManager.get(level);
        // inflate grows a box, not a sphere, so mobs in the corners up to about 14 blocks away can
        // also be lured.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(LURE_RADIUS),
                m -> m.isAlive() && manager.isWaveMob(m))) {
            // lured.add returns false for a UUID already seen, so each mob gets at most one goal
            // from this clone; the goal stays in its selector afterward but is no longer usable.
            if (lured.add(mob.getUUID())) mob.goalSelector.addGoal(0, new LureGoal(mob, this));
        }
    }

    /** Walks the mob to the clone while the clone stands; the mob's own goals take over after. */
    private static final class LureGoal extends Goal {
        /**
         * The goal keeps a reference to its clone and checks only whether it is alive.
         */
        private final Mob mob;
        private final ShadowCloneEntity clone;

        LureGoal(Mob mob, ShadowCloneEntity clone) {
            this.mob = mob;
            this.clone = clone;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Range is not checked, so a lured mob heads back to the clone from any distance while it
         * lives.
         */
        @Override
        public boolean canUse() {
            return clone.isAlive();
        }

        @Override
        public void tick() {
            mob.getLookControl().setLookAt(clone, 30.0F, 30.0F);
            // Called every tick, so the path follows the clone and keeps replacing other moves.
            mob.getNavigation().moveTo(clone, 1.0);
        }
    }

    @Override
    public boolean isPushable() {
        // Nothing can shove the clone from where it was placed.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written out with the level, so a clone does not outlast a save and reload.
        return false;
    }
}
