/*
 * Runs the automatic screenshot tour end to end. The test sets the roguelite.autoshot system
 * property and starts a TestClient on a temporary world. It ticks the client until Minecraft stops
 * or 5000 ticks pass. It then checks that five named PNGs exist in the screenshots folder under
 * the temp directory and decode as images.
 */
package com.example.roguelite;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoShotTest {
    @TempDir
    Path dir;

    /** With -Droguelite.autoshot=true the client plays the whole tour, writes its PNGs and quits. */
    @Test
    void autoShotTourWritesScreenshotsAndQuits() throws Exception {
        // Set before the TestClient is built; it is never cleared, so it stays set for the rest of
        // the JVM.
        System.setProperty("roguelite.autoshot", "true");
        TestClient c = new TestClient(dir.resolve("world"));
        Minecraft mc = Minecraft.getInstance();
        // The 5000-tick cap keeps a stuck tour from looping forever; reaching it leaves the client
        // running, and the next assertion fails.
        for (int n = 0; mc.isRunning() && n < 5000; n++) {
            c.client.tick();
        }
        assertFalse(mc.isRunning(), "the tour did not end");
        File shots = dir.resolve("screenshots").toFile();
        // File.list returns null when the folder is missing, and List.of then throws
        // NullPointerException.
        List<String> names = List.of(shots.list());
        for (String name : List.of("roguelite_00_choix_de_classe.png", "roguelite_08d_coffre_recompense.png",
                "roguelite_04_theme_etage21.png", "roguelite_06_boss_phase2.png", "roguelite_07_recap_fin_de_run.png")) {
            assertTrue(names.contains(name), names::toString);
            // ImageIO.read returns null for a file it cannot decode, so this checks that each PNG
            // is a readable image and not only present.
            assertNotNull(ImageIO.read(new File(shots, name)), name);
        }
    }
}
