// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft;

/** Text colours (RGB) and formats (no colour). */
public enum ChatFormatting {
    DARK_GREEN(0x00AA00), DARK_RED(0xAA0000), DARK_PURPLE(0xAA00AA), GOLD(0xFFAA00), GRAY(0xAAAAAA),
    DARK_GRAY(0x555555), BLUE(0x5555FF), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55), WHITE(0xFFFFFF), OBFUSCATED(null), BOLD(null), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }
    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
}
