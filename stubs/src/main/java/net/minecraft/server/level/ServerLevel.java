// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

/**
 * A server-side level of a server; game rules and scoreboard are the overworld's. Its non-player entities are saved
 * to entities.dat in its folder and loaded back at the next start.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path entitiesFile;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path root = server.getWorldPath();
        Path dir = dimension == OVERWORLD ? root : root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
        this.entitiesFile = dir.resolve("entities.dat");
    }

    /** Writes every non-player entity that should be saved. */
    public void saveEntities() {
        ListTag list = new ListTag();
        for (Entity e : entities) if (!(e instanceof Player) && e.shouldBeSaved()) list.add(e.save(new CompoundTag()));
        CompoundTag root = new CompoundTag();
        root.put("entities", list);
        try {
            NbtIo.write(root, entitiesFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + entitiesFile, e);
        }
    }

    /** Reads the saved entities back; each joins with EntityJoinLevelEvent.loadedFromDisk() true. */
    public void loadEntities() {
        CompoundTag root;
        try {
            root = NbtIo.read(entitiesFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + entitiesFile, e);
        }
        ListTag list = root == null ? new ListTag() : root.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(t.getString("id")));
            Entity e = type == null ? null : type.create(this);
            if (e != null) {
                e.load(t);
                addEntity(e, true);
            }
        }
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    private Level overworldOrSelf() {
        ServerLevel o = server.overworld();
        return o == null ? this : o;
    }

    @Override public GameRules getGameRules() { return overworldOrSelf() == this ? super.getGameRules() : overworldOrSelf().getGameRules(); }
    @Override public Scoreboard getScoreboard() { return overworldOrSelf() == this ? super.getScoreboard() : overworldOrSelf().getScoreboard(); }

    /** One tick: game time, due scheduled block ticks, entity ticks, then removed entities dropped. */
    public void tick(BooleanSupplier hasTime) {
        // hasTime is not read here, unlike the game, which uses it to cut chunk work short when
        // time runs out.
        gameTime++;
        Map<BlockPos, ScheduledTick> due = new LinkedHashMap<>();
        scheduledTicks.entrySet().removeIf(e -> e.getValue().due() <= gameTime && due.put(e.getKey(), e.getValue()) == null);
        due.forEach((pos, t) -> {
            BlockState s = getBlockState(pos);
            if (s.is(t.block())) s.tick(this, pos, random);
        });
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved() && holds(e)) e.tick();
        for (Entity e : List.copyOf(entities)) if (e.isRemoved()) removeEntityNow(e);
    }

    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    @Override
    public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null, p -> true); }

    /** Particles are not drawn by the stand-in; returns how many would be sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        // Returns count whatever happens, unlike the game, which returns how many players the
        // particle packet was sent to.
        return count;
    }

    /** Bookkeeping only: every chunk of the stand-in stays loaded. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
}
