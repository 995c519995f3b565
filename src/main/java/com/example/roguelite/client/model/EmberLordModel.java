/*
 * Defines the boss's six-part mesh and animates it every frame. setupAnim resets all parts to
 * their rest pose, then applies layers in order: head tracking and walk swing, idle breathing, the
 * melee swing, the pose of the entity's current attack, and finally the enraged head twitch. Later
 * layers overwrite earlier rotations, so an attack pose wins over walking and melee on the parts
 * it sets. All timing comes from the entity's getSwing, getAttackTime and getAttack, read at the
 * frame's partial tick.
 */
package com.example.roguelite.client.model;

import com.example.roguelite.entity.boss.EmberLordEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Ember Lord model — a horned humanoid in burning plate. Head tracking, walk swing, a slow
 * breathe, the melee strike, and one pose per attack: arms raised for the pillars, a wind-up and
 * ground slam for the wave, a forward thrust for the volley.
 */
public class EmberLordModel extends HierarchicalModel<EmberLordEntity> {
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * The child names must match those built in createBodyLayer, or getChild fails.
     */
    public EmberLordModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // 34 px from the horn tips to the feet; drawn at 1.6 scale this is the 3.3-block hitbox.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 40).addBox(-2.5f, 0f, -2.5f, 5f, 12f, 5f),
                PartPose.offset(3f, 12f, 0f));
        // Both legs pivot at y 12, the hip, so xRot swings them from the top.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(20, 40).addBox(-2.5f, 0f, -2.5f, 5f, 12f, 5f),
                PartPose.offset(-3f, 12f, 0f));
        // The body pivots at the hip and its box reaches up to 12 − 14 = −2, so leaning it tips
        // the torso from the waist.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 18).addBox(-6f, -14f, -3.5f, 12f, 14f, 7f)
                        // belt plate
                        .texOffs(40, 18).addBox(-4f, -3f, -4.5f, 8f, 3f, 1f),
                PartPose.offset(0f, 12f, 0f));
        // The head's pivot at y −2 sits on the top of the body box, so it turns about the neck.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4f, -8f, -4f, 8f, 8f, 8f)
                        // horns
                        .texOffs(32, 0).addBox(4f, -10f, -1f, 2f, 4f, 2f)
                        .texOffs(40, 0).addBox(-6f, -10f, -1f, 2f, 4f, 2f),
                PartPose.offset(0f, -2f, 0f));
        // The arms pivot at x ±6, the sides of the body, so xRot swings them from the shoulder.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        // pauldron + arm
                        .texOffs(40, 40).addBox(-1f, -3f, -3.5f, 6f, 4f, 7f)
                        .texOffs(66, 18).addBox(0f, 0f, -2f, 4f, 14f, 4f),
                PartPose.offset(6f, 0f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(66, 40).addBox(-5f, -3f, -3.5f, 6f, 4f, 7f)
                        .texOffs(82, 18).addBox(-4f, 0f, -2f, 4f, 14f, 4f),
                PartPose.offset(-6f, 0f, 0f));
        // Texture sheet of 128 × 64; every texOffs above must fit inside it.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(EmberLordEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Some rotations are set only in some frames, such as head.zRot while enraged; without
        // this reset they would keep their last value after the state ended.
        this.root().getAllParts().forEach(ModelPart::resetPose);
        // The fraction of the current tick, passed to the entity so swing and attack timers are
        // smooth between ticks.
        float partial = ageInTicks - entity.tickCount;
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // limbSwing × 0.6 sets the stride frequency, and the swing amplitude in radians equals
        // limbSwingAmount.
        float walk = Mth.cos(limbSwing * 0.6f) * 1.0f * limbSwingAmount;
        this.rightLeg.xRot = walk;
        this.leftLeg.xRot = -walk;
        // Each arm swings against its own leg at 60 % of the leg's angle.
        this.rightArm.xRot = -walk * 0.6f;
        this.leftArm.xRot = walk * 0.6f;
        // Idle: a slow, heavy breathe, with the arms held slightly away from the body.
        float breathe = Mth.sin(ageInTicks * 0.09f) * 0.05f;
        this.body.xRot = breathe;
        // Example: at breathe 0.05 the arms sit at ∓0.15 rad, spreading further as the chest
        // rises.
        this.rightArm.zRot = -0.1f - breathe;
        this.leftArm.zRot = 0.1f + breathe;

        // Melee: the swing envelope runs 1 → 0, so the right arm drops from raised to down.
        float swing = entity.getSwing(partial);
        if (swing > 0f) {
            // At swing 1 the arm is turned −2.4 rad, well past horizontal, and this replaces the
            // walk swing for that arm.
            this.rightArm.xRot = -2.4f * swing;
        }

        // Ticks into the current attack, including the partial tick.
        float t = entity.getAttackTime(partial);
        switch (entity.getAttack()) {
            case EmberLordEntity.ATTACK_PILLARS -> {
                // Both arms rise over 6 ticks and stay up while the pillars burn.
                float raise = -2.8f * Mth.clamp(t / 6f, 0f, 1f);
                this.rightArm.xRot = raise;
                this.leftArm.xRot = raise;
                this.head.xRot = -0.3f;
            }
            case EmberLordEntity.ATTACK_WAVE -> {
                // Wind-up to tick 30, then the slam lands by tick 34, when the wave goes off.
                float raise = t < 30f ? -2.6f * (t / 30f) : -2.6f + 3.2f * Mth.clamp((t - 30f) / 4f, 0f, 1f);
                this.rightArm.xRot = raise;
                this.leftArm.xRot = raise;
                // The body moves from 0 to −0.2 over the wind-up, then jumps to 0.35 for the slam,
                // and the head copies it.
                this.body.xRot = t < 30f ? -0.2f * (t / 30f) : 0.35f;
                this.head.xRot = this.body.xRot;
            }
            case EmberLordEntity.ATTACK_VOLLEY -> {
                // The right arm thrusts forward to tick 10, when the fireballs leave, then eases back.
                float thrust = t < 10f ? t / 10f : Math.max(0f, 1f - (t - 10f) / 10f);
                this.rightArm.xRot = -1.6f * thrust;
            }
            // Any other attack value keeps the walk and melee poses.
            default -> { }
        }
        // Enraged: the head twitches on top of the tracking.
        if (entity.isEnraged()) this.head.zRot = Mth.sin(ageInTicks * 1.7f) * 0.05f;
    }
}
