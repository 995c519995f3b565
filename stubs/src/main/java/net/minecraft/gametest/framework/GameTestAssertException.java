// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
