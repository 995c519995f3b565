package com.example.roguelite.client.renderer;

import com.example.roguelite.client.ShockwaveData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** Shockwave client FX: flying block debris and dust along an expanding front, plus ground-level
 *  rings and a fading wall (drawn as additive-blended quads in world space). All fed by the
 *  {@link ShockwaveData} waves. */
public class ShockwaveRenderer {

    /**
     * Each segment emits 8 vertices per ring or wall. Raising this smooths the circles but
     * multiplies vertex count for every wave.
     */
    private static final int SEGMENTS = 56;

    // ---- Particles: the visible "flying rocks" debris ----------------------------------------

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skipping while paused keeps waves from ageing and spawning debris behind a pause screen.
        if (mc.isPaused() || mc.level == null) return;
        // Ticks before snapshotting so the debris uses this tick's ages.
        ShockwaveData.tick();
        for (ShockwaveData.Wave w : ShockwaveData.snapshot()) debris(mc.level, w);
    }

    /** Shoot ground-block debris outward along the wavefront, plus soft dust, over the first
     *  11 ticks of the wave. */
    private static void debris(ClientLevel level, ShockwaveData.Wave w) {
        // Debris spawns for ages 0 through 11 inclusive, which is 12 ticks.
        if (!w.debris || w.age > ShockwaveData.EXPAND) return;
        float t = w.age / (float) ShockwaveData.EXPAND;                   // 0 → 1
        // Halfway through (t = 0.5), ease gives 0.875, so the front is already at 87.5% of the
        // radius.
        float front = w.radius * ease(t);
        BlockState ground = level.getBlockState(BlockPos.containing(w.x, w.y - 0.5, w.z));
        // More rocks as the front grows, so they spread across the whole wavefront rather than
        // clustering at the centre.
        int count = 6 + (int) (front * 3f);
        for (int i = 0; i < count; i++) {
            double ang = level.random.nextDouble() * (float) (Math.PI * 2.0);
            double px = w.x + Math.cos(ang) * front;
            double pz = w.z + Math.sin(ang) * front;
            // Air has no block texture to show, so only the dust is spawned there.
            if (!ground.isAir()) level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    px, w.y + 0.1, pz,
                    Math.cos(ang) * 0.15, 0.25 + level.random.nextDouble() * 0.2, Math.sin(ang) * 0.15);
            if (i % 3 == 0) // a little drifting dust to give the rocks some ground
                level.addParticle(ParticleTypes.POOF, px, w.y + 0.15, pz,
                        Math.cos(ang) * 0.05, 0.02, Math.sin(ang) * 0.05);
        }
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0, 1);
        return 1f - (1f - t) * (1f - t) * (1f - t); // cubic ease-out — front rushes out, then settles
    }

    // ---- Geometry: the shockwave rings + wall ------------------------------------------------

    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage; this draws only once per frame, after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        List<ShockwaveData.Wave> waves = ShockwaveData.snapshot();
        if (waves.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 cam = event.getCamera().getPosition();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning()); // additive blending

        pose.pushPose();
        // Vertices are given in absolute world coordinates, so the camera offset is applied once
        // here.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f mat = pose.last().pose();

        for (ShockwaveData.Wave w : waves) {
            float age = w.age + pt;
            float t = age / ShockwaveData.EXPAND;
            // full strength for 11 ticks, then fades out over the next 11
            float fade = age < ShockwaveData.EXPAND ? 1f : 1f - (age - ShockwaveData.EXPAND) / 11f;
            if (fade <= 0f) continue;

            // t keeps growing past 1 during the fade; ease clamps it, so the front holds at the
            // full radius.
            float front = w.radius * ease(t);               // the leading edge
            // Unpacks an RGB integer with red in bits 16–23.
            float r = (w.color >> 16 & 0xFF) / 255f, g = (w.color >> 8 & 0xFF) / 255f, b = (w.color & 0xFF) / 255f;
            float y = (float) w.y + 0.06f;                  // riding just above the floor

            // -- A thick DUST band: opaque at the leading edge, transparent toward the inner edge.
            ring(vc, mat, w, y, front - 1.6f, front, r, g, b, 0.0f, 1.0f * fade);
            // -- A narrower PRESSURE band inside the dust — the visible blast face.
            ring(vc, mat, w, y + 0.005f, front - 0.7f, front, r, g, b, 0.0f, 1.0f * fade);
            // -- A white-hot LEADING EDGE: a thin band of light riding the very tip of the dust.
            ring(vc, mat, w, y + 0.010f, front - 0.30f, front + 0.08f, 1.0f, 1.0f, 1.0f, 0.30f * fade, 1.0f * fade);

            // -- Wall pushed out by the front, shrinking in height as the wave expands.
            float wallR = front, shrink = 1f - Mth.clamp(t, 0, 1) * 0.60f;
            // The height goes from 1.3 blocks to 0.52 blocks at t = 1.
            wall(vc, mat, w, y, wallR, 1.3f * shrink, r, g, b, 1.0f * fade);
            // -- A lower white-hot wall just inside the rim.
            wall(vc, mat, w, y, wallR - 0.05f, 0.6f * shrink, 1f, 1f, 1f, 0.70f * fade);

            // -- The trailing, fainter inner echo, starting 3 ticks behind the front.
            float lag = age - 3f;
            if (lag > 0f) {
                // The echo runs 3 ticks late and only ever reaches 70% of the radius.
                float trailR = w.radius * 0.70f * ease(lag / ShockwaveData.EXPAND);
                ring(vc, mat, w, y + 0.02f, trailR - 0.8f, trailR, r, g, b, 0.0f, 0.7f * fade);
            }
        }

        pose.popPose();
        // Flushes the additive quads now, with the vertices already transformed, instead of
        // leaving them for a later batch.
        buffers.endBatch(RenderType.lightning());
    }

    /** A horizontal annulus (flat-shaded quads) centred on the wave, from radius r0 to r1 at height y. */
    private static void ring(VertexConsumer vc, Matrix4f m, ShockwaveData.Wave w, float y,
                             float r0, float r1, float r, float g, float b, float a0, float a1) {
        // Early in a wave the front is smaller than the band width, so the inner radius would be
        // negative.
        r0 = Math.max(0f, r0);
        // Skips a band with no width, so no degenerate quads are emitted.
        if (r1 <= r0) return;
        for (int i = 0; i < SEGMENTS; i++) {
            double t0 = i * (float) (Math.PI * 2.0) / SEGMENTS;
            double t1 = (i + 1) * (float) (Math.PI * 2.0) / SEGMENTS;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            float cx = (float) w.x, cz = (float) w.z;
            // outer edge (a1) at r1, inner edge (a0) at r0 → alpha varies across the band for a soft rim
            v(vc, m, cx + c0 * r0, y, cz + s0 * r0, r, g, b, a0);
            v(vc, m, cx + c0 * r1, y, cz + s0 * r1, r, g, b, a1);
            v(vc, m, cx + c1 * r1, y, cz + s1 * r1, r, g, b, a1);
            v(vc, m, cx + c1 * r0, y, cz + s1 * r0, r, g, b, a0);
            // back face (reverse winding so it's visible from below too)
            v(vc, m, cx + c1 * r0, y, cz + s1 * r0, r, g, b, a0);
            v(vc, m, cx + c1 * r1, y, cz + s1 * r1, r, g, b, a1);
            v(vc, m, cx + c0 * r1, y, cz + s0 * r1, r, g, b, a1);
            v(vc, m, cx + c0 * r0, y, cz + s0 * r0, r, g, b, a0);
        }
    }

    /** A cylindrical wall at radius rad, rising h above height y (brighter at the base, fading up). */
    private static void wall(VertexConsumer vc, Matrix4f m, ShockwaveData.Wave w, float y,
                             float rad, float h, float r, float g, float b, float a0) {
        // Skips walls too small to see, including the first instants of a wave.
        if (rad <= 0.05f) return;
        float aTop = 0f; // fades to nothing at the top
        for (int i = 0; i < SEGMENTS; i++) {
            double t0 = i * (float) (Math.PI * 2.0) / SEGMENTS;
            double t1 = (i + 1) * (float) (Math.PI * 2.0) / SEGMENTS;
            float x0 = (float) (w.x + Math.cos(t0) * rad), z0 = (float) (w.z + Math.sin(t0) * rad);
            float x1 = (float) (w.x + Math.cos(t1) * rad), z1 = (float) (w.z + Math.sin(t1) * rad);
            v(vc, m, x0, y, z0, r, g, b, a0);
            v(vc, m, x1, y, z1, r, g, b, a0);
            v(vc, m, x1, y + h, z1, r, g, b, aTop);
            v(vc, m, x0, y + h, z0, r, g, b, aTop);
            // inward-facing side too
            v(vc, m, x0, y + h, z0, r, g, b, aTop);
            v(vc, m, x1, y + h, z1, r, g, b, aTop);
            v(vc, m, x1, y, z1, r, g, b, a0);
            v(vc, m, x0, y, z0, r, g, b, a0);
        }
    }

    /** Emit one vertex of an additive-blended flat-coloured quad in world space. */
    private static void v(VertexConsumer vc, Matrix4f m, float x, float y, float z, float r, float g, float b, float a) {
        vc.addVertex(m, x, y, z).setColor(r, g, b, a);
    }
}
