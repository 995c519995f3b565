package com.example.roguelite.entity.projectile;

import com.example.roguelite.artifact.ArtifactEffects;
import com.example.roguelite.init.ModEntities;
import com.example.roguelite.wave.WaveManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A placed bear trap. Snaps shut around a wave mob that comes within reach,
 * holds it for {@code HOLD} ticks, then breaks. Placing a new trap removes the
 * owner's previous ones nearby.
 */
public class BearTrapEntity extends Entity {

    /** Ticks an open trap lasts before it breaks unused. */
    public static final int ARMED_LIFE = 600;
    /** How long a snapped trap holds the mob in place. */
    public static final int HOLD = 60;
    /** Catch radius, in blocks. */
    private static final double TRIGGER = 1.5;

    /**
     * Game time at which the trap snapped, or -1 while open. It is synced so the client can
     * animate the close.
     */
    private static final EntityDataAccessor<Integer> CLOSED_AT =
            SynchedEntityData.defineId(BearTrapEntity.class, EntityDataSerializers.INT);

    private UUID owner;
    private Mob held;
    private int closedTicks;

    public BearTrapEntity(EntityType<? extends BearTrapEntity> type, Level level) {
        super(type, level);
    }

    /** Places a trap for {@code owner} at {@code pos}, removing their previous one. */
    public static BearTrapEntity place(ServerLevel level, ServerPlayer owner, Vec3 pos) {
        // Removes every trap this owner has within 128 blocks, not just the latest. Traps with a
        // null owner never match.
        for (BearTrapEntity old : level.getEntitiesOfClass(BearTrapEntity.class,
                owner.getBoundingBox().inflate(128),
                t -> owner.getUUID().equals(t.owner))) {
            old.discard();
        }
        BearTrapEntity trap = new BearTrapEntity(ModEntities.BEAR_TRAP.get(), level);
        trap.owner = owner.getUUID();
        trap.setPos(pos.x, pos.y, pos.z);
        trap.setYRot(owner.getYRot());
        level.addFreshEntity(trap);
        return trap;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CLOSED_AT, -1);
    }

    /** 0 = open, 1 = clamped shut. Eases in quickly after the snap fires. */
    public float closeProgress(float partialTick) {
        int at = entityData.get(CLOSED_AT);
        if (at < 0) return 0f;
        // Fully shut 2.5 ticks after the snap; one tick in, progress is 0.4.
        float t = (level().getGameTime() - at + partialTick) / 2.5f;
        return Math.min(1f, Math.max(0f, t));
    }

    public boolean isClosed() {
        return entityData.get(CLOSED_AT) >= 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (!isClosed()) {
            // At 20 ticks per second, an untriggered trap lasts about 30 seconds.
            if (tickCount > ARMED_LIFE) { // expired unused
                breakApart(level);
                return;
            }
            AABB searchBox =
                    new AABB(getX() - TRIGGER, getY() - 0.5, getZ() - TRIGGER, getX() + TRIGGER, getY() + 1.5, getZ() + TRIGGER);
            WaveManager manager = WaveManager.get(level);
            List<Mob> mobs = level.getEntitiesOfClass(Mob.class, searchBox,
                    m -> m.isAlive() && manager.isWaveMob(m));
            // Only the first matching mob is caught.
            if (!mobs.isEmpty()) snap(level, mobs.get(0));
            return;
        }
        // Hold the mob on the trap for HOLD ticks; falling is still allowed.
        closedTicks++;
        if (held != null && held.isAlive() && closedTicks <= HOLD) {
            held.teleportTo(getX(), held.getY(), getZ());
            held.setDeltaMovement(0, Math.min(0, held.getDeltaMovement().y), 0);
            held.getNavigation().stop();
            if (closedTicks % 10 == 0) {
                level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.3, getZ(), 2, 0.2, 0.1, 0.2, 0.02);
            }
        } else if (closedTicks > 8) {
            breakApart(level);
        }
    }

    /** Springs shut on a mob. */
    public void snap(ServerLevel level, Mob mob) {
        // Moving the trap onto the mob keeps the hold teleports from pulling it anywhere.
        setPos(mob.getX(), mob.getY(), mob.getZ());
        held = mob;
        entityData.set(CLOSED_AT, (int) level.getGameTime());
        // The owner may be offline, in which case a null player is passed on.
        ServerPlayer player = owner == null ? null
                : level.getServer().getPlayerList().getPlayer(owner);
        ArtifactEffects.triggerTrap(level, player, mob, position());
    }

    /** Breaks the trap apart and removes it. */
    private void breakApart(ServerLevel level) {
        // Iron fragments spraying outward from the ground.
        level.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, Blocks.IRON_BARS.defaultBlockState()),
                getX(), getY() + 0.15, getZ(), 12, 0.25, 0.05, 0.25, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_BREAK,
                SoundSource.PLAYERS, 0.7f, 1.2f);
        discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved: owner and held mob only live in memory.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
