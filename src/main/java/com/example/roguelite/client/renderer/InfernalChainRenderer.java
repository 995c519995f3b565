package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.InfernalChainEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renders an infernal chain as a row of glowing links draped along a sagging
 * parabola from the chain's start point to its end point. The links extend
 * outward over the first few ticks, cool from white-hot to embers, and the
 * whole chain fades out at the end.
 */
public class InfernalChainRenderer extends EntityRenderer<InfernalChainEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/infernal_chain_link.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    /** Length of a link along the chain. */
    private static final float LINK_LEN = 0.44F;
    /** Width of a link. */
    private static final float LINK_W = 0.30F;
    /** Blocks between successive links along the chain. */
    private static final float SPACING = 0.31F;

    public InfernalChainRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0F;
    }

    // Cull against the entity's culling box rather than its position.
    @Override
    public boolean shouldRender(InfernalChainEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        return camera.isVisible(entity.getBoundingBoxForCulling());
    }

    @Override
    public void render(InfernalChainEntity chain, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float age = chain.tickCount + partialTicks;
        // Extend over 4 ticks, cool over 30 ticks.
        float reach = Mth.clamp(age / InfernalChainEntity.REACH, 0F, 1F);
        float heat = Mth.clamp(age / 30F, 0F, 1F);
        // Fade out over the last 6 ticks before tick 30.
        float fade = Mth.clamp((InfernalChainEntity.LIFE - age) / 6F, 0F, 1F);
        // Nothing is drawn from tick 30 on.
        if (fade <= 0F) {
            return;
        }

        // Everything is rendered relative to the entity's interpolated position.
        Vec3 origin = chain.getPosition(partialTicks);
        // The pose sits at the entity's interpolated position, so endpoints are converted to
        // offsets from it.
        Vec3 start = chain.startPoint(partialTicks).subtract(origin);
        Vec3 end = chain.endPoint(partialTicks).subtract(origin);
        double len = start.distanceTo(end);
        // Below 0.2 blocks the tangent is unstable, so very short chains are skipped.
        if (len < 0.2) {
            return;
        }
        double sag = InfernalChainEntity.sag(len);
        // At least 2 links are drawn. A length of 3.1 gives 10 links.
        int n = Math.max(2, (int) (len / SPACING));

        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        PoseStack.Pose p = pose.last();
        for (int k = 0; k < n; k++) {
            // Links sit at segment centres: with n = 10, t runs from 0.05 to 0.95, never touching
            // either endpoint.
            float t = (k + 0.5F) / n;
            // t increases with k, so every later link is also past reach.
            if (t > reach) {
                break; // not extended this far yet
            }
            // Position of this link on the curve, and its tangent (to orient the link to it).
            Vec3 c = curve(start, end, sag, t);
            // The tangent is a central difference of ±0.01, clamped to [0, 1] so the end links
            // stay on the curve.
            Vec3 dTan = curve(start, end, sag, Math.min(1F, t + 0.01F))
                    .subtract(curve(start, end, sag, Math.max(0F, t - 0.01F))).normalize();
            // Build a frame around the tangent from the world up axis.
            Vec3 worldUp = new Vec3(0, 1, 0);
            Vec3 side = dTan.cross(worldUp);
            // A tangent parallel to world up gives a near-zero cross product.
            if (side.lengthSqr() < 1.0E-4) {
                side = new Vec3(1, 0, 0); // vertical tangent: fall back to a fixed axis.
            }
            side = side.normalize();
            // The up vector is perpendicular to both the tangent and side, so the frame is
            // orthogonal.
            Vec3 up = dTan.cross(side).normalize();
            if (k % 2 != 0) {
                Vec3 tmp = up;
                up = side;
                side = tmp;
            }
            // Alternate links are turned a quarter turn so the chain reads as interlocked.
            side = side.scale(LINK_W / 2F);
            Vec3 along = dTan.scale(LINK_LEN / 2F);

            // Lower h means hotter. Each link gets a 0..0.08 offset by k % 3, and while the chain
            // is still extending every link is pushed 0.2 hotter.
            float h = Mth.clamp(heat + (k % 3) * 0.04F - (reach < 1F ? 0.2F : 0F), 0F, 1F);
            float flicker = 0.85F + 0.15F * Mth.sin(age * 0.9F + k * 1.7F);
            // The fade goes only into alpha; the flicker scales RGB.
            int color = heatColor(h, flicker, (int) (255F * fade));
            quad(p, vc, c, along, side, color);
        }
    }

    /** Where along the sagging chain the link at fraction {@code t} sits: a parabola
     *  dropping by {@code sag} at the midpoint. */
    private static Vec3 curve(Vec3 a, Vec3 b, double sag, float t) {
        // The 4t(1 - t) factor is 0 at both ends and 1 at t = 0.5, so the drop is the full sag at
        // the middle. With sag 0.6, t = 0.25 drops 0.45.
        return a.lerp(b, t).add(0.0, -sag * 4.0 * t * (1F - t), 0.0);
    }

    /** Color ramp from white-hot through orange to dark red, scaled by a flicker factor. */
    private static int heatColor(float h, float flicker, int alpha) {
        float r;
        float g;
        float bl;
        // The ramp splits at 0.45. At h = 0.45 both branches give (255, 130, 30), so the ramp is
        // continuous.
        if (h < 0.45F) {
            float k = h / 0.45F;
            r = 255F;
            g = Mth.lerp(k, 240F, 130F);
            bl = Mth.lerp(k, 170F, 30F);
        } else {
            float k = (h - 0.45F) / 0.55F;
            r = Mth.lerp(k, 255F, 150F);
            g = Mth.lerp(k, 130F, 28F);
            bl = Mth.lerp(k, 30F, 10F);
        }
        // The flicker is at most 1, so the clamp mainly guards the cast into the packed byte
        // range.
        int ri = (int) Mth.clamp(r * flicker, 0F, 255F);
        int gi = (int) Mth.clamp(g * flicker, 0F, 255F);
        int bi = (int) Mth.clamp(bl * flicker, 0F, 255F);
        // The channels are packed as ARGB, with alpha in the top byte.
        return (alpha << 24) | (ri << 16) | (gi << 8) | bi;
    }

    /** A quad centred at {@code c}, spanning {@code along} (the image's long
     *  axis) and {@code side} (the short axis), emitted front and back so it's always solid. */
    private static void quad(PoseStack.Pose p, VertexConsumer vc, Vec3 c, Vec3 along, Vec3 side, int color) {
        // The normal follows from the two half-axes, so it is flipped for odd links, whose side
        // and up were swapped.
        Vec3 normal = along.cross(side).normalize();
        Vec3 v0 = c.subtract(along).subtract(side);
        Vec3 v1 = c.subtract(along).add(side);
        Vec3 v2 = c.add(along).add(side);
        Vec3 v3 = c.add(along).subtract(side);
        // Front: (0,1) (1,1) (1,0) (0,0).
        v(p, vc, v0, 0F, 1F, normal, color);
        v(p, vc, v1, 1F, 1F, normal, color);
        v(p, vc, v2, 1F, 0F, normal, color);
        v(p, vc, v3, 0F, 0F, normal, color);
        // Back: reversed winding so the quad shows from the other side.
        Vec3 nm = normal.scale(-1);
        v(p, vc, v3, 0F, 0F, nm, color);
        v(p, vc, v2, 1F, 0F, nm, color);
        v(p, vc, v1, 1F, 1F, nm, color);
        v(p, vc, v0, 0F, 1F, nm, color);
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, Vec3 pos, float u, float vv, Vec3 normal, int color) {
        // Coordinates are narrowed from double to float at emission only.
        vc.addVertex(p, (float) pos.x, (float) pos.y, (float) pos.z).setColor(color).setUv(u, vv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(FULL_BRIGHT)
                .setNormal(p, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    @Override
    public ResourceLocation getTextureLocation(InfernalChainEntity entity) {
        return TEXTURE;
    }
}
