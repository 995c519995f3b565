package com.example.roguelite.entity.projectile;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Les éclats du Bouclier miroir : tant que l'artefact est actif pour le porteur, l'entité le suit et ses
 * {@link #COUNT} éclats tournent autour de lui. L'angle dépend du temps de jeu, identique côté serveur et
 * client. {@code FLASH}/{@code FLASH_ANGLE} synchronisés indiquent le dernier coup reflété.
 *
 * <p>{@code noPhysics}, non sélectionnable et jamais sauvegardée. Se brise quand le porteur meurt, que
 * l'artefact n'est plus actif ou que sa durée de vie est dépassée.</p>
 */
public class MirrorShieldEntity extends Entity {

    /** Nombre d'éclats, répartis régulièrement sur le cercle. */
    public static final int COUNT = 6;

    /** Rayon de l'orbite des éclats. */
    public static final float RADIUS = 1.05F;

    /** Vitesse angulaire (rad/tick). */
    private static final float ANGULAR_SPEED = (float) Math.PI / 40f;

    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(MirrorShieldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.defineId(MirrorShieldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FLASH = SynchedEntityData.defineId(MirrorShieldEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> FLASH_ANGLE = SynchedEntityData.defineId(MirrorShieldEntity.class, EntityDataSerializers.FLOAT);

    public MirrorShieldEntity(EntityType<? extends MirrorShieldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Pose les éclats (un seul bouclier par porteur : remplace l'ancien). */
    public static void spawn(ServerLevel level, ServerPlayer owner, int activeLifeTicks) {
        // Only shields within 3 blocks of the owner's box are found and replaced.
        MirrorShieldEntity old = find(level, owner);
        if (old != null) old.discard();
        MirrorShieldEntity e = new MirrorShieldEntity(ModEntities.MIRROR_SHIELD.get(), level);
        e.entityData.set(OWNER, owner.getId());
        e.entityData.set(LIFE, activeLifeTicks);
        e.moveTo(owner.getX(), owner.getY(), owner.getZ(), 0, 0);
        level.addFreshEntity(e);
    }

    /** Bouclier encore présent de ce porteur, cherché autour de lui, ou {@code null}. */
    public static MirrorShieldEntity find(ServerLevel level, ServerPlayer owner) {
        for (MirrorShieldEntity e : level.getEntitiesOfClass(MirrorShieldEntity.class, owner.getBoundingBox().inflate(3))) {
            // The id must match and the shield must not be removed, since a discarded shield can
            // still be returned by the search.
            if (e.entityData.get(OWNER) == owner.getId() && !e.isRemoved()) return e;
        }
        return null;
    }

    /** Effets du coup reflété : trait de reflets de l'éclat vers l'attaquant, éclats sur l'attaquant,
     * flash du bouclier et sons. */
    public static void reflectFx(ServerLevel level, ServerPlayer owner, LivingEntity attacker) {
        Vec3 mid = owner.position().add(0, 1.0, 0);
        Vec3 atk = attacker.position().add(0, attacker.getBbHeight() * 0.55, 0);
        Vec3 d = new Vec3(atk.x - mid.x, 0, atk.z - mid.z);
        // When the attacker is within 0.01 horizontally, as when directly above or below, the
        // owner's horizontal look direction is used instead.
        if (d.lengthSqr() < 1.0e-4) d = owner.getLookAngle().multiply(1, 0, 1);
        d = d.normalize();
        MirrorShieldEntity shield = find(level, owner);
        if (shield != null) {
            shield.entityData.set(FLASH, shield.tickCount);
            // The atan2 angle uses the same convention as angle() (cos for x, sin for z), so the
            // renderer can match the struck shard. FLASH holds the shield's own tickCount at the
            // hit.
            shield.entityData.set(FLASH_ANGLE, (float) Math.atan2(d.z, d.x));
        }
        // Trait de reflets : de l'éclat (sur le rayon) vers l'attaquant, sur 16 blocs au plus.
        Vec3 from = mid.add(d.scale(RADIUS));
        Vec3 delta = atk.subtract(from);
        double len = delta.length();
        // Below 0.1 blocks no trail is drawn, which also avoids dividing by a near-zero length.
        if (len > 0.1) {
            Vec3 step = delta.scale(1.0 / len);
            // One glint every 0.4 blocks, stopping at 16 blocks, so at most 40 particles. With
            // count 0 the step vector is the particle's motion, scaled by 0.02.
            for (double i = 0; i < Math.min(len, 16.0); i += 0.4) {
                Vec3 p = from.add(step.scale(i));
                level.sendParticles(ModParticles.MIRROR_GLINT.get(), p.x, p.y, p.z, 0, step.x, step.y, step.z, 0.02);
            }
        }
        level.sendParticles(ModParticles.MIRROR_GLINT.get(), from.x, from.y, from.z, 6, 0.15, 0.25, 0.15, 0.03);
        level.sendParticles(ModParticles.MIRROR_SHARD.get(), atk.x, atk.y, atk.z, 8, 0.2, 0.2, 0.2, 0.15);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_HIT, net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.5F);
        level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK, net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.7F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        // 100 applies only until spawn() sets the requested life.
        builder.define(LIFE, 100);
        // -100 keeps a fresh shield from looking as if it had just reflected a hit.
        builder.define(FLASH, -100);
        builder.define(FLASH_ANGLE, 0f);
    }

    public Entity owner() {
        return this.level().getEntity(this.entityData.get(OWNER));
    }

    public int life() {
        return this.entityData.get(LIFE);
    }

    public int flashTick() {
        return this.entityData.get(FLASH);
    }

    public float flashAngle() {
        return this.entityData.get(FLASH_ANGLE);
    }

    /**
     * Angle de l'éclat {@code i} à l'instant courant + partialTick. Le temps de jeu est pris modulo 100000
     * pour garder la valeur en float assez petite.
     */
    public float angle(int i, float partialTick) {
        // Both sides read the same game time, so shard positions agree without syncing an angle.
        // At π/40 rad per tick one turn takes 80 ticks. 6.2831855/COUNT spaces the six shards 60°
        // apart.
        return (this.level().getGameTime() % 100000L + partialTick) * ANGULAR_SPEED + i * 6.2831855F / COUNT;
    }

    @Override
    public void tick() {
        this.xo = this.getX(); this.yo = this.getY(); this.zo = this.getZ();
        super.tick();

        Entity owner = owner();
        if (!this.level().isClientSide
                && (!(owner instanceof ServerPlayer player)
                    || !player.isAlive()
                    || !ArtifactManager.isBouclierMiroirActive(player.getUUID())
                    || tickCount > this.life() + 20)) {
            this.shatter();
            return;
        }
        if (owner != null) {
            this.setPos(owner.getX(), owner.getY(), owner.getZ());
            // Every third tick on the client, one glint appears just outside a random shard's
            // orbit.
            if (this.level().isClientSide && tickCount % 3 == 0) {
                // Reflet occasionnel sur un éclat pris au hasard.
                int i = random.nextInt(COUNT);
                float a = angle(i, 0f);
                this.level().addParticle(ModParticles.MIRROR_GLINT.get(),
                        this.getX() + Math.cos(a) * (RADIUS + 0.05),
                        this.getY() + 0.6 + random.nextDouble() * 0.8,
                        this.getZ() + Math.sin(a) * (RADIUS + 0.05),
                        0, 0.004, 0);
            }
        }
    }

    /** Fin du bouclier : chaque éclat part en morceaux vers l'extérieur, avec un bruit de verre brisé. */
    private void shatter() {
        if (this.level() instanceof ServerLevel level) {
            for (int i = 0; i < COUNT; i++) {
                float a = angle(i, 0f);
                double x = this.getX() + Math.cos(a) * RADIUS;
                double z = this.getZ() + Math.sin(a) * RADIUS;
                // Morceaux projetés vers l'extérieur et vers le haut.
                for (int k = 0; k < 4; k++) {
                    // Count 0 with speed 1.0 makes the offsets the motion itself. Each piece moves
                    // outward about 0.18 with jitter and upward 0.12 to 0.20.
                    level.sendParticles(ModParticles.MIRROR_SHARD.get(),
                            x, this.getY() + 0.5 + k * 0.25, z,
                            0, Math.cos(a) * 0.18 + (random.nextDouble() - 0.5) * 0.06, 0.12 + random.nextDouble() * 0.08, Math.sin(a) * 0.18 + (random.nextDouble() - 0.5) * 0.06, 1.0);
                }
                level.sendParticles(ModParticles.MIRROR_GLINT.get(), x, this.getY() + 1.0, z, 2, 0.10, 0.30, 0.10, 0.02);
            }
            level.playSound(null, this.getX(), this.getY(), this.getZ(), net.minecraft.sounds.SoundEvents.GLASS_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.9F, 1.3F);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.2F);
        }
        this.discard();
    }

    @Override
    public boolean isPickable() { return false; }

    @Override public boolean shouldBeSaved() { return false; }

    @Override
    public AABB getBoundingBoxForCulling() { return this.getBoundingBox().inflate(1.6, 1.6, 1.6); }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
