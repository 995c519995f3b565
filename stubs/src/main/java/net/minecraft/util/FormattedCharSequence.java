// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.util;

/** Text ready to draw; here simply the plain string. */
public interface FormattedCharSequence {
    String text();
    static FormattedCharSequence forward(String s) { return () -> s; }
}
