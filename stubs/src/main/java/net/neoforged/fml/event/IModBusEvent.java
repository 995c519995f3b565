// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.fml.event;

/** Marker of events posted on a mod's own bus. */
public interface IModBusEvent {
}
