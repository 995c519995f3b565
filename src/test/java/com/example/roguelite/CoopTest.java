/*
 * Drives a host client and a second joined player through a linked co-op run by typed console
 * input, and checks the output lines and both players' levels. The run waits until both class
 * screens have been clicked before the first floor starts. A stop then sends both players back out
 * of the dungeon.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.dungeon.DungeonDimension;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoopTest {
    @TempDir
    Path dir;

    /** A linked pair goes into the run together, the floor waits for both class picks, both come home. */
    @Test
    void coopRunTakesBothPlayers() {
        TestClient c = new TestClient(dir.resolve("world"));
        // Bob joins and is linked before the start, so the start takes both players into the
        // dungeon.
        c.type("join Bob", "/roguelite_coop Bob", "/roguelite_start", "wait 60");
        ServerPlayer bob = c.client.server.getPlayerList().getPlayerByName("Bob");
        assertTrue(DungeonDimension.is(c.client.player.level()) && DungeonDimension.is(bob.level()));
        // Only the host has clicked, so no line may contain the floor announcement yet; contains
        // rather than startsWith covers both players' chat prefixes.
        List<String> alone = c.type("click 152 131", "wait 100");
        assertFalse(alone.stream().anyMatch(l -> l.contains("Floor 1: ")), alone::toString);
        // Bob's own client answers his class screen.
        List<String> both = c.type("as Bob click 152 131", "wait 100");
        assertTrue(both.stream().anyMatch(l -> l.startsWith("[chat] Floor 1: "))
                && both.stream().anyMatch(l -> l.startsWith("[chat Bob] Floor 1: ")), both::toString);
        c.type("/roguelite_stop");
        assertFalse(DungeonDimension.is(c.client.player.level()) || DungeonDimension.is(bob.level()));
        c.client.stop();
    }
}
