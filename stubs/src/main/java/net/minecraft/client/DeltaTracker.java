// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client;

/** The fraction of a tick elapsed when a frame is drawn. */
@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker of(float partialTick) { return b -> partialTick; }
}
