package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The revenant mob's layer: the stock humanoid parts that {@link RevenantRenderer.Model} (a zombie
 * model) looks up, with a hanging jaw and belt rags as decorations on top.
 */
public final class RevenantModelDefs {

    private RevenantModelDefs() {}

    /** Revenant layer over the base humanoid parts (64×64 texture). */
    public static LayerDefinition revenant() {
        // The stock mesh keeps the part names the zombie model needs.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0f);
        PartDefinition root = mesh.getRoot();
        // getChild relies on the stock part names "head" and "body".
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");

        // A slack jaw under the face, hanging a little open.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(32, 48).addBox(-3.0f, 0.0f, -4.2f, 6.0f, 2.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, -1.0f, 0.0f, 0.2f, 0.0f, 0.0f));
        // Rags hanging from the belt, front and back.
        body.addOrReplaceChild("rags", CubeListBuilder.create()
                .texOffs(48, 32).addBox(-3.5f, 11.0f, -2.3f, 7.0f, 5.0f, 0.5f)
                .texOffs(48, 38).addBox(-3.5f, 11.0f, 1.8f, 7.0f, 6.0f, 0.5f),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 64, 64);
    }
}
