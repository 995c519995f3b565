// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer;

/** Packed light: block light (0-15) and sky light (0-15), each shifted 4 bits into its own 16-bit half. */
public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    private LightTexture() {}
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }
}
