package com.example.roguelite.dungeon;

import com.example.roguelite.combat.PoisonManager;
import com.example.roguelite.entity.boss.Telegraphs;
import com.example.roguelite.network.ModNetwork;
import com.example.roguelite.wave.WaveManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Cross-cutting NeoForge listeners for the shared-dungeon mode: cleanup on server stop,
 * delayed packets, sending players home, and cancellation of non-player entities loaded
 * from disk in the dungeon world so it never refills between sessions.
 */
public class DungeonEvents {

    /**
     * ticks is a one-element array so the countdown can be decremented in place inside the
     * otherwise immutable record.
     */
    private record Delayed(UUID player, CustomPacketPayload payload, int[] ticks) {
    }

    private static final List<Delayed> DELAYED = new ArrayList<>();
    /** Dead or removed when sent home: restored on respawn. */
    private static final Set<UUID> PENDING_HOME = new HashSet<>();

    /** Sends {@code payload} to {@code player} after {@code ticks} server ticks. */
    public static void sendLater(ServerPlayer player, CustomPacketPayload payload, int ticks) {
        // The counter is decremented before it is tested, so a ticks value of 0 or 1 sends on the
        // next server tick, and 3 sends on the third.
        DELAYED.add(new Delayed(player.getUUID(), payload, new int[]{ticks}));
    }

    /** Returns the player to their stash now, or on respawn if they are dead or removed. */
    public static void sendHome(ServerPlayer player) {
        // A dead or removed player is not moved now. onRespawn performs the restore once they are
        // back.
        if (player.isDeadOrDying() || player.isRemoved()) {
            PENDING_HOME.add(player.getUUID());
        } else {
            RunReturnData.get(player.server).restore(player);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // These hold static state that would otherwise outlive the stopped server in the same
        // process.
        Telegraphs.clear();
        PoisonManager.clear();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (DELAYED.isEmpty()) {
            return;
        }
        Iterator<Delayed> it = DELAYED.iterator();
        while (it.hasNext()) {
            Delayed d = it.next();
            // Counting down per post-tick: an entry with ticks = 2 is skipped once and sent on the
            // second tick.
            if (--d.ticks()[0] > 0) {
                continue;
            }
            it.remove();
            // The player is looked up by UUID at send time. If they have logged out meanwhile, the
            // payload is dropped and not retried.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(d.player());
            if (player != null) {
                ModNetwork.send(player, d.payload());
            }
        }
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only a pending return-home or a stashed player outside an active run is brought back;
        // death during an active run must NOT teleport them away.
        if (PENDING_HOME.remove(player.getUUID())
                || (RunReturnData.get(player.server).has(player.getUUID()) && !isInActiveRun(player))) {
            RunReturnData.get(player.server).restore(player);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Send them home if a return was pending while they were away, or if they're stranded in
        // the dungeon without a live run.
        if (PENDING_HOME.remove(player.getUUID())
                || (DungeonDimension.is(player.level()) && !isInActiveRun(player))) {
            RunReturnData.get(player.server).restore(player);
        }
    }

    /** True if {@code player} is part of the dungeon's currently active run. */
    private static boolean isInActiveRun(ServerPlayer player) {
        ServerLevel dungeon = DungeonDimension.get(player.server);
        if (dungeon == null) {
            return false;
        }
        WaveManager manager = WaveManager.get(dungeon);
        // Requires both a running wave manager and membership in that run. A missing dungeon level
        // counts as not in a run.
        return manager.isActive() && manager.isRunPlayer(player);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Players are never cancelled. Only non-player entities joining the dungeon dimension are
        // considered.
        if (!DungeonDimension.is(level) || event.getEntity() instanceof Player) {
            return;
        }
        // Entities persisted from a previous session are cancelled so dungeon rooms never refill.
        if (event.loadedFromDisk()) {
            event.setCanceled(true);
        }
    }
}
