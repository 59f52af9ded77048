/*
 * Builds the mesh for the vermian larva on a 128 by 64 texture, using texture offsets picked by
 * hand. Three body segments sit directly on the root with a zero pose. A five-part tail is built
 * as a chain, each part nested in the one before, so every pose is relative to its parent. COLORS
 * holds five ARGB tints kept alongside the geometry.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Géométrie de la larve vermiane. */
public final class VermianModelDefs {

    private VermianModelDefs() {}

    public static LayerDefinition larva() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body boxes are placed in model space, and their Y ranges overlap so that no gap
        // shows between segments. larva1 spans 11.5 to 15.5, larva2 spans 15 to 19, and larva3
        // spans 18.5 to 24.
        root.addOrReplaceChild("larva1",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.5F, 11.5F, -3.0F, 9.0F, 4.0F, 6.0F,
                        CubeDeformation.NONE),
                PartPose.ZERO);
        root.addOrReplaceChild("larva2",
                CubeListBuilder.create().texOffs(30, 0)
                        .addBox(-4.2F, 15.0F, -2.8F, 8.4F, 4.0F, 6.0F, CubeDeformation.NONE),
                PartPose.ZERO);
        root.addOrReplaceChild("larva3",
                CubeListBuilder.create().texOffs(60, 0)
                        .addBox(-3.8F, 18.5F, -2.4F, 7.6F, 5.5F, 6.0F, CubeDeformation.NONE),
                PartPose.ZERO);
        // Only tail1 is attached to the root. Each later tail part is added to the part before it,
        // so offsets and rotations add up along the chain.
        PartDefinition tail1P = root.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(88, 0).addBox(-3.0F, -2.5F, 0.0F, 6.0F, 5.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 21.5F, 3.4F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2P = tail1P.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(0, 12)
                        .addBox(-2.5F, -2.0F, 0.0F, 5.0F, 4.0F, 4.5F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.3F, 4.6F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail3P = tail2P.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(20, 12)
                        .addBox(-2.0F, -1.5F, 0.0F, 4.0F, 3.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.3F, 4.2F, 0.0F, 0.0F, 0.0F));
        // tail4's -0.9 rad X rotation also tilts tail5, which adds its own -1.3 rad. The tip
        // therefore ends up turned by -2.2 rad relative to tail3.
        PartDefinition tail4P = tail3P.addOrReplaceChild("tail4",
                CubeListBuilder.create().texOffs(36, 12)
                        .addBox(-1.5F, -3.0F, 0.0F, 3.0F, 3.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -0.2F, 3.6F, -0.9F, 0.0F, 0.0F));
        // Every tail box starts at z = 0 and extends along +Z, so each segment grows from its
        // pivot toward the next pivot.
        tail4P.addOrReplaceChild("tail5",
                CubeListBuilder.create().texOffs(48, 12)
                        .addBox(-1.0F, -2.5F, 0.0F, 2.0F, 2.5F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -2.6F, 2.2F, -1.3F, 0.0F, 0.0F));
        // The 128 by 64 size must match the texture the hand-picked offsets were laid out for.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /** Teintes ARGB des vermians. */
    public static final int[] COLORS = {0xFF4A7AC8, 0xFF4FA86A, 0xFF8A5AC0, 0xFF3AA8A8, 0xFFC06A8A};
}
