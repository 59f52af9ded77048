/*
 * Builds the goblin, ogre and troll biped meshes, each returned as a LayerDefinition. Each method
 * makes its own UvPacker with a model name and texture size, routes every box through uv.box with
 * a part key, and hangs parts named head, hat, body, right_arm, left_arm, right_leg and left_leg
 * off the root, with details as children of head or body. Left and right pairs come from loops
 * where side -1 gives the right part and +1 the left. Side scales the pivot x and flips rotation
 * signs, while mirror() on the left builders flips only the texture, so box x ranges are chosen
 * per side.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Bipedal player model definitions for the three brute characters. */
public final class BrutePlayerDefs {
    private BrutePlayerDefs() {}

    /** Goblin — long-eared and long-nosed, with small tusks and a loincloth. */
    public static LayerDefinition goblin() {
        // The 128x128 size here is the same size passed to LayerDefinition.create at the end of
        // the method.
        UvPacker uv = new UvPacker("goblin_player", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4, -8, -4, 8, 8, 8);
        uv.box(hb, "skin.brow", -4.3F, -6.3F, -4.6F, 8.6F, 1.3F, 1.2F);
        uv.box(hb, "skin.chin", -3.4F, -1.7F, -4.7F, 6.8F, 1.7F, 1.2F);
        uv.box(hb, "tusk", -2.7F, -2.9F, -5.0F, 0.8F, 1.3F, 0.8F);
        // mirror() stays set for every later box in hb, so only the second tusk gets mirrored
        // texture.
        hb.mirror();
        uv.box(hb, "tusk", 1.9F, -2.9F, -5.0F, 0.8F, 1.3F, 0.8F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // The hat part holds no boxes, so the mesh still has a hat part but nothing is drawn for
        // it.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            // Ear boxes grow away from the head. For side -1 the ear spans x -5..0 and its tip
            // -8..-5, and for side +1 they span 0..5 and 5..8.
            uv.box(e, "skin.ear", side < 0 ? -5 : 0, -1.5F, -0.5F, 5, 3, 1);
            uv.box(e, "skin.ear_tip", side < 0 ? -8 : 5, -1.0F, -0.5F, 3, 2, 1);
            // The pivot sits on the head edge at x ±4. Yaw -side*0.35 and roll -side*0.3 give the
            // two ears opposite angles, so they sweep back symmetrically.
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(side * 4.0F, -5.0F, 0.5F, 0.0F, -side * 0.35F, -side * 0.3F));
        }

        CubeListBuilder nose = CubeListBuilder.create();
        uv.box(nose, "skin.nose", -1.1F, -4.8F, -6.0F, 2.2F, 3.2F, 2.0F);
        uv.box(nose, "skin.nose_tip", -1.3F, -2.3F, -6.6F, 2.6F, 1.3F, 1.5F);
        head.addOrReplaceChild("nose", nose, PartPose.ZERO);

        PartDefinition body = root.addOrReplaceChild("body",
                uv.box(CubeListBuilder.create(), "skin.body", -4, 0, -2, 8, 12, 4), PartPose.ZERO);
        // Loincloth: a front and a back panel hanging from the waist.
        PartDefinition loin = body.addOrReplaceChild("p_loin", CubeListBuilder.create(), PartPose.offset(0, 10, 0));
        // p_loin has no boxes and acts as a shared pivot at body y 10. The 6-tall front panel
        // therefore reaches y 16, hanging 4 below the 12-tall body.
        loin.addOrReplaceChild("front", uv.box(CubeListBuilder.create(), "cloth.loin", -3, 0, 0, 6, 6, 1),
                PartPose.offset(0, 0, -2.6F));
        loin.addOrReplaceChild("back", uv.box(CubeListBuilder.create(), "cloth.loin_back", -3, 0, 0, 6, 5, 1),
                PartPose.offset(0, 0, 1.6F));

        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            // The right arm spans x -3..1 and the left -1..3 around pivots at x ∓5, so each arm's
            // outer face sits at ±8.
            uv.box(a, "skin.arm", side < 0 ? -3 : -1, -2, -2, 4, 12, 4);
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0F, 2.0F, 0.0F));
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "skin.leg", -2, 0, -2, 4, 12, 4);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 1.9F, 12.0F, 0.0F));
        }
        // This size must stay equal to the UvPacker size above.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Ogre — heavy biped with spiked shoulders and back and a thick tusked jaw. */
    public static LayerDefinition ogre() {
        UvPacker uv = new UvPacker("ogre_player", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        for (int side : new int[]{-1, 1}) {
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            // The pivot is at y 10 and the leg is 14 tall, so the foot bottom reaches y 24, the
            // same ground line as the troll (6+18).
            uv.box(l, "skin.leg", -3.5F, 0, -3.5F, 7, 14, 7);
            // The foot spans z -5.5..-3.5, just in front of the leg's front face at -3.5, with its
            // bottom flush with the leg's.
            uv.box(l, "skin.foot", -4, 11, -5.5F, 8, 3, 2);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 5.0F, 10.0F, 0.0F));
        }

        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "skin.chest", -10, -20, -6, 20, 16, 12);
        uv.box(b, "skin.belly", -8.5F, -13.0F, -8.5F, 17.0F, 11.0F, 3.0F);
        uv.box(b, "skin.hips", -9, -4, -5, 18, 4, 10);
        uv.box(b, "skin.hump", -7.5F, -23.0F, -3.0F, 15.0F, 4.0F, 9.0F);
        // The body pivot is at y 10. The hips span body y -4..0 (absolute 6..10), meeting the leg
        // pivots, and the chest rises to absolute -10, where the head pivot sits.
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.offset(0, 10, 0));
        // Dorsal spike rows — four spikes up top and three along the lower back,
        // each row tilted back off the spine.
        CubeListBuilder s1 = CubeListBuilder.create();
        // Each pair is {x centre, base y}. Spikes grow upward from the base, and the inner two
        // start 0.6 higher.
        for (float[] p : new float[][]{{-6, 0.0F}, {-2, -0.6F}, {2, -0.6F}, {6, 0.0F}}) {
            uv.box(s1, "bone.spike", p[0] - 0.9F, p[1] - 4.5F, -0.9F, 1.8F, 4.5F, 1.8F);
        }
        // The row is pivoted at the chest's top back (body y -20, z 4) and pitched back by 0.55
        // rad.
        body.addOrReplaceChild("back_spikes", s1, PartPose.offsetAndRotation(0, -20, 4, -0.55F, 0, 0));
        CubeListBuilder s2 = CubeListBuilder.create();
        for (float x : new float[]{-4, 0, 4}) {
            uv.box(s2, "bone.spike", x - 0.9F, -4.5F, -0.9F, 1.8F, 4.5F, 1.8F);
        }
        // The lower row sits at y -13, further back at z 5.5, and is pitched at 1.05 rad, so it
        // leans back more steeply than the upper row.
        body.addOrReplaceChild("back_spikes2", s2, PartPose.offsetAndRotation(0, -13, 5.5F, -1.05F, 0, 0));
        // The panels hang from absolute y 9. The back panel spans z 4.6..5.6 and the front
        // -5.6..-4.6, just outside the 12-deep chest.
        PartDefinition loin = body.addOrReplaceChild("p_loin", CubeListBuilder.create(), PartPose.offset(0, -1, 0));
        loin.addOrReplaceChild("front", uv.box(CubeListBuilder.create(), "cloth.loin", -5, 0, 0, 10, 8, 1),
                PartPose.offset(0, 0, -5.6F));
        loin.addOrReplaceChild("back", uv.box(CubeListBuilder.create(), "cloth.loin_back", -5, 0, 0, 10, 7, 1),
                PartPose.offset(0, 0, 4.6F));

        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "skin.head", -5, -8, -6, 10, 8, 9);
        uv.box(h, "skin.brow", -5.4F, -6.6F, -6.8F, 10.8F, 2.0F, 1.6F);
        uv.box(h, "skin.nose", -1.5F, -4.6F, -7.4F, 3.0F, 2.6F, 1.6F);
        // The head and empty hat share the pivot (0,-10,-3), so the head rests on the chest top
        // and a little forward.
        PartDefinition head = root.addOrReplaceChild("head", h, PartPose.offset(0, -10, -3));
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0, -10, -3));
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            // The 2-wide ear box is placed on the outer side of the pivot at x ±5, so it spans
            // -7..-5 or 5..7, just outside the 10-wide head.
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l",
                    uv.box(e, "skin.ear", side < 0 ? -2 : 0, -1.5F, -1.0F, 2, 3, 2),
                    PartPose.offset(side * 5.0F, -4.0F, -1.0F));
        }
        // The jaw spans head y 0..3, below the head box's bottom at 0, and its tusks rise from y
        // 0.3 to -2.2 in front of the face.
        CubeListBuilder j = CubeListBuilder.create();
        uv.box(j, "skin.jaw", -4.5F, 0.0F, -5.5F, 9.0F, 3.0F, 8.0F);
        uv.box(j, "tusk", -3.5F, -2.2F, -5.6F, 1.2F, 2.5F, 1.2F);
        j.mirror();
        uv.box(j, "tusk", 2.3F, -2.2F, -5.6F, 1.2F, 2.5F, 1.2F);
        head.addOrReplaceChild("jaw", j, PartPose.offset(0, 0, -1));

        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.upper", -3.5F, -3.0F, -3.0F, 7, 13, 6);
            uv.box(a, "skin.forearm", -4, 10, -3.5F, 8, 11, 7);
            uv.box(a, "skin.fist", -4, 21, -3.5F, 8, 3, 7);
            // The pivot at x ±13 with arm boxes up to 8 wide keeps the arm clear of the 20-wide
            // chest. The fist ends at arm y 24, absolute 17.
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 13.0F, -7.0F, 0.0F));
            // Three shoulder spikes, the cluster tilted outward from the shoulder.
            CubeListBuilder sp = CubeListBuilder.create();
            if (side > 0) sp.mirror();
            for (float[] p : new float[][]{{-1.6F, -1.4F}, {0.8F, 0.0F}, {-1.6F, 1.6F}}) {
                // Multiplying p[0] by side flips the cluster layout for the left arm. Right-arm
                // centres fall at x 1.6, -0.8 and 1.6, and left-arm centres at -1.6, 0.8 and -1.6.
                uv.box(sp, "bone.spike_s", side * p[0] - 0.8F, -3.5F, p[1] - 0.8F, 1.6F, 3.5F, 1.6F);
            }
            arm.addOrReplaceChild(side < 0 ? "spikes_r" : "spikes_l", sp,
                    PartPose.offsetAndRotation(0, -2.5F, 0, 0, 0, side * 0.35F));
        }
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Troll — wide, barrel-chested and stooped, with long arms and a long snout. */
    public static LayerDefinition troll() {
        // The leg, body and head pivots are all root-level, so the body's stoop below does not
        // move the head or arms. Their offsets are set separately.
        UvPacker uv = new UvPacker("troll_player", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thick legs with broad feet.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            // The pivot is at y 6 and the leg is 18 tall, so the foot bottom meets the ogre's
            // ground line at y 24.
            uv.box(l, "skin.leg", -4.5F, 0, -4.5F, 9, 18, 9);
            uv.box(l, "skin.foot", -5, 15, -7.5F, 10, 3, 3);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 6.0F, 6.0F, 2.0F));
        }

        CubeListBuilder b = CubeListBuilder.create();
        // The chest rises to body y -29. The belly and belly2 slabs stack forward to z -11 for the
        // barrel front.
        uv.box(b, "skin.chest", -11, -29, -7, 22, 24, 14);
        uv.box(b, "skin.belly", -8.5F, -18.0F, -9.5F, 17.0F, 14.0F, 2.5F);
        uv.box(b, "skin.belly2", -6.5F, -16.0F, -11.0F, 13.0F, 9.0F, 1.5F);
        uv.box(b, "skin.hips", -9.5F, -5.0F, -6.0F, 19.0F, 5.0F, 12.0F);
        // Stoop the torso forward at the hips.
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offsetAndRotation(0, 6.0F, 2.0F, 0.35F, 0, 0));
        // Loincloth skirt wrapped around the hips.
        body.addOrReplaceChild("p_loin",
                uv.box(CubeListBuilder.create(), "cloth.skirt", -10, -4, -6.8F, 20, 10, 13.6F), PartPose.ZERO);

        // Head — wide and flat, with the brow on the front.
        CubeListBuilder h = CubeListBuilder.create();
        // The head box spans z -8..2, so its front face is at -8, where the nose pivot is placed.
        uv.box(h, "skin.head", -5, -9, -8, 10, 10, 10);
        uv.box(h, "skin.brow", -5.3F, -7.4F, -8.7F, 10.6F, 1.8F, 1.4F);
        // The head pivot (0,-17.7,-12) is placed well forward of the body pivot (z 2) so the head
        // sits at the front of the pitched torso.
        PartDefinition head = root.addOrReplaceChild("head", h, PartPose.offset(0, -17.7F, -12));
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0, -17.7F, -12));

        // Snout: a slab reaching forward from the face with a tip below it, tilted down.
        CubeListBuilder n = CubeListBuilder.create();
        // The slab spans z -5.5..0 from its pivot on the face. With pitch 0.5 it points forward
        // and down.
        uv.box(n, "skin.nose", -1.6F, -1.0F, -5.5F, 3.2F, 3.0F, 5.5F);
        uv.box(n, "skin.nose_tip", -1.4F, 1.2F, -5.8F, 2.8F, 2.4F, 2.2F);
        head.addOrReplaceChild("nose", n,
                PartPose.offsetAndRotation(0, -5.0F, -8.0F, 0.5F, 0, 0));
        // Jaw with a lip ridge along its front edge.
        CubeListBuilder j = CubeListBuilder.create();
        uv.box(j, "skin.jaw", -4.5F, 0.0F, -6.5F, 9.0F, 3.0F, 8.0F);
        uv.box(j, "skin.lip", -3.5F, -0.8F, -6.9F, 7.0F, 1.2F, 1.2F);
        // The jaw spans head y 1..4 just below the head bottom at y 1, and its lip box rises 0.8
        // above the jaw top at the front.
        head.addOrReplaceChild("jaw", j, PartPose.offset(0, 1.0F, -2));
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            // As with the goblin, ear boxes extend outward from the pivot. Here the ears use yaw
            // -side*0.55 and roll side*0.15.
            uv.box(e, "skin.ear", side < 0 ? -5 : 0, -1.3F, -0.5F, 5, 2.6F, 1.0F);
            uv.box(e, "skin.ear_tip", side < 0 ? -7.5F : 5, -0.8F, -0.5F, 2.5F, 1.6F, 1.0F);
            // Ears sweep back and out and tilt slightly down.
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(side * 5.0F, -5, -3.0F, 0, -side * 0.55F, side * 0.15F));

            // Long arms with a heavy shoulder and hands ending in three nails.
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.shoulder", -4.5F, -4.0F, -4.5F, 9.0F, 6.0F, 9.0F);
            uv.box(a, "skin.upper", -3.5F, -2.5F, -3.5F, 7.0F, 16.5F, 7.0F);
            uv.box(a, "skin.forearm", -4, 13, -4, 8, 15, 8);
            uv.box(a, "skin.hand", -4.5F, 27, -4.5F, 9, 4, 9);
            // Nails at x -3.8, -0.7 and 2.4, each 1.4 wide, span -3.8..3.8 symmetrically. So the
            // same x values serve both mirrored arms and fit inside the 9-wide hand.
            for (float x : new float[]{-3.8F, -0.7F, 2.4F}) {
                // The nails span arm y 30..32.5, hanging 1.5 below the hand bottom at 31, and sit
                // 0.3 in front of its face.
                uv.box(a, "nail", x, 30, -4.8F, 1.4F, 2.5F, 1.4F);
            }
            // With pivot y -16.5, the nail tips reach absolute y 16, so the hands hang low beside
            // the stooped body.
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 13.5F, -16.5F, -6.2F));
        }
        return LayerDefinition.create(mesh, 256, 128);
    }
}
