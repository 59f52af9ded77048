package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Shield geometry: a flat {@code plate}, a {@code handle} behind it and a
 * {@code deco} part holding the rim trim and a centre boss. The
 * {@link #shieldSpiked()} variant adds a small spike above the top edge.
 */
public final class ShieldModelDefs {
    private ShieldModelDefs() {}

    public static LayerDefinition shield() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The 12×22 plate, 1 unit deep.
        root.addOrReplaceChild("plate", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false).addBox(-6.0F, -11.0F, -2.0F, 12.0F, 22.0F, 1.0F, CubeDeformation.NONE), PartPose.ZERO);
        // Handle behind the plate.
        root.addOrReplaceChild("handle", CubeListBuilder.create()
                .texOffs(26, 0).mirror(false).addBox(-1.0F, -3.0F, -1.0F, 2.0F, 6.0F, 6.0F, CubeDeformation.NONE), PartPose.ZERO);
        // Rim trim: top and bottom bars, left and right sides.
        root.addOrReplaceChild("deco", CubeListBuilder.create()
                .texOffs(0, 24).mirror(false).addBox(-6.5F, -11.5F, -2.5F, 13.0F, 1.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(0, 24).mirror(false).addBox(-6.5F, 10.5F, -2.5F, 13.0F, 1.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(30, 24).mirror(false).addBox(-6.5F, -10.5F, -2.5F, 1.0F, 21.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(30, 24).mirror(true).addBox(5.5F, -10.5F, -2.5F, 1.0F, 21.0F, 2.0F, CubeDeformation.NONE)
                // Centre boss, standing out in front of the trim.
                .texOffs(36, 24).mirror(false).addBox(-1.5F, -3.5F, -3.0F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE), PartPose.ZERO);
        // The 64x64 texture size must match the texture offsets used above.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Every box matches shield() except the extra spike, which uses texture offset (44, 24).
     */
    public static LayerDefinition shieldSpiked() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Plate and handle are the same as the plain shield.
        root.addOrReplaceChild("plate", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false).addBox(-6.0F, -11.0F, -2.0F, 12.0F, 22.0F, 1.0F, CubeDeformation.NONE), PartPose.ZERO);
        root.addOrReplaceChild("handle", CubeListBuilder.create()
                .texOffs(26, 0).mirror(false).addBox(-1.0F, -3.0F, -1.0F, 2.0F, 6.0F, 6.0F, CubeDeformation.NONE), PartPose.ZERO);
        // Same trim and boss as the plain shield, plus a spike above the top edge.
        root.addOrReplaceChild("deco", CubeListBuilder.create()
                .texOffs(0, 24).mirror(false).addBox(-6.5F, -11.5F, -2.5F, 13.0F, 1.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(0, 24).mirror(false).addBox(-6.5F, 10.5F, -2.5F, 13.0F, 1.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(30, 24).mirror(false).addBox(-6.5F, -10.5F, -2.5F, 1.0F, 21.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(30, 24).mirror(true).addBox(5.5F, -10.5F, -2.5F, 1.0F, 21.0F, 2.0F, CubeDeformation.NONE)
                .texOffs(36, 24).mirror(false).addBox(-1.5F, -3.5F, -3.0F, 3.0F, 3.0F, 1.0F, CubeDeformation.NONE)
                .texOffs(44, 24).mirror(false).addBox(-0.5F, -13.5F, -2.0F, 1.0F, 2.0F, 1.0F, CubeDeformation.NONE)
                , PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

}
