// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Anything in a level: position, motion with gravity and block collision, fire, names, tags, data. */
public abstract class Entity implements net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    public final RandomSource random;
    protected final SynchedEntityData entityData;
    public double xo, yo, zo, xOld, yOld, zOld;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public float fallDistance;
    public boolean hurtMarked;
    public int invulnerableTime;
    public boolean noPhysics;
    public boolean horizontalCollision, verticalCollision;
    protected boolean onGround;
    private int remainingFireTicks;
    private boolean noGravity, silent, invulnerable, glowingTag, customNameVisible;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = RandomSource.create(System.nanoTime() ^ ((long) id << 32));
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        setPos(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {}

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public void setLevel(Level level) { this.level = level; }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- ticking and movement

    public void tick() {
        baseTick();
        if (!noPhysics) {
            // The game's base Entity.tick only runs baseTick; here every entity also takes gravity
            // of 0.04, moves with block collision and loses speed to drag each tick.
            if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
            move(getDeltaMovement());
            float f = onGround ? 0.6F * 0.98F : 0.98F;
            setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
        }
    }

    public void baseTick() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        xRotO = xRot;
        yRotO = yRot;
        tickCount++;
        if (!level.isClientSide && remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        // The game's limit is 64 below the level's minimum build height; this stub uses a fixed y
        // of -128 in every level.
        if (getY() < -128) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    /** Moves by delta, stopped by the level's block collision boxes, one axis at a time (Y, X, Z). */
    public void move(Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        // Unlike the game, there is no stepping up onto ledges, because step height is never read
        // here.
        AABB bb = getBoundingBox();
        List<AABB> boxes = level.collisionBoxes(this, bb.expandTowards(delta));
        double dy = delta.y;
        for (AABB b : boxes) dy = clipY(b, bb, dy);
        bb = bb.move(0, dy, 0);
        double dx = delta.x;
        for (AABB b : boxes) dx = clipX(b, bb, dx);
        bb = bb.move(dx, 0, 0);
        double dz = delta.z;
        for (AABB b : boxes) dz = clipZ(b, bb, dz);
        horizontalCollision = dx != delta.x || dz != delta.z;
        verticalCollision = dy != delta.y;
        onGround = verticalCollision && delta.y < 0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(dx != delta.x ? 0 : v.x, verticalCollision ? 0 : v.y, dz != delta.z ? 0 : v.z);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0;
            BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
            BlockState state = level.getBlockState(below);
            state.getBlock().stepOn(level, below, state, this);
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
        checkInsideBlocks();
    }

    /** Calls entityInside of every block the box overlaps. */
    protected void checkInsideBlocks() {
        AABB bb = getBoundingBox().inflate(-1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(bb.minX, bb.minY, bb.minZ), BlockPos.containing(bb.maxX, bb.maxY, bb.maxZ))) {
            if (isRemoved()) return;
            level.getBlockState(pos).entityInside(level, pos, this);
        }
    }

    private static final double EPS = 1.0E-7;

    private static double clipY(AABB b, AABB e, double d) {
        if (b.maxX <= e.minX + EPS || b.minX >= e.maxX - EPS || b.maxZ <= e.minZ + EPS || b.minZ >= e.maxZ - EPS) return d;
        if (d > 0 && b.minY >= e.maxY - EPS) return Math.min(d, b.minY - e.maxY);
        if (d < 0 && b.maxY <= e.minY + EPS) return Math.max(d, b.maxY - e.minY);
        return d;
    }

    private static double clipX(AABB b, AABB e, double d) {
        if (b.maxY <= e.minY + EPS || b.minY >= e.maxY - EPS || b.maxZ <= e.minZ + EPS || b.minZ >= e.maxZ - EPS) return d;
        if (d > 0 && b.minX >= e.maxX - EPS) return Math.min(d, b.minX - e.maxX);
        if (d < 0 && b.maxX <= e.minX + EPS) return Math.max(d, b.maxX - e.minX);
        return d;
    }

    private static double clipZ(AABB b, AABB e, double d) {
        if (b.maxX <= e.minX + EPS || b.minX >= e.maxX - EPS || b.maxY <= e.minY + EPS || b.minY >= e.maxY - EPS) return d;
        if (d > 0 && b.minZ >= e.maxZ - EPS) return Math.min(d, b.minZ - e.maxZ);
        if (d < 0 && b.maxZ <= e.minZ + EPS) return Math.max(d, b.maxZ - e.minZ);
        return d;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /** The stand-in has no fluids. */
    public boolean isInWater() { return false; }

    // ---- position

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getLookAngle() { return Vec3.directionFromRotation(getXRot(), getYRot()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void push(double x, double y, double z) { setDeltaMovement(getDeltaMovement().add(x, y, z)); }

    /** Two overlapping pushable entities shove each other apart. */
    public void push(Entity other) {
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (isPushable()) push(-dx, 0, -dz);
        if (other.isPushable()) other.push(dx, 0, dz);
    }

    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }

    // ---- size

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double d = Math.max(getBbWidth(), getBbHeight()) * 64.0;
        return distance < d * d;
    }

    public double getRandomX(double scale) { return getX() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale; }
    public double getRandomZ(double scale) { return getZ() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale; }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- fire

    public boolean fireImmune() { return type.fireImmune(); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void clearFire() { setRemainingFireTicks(0); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }

    // ---- damage and removal

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() && !source.bypassesInvulnerability()) return false;
        hurtMarked = true;
        return false;
    }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void handleEntityEvent(byte id) {}

    public void kill() { remove(RemovalReason.KILLED); }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * As in the game, only the first reason sticks, but nothing else happens in this stub: no
     * level callback runs and nothing is dismounted.
     */
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }

    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }
    public boolean shouldBeSaved() { return !isRemoved(); }

    /**
     * The entity as the world save keeps it: type id, UUID, place, turn, motion, tags, custom name (its text),
     * persistent data, then the entity's own data (addAdditionalSaveData).
     */
    public CompoundTag save(CompoundTag tag) {
        // Key names and shapes belong to this stub alone. The game writes Pos, Motion and Rotation
        // lists and UUID, Tags and CustomName keys, with the name as serialized text. So these
        // saves don't match the game's format, and any styling of the name is lost.
        tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        tag.putUUID("uuid", uuid);
        tag.putDouble("x", getX());
        tag.putDouble("y", getY());
        tag.putDouble("z", getZ());
        tag.putFloat("yrot", yRot);
        tag.putFloat("xrot", xRot);
        tag.putDouble("dx", deltaMovement.x);
        tag.putDouble("dy", deltaMovement.y);
        tag.putDouble("dz", deltaMovement.z);
        ListTag names = new ListTag();
        for (String t : tags) names.add(StringTag.valueOf(t));
        tag.put("tags", names);
        if (customName != null) tag.putString("name", customName.getString());
        if (persistentData != null) tag.put("persistent", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what save wrote (the type is already this entity's). */
    public void load(CompoundTag tag) {
        uuid = tag.getUUID("uuid");
        moveTo(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"), tag.getFloat("yrot"), tag.getFloat("xrot"));
        setDeltaMovement(tag.getDouble("dx"), tag.getDouble("dy"), tag.getDouble("dz"));
        ListTag names = tag.getList("tags", Tag.TAG_STRING);
        for (int i = 0; i < names.size(); i++) tags.add(names.getString(i));
        if (tag.contains("name")) customName = Component.literal(tag.getString("name"));
        if (tag.contains("persistent")) persistentData = tag.getCompound("persistent");
        readAdditionalSaveData(tag);
    }

    /** Called when a player comes within tracking range of this entity, and when it leaves it. */
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    // ---- names, tags, flags

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public String getScoreboardName() { return uuid.toString(); }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }
    public boolean isCurrentlyGlowing() { return glowingTag; }
    /** Only the invisibility effect hides entities in the stand-in. */
    public boolean isInvisible() { return false; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + ", id=" + id + ", " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
