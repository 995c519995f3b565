package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Maillon du Feu infernal : une chaîne visible tendue en arc entre deux entités, qui se brise au bout de
 * {@link #LIFE} ticks (ou si les ancrages s'éloignent trop). Les positions des deux extrémités sont suivies
 * côté serveur et synchronisées ; le client les reprend des entités liées quand elles sont présentes.
 */
public class InfernalChainEntity extends Entity {

    /** Durée de vie d'un maillon (ticks). */
    public static final int LIFE = 30;
    public static final int REACH = 4;

    private static final EntityDataAccessor<Integer> FROM = SynchedEntityData.defineId(InfernalChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TO = SynchedEntityData.defineId(InfernalChainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> FROM_POS = SynchedEntityData.defineId(InfernalChainEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> TO_POS = SynchedEntityData.defineId(InfernalChainEntity.class, EntityDataSerializers.VECTOR3);

    public InfernalChainEntity(EntityType<? extends InfernalChainEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Tend un maillon entre deux entités. */
    public static void spawn(ServerLevel level, LivingEntity from, LivingEntity to) {
        InfernalChainEntity e = new InfernalChainEntity(ModEntities.INFERNAL_CHAIN.get(), level);
        e.entityData.set(FROM, from.getId());
        e.entityData.set(TO, to.getId());
        // Initial positions are set so the client has both ends even before it can resolve the
        // ids.
        e.entityData.set(FROM_POS, anchor(from, 1f).toVector3f());
        e.entityData.set(TO_POS, anchor(to, 1f).toVector3f());
        e.moveTo(from.getX(), from.getY(), from.getZ(), 0, 0);
        level.addFreshEntity(e);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 is a placeholder until spawn() sets the real ids.
        builder.define(FROM, -1);
        builder.define(TO, -1);
        builder.define(FROM_POS, new Vector3f());
        builder.define(TO_POS, new Vector3f());
    }

    /** Point d'ancrage d'une entité : vers son poitrail. */
    public static Vec3 anchor(Entity e, float partialTick) {
        return e.getPosition(partialTick).add(0, e.getBbHeight() * 0.55D, 0);
    }

    private Vec3 end(EntityDataAccessor<Integer> idKey, EntityDataAccessor<Vector3f> posKey, float partialTick) {
        Entity e = this.level().getEntity(this.entityData.get(idKey));
        // If the linked entity is unknown here or dead, the last synced position is used. The
        // chain then stays drawn where that end was last seen.
        return (e != null && e.isAlive()) ? anchor(e, partialTick) : new Vec3(this.entityData.get(posKey));
    }

    public Vec3 startPoint(float partialTick) { return end(FROM, FROM_POS, partialTick); }
    public Vec3 endPoint(float partialTick) { return end(TO, TO_POS, partialTick); }

    private void track(EntityDataAccessor<Integer> idKey, EntityDataAccessor<Vector3f> posKey) {
        Entity e = this.level().getEntity(this.entityData.get(idKey));
        // Updates only while the entity is alive. After a death the stored position stays frozen.
        if (e != null && e.isAlive()) this.entityData.set(posKey, anchor(e, 1f).toVector3f());
    }

    @Override
    public void tick() {
        // Previous position is kept before the setPos below, so rendering interpolates between
        // consecutive anchor points.
        this.xo = this.getX(); this.yo = this.getY(); this.zo = this.getZ();
        super.tick();
        // Suivi des ancrages côté serveur (les mobs bougent) → positions synchronisées.
        if (!this.level().isClientSide) { track(FROM, FROM_POS); track(TO, TO_POS); }
        Vec3 a = startPoint(1f), b = endPoint(1f);
        this.setPos(a.x, a.y, a.z); // ancre l'entité au départ de la chaîne

        if (this.level().isClientSide) {
            // Flammes le long de l'arc tendu du maillon.
            if (tickCount >= 4 && tickCount % 2 == 0) {
                double t = random.nextDouble();
                double s = sag(a.distanceTo(b));
                // 4t(1-t) is 0 at both ends and 1 at t = 0.5, so the arc dips by exactly sag at
                // its middle. Example: 5 blocks gives a 0.35 dip at the centre.
                Vec3 pos = a.lerp(b, t).add(0, -s * 4 * t * (1 - t), 0);
                this.level().addParticle(random.nextInt(3) == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                        pos.x, pos.y, pos.z, 0, 0.02, 0);
            }
            return;
        }

        // Se brise : durée écoulée, ou ancrages à plus de 14 blocs l'un de l'autre.
        if (tickCount >= LIFE || a.distanceToSqr(b) > 196.0D) breakApart(a, b);
    }

    /** Le maillon casse : braises le long de la chaîne, bruit de chaîne brisée. */
    private void breakApart(Vec3 a, Vec3 b) {
        if (this.level() instanceof ServerLevel sl) {
            double len = a.distanceTo(b);
            // The step is 0.5/len, so about two embers per block, but never below 0.08, which caps
            // it at 13 points. max(len, 0.5) keeps the division finite when the anchors coincide.
            // Example: len 2 gives a step of 0.25 and points at 0, 0.25, 0.5, 0.75 and 1.
            for (double t = 0; t <= 1; t += Math.max(0.08, 0.5 / Math.max(len, 0.5))) {
                Vec3 pos = a.lerp(b, t).add(0, -sag(len) * 4 * t * (1 - t), 0);
                sl.sendParticles(ModParticles.PHOENIX_EMBER.get(), pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.02);
            }
            Vec3 mid = a.lerp(b, 0.5);
            sl.playSound(null, mid.x, mid.y, mid.z, net.minecraft.sounds.SoundEvents.CHAIN_BREAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        this.discard();
    }

    /** Affaissement (blocs) de la chaîne, commun au rendu et aux particules. */
    public static double sag(double len) {
        // Sag grows by 0.07 per block of length and stops at 0.60 from about 8.6 blocks on.
        return Math.min(0.60D, len * 0.07D);
    }

    @Override
    public AABB getBoundingBoxForCulling() { return new AABB(startPoint(1f), endPoint(1f)).inflate(1); }

    @Override public boolean isPickable() { return false; }

    @Override public boolean shouldBeSaved() { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
