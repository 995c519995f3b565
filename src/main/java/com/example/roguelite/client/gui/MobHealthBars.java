/*
 * Draws a floating health bar over each living, visible monster in the dungeon dimension within 32
 * blocks of the camera, skipping the two boss types. In the after-particles render stage it walks
 * the client's renderable entities, builds each bar in a camera-facing pose, and writes untextured
 * quads into one shared text-background buffer that is flushed once at the end. quad and vertex
 * emit the geometry and color picks the fill from the health ratio.
 */
package com.example.roguelite.client.gui;

import com.example.roguelite.dungeon.DungeonDimension;
import com.example.roguelite.entity.boss.DungeonBossEntity;
import com.example.roguelite.entity.boss.RuneGolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Barres de vie au-dessus des monstres du donjon, tournées vers la caméra. Les boss ont déjà leur
 * barre en haut de l'écran et n'en ont pas ici.
 */
public class MobHealthBars {

    /** Bars are drawn up to 32 blocks from the camera. */
    private static final double MAX_DIST_SQR = 32 * 32;
    /** Bar size in bar pixels; 40 px at the scale below is one block. */
    private static final float HALF_W = 20f;
    /**
     * Bar thickness in bar pixels: 3 × 0.025 = 0.075 block.
     */
    private static final float H = 3f;
    private static final float SCALE = 0.025f;

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame, so drawing in one stage gives a single pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !DungeonDimension.is(mc.level)) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        // Fraction of the current tick, so bars follow the smoothed render position instead of
        // jumping once per tick.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = null;

        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof Monster mob) || !mob.isAlive() || mob.isInvisible()
                    || mob instanceof DungeonBossEntity || mob instanceof RuneGolemEntity) continue;
            Vec3 p = mob.getPosition(partial);
            // Squared distances are compared to avoid a square root per monster.
            if (p.distanceToSqr(cam) > MAX_DIST_SQR) continue;
            // The buffer is asked for only once a bar is drawn.
            if (vc == null) vc = buffers.getBuffer(RenderType.textBackground());
            // Clamped to 0..1 so the split point never leaves the bar.
            float ratio = Mth.clamp(mob.getHealth() / mob.getMaxHealth(), 0f, 1f);

            pose.pushPose();
            // Just under the name tag height, so elite names and bleed stacks stay readable.
            pose.translate(p.x - cam.x, p.y + mob.getBbHeight() + 0.3 - cam.y, p.z - cam.z);
            pose.mulPose(camera.rotation()); // toujours face au joueur
            // The negative Y flips the axis so bar y grows downward like screen pixels, and 0.025
            // maps bar pixels to blocks.
            pose.scale(SCALE, -SCALE, SCALE);
            Matrix4f m = pose.last().pose();
            // Example: ratio 0.25 gives −20 + 40 × 0.25 = −10, so the fill covers x −20..−10 and
            // the missing part −10..20.
            float split = -HALF_W + 2 * HALF_W * ratio;
            // Dark frame, then the filled part and the missing part side by side, so no quad
            // overlaps another.
            quad(vc, m, -HALF_W - 1, -1, HALF_W + 1, 0, 0xE0000000);
            quad(vc, m, -HALF_W - 1, H, HALF_W + 1, H + 1, 0xE0000000);
            quad(vc, m, -HALF_W - 1, 0, -HALF_W, H, 0xE0000000);
            quad(vc, m, HALF_W, 0, HALF_W + 1, H, 0xE0000000);
            // The ratio checks skip zero-width quads at empty or full health.
            if (ratio > 0f) quad(vc, m, -HALF_W, 0, split, H, color(ratio));
            if (ratio < 1f) quad(vc, m, split, 0, HALF_W, H, 0xB0301818);
            pose.popPose();
        }
        // Flushed only when at least one bar was added, so frames with no bars never touch the
        // batch.
        if (vc != null) buffers.endBatch(RenderType.textBackground());
    }

    /** Vert au-dessus de 50 %, orange au-dessus de 25 %, rouge en dessous. */
    private static int color(float ratio) {
        // The thresholds are strict: exactly 0.5 is orange and exactly 0.25 is red.
        return ratio > 0.5f ? 0xFF3CD23C : ratio > 0.25f ? 0xFFFFA53A : 0xFFE03030;
    }

    /** A full-bright quad, wound both ways so it shows from either side. */
    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, int argb) {
        // The corners go x0y0, x0y1, x1y1, x1y0 and then back in reverse, giving two quads of
        // opposite winding; back-face culling would otherwise hide the bar from one side.
        vertex(vc, m, x0, y0, argb);
        vertex(vc, m, x0, y1, argb);
        vertex(vc, m, x1, y1, argb);
        vertex(vc, m, x1, y0, argb);
        vertex(vc, m, x1, y0, argb);
        vertex(vc, m, x1, y1, argb);
        vertex(vc, m, x0, y1, argb);
        vertex(vc, m, x0, y0, argb);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, int argb) {
        vc.addVertex(m, x, y, 0f).setColor(argb).setLight(0xF000F0);
    }
}
