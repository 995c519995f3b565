/*
 * Checks the mod's HUD and artifact keys by reading rendered frames back as RGB arrays. Single
 * pixels are compared with expected colours, or whole rectangles with an earlier frame. Each test
 * builds a client in a temp world, usually brings it onto a run's first floor through enterFloor,
 * and types console input. It then samples pixels at GUI coordinates with px, or counts changed
 * pixels with diff. The helpers assume a frame 854 pixels wide at GUI scale 2. Tab is pressed and
 * released straight on the Minecraft instance, so releaseTab undoes any hold left by a failed
 * test.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.roguelite.artifact.ArtifactManager;
import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.client.ClientArtifactData;
import com.example.roguelite.client.ClientStatsData;
import com.example.roguelite.client.DungeonMapData;
import com.example.roguelite.client.ModKeyBindings;
import com.example.roguelite.client.gui.ArtifactInfo;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client HUDs and artifact keys, checked on the frames the stand-in draws (854x480, GUI 427x240 at scale 2). */
class HudAndKeysTest {
    private static final int BG = 0x1A1A22; // the empty frame
    /**
     * Passed to keyPress, where in these tests 1 holds the key and 0 lets it go.
     */
    private static final int TAB = 258;

    @TempDir
    Path dir;

    @AfterEach
    void releaseTab() { // a failed sheet check must not leave Tab held for the next test
        Minecraft.getInstance().keyPress(TAB, 0);
    }

    /** A client on floor 1 of a fresh run as Swordsman, op. */
    private TestClient onFloor() {
        TestClient c = new TestClient(dir.resolve("world"));
        enterFloor(c);
        return c;
    }

    /**
     * Used by the tests that first check the overworld with the same client and only then enter
     * the run.
     */
    private static void enterFloor(TestClient c) {
        c.enterFloor();
        c.type("op");
    }

    private static int[] frame() {
        // Grabs the whole 854x480 frame as row-major ints, 854 per row, alpha included.
        return Minecraft.getInstance().render().getRGB(0, 0, 854, 480, null, 0, 854);
    }

    /** RGB at GUI coordinates. */
    private static int px(int[] f, int x, int y) {
        // Each GUI pixel covers a 2x2 block of the frame, so its top-left frame pixel is taken and
        // the alpha is masked off; px(f, 416, 200) reads index 400 * 854 + 832 = 342432.
        return f[y * 2 * 854 + x * 2] & 0xFFFFFF;
    }

    /** Pixels that differ between two frames inside a GUI rectangle. */
    private static int diff(int[] a, int[] b, int x0, int y0, int x1, int y1) {
        int n = 0;
        // Counts frame pixels, not GUI ones: the sheet rectangle 10..200 by 40..170 spans 380 x
        // 260 = 98800 frame pixels, which the sheet check's 5000 is measured against.
        for (int y = y0 * 2; y < y1 * 2; y++)
            for (int x = x0 * 2; x < x1 * 2; x++) if (a[y * 854 + x] != b[y * 854 + x]) n++;
        return n;
    }

    private static int rgb(ArtifactType t) {
        // Alpha is dropped so the value compares directly with what px returns.
        return ArtifactInfo.color(t) & 0xFFFFFF;
    }

    @Test
    void artifactKeysSwitchAndActivate() {
        TestClient c = onFloor();
        // Both artifact keys must have been registered through the key-mapping event.
        assertTrue(RegisterKeyMappingsEvent.REGISTERED.containsAll(List.of(ModKeyBindings.ARTIFACT_USE, ModKeyBindings.ARTIFACT_SWITCH)));
        c.type("/roguelite_artifact gelure", "/roguelite_artifact trousse_secours", "/roguelite_artifact onde_choc", "wait 10");
        // The first active one is selected (the passive Gelure never is); the panel's right border has its colour.
        assertEquals(ArtifactType.TROUSSE_SECOURS, ClientArtifactData.getSelectedArtifact());
        assertEquals(rgb(ArtifactType.TROUSSE_SECOURS), px(frame(), 416, 200));
        c.type("key V");
        assertEquals(ArtifactType.ONDE_CHOC, ClientArtifactData.getSelectedArtifact());
        assertEquals(rgb(ArtifactType.ONDE_CHOC), px(frame(), 416, 200));
        c.type("key V"); // wraps round, skipping the passive
        assertEquals(ArtifactType.TROUSSE_SECOURS, ClientArtifactData.getSelectedArtifact());
        // A third V lands back on ONDE_CHOC, so R below triggers the shockwave: the selection goes
        // TROUSSE_SECOURS, ONDE_CHOC, TROUSSE_SECOURS, ONDE_CHOC.
        c.type("key V");
        // R sends the activation; the server applies it and starts the cooldown, synced back to the HUD.
        List<String> use = c.type("key R", "wait 10");
        // The server's answer comes back as a chat line among the output of the typed input.
        assertTrue(use.contains("[chat] Shockwave!"), use::toString);
        assertTrue(ArtifactManager.isOnCooldown(c.client.player, ArtifactType.ONDE_CHOC));
        assertTrue(ClientArtifactData.getCooldowns().get(ArtifactType.ONDE_CHOC) > 0);
        int[] f = frame();
        assertNotEquals(rgb(ArtifactType.ONDE_CHOC), px(f, 416, 200)); // dimmed border while on cooldown
        // Not the background either, so the border is still drawn, only in another colour.
        assertNotEquals(BG, px(f, 416, 200));
        // On cooldown the key does nothing.
        assertEquals(List.of(), c.type("key R", "wait 10"));
    }

    @Test
    void keysPressedOutsideARunAreDropped() {
        TestClient c = new TestClient(dir.resolve("world"));
        // An R pressed with no run must not stay queued until keys are handled inside a run.
        c.type("key R", "wait 1"); // in the overworld
        enterFloor(c);
        c.type("/roguelite_artifact onde_choc", "wait 10");
        assertEquals(List.of(), c.type("key V", "wait 10")); // the old R does not fire with it
    }

    @Test
    void healthAndShieldBars() {
        TestClient c = new TestClient(dir.resolve("world"));
        int[] before = frame(); // overworld: host hearts and food
        assertEquals(BG, px(before, 129, 205)); // gap between two hearts
        assertNotEquals(BG, px(before, 299, 205)); // first food box
        enterFloor(c);
        c.client.player.setHealth(c.client.player.getMaxHealth() / 2);
        c.type("wait 60"); // the ghost bar drains away
        int[] f = frame();
        // Fill and track are sampled on the row y 205, the same row where the overworld hearts
        // were checked.
        assertEquals(0xE0781E, px(f, 125, 205)); // half health: orange fill
        assertEquals(0xE0781E, px(f, 129, 205)); // a bar, no heart gaps
        assertEquals(0x3A1A1A, px(f, 199, 205)); // empty track on the right half
        assertEquals(BG, px(f, 299, 205)); // food hidden
        assertEquals(BG, px(f, 125, 195)); // no shield yet
        c.type("/roguelite_augment shield_2_uncommon", "wait 20");
        int shield = px(frame(), 125, 195);
        // Either of two shield colours is accepted; the hex value is shown on failure.
        assertTrue(shield == 0x3BA8F0 || shield == 0x7FD8FF, Integer.toHexString(shield));
        // Where the player cannot be hurt, the host hearts come back; food stays hidden in the dungeon.
        c.client.player.setGameMode(GameType.CREATIVE);
        c.type("wait 1");
        f = frame();
        assertEquals(BG, px(f, 129, 205));
        assertEquals(BG, px(f, 299, 205));
    }

    @Test
    void minimap() {
        TestClient c = new TestClient(dir.resolve("world"));
        assertEquals(BG, px(frame(), 328, 50)); // no map outside a run
        enterFloor(c);
        assertEquals(0x0A0A0E, px(frame(), 328, 50)); // top-right frame
        c.type("key F3");
        assertEquals(BG, px(frame(), 328, 50)); // hidden with the debug screen
        c.type("key F3");
        // With a status effect shown the map moves 52 px down.
        c.client.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200));
        c.type("wait 1");
        int[] f = frame();
        // The old top-right spot is now empty, and the map frame sits lower, at y 100.
        assertEquals(BG, px(f, 328, 50));
        assertEquals(0x0A0A0E, px(f, 328, 100));
        // Far outside the layout it is hidden.
        c.client.player.teleportTo(c.client.player.getX() + 500, c.client.player.getY(), c.client.player.getZ());
        c.type("wait 1");
        // Still hidden at the lower spot while the effect is running.
        assertEquals(BG, px(frame(), 328, 100));
    }

    @Test
    void statsSheetWhileTabHeld() {
        TestClient c = new TestClient(dir.resolve("world"));
        Minecraft mc = Minecraft.getInstance();
        // The baseline is taken before Tab, so the rectangle diff isolates what holding Tab adds.
        int[] plain = frame();
        mc.keyPress(TAB, 1);
        assertEquals(0, diff(plain, frame(), 10, 40, 200, 170)); // no run: no sheet
        mc.keyPress(TAB, 0);
        enterFloor(c);
        // A chat line puts a backdrop at (300, 188), so hiding chat under the sheet can be seen.
        mc.gui.getChat().addMessage(Component.literal("hello"));
        plain = frame();
        assertNotEquals(BG, px(plain, 300, 188)); // the chat line's backdrop
        mc.keyPress(TAB, 1);
        int[] held = frame();
        assertTrue(diff(plain, held, 10, 40, 200, 170) > 5000); // the sheet
        assertEquals(BG, px(held, 300, 188)); // chat hidden meanwhile
        mc.keyPress(TAB, 0);
        // After release the whole GUI area matches the frame from before Tab, chat included.
        assertEquals(0, diff(plain, frame(), 0, 0, 427, 240));
    }

    @Test
    void veilVignette() {
        TestClient c = onFloor();
        // The artifact is given, then R uses it, which must grant invisibility.
        c.type("/roguelite_artifact voile_ombre", "wait 10", "key R", "wait 10");
        assertTrue(c.client.player.hasEffect(MobEffects.INVISIBILITY));
        assertNotEquals(BG, px(frame(), 1, 120)); // purple left edge
        c.type("wait 100"); // the veil wears off
        assertEquals(BG, px(frame(), 1, 120));
        // Outside the dungeon invisibility draws nothing.
        c.type("/roguelite_stop", "wait 1");
        c.client.player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100));
        c.type("wait 10");
        assertEquals(BG, px(frame(), 1, 120));
    }

    @Test
    void leavingTheDungeonClearsRunData() {
        TestClient c = onFloor();
        c.type("/roguelite_artifact onde_choc", "wait 10");
        // Before leaving, the client holds run state and a map, so the nulls checked afterwards
        // show they were cleared.
        assertTrue(ClientStatsData.isInRun() && DungeonMapData.get() != null);
        c.type("/roguelite_stop", "wait 1");
        assertFalse(ClientStatsData.isInRun());
        assertEquals(List.of(), ClientArtifactData.getOwned());
        assertNull(ClientArtifactData.getSelectedArtifact());
        assertNull(DungeonMapData.get());
        int[] f = frame();
        assertEquals(BG, px(f, 416, 200)); // no artifact panel
        assertEquals(BG, px(f, 328, 50)); // no minimap
        assertEquals(List.of(), c.type("key V", "key R", "wait 5")); // the keys do nothing
    }
}
