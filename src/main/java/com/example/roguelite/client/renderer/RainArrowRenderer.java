package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.RainArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a rain arrow as the standard arrow model with its own texture, forced to full block
 * light.
 */
public class RainArrowRenderer extends ArrowRenderer<RainArrowEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("roguelite", "textures/entity/rain_arrow.png");

    public RainArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(RainArrowEntity entity) {
        return TEXTURE;
    }

    @Override
    protected int getBlockLightLevel(RainArrowEntity entity, BlockPos pos) {
        // Ignores the position and always returns the maximum block light, so the arrow is never
        // drawn dark.
        return 15; // always fully lit
    }
}
