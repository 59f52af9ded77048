package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions tied to the playable races: the demonic features and the elf ears drawn over
 * the player (RacialFeaturesLayer), and the racial minions (the imp, the minor vampire and the
 * mud elemental). Part names are the keys the models and the layer look up with getChild.
 */
public final class RacialModelDefs {

    private RacialModelDefs() {}

    /**
     * The imp: a humanoid with small horns, bat wings on the back and a pointed tail; ImpModel
     * reads body/wing_right, body/wing_left and body/tail. The humanoid skin fills the top half of
     * the 64x64 texture, the extras the bottom half.
     */
    public static LayerDefinition imp() {
        // The stock humanoid mesh supplies the "head" and "body" parts the getChild calls below
        // rely on.
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0f);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");

        head.addOrReplaceChild("horn_r", CubeListBuilder.create()
                .texOffs(48, 32).addBox(-0.5f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(-2.5f, -7.5f, -1.5f, -0.3f, 0f, -0.35f));
        // This horn mirrors the right one: x offset and roll are negated, and the pitch is kept.
        head.addOrReplaceChild("horn_l", CubeListBuilder.create()
                .texOffs(48, 32).mirror().addBox(-0.5f, -3f, -0.5f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(2.5f, -7.5f, -1.5f, -0.3f, 0f, 0.35f));

        // Wings hinge at the shoulder blades and spread sideways: a bone along the top edge and
        // the membrane hanging under it.
        body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-8f, -1f, 0f, 8f, 1f, 1f)
                .texOffs(0, 40).addBox(-8f, 0f, 0.25f, 8f, 7f, 0.5f),
                PartPose.offset(-1.5f, 2f, 2f));
        // The left wing grows +x from its pivot at x 1.5, while the right grows -x from x -1.5.
        // Both pivot at z 2, the back of the 4-deep body.
        body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                .texOffs(0, 32).mirror().addBox(0f, -1f, 0f, 8f, 1f, 1f)
                .texOffs(0, 40).mirror().addBox(0f, 0f, 0.25f, 8f, 7f, 0.5f),
                PartPose.offset(1.5f, 2f, 2f));

        // The tail leaves the small of the back drooping (negative pitch), with a barbed tip.
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(20, 32).addBox(-0.5f, -0.5f, 0f, 1f, 1f, 8f)
                .texOffs(40, 36).addBox(-1.5f, -0.5f, 7.5f, 3f, 1f, 2f),
                PartPose.offsetAndRotation(0f, 10.5f, 1.5f, -0.6f, 0f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** The minor vampire: a humanoid with a high standing collar (64x64). */
    public static LayerDefinition minorVampire() {
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0f);
        PartDefinition body = mesh.getRoot().getChild("body");
        // The collar rises behind the neck and leans back a little.
        body.addOrReplaceChild("collar", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-4.5f, -4f, 0f, 9f, 4f, 1f),
                PartPose.offsetAndRotation(0f, 0.5f, 1.6f, -0.2f, 0f, 0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The demonic player features (64x64): "horns" in head space, "claws_right" / "claws_left" in
     * arm space, and, in body space, the wings (each with its "_tip") and the six-link tail
     * tail1 .. tail5 with its spade "tail_tip". RacialFeaturesLayer stores these rest poses and
     * animates on top of them.
     */
    public static LayerDefinition features() {
        UvPacker uv = new UvPacker("racial_features", 64, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Horns: a base over each temple and a tip curling back.
        CubeListBuilder horns = CubeListBuilder.create();
        uv.box(horns, "horn", -3.5f, -9.5f, -2.5f, 1.5f, 3f, 1.5f);
        uv.box(horns, "horn_tip", -3.8f, -11f, -1.5f, 1f, 2f, 1f);
        // mirror() affects only cubes added after it, so only the left horn's two cubes are
        // mirrored. They sit at x 2 to 3.5 and 2.8 to 3.8, the reflection of the right horn's -3.5
        // to -2 and -3.8 to -2.8.
        horns.mirror();
        uv.box(horns, "horn", 2f, -9.5f, -2.5f, 1.5f, 3f, 1.5f);
        uv.box(horns, "horn_tip", 2.8f, -11f, -1.5f, 1f, 2f, 1f);
        root.addOrReplaceChild("horns", horns, PartPose.ZERO);

        // Three claws at the end of each arm, lined up across the hand's front edge.
        CubeListBuilder cr = CubeListBuilder.create();
        CubeListBuilder cl = CubeListBuilder.create().mirror();
        for (int i = 0; i < 3; i++) {
            // With a step of 1.3, the right claws start at x -2.8, -1.5 and -0.2, and the left
            // ones at -0.8, 0.5 and 1.8. y 10 to 12 puts them at the end of a 12-long arm.
            uv.box(cr, "claw", -2.8f + 1.3f * i, 10f, -2.2f, 1f, 2f, 1f);
            uv.box(cl, "claw", -0.8f + 1.3f * i, 10f, -2.2f, 1f, 2f, 1f);
        }
        // Both claw sets pivot at zero; RacialFeaturesLayer draws them in arm space.
        root.addOrReplaceChild("claws_right", cr, PartPose.ZERO);
        root.addOrReplaceChild("claws_left", cl, PartPose.ZERO);

        // Wings from the shoulder blades: a bone and a membrane, then a tip hinged at the bone's
        // end. The left wing mirrors the right one (x, yaw and roll negated).
        for (int s = -1; s <= 1; s += 2) {
            String side = s < 0 ? "right" : "left";
            CubeListBuilder w = CubeListBuilder.create().mirror(s > 0);
            // The right wing's boxes reach from -8 to 0 and the left's from 0 to 8, so both start
            // at the pivot.
            uv.box(w, "wing.bone", s < 0 ? -8f : 0f, -0.5f, -0.5f, 8f, 1f, 1f);
            uv.box(w, "wing.membrane", s < 0 ? -8f : 0f, 0.5f, -0.25f, 8f, 7f, 0.5f);
            PartDefinition wing = root.addOrReplaceChild("wing_" + side, w,
                    PartPose.offsetAndRotation(s * 1.5f, 2.5f, 2.2f, 0f, -s * 0.25f, -s * 0.2f));
            CubeListBuilder t = CubeListBuilder.create().mirror(s > 0);
            uv.box(t, "wing.tip_bone", s < 0 ? -7f : 0f, -0.5f, -0.5f, 7f, 1f, 1f);
            uv.box(t, "wing.tip_membrane", s < 0 ? -7f : 0f, 0.5f, -0.25f, 7f, 5f, 0.5f);
            // The tip pivots at x = s·8, the outer end of the 8-long bone.
            wing.addOrReplaceChild("wing_" + side + "_tip", t,
                    PartPose.offsetAndRotation(s * 8f, 0f, 0f, 0f, -s * 0.3f, 0f));
        }

        // Tail: five tapering links along +z from the small of the back, drooping at the root
        // and curling up toward the spade.
        PartDefinition tail1 = root.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "tail1", -1f, -1f, 0f, 2f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 10.5f, 1.8f, -0.9f, 0f, 0f));
        // Each link starts 0.2 before its parent ends: 3.8 of 4, 3.3 of 3.5, and the tip at 2.8 of
        // 3. The overlap hides gaps when links bend.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                uv.box(CubeListBuilder.create(), "tail2", -0.9f, -0.9f, 0f, 1.8f, 1.8f, 4f),
                PartPose.offsetAndRotation(0f, 0f, 3.8f, 0.2f, 0f, 0f));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                uv.box(CubeListBuilder.create(), "tail3", -0.8f, -0.8f, 0f, 1.6f, 1.6f, 3.5f),
                PartPose.offsetAndRotation(0f, 0f, 3.8f, 0.2f, 0f, 0f));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail4",
                uv.box(CubeListBuilder.create(), "tail4", -0.7f, -0.7f, 0f, 1.4f, 1.4f, 3.5f),
                PartPose.offsetAndRotation(0f, 0f, 3.3f, 0.2f, 0f, 0f));
        PartDefinition tail5 = tail4.addOrReplaceChild("tail5",
                uv.box(CubeListBuilder.create(), "tail5", -0.6f, -0.6f, 0f, 1.2f, 1.2f, 3f),
                PartPose.offsetAndRotation(0f, 0f, 3.3f, 0.15f, 0f, 0f));
        tail5.addOrReplaceChild("tail_tip",
                uv.box(CubeListBuilder.create(), "tail_tip", -1.5f, -0.25f, 0f, 3f, 0.5f, 3f),
                PartPose.offset(0f, 0f, 2.8f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Pointed elf ears on the sides of the head, drawn with the wearer's own skin (64x64): the
     * texOffs pick the lower side faces of the skin's head, so the ears take the cheek colour.
     * Each ear pivots at its root, where RacialFeaturesLayer scales it.
     */
    public static LayerDefinition elfEars() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Both cubes of an ear share one texture offset, taken from the skin's head, so the ears
        // match the face.
        root.addOrReplaceChild("ear_right", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-1f, -4f, -1f, 1f, 4f, 2f)
                .texOffs(0, 10).addBox(-1f, -6f, 0f, 1f, 2f, 1f),
                PartPose.offsetAndRotation(-4f, -4.5f, 0.5f, 0.15f, 0f, -0.35f));
        root.addOrReplaceChild("ear_left", CubeListBuilder.create()
                .texOffs(16, 10).mirror().addBox(0f, -4f, -1f, 1f, 4f, 2f)
                .texOffs(16, 10).mirror().addBox(0f, -6f, 0f, 1f, 2f, 1f),
                PartPose.offsetAndRotation(4f, -4.5f, 0.5f, 0.15f, 0f, 0.35f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The mud elemental (64x64): a column of five stacked lumps, base -> mid1 -> mid2 -> top -> tip,
     * standing on the ground (y 24), with a jointed whip on each side of mid1 (whip_r, whip_l,
     * hanging down and splayed out by MudElementalModel) and one trailing back from mid2 (whip_b).
     * Each whip has four links, named whip_r, whip_r2, whip_r3, whip_r4 and so on.
     */
    public static LayerDefinition mudElemental() {
        UvPacker uv = new UvPacker("mud_elemental", 64, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // y 24 is the ground. Each lump grows upward (negative y) from its pivot, and each child
        // pivots at its parent's top: -6, -6, -6, then -5 for the tip.
        PartDefinition base = root.addOrReplaceChild("base",
                uv.box(CubeListBuilder.create(), "base", -5f, -6f, -5f, 10f, 6f, 10f),
                PartPose.offset(0f, 24f, 0f));
        PartDefinition mid1 = base.addOrReplaceChild("mid1",
                uv.box(CubeListBuilder.create(), "mid1", -4f, -6f, -4f, 8f, 6f, 8f),
                PartPose.offset(0f, -6f, 0f));
        PartDefinition mid2 = mid1.addOrReplaceChild("mid2",
                uv.box(CubeListBuilder.create(), "mid2", -3.5f, -6f, -3.5f, 7f, 6f, 7f),
                PartPose.offset(0f, -6f, 0f));
        PartDefinition top = mid2.addOrReplaceChild("top",
                uv.box(CubeListBuilder.create(), "top", -3f, -5f, -3f, 6f, 5f, 6f),
                PartPose.offset(0f, -6f, 0f));
        top.addOrReplaceChild("tip",
                uv.box(CubeListBuilder.create(), "tip", -2f, -3f, -2f, 4f, 3f, 4f),
                PartPose.offset(0f, -5f, 0f));

        // Side whips: links run down (+y) from the flanks of mid1; the model rolls them outward.
        for (int s = -1; s <= 1; s += 2) {
            String name = s < 0 ? "whip_r" : "whip_l";
            PartDefinition link = mid1;
            for (int k = 1; k <= 4; k++) {
                // Link thickness tapers by 0.1 per link: half-widths 1.0, 0.9, 0.8 and 0.7, so
                // widths 2, 1.8, 1.6 and 1.4.
                float half = 1f - 0.1f * (k - 1);
                CubeListBuilder c = CubeListBuilder.create().mirror(s > 0);
                uv.box(c, "whip", -half, 0f, -half, 2f * half, 4f, 2f * half);
                // Links nest, each a child of the one before. They are named whip_r, then whip_r2
                // to whip_r4, and MudElementalModel looks them up by these names. The first pivots
                // on mid1's flank (x ±4, y -4.5 inside its -6..0 span). The rest step 3.8 down a
                // 4-long link, overlapping by 0.2.
                link = link.addOrReplaceChild(k == 1 ? name : name + k, c,
                        k == 1 ? PartPose.offset(s * 4f, -4.5f, 0f) : PartPose.offset(0f, 3.8f, 0f));
            }
        }
        // Back whip: links run back (+z) from the rear of mid2; the model pitches it down.
        PartDefinition link = mid2;
        for (int k = 1; k <= 4; k++) {
            float half = 1f - 0.1f * (k - 1);
            // whip_b starts at z 3.5, the rear face of the 7-deep mid2, and runs back in the same
            // 3.8-per-link steps.
            link = link.addOrReplaceChild(k == 1 ? "whip_b" : "whip_b" + k,
                    uv.box(CubeListBuilder.create(), "whip_back", -half, -half, 0f, 2f * half, 2f * half, 4f),
                    k == 1 ? PartPose.offset(0f, -3f, 3.5f) : PartPose.offset(0f, 0f, 3.8f));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }
}
