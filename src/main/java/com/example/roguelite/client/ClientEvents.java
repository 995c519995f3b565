/*
 * Client-side game-bus handlers: each GUI frame draws the three mod overlays, each client tick
 * wipes cached run data once the player is outside the dungeon, the chat layer is hidden while the
 * stats panel shows, and key events turn queued artifact-key presses into selection changes or
 * activation packets.
 */
package com.example.roguelite.client;

import com.example.roguelite.artifact.ArtifactType;
import com.example.roguelite.client.gui.ArtifactHudOverlay;
import com.example.roguelite.client.gui.PlayerStatsOverlay;
import com.example.roguelite.client.gui.VeilOverlay;
import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.network.C2SActivateArtifactPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/** Клиент: оверлеи HUD, сброс данных забега вне подземелья и клавиши артефактов. */
public final class ClientEvents {

    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        // All three overlays get the same partial tick and draw in this order, so later ones paint
        // over earlier ones.
        VeilOverlay.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true));
        PlayerStatsOverlay.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true));
        ArtifactHudOverlay.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true));
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // Вне подземелья сбрасываем клиентские данные забега.
        Minecraft mc = Minecraft.getInstance();
        boolean inDungeon = mc.level != null && DungeonDimension.is(mc.level);
        // Clearing runs only while some run data is still set, so it happens once after leaving
        // rather than every tick; damage numbers are cleared with the rest but are not part of
        // this check.
        if (!inDungeon && (ClientStatsData.isInRun() || !ClientArtifactData.getOwned().isEmpty() || DungeonMapData.get() != null)) {
            ClientStatsData.clear();
            ClientArtifactData.clear();
            DungeonMapData.set(null);
            DamageNumberData.clear();
        }
    }

    @SubscribeEvent
    public void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // Скрываем чат, пока панель статистики показана.
        if (event.getName().equals(VanillaGuiLayers.CHAT) && PlayerStatsOverlay.isShowing()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or with a screen open, presses are left queued in the key bindings and
        // handled on a later key event.
        if (mc.player == null || mc.screen != null) return;
        if (!ClientStatsData.isInRun()) { // клавиши работают только в активном забеге
            // Presses outside a run are dropped here, or they would fire on the first key in the next run.
            while (ModKeyBindings.ARTIFACT_SWITCH.consumeClick() || ModKeyBindings.ARTIFACT_USE.consumeClick()) { }
            return;
        }

        // Переключить выбранный артефакт.
        while (ModKeyBindings.ARTIFACT_SWITCH.consumeClick()) {
            ClientArtifactData.cycleSelectedArtifact();
        }

        // Активировать выбранный артефакт.
        while (ModKeyBindings.ARTIFACT_USE.consumeClick()) {
            ArtifactType selected = ClientArtifactData.getSelectedArtifact();
            // Passive artifacts and an empty selection send nothing; a missing cooldown entry
            // counts as 0, that is, ready.
            if (selected != null && !selected.isPassive()) {
                int cd = ClientArtifactData.getCooldowns().getOrDefault(selected, 0);
                if (cd <= 0) {
                    // The local cooldown map is not changed here, so several use presses queued in
                    // one event can each send a packet.
                    PacketDistributor.sendToServer(new C2SActivateArtifactPayload(selected));
                }
            }
        }
    }
}
