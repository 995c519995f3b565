// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.chat;

/** What a component says by itself, without its siblings. */
public interface ComponentContents {
    /**
     * Minecraft's resolve takes a command source and returns a component, not text.
     */
    String resolve();
}
