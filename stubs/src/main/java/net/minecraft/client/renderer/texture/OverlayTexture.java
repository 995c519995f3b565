// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates: u (white flash) and v (red hurt tint). */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);
    private OverlayTexture() {}
    public static int pack(int u, int v) { return u | v << 16; }
    public static int u(float f) { return (int) (f * 15.0F); }
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
