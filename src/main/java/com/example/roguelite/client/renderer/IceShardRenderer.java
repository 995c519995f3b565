/*
 * Draws a flying ice shard by turning the pose to the entity's interpolated yaw and pitch,
 * spinning it about its flight axis, and then emitting two crossed, double-sided quads through
 * quad and v. Every vertex is opaque white and full-bright, so the texture's own colors show
 * whatever the world lighting is.
 */
package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.IceShardEntity;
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
 * Renders a thrown ice shard as a crossed pair of glowing slivers that spin in flight.
 */
public class IceShardRenderer extends EntityRenderer<IceShardEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/ice_shard.png");
    /**
     * Packs block and sky light both at their maximum of 15, each shifted left by four bits.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public IceShardRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(IceShardEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        pose.pushPose();
        // The -90 degrees lines the local x axis, along which the slivers lie, up with the yaw
        // heading, and the pitch about Z then tilts that axis up or down.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()) - 90F));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTicks, entity.xRotO, entity.getXRot())));
        // Spins 30 degrees per tick about the long axis, a full turn every 12 ticks, and
        // partialTicks keeps the spin smooth between ticks.
        pose.mulPose(Axis.XP.rotationDegrees((entity.tickCount + partialTicks) * 30F));

        float s = 1F / 16F;
        // Lets quads be given in texture pixels, so the -8..8 by -4..4 quad becomes one block long
        // and half a block wide.
        pose.scale(s, s, s);

        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Two perpendicular planes crossed on their long axis so the sliver reads
        // from any viewing angle; each quad is emitted front and back so it's solid.
        for (int k = 0; k < 2; k++) {
            // No push happens inside the loop, so the rotation builds up to 90 and then 180
            // degrees and leaves the two planes perpendicular; the outer popPose undoes both.
            pose.mulPose(Axis.XP.rotationDegrees(90F));
            PoseStack.Pose p = pose.last();
            quad(p, vc, -8F, -4F, 8F, 4F, false);
            quad(p, vc, -8F, -4F, 8F, 4F, true);
        }

        pose.popPose();
        super.render(entity, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * The back quad lists the same corners in reverse order with the normal flipped, so back-face
     * culling keeps one of the two faces from any side.
     */
    private static void quad(PoseStack.Pose p, VertexConsumer vc, float x0, float y0, float x1, float y1, boolean back) {
        float nz = back ? -1F : 1F;
        if (!back) {
            v(p, vc, x0, y0, 0F, 1F, nz);
            v(p, vc, x1, y0, 1F, 1F, nz);
            v(p, vc, x1, y1, 1F, 0F, nz);
            v(p, vc, x0, y1, 0F, 0F, nz);
        } else {
            v(p, vc, x0, y1, 0F, 0F, nz);
            v(p, vc, x1, y1, 1F, 0F, nz);
            v(p, vc, x1, y0, 1F, 1F, nz);
            v(p, vc, x0, y0, 0F, 1F, nz);
        }
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, float x, float y, float u, float vv, float nz) {
        // Every vertex lies in the local z = 0 plane, which is why the normal only ever points
        // along plus or minus z.
        vc.addVertex(p, x, y, 0F).setColor(0xFFFFFFFF).setUv(u, vv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT).setNormal(p, 0F, 0F, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(IceShardEntity entity) {
        return TEXTURE;
    }
}
