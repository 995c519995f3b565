/*
 * Renders a custom mob from a name and a scale. The constructor builds the base and glow texture
 * paths in the roguelite namespace and adds one layer. That layer redraws the parent model with
 * the glow texture in the eyes render type after the base pass. getTextureLocation supplies the
 * base texture, and scale resizes the pose before the model and its layers draw.
 */
package com.example.roguelite.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Shared renderer for the custom mobs: the texture {@code textures/entity/<name>.png}, an emissive
 * {@code <name>_glow.png} overlay on top, and the model drawn at {@code scale}.
 */
public class GlowMobRenderer<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {

    private final ResourceLocation texture;
    private final ResourceLocation glow;
    private final float scale;

    /**
     * The same name feeds both paths, so every mob that uses this renderer must ship both name.png
     * and name_glow.png.
     */
    public GlowMobRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius, String name, float scale) {
        super(ctx, model, shadowRadius);
        this.texture = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/" + name + ".png");
        this.glow = ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/" + name + "_glow.png");
        this.scale = scale;
        // A layer draws after the base model, with the same posed parts, so the glow lines up with
        // the body.
        this.addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                               float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                               float netHeadYaw, float headPitch) {
                // The eyes render type ignores the lightmap, so the glow stays bright in the dark.
                this.getParentModel().renderToBuffer(poseStack, buffer.getBuffer(RenderType.eyes(glow)),
                        0xF00000, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    /**
     * One texture for every entity of the type; the entity argument is not used.
     */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }

    @Override
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // Scales only the drawn model; the hitbox stays the same size.
        poseStack.scale(scale, scale, scale);
    }
}
