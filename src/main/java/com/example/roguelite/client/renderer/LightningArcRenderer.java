package com.example.roguelite.client.renderer;

import com.example.roguelite.client.LightningArcData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws every active lightning arc as jittering fullbright bolt segments. Each segment's zigzag
 * is rebuilt every frame from a seed that only changes once per tick, giving the bolt its crackle.
 */
public class LightningArcRenderer {

    /** Draw lifetime of a segment, ticks. */
    private static final float LIFETIME = 9f;

    /** Glow-to-core layers: {width, r, g, b, alpha}. */
    private static final float[][] LAYERS = {
            {0.130f, 0.20f, 0.40f, 1.00f, 0.35f}, // glow
            {0.060f, 0.55f, 0.80f, 1.00f, 0.75f}, // mid
            {0.022f, 1.00f, 1.00f, 1.00f, 1.00f}, // white core
    };

    /** Advances the arc clock once per client tick, skipped while paused. */
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().isPaused())
            return;
        LightningArcData.tick();
    }

    /**
     * Runs once per render stage, so every stage other than AFTER_PARTICLES must return early or
     * the arcs would be drawn several times a frame. An empty snapshot returns before any buffer
     * is requested.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        List<LightningArcData.Arc> arcs = LightningArcData.snapshot();
        if (arcs.isEmpty())
            return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());

        pose.pushPose();
        // Shifts the pose by the camera position so that the world-space points below can be
        // passed to the vertices unchanged.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        for (LightningArcData.Arc arc : arcs) {
            // Adding the partial tick keeps the stagger and the fade smooth between ticks, while
            // arc.age alone drives the per-tick seed.
            float age = arc.age + partial;
            for (int s = 0; s < arc.points.size() - 1; s++) {
                // Each later segment starts 2 ticks behind the one before it. For example, segment
                // 2 is drawn from age 4 to age 13 with a LIFETIME of 9.
                float local = age - s * LightningArcData.HOP_TICKS; // 2-tick stagger head → tail
                if (local < 0f || local > LIFETIME)
                    continue;

                float t = local / LIFETIME;
                // No gradual fade-in: full brightness for the first quarter, then a linear fade;
                // the flicker changes once per tick.
                float fade = t < 0.25f ? 1f : 1f - (t - 0.25f) / 0.75f;
                // The seed uses the integer arc.age, so every frame within a tick rebuilds the
                // same shape. All later draws take values from this rng in a fixed order, so
                // reordering those calls changes the shapes.
                Random rng = new Random(arc.seed * 31L + s * 7919L + arc.age); // stable within a tick
                float flicker = 0.65f + 0.35f * rng.nextFloat();

                Vec3 a = arc.points.get(s);
                Vec3 b = arc.points.get(s + 1);
                List<Vec3> main = zigzag(a, b, 0.32, rng);
                drawPolyline(vc, m, main, cam, fade * flicker, 1.0f);

                // Two short side branches forking off the main bolt.
                for (int f = 0; f < 2; f++) {
                    // zigzag always returns at least 4 points, so this picks an interior point
                    // between index 1 and size-2. Math.max keeps the nextInt bound positive.
                    Vec3 from = main.get(1 + rng.nextInt(Math.max(1, main.size() - 2)));
                    Vec3 dir = new Vec3(rng.nextGaussian(), rng.nextGaussian() * 0.6, rng.nextGaussian())
                            .normalize().scale(0.45 + rng.nextDouble() * 0.45);
                    drawPolyline(vc, m, zigzag(from, from.add(dir), 0.12, rng), cam, fade * flicker * 0.7f, 0.6f);
                }

                // Short flash at the segment's end while it is fresh, and at the arc's start on
                // the first segment.
                if (local < 4f) {
                    burst(vc, m, b, cam, (1f - local / 4f) * flicker, rng);
                }
                if (s == 0 && local < 4f) {
                    burst(vc, m, a, cam, (1f - local / 4f) * flicker, rng);
                }
            }
        }

        pose.popPose();
        // Flushes the lightning batch here, once all arcs have been added.
        buffers.endBatch(RenderType.lightning());
    }

    /**
     * Jagged line from a to b: each interior point is pushed sideways by a Gaussian amount under
     * a sine envelope, producing the bolt shape.
     */
    private static List<Vec3> zigzag(Vec3 a, Vec3 b, double amp, Random rng) {
        Vec3 d = b.subtract(a);
        double len = d.length();
        // Uses 4 subdivisions per block with a minimum of 3. For example, a 2-block segment gives
        // 8 subdivisions and 9 points.
        int n = Math.max(3, (int) (len * 4));
        Vec3 dir = d.normalize();
        // Picks a reference axis that is not nearly parallel to dir, so the cross products below
        // do not collapse toward zero.
        Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 p1 = dir.cross(up).normalize();
        Vec3 p2 = dir.cross(p1).normalize();
        List<Vec3> pts = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            double k = (double) i / n;
            double env = Math.sin(Math.PI * k) * amp; // gentler at the pinned endpoints
            Vec3 p = a.add(d.scale(k));
            // The endpoints are never offset, so consecutive segments and branches stay joined.
            if (i > 0 && i < n) {
                p = p.add(p1.scale(rng.nextGaussian() * env))
                        .add(p2.scale(rng.nextGaussian() * env));
            }
            pts.add(p);
        }
        return pts;
    }

    /** A small 5-spoke burst at a strike point. */
    private static void burst(VertexConsumer vc, Matrix4f m, Vec3 at, Vec3 cam, float bright, Random rng) {
        for (int i = 0; i < 5; i++) {
            Vec3 dir = new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian())
                    .normalize().scale(0.25 + rng.nextDouble() * 0.3);
            drawPolyline(vc, m, List.of(at, at.add(dir)), cam, bright, 0.8f);
        }
    }

    /** Draws a bolt as a chain of camera-facing ribbon quads across glow/mid/core layers. */
    private static void drawPolyline(VertexConsumer vc, Matrix4f m, List<Vec3> pts, Vec3 cam, float bright,
            float widthScale) {
        // Skips near-invisible lines so they add no vertices.
        if (bright <= 0.01f)
            return;
        for (float[] layer : LAYERS) {
            float w = layer[0] * widthScale;
            float alpha = Mth.clamp(layer[4] * bright, 0, 1);
            for (int i = 0; i < pts.size() - 1; i++) {
                Vec3 p0 = pts.get(i), p1 = pts.get(i + 1);
                Vec3 dir = p1.subtract(p0);
                Vec3 toCam = cam.subtract(p0.add(p1).scale(0.5));
                // Perpendicular to both the segment and the view direction, so each quad faces the
                // camera.
                Vec3 side = dir.cross(toCam);
                if (side.lengthSqr() < 1e-8)
                    continue; // viewed end-on
                side = side.normalize().scale(w);
                vertex(vc, m, p0.add(side), layer, alpha);
                vertex(vc, m, p0.subtract(side), layer, alpha);
                vertex(vc, m, p1.subtract(side), layer, alpha);
                vertex(vc, m, p1.add(side), layer, alpha);
                // Reverse winding so the ribbon shows from both sides.
                vertex(vc, m, p1.add(side), layer, alpha);
                vertex(vc, m, p1.subtract(side), layer, alpha);
                vertex(vc, m, p0.subtract(side), layer, alpha);
                vertex(vc, m, p0.add(side), layer, alpha);
            }
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float[] layer, float alpha) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(layer[1], layer[2], layer[3], alpha);
    }
}
