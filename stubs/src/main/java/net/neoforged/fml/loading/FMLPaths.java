// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    /** The game folder: the working directory. */
    public Path get() {
        // NeoForge instead takes GAMEDIR from the launcher's game directory.
        return Path.of("").toAbsolutePath();
    }
}
