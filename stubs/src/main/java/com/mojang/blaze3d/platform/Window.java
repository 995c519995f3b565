// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.blaze3d.platform;

/** The game window: a fixed size in pixels and a GUI scale. */
public class Window {
    private final int width, height, scale;

    public Window(int width, int height, int scale) { this.width = width; this.height = height; this.scale = scale; }

    /** The native handle; the stand-in has no native window. */
    public long getWindow() { return 1L; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return scale; }
    public int getGuiScaledWidth() { return width / scale; }
    public int getGuiScaledHeight() { return height / scale; }
}
