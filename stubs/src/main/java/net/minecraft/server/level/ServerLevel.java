// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.level;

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
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

/** A server-side level of a server; game rules and scoreboard are the overworld's. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path root = server.getWorldPath();
        Path dir = dimension == OVERWORLD ? root : root.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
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
        return count;
    }

    /** Bookkeeping only: every chunk of the stand-in stays loaded. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
}
