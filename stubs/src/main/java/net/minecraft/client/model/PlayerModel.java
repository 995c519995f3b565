// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid plus the outer skin layer (sleeves, pants, jacket); slim arms are 3 px wide. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;

    /**
     * slim is ignored here; the game keeps it to place held items on the narrower arm.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    public static MeshDefinition createMesh(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        float arm = slim ? 3 : 4;
        // No texture offsets or inflation here; the game's outer layers are slightly larger boxes
        // with their own UVs, and it adds ear and cloak parts.
        r.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        r.addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        for (String p : new String[] {"body", "jacket"}) r.addOrReplaceChild(p, CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        for (String p : new String[] {"right_arm", "right_sleeve"}) r.addOrReplaceChild(p, CubeListBuilder.create().addBox(-arm + 1, -2, -2, arm, 12, 4), PartPose.offset(-5, 2, 0));
        for (String p : new String[] {"left_arm", "left_sleeve"}) r.addOrReplaceChild(p, CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4), PartPose.offset(5, 2, 0));
        for (String p : new String[] {"right_leg", "right_pants"}) r.addOrReplaceChild(p, CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(-2, 12, 0));
        for (String p : new String[] {"left_leg", "left_pants"}) r.addOrReplaceChild(p, CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4), PartPose.offset(2, 12, 0));
        return mesh;
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> all = new ArrayList<>(super.parts());
        all.addAll(List.of(leftSleeve, rightSleeve, leftPants, rightPants, jacket));
        return all;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        jacket.copyFrom(body);
    }
}
