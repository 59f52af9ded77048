package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Procedural model definitions for the three Evil Lords. Every box is placed through a
 * {@link UvPacker}, which assigns its texture region by name within a 256x128 sheet.
 */
public final class EvilLordModelDefs {

    /** Number of tail segments on the wrath model. */
    public static final int WRATH_TAIL = 7;

    /** Number of tail segments on the envy model. */
    public static final int ENVY_TAIL = 4;

    private EvilLordModelDefs() {}

    /** Texture regions by name for the given model, as packed by {@link UvPacker}. */
    public static Map<String, int[]> layout(String model) {
        return UvPacker.layout(model);
    }

    /** X origin of a box of width {@code w}: as given on the right side, reflected across x=0 on the left. */
    private static float mx(int side, float x0, float w) {
        // A negative side returns x0 unchanged, and a positive side reflects the box so it spans
        // from -(x0 + w) to -x0. For example, mx(-1, -13f, 13f) gives -13, so the box spans
        // -13..0, while mx(1, -13f, 13f) gives 0, so it spans 0..13. Right-side geometry is
        // written with negative x and the left side is derived from it.
        return side < 0 ? x0 : -(x0 + w);
    }

    /** New cube builder, mirrored for the left side. */
    private static CubeListBuilder cube(int side) {
        CubeListBuilder b = CubeListBuilder.create();
        // Only a positive side, which the callers name "left", is mirrored. This matches mx, which
        // reflects the same side, so both halves show the same texture region the same way round.
        return side > 0 ? b.mirror() : b;
    }

    /**
     * Wrath: a horned beast with a snout and fangs, plated torso, flame-membrane wings, a seven-segment
     * tail ending in a flame, clawed hands and jointed digitigrade legs.
     */
    public static LayerDefinition wrath() {
        UvPacker uv = new UvPacker("wrath", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- Head ----
        CubeListBuilder hb = CubeListBuilder.create();

        // Cranium, with brow ridge, snout and jaw on the front.
        uv.box(hb, "skin.head", -4f, -8f, -4f, 8f, 8f, 8f);
        uv.box(hb, "skin.brow", -4.4f, -7.2f, -4.7f, 8.8f, 1.2f, 1.4f); // prominent brow ridge over the eyes
        uv.box(hb, "skin.snout", -2.6f, -3.8f, -5.8f, 5.2f, 2.4f, 2.0f); // snout (upper jaw)
        uv.box(hb, "skin.jaw", -3.2f, -1.4f, -5.4f, 6.4f, 1.9f, 2.0f);   // lower jaw

        // Iron crest across the top of the cranium.
        uv.box(hb, "plate.crest", -2.5f, -8.8f, -3.5f, 5f, 1.2f, 6.5f);   // brow band atop the skull

        // Canines hanging below the front of the snout.
        uv.box(hb, "fang", -2.3f, -1.5f, -5.9f, 0.8f, 1.8f, 0.8f);
        // The mirror flag stays set on hb for every box added after it. Here only the second fang
        // follows, so it is the only mirrored box in the head.
        hb.mirror();
        uv.box(hb, "fang", 1.5f, -1.5f, -5.9f, 0.8f, 1.8f, 0.8f);

        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // This adds an empty "hat" part beside the head in each model.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // ---- Ram horns: tapering segments, each attached to the end of the previous one ----
        float[] rw = { 2.8f, 2.5f, 2.2f, 1.8f, 1.4f };
        float[] rl = { 3.2f, 3.0f, 2.8f, 2.4f, 2.0f };
        for (int side : new int[] { -1, 1 }) {
            PartDefinition parent = head;
            for (int i = 0; i < rw.length; i++) {
                CubeListBuilder c = cube(side);
                uv.box(c, "horn.ram" + i, -rw[i] / 2f, -rw[i] / 2f, 0, rw[i], rw[i], rl[i]);
                // Each segment is a child of the previous one, so rotations accumulate along the
                // horn. After the first, a segment sits at the far end of its parent, pulled back
                // 0.3 so the joint overlaps. For example, segment 1 is placed at z = 3.2 - 0.3 =
                // 2.9. The "ram_r" and "ram_l" prefixes keep the names of the two sides distinct.
                parent = parent.addOrReplaceChild((side < 0 ? "ram_r" : "ram_l") + i, c, i == 0
                        ? PartPose.offsetAndRotation(side * 3.6f, -6.8f, -0.5f, 0.55f, side * 0.55f, 0f)
                        : PartPose.offsetAndRotation(0f, 0f, rl[i - 1] - 0.3f, -1.05f, side * 0.12f, 0f));
            }
        }

        // ---- Mid-line horn: three chained segments rising from the top of the skull ----
        float[] cw = { 2.4f, 1.8f, 1.2f };
        float[] cl = { 3.6f, 3.0f, 2.6f };
        PartDefinition mid = head;
        for (int i = 0; i < cw.length; i++) {
            // These boxes extend upward, from -cl[i] to 0 in y, so the next segment is placed at
            // the top of its parent. For example, segment 1 is placed at y = -3.6 + 0.3 = -3.3,
            // which leaves a 0.3 overlap.
            mid = mid.addOrReplaceChild("horn_mid" + i,
                    uv.box(CubeListBuilder.create(), "horn.mid" + i, -cw[i] / 2f, -cl[i], -cw[i] / 2f, cw[i], cl[i], cw[i]),
                    i == 0 ? PartPose.offsetAndRotation(0f, -8.4f, -2.4f, 0.3f, 0f, 0f)
                           : PartPose.offsetAndRotation(0f, -cl[i - 1] + 0.3f, 0f, -0.32f, 0f, 0f));
        }

        // ---- Body: armour over the torso ----
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "skin.body", -4f, 0f, -2f, 8f, 12f, 4f);
        // Chest plate with three bands below it.
        uv.box(bb, "plate.chest", -4.6f, 0.3f, -2.7f, 9.2f, 5.2f, 1.4f);
        for (int i = 0; i < 3; i++) {
            // The bands start at y = 5.8, 7.55 and 9.3, each 1.5 tall. The last one ends at 10.8,
            // which overlaps the belt starting at y=10.
            uv.box(bb, "plate.band", -3.5f, 5.8f + i * 1.75f, -2.5f, 7f, 1.5f, 1f);
        }
        uv.box(bb, "plate.back", -4.4f, 0.4f, 1.5f, 8.8f, 9.5f, 1.3f);                           // heavy back slab
        uv.box(bb, "plate.collar", -3.8f, -1.3f, -2.5f, 7.6f, 1.8f, 5f);                         // gorget
        uv.box(bb, "plate.belt", -4.4f, 10f, -2.5f, 8.8f, 2f, 5f);                               // belt
        uv.box(bb, "leather.loin", -2.6f, 11.4f, -2.8f, 5.2f, 5.5f, 1f);                         // front flap
        uv.box(bb, "leather.loin_back", -3f, 11.4f, 1.9f, 6f, 4f, 1f);                           // rear flap

        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);

        // Bone spikes along the back.
        for (int i = 0; i < 3; i++) {
            // Every spike, and both pauldron spikes, use the single region name "horn.spike".
            body.addOrReplaceChild("spike" + i,
                    uv.box(CubeListBuilder.create(), "horn.spike", -0.6f, -2.6f, -0.6f, 1.2f, 2.6f, 1.2f),
                    PartPose.offsetAndRotation(0f, 4.5f + i * 2.4f, 2.6f, -1.1f, 0f, 0f));
        }

        // ---- Wings: a bone arm with a flame membrane, and a clawed tip segment ----
        for (int side : new int[] { -1, 1 }) {
            String s = side < 0 ? "_right" : "_left";
            CubeListBuilder arm = cube(side);
            uv.box(arm, "bone.wing_arm", mx(side, -13f, 13f), -0.9f, -0.9f, 13f, 1.8f, 1.8f);
            uv.thin(arm, "flame.wing_inner", mx(side, -13f, 13f), 0.6f, -0.1f, 13f, 15f, 0.2f);
            PartDefinition wing = body.addOrReplaceChild("wing" + s, arm,
                    PartPose.offsetAndRotation(side * 1.8f, 2.5f, 2.9f, 0f, -side * 0.85f, -side * 0.55f));

            CubeListBuilder fore = cube(side);
            uv.box(fore, "bone.wing_fore", mx(side, -12f, 12f), -0.7f, -0.7f, 12f, 1.4f, 1.4f);
            uv.thin(fore, "flame.wing_outer", mx(side, -12f, 12f), 0.4f, -0.1f, 12f, 17f, 0.2f);
            uv.box(fore, "horn.wing_claw", mx(side, -0.6f, 1.2f), -2.6f, -0.6f, 1.2f, 2f, 1.2f);
            // The offset side * 12.6 places the tip 0.4 short of the 13-long arm bone, so the two
            // bones overlap at the joint.
            wing.addOrReplaceChild("wing_tip", fore,
                    PartPose.offsetAndRotation(side * 12.6f, 0f, 0f, 0f, 0f, side * 0.5f));
        }

        // ---- Tail: seven tapering segments ----
        float[] tw = { 3.4f, 3.0f, 2.6f, 2.2f, 1.8f, 1.5f, 1.2f };
        float tl = 4.2f;
        PartDefinition tail = body;
        for (int i = 0; i < tw.length; i++) {
            // Each segment hangs from the previous one, pushed out by tl - 0.4 = 3.8, so
            // consecutive 4.2-long segments overlap by 0.4. The 0.25 bend per segment compounds
            // along the chain of seven.
            tail = tail.addOrReplaceChild("tail" + i,
                    uv.box(CubeListBuilder.create(), "skin.tail" + i, -tw[i] / 2f, -tw[i] / 2f, 0, tw[i], tw[i], tl),
                    i == 0 ? PartPose.offsetAndRotation(0f, 10.5f, 1.4f, -1.0f, 0f, 0f)
                           : PartPose.offsetAndRotation(0f, 0f, tl - 0.4f, 0.25f, 0f, 0f));
        }
        // Flame at the tail tip: two crossed flat planes attached to the last segment.
        CubeListBuilder flame = CubeListBuilder.create();
        uv.thin(flame, "flame.tail_v", -0.1f, -3f, -0.5f, 0.2f, 6f, 5f);
        uv.thin(flame, "flame.tail_h", -3f, -0.1f, -0.5f, 6f, 0.2f, 5f);
        // The flame attaches to the final segment, because tail ends the loop pointing at tail6.
        // It is placed at tl - 0.3 = 3.9, just inside that segment's far end.
        tail.addOrReplaceChild("tail_flame", flame, PartPose.offset(0f, 0f, tl - 0.3f));

        // ---- Arms: pauldron, bracer and hand, with a shoulder spike and four clawed fingers ----
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder a = cube(side);
            uv.box(a, "skin.arm", mx(side, -3.5f, 4.5f), -2f, -2.2f, 4.5f, 10.5f, 4.4f);
            uv.box(a, "plate.pauldron", mx(side, -4.6f, 5.6f), -3.2f, -3f, 5.6f, 4f, 6f);
            uv.box(a, "plate.bracer", mx(side, -3.85f, 5.2f), 3.8f, -2.6f, 5.2f, 4.2f, 5.2f);
            uv.box(a, "skin.hand", mx(side, -3.65f, 4.8f), 8.4f, -2.4f, 4.8f, 2.6f, 4.8f);
            PartDefinition armPart = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0f, 2.0f, 0f));
            armPart.addOrReplaceChild("pauldron_spike",
                    uv.box(cube(side), "horn.spike", -0.6f, -2.6f, -0.6f, 1.2f, 2.6f, 1.2f),
                    PartPose.offsetAndRotation(side * 1.6f, -3.0f, 0f, 0f, 0f, side * 0.5f));

            // Claws below the hand, each a base with a tip; the fourth sits further back and angles outward.
            float c = side * 1.25f; // x of the hand's centre
            // Each entry is {x, z} for one claw base and is offset from the hand centre c on the
            // side's own axis. The first three sit at the front, near z -1.7..-1.9. The fourth
            // sits behind at z 0.3 and is the only one given a sideways z-rotation.
            float[][] claws = { { c + side * 1.35f, -1.7f }, { c + side * 0.25f, -1.9f },
                    { c - side * 0.85f, -1.7f }, { c - side * 1.9f, 0.3f } };
            for (int k = 0; k < claws.length; k++) {
                PartDefinition base = armPart.addOrReplaceChild("claw" + k,
                        uv.box(cube(side), "claw.base", -0.5f, 0f, -0.5f, 1f, 3.2f, 1f),
                        PartPose.offsetAndRotation(claws[k][0], 10.6f, claws[k][1], -0.25f, 0f, k == 3 ? side * 0.35f : 0f));
                // Each base gets its own "tip" child. The name repeats only under different
                // parents, so the tips do not replace one another.
                base.addOrReplaceChild("tip", uv.box(cube(side), "claw.tip", -0.35f, 0f, -0.35f, 0.7f, 3f, 0.7f),
                        PartPose.offsetAndRotation(0f, 3f, 0f, -0.45f, 0f, 0f));
            }
        }

        // ---- Legs: jointed thigh, shin and foot under an empty leg root ----
        for (int side : new int[] { -1, 1 }) {
            // The leg root is empty, so the thigh can rotate about the hip while the root offset
            // stays fixed.
            PartDefinition leg = root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg",
                    CubeListBuilder.create(), PartPose.offset(side * 1.9f, 12.0f, 0f));
            CubeListBuilder th = cube(side);
            uv.box(th, "skin.thigh", -2.6f, -0.5f, -2.6f, 5.2f, 7f, 5.2f);
            uv.box(th, "plate.knee", -2f, 4.2f, -3.2f, 4f, 2.8f, 1f);
            // The joint angles sum to zero: -0.35 at the thigh, +0.85 at the shin and -0.5 at the
            // foot. This leaves the foot level with the ground; if one angle changes, adjust
            // another to keep that.
            PartDefinition thigh = leg.addOrReplaceChild("thigh", th, PartPose.rotation(-0.35f, 0f, 0f));
            CubeListBuilder sh = cube(side);
            uv.box(sh, "skin.shin", -1.8f, 0f, -1.8f, 3.6f, 5.2f, 3.6f);
            uv.box(sh, "plate.greave", -1.6f, 0.4f, -2.4f, 3.2f, 3.8f, 0.8f);
            PartDefinition shin = thigh.addOrReplaceChild("shin", sh, PartPose.offsetAndRotation(0f, 6.5f, 0f, 0.85f, 0f, 0f));
            // Foot with three front talons and one hind talon.
            CubeListBuilder ft = cube(side);
            uv.box(ft, "skin.foot", -2.2f, 0f, -3.6f, 4.4f, 1.6f, 5f);
            for (float x : new float[] { -2f, -0.5f, 1.0f }) {
                uv.box(ft, "claw.talon", x, 0.4f, -4.7f, 1f, 1.2f, 1.2f);
            }
            uv.box(ft, "claw.talon", -0.5f, 0.4f, 1.2f, 1f, 1.2f, 1.2f); // hind talon
            // The foot is placed at y 5.0, inside the 5.2-long shin, so the ankle joint overlaps
            // by 0.2.
            shin.addOrReplaceChild("foot", ft, PartPose.offsetAndRotation(0f, 5.0f, 0f, -0.5f, 0f, 0f));
        }

        // The texture size here must match the 256x128 sheet given to UvPacker above. Otherwise
        // the packed UVs would be scaled against the wrong size.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /**
     * Adds a pair of two-segment wings to {@code body}: a bone arm of length {@code arm} carrying a membrane
     * of height {@code innerH}, and a tip of length {@code fore} with a membrane of height {@code outerH}.
     * Membranes use the {@code <skin>.wing_inner} and {@code <skin>.wing_outer} regions.
     */
    private static void wings(UvPacker uv, PartDefinition body, String skin, float arm, float fore, float innerH,
            float outerH, float y, float z) {
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder a = cube(side);
            uv.box(a, "bone.wing_arm", mx(side, -arm, arm), -0.7f, -0.7f, arm, 1.4f, 1.4f);
            uv.thin(a, skin + ".wing_inner", mx(side, -arm, arm), 0.5f, -0.1f, arm, innerH, 0.2f);
            PartDefinition wing = body.addOrReplaceChild(side < 0 ? "wing_right" : "wing_left", a,
                    PartPose.offsetAndRotation(side * 1.6f, y, z, 0f, -side * 0.85f, -side * 0.55f));
            CubeListBuilder f = cube(side);
            uv.box(f, "bone.wing_fore", mx(side, -fore, fore), -0.55f, -0.55f, fore, 1.1f, 1.1f);
            uv.thin(f, skin + ".wing_outer", mx(side, -fore, fore), 0.3f, -0.1f, fore, outerH, 0.2f);
            wing.addOrReplaceChild("wing_tip", f,
                    PartPose.offsetAndRotation(side * (arm - 0.4f), 0f, 0f, 0f, 0f, side * 0.5f));
        }
    }

    /**
     * Greed: a plated figure with slim segmented horns, long hair, tassets and a sash, membrane wings,
     * spiked pauldrons and armoured legs.
     */
    public static LayerDefinition greed() {
        UvPacker uv = new UvPacker("greed", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- Head: cranium with a hair layer, hair down the back and slim horns ----
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4f, -8f, -4f, 8f, 8f, 8f);      // cranium
        // This box has the same bounds as the cranium, inflated by 0.4, so the hair layer encloses
        // the skin box rather than fighting with it for depth.
        uv.box(hb, "hair.cap", -4f, -8f, -4f, 8f, 8f, 8f, 0.4f); // hair layer, inflated over the cranium
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO); // empty
        head.addOrReplaceChild("hair_back", uv.box(CubeListBuilder.create(), "hair.back", -4.2f, 0f, 0f, 8.4f, 12f, 1.2f),
                PartPose.offsetAndRotation(0f, -6.5f, 4.3f, 0.12f, 0f, 0f));
        float[] gw = { 1.8f, 1.4f, 1.0f }; // slimmer than wrath's rams
        float[] gl = { 3.2f, 3.0f, 2.6f };
        for (int side : new int[] { -1, 1 }) {
            PartDefinition parent = head;
            for (int i = 0; i < gw.length; i++) {
                parent = parent.addOrReplaceChild((side < 0 ? "horn_r" : "horn_l") + i,
                        uv.box(cube(side), "horn.g" + i, -gw[i] / 2f, -gw[i] / 2f, 0f, gw[i], gw[i], gl[i]),
                        i == 0 ? PartPose.offsetAndRotation(side * 3f, -7.6f, -1.5f, 0.75f, side * 0.3f, 0f)
                               : PartPose.offsetAndRotation(0f, 0f, gl[i - 1] - 0.3f, -0.3f, 0f, 0f));
            }
        }

        // ---- Body: side plates, back plate, collar, sash and tassets ----
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "skin.body", -4f, 0f, -2f, 8f, 12f, 4f);
        uv.box(bb, "plate.side", -4.6f, 0.4f, -2.6f, 2.6f, 9f, 1f);            // right side plate
        // The builder is mirrored just for this box and reset on the next line. Without the reset,
        // every later body box would also be mirrored. The two plates span -4.6..-2.0 and
        // 2.0..4.6, symmetric about x=0.
        bb.mirror(); uv.box(bb, "plate.side", 2f, 0.4f, -2.6f, 2.6f, 9f, 1f);  // mirrored left side plate
        bb.mirror(false);
        uv.box(bb, "plate.back", -4.5f, 0.2f, 1.6f, 9f, 9.8f, 1.2f);           // back plate
        uv.box(bb, "plate.collar", -4.2f, -1.8f, -2.6f, 8.4f, 2.4f, 5.2f);     // high collar
        uv.box(bb, "cloth.sash", -4.4f, 9.2f, -2.6f, 8.8f, 2.2f, 5.2f);        // sash at the waist
        uv.box(bb, "plate.tasset", -4.4f, 11.2f, -2.9f, 3.8f, 6f, 1f);         // right tasset
        // The same mirror-and-reset pattern as the side plates. The tassets span -4.4..-0.6 and
        // 0.6..4.4.
        bb.mirror(); uv.box(bb, "plate.tasset", 0.6f, 11.2f, -2.9f, 3.8f, 6f, 1f);
        bb.mirror(false);
        uv.box(bb, "plate.tasset_back", -4.3f, 11.2f, 1.9f, 8.6f, 5.6f, 1f);   // rear tasset
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        body.addOrReplaceChild("sash_tail", uv.box(CubeListBuilder.create(), "cloth.sash_tail", -1f, 0f, -0.3f, 2f, 8f, 0.6f),
                PartPose.offsetAndRotation(3f, 10.6f, -3f, -0.05f, 0f, -0.12f)); // hanging sash end

        // ---- Wings: bone arms with membrane ----
        wings(uv, body, "membrane", 9f, 9f, 9f, 11f, 2f, 2.8f);

        // No tail.

        // ---- Arms: plate with two pauldron layers, a gold cuff and a shoulder spike ----
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder a = cube(side);
            uv.box(a, "plate.arm", mx(side, -3.2f, 4.4f), -2.0f, -2.2f, 4.4f, 12f, 4.4f);
            uv.box(a, "plate.pauldron", mx(side, -4.4f, 5.8f), -3.4f, -3.1f, 5.8f, 4.4f, 6.2f);
            uv.box(a, "plate.pauldron2", mx(side, -4.0f, 4.8f), 0.6f, -2.8f, 4.8f, 2.0f, 5.6f);
            uv.box(a, "gold.cuff", mx(side, -3.5f, 5.0f), 6.0f, -2.5f, 5.0f, 1.4f, 5.0f);
            PartDefinition armPart = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0f, 2.0f, 0f));
            armPart.addOrReplaceChild("pauldron_spike",
                    uv.box(cube(side), "horn.spike", -0.6f, -3f, -0.6f, 1.2f, 3f, 1.2f),
                    PartPose.offsetAndRotation(side * 1.5f, -3.2f, 0f, 0f, 0f, side * 0.45f));
        }

        // ---- Legs: plated legs with knee guards and sabatons ----
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder l = cube(side);
            uv.box(l, "plate.leg", -2.2f, 0f, -2.2f, 4.4f, 12f, 4.4f);
            uv.box(l, "plate.knee", -1.8f, 3.4f, -2.9f, 3.6f, 2.6f, 1f);
            uv.box(l, "plate.sabaton", -2.4f, 10f, -3.4f, 4.8f, 2f, 5.6f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 1.9f, 12.0f, 0f));
        }

        // This must match the 256x128 size passed to UvPacker.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /**
     * Envy: a slender figure with a beaked, feathered head and crest, a feather skirt, a thin tail ending
     * in a tuft, feathered wings, feather-fringed arms and booted legs.
     */
    public static LayerDefinition envy() {
        UvPacker uv = new UvPacker("envy", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- Head: feathered head with a cloth band and a hooked beak ----
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "feather.head", -3.5f, -7.5f, -3.5f, 7f, 7.5f, 7f);          // feathered head
        // The 0.3 inflation lifts the band just clear of the feathered head it wraps.
        uv.box(hb, "cloth.band", -3.5f, -6.2f, -3.5f, 7f, 1.3f, 7f, 0.3f);      // cloth band
        uv.box(hb, "beak.upper", -1.2f, -4.8f, -7.6f, 2.4f, 1.7f, 4.2f);        // upper beak
        uv.box(hb, "beak.tip", -0.75f, -4.5f, -9f, 1.5f, 1.3f, 1.5f);           // hooked tip
        uv.box(hb, "beak.lower", -1f, -3.2f, -7f, 2f, 0.9f, 3.6f);              // lower beak
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO); // empty
        // Flat crest feather angled back from the top of the head.
        head.addOrReplaceChild("crest", uv.thin(CubeListBuilder.create(), "feather.crest", -2.5f, -5f, -0.1f, 5f, 5f, 0.2f),
                PartPose.offsetAndRotation(0f, -6f, 3.4f, -0.65f, 0f, 0f));

        // ---- Body: slim torso with bust, feathered collar and belt ----
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "suit.body", -3.5f, 0f, -1.8f, 7f, 12f, 3.6f);                   // torso
        uv.box(bb, "suit.bust", -3.2f, 1.6f, -2.6f, 6.4f, 2.8f, 0.9f);              // bust
        uv.box(bb, "feather.collar", -4.2f, -1.0f, -2.6f, 8.4f, 2.6f, 5.2f);        // feathered collar
        uv.box(bb, "leather.belt", -3.8f, 9.0f, -2.1f, 7.6f, 1.4f, 4.2f);           // belt seated at the waist
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);

        // ---- Feather skirt: two layers ----
        CubeListBuilder skirt = CubeListBuilder.create();
        uv.box(skirt, "feather.skirt", -4f, 10f, -2.5f, 8f, 4.5f, 5f);              // upper feather layer
        uv.box(skirt, "feather.skirt2", -4.6f, 12.5f, -2.9f, 9.2f, 4.5f, 5.8f);     // wider lower layer
        body.addOrReplaceChild("skirt", skirt, PartPose.ZERO);

        // ---- Tail: four thin tapering segments ending in a flat feather tuft ----
        PartDefinition tail = body;
        float[] tw = { 1.1f, 0.95f, 0.8f, 0.65f };
        for (int i = 0; i < tw.length; i++) {
            // Segments are 3.6 long and each child is placed at 3.3, so the joints overlap by 0.3.
            tail = tail.addOrReplaceChild("tail" + i,
                    uv.box(CubeListBuilder.create(), "suit.tail" + i, -tw[i] / 2f, -tw[i] / 2f, 0, tw[i], tw[i], 3.6f),
                    i == 0 ? PartPose.offsetAndRotation(0f, 10.5f, 1.6f, -0.9f, 0f, 0f)
                           : PartPose.offsetAndRotation(0f, 0f, 3.3f, 0.3f, 0f, 0f));
        }
        // The tuft attaches to the last segment, tail3, at z 3.2, just inside its 3.6 length.
        tail.addOrReplaceChild("tail_tuft", uv.thin(CubeListBuilder.create(), "feather.tuft", -1.2f, -0.1f, -0.2f, 2.4f, 0.2f, 3f),
                PartPose.offset(0f, 0f, 3.2f));

        // ---- Wings: bone arms with feather membranes ----
        wings(uv, body, "feather", 8.5f, 9.5f, 8.0f, 12.0f, 2.2f, 2.0f);

        // ---- Arms: slim arm with glove and feathered shoulder ----
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder a = cube(side);
            uv.box(a, "suit.arm", mx(side, -2f, 3f), -2f, -1.6f, 3f, 12f, 3.2f);     // arm
            uv.box(a, "leather.glove", mx(side, -2.2f, 3.4f), 6.5f, -1.8f, 3.4f, 4f, 3.6f); // glove
            uv.box(a, "feather.shoulder", mx(side, -2.8f, 4f), -2.6f, -2.2f, 4f, 2.6f, 4.4f); // feather shoulder tuft
            PartDefinition armPart = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0f, 2.0f, 0f));
            // Flat feather fringe hanging behind the arm.
            armPart.addOrReplaceChild("fringe",
                    uv.thin(cube(side), "feather.fringe", mx(side, -1.8f, 2.6f), 0f, -0.1f, 2.6f, 13f, 0.2f),
                    PartPose.offset(0f, 0f, 1.8f));
        }

        // ---- Legs: slim legs with leather boots, toe caps and a feathered anklet ----
        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder l = cube(side);
            uv.box(l, "suit.leg", -1.7f, 0f, -1.7f, 3.4f, 12f, 3.4f);
            uv.box(l, "leather.boot", -1.9f, 5.5f, -1.9f, 3.8f, 6.5f, 3.8f);         // boot shaft
            uv.box(l, "leather.toe", -1.9f, 10.6f, -3f, 3.8f, 1.4f, 1.2f);           // toe cap
            uv.box(l, "feather.anklet", -2.2f, 8.4f, -2.2f, 4.4f, 2f, 4.4f);         // feathered anklet
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l, PartPose.offset(side * 1.9f, 12.0f, 0f));
        }

        // This must match the 256x128 size passed to UvPacker.
        return LayerDefinition.create(mesh, 256, 128);
    }
}
