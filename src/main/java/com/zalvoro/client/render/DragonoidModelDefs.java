package com.zalvoro.client.render;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Dragonoid meshes: the dragon-form features and scale covering drawn over the player
 * (RacialFeaturesLayer), and the Dragonoid tribesman body (TribesmanModel).
 */
public final class DragonoidModelDefs {

    private DragonoidModelDefs() {}

    /**
     * The dragon-form features (64x64): "horn_right" / "horn_left" in head space, the wings
     * "wing_right" / "wing_left" with their "wing_right_tip" / "wing_left_tip" and the tail chain
     * tail1 .. tail4 in body space, and "claws_right" / "claws_left" in arm space. At rest the wings
     * are folded back; RacialFeaturesLayer spreads and flaps them in flight and sets the tail's
     * pitch and sway every frame.
     */
    public static LayerDefinition features() {
        UvPacker uv = new UvPacker("dragonoid_features", 64, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Horns sweep back from the temples in two tapering links.
        for (int s = -1; s <= 1; s += 2) {
            String side = s < 0 ? "right" : "left";
            CubeListBuilder h = CubeListBuilder.create().mirror(s > 0);
            uv.box(h, "horn", -1f, -4f, -1f, 2f, 4f, 2f);
            uv.box(h, "horn_tip", -0.6f, -7f, -0.2f, 1.2f, 3.5f, 1.2f);
            // xRot -0.75 sweeps the horns back; zRot s * 0.2 splays them outward.
            root.addOrReplaceChild("horn_" + side, h,
                    PartPose.offsetAndRotation(s * 2.6f, -7.5f, -1f, -0.75f, 0f, s * 0.2f));
        }

        // Wings: a bone and a membrane, then a tip at the bone's end; folded back at rest.
        for (int s = -1; s <= 1; s += 2) {
            String side = s < 0 ? "right" : "left";
            CubeListBuilder w = CubeListBuilder.create().mirror(s > 0);
            // The right wing's boxes run from x -9 to 0 and the left's from 0 to 9, so each grows
            // outward from its pivot on the back.
            uv.box(w, "wing.bone", s < 0 ? -9f : 0f, -0.6f, -0.6f, 9f, 1.2f, 1.2f);
            uv.box(w, "wing.membrane", s < 0 ? -9f : 0f, 0.6f, -0.25f, 9f, 8f, 0.5f);
            // yRot -s * 0.85 folds each wing back along the body at rest.
            PartDefinition wing = root.addOrReplaceChild("wing_" + side, w,
                    PartPose.offsetAndRotation(s * 2f, 1.5f, 2.2f, 0f, -s * 0.85f, -s * 0.25f));
            CubeListBuilder t = CubeListBuilder.create().mirror(s > 0);
            uv.box(t, "wing.tip_bone", s < 0 ? -8f : 0f, -0.5f, -0.5f, 8f, 1f, 1f);
            uv.box(t, "wing.tip_membrane", s < 0 ? -8f : 0f, 0.5f, -0.25f, 8f, 6f, 0.5f);
            // The tip pivots at x s * 9, the outer end of the bone, and folds a further 0.6 back.
            wing.addOrReplaceChild("wing_" + side + "_tip", t,
                    PartPose.offsetAndRotation(s * 9f, 0f, 0f, 0f, -s * 0.6f, 0f));
        }

        // Tail: four tapering links along +z from the base of the spine.
        PartDefinition tail1 = root.addOrReplaceChild("tail1", link(uv, "tail1", 1.5f, 5f),
                PartPose.offsetAndRotation(0f, 11f, 1.5f, -0.7f, 0f, 0f));
        // Each link starts 4.8 along its parent's 5-long axis, overlapping by 0.2 so no gap opens
        // at a bend. The rest pitches add up from -0.7 at the root to -0.25 at tail4.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", link(uv, "tail2", 1.25f, 5f),
                PartPose.offsetAndRotation(0f, 0f, 4.8f, 0.1f, 0f, 0f));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", link(uv, "tail3", 1f, 4f),
                PartPose.offsetAndRotation(0f, 0f, 4.8f, 0.15f, 0f, 0f));
        // tail3 is 4 long, so tail4 starts at 3.8, keeping the same 0.2 overlap.
        tail3.addOrReplaceChild("tail4", link(uv, "tail4", 0.75f, 4f),
                PartPose.offsetAndRotation(0f, 0f, 3.8f, 0.2f, 0f, 0f));

        // Three claws at the end of each arm.
        CubeListBuilder cr = CubeListBuilder.create();
        CubeListBuilder cl = CubeListBuilder.create().mirror();
        // The claws are 1 wide and 1.3 apart. The right set spans x -2.8..0.8 and the left
        // -0.8..2.8, centred on the wide arms' -3..1 and -1..3.
        for (int i = 0; i < 3; i++) {
            uv.box(cr, "claw", -2.8f + 1.3f * i, 10f, -2.2f, 1f, 2.5f, 1f);
            uv.box(cl, "claw", -0.8f + 1.3f * i, 10f, -2.2f, 1f, 2.5f, 1f);
        }
        root.addOrReplaceChild("claws_right", cr, PartPose.ZERO);
        root.addOrReplaceChild("claws_left", cl, PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The scale covering: the player body, a little inflated, so the scale texture (64x64, laid
     * out like a player skin) sits over the skin. Slim builds fit slim arms.
     */
    public static LayerDefinition scales(boolean slim) {
        // createMesh inflates every part by 0.3, outer layers included, so the scales sit just
        // above the skin.
        MeshDefinition mesh = PlayerModel.createMesh(new CubeDeformation(0.3f), slim);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The Dragonoid tribesman (128x128): a humanoid with swept-back horns, a scaled back ridge, a
     * three-link tail (tail1 / tail2 / tail3, swayed by TribesmanModel), a loincloth and the
     * optional role props (headdress, circlet, cape, pack) that TribesmanModel shows per look.
     */
    public static LayerDefinition tribesman() {
        UvPacker uv = new UvPacker("dragonoid", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "scale.head", -4f, -8f, -4f, 8, 8, 8);
        uv.box(hb, "scale.brow", -4.2f, -6.8f, -4.5f, 8.4f, 1.2f, 1f);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder h = CubeListBuilder.create().mirror(s > 0);
            uv.box(h, "bone.horn", -0.75f, -4f, -0.75f, 1.5f, 4f, 1.5f);
            uv.box(h, "bone.horn_tip", -0.5f, -6.5f, -0.2f, 1f, 3f, 1f);
            head.addOrReplaceChild(s < 0 ? "horn_r" : "horn_l", h,
                    PartPose.offsetAndRotation(s * 2.8f, -7.5f, -0.5f, -0.8f, 0f, s * 0.2f));
        }

        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "scale.torso", -4f, 0f, -2f, 8, 12, 4);
        uv.box(bb, "scale.ridge", -1f, 0.5f, 2f, 2, 9, 1);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);

        // Tail from the base of the spine: three tapering links along +z, drooping at the root.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", link(uv, "scale.tail1", 1.5f, 5f),
                PartPose.offsetAndRotation(0f, 10.5f, 1.5f, -0.7f, 0f, 0f));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", link(uv, "scale.tail2", 1.2f, 5f),
                PartPose.offsetAndRotation(0f, 0f, 4.8f, 0.15f, 0f, 0f));
        tail2.addOrReplaceChild("tail3", link(uv, "scale.tail3", 0.9f, 4.5f),
                PartPose.offsetAndRotation(0f, 0f, 4.8f, 0.2f, 0f, 0f));

        // Loincloth: a belt with a front flap; the tail leaves no room for a back flap.
        PartDefinition loin = body.addOrReplaceChild("p_loin",
                uv.box(CubeListBuilder.create(), "cloth.belt", -4.35f, 9.6f, -2.35f, 8.7f, 1.2f, 4.7f),
                PartPose.ZERO);
        // A flat flap 0.01 deep, hung at z -2.4, just in front of the belt's front face at -2.35.
        loin.addOrReplaceChild("front",
                uv.thin(CubeListBuilder.create(), "cloth.front", -2.5f, 0f, 0f, 5f, 6.5f, 0.01f),
                PartPose.offset(0f, 10.5f, -2.4f));

        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create().mirror(s > 0);
            // The right arm spans x -3..1 and the left -1..3 in arm space, as the wide player arm
            // does.
            uv.box(a, "scale.arm", s < 0 ? -3f : -1f, -2f, -2f, 4, 12, 4);
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a, PartPose.offset(s * 5f, 2f, 0f));
            CubeListBuilder l = CubeListBuilder.create().mirror(s > 0);
            uv.box(l, "scale.leg", -2f, 0f, -2f, 4, 12, 4);
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l, PartPose.offset(s * 1.9f, 12f, 0f));
        }

        // Role props, hidden or shown by TribesmanModel according to the member's look.
        CubeListBuilder hd = CubeListBuilder.create();
        uv.box(hd, "role.wreath", -4.5f, -8.6f, -4.5f, 9, 1, 9, 0.2f);
        uv.box(hd, "role.leaf", -1.5f, -9.8f, -5f, 3, 2, 1);
        head.addOrReplaceChild("headdress", hd, PartPose.ZERO);
        CubeListBuilder ci = CubeListBuilder.create();
        uv.box(ci, "role.circlet", -4.5f, -6.9f, -4.5f, 9, 1, 9, 0.25f);
        uv.box(ci, "role.gem", -1f, -7.6f, -5.1f, 2, 2, 1);
        head.addOrReplaceChild("circlet", ci, PartPose.ZERO);
        // The cape hinges at z 3.1, just behind the back ridge, which ends at z 3. The pack starts
        // at 3.1 for the same reason.
        body.addOrReplaceChild("cape",
                uv.box(CubeListBuilder.create(), "role.cape", -5f, -0.5f, 0f, 10, 15, 1),
                PartPose.offsetAndRotation(0f, 0f, 3.1f, 0.08f, 0f, 0f));
        CubeListBuilder pack = CubeListBuilder.create();
        uv.box(pack, "role.bag", -3.5f, 1f, 3.1f, 7, 8, 4);
        uv.box(pack, "role.roll", -4.5f, -1f, 3.6f, 9, 2, 3);
        body.addOrReplaceChild("pack", pack, PartPose.ZERO);
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** One tail link: a square tube of half-width {@code half} running {@code len} along +z. */
    private static CubeListBuilder link(UvPacker uv, String key, float half, float len) {
        // Centred on x and y, so a child placed at (0, 0, offset) continues along this link's
        // axis.
        return uv.box(CubeListBuilder.create(), key, -half, -half, 0f, 2f * half, 2f * half, len);
    }
}
