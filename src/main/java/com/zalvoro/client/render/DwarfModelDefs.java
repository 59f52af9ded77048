package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Dwarf overlays over the (scaled) base humanoid parts: a thick braided beard on the head and a
 * three-spike dome crown. The stockier body geometry comes from {@link DwarfModel}, which scales
 * the base parts; these overlays are extra cubes placed to read at the new proportions.
 */
public final class DwarfModelDefs {
    private DwarfModelDefs() {}

    /** Dwarf overlay layer over the base humanoid parts (128×64 texture). */
    public static LayerDefinition dwarf() {
        // Uses the stock humanoid mesh with no deformation, so the part names match what
        // HumanoidModel looks up.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0f);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        // These lookups discard their results; each one fails early if the base mesh lacks a part
        // the model expects.
        root.getChild("hat");
        root.getChild("body");
        root.getChild("right_arm");
        root.getChild("left_arm");
        root.getChild("right_leg");
        root.getChild("left_leg");

        // Braided beard — wide chest beard over a low braid.
        // Hangs from under the face: widest point at the top cheeks, tapering to a braided point
        // that tucks under the chin; a moustache shelf above the mouth ties it to the face.
        head.addOrReplaceChild("beard", CubeListBuilder.create()
                // beard core — hugs the chest/cheeks, sized to peek past the ~8-px face
                .texOffs(64, 0).addBox(-4.0f, -3.0f, -4.8f, 8.0f, 7.0f, 1.0f)
                // mid taper — tapers to meet the braid, leaving cheek skin showing
                .texOffs(82, 0).addBox(-3.5f, 0.0f, -5.2f, 7.0f, 6.0f, 2.0f)
                // braid — narrow, tucks under the chin (front-facing)
                .texOffs(100, 0).addBox(-1.0f, 6.0f, -4.6f, 2.0f, 3.0f, 1.0f)
                .texOffs(106, 0).addBox(-1.5f, 7.0f, -5.0f, 3.0f, 1.0f, 2.0f)
                // moustache shelf — a band just under the eyes, above the mouth
                .texOffs(64, 8).addBox(-3.5f, -3.6f, -5.4f, 7.0f, 1.0f, 1.0f)
                // brows — jutting just above the eyes
                .texOffs(80, 8).addBox(-3.5f, -6.0f, -4.6f, 7.0f, 1.0f, 1.0f)
                // nose
                .texOffs(96, 8).addBox(-1.0f, -4.6f, -5.6f, 2.0f, 2.0f, 1.0f), PartPose.ZERO);

        // Dome crown — three spikes over the forehead, front-facing.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(102, 8).addBox(-3.5f, -10.5f, -4.6f, 1.0f, 2.0f, 1.0f)
                .texOffs(102, 8).addBox(-0.5f, -10.5f, -4.6f, 1.0f, 2.0f, 1.0f)
                .texOffs(102, 8).addBox(2.5f, -10.5f, -4.6f, 1.0f, 2.0f, 1.0f), PartPose.ZERO);

        // The texture must be 128×64; the overlay UVs start at u 64, to the right of the base
        // skin.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
