package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Shadow Demon mesh: the humanoid parts, swept-back horns, and two wings on the body, each
 * with a "wing_tip" hinged at its outer end, as ShadowDemonModel expects (body/wing_right,
 * body/wing_left, each with wing_tip).
 */
public final class ShadowDemonModelDefs {

    private ShadowDemonModelDefs() {}

    /** 64x64: the humanoid skin fills the top half, the horns and wings the bottom half. */
    public static LayerDefinition shadowDemon() {
        // createMesh supplies the head and body parts that the horns and wings hang from. The 0
        // offset keeps the humanoid pivots where they are.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0f);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");

        // The horn grows 4 up from its base at the top back of the head. The -0.6 pitch sweeps it
        // back, and the -0.25 roll leans it out to the right.
        head.addOrReplaceChild("horn_r", CubeListBuilder.create()
                        .texOffs(32, 32).addBox(-0.75f, -4f, -0.75f, 1.5f, 4f, 1.5f),
                PartPose.offsetAndRotation(-2.5f, -7.5f, -1f, -0.6f, 0f, -0.25f));
        // The left horn mirrors the right one: opposite x offset and roll, and mirrored texture.
        head.addOrReplaceChild("horn_l", CubeListBuilder.create()
                        .texOffs(32, 32).mirror().addBox(-0.75f, -4f, -0.75f, 1.5f, 4f, 1.5f),
                PartPose.offsetAndRotation(2.5f, -7.5f, -1f, -0.6f, 0f, 0.25f));

        // Each wing: a bone along the top and a membrane under it; the tip repeats the pattern,
        // a little shorter. The left wing mirrors the right one.
        for (int s = -1; s <= 1; s += 2) {
            boolean left = s > 0;
            PartDefinition wing = body.addOrReplaceChild(left ? "wing_left" : "wing_right", CubeListBuilder.create()
                            .mirror(left)
                            .texOffs(0, 32).addBox(left ? 0f : -7f, -1f, -0.5f, 7f, 1f, 1f)
                            .texOffs(0, 35).addBox(left ? 0f : -7f, 0f, -0.25f, 7f, 9f, 0.5f),
                    PartPose.offsetAndRotation(s * 1.5f, 1f, 2.2f, 0.1f, 0f, 0f));
            // The tip hinges at s * 7, the outer end of the 7-long bone. Its own boxes are 6 long.
            wing.addOrReplaceChild("wing_tip", CubeListBuilder.create()
                            .mirror(left)
                            .texOffs(16, 32).addBox(left ? 0f : -6f, -1f, -0.5f, 6f, 1f, 1f)
                            .texOffs(16, 35).addBox(left ? 0f : -6f, 0f, -0.25f, 6f, 7f, 0.5f),
                    PartPose.offset(s * 7f, 0f, 0f));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }
}
