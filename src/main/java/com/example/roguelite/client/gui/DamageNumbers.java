/*
 * Floating damage numbers drawn in the world. A client tick handler ages the shared
 * DamageNumberData entries, skipping paused ticks. A render handler draws a snapshot once per
 * frame at the after-particles stage. Each entry's progress through its life drives its lift,
 * critical-hit pop, size and fade before it is billboarded and drawn.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.client.DamageNumberData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Floating world-space damage numbers: they drift upward while fading,
 * billboarded toward the camera.
 */
public class DamageNumbers {
    /**
     * Lifetime in ticks, both for ageing entries in DamageNumberData.tick and for normalizing
     * progress when drawing.
     */
    private static final int LIFETIME = 24;

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        if (net.minecraft.client.Minecraft.getInstance().isPaused()) return;
        DamageNumberData.tick(LIFETIME);
    }

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        List<DamageNumberData.Entry> entries = DamageNumberData.snapshot();
        if (entries.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        for (DamageNumberData.Entry e : entries) {
            // Partial tick smooths motion between ticks, e.g. age 12 plus partial 0.5 gives t =
            // 12.5 / 24 ≈ 0.52.
            float t = Mth.clamp((e.age + partial) / (float) LIFETIME, 0f, 1f); // 0..1 life
            if (t >= 1f) continue;
            // Ease-out curve, e.g. t = 0.5 gives 0.7 * (1 - 0.25) = 0.525 blocks of lift.
            float rise = 0.7f * (1f - (1f - t) * (1f - t)); // ease-out lift
            // A crit starts at 1.54x size at t = 0 and shrinks linearly to 1x by t = 0.18.
            float pop = (e.crit && t < 0.18f) ? 1f + (0.18f - t) * 3f : 1f; // big→settle on crit
            float scale = (e.crit ? 0.045f : 0.03f) * pop;
            // Fades over the last 35% of life, e.g. t = 0.8 gives 255 * 0.2 / 0.35 ≈ 145.
            int alpha = t > 0.65f ? (int) (255f * (1f - t) / 0.35f) : 255;
            alpha = Math.max(8, alpha);
            int rgb = color(e.kind, e.crit);
            int color = (alpha << 24) | rgb;
            String text = format(e.amount);

            pose.pushPose();
            // Positions are offset by the camera because drawing happens relative to it.
            pose.translate(e.x - cam.x + e.drift, e.y + rise - cam.y, e.z - cam.z);
            pose.mulPose(camera.rotation()); // always face the player
            pose.scale(scale, -scale, scale); // flip Y for GUI font, world-scaled
            // The x offset of half the text width centers it; 0xF000F0 is full-brightness packed
            // light.
            font.drawInBatch(text, -font.width(text) / 2f, 0f, color, true,
                    pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            pose.popPose();
        }
        // Flushes every batched string in one draw after the loop.
        buffers.endBatch();
    }

    static int color(int kind, boolean crit) {
        return switch (kind) {
            case 1 -> crit ? 0x2F5FE0 : 0x5AB4FF;
            case 2 -> crit ? 0xA8A8A8 : 0xFFFFFF;
            default -> crit ? 0xD05A00 : 0xFFA53A;
        };
    }

    /**
     * Values of 1 and above round to whole numbers (2.6 → "3"); smaller ones keep one decimal
     * (0.46 → "0.5").
     */
    static String format(float amount) {
        if (amount >= 1f) return Integer.toString(Math.round(amount));
        return Float.toString(Math.round(amount * 10f) / 10f); // one decimal below 1
    }
}
