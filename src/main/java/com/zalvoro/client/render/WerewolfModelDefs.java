package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Extra feature parts for the werewolf look: muzzle, ears, ruff, a segmented tail and claws. */
public final class WerewolfModelDefs {

    /**
     * Holds only the static layer factory, so it is never instantiated.
     */
    private WerewolfModelDefs() {
    }

    /**
     * Builds a 64x64-texture layer whose part names are the keys a model looks up with getChild,
     * so renaming a part breaks that lookup.
     */
    public static LayerDefinition features() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Snout jutting forward from the head.
        root.addOrReplaceChild("muzzle", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-3.0F, -3.0F, -8.5F, 6.0F, 4.0F, 5.0F),
                PartPose.ZERO);

        // Pointed ears, tilted back and raked outward to each side.
        root.addOrReplaceChild("ear_right", CubeListBuilder.create()
                        .texOffs(24, 0)
                        .addBox(-1.0F, -4.0F, -0.75F, 2.0F, 4.0F, 1.5F),
                PartPose.offsetAndRotation(-2.8F, -7.8F, -0.5F, -0.1F, 0.0F, -0.3F));
        // Mirrors the right ear's texture and negates its X offset and roll, so both ears stay
        // symmetric when either one is edited.
        root.addOrReplaceChild("ear_left", CubeListBuilder.create()
                        .texOffs(24, 0).mirror()
                        .addBox(-1.0F, -4.0F, -0.75F, 2.0F, 4.0F, 1.5F),
                PartPose.offsetAndRotation(2.8F, -7.8F, -0.5F, -0.1F, 0.0F, 0.3F));

        // Ruff collar around the neck.
        root.addOrReplaceChild("ruff", CubeListBuilder.create()
                        .texOffs(0, 10)
                        .addBox(-5.5F, -1.5F, -3.5F, 11.0F, 4.0F, 7.0F),
                PartPose.ZERO);

        // Tail built as a chain of segments, each one attached to the end of the previous one
        // and running along +Z; the per-segment pitch gives the tail its curve.
        PartDefinition tail1 = root.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(36, 10)
                        .addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 1.5F, -0.7F, 0.0F, 0.0F));
        // Offset 4.8 sits just inside the 5-long parent box, so the segments overlap slightly and
        // show no gap when the chain bends.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(36, 18)
                        .addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, -0.1F, 0.0F, 0.0F));
        // Positive pitch here bends the tail back against the downward pitch of the first two
        // segments, giving the curve.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(0, 22)
                        .addBox(-1.25F, -1.25F, 0.0F, 2.5F, 2.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.8F, 0.35F, 0.0F, 0.0F));

        // Tapered tip at the end of the tail.
        tail3.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                        .texOffs(14, 22)
                        .addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, 0.2F, 0.0F, 0.0F));

        // Three claws per side, lined up side by side.
        root.addOrReplaceChild("claws_right", CubeListBuilder.create()
                        .texOffs(24, 22)
                        .addBox(-2.8F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F)
                        .texOffs(24, 22)
                        .addBox(-1.5F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F)
                        .texOffs(24, 22)
                        .addBox(-0.2F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);
        // Each left claw mirrors a right claw at -(x + 1), e.g. right -2.8 to left 1.8, so the two
        // sets stay symmetric about the centre.
        root.addOrReplaceChild("claws_left", CubeListBuilder.create()
                        .texOffs(24, 22).mirror()
                        .addBox(1.8F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F)
                        .texOffs(24, 22).mirror()
                        .addBox(0.5F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F)
                        .texOffs(24, 22).mirror()
                        .addBox(-0.8F, 10.0F, -2.2F, 1.0F, 2.0F, 1.0F),
                PartPose.ZERO);

        // The 64x64 size must match the feature texture, or every texOffs above samples the wrong
        // pixels.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
