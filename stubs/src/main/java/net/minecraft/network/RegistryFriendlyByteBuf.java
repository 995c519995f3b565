// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network;

/** The buffer payloads are written to; the stand-in's registries are global, so it adds nothing. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
