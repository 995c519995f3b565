package com.example.roguelite.client.renderer;

import com.example.roguelite.entity.projectile.ShadowCloneEntity;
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
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** PlayerModel that borrows the owner's skin (resolved live from the player list, falling back to a
 *  default skin). The pose is driven from the clone's own rotation; limb animation is zeroed. No name tag. */
public class ShadowCloneRenderer extends EntityRenderer<ShadowCloneEntity> {
    /**
     * Two baked models because the arm width depends on the owner's skin type; the model is picked
     * again every frame.
     */
    private final PlayerModel<ShadowCloneEntity> wide;
    private final PlayerModel<ShadowCloneEntity> slim;

    public ShadowCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.wide = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.shadowRadius = 0.5f;
    }

    /**
     * The skin is resolved fresh on every call with no caching, so a skin that arrives in the
     * player list later is picked up on the next frame.
     */
    private static PlayerSkin skin(ShadowCloneEntity clone) {
        UUID owner = clone.ownerId();
        if (owner == null) return DefaultPlayerSkin.get(UUID.fromString("00000000-0000-0000-0000-000000000000"));
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        PlayerInfo info = conn != null ? conn.getPlayerInfo(owner) : null;
        // Player info exists only while the owner is in the client's player list. Otherwise the
        // default skin is derived from the owner UUID, so the clone still has a stable look.
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(owner);
    }

    @Override
    public void render(ShadowCloneEntity clone, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight) {
        PlayerSkin skin = skin(clone);
        PlayerModel<ShadowCloneEntity> model = skin.model() == PlayerSkin.Model.SLIM ? slim : wide;

        // Idle-only state: no limb swing, no attack swing.
        float age = clone.tickCount + partialTicks;
        float bodyRot = Mth.rotLerp(partialTicks, clone.yBodyRotO, clone.yBodyRot);
        // setupAnim takes head yaw relative to the body, so the interpolated body yaw is
        // subtracted here.
        float headLocalYaw = (Mth.rotLerp(partialTicks, clone.yHeadRotO, clone.yHeadRot) - bodyRot);

        // Whichever of fade-in (first 6 ticks) or fade-out (last 10 ticks) is lowest wins, so it
        // materialises and scatters rather than popping in and out.
        float fadeIn = Mth.clamp(age / 6f, 0f, 1f);
        // Alpha stays full until age 91 and reaches zero at age 101. For example, age 96 gives
        // 0.5.
        float fadeOut = Mth.clamp((101.0f - age) / 10f, 0f, 1f);
        float fade = Math.min(fadeIn, fadeOut);

        // These model fields are shared by every clone drawn with this renderer, so they are reset
        // on every frame rather than left from a previous draw.
        model.attackTime = 0.0f;
        model.riding = false;
        model.young = false;
        model.crouching = false;
        // Zero out limb-animation inputs, run the standard animator, then add one idle arm sway:
        model.prepareMobModel(clone, 0.0f, 0.0f, partialTicks);
        model.setupAnim(clone, 0.0f, 0.0f, age, headLocalYaw, 0.0f);
        // The sway oscillates between 0.06 and 0.18 radians.
        float idle = 0.12f + 0.06f * Mth.sin(age * 0.12f);
        model.leftArm.zRot -= idle;
        model.rightArm.zRot += idle;
        // setupAnim copied the arms into the sleeves before the sway was added, so they are copied
        // again or the sleeve layer would lag the arms.
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);

        pose.pushPose();
        // Gentle bob of up to 5 cm.
        pose.translate(0, 0.05f * Mth.sin(age * 0.10f), 0);
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - bodyRot));
        // This matches the living-entity transform: the flip puts the model upright, and the 1.501
        // shift stands its feet on the ground.
        pose.scale(-1.0f, -1.0f, 1.0f);
        pose.translate(0, -1.501f, 0);

        // One textured player body tinted dark purple, plus an emissive outer shell of the same skin.
        ResourceLocation tex = skin.texture();
        // Uses hurt/death state with no white flash, so the red damage tint still shows.
        int overlay = LivingEntityRenderer.getOverlayCoords(clone, 0.0f);

        // Translucent dark-violet body.
        int bodyA = (int) (200f * fade); // body translucency, scaled by the materialise/vaporize fade
        model.renderToBuffer(pose, bufferSource.getBuffer(RenderType.entityTranslucent(tex)),
                packedLight, overlay, (bodyA << 24) | 0x3A2260);

        // Outer layer: the player skin scaled up a touch and tinted a bright violet, emissive and
        // full-bright so it stays vivid under any lighting, with a pulsing alpha.
        int glowA = (int) ((110f + 50f * Mth.sin(age * 0.25f)) * fade);
        pose.pushPose();
        // The shell is scaled about a pivot 0.75 blocks into the model rather than its origin, so
        // it grows both up and down around the body.
        pose.translate(0f, 0.75f, 0f);
        pose.scale(1.10f, 1.05f, 1.10f);
        pose.translate(0f, -0.75f, 0f);
        // Uses the full-bright light value in place of packedLight, so the shell ignores world
        // lighting.
        model.renderToBuffer(pose, bufferSource.getBuffer(RenderType.entityTranslucentEmissive(tex)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                (Math.max(0, glowA) << 24) | 0x9050FF);
        pose.popPose();

        pose.popPose();
        // Still called after the custom drawing so the base renderer's own handling runs; name
        // tags are off via shouldShowName.
        super.render(clone, entityYaw, partialTicks, pose, bufferSource, packedLight);
    }

    @Override
    protected boolean shouldShowName(ShadowCloneEntity entity) {
        return false;
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowCloneEntity entity) {
        // Uses the same skin lookup as render, so it can change from frame to frame.
        return skin(entity).texture();
    }
}
