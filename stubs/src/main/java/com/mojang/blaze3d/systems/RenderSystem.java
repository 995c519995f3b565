// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.blaze3d.systems;

/** Render state switches; the stand-in's 2D drawing always blends, so these change nothing. */
public final class RenderSystem {
    private RenderSystem() {}
    /**
     * Minecraft's version enables GL blending.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
}
