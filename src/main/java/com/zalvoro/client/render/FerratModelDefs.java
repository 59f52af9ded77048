package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for ferrat detail parts.
 */
public final class FerratModelDefs {

    private FerratModelDefs() {}

    /** The teeth: two small plates, the second mirrored, on a single part at the identity pose. */
    public static LayerDefinition teeth() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The second plate is mirrored so both teeth share one texture region at offset 0,0.
        root.addOrReplaceChild("teeth", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.0f, -2.2f, -4.7f, 0.8f, 2.0f, 0.6f, CubeDeformation.NONE)
                        .texOffs(0, 0).mirror().addBox( 0.2f, -2.2f, -4.7f, 0.8f, 2.0f, 0.6f, CubeDeformation.NONE),
                PartPose.ZERO);
        // The texture sheet is 16 by 16 pixels; texture offsets must stay inside it.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
