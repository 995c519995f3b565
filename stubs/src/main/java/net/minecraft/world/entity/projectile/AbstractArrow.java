// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies with gravity, hurts what it hits by speed times base damage, sticks in blocks. */
public abstract class AbstractArrow extends Projectile {
    public boolean inGround;
    public int inGroundTime;
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /**
     * The pickupItem and weapon arguments are ignored here, while the game keeps a copy of the
     * pickup item and the weapon the arrow was fired from.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    /**
     * Nothing is synced here, so the crit flag is a plain field that clients never see, while the
     * game keeps it in synced entity data.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected double getDefaultGravity() { return 0.05; }

    protected abstract ItemStack getDefaultPickupItem();
    protected SoundEvent getDefaultHitGroundSoundEvent() { return SoundEvents.ARROW_HIT; }

    public void setBaseDamage(double damage) { baseDamage = damage; }
    public void setCritArrow(boolean crit) { critArrow = crit; }
    public boolean isCritArrow() { return critArrow; }

    @Override
    public void tick() {
        super.tick();
        // Here a stuck arrow stays put even when its block is gone, while the game lets it fall.
        if (inGround) {
            if (!level().isClientSide && ++inGroundTime >= 1200) discard();
            return;
        }
        Vec3 from = position(), v = getDeltaMovement(), to = from.add(v);
        HitResult hit = level().isClientSide ? null : findHit(from, to);
        if (hit != null) onHit(hit);
        if (isRemoved() || inGround) return;
        setPos(to.x, to.y, to.z);
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
        updateRotation();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), damage)) {
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation(), v = getDeltaMovement();
        Vec3 back = v.lengthSqr() > 0 ? v.normalize().scale(0.05) : Vec3.ZERO;
        setPos(at.x - back.x, at.y - back.y, at.z - back.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
        playSound(getDefaultHitGroundSoundEvent(), 1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
