/*
 * Builds and animates a floating orb creature with a front eye and a ring of eight tentacles.
 * createBodyLayer defines the part tree and the constructor looks up each named part, so the two
 * sets of names must match. Each frame setupAnim resets every part to its baked pose, then layers
 * an idle hover, eye drift and per-attack changes on top. The entity's current attack id and
 * attack time choose the tentacle sweep, wiggle speed and eye spin.
 */
package com.example.roguelite.client.model;

import com.example.roguelite.entity.boss.AbyssHorrorEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Abyss Horror model — a floating orb body with a single iris eye on
 * its front and eight independently-wiggling tentacles ringing it. The eye follows
 * the head rotation and tentacles react to the active attack.
 */
public class AbyssHorrorModel extends HierarchicalModel<AbyssHorrorEntity> {
    /**
     * Order fixes each tentacle's index in the animation loop; index i is tilted along angle
     * i·45°, so reordering changes which way each one leans.
     */
    private static final String[] TENTACLES = {
            "tentacle_n", "tentacle_ne", "tentacle_e", "tentacle_se",
            "tentacle_s", "tentacle_sw", "tentacle_w", "tentacle_nw"};

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart iris;
    private final ModelPart[] tentacles;

    /**
     * Part names must match those added in createBodyLayer; a missing name makes getChild fail
     * here.
     */
    public AbyssHorrorModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.iris = root.getChild("iris");
        this.tentacles = new ModelPart[TENTACLES.length];
        for (int i = 0; i < TENTACLES.length; i++) {
            this.tentacles[i] = root.getChild(TENTACLES[i]);
        }
    }

    /**
     * Offsets are in model pixels and the texture sheet is 128×64; the body and iris share y 12,
     * and the iris sits at z -8, the orb's front face.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Orb body plus small accessory boxes on top.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-8f, -8f, -8f, 16f, 16f, 16f)
                        .texOffs(108, 0).addBox(-2f, -13f, -2f, 4f, 5f, 4f)
                        .texOffs(46, 32).addBox(4f, -11f, 2f, 3f, 3f, 3f)
                        .texOffs(58, 32).addBox(-7f, -11f, 2f, 3f, 3f, 3f)
                        .texOffs(72, 41).addBox(4f, -10f, -6f, 2f, 2f, 2f)
                        .texOffs(80, 41).addBox(-6f, -10f, -6f, 2f, 2f, 2f),
                PartPose.offset(0f, 12f, 0f));

        // Single iris eye set into the front of the orb.
        root.addOrReplaceChild("iris", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-4f, -4f, -1f, 8f, 8f, 1f),
                PartPose.offset(0f, 12f, -8f));

        // Eight tentacles ringing the orb, N..NW.
        root.addOrReplaceChild("tentacle_n", CubeListBuilder.create()
                        .texOffs(64, 0).addBox(-1f, -1f, -8f, 3f, 3f, 8f)
                        .texOffs(18, 32).addBox(-1f, 0f, -13f, 2f, 2f, 5f),
                PartPose.offset(0f, 22f, -8f));
        root.addOrReplaceChild("tentacle_s", CubeListBuilder.create()
                        .texOffs(86, 0).addBox(-1f, -1f, 0f, 3f, 3f, 8f)
                        .texOffs(32, 32).addBox(-1f, 0f, 8f, 2f, 2f, 5f),
                PartPose.offset(0f, 22f, 8f));
        root.addOrReplaceChild("tentacle_e", CubeListBuilder.create()
                        .texOffs(70, 32).addBox(-8f, -1f, -2f, 8f, 3f, 3f)
                        .texOffs(88, 41).addBox(-13f, 0f, -1f, 5f, 2f, 2f),
                PartPose.offset(-8f, 22f, 0f));
        root.addOrReplaceChild("tentacle_w", CubeListBuilder.create()
                        .texOffs(92, 32).addBox(0f, -1f, -2f, 8f, 3f, 3f)
                        .texOffs(102, 41).addBox(8f, 0f, -1f, 5f, 2f, 2f),
                PartPose.offset(8f, 22f, 0f));
        root.addOrReplaceChild("tentacle_ne", CubeListBuilder.create()
                        .texOffs(0, 41).addBox(-6f, -1f, -2f, 6f, 3f, 3f)
                        .texOffs(116, 41).addBox(-10f, 0f, -1f, 4f, 2f, 2f),
                PartPose.offset(-8f, 22f, -6f));
        root.addOrReplaceChild("tentacle_nw", CubeListBuilder.create()
                        .texOffs(18, 41).addBox(0f, -1f, -2f, 6f, 3f, 3f)
                        .texOffs(0, 47).addBox(6f, 0f, -1f, 4f, 2f, 2f),
                PartPose.offset(8f, 22f, -6f));
        root.addOrReplaceChild("tentacle_se", CubeListBuilder.create()
                        .texOffs(36, 41).addBox(-6f, -1f, -1f, 6f, 3f, 3f)
                        .texOffs(12, 47).addBox(-10f, 0f, -1f, 4f, 2f, 2f),
                PartPose.offset(-8f, 22f, 6f));
        root.addOrReplaceChild("tentacle_sw", CubeListBuilder.create()
                        .texOffs(54, 41).addBox(0f, -1f, -1f, 6f, 3f, 3f)
                        .texOffs(24, 47).addBox(6f, 0f, -1f, 4f, 2f, 2f),
                PartPose.offset(8f, 22f, 6f));

        // Every texOffs above must fit inside this 128×64 sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(AbyssHorrorEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Needed because later steps use += and -= on positions; without this reset the offsets
        // would pile up frame after frame.
        root().getAllParts().forEach(ModelPart::resetPose);

        // ageInTicks includes the partial tick, so this leaves just the fraction between ticks
        // used to smooth the attack timer.
        float partial = ageInTicks - entity.tickCount;
        int attack = entity.getAttack();
        float t = entity.getAttackTime(partial);

        // Idle: slow hover bob + iris drift following the head rotation.
        float hover = Mth.sin(ageInTicks * 0.12f) * 0.6f;
        // Body and iris move by the same hover amount so the eye stays fixed on the orb as it
        // bobs.
        this.body.y -= hover;
        this.iris.y -= hover;
        // Yaw and pitch are scaled to a small pixel shift and clamped; a yaw of 45 gives 1.5,
        // already the limit, so the eye never leaves the orb face.
        this.iris.x += Mth.clamp(netHeadYaw / 30f, -1.5f, 1.5f);
        this.iris.y += Mth.clamp(-headPitch / 30f, -1.2f, 1.2f);

        // Tentacle base sweep angle + per-attack emphasis.
        float sweep = 0f;
        // Wave is the tentacle wiggle speed per tick; enraged makes it faster, and the pull attack
        // below overrides it with 0.5.
        float wave = entity.isEnraged() ? 0.25f : 0.15f;
        if (attack == AbyssHorrorEntity.ATTACK_TENTACLES) {
            // Tentacles lift over the first 10 ticks and then hold; at t 5 the sweep is 0.5·0.9 =
            // 0.45, and from t 22 on it flips to -0.2.
            sweep = t < 22f ? Mth.clamp(t / 10f, 0f, 1f) * 0.9f : -0.2f;
        } else if (attack == AbyssHorrorEntity.ATTACK_PULL) {
            wave = 0.5f;
            this.body.y -= Mth.sin(t * 0.6f) * 0.8f;
        } else if (attack == AbyssHorrorEntity.ATTACK_SWIPE) {
            sweep = Mth.clamp(t / 6f, 0f, 1f) * 0.6f;
        } else if (attack == AbyssHorrorEntity.ATTACK_VOID) {
            // Spins the eye about its facing axis at a rate growing with attack time.
            this.iris.zRot = t * 0.3f;
        }

        // Ring of independently wiggling tentacles around the body.
        for (int i = 0; i < this.tentacles.length; i++) {
            ModelPart tentacle = this.tentacles[i];
            // Adding i·0.8 gives each tentacle its own phase so the ring does not move in
            // lockstep.
            float phase = ageInTicks * wave + i * 0.8f;
            float flutter = Mth.sin(phase) * 0.22f;
            // Tilt each tentacle along its own direction around the ring.
            double bx = Math.cos(i * Math.PI / 4.0);
            double bz = Math.sin(i * Math.PI / 4.0);
            float pitch = -(sweep + flutter * 0.5f);
            // The double negation leaves xRot as bx·(sweep + flutter/2); for i 0 with sweep 0.45
            // and flutter 0 that is 0.45.
            tentacle.xRot = (float) (bx * -pitch);
            tentacle.zRot = (float) (bz * -pitch);
            tentacle.yRot = flutter;
            if (attack == AbyssHorrorEntity.ATTACK_SWIPE) {
                // The swipe adds a shared yaw swing to every tentacle on top of each one's own
                // flutter.
                tentacle.yRot += Mth.sin(t * 0.5f) * 0.5f;
            }
        }
    }
}
