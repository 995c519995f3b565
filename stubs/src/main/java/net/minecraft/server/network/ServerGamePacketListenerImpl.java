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
 * A player's connection, in memory. Payloads for the local client's player go to the client side;
 * chat, action bar and titles are printed through {@link #console} when a start sets it.
 * A mock connection (game-test players) only records what it is sent.
 */
public class ServerGamePacketListenerImpl {
    /** Where non-mock connections print text lines; null prints nothing. */
    public static Consumer<String> console;
    /** The local client's chat, action bar and titles (kind, text), set by the client. */
    public static java.util.function.BiConsumer<String, Component> client;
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
        return !mock;
    }

    public void send(Packet<?> packet) {
        if (mock) {
            sent.add(packet);
            return;
        }
        if (packet instanceof ClientboundCustomPayloadPacket p) {
            if (NetworkRegistry.localServerPlayer != null && NetworkRegistry.localServerPlayer.get() == player) {
                NetworkRegistry.handleClientbound(p.payload());
            }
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
        if (local && client != null) {
            client.accept(kind, text);
        }
        if (console != null) {
            console.accept("[" + kind + (local ? "" : " " + player.getScoreboardName()) + "] " + text.getString());
        }
    }
}
