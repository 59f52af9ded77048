package com.zalvoro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The doppelganger player body: a smooth, featureless humanoid with a tall egg-shaped head (two
 * units taller than the standard one, as the DOPPELGANGER armour fit expects) and slim arms.
 */
public class DoppelgangerPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

    public DoppelgangerPlayerModel(ModelPart root) {
        super(root);
    }

    /** 64×64 texture, laid out like the player skin. */
    public static LayerDefinition createLayer() {
        // The left arm and leg take their own skin regions at row 48, as in the 64x64 player
        // layout, so the texture must be 64 high.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Tall head: 8 wide, 10 high, with a rounded crown cube on top.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -10.0f, -4.0f, 8, 10, 8),
                PartPose.ZERO);
        // A child of the head, so it turns with it. It tops out at y -11, one unit above the head
        // cube.
        head.addOrReplaceChild("h_dome", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-3.0f, -11.0f, -3.0f, 6, 1, 6),
                PartPose.ZERO);
        // Kept as an empty part so code that expects a hat still finds one.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 18).addBox(-4.0f, 0.0f, -2.0f, 8, 12, 4),
                PartPose.ZERO);
        // Slim arms, three wide, as on the slim player body.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 18).addBox(-2.0f, -2.0f, -2.0f, 3, 12, 4),
                PartPose.offset(-5.0f, 2.0f, 0.0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-1.0f, -2.0f, -2.0f, 3, 12, 4),
                PartPose.offset(5.0f, 2.0f, 0.0f));
        // Legs pivot at the hip, 1.9 either side of centre and 12 down, as on the player.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-2.0f, 0.0f, -2.0f, 4, 12, 4),
                PartPose.offset(-1.9f, 12.0f, 0.0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(16, 48).addBox(-2.0f, 0.0f, -2.0f, 4, 12, 4),
                PartPose.offset(1.9f, 12.0f, 0.0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The vanilla pose is copied first; the hat and armour hiding build on it.
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, false);
        // Runs after copyPoseSource, so the hat takes the head's final pose.
        hat.copyFrom(head);
        // Runs last, once every part's pose is set.
        dress(entity);
    }
}
