package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.BearTrapEntity;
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
 * Renders a ground-laid bear trap: a flat plate with two jaws hinged along its
 * middle. The jaws rotate up as the trap closes, driven by
 * {@link BearTrapEntity#closeProgress(float)}.
 */
public class BearTrapRenderer extends EntityRenderer<BearTrapEntity> {
    /**
     * Only BASE is reported by getTextureLocation; the jaws bind JAW through their own buffer
     * below.
     */
    private static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/bear_trap_base.png");
    private static final ResourceLocation JAW = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/bear_trap_jaw.png");

    /**
     * Full edge length of plate and jaws; h below is half of it, so 1.1 gives a 0.55 half-width.
     */
    private static final float SIZE = 1.1F;

    public BearTrapRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.3F;
    }

    @Override
    public void render(BearTrapEntity trap, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        float p = trap.closeProgress(partialTicks);
        // Squaring eases the close so the jaws start slowly and snap at the end: p = 0.5 gives
        // 22.5 degrees, p = 1 gives 90.
        float angle = 90.0F * (p * p); // jaws swing from flat (0) up to upright (90) as the trap closes

        pose.pushPose();
        // Align the plate with the trap's facing.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.lerp(partialTicks, trap.yRotO, trap.getYRot())));

        // Base plate, just above the ground.
        float h = SIZE / 2F;
        VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(BASE));
        PoseStack.Pose b = pose.last();
        // The plate sits at y = 0.02 so it does not share a plane with the block top underneath.
        v(base, b, -h, 0.02F, -h, 0, 0, light, 0, 1, 0);
        v(base, b, -h, 0.02F, h, 0, 1, light, 0, 1, 0);
        v(base, b, h, 0.02F, h, 1, 1, light, 0, 1, 0);
        v(base, b, h, 0.02F, -h, 1, 0, light, 0, 1, 0);

        // Jaws: each a flat slab hinged on the local x axis, one turned 180 degrees
        // so the two face each other, both tilted up by the close angle.
        VertexConsumer jaw = buffer.getBuffer(RenderType.entityCutoutNoCull(JAW));
        for (int side = -1; side <= 1; side += 2) {
            pose.pushPose();
            // The jaw hinge sits at 0.04, above the plate at 0.02, so flat jaws at p = 0 do not
            // overlap the plate.
            pose.translate(0F, 0.04F, 0F);
            // The loop runs only for side = -1 and side = 1, one jaw each.
            pose.mulPose(Axis.YP.rotationDegrees(side > 0 ? 0F : 180F));
            // A negative X rotation lifts the slab's +z edge upward, so both jaws rise toward each
            // other.
            pose.mulPose(Axis.XP.rotationDegrees(-angle));
            PoseStack.Pose j = pose.last();
            // slab from the hinge (z = 0) out to z = h
            v(jaw, j, -h, 0, 0, 0, 1, light, 0, 1, 0);
            v(jaw, j, h, 0, 0, 1, 1, light, 0, 1, 0);
            v(jaw, j, h, 0, h, 1, 0, light, 0, 1, 0);
            v(jaw, j, -h, 0, h, 0, 0, light, 0, 1, 0);
            pose.popPose();
        }

        pose.popPose();
        // Called after popPose so the base class gets the stack without this renderer's rotations.
        super.render(trap, entityYaw, partialTicks, pose, buffer, light);
    }

    private static void v(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z, float u, float vv, int light,
                          float nx, float ny, float nz) {
        vc.addVertex(p, x, y, z).setColor(0xFFFFFFFF).setUv(u, vv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(BearTrapEntity entity) {
        return BASE;
    }
}
