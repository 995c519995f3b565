/*
 * Draws a ring of mirror panels around a shield entity as flat, fullbright, textured quads,
 * building every panel in the render call from the entity's age, its per-panel orbit angle and its
 * last impact tick and angle. Three factors are computed once per frame and combined for each
 * panel: an eased intro, a low-life blink and a decaying impact flash. The flash is boosted only
 * for panels near the impact angle. Each panel gets its own pushed pose (orbit position, outward
 * facing, tilt, scale) and is emitted twice with opposite windings.
 */
package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.MirrorShieldEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the six orbiting mirror panels as procedural outward-facing quads: a swirl-in on summon,
 * a flare near the flash angle on impact, and a blink in the final ticks.
 */
public class MirrorShieldRenderer extends EntityRenderer<MirrorShieldEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/mirror_panel.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Panel size in local units before the per-panel scale; the quad spans half of each in both
     * directions around the panel centre.
     */
    private static final float W = 0.62f; // panel width
    private static final float H = 0.93f; // panel height

    public MirrorShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(MirrorShieldEntity shield, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {
        float age = shield.tickCount + partialTicks;

        // Quick pop in on summon.
        float intro = Mth.clamp(age / 8f, 0f, 1f);
        // Cubic ease-out over the first 8 ticks: at age 4, intro 0.5 gives 1 - 0.125 = 0.875, so
        // most of the motion happens early.
        float ease = 1f - (1f - intro) * (1f - intro) * (1f - intro);

        // Final-ticks warning: blink rate climbs as the life runs out.
        float left = shield.life() - age;
        float blink = 1f;
        if (left < 20f) {
            // The cosine frequency rises as time runs out: at 10 ticks left speed is 0.5 + 10 *
            // 0.08 = 1.3, reaching 2.1 once life is spent; blink swings between 0.45 and 1.
            float speed = 0.5f + (20f - Math.max(left, 0f)) * 0.08f;
            blink = 0.45f + 0.55f * (0.5f + 0.5f * Mth.cos(age * speed));
        }

        // Impact flare.
        float flashAge = (shield.tickCount - shield.flashTick()) + partialTicks;
        // Linear decay from 1 to 0 over 8 ticks after the impact tick; outside that window,
        // including a negative age, there is no flare.
        float flash = flashAge >= 0f && flashAge < 8f ? 1f - flashAge / 8f : 0f;
        float flashAngle = shield.flashAngle();

        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        for (int i = 0; i < MirrorShieldEntity.COUNT; i++) {
            // Panels swirl in from a wider ring during the intro.
            float a = shield.angle(i, partialTicks) + (1f - ease) * 2.5f;
            // Angle gap to the impact direction in degrees, wrapped to [-180, 180] and divided to
            // [-1, 1].
            float diff = Mth.wrapDegrees((a - flashAngle) * Mth.RAD_TO_DEG) / 180f;
            // A panel only flares within 60 degrees of the impact: 30 degrees off gives diff 1/6,
            // so hit = flash * 0.5.
            float hit = flash * Mth.clamp(1f - Math.abs(diff) * 3f, 0f, 1f);
            float r = MirrorShieldEntity.RADIUS + (1f - ease) * 1.8f + hit * 0.30f;
            float bob = Mth.sin(age * 0.12f + i * 1.3f) * 0.06f;

            // Resting alpha is 165; a full hit plus fresh flash reaches 255, and the clamp keeps
            // the byte in range.
            int alpha = (int) Mth.clamp((165f + 70f * hit + 20f * flash) * ease * blink, 0f, 255f);
            // Alpha goes in the top byte over white RGB, so the texture keeps its own colours.
            int color = (alpha << 24) | 0xFFFFFF;

            pose.pushPose();
            pose.translate(Math.cos(a) * r, 0.95 + bob, Math.sin(a) * r);
            pose.mulPose(Axis.YP.rotation(-a - Mth.HALF_PI)); // face outward
            pose.mulPose(Axis.XP.rotationDegrees(-10f)); // slight tilt
            // Panels grow from 0.6 to full size during the intro and swell up to 20 percent when
            // hit.
            float s = (0.6f + 0.4f * ease) * (1f + hit * 0.2f);
            pose.scale(s, s, s);

            PoseStack.Pose p = pose.last();
            quad(p, vc, color, false); // front
            quad(p, vc, color, true);  // back (reverse winding)

            pose.popPose();
        }
        super.render(shield, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * The back copy lists the same corners in reverse order with a negated normal, so the panel
     * shows from both sides.
     */
    private static void quad(PoseStack.Pose p, VertexConsumer vc, int color, boolean back) {
        float hw = W / 2f, hh = H / 2f;
        float nz = back ? -1f : 1f;
        if (!back) {
            v(p, vc, -hw, -hh, 0f, 1f, nz, color);
            v(p, vc, hw, -hh, 1f, 1f, nz, color);
            v(p, vc, hw, hh, 1f, 0f, nz, color);
            v(p, vc, -hw, hh, 0f, 0f, nz, color);
        } else {
            v(p, vc, -hw, hh, 0f, 0f, nz, color);
            v(p, vc, hw, hh, 1f, 0f, nz, color);
            v(p, vc, hw, -hh, 1f, 1f, nz, color);
            v(p, vc, -hw, -hh, 0f, 1f, nz, color);
        }
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, float x, float y, float u, float vt,
                          float nz, int color) {
        // Panels lie flat in the local XY plane at z 0 and always use FULL_BRIGHT, ignoring the
        // world light passed to render.
        vc.addVertex(p, x, y, 0f)
                .setColor(color)
                .setUv(u, vt)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(p, 0f, 0f, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(MirrorShieldEntity entity) {
        return TEXTURE;
    }
}
