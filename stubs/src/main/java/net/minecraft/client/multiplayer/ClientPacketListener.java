// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** The client's connection to the integrated server: here only the player list. */
public class ClientPacketListener {
    private final MinecraftServer server;
    public ClientPacketListener(MinecraftServer server) { this.server = server; }

    public PlayerInfo getPlayerInfo(UUID id) {
        return server.getPlayerList().getPlayer(id) == null ? null : new PlayerInfo(id);
    }
}
