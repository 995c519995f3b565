// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.blaze3d.platform;

/** The game window: a fixed size in pixels and a GUI scale. */
public class Window {
    private static long windows;
    private final int width, height, scale;
    private final long handle = ++windows;

    public Window(int width, int height, int scale) { this.width = width; this.height = height; this.scale = scale; }

    /** The handle the GLFW stand-in knows this window by (no native window exists). */
    public long getWindow() { return handle; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return scale; }
    /**
     * Cuts fractions; Minecraft rounds a fractional scaled size up.
     */
    public int getGuiScaledWidth() { return width / scale; }
    public int getGuiScaledHeight() { return height / scale; }
}
