// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired on NeoForge.EVENT_BUS before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {}
    public static class Post extends ClientTickEvent {}
}
