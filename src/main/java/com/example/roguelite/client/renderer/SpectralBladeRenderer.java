package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.SpectralBladeEntity;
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

/** Draws the spectral blade as a flat translucent emissive blade in two crossed planes. Rendered
 *  double-sided so it's visible from any angle. */
public class SpectralBladeRenderer extends EntityRenderer<SpectralBladeEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/spectral_blade.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public SpectralBladeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SpectralBladeEntity blade, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float angle = blade.angle(partialTicks);
        // Based on world game time, not entity age, so all blades breathe in step.
        float t = blade.level().getGameTime() + partialTicks;
        // soft breathing alpha — the ghostly tell
        int a = (int) (200 + 40 * Mth.sin(t * 0.30f));
        int col = (a << 24) | 0xFFFFFF;

        pose.pushPose();
        pose.mulPose(Axis.YP.rotation(-angle - Mth.HALF_PI)); // orbit around Y (horizontal arc)
        pose.mulPose(Axis.ZP.rotationDegrees(-12f));          // gentle forward lean, not a stab
        // s = 0.084375, and 16 units times s gives 1.35 blocks.
        float s = 2.7f / 32f;                                 // 16-unit quad → 1.35 blocks across
        pose.scale(s, s, s);
        // This rotation is applied last, so it turns only the quad within its own plane before
        // scale and lean.
        pose.mulPose(Axis.ZP.rotationDegrees(-45f));          // texture's diagonal blade turned upright

        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        PoseStack.Pose last = pose.last();
        quad(last, vc, col, false);   // first plane
        quad(last, vc, col, true);    // back face → visible from the opposite side
        // This rotation affects only the second pair of quads, because the first pair is already
        // emitted; the pose is read again below.
        pose.mulPose(Axis.XP.rotationDegrees(90f)); // second plane, crossed at 90°
        last = pose.last();
        quad(last, vc, col, false);
        quad(last, vc, col, true);
        pose.popPose();

        super.render(blade, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    private static void quad(PoseStack.Pose p, VertexConsumer vc, int col, boolean back) {
        // The normal flips with the face so each side reports its own facing.
        float nz = back ? -1f : 1f;          // back side faces the opposite Z
        if (!back) {
            // The texture's v = 1 sits at y = -8, so the image's top lands at the quad's top.
            v(p, vc, -8, -8, 0, 1, nz, col);
            v(p, vc,  8, -8, 1, 1, nz, col);
            v(p, vc,  8,  8, 1, 0, nz, col);
            v(p, vc, -8,  8, 0, 0, nz, col);
        } else {          // reversed winding so this face has the opposite normal
            v(p, vc, -8,  8, 0, 0, nz, col);
            v(p, vc,  8,  8, 1, 0, nz, col);
            v(p, vc,  8, -8, 1, 1, nz, col);
            v(p, vc, -8, -8, 0, 1, nz, col);
        }
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, float x, float y, float u, float v, float nz, int col) {
        // Every vertex is set to full-bright light with no overlay, so the blade ignores world
        // light and the hurt tint.
        vc.addVertex(p, x, y, 0).setColor(col).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT).setNormal(p, 0f, 0f, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(SpectralBladeEntity blade) {
        return TEXTURE;
    }
}
