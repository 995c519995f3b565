// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}
    /** The side being run; the start that boots the game sets it. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
