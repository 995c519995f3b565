package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.MedkitEntity;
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

/**
 * Renders the medkit: it pops up with an overshoot scale-in, bobs, spins and wobbles, opens its
 * lid for a while, and shrinks away before despawn.
 */
public class MedkitRenderer extends EntityRenderer<MedkitEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/medkit.png");

    private static final float W = 0.25f; // half width  (x)
    private static final float D = 0.15f; // half depth (z)
    private static final float H = 0.30f; // box height

    private static final float LID = 0.07f; // lid thickness

    public MedkitRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(MedkitEntity kit, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float age = kit.tickCount + partialTicks;

        // Overshoot scale-in right after spawning, shrink-away near despawn.
        float in = Mth.clamp(age / 5f, 0f, 1f);
        float c1 = 1.70158f, c3 = c1 + 1f;
        // Overshoot ease: in = 0 gives 0, in = 1 gives 1, and in = 0.6 gives about 1.10 before
        // settling.
        float pop = 1f + c3 * (float) Math.pow(in - 1f, 3) + c1 * (float) Math.pow(in - 1f, 2);
        // Holds at 1 until age 21, then falls to 0 at age 26.
        float out = Mth.clamp((MedkitEntity.LIFE - age) / 5f, 0f, 1f);
        float scale = pop * out;
        // Returns early at age 0 and from roughly age 26 onward, so nothing is drawn at zero
        // scale.
        if (scale <= 0.01f) return; // invisible before first pop-up and after shrink-away

        // Lid opens after 5 ticks and closes again shortly before the shrink-away.
        float open = Mth.clamp((age - MedkitEntity.OPEN_AT) / MedkitEntity.OPEN_TICKS, 0f, 1f) * Mth.clamp((20f - age) / 3f, 0f, 1f);
        float lidAngle = open * 115f;

        // Raises block light to at least 12 so the kit stays readable in the dark. Sky light is
        // kept as is.
        int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), 12), LightTexture.sky(packedLight));
        // No-cull keeps the box faces visible from the inside while the lid is open.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        pose.pushPose();
        pose.translate(0f, Mth.sin(age * 0.25f) * 0.04f, 0f); // gentle bob
        pose.mulPose(Axis.YP.rotationDegrees(-kit.getYRot() + age * 4f)); // entity yaw + slow spin
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(age * 0.3f) * 4f)); // wobble
        pose.scale(scale, scale, scale);

        // This pose stays valid for the block drawn under the base, because the lid's push/pop
        // returns to this level.
        PoseStack.Pose p = pose.last();
        // Base box.
        box(p, vc, light, -W, 0f, -D, W, H, D, 0xFFFFFFFF, 0xFF8A8580);

        // Lid: hinged on the top's rear edge, opened via XP rotation.
        pose.pushPose();
        // Moves the origin onto the hinge at the rear top edge. The lid spans z from 0 to 2D, so
        // it matches the base depth.
        pose.translate(0f, H, -D);
        // A negative X rotation lifts the lid's front edge, swinging it up to 115 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(-lidAngle));
        box(pose.last(), vc, light, -W, 0f, 0f, W, LID, 2f * D, 0xFFFFFFFF, 0xFFFFFFFF);
        pose.popPose();

        // Small dark block beneath the base.
        box(p, vc, light, -0.08f, -0.06f, -0.03f, 0.08f, 0f, 0.03f, 0xFF6A6A72, 0xFF6A6A72);

        pose.popPose();
        super.render(kit, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /** An axis-aligned box with outward normals; the top face gets its own color. */
    private static void box(PoseStack.Pose p, VertexConsumer vc, int light,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int color, int top) {
        quad(p, vc, light, color, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1); // +z
        quad(p, vc, light, color, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1); // -z
        quad(p, vc, light, color, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0); // +x
        quad(p, vc, light, color, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0); // -x
        quad(p, vc, light, top, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0); // +y
        quad(p, vc, light, color, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0); // -y
    }

    private static void quad(PoseStack.Pose p, VertexConsumer vc, int light, int color,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz) {
        v(p, vc, ax, ay, az, 0, 1, nx, ny, nz, color, light);
        v(p, vc, bx, by, bz, 1, 1, nx, ny, nz, color, light);
        v(p, vc, cx, cy, cz, 1, 0, nx, ny, nz, color, light);
        v(p, vc, dx, dy, dz, 0, 0, nx, ny, nz, color, light);
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, float x, float y, float z,
                          float u, float vt, float nx, float ny, float nz, int color, int light) {
        vc.addVertex(p, x, y, z)
                .setColor(color)
                .setUv(u, vt)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(MedkitEntity entity) {
        return TEXTURE;
    }
}
