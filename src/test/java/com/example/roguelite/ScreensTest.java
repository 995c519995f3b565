/*
 * Tests each choice, recap and shop screen end to end. A console line or server event makes the
 * server send a payload, and the client opens the screen. A click or key at fixed GUI coordinates
 * answers it, and the test then reads the server's managers and saved meta to check that the
 * answer took. One TestClient per test is kept in c and stopped after each test. Helpers look up
 * the server player, the dungeon's WaveManager and the player's meta afresh on each call. They
 * also read private screen fields by reflection to compare what a screen shows with the server's
 * pending state.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.artifact.ArtifactData;
import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.augment.AugmentManager;
import com.example.roguelite.client.ClientArtifactData;
import com.example.roguelite.client.ClientStatsData;
import com.example.roguelite.client.gui.ArtifactChoiceScreen;
import com.example.roguelite.client.gui.AugmentChoiceScreen;
import com.example.roguelite.client.gui.ClassSelectionScreen;
import com.example.roguelite.client.gui.PermanentShopScreen;
import com.example.roguelite.client.gui.RunEndScreen;
import com.example.roguelite.combat.RunClassManager;
import com.example.roguelite.combat.RunClassType;
import com.example.roguelite.combat.RunPlayerStatsManager;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.meta.MetaSavedData;
import com.example.roguelite.meta.PlayerMeta;
import com.example.roguelite.network.S2COpenRunEndScreenPayload;
import com.example.roguelite.network.S2CSyncPlayerStatsPayload;
import com.example.roguelite.wave.WaveManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The choice, recap and shop screens: server payload opens them, a click or key answers, the server's state follows. */
class ScreensTest {
    // GUI 427x240. Class grid slot (row 1, col c) at x 143+20(c-1); cards 119 wide from x 21, step 133;
    // run-end buttons at y 187; shop slot i at (123 + 20(i%9), 83 + 20(i/9)).
    static final String CLASS = "[screen] ClassSelectionScreen \"Class selection\"";
    /**
     * x 152 is 9 px into class slot 1 at x 143; the 192 and 272 used below fall 9 px into slots 3
     * and 7.
     */
    static final String PICK_SWORDSMAN = "click 152 131";

    @TempDir
    Path dir;
    /**
     * Every test must assign this first, because stop() dereferences it after each test.
     */
    TestClient c;

    @AfterEach
    void stop() {
        c.client.stop();
    }

    @Test
    void classScreenPicksTheClickedClass() {
        c = new TestClient(dir.resolve("world"));
        // The class screen opens on exactly the 30th wait after the start: it is absent after 29
        // waits and present after one more.
        assertFalse(c.type("/roguelite_start", "wait 29").contains(CLASS));
        assertTrue(c.type("wait 1").contains(CLASS));
        // ESC is blocked; Archer is locked (not bought): its barrier picks nothing
        List<String> ignored = c.type("key ESCAPE", "click 192 131", "wait 1");
        assertTrue(ignored.contains("[console] click 192 131: nothing there"), ignored::toString);
        assertInstanceOf(ClassSelectionScreen.class, Minecraft.getInstance().screen);
        // The run stays paused on the class choice until a pick goes through.
        assertTrue(wave().isWaitingForClassChoice());
        // x 272 is class slot 7, the Cactus class.
        List<String> pick = c.type("click 272 131", "wait 1");
        assertTrue(pick.contains("[screen] closed"), pick::toString);
        assertEquals(RunClassType.CACTUS, RunClassManager.getPlayerClass(player()));
        assertFalse(wave().isWaitingForClassChoice());
        assertEquals(200.0, RunPlayerStatsManager.get(player()).getThornsPercent());
    }

    @Test
    void augmentScreenRerollsAndPicks() {
        c = new TestClient(dir.resolve("world"));
        // Two rerolls as bought in the shop (shopBuysAndRefuses buys them through the screen), set through the meta API
        meta().setRerollLevel(2);
        // Setting the level before the start is what gives this run its two rerolls, checked by
        // augmentScreen(2).
        c.type("/roguelite_start", "wait 31", PICK_SWORDSMAN, "wait 100", "op");
        // Snapshot of the client's synced stats; a different value after the pick shows that a new
        // sync arrived.
        S2CSyncPlayerStatsPayload before = ClientStatsData.get();
        List<String> end = c.type("/roguelite_debug_clear", "wait 5");
        assertTrue(end.contains("[screen] AugmentChoiceScreen \"Choose an augment\""), end::toString);
        AugmentChoiceScreen s = augmentScreen(2);
        // a key inside the 400 ms arming picks nothing
        c.type("key 2", "wait 1");
        assertSame(s, Minecraft.getInstance().screen);
        // left is the count remaining after each click, 1 then 0, so the button reads Reroll (2)
        // and then Reroll (1).
        for (int left = 1; left >= 0; left--) {
            Object offer = AugmentManager.getPending(player());
            // Every child of this screen is a widget, and the reroll button is the first one.
            List<AbstractWidget> reroll = s.children().stream().map(AbstractWidget.class::cast).toList();
            assertEquals("Reroll (" + (left + 1) + ")", reroll.get(0).getMessage().getString());
            // Clicks 5 px inside the button's top-left corner, wherever the layout put it.
            c.type("click " + (reroll.get(0).getX() + 5) + " " + (reroll.get(0).getY() + 5), "wait 1");
            // A reroll must leave a different pending object on the server, compared by identity.
            assertNotSame(offer, AugmentManager.getPending(player()));
            assertEquals(left, wave().getRerollsLeft(player()));
            // The screen must now show the new offer and the lower count.
            s = augmentScreen(left);
        }
        // With no rerolls left, the screen has no button at all.
        assertTrue(s.children().isEmpty());
        TestClient.look();
        // This key comes after look(), past the arming, so unlike the earlier key press it picks.
        List<String> pick = c.type("key 2", "wait 21");
        assertTrue(pick.contains("[chat] The portal to the next floor is open!"), pick::toString);
        assertFalse(AugmentManager.hasPendingChoice(player()));
        assertNotEquals(before, ClientStatsData.get());
    }

    @Test
    void artifactFloorGrantsTheClickedArtifact() {
        c = new TestClient(dir.resolve("world"));
        // The jump to floor 10 plus 70 waits brings the run to the artifact floor before the
        // clear.
        c.type("/roguelite_start", "wait 31", PICK_SWORDSMAN, "op", "/roguelite_debug_floor 10", "wait 70");
        List<String> end = c.type("/roguelite_debug_clear", "wait 5");
        assertTrue(end.contains("[screen] ArtifactChoiceScreen \"Choose an artifact\""), end::toString);
        ArtifactChoiceScreen s = assertInstanceOf(ArtifactChoiceScreen.class, Minecraft.getInstance().screen);
        // Read from the screen's private field; the click below shows its order matches the card
        // layout.
        List<ArtifactData> offer = field(s, "choices");
        assertEquals(3, offer.size());
        TestClient.look();
        // Cards start at x 21, 154 and 287, each 119 wide, so x 213 lies in the second card, offer
        // index 1.
        List<String> pick = c.type("click 213 120", "wait 10");
        // After the artifact pick, the same clear goes on to the augment choice.
        assertTrue(pick.contains("[screen] AugmentChoiceScreen \"Choose an augment\""), pick::toString);
        assertEquals(List.of(offer.get(1).type()), ArtifactManager.getOwned(player()));
        // The server copy and the client copy must both hold just that one artifact.
        assertEquals(List.of(offer.get(1).type()), ClientArtifactData.getOwned());
    }

    @Test
    void runEndRecapAndRestart() {
        c = new TestClient(dir.resolve("world"));
        // lose(31) ends with 30 reached, one below the jump target.
        RunEndScreen s = lose(31);
        S2COpenRunEndScreenPayload data = field(s, "data");
        assertEquals(30, data.waveReached());
        assertTrue(data.coinsEarned() > 1);
        // A fresh world's meta holds only what this run paid, so the recap's coins equal the saved
        // total.
        assertEquals(meta().getCoins(), data.coinsEarned());
        assertEquals(1, data.stat(5));
        // The client's synced stats are dropped when the run ends.
        assertNull(ClientStatsData.get());
        // x 278 at y 197 hits the restart button in the run-end row at y 187.
        List<String> restart = c.type("click 278 197", "wait 1");
        assertTrue(restart.contains("[screen] closed"), restart::toString);
        assertTrue(wave().isActive());
        assertTrue(c.type("wait 30").contains(CLASS));
    }

    @Test
    void shopBuysAndRefuses() {
        c = new TestClient(dir.resolve("world"));
        // Going by the coin formula in SavedDataTest, reaching floor 240 pays 1200 + 8640 = 9840;
        // the five reroll levels cost 9550, which leaves 290, below the Archer's 5000 checked
        // further down.
        lose(241);
        int coins = meta().getCoins();
        // x 148 on the run-end row opens the shop.
        List<String> shop = c.type("click 148 197", "wait 1");
        assertTrue(shop.contains("[screen] PermanentShopScreen \"Permanent shop\""), shop::toString);
        // Prices of reroll levels 1 to 5; the loop buys the first four, and the double click below
        // buys the fifth.
        int[] cost = {250, 600, 1200, 2500, 5000};
        for (int lv = 0; lv < 4; lv++) {
            Screen open = Minecraft.getInstance().screen;
            // Shop slot 21 (starting at x 183, y 123) holds the reroll upgrade.
            c.type("click 192 132", "wait 1");
            coins -= cost[lv];
            assertEquals(lv + 1, meta().getRerollLevel());
            assertEquals(coins, meta().getCoins());
            // Each server answer reopens the shop as a new screen object.
            assertNotSame(open, assertInstanceOf(PermanentShopScreen.class, Minecraft.getInstance().screen));
        }
        // two clicks before the server answers: the last level is bought, the second is refused at max level
        c.type("click 192 132", "click 192 132", "wait 1");
        assertEquals(5, meta().getRerollLevel());
        assertEquals(coins - 5000, meta().getCoins());
        // Once the maximum level is reached the reroll slot is empty, so the click hits nothing.
        assertTrue(c.type("click 192 132").contains("[console] click 192 132: nothing there"));
        // Archer (5000) with fewer coins: refused, coins kept, the shop comes back
        coins = meta().getCoins();
        assertTrue(coins < 5000);
        Screen open = Minecraft.getInstance().screen;
        // Slot 12 holds the Archer, the third item of the row-1 list in SavedDataTest.
        c.type("click 192 112", "wait 1");
        assertFalse(meta().hasArcherUnlocked());
        assertEquals(coins, meta().getCoins());
        assertNotSame(open, assertInstanceOf(PermanentShopScreen.class, Minecraft.getInstance().screen));
        // the restart slot starts a run with the bought rerolls
        assertTrue(c.type("click 212 152", "wait 1").contains("[screen] closed"));
        assertEquals(5, wave().getRerollsLeft(player()));
        assertTrue(c.type("wait 30").contains(CLASS));
    }

    /** Loses a run on the given floor's eve: a lethal hit downs the only player, the team wipe ends the run. */
    private RunEndScreen lose(int jumpTo) {
        // Jumping to jumpTo makes jumpTo - 1 the floor reached, which is why the recap for 31
        // reports 30.
        c.type("/roguelite_start", "wait 31", PICK_SWORDSMAN, "op", "/roguelite_debug_floor " + jumpTo);
        player().kill();
        // The recap must appear exactly 40 waits after the hit: it is absent through the first 39
        // waits and present on the 40th.
        assertFalse(c.type("wait 39").stream().anyMatch(l -> l.startsWith("[screen] RunEndScreen")));
        List<String> end = c.type("wait 1");
        assertTrue(end.contains("[screen] RunEndScreen \"Run over\""), end::toString);
        return assertInstanceOf(RunEndScreen.class, Minecraft.getInstance().screen);
    }

    private AugmentChoiceScreen augmentScreen(int rerolls) {
        AugmentChoiceScreen s = assertInstanceOf(AugmentChoiceScreen.class, Minecraft.getInstance().screen);
        // The screen's private fields must agree with the server's pending offer and with the
        // given reroll count.
        assertEquals(AugmentManager.getPending(player()), field(s, "choices"));
        assertEquals(rerolls, (int) field(s, "rerolls"));
        return s;
    }

    private ServerPlayer player() {
        // Fetched by UUID from the server's player list on every call instead of being kept, so it
        // is the server's current object for that player.
        return c.client.server.getPlayerList().getPlayer(c.client.player.getUUID());
    }

    private WaveManager wave() {
        // The wave state lives on the dungeon level of the running server.
        return WaveManager.get(DungeonDimension.get(c.client.server));
    }

    private PlayerMeta meta() {
        // Read from the overworld's saved data; getOrCreate also serves a player who has no meta
        // yet.
        return MetaSavedData.get(c.client.server.overworld()).getOrCreate(c.client.player.getUUID());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so
            // the field must be declared on that exact class.
            var f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the
            // caller uses the value.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
