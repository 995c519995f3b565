package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Trousse de soins : une boîte qui flotte au-dessus de la tête de son porteur et laisse monter des croix
 * de soin côté client.
 *
 * <p>Purement décorative — {@code noPhysics} et non sauvegardée. Disparaît après {@link #LIFE} ticks ou
 * quand le porteur n'est plus là.</p>
 */
public class MedkitEntity extends Entity {

    /** Vie totale (ticks). */
    public static final int LIFE = 26;
    /** Tick où la boîte s'ouvre. */
    public static final int OPEN_AT = 5;
    public static final int OPEN_TICKS = 4;
    /** Hauteur au-dessus de l'AABB du porteur. */
    public static final float HOVER = 0.55F;

    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(MedkitEntity.class, EntityDataSerializers.INT);

    public MedkitEntity(EntityType<? extends MedkitEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static void spawn(ServerLevel level, Entity owner) {
        MedkitEntity e = new MedkitEntity(ModEntities.MEDKIT.get(), level);
        e.entityData.set(OWNER, owner.getId());
        e.moveTo(owner.getX(), owner.getY() + owner.getBbHeight() + HOVER, owner.getZ(), owner.getYRot(), 0);
        level.addFreshEntity(e);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
    }

    @Override
    public void tick() {
        // Previous position is kept so the client interpolates between successive owner positions.
        this.xo = this.getX(); this.yo = this.getY(); this.zo = this.getZ();
        super.tick();

        Entity owner = this.level().getEntity(this.entityData.get(OWNER));
        // Follows the owner every tick, HOVER blocks above the top of its hitbox. If the owner is
        // not found, the box stays where it was.
        if (owner != null) this.setPos(owner.getX(), owner.getY() + owner.getBbHeight() + HOVER, owner.getZ());

        if (this.level().isClientSide) {
            // Deux croix de soin par tick, qui montent lentement en s'écartant dans une direction au hasard.
            if (tickCount >= OPEN_AT + 2 && tickCount < 20) {
                for (int k = 0; k < 2; k++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // Horizontal drift is 0.012 to 0.022 blocks per tick and the rise is 0.020 to
                    // 0.035.
                    double s = 0.012 + random.nextDouble() * 0.010;
                    this.level().addParticle(ModParticles.HEAL_CROSS.get(),
                            this.getX(), this.getY() + 0.2D, this.getZ(),
                            Math.cos(a) * s, 0.020D + random.nextDouble() * 0.015, Math.sin(a) * s);
                }
            }
            return;
        }

        // Only the server discards. It ends after LIFE = 26 ticks, or as soon as the owner cannot
        // be found or is dead.
        if (tickCount >= LIFE || owner == null || !owner.isAlive()) this.discard();
    }

    @Override
    public AABB getBoundingBoxForCulling() { return this.getBoundingBox().inflate(1.0D); }

    @Override public boolean isPickable() { return false; }

    @Override public boolean shouldBeSaved() { return false; } // éphémère, jamais persistée

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
