// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

/** Draws a fresh frame and writes the frame buffer as a PNG. */
public final class Screenshot {
    private Screenshot() {}

    /** Into gameDirectory/screenshots/name (a timestamped name when null); the outcome goes to the callback. */
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        // A timestamp name already in use is overwritten, where Minecraft adds a numbered suffix.
        if (name == null) name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png";
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            grab(file, target);
            // Literal English text, where Minecraft sends a translatable message that links the
            // file.
            callback.accept(Component.literal("Saved screenshot as " + name));
        } catch (UncheckedIOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getCause().getMessage()));
        }
    }

    /** Into the given file. */
    public static void grab(File file, RenderTarget target) {
        Minecraft.getInstance().render();
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            ImageIO.write(target.image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
