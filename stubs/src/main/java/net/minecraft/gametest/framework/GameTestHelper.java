// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.gametest.framework;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One running game test: its level and origin, its sequences and per-tick checks. The test passes
 * when succeed() is reached, fails on the first failed assertion or at its timeout.
 */
public class GameTestHelper {
    private static int mockCount;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private final List<ServerPlayer> mocks = new ArrayList<>();
    private int tick;
    private boolean succeeded;
    private String failure;
    /** Last message of a thenWaitUntil still waiting, reported on timeout. */
    String waiting;

    public GameTestHelper(ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos rel) {
        // Only the origin is added here; the game's absolutePos also applies the test's rotation
        // to the relative position.
        return origin.offset(rel.getX(), rel.getY(), rel.getZ());
    }

    public void setBlock(BlockPos rel, BlockState state) {
        level.setBlock(absolutePos(rel), state, 3);
    }

    /** A server player with a mock connection, at the test origin, in the level and the player list. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        // Each mock is numbered here, so names and UUIDs differ between mocks; the game gives
        // every mock the same name with a random UUID.
        int n = ++mockCount;
        ServerPlayer p = new ServerPlayer(level.getServer(), level,
                UUID.nameUUIDFromBytes(("mock-player-" + n).getBytes(StandardCharsets.UTF_8)), "mock-player-" + n);
        p.connection = new ServerGamePacketListenerImpl(level.getServer(), p, true);
        p.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0, 0);
        level.getServer().getPlayerList().placeNewPlayer(p);
        mocks.add(p);
        return p;
    }

    public GameTestSequence startSequence() {
        GameTestSequence s = new GameTestSequence(this);
        sequences.add(s);
        return s;
    }

    public void onEachTick(Runnable r) {
        eachTick.add(r);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        if (failure == null) {
            succeeded = true;
        }
    }

    // ---- runner side ----

    public boolean isDone() {
        return succeeded || failure != null;
    }

    /** Null while running or when passed; the message once failed. */
    public String failure() {
        return failure;
    }

    public void failWith(String message) {
        if (!isDone()) {
            failure = message;
        }
    }

    public List<ServerPlayer> mockPlayers() {
        return mocks;
    }

    /** One test tick, after the server tick: per-tick checks, then sequences, then the timeout. */
    public void tick() {
        if (isDone()) {
            return;
        }
        tick++;
        try {
            for (Runnable r : List.copyOf(eachTick)) {
                r.run();
            }
            for (GameTestSequence s : List.copyOf(sequences)) {
                if (!isDone()) {
                    s.tick();
                }
            }
        } catch (GameTestAssertException e) {
            failWith(e.getMessage());
        } catch (RuntimeException e) {
            failWith(e.toString());
        }
        if (!isDone() && tick >= timeoutTicks) {
            failWith("timed out after " + timeoutTicks + " ticks" + (waiting != null ? " (" + waiting + ")" : ""));
        }
    }
}
