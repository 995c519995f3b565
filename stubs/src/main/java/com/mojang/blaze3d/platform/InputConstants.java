// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Key codes and the set of keys held down (fed by Minecraft.keyPress). */
public final class InputConstants {
    public static final int KEY_TAB = 258;
    public static final Set<Integer> PRESSED = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    /**
     * Ignores the window argument; Minecraft asks GLFW instead.
     */
    public static boolean isKeyDown(long window, int key) { return PRESSED.contains(key); }
}
