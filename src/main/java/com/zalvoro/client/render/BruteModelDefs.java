package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Procedural Brute body-family models. Bones use the humanoid part names
 * (head, hat, body, arms, legs); extra pieces (tusks, spikes, cloth layers)
 * are added as further cubes or child parts. Texture coordinates for every
 * named cube are assigned by {@link UvPacker}.
 */
public final class BruteModelDefs {
    private BruteModelDefs() {}

    /** Slot layout for the named model, as recorded by {@link UvPacker}. */
    public static Map<String, int[]> layout(String model) { return UvPacker.layout(model); }

    /** Goblin — 8x8x8 head w/ tusks+nose+ears, hooded cloth variants. */
    public static LayerDefinition goblin() {
        UvPacker uv = new UvPacker("goblin", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head: cube + tusks + forehead ridge + protruding chin
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4f, -8f, -4f, 8, 8, 8);
        uv.box(hb, "skin.brow", -4.3f, -6.3f, -4.6f, 8.6f, 1.3f, 1.2f);
        uv.box(hb, "skin.chin", -3.4f, -1.7f, -4.7f, 6.8f, 1.7f, 1.2f);
        // mirror() stays on for every later cube in this builder, so only the second tusk must
        // come after it. Any cube added to hb after this line would also be mirrored.
        uv.box(hb, "tusk", -2.7f, -2.9f, -5f, 0.8f, 1.3f, 0.8f); hb.mirror(); uv.box(hb, "tusk", 1.9f, -2.9f, -5f, 0.8f, 1.3f, 0.8f);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // The humanoid bone set includes a "hat" part. It is kept here as an empty part so a
        // lookup by that name still finds a bone.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // ears: long ear + small tip, angled back and down
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            // Only the left-side builder is mirrored, so the same texture slot reads the right way
            // round on both ears.
            if (side > 0) e.mirror();
            // The ear grows outward from the pivot on each side. On the right it spans x -5..0 and
            // on the left x 0..5, so its inner face always sits at the head side.
            uv.box(e, "skin.ear", side < 0 ? -5f : 0f, -1.5f, -0.5f, 5, 3, 1);
            uv.box(e, "skin.ear_tip", side < 0 ? -8f : 5f, -1f, -0.5f, 3, 2, 1);
            // The yaw and roll are negated by side, so the two ears tilt back and down
            // symmetrically: right ear yaw +0.35 and roll +0.3, left ear -0.35 and -0.3.
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(side * 4f, -5f, 0.5f, 0, -side * 0.35f, -side * 0.3f));
        }
        // nose = wedge of two boxes, NOT one
        CubeListBuilder nose = CubeListBuilder.create();
        uv.box(nose, "skin.nose", -1.1f, -4.8f, -6f, 2.2f, 3.2f, 2f);
        uv.box(nose, "skin.nose_tip", -1.3f, -2.3f, -6.6f, 2.6f, 1.3f, 1.5f);
        head.addOrReplaceChild("nose", nose, PartPose.ZERO);
        // hood — head-sized shell inflated by 0.45
        head.addOrReplaceChild("hood", uv.box(CubeListBuilder.create(),
                "cloth.hood", -4f, -8f, -4f, 8, 8, 8, 0.45f), PartPose.ZERO);
        // hat = band + tip, tilted back
        CubeListBuilder hat = CubeListBuilder.create();
        // These coordinates are relative to the hat_tip pivot at y -8.2, so the band sits just
        // above the head top at y -8.
        uv.box(hat, "cloth.hat", -2.5f, -3f, -2.5f, 5, 3, 5);
        uv.box(hat, "cloth.hat_tip", -1f, -5.5f, -0.5f, 2, 3, 2);
        head.addOrReplaceChild("hat_tip", hat,
                PartPose.offsetAndRotation(0, -8.2f, 0.5f, -0.3f, 0, 0));
        // bone circlet: rim, spikes, one tall center spike
        CubeListBuilder crown = CubeListBuilder.create();
        uv.box(crown, "bone.band", -4.3f, -8.6f, -4.3f, 8.6f, 1f, 8.6f);
        // Each pair is an (x, z) corner for a 1x2x1 spike whose bottom rests on the band top at y
        // -8.
        for (float[] p : new float[][]{{-4,-4.2f},{3,-4.2f},{-4.2f,0},{3.2f,0},{-2,3.2f},{1,3.2f}})
            uv.box(crown, "bone.spike", p[0], -10f, p[1], 1, 2, 1);
        uv.box(crown, "bone.spike_tall", -0.5f, -11f, -4.2f, 1, 3, 1);
        head.addOrReplaceChild("crown", crown, PartPose.ZERO);
        // helm and mask shells over the head
        head.addOrReplaceChild("helm", uv.box(CubeListBuilder.create(),
                "plate.helm", -4f, -8f, -4f, 8, 8, 8, 0.55f), PartPose.ZERO);
        head.addOrReplaceChild("mask", uv.box(CubeListBuilder.create(),
                "cloth.mask", -4f, -4f, -4f, 8, 4, 8, 0.3f), PartPose.ZERO);

        // body: torso panels (cloth base + scarf + armor)
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "cloth.body", -4f, 0f, -2f, 8, 12, 4);
        uv.box(bb, "cloth.scarf", -4.3f, -0.6f, -2.4f, 8.6f, 1.6f, 4.8f);
        uv.box(bb, "plate.chest", -4.4f, 0.8f, -2.5f, 8.8f, 7f, 1f);
        uv.box(bb, "plate.back", -4.4f, 0.8f, 1.5f, 8.8f, 7f, 1f);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        // loincloth = front and back flaps hanging from the hips
        CubeListBuilder loin = CubeListBuilder.create();
        uv.box(loin, "cloth.loin", -3f, 10f, -2.6f, 6, 6, 1);
        uv.box(loin, "cloth.loin_back", -3f, 10f, 1.6f, 6, 5, 1);
        body.addOrReplaceChild("loincloth", loin, PartPose.ZERO);
        // quiver = leather tube on the back + arrow tips poking from its mouth
        CubeListBuilder quiver = CubeListBuilder.create();
        uv.box(quiver, "leather.quiver", -1.5f, -5f, -1f, 3, 9, 2);
        uv.box(quiver, "arrows", -1f, -7f, -0.5f, 2, 2, 1);
        // The pivot is on the back at z 3. The 0.5 rad roll, about 29 degrees, slants the quiver
        // across the back.
        body.addOrReplaceChild("quiver", quiver,
                PartPose.offsetAndRotation(1.5f, 5f, 3f, 0, 0, 0.5f));
        // cape stays a cloth card
        body.addOrReplaceChild("cape", uv.box(CubeListBuilder.create(),
                "cloth.cape", -4.5f, 0f, 0f, 9, 11, 1), PartPose.offsetAndRotation(0, 0, 3.1f, 0.12f, 0, 0));

        // arms with pauldrons, and legs
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.arm", side < 0 ? -3f : -1f, -2f, -2f, 4, 12, 4);
            uv.box(a, "plate.pauldron", side < 0 ? -3.5f : -1f, -2.6f, -2.5f, 4.5f, 3f, 5f);
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5f, 2f, 0f));
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "cloth.leg", -2f, 0f, -2f, 4, 12, 4);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 1.9f, 12f, 0f));
        }
        // The texture size must match the size passed to the UvPacker above, 128x128. Otherwise
        // the packed UVs would be scaled wrongly.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Ogre — bulky torso with back spikes, tusked jaw, spiked shoulders and
     *  a club in the right hand. */
    public static LayerDefinition ogre() {
        // The 256x128 sheet must match LayerDefinition.create at the end of this method.
        UvPacker uv = new UvPacker("ogre", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // legs: thick limb + foot + cloth wrap band
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "skin.leg", -3.5f, 0, -3.5f, 7, 14, 7);
            uv.box(l, "skin.foot", -4f, 11f, -5.5f, 8, 3, 2);
            uv.box(l, "cloth.wrap", -3.8f, 2f, -3.8f, 7.6f, 2.5f, 7.6f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 5f, 10f, 0f));
        }
        // body: torso, belly panel on the -Z front
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "skin.chest", -10f, -20f, -6f, 20, 16, 12);
        uv.box(b, "skin.belly", -8.5f, -13f, -8.5f, 17, 11, 3);
        uv.box(b, "skin.hips", -9f, -4f, -5f, 18, 4, 10);
        uv.box(b, "skin.hump", -7.5f, -23f, -3f, 15, 4, 9); // upper back hump
        uv.box(b, "cloth.loin", -5f, -1f, -5.6f, 10, 8, 1);
        uv.box(b, "cloth.loin_back", -5f, -1f, 4.6f, 10, 7, 1);
        // The body pivot sits at y 10, and its cubes extend upward to y -23. The head offset of
        // -20 therefore places the head at world y -10.
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.offset(0, 10, 0));
        // back spike rows, tilted backwards
        CubeListBuilder s1 = CubeListBuilder.create();
        // Subtracting 0.9 centres each 1.8-wide spike on its (x, y) point. The -4.5 makes the
        // spike grow upward from that point, so the -0.55 rad pitch leans it back.
        for (float[] p : new float[][]{{-6,0},{-2,-0.6f},{2,-0.6f},{6,0}}) uv.box(s1, "bone.spike", p[0]-0.9f, p[1]-4.5f, -0.9f, 1.8f, 4.5f, 1.8f);
        body.addOrReplaceChild("back_spikes", s1, PartPose.offsetAndRotation(0, -20, 4f, -0.55f, 0, 0));
        CubeListBuilder s2 = CubeListBuilder.create();
        // This row is lower on the back, at y -13, and pitched further back (-1.05 rad) than the
        // upper row.
        for (float x : new float[]{-4,0,4}) uv.box(s2, "bone.spike", x-0.9f, -4.5f, -0.9f, 1.8f, 4.5f, 1.8f);
        body.addOrReplaceChild("back_spikes2", s2, PartPose.offsetAndRotation(0, -13, 5.5f, -1.05f, 0, 0));
        // head: brow ridge, nose, small ears, tusked jaw
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "skin.head", -5f, -8f, -6f, 10, 8, 9);
        uv.box(h, "skin.brow", -5.4f, -6.6f, -6.8f, 10.8f, 2f, 1.6f);
        uv.box(h, "skin.nose", -1.5f, -4.6f, -7.4f, 3, 2.6f, 1.6f);
        // The head is a child of the body, so it follows any body pose rather than being placed
        // from the root.
        PartDefinition head = body.addOrReplaceChild("head", h, PartPose.offset(0, -20, -3f));
        for (int side : new int[]{-1, 1}) { // small ear blocks at the sides of the head
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l",
                    uv.box(e, "skin.ear", side < 0 ? -2f : 0f, -1.5f, -1f, 2, 3, 2),
                    PartPose.offset(side * 5f, -4f, -1f));
        }
        CubeListBuilder j = CubeListBuilder.create();
        uv.box(j, "skin.jaw", -4.5f, 0f, -5.5f, 9, 3, 8);
        // mirror() stays on after the first tusk, so only the second tusk is mirrored. Cubes added
        // to j later would be mirrored too.
        uv.box(j, "tusk", -3.5f, -2.2f, -5.6f, 1.2f, 2.5f, 1.2f); j.mirror(); uv.box(j, "tusk", 2.3f, -2.2f, -5.6f, 1.2f, 2.5f, 1.2f);
        head.addOrReplaceChild("jaw", j, PartPose.offset(0, 0, -1f));
        // arms: forearm bracer and shoulder spikes; the right arm holds the club
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.upper", -3.5f, -3f, -3f, 7, 13, 6);
            uv.box(a, "skin.forearm", -4f, 10f, -3.5f, 8, 11, 7); // long gorilla forearm
            uv.box(a, "skin.fist", -4f, 21f, -3.5f, 8, 3, 7);
            uv.box(a, "cloth.bracer", -4.3f, 12f, -3.8f, 8.6f, 4f, 7.6f); // bracer band on the forearm
            // Only the right arm is pitched forward, by -0.7 rad, to hold the club. The left arm
            // hangs straight.
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offsetAndRotation(side * 13f, -7f, 0f, side < 0 ? -0.7f : 0f, 0, 0));
            // spikes on top of the shoulder, tilted outwards
            CubeListBuilder sp = CubeListBuilder.create();
            if (side > 0) sp.mirror();
            // Multiplying by side mirrors the x positions for each shoulder. Subtracting 0.8
            // centres the 1.6-wide spike on its point.
            for (float[] p : new float[][]{{-1.6f,-1.4f},{0.8f,0},{-1.6f,1.6f}})
                uv.box(sp, "bone.spike_s", side * p[0] - 0.8f, -3.5f, p[1] - 0.8f, 1.6f, 3.5f, 1.6f);
            // The roll of side times 0.35 tilts each spike cluster outward on both shoulders.
            arm.addOrReplaceChild(side < 0 ? "spikes_r" : "spikes_l", sp,
                    PartPose.offsetAndRotation(0, -2.5f, 0, 0, 0, side * 0.35f));
            // Only the right arm gets a club.
            if (side < 0) {
                // club held in the right hand
                CubeListBuilder c = CubeListBuilder.create();
                uv.box(c, "wood.shaft", -2f, -4f, -2f, 4, 20, 4);
                uv.box(c, "wood.cap", -2.5f, -5f, -2.5f, 5, 2f, 5); // shaft capstone
                uv.box(c, "wood.neck", -4f, 14f, -4f, 8, 6, 8); // neck collar flares the join
                uv.box(c, "wood.head", -5.5f, 19f, -5.5f, 11, 10, 11);
                uv.box(c, "iron.ring", -6f, 18f, -6f, 12, 1f, 12); // iron ring at the base of the head
                // Each pair is an (x, z) start. The studs sit flush against the 11-wide head (x
                // -5.5..5.5) on all four sides.
                for (float[] p : new float[][]{{-7,-1},{5,-1},{-1,-7},{-1,5}})
                    uv.box(c, "iron.stud", p[0], 23f, p[1], 2f, 2f, 2f); // four iron studs around the head
                uv.box(c, "iron.tip", -1f, 29f, -1f, 2f, 1f, 2f);
                // The pivot at y 22 lies inside the fist, which spans y 21..24. The -2.3 rad pitch
                // swings the club up and forward from the hand.
                arm.addOrReplaceChild("club", c, PartPose.offsetAndRotation(0, 22f, -1f, -2.3f, 0, -0.4f));
            }
        }
        // The texture size must match the UvPacker size of 256x128.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Troll — hulking forward-leaning body with heavy belly masses, long
     *  nose, big ears, loin skirt and long arms ending in clawed hands. */
    public static LayerDefinition troll() {
        UvPacker uv = new UvPacker("troll", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int side : new int[]{-1, 1}) { // legs
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "skin.leg", -4.5f, 0, -4.5f, 9, 18, 9); // thicker than the ogre
            uv.box(l, "skin.foot", -5f, 15f, -7.5f, 10, 3, 3);
            // The legs are offset to z 2, matching the body pivot, so the forward lean rotates
            // around the hips.
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 6f, 6f, 2f));
        }
        // torso: hulking, tilted forward about 20°
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "skin.chest", -11f, -29f, -7f, 22, 24, 14);
        uv.box(b, "skin.belly", -8.5f, -18f, -9.5f, 17, 14, 2.5f); // front masses
        uv.box(b, "skin.belly2", -6.5f, -16f, -11f, 13, 9, 1.5f);
        uv.box(b, "skin.hips", -9.5f, -5f, -6f, 19, 5, 12);
        uv.box(b, "cloth.skirt", -10f, -4f, -6.8f, 20, 10, 13.6f); // shaggy loin skirt
        // The 0.35 rad pitch is about 20 degrees. Every child of body, including the head and
        // arms, inherits it.
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offsetAndRotation(0, 6f, 2f, 0.35f, 0, 0)); // hulking forward lean
        // head: big skull with a thick brow
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "skin.head", -5f, -9f, -8f, 10, 10, 10);
        uv.box(h, "skin.brow", -5.3f, -7.4f, -8.7f, 10.6f, 1.8f, 1.4f); // thick overhung brow
        // The -0.35 rad pitch cancels the body's +0.35, so the face looks level while the torso
        // leans.
        PartDefinition head = body.addOrReplaceChild("head", h, PartPose.offsetAndRotation(0, -27f, -5f, -0.35f, 0, 0));
        CubeListBuilder n = CubeListBuilder.create(); // long nose angled downwards
        uv.box(n, "skin.nose", -1.6f, -1f, -5.5f, 3.2f, 3f, 5.5f);
        uv.box(n, "skin.nose_tip", -1.4f, 1.2f, -5.8f, 2.8f, 2.4f, 2.2f);
        head.addOrReplaceChild("nose", n, PartPose.offsetAndRotation(0, -5f, -8f, 0.5f, 0, 0));
        CubeListBuilder j = CubeListBuilder.create(); // jaw set back under the head
        uv.box(j, "skin.jaw", -4.5f, 0f, -6.5f, 9, 3, 8);
        uv.box(j, "skin.lip", -3.5f, -0.8f, -6.9f, 7, 1.2f, 1.2f); // lower-lip ridge
        head.addOrReplaceChild("jaw", j, PartPose.offset(0, 1f, -2f));
        for (int side : new int[]{-1, 1}) { // long ears, angled back
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            uv.box(e, "skin.ear", side < 0 ? -5f : 0f, -1.3f, -0.5f, 5, 2.6f, 1f);
            uv.box(e, "skin.ear_tip", side < 0 ? -7.5f : 5f, -0.8f, -0.5f, 2.5f, 1.6f, 1f);
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(side * 5f, -5f, -3f, 0, -side * 0.55f, side * 0.15f));
            // arms: long arms with three-claw hands
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.shoulder", -4.5f, -4f, -4.5f, 9, 6, 9);
            uv.box(a, "skin.upper", -3.5f, -2.5f, -3.5f, 7, 16.5f, 7);
            uv.box(a, "skin.forearm", -4f, 13f, -4f, 8, 15f, 8);
            uv.box(a, "skin.hand", -4.5f, 27f, -4.5f, 9, 4, 9);
            for (float x : new float[]{-3.8f, -0.7f, 2.4f})
                uv.box(a, "nail", x, 30f, -4.8f, 1.4f, 2.5f, 1.4f); // three-claw set
            // The arms hang from the body and inherit its lean. Their own -0.35 pitch cancels it,
            // so they hang vertically.
            body.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offsetAndRotation(side * 13.5f, -24f, 0f, -0.35f, 0, 0));
        }
        // The texture size must match the UvPacker size of 256x128.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Gorvak — gold-armoured orc: greaves and sabatons, cuirass with gorget,
     *  belt, fauld and tassets, crested helm with cheek guards and side hair,
     *  bearded tusked jaw and stacked pauldrons. The body is pitched forward
     *  by 0.35 rad; the head is pitched back by the same amount. */
    public static LayerDefinition gorvak() {
        UvPacker uv = new UvPacker("gorvak", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int side : new int[]{-1, 1}) { // legs: gilded GREAVE + knee + sabaton
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            // The 0.3 inflation lets the greave read as a shell over an 8x18x8 limb.
            uv.box(l, "gold.greave", -4f, 0f, -4f, 8, 18, 8, 0.3f); // gilded greave over the leg
            uv.box(l, "gold.knee", -2.5f, 8f, -5.6f, 5, 4f, 2f); // kneecap boss
            uv.box(l, "gold.sabaton", -4.5f, 15f, -7.2f, 9, 3, 3, 0.3f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 6f, 6f, 2f));
        }
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "gold.cuirass", -11f, -29f, -7f, 22, 24, 14, 0.2f); // gilded cuirass shell
        // gorget band at the neck
        uv.box(b, "gold.gorget", -8f, -31f, -8.2f, 16, 3, 13);
        // belt at the waist
        uv.box(b, "gold.belt", -9.5f, -5f, -5.5f, 19, 4, 11);
        // fauld front and back, tassets at the sides
        uv.box(b, "gold.fauld", -6.5f, -1f, -6.2f, 13, 7, 1);
        uv.box(b, "gold.fauld_back", -7f, -1f, 5.2f, 14, 6, 1);
        uv.box(b, "gold.tasset", -10.2f, -1f, -4f, 1, 6, 8);
        // The second tasset is mirrored, and mirror(false) then turns mirroring off for the spine
        // and any later body cubes.
        b.mirror(); uv.box(b, "gold.tasset", 9.2f, -1f, -4f, 1, 6, 8); b.mirror(false);
        uv.box(b, "gold.spine", -2f, -28f, 7.2f, 4, 18, 1); // back-plate spine line
        // The head and arms below each pitch -0.35 to cancel this forward tilt.
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offsetAndRotation(0, 6f, 2f, 0.35f, 0, 0)); // forward tilt, inherited by the child parts
        // HEAD: helm with crest, cheek guards and side hair
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "gold.helm", -5f, -9f, -8f, 10, 10, 10, 0.4f); // helm shell
        uv.box(h, "gold.crest", -1f, -12f, -7f, 2, 3f, 10); // crest on top of the helm
        // gold cheek guards + side hair
        uv.box(h, "gold.cheek", -6.5f, -5f, -8.6f, 2, 6, 6);
        // Mirroring stays on for the next cube. This makes the left cheek guard and the left
        // hair.side both mirrored.
        h.mirror(); uv.box(h, "gold.cheek", 4.5f, -5f, -8.6f, 2, 6, 6);
        uv.box(h, "hair.side", 4.8f, -7.5f, -2f, 1.4f, 5f, 5.5f); // hair FROM under the helm
        // mirror(false) must come before the right hair.side and hair.back so they use the
        // unmirrored texture.
        h.mirror(false); uv.box(h, "hair.side", -6.2f, -7.5f, -2f, 1.4f, 5f, 5.5f);
        uv.box(h, "hair.back", -4.5f, -6f, 2.2f, 9, 5, 1.2f);
        // The net head pitch is zero: body +0.35 plus head -0.35.
        PartDefinition head = body.addOrReplaceChild("head", h,
                PartPose.offsetAndRotation(0, -27f, -5f, -0.35f, 0, 0)); // head's OWN lean on top of the body tilt
        CubeListBuilder n = CubeListBuilder.create(); // nose with nostril block
        uv.box(n, "skin.nose", -1.5f, -1f, -4f, 3, 3, 4);
        uv.box(n, "skin.nostril", -1f, 1f, -4f, 2, 2f, 2);
        head.addOrReplaceChild("nose", n, PartPose.offsetAndRotation(0, -4f, -8f, 0.25f, 0, 0));
        CubeListBuilder j = CubeListBuilder.create();
        uv.box(j, "skin.jaw", -4.5f, 0f, -6.5f, 9, 3, 8);
        uv.box(j, "hair.beard", -5f, 1.5f, -7f, 10, 6, 7.5f); // chin beard, static
        // mirror() stays on after the first tusk, so only the right-hand tusk is mirrored.
        uv.box(j, "tusk", -4f, -3f, -6.6f, 1f, 3f, 1f); j.mirror(); uv.box(j, "tusk", 3f, -3f, -6.6f, 1f, 3f, 1f);
        head.addOrReplaceChild("jaw", j, PartPose.offset(0, 1f, -2f));
        for (int side : new int[]{-1, 1}) { // ARMS: pauldron stack over the upper arm, gauntlet and fist
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "skin.upper", -3f, -2f, -3f, 6, 16, 6); // upper arm
            // The pauldron stack is centred on the arm pivot and extends above it to y -7 at the
            // spike tip.
            uv.box(a, "gold.pauldron", -5.5f, -5.5f, -5.5f, 11, 6, 11); // main pauldron
            uv.box(a, "gold.pauldron_rim", -5f, 0.5f, -5f, 10, 3, 10); // rim lip below the pauldron
            uv.box(a, "gold.pauldron_spike", -1f, -7f, -1f, 2, 2, 2); // apex spike
            // The gauntlet spans y 13..28 and the fist starts at y 27, so the two overlap by one
            // unit.
            uv.box(a, "gold.gauntlet", -3.5f, 13f, -3.5f, 7, 15, 7, 0.3f); uv.box(a, "gold.fist", -4f, 27f, -4f, 8, 4f, 8, 0.3f);
            // The -0.35 pitch cancels the body's forward tilt, so the arms hang vertically.
            body.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offsetAndRotation(side * 13.5f, -24f, 0f, -0.35f, 0, 0));
        }
        // The texture size must match the UvPacker size of 256x128.
        return LayerDefinition.create(mesh, 256, 128);
    }
}
