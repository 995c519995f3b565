/*
 * Builds and animates a six-part quadruped for the shadow stalker. createBodyLayer lays out the
 * cubes and texture offsets, and the constructor looks the same parts up by name. Each frame
 * setupAnim first resets every part to that pose. It then sets the head and tail, picks a leap
 * pose or a walk gait from the entity's ground state, and adds the bite on top of the head pitch.
 */
package com.example.roguelite.client.model;

import com.example.roguelite.entity.mob.ShadowStalkerEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Shadow Stalker model — a low quadruped with a long tail. Walk gait on the ground; in the air
 * (a leap) the forelegs reach forward and the hind legs stretch back.
 */
public class ShadowStalkerModel extends HierarchicalModel<ShadowStalkerEntity> {
    /**
     * Holds the whole tree; the other fields are its direct children.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;

    /**
     * Each child name here must match a name given to addOrReplaceChild in createBodyLayer, or the
     * lookup fails when the model is built.
     */
    public ShadowStalkerModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.tail = root.getChild("tail");
        this.rightFrontLeg = root.getChild("right_front_leg");
        this.leftFrontLeg = root.getChild("left_front_leg");
        this.rightHindLeg = root.getChild("right_hind_leg");
        this.leftHindLeg = root.getChild("left_hind_leg");
    }

    /**
     * All parts hang straight off the root, not off the body, so pitching the body during a leap
     * leaves the head, tail and legs where they are. The legs hang from y 18 and are 6 px long, so
     * they end at y 24, the model's ground line.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // About 11 px tall, to fit the 0.7-high hitbox; the legs are 6 px.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5f, -2.5f, -6f, 7f, 5f, 12f),
                PartPose.offset(0f, 16f, 0f));
        // Head with a short snout; the eyes sit about 8 px up, at the 0.5 eye height.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-3f, -3f, -5f, 6f, 5f, 5f)
                        .texOffs(22, 17).addBox(-1.5f, -1f, -8f, 3f, 2f, 3f)
                        // ears
                        .texOffs(34, 17).addBox(-3f, -5f, -2f, 1f, 2f, 2f)
                        .texOffs(34, 21).addBox(2f, -5f, -2f, 1f, 2f, 2f),
                PartPose.offset(0f, 16f, -6f));
        // The pivot sits at the back face of the body (z 6), and the box runs 8 px backward from
        // it, so the rotations swing the tail around its base.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(38, 0).addBox(-1f, -1f, 0f, 2f, 2f, 8f),
                PartPose.offset(0f, 14.5f, 6f));
        // Each leg box hangs down from its pivot, so xRot swings it from the hip. Front pivots are
        // at z -4 and hind ones at z 4.5, at x ±2.5.
        root.addOrReplaceChild("right_front_leg", CubeListBuilder.create()
                        .texOffs(0, 27).addBox(-1f, 0f, -1f, 2f, 6f, 2f),
                PartPose.offset(-2.5f, 18f, -4f));
        root.addOrReplaceChild("left_front_leg", CubeListBuilder.create()
                        .texOffs(8, 27).addBox(-1f, 0f, -1f, 2f, 6f, 2f),
                PartPose.offset(2.5f, 18f, -4f));
        root.addOrReplaceChild("right_hind_leg", CubeListBuilder.create()
                        .texOffs(16, 27).addBox(-1f, 0f, -1f, 2f, 6f, 2f),
                PartPose.offset(-2.5f, 18f, 4.5f));
        root.addOrReplaceChild("left_hind_leg", CubeListBuilder.create()
                        .texOffs(24, 27).addBox(-1f, 0f, -1f, 2f, 6f, 2f),
                PartPose.offset(2.5f, 18f, 4.5f));
        // The texOffs above must stay inside this 64×64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(ShadowStalkerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Reset is needed because the code below only sets body.xRot in the air and adds to
        // head.xRot; without it the body would stay pitched after landing and the bite would build
        // up frame after frame.
        this.root().getAllParts().forEach(ModelPart::resetPose);
        // The fraction of the current tick already rendered, so the bite interpolates smoothly
        // between ticks.
        float partial = ageInTicks - entity.tickCount;
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // Tail sway; it lifts a little while running.
        this.tail.yRot = Mth.sin(ageInTicks * 0.15f) * 0.3f;
        // Standing (limbSwingAmount 0) gives 0.35 rad; at full run (1.0) it gives 0.05 rad.
        this.tail.xRot = 0.35f - 0.3f * limbSwingAmount;

        if (!entity.onGround()) {
            // Leap: forelegs forward, hind legs back, and the body pitched along the climb or
            // fall, capped at 0.4 rad either way.
            float pitch = Mth.clamp((float) -entity.getDeltaMovement().y, -0.4f, 0.4f);
            // Rising at 0.5 per tick gives -0.5, clamped to -0.4; falling at 0.2 per tick gives
            // 0.2.
            this.body.xRot = pitch;
            // About 1.1 rad each way for the stretched pose, with no swing while airborne.
            this.rightFrontLeg.xRot = -1.1f;
            this.leftFrontLeg.xRot = -1.1f;
            this.rightHindLeg.xRot = 1.1f;
            this.leftHindLeg.xRot = 1.1f;
            // Overrides the run lift set above for the whole leap.
            this.tail.xRot = -0.2f;
        } else {
            // Diagonal gait: each front leg moves with the opposite hind leg.
            float walk = Mth.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
            // At limbSwingAmount 0 all legs rest at 0; at full amount the swing reaches ±1.4 rad.
            this.rightFrontLeg.xRot = walk;
            this.leftHindLeg.xRot = walk;
            this.leftFrontLeg.xRot = -walk;
            this.rightHindLeg.xRot = -walk;
        }
        // Bite: the head snaps down and back up over the attack swing.
        float attack = entity.getAttackAnim(partial);
        // getAttackAnim runs from 0 to 1 over a swing and is 0 when not attacking, so idle frames
        // skip this.
        if (attack > 0f) {
            // sin(attack·π) is 0 at the start and end and peaks at 0.6 rad when attack is 0.5, so
            // the head returns to its look pitch after the bite.
            this.head.xRot += Mth.sin(attack * (float) Math.PI) * 0.6f;
        }
    }
}
