/*
 * Runs every registered game test in-process on a game-test server and fails with one line per
 * failed test, giving its name and message.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;
import standin.GameTestServerMain;

/** The mod's own game tests (test/DungeonGameTests), run on the stand-in's game-test server. */
class GameTestServerTest {

    @Test
    void everyGameTestPasses() {
        List<GameTestServerMain.Result> results = GameTestServerMain.runAll();
        // Checking the count first catches tests that were never found, which an all-passed check
        // alone would miss.
        assertEquals(20, results.size(), "game tests found");
        List<String> failed = results.stream().filter(r -> !r.passed()).map(r -> r.name() + ": " + r.message()).toList();
        assertTrue(failed.isEmpty(), "failed game tests:\n" + String.join("\n", failed));
    }
}
