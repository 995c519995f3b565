package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.FrostPrisonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders a prison ice block: a translucent box that rises out of the ground
 * over a few ticks. Near its end the surface switches to the cracked texture
 * and the whole thing jitters, as if about to burst.
 */
public class FrostPrisonRenderer extends EntityRenderer<FrostPrisonEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/frost_prison.png");
    private static final ResourceLocation CRACKED = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/frost_prison_cracked.png");

    /**
     * The block reaches full height RISE_TICKS after spawning.
     */
    private static final float RISE_TICKS = 5F;
    private static final float CRACK_TICKS = 15F;

    public FrostPrisonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0F;
    }

    // Cull against the entity's culling box rather than its position.
    @Override
    public boolean shouldRender(FrostPrisonEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        return camera.isVisible(entity.getBoundingBoxForCulling());
    }

    @Override
    public void render(FrostPrisonEntity ice, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float age = ice.tickCount + partialTicks;
        // Eased rise: fast out of the ground, slowing as it reaches full height.
        float grow = Mth.clamp(age / RISE_TICKS, 0F, 1F);
        // An ease-out curve: halfway through the rise (grow 0.5), the height is already 75%.
        grow = 1F - (1F - grow) * (1F - grow);

        // This is the number of ticks left. It can go negative once the age passes the entity's
        // life.
        float ticksLeft = ice.life() - age;
        // The cracked texture and jitter apply only during the last CRACK_TICKS ticks.
        boolean cracked = ticksLeft < CRACK_TICKS;
        float half = ice.iceWidth() / 2F;
        float h = ice.iceHeight() * grow;
        if (h < 0.02F) {
            return; // nothing out of the ground yet
        }

        // The block fades in over 3 ticks to a peak alpha of 215: age 1.5 gives 107.
        int alpha = (int) (Mth.clamp(age / 3F, 0F, 1F) * 215F);
        int color = (alpha << 24) | 0xFFFFFF;
        // Floor the block light at 9 so the ice stays visible in the dark; sky light is kept.
        int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), 9), LightTexture.sky(packedLight));

        pose.pushPose();
        if (cracked) {
            // The pre-burst jitter: grows as the life runs out.
            float shake = 0.025F * (1F - Math.max(ticksLeft, 0F) / CRACK_TICKS);
            // Different sine and cosine rates keep the offset from tracing a straight line.
            pose.translate(Mth.sin(age * 5.1F) * shake, 0F, Mth.cos(age * 4.3F) * shake);
        }
        // The texture switches as soon as cracked is set, with no blend between the two.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(cracked ? CRACKED : TEXTURE));
        PoseStack.Pose p = pose.last();
        float x0 = -half;
        float x1 = half;
        float z0 = -half;
        float z1 = half;
        // Slightly sunken so the bottom meets the ground with no seam.
        float y0 = -0.06F;
        float y1 = h;

        // Side walls.
        face(p, vc, color, light, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0F, 0F, 1F);
        face(p, vc, color, light, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0F, 0F, -1F);
        face(p, vc, color, light, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1F, 0F, 0F);
        face(p, vc, color, light, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1F, 0F, 0F);
        // Top face.
        face(p, vc, color, light, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0F, 1F, 0F);
        // Bottom face.
        face(p, vc, color, light, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0F, -1F, 0F);
        pose.popPose();
        // The unfloored packedLight goes to the base class; the floor applies only to the ice
        // quads.
        super.render(ice, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    /** A quad emitted in both windings (so it shows from inside AND outside). */
    private static void face(PoseStack.Pose p, VertexConsumer vc, int color, int light,
                              float ax, float ay, float az, float bx, float by, float bz,
                              float cx, float cy, float cz, float dx, float dy, float dz,
                              float nx, float ny, float nz) {
        // Each call emits 8 vertices, two quads over the same corners.
        v(p, vc, ax, ay, az, 0F, 1F, nx, ny, nz, color, light);
        v(p, vc, bx, by, bz, 1F, 1F, nx, ny, nz, color, light);
        v(p, vc, cx, cy, cz, 1F, 0F, nx, ny, nz, color, light);
        v(p, vc, dx, dy, dz, 0F, 0F, nx, ny, nz, color, light);
        // Reverse winding so back-face culling never hides the wall.
        v(p, vc, dx, dy, dz, 0F, 0F, -nx, -ny, -nz, color, light);
        v(p, vc, cx, cy, cz, 1F, 0F, -nx, -ny, -nz, color, light);
        v(p, vc, bx, by, bz, 1F, 1F, -nx, -ny, -nz, color, light);
        v(p, vc, ax, ay, az, 0F, 1F, -nx, -ny, -nz, color, light);
    }

    private static void v(PoseStack.Pose p, VertexConsumer vc, float x, float y, float z, float u, float vv,
                          float nx, float ny, float nz, int color, int light) {
        vc.addVertex(p, x, y, z).setColor(color).setUv(u, vv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, nx, ny, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(FrostPrisonEntity entity) {
        return TEXTURE;
    }
}
