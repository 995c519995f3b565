// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    /** The game folder: system property roguelite.gamedir, else the working directory. */
    public Path get() {
        return Path.of(System.getProperty("roguelite.gamedir", System.getProperty("user.dir"))).toAbsolutePath().normalize();
    }
}
