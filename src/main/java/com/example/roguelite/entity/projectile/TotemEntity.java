/*
 * Timed area totems for run players. place replaces the same owner's totem of the same kind if it
 * lies within 128 blocks, then spawns a new totem at the player's feet with synced kind, lifetime
 * and radius. Each server tick ages the totem. During the first RISE ticks it only animates; at
 * tick RISE it plays its activation sound, and from then on it applies either the wave-mob push or
 * player healing. At the end of its life it poofs away. The client uses only the synced values and
 * emerge() to draw the rise and sink.
 */
package com.example.roguelite.entity.projectile;

import com.example.roguelite.init.ModEntities;
import com.example.roguelite.init.ModParticles;
import com.example.roguelite.network.S2CShockwavePayload;
import com.example.roguelite.wave.WaveManager;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground totem of two kinds: [WARDING] pushes wave mobs out of its radius, [REGEN] slowly heals run players
 * inside it. The effect logic runs in [tick] only on the server; the client renders the state synchronized
 * via LIFE/KIND/RADIUS.
 */
public class TotemEntity extends Entity {

    public static final int WARDING = 0;
    public static final int REGEN = 1;
    /**
     * RISE and SINK are tick counts for the emerge animation, and RISE is also the tick the effect
     * switches on.
     */
    public static final int RISE = 8;
    public static final int SINK = 10;

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(TotemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(TotemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(TotemEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Kept only on the server and never synced or saved. place() uses it to find this owner's
     * earlier totem.
     */
    private UUID owner;

    public TotemEntity(EntityType<? extends TotemEntity> type, Level level) {
        super(type, level);
    }

    /** Places a totem at the owner's feet and removes any of the same kind that is already standing. */
    public static TotemEntity place(ServerLevel level, ServerPlayer owner, int kind, int lifeTicks, float radius) {
        // Only totems within 128 blocks of the owner are found and replaced, so one farther away
        // stays.
        for (TotemEntity old : level.getEntitiesOfClass(TotemEntity.class,
                owner.getBoundingBox().inflate(128),
                t -> owner.getUUID().equals(t.owner) && t.kind() == kind)) {
            old.discard();
        }
        TotemEntity totem = new TotemEntity(ModEntities.TOTEM.get(), level);
        totem.owner = owner.getUUID();
        totem.entityData.set(KIND, kind);
        totem.entityData.set(LIFE, lifeTicks);
        totem.entityData.set(RADIUS, radius);
        totem.setPos(owner.getX(), owner.getY(), owner.getZ());
        totem.setYRot(owner.getYRot());
        level.addFreshEntity(totem);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.ROOTED_DIRT_BREAK,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        return totem;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, WARDING);
        // Defaults of 160 ticks and a 6-block radius apply only if place() doesn't set values.
        builder.define(LIFE, 160);
        builder.define(RADIUS, 6.0F);
    }

    public int kind() {
        return entityData.get(KIND);
    }

    public int life() {
        return entityData.get(LIFE);
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    /** Rise/sink fraction (0..1), eased. */
    public float emerge(float partialTick) {
        float age = tickCount + partialTick;
        float up = Mth.clamp(age / RISE, 0f, 1f);
        // Example with life 160: at age 4, up = 0.5 and down = 1, so e = 0.5 and the eased result
        // is 0.75. At age 155, down = 0.5, which gives the same 0.75 as it sinks.
        float down = Mth.clamp((life() - age) / SINK, 0f, 1f);
        float e = Math.min(up, down);
        return 1f - (1f - e) * (1f - e); // easeOutQuad
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return; // Client: rendering only, no logic.
        }
        // Expiry is checked before any effect, so the final tick applies nothing.
        if (tickCount >= life()) {
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.3, getZ(), 10, 0.3, 0.2, 0.3, 0.02);
            discard();
            return;
        }
        // Fires exactly once, because tickCount passes RISE only once.
        if (tickCount == RISE) { // Activation sound once the rise is done.
            level.playSound(null, getX(), getY(), getZ(),
                    kind() == WARDING ? SoundEvents.ENCHANTMENT_TABLE_USE : SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 1.2F, kind() == WARDING ? 1.0F : 1.5F);
        }
        if (tickCount < RISE) {
            return; // Only after the rise is the area of effect "active".
        }
        double r = radius();
        if (kind() == WARDING) {
            barrier(level, r);
        } else {
            healing(level, r);
        }
    }

    /** Pushes wave mobs out of the radius. */
    private void barrier(ServerLevel level, double r) {
        WaveManager manager = WaveManager.get(level);
        // The box is widened by r horizontally and 2 vertically. The distance filter below then
        // trims it to a sphere of radius r.
        AABB box = getBoundingBox().inflate(r, 2.0, r);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && manager.isWaveMob(m) && m.distanceToSqr(this) <= r * r)) {
            // Push of 0.4 straight away from the centre, plus a fixed 0.1 upward.
            Vec3 diff = mob.position().subtract(this.position()).normalize().scale(0.4);
            mob.push(diff.x, 0.1, diff.z);
            mob.hurtMarked = true; // Sync the push to the client.
            if (tickCount % 5 == 0) {
                level.sendParticles(com.example.roguelite.init.ModParticles.GOLD_SPARK.get(),
                        mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ(), 2, 0.2, 0.3, 0.2, 0);
            }
        }
        // Counted from activation, so pulses fall at ticks 8, 28, 48 and so on.
        if ((tickCount - RISE) % 20 == 0) { // Pulse ring every second.
            com.example.roguelite.network.S2CShockwavePayload.broadcast(level, getX(), getY(), getZ(),
                    (float) r, 0xFFCC33, false);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.8F, 0.7F);
        }
    }

    /** Slowly heals run players inside the radius. */
    private void healing(ServerLevel level, double r) {
        WaveManager manager = WaveManager.get(level);
        for (ServerPlayer player : manager.getRunPlayersPublic(level)) {
            if (!player.isAlive() || player.distanceToSqr(this) > r * r) {
                continue;
            }
            if (player.getHealth() < player.getMaxHealth()) {
                // 0.1 health per tick is 2 health (one heart) per second while inside.
                player.heal(0.1F);
            }
            if (tickCount % 8 == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0,
                        player.getZ(), 3, 0.3, 0.5, 0.3, 0);
            }
        }
        if (tickCount % 3 == 0) { // Particles scattered over the area.
            double a = random.nextDouble() * (float) (Math.PI * 2);
            // The square root of a uniform random spreads the points evenly over the disc's area,
            // not bunched at the centre. For example, a random value of 0.25 places the point at
            // half the radius.
            double d = Math.sqrt(random.nextDouble()) * r;
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX() + Math.cos(a) * d, getY() + 0.2,
                    getZ() + Math.sin(a) * d, 1, 0.05, 0.3, 0.05, 0);
        }
        if (tickCount % 20 == 0) {
            level.sendParticles(ParticleTypes.HEART, getX(), getY() + 2.1, getZ(), 1, 0.1, 0.1, 0.1, 0);
        }
    }

    /** Culling box covers the whole effect radius. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Widened by the effect radius so the area visuals still render when the totem itself is
        // off screen.
        double r = radius();
        return getBoundingBox().inflate(r, 0.5, r);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, which is why the owner UUID needs no persistence in the hooks below.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
