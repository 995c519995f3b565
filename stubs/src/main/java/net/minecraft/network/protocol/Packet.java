// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.protocol;

/** Something sent over a connection; T is the listener side that receives it. */
public interface Packet<T> {
}
