// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
