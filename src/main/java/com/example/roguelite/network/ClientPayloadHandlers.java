/*
 * Client-side receivers for server packets. Each one either opens a screen built from the
 * payload's values or updates a client-side data cache. Every handler defers its work through the
 * context's enqueueWork, so screen changes and cache writes run on the client main thread instead
 * of the network thread.
 */
package com.example.roguelite.network;

import com.example.roguelite.client.ClientArtifactData;
import com.example.roguelite.client.ClientStatsData;
import com.example.roguelite.client.gui.ArtifactChoiceScreen;
import com.example.roguelite.client.gui.AugmentChoiceScreen;
import com.example.roguelite.client.gui.ClassSelectionScreen;
import com.example.roguelite.client.gui.PermanentShopScreen;
import com.example.roguelite.client.gui.RunEndScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {}

    /**
     * The payload's rerolls value is passed to the screen along with the choices.
     */
    public static void handleOpenAugmentScreenOnClient(S2COpenAugmentScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new AugmentChoiceScreen(
                payload.choices(),
                payload.rerolls()
        )));
    }

    public static void handleOpenRunEndScreenOnClient(S2COpenRunEndScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // 本局结束，清空客户端缓存的属性与神器数据
            ClientStatsData.clear();
            ClientArtifactData.clear();
            Minecraft.getInstance().setScreen(new RunEndScreen(payload));
        });
    }

    public static void handleSyncPlayerStatsOnClient(S2CSyncPlayerStatsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientStatsData.update(payload));
    }

    public static void handleOpenArtifactScreenOnClient(S2COpenArtifactScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new ArtifactChoiceScreen(payload.choices())));
    }

    public static void handleSyncArtifactOnClient(S2CSyncArtifactPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientArtifactData.update(payload));
    }

    public static void handleOpenPermanentShopOnClient(S2COpenPermanentShopPayload payload, IPayloadContext context) {
        // Arguments are positional, so their order must match the PermanentShopScreen constructor.
        // Adding a field means updating the payload, this call and the screen together.
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new PermanentShopScreen(
                payload.coins(),
                payload.coinBonusLevel(), payload.reviveLevel(),
                payload.armorLevel(), payload.healthLevel(), payload.critLevel(),
                payload.hasArtifact(), payload.archerUnlocked(),
                payload.chadUnlocked(), payload.rerollLevel()
        )));
    }

    public static void handleOpenClassSelectionOnClient(S2COpenClassSelectionPayload payload, IPayloadContext context) {
        // The three unlock flags are passed to the screen unchanged, in constructor order.
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new ClassSelectionScreen(
                payload.archerUnlocked(),
                payload.chadUnlocked(),
                payload.cactusUnlocked()
        )));
    }
}
