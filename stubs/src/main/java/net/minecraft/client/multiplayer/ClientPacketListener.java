// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's connection to the integrated server, as its player: the player list, payloads sent. */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(CustomPacketPayload payload) { NetworkRegistry.handleServerbound(player, payload); }

    public PlayerInfo getPlayerInfo(UUID id) {
        // Built fresh per call from the server's list; the game keeps one per tab-list entry.
        return server.getPlayerList().getPlayer(id) == null ? null : new PlayerInfo(id);
    }
}
