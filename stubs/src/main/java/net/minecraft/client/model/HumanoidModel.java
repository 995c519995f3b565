// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Head, hat, body, two arms and two legs, with a plain walk / look / swing animation. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg); }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        parts().forEach(ModelPart::resetPose);
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        // A simplified walk: the game's humanoid uses other factors and adds idle arm bob, crouch
        // offsets and held-item arm poses.
        float swing = (float) Math.cos(limbSwing * 0.6F) * 1.2F * limbSwingAmount;
        rightArm.xRot = swing * 0.5F;
        leftArm.xRot = -swing * 0.5F;
        rightLeg.xRot = -swing;
        leftLeg.xRot = swing;
        if (attackTime > 0) rightArm.xRot -= (float) Math.sin(attackTime * Math.PI) * 1.2F;
        if (crouching) body.xRot = 0.5F;
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart p : parts()) p.render(pose, buffer, light, overlay, color);
    }
}
