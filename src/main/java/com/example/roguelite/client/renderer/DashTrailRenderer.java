/*
 * Draws dash trails on the client and ages them. The tick handler advances DashTrailData once per
 * unpaused client tick. The render handler takes a snapshot during one world stage, turns each
 * live trail into five height-offset ribbons, and flushes them in one batch. streak builds each
 * ribbon as two opposite-wound quads facing the camera, and vertex writes world-space points
 * through the camera-relative matrix.
 */
package com.example.roguelite.client.renderer;

import com.example.roguelite.client.DashTrailData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws every recent dash as lilac fullbright streaks at body height, from where the dash started
 * to where it ended. The streaks are bright at the end point, fade to nothing at the start, and the
 * tail slides toward the head as the trail ages.
 */
public class DashTrailRenderer {

    /** Streak heights above the feet, in blocks. */
    private static final float[] HEIGHTS = {0.25f, 0.6f, 0.95f, 1.3f, 1.65f};
    /** Half width of a streak, in blocks. */
    private static final float HALF_WIDTH = 0.09f;
    /** Lilac, the colour of the dash ghosts. */
    private static final float R = 0.69f, G = 0.56f, B = 1.0f;

    /** Ages the trails once per client tick, skipped while paused. */
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // Pausing also stops the ages, so trails do not vanish behind the pause screen.
        if (Minecraft.getInstance().isPaused())
            return;
        DashTrailData.tick();
    }

    /** Only AFTER_PARTICLES draws, so the trails are drawn once a frame. */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for every stage, so without this check the trails would be drawn several
        // times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        // The loop below reads only the snapshot.
        List<DashTrailData.Trail> trails = DashTrailData.snapshot();
        if (trails.isEmpty())
            return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = event.getCamera().getPosition();
        // Passed false, so the partial tick keeps running even when the game ticks are frozen.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Lightning is untextured and takes vertex colour with alpha, which is all vertex()
        // writes.
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());

        pose.pushPose();
        // Trail points are world coordinates, so shifting by the camera position makes the pose
        // matrix camera-relative.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        for (DashTrailData.Trail t : trails) {
            // life runs from 0 at spawn to 1 at LIFE ticks; the partial tick keeps the fade smooth
            // between ticks.
            float life = (t.age + partial) / DashTrailData.LIFE;
            // A blocked dash has no path to draw.
            if (life >= 1f || t.from.distanceToSqr(t.to) < 0.25)
                continue;
            float fade = 1f - life;
            // The tail catches up with the head over the trail's life.
            Vec3 tail = t.from.lerp(t.to, life * 0.8);
            // Alpha per streak: at life 0.5, fade is 0.5; the streak at 0.25 gets 0.5 × (1 − 0.35)
            // = 0.325, and the one at 0.95 gets the full 0.5. The tail point is then 40 % of the
            // way to the end.
            for (float h : HEIGHTS) {
                // The middle streaks are the brightest.
                float a = fade * (1f - Math.abs(h - 0.95f) * 0.5f);
                streak(vc, m, tail.add(0, h, 0), t.to.add(0, h, 0), cam, a);
            }
        }

        pose.popPose();
        // Flushed here so the quads draw during this stage.
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * One camera-facing ribbon from p0 (transparent) to p1 (alpha a), wound both ways so it shows
     * from either side.
     */
    private static void streak(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 cam, float a) {
        // Crossing the streak direction with the direction from its midpoint to the camera gives a
        // vector perpendicular to both, so the ribbon's width faces the viewer.
        Vec3 side = p1.subtract(p0).cross(cam.subtract(p0.add(p1).scale(0.5)));
        if (side.lengthSqr() < 1e-8)
            return; // viewed end-on
        // The ribbon ends up 2 × 0.09 = 0.18 blocks wide.
        side = side.normalize().scale(HALF_WIDTH);
        // The first four vertices form one quad; the last four repeat it in reverse order, so one
        // of the two faces toward the camera whatever culling applies.
        vertex(vc, m, p0.add(side), 0f);
        vertex(vc, m, p0.subtract(side), 0f);
        vertex(vc, m, p1.subtract(side), a);
        vertex(vc, m, p1.add(side), a);
        vertex(vc, m, p1.add(side), a);
        vertex(vc, m, p1.subtract(side), a);
        vertex(vc, m, p0.subtract(side), 0f);
        vertex(vc, m, p0.add(side), 0f);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float alpha) {
        // Positions are cast to float after going through the camera-shifted matrix, so the values
        // stay small near the camera.
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(R, G, B, alpha);
    }
}
