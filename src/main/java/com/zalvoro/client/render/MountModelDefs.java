package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Procedural {@link LayerDefinition}s for the three mounts: {@code fenrir},
 * {@code itzamna} and {@code bicorn}.
 *
 * <p>Every cube's UV rect comes from a shared {@link UvPacker}; the
 * {@code *_PATHS} arrays list the part paths of each model.
 */
public final class MountModelDefs {
    private MountModelDefs() {}

    /** UV layout of the named model, as resolved by {@link UvPacker}. */
    public static Map<String, int[]> layout(String model) { return UvPacker.layout(model); }

    // ------------------------------------------------------------------
    // Shared mesh helpers.
    // ------------------------------------------------------------------

    /** A chain of segments attached to {@code parent} - segment lengths
     *  {@code len}, thicknesses {@code thick}, per-joint X-rotation {@code bendX}
     *  and Z-rotation {@code bendZ} (missing entries mean no bend). Segments
     *  extend upward when {@code up} is set, otherwise downward. Returns the
     *  first segment of the chain. */
    private static PartDefinition tendril(UvPacker uv, PartDefinition parent, String name,
                                          String key, float x, float y, float z,
                                          float rx, float ry, float rz,
                                          float[] len, float[] thick,
                                          float[] bendX, float[] bendZ,
                                          boolean up, boolean mirror) {
        PartDefinition head = null;
        PartDefinition cur = parent;
        float px = x, py = y, pz = z, ax = rx, ay = ry, az = rz;
        // Each pass attaches the new segment to the previous one, so offsets and rotations are
        // relative to the parent segment. Only the first segment uses the caller's position and
        // rotation. len and thick must be the same length, or thick[i] throws; bendX and bendZ may
        // be shorter, and any missing joint gets 0.
        for (int i = 0; i < len.length; i++) {
            float l = len[i], t = thick[i];
            CubeListBuilder b = CubeListBuilder.create();
            if (mirror) b.mirror();
            // The cube is centred on the joint in X and Z. Going up it spans y from -l to 0, going
            // down from 0 to l, so the joint is always at the near end. Every segment gets its own
            // UV key (key plus index), even when chains share a key prefix.
            uv.box(b, key + i, -t / 2f, up ? -l : 0f, -t / 2f, t, l, t);
            // Only the first segment carries the plain name; later ones append their index, e.g.
            // strand_c, strand_c1, strand_c2. Because each segment is a child of the last, the
            // names cannot clash with siblings.
            cur = cur.addOrReplaceChild(i == 0 ? name : name + i, b,
                    PartPose.offsetAndRotation(px, py, pz, ax, ay, az));
            // The first segment is returned, not the last, so callers hold the root of the chain.
            if (head == null) head = cur;
            px = 0f;
            // Each following joint sits 30% of this segment's thickness short of its far end, so
            // consecutive cubes overlap and no gap opens when a joint bends. For example, l = 4
            // and t = 1.6 put the next joint at y = 4 - 0.48 = 3.52 going down, or -3.52 going up.
            py = up ? -l + t * 0.3f : l - t * 0.3f;
            pz = 0f;
            // Index i + 1 because this sets the bend of the next joint. bendX[0] and bendZ[0] are
            // never read; the first joint uses rx and rz instead, which is why every array passed
            // in starts with 0.
            ax = i + 1 < bendX.length ? bendX[i + 1] : 0f;
            ay = 0f;
            az = i + 1 < bendZ.length ? bendZ[i + 1] : 0f;
        }
        return head;
    }

    // ------------------------------------------------------------------
    // Fenrir.
    // ------------------------------------------------------------------

    /** Four-legged furred mount: body with chest ruff and belly fringe, a
     *  forward-leaning neck, head with hinged jaw and tongue, ears and head
     *  tendrils, jointed hind legs, paws with ankle curls, and a three-segment
     *  tail ending in tendril curls. */
    public static LayerDefinition fenrir() {
        UvPacker uv = new UvPacker("fenrir", 256, 256);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Hull: chest, torso and hips as separate cubes.
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "fur.chest", -6.5f, -7f, -15f, 13f, 15f, 12f);
        uv.box(b, "fur.torso", -5.5f, -6.5f, -4f, 11f, 11f, 13f);
        uv.box(b, "fur.hips", -6f, -7f, 8f, 12f, 12f, 8f);
        // Chest ruff around the front of the barrel.
        uv.box(b, "fur.ruff", -7.5f, -9f, -16f, 15f, 8f, 7f);
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.offset(0f, 6f, 0f));
        // Belly fringe under the torso.
        body.addOrReplaceChild("belly_fur",
                uv.box(CubeListBuilder.create(), "fringe.belly",
                        -4.5f, 4f, -13f, 9f, 9f, 16f), PartPose.ZERO);
        float[] sLen = {4f, 4f, 3f, 2.5f}, sThick = {1.6f, 1.4f, 1.2f, 1f};
        // Strands hanging under the chest: centre, right and left.
        tendril(uv, body, "strand_c", "tendril.s", 0f, 7.5f, -14.5f,
                -0.1f, 0f, 0f, sLen, sThick,
                new float[]{0f, -0.25f, -0.7f, -1.1f}, new float[0], false, false);
        tendril(uv, body, "strand_r", "tendril.s", -3.8f, 7f, -14f,
                -0.05f, 0f, 0.15f, sLen, sThick,
                new float[]{0f, -0.2f, -0.6f, -1f}, new float[]{0f, 0.1f, 0.2f, 0.2f}, false, false);
        tendril(uv, body, "strand_l", "tendril.s", 3.8f, 7f, -14f,
                -0.05f, 0f, -0.15f, sLen, sThick,
                new float[]{0f, -0.2f, -0.6f, -1f}, new float[]{0f, -0.1f, -0.2f, -0.2f}, false, true);

        // Neck leaning forward, with a mane along its back.
        CubeListBuilder n = CubeListBuilder.create();
        uv.box(n, "fur.neck", -3.5f, -11f, -4f, 7f, 12f, 8f);
        uv.box(n, "fur.mane", -2.5f, -12f, 2.5f, 5f, 11f, 3f);
        PartDefinition neck = body.addOrReplaceChild("neck", n,
                PartPose.offsetAndRotation(0f, -3f, -13f, 0.45f, 0f, 0f));
        // Head: skull, muzzle, nose, cheeks and a pair of fangs.
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "fur.skull", -3.5f, -4f, -6f, 7f, 6.5f, 7f);
        uv.box(h, "fur.muzzle", -2f, -2.2f, -13f, 4f, 3.8f, 7f);
        uv.box(h, "nose", -1.2f, -2.6f, -13.6f, 2.4f, 1.4f, 1.2f);
        uv.box(h, "fur.cheek", -4.2f, -1.5f, -4.5f, 8.4f, 4f, 4f);
        uv.box(h, "fang", -1.7f, 1.6f, -12.4f, 0.6f, 1.1f, 0.6f);
        // mirror() stays on for every box added to this builder after it, so the second fang is
        // mirrored and the first is not. Anything added below this line would also be mirrored.
        h.mirror();
        uv.box(h, "fang", 1.1f, 1.6f, -12.4f, 0.6f, 1.1f, 0.6f);
        PartDefinition head = neck.addOrReplaceChild("head", h,
                PartPose.offsetAndRotation(0f, -10.5f, -0.5f, -0.45f, 0f, 0f));
        // Hinged jaw with the tongue attached.
        PartDefinition jaw = head.addOrReplaceChild("jaw",
                uv.box(CubeListBuilder.create(), "fur.jaw", -1.8f, 0f, -7f, 3.6f, 1.4f, 7f),
                PartPose.offsetAndRotation(0f, 1.6f, -6f, 0.3f, 0f, 0f));
        jaw.addOrReplaceChild("tongue",
                uv.box(CubeListBuilder.create(), "tongue", -0.7f, 0f, -3.5f, 1.4f, 0.35f, 3.5f),
                PartPose.offsetAndRotation(0f, -0.1f, -6.5f, -0.9f, 0f, 0f));
        // Ears and head tendrils on both sides.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            // side -1 is the right part and +1 the left; only the left copy is mirrored, and
            // positions use side * x so both sides share one set of numbers.
            if (side > 0) e.mirror();
            head.addOrReplaceChild(side < 0 ? "ear_r" : "ear_l",
                    uv.box(e, "fur.ear", -1f, -3.5f, -0.8f, 2f, 3.5f, 1.6f),
                    PartPose.offsetAndRotation(side * 2.3f, -4f, -1.5f, -0.25f, 0f, side * 0.2f));
            // Tendrils rising from the crown behind the ears.
            tendril(uv, head, side < 0 ? "htend_r" : "htend_l", "tendril.h",
                    side * 1.5f, -4f, 0.5f, -1.3f, 0f, side * 0.25f,
                    new float[]{5f, 5f, 4.5f, 4f, 3f, 2.5f},
                    new float[]{1.5f, 1.4f, 1.3f, 1.1f, 1f, 0.9f},
                    new float[]{0f, -0.3f, -0.35f, -0.5f, -0.8f, -1.1f}, new float[0],
                    true, side > 0);
        }

        // Front legs are single parts; hind legs are thigh, shank and
        // metatarsal. Each leg carries a small curl at its ankle.
        float[] fLen = {3f, 2.5f, 2f, 1.6f}, fThick = {1.2f, 1.1f, 0.9f, 0.8f};
        // The same -1 right and +1 left convention as the ears: names ending in r take side -1,
        // and l takes +1.
        for (int side : new int[]{-1, 1}) {
            String fn = side < 0 ? "leg_fr" : "leg_fl";
            String bn = side < 0 ? "leg_br" : "leg_bl";
            CubeListBuilder f = CubeListBuilder.create();
            if (side > 0) f.mirror();
            // Upper arm and forearm.
            uv.box(f, "fur.arm", -2.3f, -2f, -2.5f, 4.6f, 11f, 5f);
            uv.box(f, "fur.forearm", -1.6f, 8.5f, -1.7f, 3.2f, 8f, 3.4f);
            // The front paw top at 16.2 sits inside the forearm, which ends at 8.5 + 8 = 16.5, so
            // the two overlap slightly.
            paw(uv, f, 16.2f);
            PartDefinition front = root.addOrReplaceChild(fn, f,
                    PartPose.offset(side * 4f, 6f, -10f));
            // The front curl goes straight on the leg part at y 13.5. The hind curl goes on the
            // metatarsal at y 2, because the hind foot is three parts deep.
            ankleCurl(uv, front, fn + "_curl", side, 13.5f, fLen, fThick);
            CubeListBuilder t = CubeListBuilder.create();
            if (side > 0) t.mirror();
            uv.box(t, "fur.thigh", -2.8f, -3f, -3.5f, 5.6f, 10f, 7f);
            PartDefinition back = root.addOrReplaceChild(bn, t,
                    PartPose.offset(side * 4.2f, 5f, 11f));
            CubeListBuilder s = CubeListBuilder.create();
            if (side > 0) s.mirror();
            PartDefinition shank = back.addOrReplaceChild(bn + "_shank",
                    uv.box(s, "fur.shank", -1.7f, 0f, -1.7f, 3.4f, 7f, 3.4f),
                    PartPose.offsetAndRotation(0f, 6.5f, 1f, 0.45f, 0f, 0f));
            // Metatarsal carrying the hind paw.
            CubeListBuilder m = CubeListBuilder.create();
            if (side > 0) m.mirror();
            uv.box(m, "fur.meta", -1.5f, -0.5f, -1.5f, 3f, 5f, 3f);
            paw(uv, m, 4.3f);
            PartDefinition meta = shank.addOrReplaceChild(bn + "_meta", m,
                    PartPose.offsetAndRotation(0f, 7.1f, 0f, -0.45f, 0f, 0f));
            // ankleCurl bends toward the centre line: s = -side flips the Z bends for each side.
            ankleCurl(uv, meta, bn + "_curl", side, 2f, fLen, fThick);
        }

        // Three-segment tail at the rear of the body, ending in three curls.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "fur.tail1", -2.2f, -0.5f, -2.2f, 4.4f, 8f, 4.4f),
                PartPose.offsetAndRotation(0f, -4.5f, 15.5f, 0.7f, 0f, 0f));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                uv.box(CubeListBuilder.create(), "fur.tail2", -2.4f, 0f, -2.4f, 4.8f, 8f, 4.8f),
                PartPose.offsetAndRotation(0f, 7.5f, 0f, 0.25f, 0f, 0f));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                uv.box(CubeListBuilder.create(), "fur.tail3", -1.8f, 0f, -1.8f, 3.6f, 6f, 3.6f),
                PartPose.offsetAndRotation(0f, 7.5f, 0f, -0.3f, 0f, 0f));
        float[] tLen = {3f, 2.5f, 2f, 1.6f}, tThick = {1.3f, 1.1f, 0.9f, 0.8f};
        tendril(uv, tail3, "tail_curl_c", "tendril.t", 0f, 5.5f, 0f,
                0.2f, 0f, 0f, tLen, tThick,
                new float[]{0f, 0.7f, 0.9f, 1.1f}, new float[0], false, false);
        tendril(uv, tail3, "tail_curl_r", "tendril.t", -1f, 5f, 0f,
                0f, 0f, 0.6f, tLen, tThick, new float[0],
                new float[]{0f, 0.7f, 0.9f, 1.1f}, false, false);
        tendril(uv, tail3, "tail_curl_l", "tendril.t", 1f, 5f, 0f,
                0f, 0f, -0.6f, tLen, tThick, new float[0],
                new float[]{0f, -0.7f, -0.9f, -1.1f}, false, true);
        // Strands on the first tail segment.
        tendril(uv, tail1, "tail_strand_r", "tendril.s", -1.8f, 2f, 1f,
                0.1f, 0f, 0.35f, sLen, sThick, new float[]{0f, 0.2f, 0.5f, 0.9f}, new float[0], false, false);
        tendril(uv, tail1, "tail_strand_l", "tendril.s", 1.8f, 2f, 1f,
                0.1f, 0f, -0.35f, sLen, sThick, new float[]{0f, 0.2f, 0.5f, 0.9f}, new float[0], false, true);

        // The texture size must match the one given to the UvPacker above, or the packed UV rects
        // will not line up with the texture.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /** Paw pad with three forward claws, its top at {@code top}. */
    private static void paw(UvPacker uv, CubeListBuilder b, float top) {
        uv.box(b, "paw", -2.2f, top, -3.6f, 4.4f, 1.8f, 4.8f);
        for (float x : new float[]{-1.9f, -0.4f, 1.1f}) {
            uv.box(b, "claw", x, top + 0.6f, -4.4f, 0.8f, 1f, 0.8f);
        }
    }

    /** Small fur curl at the ankle, built as a tendril. */
    private static void ankleCurl(UvPacker uv, PartDefinition leg, String name,
                                  int side, float y, float[] len, float[] thick) {
        // s is the opposite of side, so a right leg (side -1) curls with positive Z rotation and a
        // left leg with negative.
        float s = -side;
        tendril(uv, leg, name, "tendril.f", side * 1.6f, y, 0.5f,
                0f, 0f, s * 0.9f, len, thick, new float[0],
                new float[]{0f, s * 0.6f, s * 0.9f, s * 1.1f}, false, side > 0);
    }

    /** Part paths of the fenrir model. */
    public static final String[] FENRIR_PATHS = {
            "body", "body/neck", "body/neck/head",
            "body/neck/head/jaw",
            "body/neck/head/ear_r", "body/neck/head/ear_l",
            "body/neck/head/htend_r", "body/neck/head/htend_l",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3"
    };

    // ------------------------------------------------------------------
    // Itzamna.
    // ------------------------------------------------------------------

    /** Six-legged mount: plated body, head with a casque shield, turret eyes
     *  and a whip antenna, and a six-segment tail. */
    public static LayerDefinition itzamna() {
        UvPacker uv = new UvPacker("itzamna", 256, 256);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body: belly cube with six plate bands over the back.
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "skin.belly", -4.5f, -6f, -12f, 9f, 11f, 24f);
        // The six bands step 4.2 units apart from z -12. The last starts at 9 and ends at 12.6,
        // just past the belly's end at 12.
        for (int i = 0; i < 6; i++) {
            uv.box(b, "plate.band", -5.5f, -8.5f, -12f + i * 4.2f, 11f, 5.5f, 3.6f);
        }
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offset(0f, 11.5f, 0f));

        // Head: skull, snout, mouth rim and dewlap.
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "skin.skull", -4.5f, -6f, -9f, 9f, 8.5f, 9.5f);
        uv.box(h, "skin.snout", -3.5f, -3.5f, -13f, 7f, 5.5f, 4.5f);
        uv.box(h, "lip.mouth", -3.7f, 1.6f, -13.2f, 7.4f, 0.8f, 9f);
        uv.box(h, "lip.dewlap", -2.5f, 2.4f, -11.5f, 5f, 5f, 8f);
        PartDefinition head = body.addOrReplaceChild("head", h,
                PartPose.offset(0f, -1.5f, -12f));
        // Casque shield: base plate, crest and forward ridge.
        CubeListBuilder s = CubeListBuilder.create();
        uv.box(s, "plate.casque", -4.2f, -2f, -8f, 8.4f, 2.5f, 12f);
        uv.box(s, "plate.crest", -2.6f, -4.5f, 2f, 5.2f, 3.5f, 5f);
        uv.box(s, "plate.ridge", -1.5f, -3f, -8.5f, 3f, 1.2f, 8f);
        head.addOrReplaceChild("shield", s,
                PartPose.offsetAndRotation(0f, -6f, -2f, -0.3f, 0f, 0f));
        // Turret eyes.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            // Each eye's X start depends on side so the turret sticks outward from the head. The
            // right eye spans -2.5..0.5 and the left -0.5..2.5 around its offset.
            uv.box(e, "eye.turret", side < 0 ? -2.5f : -0.5f, -2.5f, -2.5f, 3f, 5f, 5f);
            head.addOrReplaceChild(side < 0 ? "eye_r" : "eye_l", e,
                    PartPose.offset(side * 4.4f, -2.5f, -5f));
        }
        // Whip antenna rising from the crown.
        tendril(uv, head, "antenna", "whip", 0f, -7.5f, 0.5f, -0.55f, 0f, 0f,
                new float[]{8f, 8f, 8f, 7f, 6f}, new float[]{0.9f, 0.8f, 0.7f, 0.6f, 0.5f},
                new float[]{0f, -0.45f, -0.5f, -0.35f, -0.25f}, new float[0],
                true, false);

        // Six legs splayed outward: a thigh plus a shin carrying foot and toes.
        String[][] legs = {
                {"fr", "-1", "-8"}, {"fl", "1", "-8"},
                {"mr", "-1", "0"},  {"ml", "1", "0"},
                {"br", "-1", "8"},  {"bl", "1", "8"}
        };
        for (String[] l : legs) {
            // Side and Z offset are stored as strings in the table and parsed here. Each row must
            // hold a valid int and float, or parsing throws.
            int side = Integer.parseInt(l[1]);
            CubeListBuilder t = CubeListBuilder.create();
            if (side > 0) t.mirror();
            PartDefinition leg = root.addOrReplaceChild("leg_" + l[0],
                    uv.box(t, "skin.thigh", -1.6f, -1f, -1.6f, 3.2f, 7.5f, 3.2f),
                    PartPose.offsetAndRotation(side * 4.5f, 12.3f, Float.parseFloat(l[2]),
                            0f, 0f, -side * 0.6f));
            CubeListBuilder c = CubeListBuilder.create();
            if (side > 0) c.mirror();
            uv.box(c, "skin.knee", -1.9f, -1f, -1.9f, 3.8f, 2f, 3.8f);
            uv.box(c, "skin.shin", -1.3f, 0.5f, -1.3f, 2.6f, 5.5f, 2.6f);
            uv.box(c, "skin.foot", -2f, 5.6f, -2.2f, 4f, 1f, 4.4f);
            uv.box(c, "skin.toe", -2f, 5.8f, -4.4f, 1.3f, 0.8f, 2.2f);
            uv.box(c, "skin.toe", 0.7f, 5.8f, -4.4f, 1.3f, 0.8f, 2.2f);
            // The third toe points backward (z starting at 2.2), while the first two point
            // forward.
            uv.box(c, "skin.toe", -0.65f, 5.8f, 2.2f, 1.3f, 0.8f, 2.2f);
            leg.addOrReplaceChild("shin_" + l[0], c,
                    PartPose.offsetAndRotation(0f, 6.8f, 0f, 0f, 0f, side * 1f));
        }

        // Tail: six tapering segments, each chained to the previous one.
        float[][] seg = {{6f, 5.5f}, {6f, 4.8f}, {5.5f, 4.2f}, {5f, 3.6f}, {4.5f, 3f}, {4f, 2.4f}};
        float[] curl = {0.35f, -0.3f, -0.6f, -0.8f, -0.95f, -1.1f};
        PartDefinition parent = body;
        // Only tail1 is placed against the body, at z 11.5 and y -2.5. After that each segment
        // attaches 0.4 short of its parent's end; for example tail2 sits at z 5.6 on a segment 6
        // long.
        float pz = 11.5f, py = -2.5f;
        for (int i = 0; i < seg.length; i++) {
            // seg and curl must be the same length. The UV key uses index i (skin.tail0 onwards)
            // while the part name uses i + 1.
            float len = seg[i][0], w = seg[i][1];
            // parent is reassigned on each pass, so each segment is a child of the one before and
            // the rotations add up along the tail.
            parent = parent.addOrReplaceChild("tail" + (i + 1),
                    uv.box(CubeListBuilder.create(), "skin.tail" + i,
                            -w / 2f, -w / 2f, 0f, w, w, len),
                    PartPose.offsetAndRotation(0f, py, pz, curl[i], 0f, 0f));
            pz = len - 0.4f;
            py = 0f;
        }
        return LayerDefinition.create(mesh, 256, 256);
    }

    /** Part paths of the itzamna model. */
    public static final String[] ITZAMNA_PATHS = {
            "body", "body/head", "body/head/shield",
            "body/head/eye_r", "body/head/eye_l", "body/head/antenna",
            "leg_fr", "leg_fr/shin_fr", "leg_fl", "leg_fl/shin_fl",
            "leg_mr", "leg_mr/shin_mr", "leg_ml", "leg_ml/shin_ml",
            "leg_br", "leg_br/shin_br", "leg_bl", "leg_bl/shin_bl",
            "body/tail1", "body/tail1/tail2",
            "body/tail1/tail2/tail3", "body/tail1/tail2/tail3/tail4",
            "body/tail1/tail2/tail3/tail4/tail5",
            "body/tail1/tail2/tail3/tail4/tail5/tail6"
    };

    // ------------------------------------------------------------------
    // Bicorn.
    // ------------------------------------------------------------------

    /** Saddled two-horned steed: barrel with saddle and tack, stirrups, banded
     *  neck with mane, head with ears, three-segment horns and reins, four
     *  booted legs with hooves, and a three-segment tail. */
    public static LayerDefinition bicorn() {
        // This model packs into a 256 x 128 texture, unlike the 256 x 256 of the other two; line
        // 459 must match it.
        UvPacker uv = new UvPacker("bicorn", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Hull: barrel, saddle seat, pommel and cantle.
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "hide.barrel", -5.5f, -5f, -12f, 11f, 10f, 24f);
        uv.box(b, "steel.seat", -4.5f, -6.5f, -5f, 9f, 1.5f, 10f);
        uv.box(b, "steel.pommel", -3.5f, -9f, -6.5f, 7f, 3f, 2f);
        uv.box(b, "steel.cantle", -3f, -8f, 4f, 6f, 2f, 1.5f);
        // Side skirt and girth strap.
        uv.box(b, "plate.skirt", -5.8f, -5.2f, -4.5f, 11.6f, 6f, 9f);
        uv.box(b, "strap.girth", -5.7f, -5f, 1f, 11.4f, 10.3f, 1.2f);
        // Mane at the shoulders and rump, and a cloth over the chest.
        uv.box(b, "mane.shoulder", -6.3f, -6f, -12.5f, 12.6f, 8f, 6.5f);
        uv.box(b, "mane.rump", -6f, -5.6f, 7.5f, 12f, 7f, 7f);
        uv.box(b, "rag.chest", -3.5f, 2.5f, -12f, 7f, 6.5f, 5f);
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offset(0f, 7f, 2f));
        // Stirrups on both sides.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder st = CubeListBuilder.create();
            if (side > 0) st.mirror();
            uv.box(st, "strap.stirrup", -0.5f, 0f, -0.5f, 1f, 4f, 1f);
            uv.box(st, "steel.stirrup", -1f, 4f, -1.5f, 2f, 1f, 3f);
            body.addOrReplaceChild(side < 0 ? "stirrup_r" : "stirrup_l", st,
                    PartPose.offset(side * 6.2f, 1f, 0.5f));
        }

        // Neck with three steel bands.
        CubeListBuilder n = CubeListBuilder.create();
        uv.box(n, "hide.neck", -3f, -12f, -3.5f, 6f, 13f, 7f);
        // Three steel bands sit 2.5 units apart on the neck, each 0.3 wider than the neck on every
        // side so they sit on top of it.
        for (float y : new float[]{-10f, -7.5f, -5f}) {
            uv.box(n, "steel.band", -3.3f, y, -3.8f, 6.6f, 1.2f, 5f);
        }
        // Mane crest and side flaps.
        uv.box(n, "mane.crest", -1.6f, -14f, 2f, 3.2f, 14f, 4.5f);
        uv.box(n, "mane.flap", -3.9f, -12f, -0.5f, 0.7f, 11f, 6f);
        // From here on the builder mirrors, so only the left flap is mirrored. The same applies to
        // the second steel bit after line 390.
        n.mirror();
        uv.box(n, "mane.flap", 3.2f, -12f, -0.5f, 0.7f, 11f, 6f);
        PartDefinition neck = body.addOrReplaceChild("neck", n,
                PartPose.offsetAndRotation(0f, -3f, -10f, 0.52f, 0f, 0f));
        // Head: skull, muzzle, forelock and a bit on each side.
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "hide.skull", -3f, -4f, -6f, 6f, 6f, 7f);
        uv.box(h, "hide.muzzle", -2.2f, -3.4f, -12f, 4.4f, 5f, 6f);
        uv.box(h, "mane.forelock", -2.6f, -5f, -6.6f, 5.2f, 2.5f, 4.5f);
        uv.box(h, "steel.bit", -2.8f, 0.2f, -11f, 0.6f, 1.2f, 1.2f);
        h.mirror();
        uv.box(h, "steel.bit", 2.2f, 0.2f, -11f, 0.6f, 1.2f, 1.2f);
        PartDefinition head = neck.addOrReplaceChild("head", h,
                PartPose.offset(0f, -11f, -0.5f));
        for (int side : new int[]{-1, 1}) {
            String sx = side < 0 ? "_r" : "_l";
            CubeListBuilder e = CubeListBuilder.create();
            if (side > 0) e.mirror();
            head.addOrReplaceChild("ear" + sx,
                    uv.box(e, "hide.ear", -0.6f, -3f, -0.5f, 1.2f, 3f, 1f),
                    PartPose.offsetAndRotation(side * 2.2f, -4f, 0.5f, -0.2f, 0f, side * 0.3f));
            // Three-segment horn, tapering toward the tip.
            CubeListBuilder c1 = CubeListBuilder.create();
            CubeListBuilder c2 = CubeListBuilder.create();
            CubeListBuilder c3 = CubeListBuilder.create();
            if (side > 0) {
                c1.mirror();
                c2.mirror();
                c3.mirror();
            }
            PartDefinition horn = head.addOrReplaceChild("horn" + sx,
                    uv.box(c1, "bone.horn1", -0.9f, -6f, -0.9f, 1.8f, 6f, 1.8f),
                    PartPose.offsetAndRotation(side * 1.5f, -4.2f, -4f,
                            1.25f, 0f, side * 0.06f));
            PartDefinition horn2 = horn.addOrReplaceChild("horn" + sx + "2",
                    uv.box(c2, "bone.horn2", -0.7f, -5.5f, -0.7f, 1.4f, 5.5f, 1.4f),
                    PartPose.offsetAndRotation(0f, -5.6f, 0f,
                            -0.12f, 0f, -side * 0.03f));
            horn2.addOrReplaceChild("horn" + sx + "3",
                    uv.box(c3, "bone.horn3", -0.5f, -4.5f, -0.5f, 1f, 4.5f, 1f),
                    PartPose.offsetAndRotation(0f, -5.2f, 0f,
                            -0.18f, 0f, -side * 0.03f));
            CubeListBuilder r = CubeListBuilder.create();
            if (side > 0) r.mirror();
            head.addOrReplaceChild("rein" + sx,
                    uv.box(r, "strap.rein", -0.2f, -0.2f, 0f, 0.4f, 0.4f, 13f),
                    PartPose.offsetAndRotation(side * 2.6f, 0.8f, -10.4f,
                            -0.95f, -side * 0.14f, 0f));
        }

        // Front legs and hind haunches, each with cannon, fur boot and hoof.
        for (String[] l : new String[][]{
                {"leg_fr", "-1", "-9"}, {"leg_fl", "1", "-9"},
                {"leg_br", "-1", "11"}, {"leg_bl", "1", "11"}
        }) {
            int side = Integer.parseInt(l[1]);
            // Front legs are picked by the "_f" in their name. A renamed entry without it gets the
            // haunch cube instead.
            boolean front = l[0].contains("_f");
            CubeListBuilder c = CubeListBuilder.create();
            if (side > 0) c.mirror();
            if (front) uv.box(c, "hide.leg", -1.8f, -1f, -2f, 3.6f, 9.5f, 4f);
            else uv.box(c, "hide.haunch", -2.3f, -2f, -2.8f, 4.6f, 9.5f, 5.6f);
            uv.box(c, "hide.cannon", -1.4f, 7.5f, -1.5f, 2.8f, 3.5f, 3f);
            uv.box(c, "fur.boot", -2.6f, 7f, -2.6f, 5.2f, 3.8f, 5.2f);
            uv.box(c, "fur.flare", -3.1f, 9.1f, -3.1f, 6.2f, 1.5f, 6.2f);
            uv.box(c, "hoof", -1.9f, 10.8f, -2.1f, 3.8f, 1.2f, 4.2f);
            root.addOrReplaceChild(l[0], c,
                    PartPose.offset(side * 3.3f, 12f, Float.parseFloat(l[2])));
        }

        // Three-segment tail.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "mane.tail1", -1.6f, -0.5f, -1.6f, 3.2f, 7f, 3.2f),
                PartPose.offsetAndRotation(0f, -3.5f, 12f, 0.45f, 0f, 0f));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                uv.box(CubeListBuilder.create(), "mane.tail2", -2.3f, 0f, -2.3f, 4.6f, 8f, 4.6f),
                PartPose.offsetAndRotation(0f, 6.3f, 0f, -0.2f, 0f, 0f));
        tail2.addOrReplaceChild("tail3",
                uv.box(CubeListBuilder.create(), "mane.tail3", -1.9f, 0f, -1.9f, 3.8f, 6f, 3.8f),
                PartPose.offsetAndRotation(0f, 7.5f, 0f, 0.15f, 0f, 0f));
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Part paths of the bicorn model. */
    public static final String[] BICORN_PATHS = {
            "body", "body/stirrup_r", "body/stirrup_l",
            "body/neck", "body/neck/head",
            "body/neck/head/ear_r", "body/neck/head/ear_l",
            "body/neck/head/horn_r", "body/neck/head/horn_l",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3"
    };
}
