// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A world: blocks in chunk sections, entities in a list with id and UUID maps, scheduled block ticks. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /**
     * One height range for every dimension here, from -64 up to but not including 320; in the game
     * the range comes from each dimension's type.
     */
    private static final int MIN_Y = -64, HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    /** Scheduled block ticks: position to (block, due game time), in scheduling order. */
    protected final Map<BlockPos, ScheduledTick> scheduledTicks = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    protected long gameTime;
    /**
     * Always the same position here; the game reads the shared spawn from the level's saved data.
     */
    private final BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    protected record ScheduledTick(Block block, long due) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public MinecraftServer getServer() { return null; }
    public GameRules getGameRules() { return gameRules; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }

    // ---- blocks ----
    public int getMinBuildHeight() { return MIN_Y; }
    public int getMaxBuildHeight() { return MIN_Y + HEIGHT; }
    public int getSectionsCount() { return HEIGHT >> 4; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - (MIN_Y >> 4); }

    /**
     * Makes an empty chunk on first request; the game loads it from the save or generates it.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new LevelChunk(this));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Out of the height range, or in a chunk never asked for through getChunk, this gives
        // plain air; the game gives void air out of range and loads the chunk instead of assuming
        // air.
        if (pos.getY() < MIN_Y || pos.getY() >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        LevelChunk c = chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos);
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Stores the state; no neighbour updates. False if out of height or unchanged. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is never read here; in the game it chooses neighbour updates, client
        // syncing and similar side effects.
        if (pos.getY() < MIN_Y || pos.getY() >= getMaxBuildHeight()) return false;
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state) != state;
    }

    /** Runs block.tick at pos after delay ticks, if the block is still there; one pending tick per position. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(pos.immutable(), new ScheduledTick(block, gameTime + delay));
    }

    /** A player breaking a block: BlockEvent.BreakEvent first; cancelled means no change. */
    public boolean playerBreakBlock(Player player, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, state, player)).isCanceled()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** A player placing a block: BlockEvent.EntityPlaceEvent after placing; cancelled means the old state comes back. */
    public boolean playerPlaceBlock(Player player, BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (!old.canBeReplaced() || !setBlock(pos, state, Block.UPDATE_ALL)) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, state, player)).isCanceled()) {
            setBlock(pos, old, Block.UPDATE_ALL);
            return false;
        }
        return true;
    }

    /** Block collision boxes (world coordinates) that intersect the area. */
    public List<AABB> collisionBoxes(Entity entity, AABB area) {
        List<AABB> out = new ArrayList<>();
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = Mth.floor(area.minX) - 1, y0 = Mth.floor(area.minY) - 1, z0 = Mth.floor(area.minZ) - 1;
        int x1 = Mth.floor(area.maxX), y1 = Mth.floor(area.maxY), z1 = Mth.floor(area.maxZ);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    BlockState s = getBlockState(p.set(x, y, z));
                    if (s.isAir()) continue;
                    for (AABB b : s.getCollisionShape(this, p, ctx).toAabbs()) {
                        AABB w = b.move(x, y, z);
                        if (w.intersects(area)) out.add(w);
                    }
                }
        return out;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean noCollision(Entity entity, AABB box) { return collisionBoxes(entity, box).isEmpty(); }

    /** Block ray cast through the shapes the context asks for; a miss ends at the target. */
    public BlockHitResult clip(ClipContext c) {
        // Fluids are never hit here, whatever fluid mode the context was given; the game also
        // tests each block's fluid shape.
        Vec3 from = c.getFrom(), to = c.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double ddx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), ddy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy),
                ddz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : ddx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : ddy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : ddz * (sz > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = getBlockState(pos);
            if (!s.isAir()) {
                VoxelShape shape = c.getBlockShape(s, this, pos);
                BlockHitResult hit = shape.clip(from, to, pos);
                if (hit != null) return hit;
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += ddx; } else if (t == ty) { y += sy; ty += ddy; } else { z += sz; tz += ddz; }
        }
        Direction d = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, d, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----
    /** A new entity: posts EntityJoinLevelEvent; stores the entity unless the event is cancelled. */
    public boolean addFreshEntity(Entity entity) { return addEntity(entity, false); }

    /** A new entity or one loaded from the world save: EntityJoinLevelEvent, then stored unless it is cancelled. */
    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entitiesById.get(entity.getId()) == entity) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops the entity from this level's storage at once (removal or move to another level). */
    public void removeEntityNow(Entity entity) {
        if (entitiesById.get(entity.getId()) != entity) return;
        entities.remove(entity);
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
    }

    protected boolean holds(Entity entity) { return entitiesById.get(entity.getId()) == entity; }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null, p -> true); }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        return out;
    }

    /** A null area means anywhere in the level. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && (area == null || e.getBoundingBox().intersects(area)) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    // ---- fire-and-forget output ----
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    /**
     * This method, the one below and addParticle above do nothing here; in the game the server and
     * client levels play sounds and show particles.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /**
     * Empty here; the game's server level sends the event to clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte id) {}

    private static long chunkKey(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }
}
