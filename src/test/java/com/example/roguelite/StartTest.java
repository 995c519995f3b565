/*
 * Smoke test of one full pass from the console: start a run, pick a class, clear floor 1 and pick
 * an augment, then restart on the same world and open the permanent shop.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void runFromTheConsole() {
        TestClient c = new TestClient(dir.resolve("world"));
        List<String> start = c.type("/roguelite_start", "wait 60");
        assertTrue(start.contains("[screen] ClassSelectionScreen \"Class selection\""), start::toString);
        List<String> floor = c.type("click 152 131", "wait 100");
        assertTrue(floor.stream().anyMatch(l -> l.startsWith("[chat] Floor 1: ")), floor::toString);
        List<String> clear = c.type("op", "/roguelite_debug_clear", "wait 60");
        assertTrue(clear.contains("[screen] AugmentChoiceScreen \"Choose an augment\""), clear::toString);
        TestClient.look();
        // x 213 falls in the second of the three cards, and look() first lets the arming pass.
        List<String> pick = c.type("click 213 120", "wait 20");
        assertTrue(pick.contains("[chat] The portal to the next floor is open!"), pick::toString);
        c.client.stop();
        // The second client loads the folder the first one saved on stop.
        TestClient again = new TestClient(dir.resolve("world"));
        List<String> shop = again.type("/roguelite_shop", "wait 5");
        assertTrue(shop.contains("[screen] PermanentShopScreen \"Permanent shop\""), shop::toString);
    }
}
