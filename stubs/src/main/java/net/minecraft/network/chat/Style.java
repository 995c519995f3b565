// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour (RGB, or null) and the bold/italic/obfuscated flags. */
public record Style(Integer color, boolean bold, boolean italic, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false);

    public Style applyFormat(ChatFormatting f) {
        if (f.isColor()) return new Style(f.getColor(), bold, italic, obfuscated);
        return switch (f) {
            case BOLD -> new Style(color, true, italic, obfuscated);
            case ITALIC -> new Style(color, bold, true, obfuscated);
            default -> new Style(color, bold, italic, true);
        };
    }
    public Style withColor(int rgb) { return new Style(rgb, bold, italic, obfuscated); }
    public Integer getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isItalic() { return italic; }
    public boolean isObfuscated() { return obfuscated; }
}
