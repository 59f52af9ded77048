/*
 * Builds the baked layer definitions for the talpian: mob() assembles legs, trunk, head and arms
 * into a 128x128 mesh, and claws() builds a separate 16x16 layer of hand claws. Every cube in
 * mob() goes through one UvPacker created with the "talpian" key, each call naming a texture key
 * such as "fur.thigh". The part names and pivots here are what TalpianModel looks up with getChild
 * and repositions each frame (jaw, ear_r, ear_l, tail, l_loin with front and back), so renaming a
 * part here breaks that lookup. Paired parts loop with side -1 for the right and +1 for the left,
 * mirroring only the left cubes.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the talpian: the mob's part set, with UVs packed by
 * {@link UvPacker}, and a separate claw layer.
 */
public final class TalpianModelDefs {

    private TalpianModelDefs() {}

    /**
     * Delegates to UvPacker under the same "talpian" key that mob() creates its packer with.
     */
    public static Map<String, int[]> layout() {
        return UvPacker.layout("talpian");
    }

    public static LayerDefinition mob() {
        // The packer's 128x128 size must match the texture size given to LayerDefinition.create at
        // the end of this method, or the UVs and the sampled texture disagree.
        UvPacker u = new UvPacker("talpian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Legs: thigh and shin.
        for (int side : new int[] {-1, 1}) {
            CubeListBuilder leg = CubeListBuilder.create();
            // Mirroring only the left (+1) limb flips its UVs horizontally, so both legs can use
            // the same texture regions.
            if (side > 0) leg.mirror();
            u.fit(leg, "fur.thigh", -2.4f, -0.6f, -2.4f, 4.8f, 6.0f, 4.8f);
            u.fit(leg, "fur.shin", -2.0f, 5.0f, -1.8f, 4.0f, 3.6f, 4.0f);
            // The pivot (side * 2.9, 13, 0.8) equals what TalpianModel.pose() sets for an
            // uncrouched leg, so the rest pose and the animated pose agree; side -1 gives
            // right_leg at x -2.9.
            PartDefinition p = root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg,
                    PartPose.offset(side * 2.9f, 13f, 0.8f));

            // Feet: ankle tuft, paw and three toe claws.
            CubeListBuilder toes = CubeListBuilder.create();
            if (side > 0) toes.mirror();
            u.fit(toes, "tuft.ankle", -2.3f, 7.6f, -2.1f, 4.6f, 1.4f, 4.6f);
            u.fit(toes, "paw.foot", -2.0f, 8.8f, -3.4f, 4.0f, 2.2f, 5.6f);
            // Each toe claw is 0.8 wide and starts at x - 0.4, so it is centred on -1.3, 0 or 1.3;
            // x = -1.3 spans -1.7 to -0.9.
            for (float x : new float[] {-1.3f, 0f, 1.3f})
                u.fit(toes, "claw.toe", x - 0.4f, 10.1f, -4.2f, 0.8f, 0.8f, 1.0f);
            // The foot cubes form a child with zero pose, so they turn with the leg about its hip
            // pivot.
            p.addOrReplaceChild("f_toes", toes, PartPose.ZERO);
        }

        // Body: hips, waist and chest.
        CubeListBuilder trunk = CubeListBuilder.create();
        u.fit(trunk, "skin.hips", -4.2f, -3.0f, -2.6f, 8.4f, 3.8f, 5.2f);
        u.fit(trunk, "skin.waist", -4.0f, -6.2f, -2.5f, 8.0f, 3.6f, 5.0f);
        u.fit(trunk, "skin.chest", -5.4f, -11.6f, -3.0f, 10.8f, 5.8f, 5.8f);
        // The pivot (0, 13, 0.8) is the uncrouched, unbobbed position that pose() writes back each
        // frame before adding the hunch.
        PartDefinition body = root.addOrReplaceChild("body", trunk, PartPose.offset(0f, 13f, 0.8f));
        // Chest fur and neck ruff.
        body.addOrReplaceChild("c_shag_front", u.fit(CubeListBuilder.create(),
                "fur.chest", -3.4f, -11.2f, -3.6f, 6.8f, 5.6f, 1.0f), PartPose.ZERO);
        body.addOrReplaceChild("c_ruff", u.fit(CubeListBuilder.create(),
                "fur.ruff", -4.4f, -13.2f, -3.2f, 8.8f, 2.6f, 6.2f), PartPose.ZERO);
        // Crest running down the back.
        body.addOrReplaceChild("c_mane", u.fit(CubeListBuilder.create(),
                "crest.back", -0.8f, -12.8f, 2.4f, 1.6f, 6.2f, 1.4f), PartPose.ZERO);
        // The tail's 0.9 rad tilt is part of its default pose, so resetPose in setupAnim returns
        // to it and the idle swish adds yaw on top of it.
        body.addOrReplaceChild("tail", u.fit(CubeListBuilder.create(),
                "fur.tail", -1.1f, 0f, -1.1f, 2.2f, 4.4f, 2.2f),
                PartPose.offsetAndRotation(0f, -1.6f, 2.4f, 0.9f, 0f, 0f));
        // Loincloth: a belt plus front and back panels.
        PartDefinition loin = body.addOrReplaceChild("l_loin", u.fit(CubeListBuilder.create(),
                "cloth.belt", -4.6f, -1.4f, -3.0f, 9.2f, 1.8f, 6.0f), PartPose.ZERO);
        // Both panels hang from their top edge, since their boxes start at y 0, one in front (z
        // -3.3) and one behind (z 3.1); TalpianModel swings them by leg angle under a belt whose
        // xRot cancels the body lean.
        loin.addOrReplaceChild("front", u.fit(CubeListBuilder.create(),
                "cloth.front", -2.8f, 0f, -0.2f, 5.6f, 6.2f, 0.4f),
                PartPose.offset(0f, 0.2f, -3.3f));
        loin.addOrReplaceChild("back", u.fit(CubeListBuilder.create(),
                "cloth.back", -3.2f, 0f, -0.2f, 6.4f, 5.4f, 0.4f),
                PartPose.offset(0f, 0.2f, 3.1f));

        // Head: skull, brow and a long muzzle.
        CubeListBuilder headBox = CubeListBuilder.create();
        u.fit(headBox, "skin.skull", -4.0f, -7.0f, -4.0f, 8.0f, 7.0f, 6.6f);
        u.fit(headBox, "skin.brow", -3.6f, -5.6f, -4.6f, 7.2f, 1.4f, 1.0f);
        u.fit(headBox, "skin.muzzle", -2.2f, -3.8f, -10.0f, 4.4f, 3.2f, 6.4f);
        u.fit(headBox, "nose.tip", -1.1f, -4.2f, -10.6f, 2.2f, 1.4f, 1.0f);
        // Upper teeth sit on the head, above the jaw.
        u.fit(headBox, "teeth.upper", -1.9f, -0.8f, -9.6f, 3.8f, 0.7f, 5.8f);
        u.fit(headBox, "fur.cheek", -4.6f, -2.8f, -4.4f, 9.2f, 3.6f, 4.0f);
        // The head is left at zero pose; pose() places it each frame by rotating the NECK offset
        // with the body.
        PartDefinition head = root.addOrReplaceChild("head", headBox, PartPose.ZERO);
        // hat has no cubes but must exist, because TalpianModel copies the head pose onto it every
        // frame.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // Head crest with a tilted tuft toward the front.
        PartDefinition crest = head.addOrReplaceChild("h_crest", u.fit(CubeListBuilder.create(),
                "crest.head", -0.7f, -9.4f, -4.4f, 1.4f, 2.8f, 7.2f), PartPose.ZERO);
        // The tuft's pose is relative to h_crest, which sits at zero, so its offset is in head
        // space, with a -0.4 rad tilt about x.
        crest.addOrReplaceChild("tuft", u.fit(CubeListBuilder.create(),
                "crest.tuft", -0.6f, -2.6f, -0.8f, 1.2f, 3.0f, 1.6f),
                PartPose.offsetAndRotation(0f, -9.0f, -3.0f, -0.4f, 0f, 0f));

        // Jaw with lower teeth, pivoting below the muzzle.
        PartDefinition jaw = head.addOrReplaceChild("jaw", u.fit(CubeListBuilder.create(),
                "skin.jaw", -2.0f, 0.15f, -5.6f, 4.0f, 1.5f, 6.0f),
                PartPose.offset(0f, -0.6f, -3.8f));
        // The lower teeth are a child of the jaw, which pivots at (0, -0.6, -3.8) under the
        // muzzle, so they open with it when setupAnim sets jaw.xRot.
        jaw.addOrReplaceChild("teeth_lower", u.fit(CubeListBuilder.create(),
                "teeth.lower", -1.7f, -0.4f, -5.2f, 3.4f, 0.65f, 4.6f), PartPose.ZERO);

        // Ears, tilted back and outward.
        for (int side : new int[] {-1, 1}) {
            CubeListBuilder ear = CubeListBuilder.create();
            if (side > 0) ear.mirror();
            u.fit(ear, "fur.ear", -1.1f, -3.2f, -0.6f, 2.2f, 3.4f, 1.2f);
            // Each ear tilts back by -0.2 rad and rolls side * 0.35 outward; resetPose returns to
            // this roll and the idle twitch adds to it.
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l", ear,
                    PartPose.offsetAndRotation(side * 3.0f, -6.6f, 0.4f, -0.2f, 0f, side * 0.35f));
        }

        // Arms: shoulder down to a clawed paw.
        for (int side : new int[] {-1, 1}) {
            CubeListBuilder arm = CubeListBuilder.create();
            if (side > 0) arm.mirror();
            u.fit(arm, "skin.shoulder", -2.6f, -2.0f, -2.6f, 5.2f, 4.4f, 5.2f);
            u.fit(arm, "skin.arm", -2.0f, 2.0f, -2.0f, 4.0f, 4.6f, 4.0f);
            u.fit(arm, "skin.forearm", -2.1f, 6.2f, -2.1f, 4.2f, 4.0f, 4.2f);
            u.fit(arm, "tuft.wrist", -2.4f, 9.6f, -2.4f, 4.8f, 1.2f, 4.8f);
            u.fit(arm, "paw.hand", -2.0f, 10.4f, -1.8f, 4.0f, 2.8f, 3.6f);
            // Hand claws are 0.7 wide, starting at x - 0.35, and are centred like the toe claws on
            // -1.3, 0 and 1.3.
            for (float x : new float[] {-1.3f, 0f, 1.3f})
                u.fit(arm, "claw.hand", x - 0.35f, 12.8f, -1.6f, 0.7f, 1.8f, 0.7f);
            // The (side * 6, 2, 0) pivot is only the starting pose; pose() moves each arm to a
            // shoulder point along the rotated torso.
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
                    PartPose.offset(side * 6.0f, 2.0f, 0f));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Three claws per hand, on a 16x16 texture. */
    public static LayerDefinition claws() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Both sets of three 1x3x1 claws read the same texels at offset (0, 0) and are spaced 1.2
        // apart; the right set spans x -2.7 to 0.7 and the left set mirrors it from -0.7 to 2.7,
        // with both leaning -0.25 rad about x.
        root.addOrReplaceChild("claws_right", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.7f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f)
                .texOffs(0, 0).addBox(-1.5f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f)
                .texOffs(0, 0).addBox(-0.3f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f),
                PartPose.rotation(-0.25f, 0f, 0f));
        root.addOrReplaceChild("claws_left", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.7f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f)
                .texOffs(0, 0).addBox(0.5f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f)
                .texOffs(0, 0).addBox(1.7f, 9.5f, -1.6f, 1.0f, 3.0f, 1.0f),
                PartPose.rotation(-0.25f, 0f, 0f));
        return LayerDefinition.create(mesh, 16, 16);
    }
}
