/*
 * Builds and animates a large humanoid golem with head, body, two arms and two legs.
 * createBodyLayer defines the parts and the constructor fetches them by the same names. setupAnim
 * resets all parts, then applies head tracking, walking swing and an idle breathe, and after those
 * the attack swing, the slam and the enraged twitch, each later step overwriting the rotations it
 * sets. The entity supplies the attack, slam and enraged state, sampled with the partial tick.
 */
package com.example.roguelite.client.model;

import com.example.roguelite.entity.boss.RuneGolemEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** Boss-scale golem with head-tracking, walk swing, attack swing, and slam. */
public class RuneGolemModel extends HierarchicalModel<RuneGolemEntity> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Names here must match the children created in createBodyLayer.
     */
    public RuneGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * Offsets are in model pixels on a 128×128 texture; the arms sit at x ±12 and the legs at ±5
     * from centre.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(40, 28).addBox(-3.0f, 0.0f, -3.0f, 6.0f, 11.0f, 6.0f), PartPose.offset(5.0f, 13.0f, 0.0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(64, 28).addBox(-3.0f, 0.0f, -3.0f, 6.0f, 11.0f, 6.0f), PartPose.offset(-5.0f, 13.0f, 0.0f));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-9.0f, -16.0f, -6.0f, 18.0f, 16.0f, 12.0f)
                // chest plate + back spire
                .texOffs(20, 64).addBox(-3.0f, -10.0f, -7.0f, 6.0f, 6.0f, 1.0f)
                .texOffs(108, 47).addBox(-3.0f, -18.0f, 6.0f, 6.0f, 7.0f, 3.0f),
                PartPose.offset(0.0f, 13.0f, 0.0f));
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 28).addBox(-5.0f, -9.0f, -5.0f, 10.0f, 9.0f, 10.0f)
                // side protrusions on both sides of the head
                .texOffs(34, 64).addBox(5.0f, -8.0f, -1.0f, 3.0f, 3.0f, 3.0f)
                .texOffs(0, 64).addBox(7.0f, -13.0f, -1.0f, 2.0f, 5.0f, 3.0f)
                .texOffs(46, 64).addBox(-8.0f, -8.0f, -1.0f, 3.0f, 3.0f, 3.0f)
                .texOffs(10, 64).addBox(-9.0f, -13.0f, -1.0f, 2.0f, 5.0f, 3.0f),
                PartPose.offset(0.0f, -3.0f, -1.0f));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(36, 47).addBox(-7.0f, -4.0f, -5.0f, 8.0f, 5.0f, 10.0f)
                // arm + fist
                .texOffs(60, 0).addBox(-1.0f, -1.0f, -4.0f, 6.0f, 19.0f, 8.0f)
                .texOffs(88, 28).addBox(-2.0f, 18.0f, -5.0f, 8.0f, 7.0f, 10.0f),
                PartPose.offset(12.0f, -2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(72, 47).addBox(-1.0f, -4.0f, -5.0f, 8.0f, 5.0f, 10.0f)
                .texOffs(88, 0).addBox(-5.0f, -1.0f, -4.0f, 6.0f, 19.0f, 8.0f)
                .texOffs(0, 47).addBox(-6.0f, 18.0f, -5.0f, 8.0f, 7.0f, 10.0f),
                PartPose.offset(-12.0f, -2.0f, 0.0f));
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(RuneGolemEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Clears last frame's rotations so no pose carries over between frames.
        this.root().getAllParts().forEach(ModelPart::resetPose);
        float partial = ageInTicks - entity.tickCount;
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // Legs swing in opposite phases and the arms counter-swing at 0.6 of that, scaled by
        // limbSwingAmount so a standing golem stays still.
        float walk = Mth.cos(limbSwing * 0.5f) * 1.1f * limbSwingAmount;
        this.rightLeg.xRot = walk;
        this.leftLeg.xRot = -walk;
        this.rightArm.xRot = -walk * 0.6f;
        this.leftArm.xRot = walk * 0.6f;
        // Idle: a slow stony breathe.
        float breathe = Mth.sin(ageInTicks * 0.08f) * 0.04f;
        this.body.xRot = breathe;
        // Arms rest splayed 0.06 radians outward with mirrored signs, and the breathe widens and
        // narrows both together.
        this.rightArm.zRot = 0.06f + breathe;
        this.leftArm.zRot = -0.06f - breathe;

        float attack = entity.getAttackAnim(partial);
        if (attack > 0.0f) {
            // With Mth.triangleWave, an input of 0 gives 1 and a swing of -0.4, while 0.5 gives -1
            // and a swing of -3.6; only the arm the entity reports is overwritten.
            float swing = -2.0f + 1.6f * Mth.triangleWave(attack * 10.0f, 10.0f);
            if (entity.isUsingLeftArm()) this.leftArm.xRot = swing;
            else this.rightArm.xRot = swing;
        }
        // Runs after the attack swing, so during a slam both arms follow the slam and any swing is
        // discarded.
        float slam = entity.getSlamProgress(partial);
        if (slam > 0.0f) {
            float raise;
            // Two phases split at 0.65: arms rise from 0 to -2.9, then drop to 0.7; slam 0.325
            // gives -1.45 and slam 1 gives 0.7.
            if (slam < 0.65f) {
                raise = -2.9f * (slam / 0.65f);
            } else {
                raise = -2.9f + 3.6f * ((slam - 0.65f) / 0.35f);
            }
            this.rightArm.xRot = raise;
            this.leftArm.xRot = raise;
            // Body leans back up to -0.25 during the wind-up, then snaps forward to 0.35 for the
            // strike.
            this.body.xRot = slam < 0.65f ? -0.25f * (slam / 0.65f) : 0.35f;
            // Head pitch copies the body during a slam, replacing the head-tracking pitch set
            // earlier.
            this.head.xRot = this.body.xRot;
        }
        // Enraged: angry head twitch on top of the tracking.
        if (entity.isEnraged()) this.head.zRot = Mth.sin(ageInTicks * 1.7f) * 0.04f;
    }
}
