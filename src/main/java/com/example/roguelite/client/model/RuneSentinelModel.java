/*
 * Builds a mesh of a crystal core and four shards that all share one pivot, and animates it every
 * frame. setupAnim resets the parts, aims the core with the head angles, bobs it, then advances an
 * orbit angle whose speed grows with the charge progress read from the entity, and sets each shard
 * at that angle plus its quarter-turn offset. The orbit angle builds up across frames, so it is
 * kept per entity in a weak map that drops an entry once its entity is no longer referenced.
 */
package com.example.roguelite.client.model;

import com.example.roguelite.entity.mob.RuneSentinelEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Rune Sentinel model — a crystal core with a single lens on its front, ringed by four rune
 * shards. The core turns with the head rotation; the shards orbit slowly and speed up and lean
 * in while the beam charges.
 */
public class RuneSentinelModel extends HierarchicalModel<RuneSentinelEntity> {
    /** Index i places each shard at i * 90 degrees around the core. */
    private static final String[] SHARDS = {"shard_n", "shard_e", "shard_s", "shard_w"};

    private final ModelPart root;
    private final ModelPart core;
    private final ModelPart[] shards;
    /** Per sentinel: the last ageInTicks seen and the orbit angle reached by then. */
    private final Map<RuneSentinelEntity, float[]> orbits = new WeakHashMap<>();

    /**
     * Each shard is looked up by the same name used in createBodyLayer, so SHARDS drives both.
     */
    public RuneSentinelModel(ModelPart root) {
        this.root = root;
        this.core = root.getChild("core");
        this.shards = new ModelPart[SHARDS.length];
        for (int i = 0; i < SHARDS.length; i++) {
            this.shards[i] = root.getChild(SHARDS[i]);
        }
    }

    /**
     * Texture sheet of 64 × 32; shard i takes texOffs x = i × 8, so 0, 8, 16 and 24 along row 16.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The core's centre is 10 px above the model floor, at the 0.6 eye height of the 1.0 hitbox.
        root.addOrReplaceChild("core", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4f, -4f, -4f, 8f, 8f, 8f)
                        // lens on the front face
                        .texOffs(32, 0).addBox(-2f, -2f, -5f, 4f, 4f, 1f),
                PartPose.offset(0f, 14f, 0f));
        // Each shard hangs 7 px from the core's centre; its pivot is the centre, so yRot orbits it.
        for (int i = 0; i < SHARDS.length; i++) {
            // The box spans z −8..−6, centred 7 px in front of the pivot, so any yRot moves the
            // shard around the core.
            root.addOrReplaceChild(SHARDS[i], CubeListBuilder.create()
                            .texOffs(i * 8, 16).addBox(-1f, -3f, -8f, 2f, 6f, 2f),
                    PartPose.offset(0f, 14f, 0f));
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public ModelPart root() {
        return this.root;
    }

    @Override
    public void setupAnim(RuneSentinelEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // The bob lines below add to y rather than assign it, so without this reset the offsets
        // would pile up every frame.
        this.root().getAllParts().forEach(ModelPart::resetPose);
        float partial = ageInTicks - entity.tickCount;
        float charge = entity.getChargeProgress(partial);
        // Head angles arrive in degrees; the whole core looks at the target.
        this.core.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.core.xRot = headPitch * Mth.DEG_TO_RAD;
        // Idle: a small bob of the core; the charge makes it tremble.
        this.core.y += Mth.sin(ageInTicks * 0.1f) * 0.5f + Mth.sin(ageInTicks * 2.3f) * 0.3f * charge;
        // The orbit runs at 0.05 rad per tick at rest and up to 0.35 at full charge.
        float[] state = this.orbits.computeIfAbsent(entity, e -> new float[]{ageInTicks, ageInTicks * 0.05f});
        // The angle advances by elapsed ticks times speed, so frame rate does not change the orbit
        // speed, and max ignores time running backwards. Example: 2 ticks at charge 0.5 add 2 ×
        // (0.05 + 0.15) = 0.4 rad. Wrapping at 2π keeps the float small and precise.
        state[1] = (state[1] + Math.max(0f, ageInTicks - state[0]) * (0.05f + 0.3f * charge)) % (2f * Mth.PI);
        state[0] = ageInTicks;
        float orbit = state[1];
        for (int i = 0; i < this.shards.length; i++) {
            ModelPart shard = this.shards[i];
            // Offsets of i × π/2 keep the four shards a quarter turn apart.
            shard.yRot = orbit + i * Mth.HALF_PI;
            // Neighbours bob out of step; charging tips the shards' tops in toward the core.
            shard.y += Mth.sin(ageInTicks * 0.12f + i * 1.6f) * 0.8f;
            // At full charge each shard tips −0.5 rad; at rest it stays upright.
            shard.xRot = -0.5f * charge;
        }
    }
}
