// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payload types, and in-memory delivery between the integrated server and the client:
 * every payload is encoded with its STREAM_CODEC and decoded again before its handler runs.
 */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    /** The console's own player on the server side (set by the single-player start). */
    public static volatile Supplier<ServerPlayer> localServerPlayer = () -> null;

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> client, IPayloadHandler<T> server, String version) {}

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> client, IPayloadHandler<T> server, String version) {
        if (PAYLOADS.containsKey(type.id()))
            throw new IllegalStateException("Payload type " + type.id() + " is already registered");
        PAYLOADS.put(type.id(), new Entry<>(codec, client, server, version));
    }

    /** Forgets every registration (before the mod is loaded again in the same JVM). */
    public static synchronized void clear() { PAYLOADS.clear(); }

    /** Whether the payload's type is registered for the given direction. */
    public static synchronized boolean hasChannel(CustomPacketPayload payload, PacketFlow flow) {
        Entry<?> e = PAYLOADS.get(payload.type().id());
        return e != null && (flow.isClientbound() ? e.client() : e.server()) != null;
    }

    /** To a client: its player for IPayloadContext.player(), its executor for the work it queues. */
    public static void handleClientbound(CustomPacketPayload payload, Player clientPlayer, Consumer<Runnable> clientExecutor) {
        deliver(payload, PacketFlow.CLIENTBOUND, clientPlayer, clientExecutor);
    }

    public static void handleServerbound(ServerPlayer sender, CustomPacketPayload payload) {
        if (sender == null) throw new IllegalStateException("No server player to send " + payload.type().id() + " from");
        deliver(payload, PacketFlow.SERVERBOUND, sender, task -> sender.server.execute(task));
    }

    /**
     * Hands the payload over within this JVM: it is encoded into a fresh buffer and decoded again,
     * and the copy goes to the handler at once on the calling thread, while NeoForge writes
     * packets to a connection and decodes them on the receiving end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, PacketFlow flow, Player player,
            Consumer<Runnable> executor) {
        Entry<T> e;
        synchronized (NetworkRegistry.class) { e = (Entry<T>) PAYLOADS.get(payload.type().id()); }
        IPayloadHandler<T> handler = e == null ? null : flow.isClientbound() ? e.client() : e.server();
        if (handler == null)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent " + (flow.isClientbound() ? "to the client" : "to the server"));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        e.codec().encode(buf, (T) payload);
        T copy = e.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
        handler.handle(copy, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public PacketFlow flow() { return flow; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                executor.accept(() -> {
                    try { task.run(); done.complete(null); } catch (RuntimeException | Error ex) { done.completeExceptionally(ex); throw ex; }
                });
                return done;
            }
        });
    }
}
