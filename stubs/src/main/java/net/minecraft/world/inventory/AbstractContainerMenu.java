// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.world.inventory;

/** A container screen's server side; the stand-in has no client to sync, so these do nothing. */
public abstract class AbstractContainerMenu {
    public void broadcastChanges() {}
    public void sendAllDataToRemote() {}
}
