// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Listener type is Object here; Minecraft's packet is a Packet<ClientGamePacketListener>.
 */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
