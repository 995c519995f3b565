// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.ClassPath;

/**
 * One server on the caller's thread: the overworld plus every dimension found as
 * data/NS/dimension/NAME.json on the class path, a player list, commands, a task queue. The entities saved with the
 * levels are loaded back at the start.
 */
public class MinecraftServer {
    /** Ticks between two automatic saves (5 minutes). */
    private static final int AUTOSAVE_TICKS = 6000;
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** Operators, by player UUID. */
    public final Set<UUID> ops = new HashSet<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (String res : ClassPath.resources("data/")) {
            String[] p = res.split("/");
            if (p.length == 4 && p[2].equals("dimension") && p[3].endsWith(".json")) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath(p[1], p[3].substring(0, p[3].length() - 5)));
                levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        for (ServerLevel level : levels.values()) {
            level.loadEntities();
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Path getWorldPath() {
        return worldPath;
    }

    /** Queued; runs at the start of the next server tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** 4 for operators, else 0. */
    public int getProfilePermissions(ServerPlayer player) {
        // Every operator gets level 4 here, unlike the game, which reads each operator's own level
        // from the ops list and lets a single-player owner through.
        return ops.contains(player.getUUID()) ? 4 : 0;
    }

    /** One tick: queued tasks, ServerTickEvent.Pre, each level wrapped in LevelTickEvent.Pre/Post, ServerTickEvent.Post. */
    public void tick() {
        tickCount++;
        int n;
        synchronized (tasks) {
            n = tasks.size();
        }
        for (int i = 0; i < n; i++) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
            }
            r.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Always true here, so every level always runs its full tick, unlike the game, which cuts
        // work short when the tick runs out of time.
        BooleanSupplier hasTime = () -> true;
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick(hasTime);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        if (tickCount % AUTOSAVE_TICKS == 0) {
            saveAll();
        }
    }

    /** Writes every level's dirty SavedData and its entities to the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveEntities();
        }
    }

    /** ServerStoppingEvent, players logged out, data saved. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : java.util.List.copyOf(playerList.getPlayers())) {
            playerList.remove(p);
        }
        saveAll();
    }
}
