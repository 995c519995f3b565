package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.wave.WaveManager;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Crit arrow with a gold spark trail that only hits wave mobs and cannot be picked up. */
public class RainArrowEntity extends AbstractArrow {

    public RainArrowEntity(EntityType<? extends RainArrowEntity> type, Level level) {
        super(type, level);
    }

    public static RainArrowEntity spawn(ServerLevel level, ServerPlayer owner, Vec3 pos, Vec3 velocity) {
        RainArrowEntity arrow = new RainArrowEntity(ModEntities.RAIN_ARROW.get(), level);
        arrow.setOwner(owner);
        arrow.setPos(pos.x, pos.y, pos.z);
        arrow.setDeltaMovement(velocity);
        arrow.setCritArrow(true);
        arrow.pickup = Pickup.DISALLOWED;

        // Yaw and pitch right away so the model points the arrowhead down the flight path on the very first frame.
        double h = velocity.horizontalDistance();
        // Yaw is atan2(x, z) in degrees, so flight along +z gives 0° and along +x gives 90°. Pitch
        // is taken against the horizontal speed.
        arrow.setYRot((float) (Math.atan2(velocity.x, velocity.z) * 180.0 / Math.PI));
        arrow.setXRot((float) (Math.atan2(velocity.y, h) * 180.0 / Math.PI));
        // Matching the previous rotations stops the first rendered frame from interpolating from
        // 0° toward the real heading.
        arrow.yRotO = arrow.getYRot();
        arrow.xRotO = arrow.getXRot();

        level.addFreshEntity(arrow);
        return arrow;
    }

    /** Pickup is disallowed; a plain arrow serves as the default item. */
    @Override
    protected ItemStack getDefaultPickupItem() {
        // Because pickup is DISALLOWED, this stack exists only to satisfy the abstract contract.
        return new ItemStack(Items.ARROW);
    }

    @Override
    public void tick() {
        // Movement and the inGround update run in super first, so the checks below see this tick's
        // state.
        super.tick();
        if (level().isClientSide) {
            if (!inGround) {
                Vec3 v = getDeltaMovement();
                for (int i = 0; i < 2; i++) { // Short gold spark tail along the path.
                    // The two sparks sit at 0.3 and 0.7 of one tick's motion behind the arrow.
                    double k = 0.3 + i * 0.4;
                    level().addParticle(ModParticles.GOLD_SPARK.get(),
                            getX() - v.x * k + (random.nextDouble() - 0.5) * 0.1,
                            getY() - v.y * k,
                            getZ() - v.z * k + (random.nextDouble() - 0.5) * 0.1, 0, 0, 0);
                }
            }
            return;
        }
        // Only the server reaches this point, so the discard and spark burst happen once there.
        // The client returns above.
        if (inGround && inGroundTime > 6) {
            // Stuck arrows fade out with a small spark burst.
            ((ServerLevel) level()).sendParticles(ModParticles.GOLD_SPARK.get(), getX(), getY(), getZ(),
                    4, 0.1, 0.1, 0.1, 0.0);
            discard();
        }
    }

    /** Only mobs tracked as wave mobs by [WaveManager] can be hit. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        // The instanceof test comes first so the wave lookup only runs for mobs. The client cannot
        // cast to ServerLevel, so it accepts any hittable mob.
        return entity instanceof Mob mob && super.canHitEntity(entity)
                && (level().isClientSide || WaveManager.get((ServerLevel) level()).isWaveMob(mob));
    }

    /** Gold spark burst at the impact point. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        // The burst uses the location held by the hit result, read before the base hit handling
        // runs.
        Vec3 at = result.getLocation();
        super.onHitEntity(result);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ModParticles.GOLD_SPARK.get(), at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0);
        }
    }

    /** The ground is marked with a few gold sparks and a quiet arrow thud. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 at = result.getLocation();
        // Raising the sparks 0.05 and using a small vertical spread of 0.02 keeps them flat on the
        // surface.
        level.sendParticles(ModParticles.GOLD_SPARK.get(), at.x, at.y + 0.05, at.z, 5, 0.25, 0.02, 0.25, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ARROW_HIT,
                SoundSource.PLAYERS, 0.3F, 1.4F + random.nextFloat() * 0.3F);
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        // This is the lodge sound from the base arrow, separate from the quieter ARROW_HIT played
        // in onHitBlock.
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }
}
