/*
 * Renders the rune golem with a RuneGolemModel baked from LAYER, scaled uniformly by SCALE, with a
 * base texture and a glow layer. The glow layer draws the same parent model a second time using
 * the eyes render type. It picks the rage glow texture whenever the entity reports it is enraged.
 */
package com.example.roguelite.client.renderer;

import com.example.roguelite.client.model.RuneGolemModel;
import com.example.roguelite.entity.boss.RuneGolemEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class RuneGolemRenderer extends MobRenderer<RuneGolemEntity, RuneGolemModel> {

    /**
     * The model is baked from this location in the constructor, so a layer definition must be
     * registered under the same location and name.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("roguelite", "rune_golem"), "main");

    private static final ResourceLocation TEXTURE = tex("rune_golem");
    private static final ResourceLocation GLOW = tex("rune_golem_glow");
    private static final ResourceLocation GLOW_RAGE = tex("rune_golem_glow_rage");

    private static final float SCALE = 1.35f;

    public RuneGolemRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius; the glow layer is attached here so it renders
        // after the base model.
        super(context, new RuneGolemModel(context.bakeLayer(LAYER)), 1.6f);
        this.addLayer(new GlowLayer(this));
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/" + name + ".png");
    }

    @Override
    public ResourceLocation getTextureLocation(RuneGolemEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(RuneGolemEntity entity, PoseStack poseStack, float partialTick) {
        // Applied before the model is drawn, so the glow layer, sharing the same pose, is scaled
        // to match.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    /** Emissive glow overlay, swapped to the rage variant while enraged. */
    private static class GlowLayer extends RenderLayer<RuneGolemEntity, RuneGolemModel> {

        GlowLayer(RuneGolemRenderer parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           RuneGolemEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Texture choice is made every frame, so the glow swaps as soon as the enraged flag
            // changes.
            ResourceLocation glow = entity.isEnraged() ? GLOW_RAGE : GLOW;
            VertexConsumer vc = buffer.getBuffer(RenderType.eyes(glow));
            // Packed light 0xF00000 sets sky light 15 and block light 0.
            this.getParentModel().renderToBuffer(poseStack, vc, 0xF00000, OverlayTexture.NO_OVERLAY);
        }
    }
}
