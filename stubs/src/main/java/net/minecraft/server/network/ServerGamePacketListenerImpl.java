// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * A player's connection, in memory. Payloads, chat, action bar and titles go to the client playing on it, if
 * any; the text lines are also printed through {@link #console} when a start sets it (named after the player
 * unless it is the console's own).
 * A mock connection (game-test players) only records what it is sent.
 */
public class ServerGamePacketListenerImpl {
    /** Where non-mock connections print text lines; null prints nothing. */
    public static Consumer<String> console;
    /** The client playing on this connection, if any (set by that client). */
    public Client client;
    public final MinecraftServer server;
    public final ServerPlayer player;
    private final boolean mock;
    /** Everything a mock connection was sent, in order. */
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this(server, player, false);
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, boolean mock) {
        this.server = server;
        this.player = player;
        this.mock = mock;
    }

    public boolean isMock() {
        return mock;
    }

    /** Whether a client listens on the payload's channel: no client behind a mock. */
    public boolean hasChannel(CustomPacketPayload payload) {
        // The payload is ignored here, so every non-mock connection claims every channel; NeoForge
        // checks the channels the client negotiated.
        return !mock;
    }

    public void send(Packet<?> packet) {
        if (mock) {
            sent.add(packet);
            return;
        }
        // Only custom payloads, titles and subtitles have an effect here; every other packet is
        // dropped, while the game sends every packet to the client.
        if (packet instanceof ClientboundCustomPayloadPacket p) {
            if (client != null) client.payload(p.payload());
        } else if (packet instanceof ClientboundSetTitleTextPacket t) {
            print("title", t.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket t) {
            print("subtitle", t.text());
        }
    }

    /** A system message to the player: chat, or the action bar when overlay is true. */
    public void systemMessage(Component message, boolean overlay) {
        if (mock) {
            sent.add(message);
        } else {
            print(overlay ? "actionbar" : "chat", message);
        }
    }

    private void print(String kind, Component text) {
        boolean local = NetworkRegistry.localServerPlayer != null && NetworkRegistry.localServerPlayer.get() == player;
        if (client != null) {
            client.text(kind, text);
        }
        if (console != null) {
            console.accept("[" + kind + (local ? "" : " " + player.getScoreboardName()) + "] " + text.getString());
        }
    }

    /** A client behind a connection: told of the payloads and of the chat, action bar and title lines sent to it. */
    public interface Client {
        void payload(CustomPacketPayload payload);

        void text(String kind, Component text);
    }
}
