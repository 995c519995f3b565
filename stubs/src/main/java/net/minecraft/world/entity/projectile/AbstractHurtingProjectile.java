// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies straight, speeding up along its motion, without gravity. */
public abstract class AbstractHurtingProjectile extends Projectile {
    /** Stands in for leaving the loaded area: a ball that hit nothing goes after this many ticks. */
    private static final int MAX_LIFE = 300;
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement.normalize().scale(accelerationPower));
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected boolean canHitEntity(Entity e) { return super.canHitEntity(e) && !e.noPhysics; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount > MAX_LIFE) {
            discard();
            return;
        }
        Vec3 from = position(), v = getDeltaMovement(), to = from.add(v);
        HitResult hit = level().isClientSide ? null : findHit(from, to);
        if (hit != null) onHit(hit);
        if (isRemoved()) return;
        setPos(to.x, to.y, to.z);
        Vec3 nv = getDeltaMovement();
        // This 0.95 drag also applies in water here, while the game uses 0.8 there.
        if (nv.lengthSqr() > 0) setDeltaMovement(nv.add(nv.normalize().scale(accelerationPower)).scale(0.95));
        updateRotation();
    }
}
