package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for orc detail parts drawn over the player head.
 */
public final class OrcModelDefs {

    private OrcModelDefs() {}

    /**
     * The snout, in head space: a broad muzzle jutting from the lower face and two tusks rising
     * from its sides (the second mirrored, sharing the first one's texture region). 32x32.
     */
    public static LayerDefinition snout() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The muzzle spans z -7.6 to -4.0, so its back sits on the front of an 8-wide head (z -4).
        // It covers the lower face, from y -4.8 to -0.8.
        root.addOrReplaceChild("snout", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3f, -4.8f, -7.6f, 6f, 4f, 3.6f),
                PartPose.ZERO);
        root.addOrReplaceChild("tusks", CubeListBuilder.create()
                        .texOffs(0, 10).addBox(-3.2f, -3.8f, -6.9f, 1f, 2.6f, 1f)
                        .texOffs(0, 10).mirror().addBox(2.2f, -3.8f, -6.9f, 1f, 2.6f, 1f),
                PartPose.ZERO);
        // Offsets (0, 0) and (0, 10) must both fit this 32×32 sheet.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
