// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.level.material;

/** A colour for maps: an RGB value. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    /**
     * These RGB values are not Minecraft's own map colours, and no colour id is kept.
     */
    public static final MapColor STONE = new MapColor(0x777777);
    public static final MapColor WOOD = new MapColor(0x8B6A3E);
    public static final MapColor METAL = new MapColor(0xAAAAAA);
    public static final MapColor GOLD = new MapColor(0xE6C84A);
    public static final MapColor COLOR_RED = new MapColor(0x9A3030);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7A3FB0);

    public final int col;

    private MapColor(int col) { this.col = col; }
}
