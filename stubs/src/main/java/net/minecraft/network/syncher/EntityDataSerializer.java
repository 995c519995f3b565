// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy safe to store; immutable values are returned as they are. */
    default T copy(T value) { return value; }
}
