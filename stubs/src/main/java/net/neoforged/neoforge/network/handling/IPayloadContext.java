// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sender; on the client the local player. */
    Player player();
    /** Runs the task on the receiving side's main thread, at its next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
    PacketFlow flow();
}
