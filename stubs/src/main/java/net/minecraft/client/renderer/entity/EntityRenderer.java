// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the stand-in draws no 3D, so the base draws nothing. */
public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract ResourceLocation getTextureLocation(T entity);

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // Minecraft also checks the entity's own render distance first.
        return frustum.isVisible(entity.getBoundingBoxForCulling());
    }

    /** The base only handles the name tag, which has no drawing here. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (shouldShowName(entity)) entity.getDisplayName();
    }

    protected boolean shouldShowName(T entity) { return entity.hasCustomName() && entity.isCustomNameVisible(); }

    /** The stand-in has no light engine: burning entities glow, the rest get no block light. */
    protected int getBlockLightLevel(T entity, BlockPos pos) { return entity.isOnFire() ? 15 : 0; }

    public final int getPackedLightCoords(T entity, float partialTick) {
        // Sky light is fixed at 15, while Minecraft reads the level's sky light at this position.
        return LightTexture.pack(getBlockLightLevel(entity, entity.blockPosition()), 15);
    }
}
