/*
 * Draws a totem entity as a square textured pillar that rises out of the ground, with a glowing
 * ring on the ground marking its effect radius. render clamps the entity's kind to 0 or 1, and
 * that index picks the body texture, eyes texture and ring colour. The ring is drawn first in the
 * unrotated entity pose. The pose is then rotated by yaw and lowered by the emerge progress, and
 * the same box is drawn twice: once cutout at world light, then slightly enlarged with the eyes
 * layer at full brightness.
 */
package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.TotemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class TotemRenderer extends EntityRenderer<TotemEntity> {
    /**
     * Indexed by the clamped kind, so TEX, EYES and RING must stay the same length and in the same
     * order; a third kind would also need the clamps in render and getTextureLocation widened.
     */
    private static final ResourceLocation[] TEX = {
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/totem_warding.png"),
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/totem_regen.png")
    };
    private static final ResourceLocation[] EYES = {
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/totem_warding_eyes.png"),
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/totem_regen_eyes.png")
    };

    // 範囲リングの色（種別ごと）。加算合成で描く
    private static final int[] RING = {0xFFCC33, 0x55FF77};

    // ===== 柱ボックス寸法 =====
    private static final float W = 9f / 25f;   // 柱の半幅
    /**
     * H is also how far the pillar sinks: at emerge 0 it is moved down by exactly H, so its top
     * sits at ground level.
     */
    private static final float H = 45f / 25f;  // 柱の高さ
    /** 柱をボックス（側面4枚＋上面）で描く。 */
    private static void box(PoseStack p, VertexConsumer vc, int light) {
        // Each pass turns the pose by i*90 degrees about Y and emits the same +Z face, so one quad
        // yields all four sides; push/pop keeps the turns from adding up. Sides use the left half
        // of the texture (u 0 to 0.5) at full height.
        for (int i = 0; i < 4; i++) {
            p.pushPose();
            p.mulPose(Axis.YP.rotationDegrees(i * 90));
            PoseStack.Pose m = p.last();
            float u1 = 0.5f;
            v(vc, m, -W, 0,  W, 0,   1, light, 0,0,1);
            v(vc, m,  W, 0,  W, u1,  1, light, 0,0,1);
            v(vc, m,  W, H,  W, u1,  0, light, 0,0,1);
            v(vc, m, -W, H,  W, 0,   0, light, 0,0,1);
            p.popPose();
        }
        // The top face is emitted after the last pop, in the pillar's own pose, at y=H with an
        // upward normal.
        PoseStack.Pose m = p.last();
        float u0 = 0.5f, u1 = 1.0f, v1 = 1f / 3f; // 上面はテクスチャ右上の領域を使う
        v(vc, m, -W, H,  W, u0, v1, light, 0,1,0);
        v(vc, m,  W, H,  W, u1, v1, light, 0,1,0);
        v(vc, m,  W, H, -W, u1, 0,  light, 0,1,0);
        v(vc, m, -W, H, -W, u0, 0,  light, 0,1,0);
    }
    /**
     * Colour -1 has every bit set, which is opaque white, so the texture shows unchanged; the
     * normal is transformed by the same pose as the position.
     */
    private static void v(VertexConsumer vc, PoseStack.Pose m, float x, float y, float z, float u, float vv, int light, float nx, float ny, float nz) {
        vc.addVertex(m, x, y, z).setColor(-1).setUv(u, vv).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(m, nx, ny, nz);
    }

    public TotemRenderer(EntityRendererProvider.Context ctx) { super(ctx); this.shadowRadius = 0.4f; }

    @Override
    public void render(TotemEntity totem, float yaw, float pt, PoseStack p, MultiBufferSource buf, int light) {
        // Clamping makes an out-of-range kind use the nearest valid index instead of overrunning
        // the arrays.
        int kind = Mth.clamp(totem.kind(), 0, 1);
        float e = totem.emerge(pt); // 湧き上がりの進捗 0→1
        // Age in ticks plus the partial tick gives a smooth animation clock for the ring's pulse
        // and spin.
        float t = (float) totem.tickCount + pt;
        // 効果範囲の可視化：地面に回転する光の破線と薄れる帯（出現中から表示）
        zone(p, buf, totem.radius(), RING[kind], e, t);
        // 柱を回転させ、e=0 では地中へ、1 で地上へ競り上がる
        p.pushPose();
        p.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(pt, totem.yRotO, totem.getYRot())));
        // Example: e=0.25 moves the pillar down 0.75*1.8=1.35, so only its top 0.45 shows above
        // ground.
        p.translate(0, -(1f - e) * H, 0);
        box(p, buf.getBuffer(RenderType.entityCutout(TEX[kind])), light);
        // eyes：ぴったり重ねると Z-fighting するのでほんの少し外側へ（fullbright）
        p.scale(1.003f, 1.002f, 1.003f);
        box(p, buf.getBuffer(RenderType.eyes(EYES[kind])), LightTexture.FULL_BRIGHT);
        p.popPose();
        // Called after the pop so the base renderer draws in the unmodified pose.
        super.render(totem, yaw, pt, p, buf, light);
    }

    /** 地面の回転する破線の輪＋内側へ薄れる帯。lightning の加算合成層で描く。 */
    private static void zone(PoseStack p, MultiBufferSource buf, float radius, int rgb, float e, float t) {
        // Skipping here also avoids emitting geometry whose alpha, scaled by e, would be almost
        // zero.
        if (e <= 0.01f) return; // 地中（出現前）は描かない
        VertexConsumer vc = buf.getBuffer(RenderType.lightning());
        Matrix4f m = p.last().pose();
        // Unpacks 0xRRGGBB, e.g. 0xFFCC33 gives r=1, g=0.8, b=0.2.
        float r = ((rgb >> 16) & 0xff) / 255f, g = ((rgb >> 8) & 0xff) / 255f, b = (rgb & 0xff) / 255f;
        // Pulse swings between 0.35 and 0.75, one cycle about every 31 ticks; multiplying by e
        // fades the ring in as the pillar rises.
        float pulse = 0.55f + 0.2f * Mth.sin(t * 0.2f);
        float a = pulse * e;
        int dashes = 40;
        // 0.01 radians per tick, so one full turn of the dashes takes about 628 ticks.
        float spin = t * 0.01f;
        float r0 = radius - 0.18f, r1 = radius;
        for (int i = 0; i < dashes; i++) {
            // Each of the 40 slots spans 9 degrees and each dash fills 60% of it, leaving a 3.6
            // degree gap.
            double a0 = spin + i * Mth.TWO_PI / dashes;
            double a1 = a0 + (Mth.TWO_PI / dashes) * 0.6;
            // Dashes sit at y 0.06, just above the fading band at 0.05, so the two never share a
            // plane.
            quad(vc, m, (float) Math.cos(a0) * r0, 0.06f, (float) Math.sin(a0) * r0,
                    (float) Math.cos(a0) * r1, (float) Math.sin(a0) * r1,
                    (float) Math.cos(a1) * r1, (float) Math.sin(a1) * r1,
                    (float) Math.cos(a1) * r0, (float) Math.sin(a1) * r0, r, g, b, a);
        }
        // 破線の内側から中心へ向けて薄れる帯
        int seg = 48;
        // The band runs from radius-1.2 at alpha 0 out to the dashes' inner edge at alpha 0.35a;
        // with radius 3 that is 1.8 to 2.82.
        for (int i = 0; i < seg; i++) {
            double a0 = i * Mth.TWO_PI / seg, a1 = (i + 1) * Mth.TWO_PI / seg;
            float cx0 = (float) Math.cos(a0), cz0 = (float) Math.sin(a0);
            float cx1 = (float) Math.cos(a1), cz1 = (float) Math.sin(a1);
            float ri = radius - 1.2f;
            vc.addVertex(m, cx0 * ri, 0.05f, cz0 * ri).setColor(r, g, b, 0f);
            vc.addVertex(m, cx0 * r0, 0.05f, cz0 * r0).setColor(r, g, b, a * 0.35f);
            vc.addVertex(m, cx1 * r0, 0.05f, cz1 * r0).setColor(r, g, b, a * 0.35f);
            vc.addVertex(m, cx1 * ri, 0.05f, cz1 * ri).setColor(r, g, b, 0f);
            // 表裏両面
            vc.addVertex(m, cx1 * ri, 0.05f, cz1 * ri).setColor(r, g, b, 0f);
            vc.addVertex(m, cx1 * r0, 0.05f, cz1 * r0).setColor(r, g, b, a * 0.35f);
            vc.addVertex(m, cx0 * r0, 0.05f, cz0 * r0).setColor(r, g, b, a * 0.35f);
            vc.addVertex(m, cx0 * ri, 0.05f, cz0 * ri).setColor(r, g, b, 0f);
        }
    }

    /**
     * Emits a flat quad at height y and then the same four corners in reverse, making it visible
     * from both sides.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y, float z0, float x1, float z1, float x2, float z2, float x3, float z3, float r, float g, float b, float a) {
        vc.addVertex(m, x0, y, z0).setColor(r, g, b, a);
        vc.addVertex(m, x1, y, z1).setColor(r, g, b, a);
        vc.addVertex(m, x2, y, z2).setColor(r, g, b, a);
        vc.addVertex(m, x3, y, z3).setColor(r, g, b, a);
        vc.addVertex(m, x3, y, z3).setColor(r, g, b, a);
        vc.addVertex(m, x2, y, z2).setColor(r, g, b, a);
        vc.addVertex(m, x1, y, z1).setColor(r, g, b, a);
        vc.addVertex(m, x0, y, z0).setColor(r, g, b, a);
    }

    @Override
    public ResourceLocation getTextureLocation(TotemEntity totem) {
        return TEX[Mth.clamp(totem.kind(), 0, 1)];
    }
}
