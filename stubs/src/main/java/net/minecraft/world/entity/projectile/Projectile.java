// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityHits;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something thrown or shot, with an owner; finds what it hits on the way of each tick's motion. */
public abstract class Projectile extends Entity {
    private Entity owner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /**
     * Owner and left-owner state are never saved or loaded here, unlike the game, so a reloaded
     * projectile has no owner.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    public void setOwner(Entity owner) { this.owner = owner; }
    public Entity getOwner() { return owner; }

    protected double getDefaultGravity() { return 0.0; }
    protected double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    /** Base tick only: flight is the subclasses' tick. */
    @Override
    public void tick() {
        if (!leftOwner) leftOwner = owner == null || level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), e -> e == owner).isEmpty();
        baseTick();
    }

    protected boolean canHitEntity(Entity e) {
        return !e.isSpectator() && e.isAlive() && e.isPickable() && (leftOwner || e != owner);
    }

    /** The first block or entity met from here along the motion, or null. */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        BlockHitResult block = EntityHits.firstBlockHit(level(), this, from, to);
        EntityHitResult entity = EntityHits.firstEntityHit(this, from, block != null ? block.getLocation() : to, this::canHitEntity);
        return entity != null ? entity : block;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult result) {}
    protected void onHitBlock(BlockHitResult result) {}

    /** Aims along (x, y, z) at the given speed, spread by inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        setXRot((float) Math.toDegrees(Math.atan2(v.y, v.horizontalDistance())));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Turns toward the motion, half way from the previous rotation. */
    protected void updateRotation() {
        Vec3 v = getDeltaMovement();
        setXRot(lerpRotation(xRotO, (float) Math.toDegrees(Math.atan2(v.y, v.horizontalDistance()))));
        setYRot(lerpRotation(yRotO, (float) Math.toDegrees(Math.atan2(v.x, v.z))));
    }

    private static float lerpRotation(float from, float to) {
        while (to - from < -180.0F) from -= 360.0F;
        while (to - from >= 180.0F) from += 360.0F;
        return from + (to - from) * 0.2F;
    }
}
