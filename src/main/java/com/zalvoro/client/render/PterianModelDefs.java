/*
 * Builds the wing layer: two thin wings on a 32 by 32 texture, each made of an upper and a lower
 * membrane slab. The left wing is the right wing with the x offset and yaw negated and its UVs
 * mirrored.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The pterian wing mesh. */
public final class PterianModelDefs {
    private PterianModelDefs() {}

    public static LayerDefinition wings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        // Each slab is 0.5 thick and centred on the pivot in x (starting at -0.25); the lower slab
        // starts at y 8, where the upper one ends.
        r.addOrReplaceChild("wing_right", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-0.25f, 0f, 0f, 0.5f, 8f, 10f, CubeDeformation.NONE)  // upper membrane
                        .texOffs(0, 18).addBox(-0.25f, 8f, 0f, 0.5f, 5f, 6f, CubeDeformation.NONE),  // lower membrane
                PartPose.offsetAndRotation(-1f, -1.5f, 2f, 0, -0.7f, 0f));
        // mirror() flips the UVs so both wings can share the texture regions at 0,0 and 0,18.
        r.addOrReplaceChild("wing_left", CubeListBuilder.create()
                        .texOffs(0, 0).mirror().addBox(-0.25f, 0f, 0f, 0.5f, 8f, 10f, CubeDeformation.NONE)
                        .texOffs(0, 18).mirror().addBox(-0.25f, 8f, 0f, 0.5f, 5f, 6f, CubeDeformation.NONE),
                PartPose.offsetAndRotation(1f, -1.5f, 2f, 0, 0.7f, 0f));
        // The upper box covers depth plus height, 10 + 8 = 18 texels in v, which is why the lower
        // box starts at v 18; its own 6 + 5 = 11 texels end at 29, inside the 32-texel height.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
