package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.DashGhostEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders the dash phantoms: the owner's player model (same skin, animated pose),
 * tinted and translucent, with a soft emissive lilac overlay on top. Slim players
 * use the matching model via the skin's model type.
 */
public class DashGhostRenderer extends EntityRenderer<DashGhostEntity> {
    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;

    public DashGhostRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.shadowRadius = 0F;
    }

    /** Resolve the owner's skin (their real one if known to the client, else a stable default). */
    private static PlayerSkin skin(UUID owner) {
        if (owner == null) {
            // A fixed UUID gives every ownerless phantom the same default skin.
            return DefaultPlayerSkin.get(new UUID(0L, 0L));
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // There is no connection outside a world, and in that case the default skin is used.
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(owner);
        // An owner the client has no info for gets a default skin derived from their UUID, so it
        // stays the same across frames.
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(owner);
    }

    @Override
    public void render(DashGhostEntity ghost, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        Minecraft mc = Minecraft.getInstance();
        // The local player is the fallback pose source below, so without one nothing can be
        // animated.
        if (mc.player == null) {
            return;
        }
        UUID owner = ghost.ownerId();
        PlayerSkin skin = skin(owner);
        PlayerModel<LivingEntity> model = skin.model() == PlayerSkin.Model.SLIM ? this.slim : this.wide;

        // Drive the animation from the owner's player entity; fall back to the local player.
        LivingEntity poseSource = owner != null && mc.level != null ? mc.level.getPlayerByUUID(owner) : null;
        if (poseSource == null) {
            poseSource = mc.player;
        }

        // Later phantoms (higher index) start brighter; all fade out over their lifetime.
        float k = (ghost.index() + 0.5F) / DashGhostEntity.COUNT;
        float progress = Mth.clamp((ghost.tickCount + partialTicks) / DashGhostEntity.LIFE, 0F, 1F);
        // For k = 0.9, alpha is 0.94 at spawn and 0.69 halfway. For k = 0.1, it is 0.46 at spawn
        // and 0.21 halfway, because the second term pulls dimmer phantoms down faster.
        float alpha = (1F - progress * progress) * (0.4F + 0.6F * k) - (1F - k) * progress * 0.3F;
        // Alpha can go negative late in life; near-invisible phantoms are skipped entirely.
        if (alpha <= 0.02F) {
            return;
        }

        // Pin the animation inputs: a per-phantom stride phase, no attack, crouch or riding pose.
        model.attackTime = 0F;
        model.crouching = false;
        model.riding = false;
        model.young = false;
        // A limb swing of index * 1.7 puts each phantom at a different point in the stride.
        model.setupAnim(poseSource, ghost.index() * 1.7F, 1.0F, 0F, 0F, 0F);
        // Keep the outer skin layer aligned with the base parts.
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);

        pose.pushPose();
        // Face the phantom's stored yaw.
        pose.mulPose(Axis.YP.rotationDegrees(180F - ghost.getYRot()));
        // Pitched slightly forward, as if in flight.
        pose.mulPose(Axis.XP.rotationDegrees(-14F));
        pose.scale(-1F, -1F, 1F); // the player model's standard flip
        // After the flip, this offset moves the model so its feet sit at the entity origin.
        pose.translate(0F, -1.501F, 0F);
        ResourceLocation tex = skin.texture();
        // The top byte carries the faded alpha: alpha 0.5 gives 112, so the color is 0x70C4B0FF.
        int diffuse = (int) (225F * alpha) << 24 | 0xC4B0FF;
        // FULL_BRIGHT is 0xF000F0, full block and sky light, so the phantom ignores world lighting.
        model.renderToBuffer(pose, buffer.getBuffer(RenderType.entityTranslucent(tex)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, diffuse);
        // Emissive lilac overlay, brightest while the body is solid.
        model.renderToBuffer(pose, buffer.getBuffer(RenderType.entityTranslucentEmissive(tex)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                (int) (130F * alpha) << 24 | 0xB090FF);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(DashGhostEntity entity) {
        // Uses the same skin lookup as render, so the reported texture matches the drawn one.
        return skin(entity.ownerId()).texture();
    }
}
