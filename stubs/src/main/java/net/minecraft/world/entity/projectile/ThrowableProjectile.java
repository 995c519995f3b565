// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion with a little drag and gravity, hitting the first thing on its way. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    @Override protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), v = getDeltaMovement(), to = from.add(v);
        HitResult hit = level().isClientSide ? null : findHit(from, to);
        if (hit != null) onHit(hit);
        if (isRemoved()) return;
        setPos(to.x, to.y, to.z);
        // This 0.99 drag also applies in water here, while the game slows throwables to 0.8 there.
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
        updateRotation();
    }
}
