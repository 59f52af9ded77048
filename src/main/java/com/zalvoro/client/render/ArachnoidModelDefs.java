package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ArachnoidModelDefs {

    private ArachnoidModelDefs() {}

    /** {@link UvPacker} delegation so layer factories stay in one class. */
    public static Map<String, int[]> layout(String model) {
        // The static call to UvPacker.layout is handed the model name and its map comes back
        // unchanged.
        return UvPacker.layout(model);
    }

    /** Local rotation of a part whose child axis is local +Z,
     *  given the direction that child should end up pointing. */
    private static float[] aim(Vector3f dir) {
        Vector3f d = new Vector3f(dir).normalize();
        return new float[] { (float) Math.asin(-d.y), (float) Math.atan2(d.x, d.z) };
    }

    /** One jointed limb. Each segment is a part aligned +Z always; bending happens
     *  purely in rotation. {@code dirs[i]} is segment i's desired direction in the
     *  parent's space. Returns the first segment. */
    static PartDefinition chain(UvPacker uv, PartDefinition parent, String name,
                                Vector3f root, Vector3f[] dirs,
                                float[] lengths, float[] sections, String[] keys,
                                boolean bladeLast, boolean mirror) {
        Quaternionf parentRot = new Quaternionf();
        PartDefinition part = parent, first = null;
        Vector3f at = root;
        for (int i = 0; i < dirs.length; i++) {
            // Each limb direction is given in the limb parent's space, so the rotations already
            // applied by earlier segments are undone before aiming this one.
            Vector3f local = parentRot.conjugate(new Quaternionf())
                    .transform(new Vector3f(dirs[i]).normalize());
            float[] r = aim(local);
            float s = sections[i];
            CubeListBuilder b = CubeListBuilder.create();
            if (mirror) b.mirror();
            // When bladeLast is set, only the final segment is made a blade: 0.4·s wide and 1.3·s
            // tall instead of an s×s square.
            if (bladeLast && i == dirs.length - 1) {
                // a flat blade: thin and tall instead of square
                uv.box(b, keys[i], -s * 0.2f, -s * 0.65f, 0, s * 0.4f, s * 1.3f, lengths[i]);
            } else {
                uv.box(b, keys[i], -s / 2, -s / 2, 0, s, s, lengths[i]);
            }
            // Each segment hangs from the one before it; the first takes the plain name, and later
            // ones get _1, _2 and so on, which is why animations look them up by those names.
            part = part.addOrReplaceChild(i == 0 ? name : name + "_" + i, b,
                    PartPose.offsetAndRotation(at.x, at.y, at.z, r[0], r[1], 0));
            if (first == null) first = part;
            // The rotation must be built in the same order that the part pose applies pitch and
            // yaw, or the next segment's local direction would be computed wrongly.
            parentRot = new Quaternionf(parentRot)
                    .mul(new Quaternionf().rotationZYX(0, r[1], r[0]));
            // The next segment starts at the tip of this one, which sits on its local +Z axis.
            at = new Vector3f(0, 0, lengths[i]);
        }
        return first;
    }

    private static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /** Two jointed sabre legs per side on the back, each ending in a blade. */
    static void backLegs(UvPacker uv, PartDefinition body, String key) {
        String[] up = { key + ".femur_u", key + ".tibia_u", key + ".blade_u" };
        String[] low = { key + ".femur_l", key + ".tibia_l", key + ".blade_l" };
        // side -1 gives the right legs (suffix r, no mirror); side +1 gives the left legs (suffix
        // l, with the UVs mirrored).
        for (int side : new int[] { -1, 1 }) {
            boolean mirror = side > 0;
            String s = side < 0 ? "r" : "l";
            // two sabre legs: rising up and out, then bending back down into a blade
            chain(uv, body, "sleg_u" + s, v(side * 2.2f, 2.4f, 1.6f),
                    new Vector3f[] { v(side * 0.35f, -0.8f, 0.5f), v(side * 0.45f, 0.25f, -0.86f), v(side * 0.1f, 0.97f, -0.2f) },
                    new float[] { 11, 12, 8 }, new float[] { 2.2f, 1.8f, 1.8f }, up, true, mirror);
            chain(uv, body, "sleg_l" + s, v(side * 2.0f, 6.0f, 1.6f),
                    new Vector3f[] { v(side * 0.7f, -0.45f, 0.55f), v(side * 0.45f, 0.35f, -0.82f), v(side * 0.12f, 0.98f, -0.15f) },
                    new float[] { 9.5f, 10.0f, 7.0f }, new float[] { 2.0f, 1.6f, 1.6f }, low, true, mirror);
        }
    }

    /**
     * These must match the names backLegs produces, sleg_u/sleg_l plus the r/l suffix.
     */
    public static final String[] BACK_LEGS = { "sleg_ur", "sleg_ul", "sleg_lr", "sleg_ll" };

    /** The spider head — carapace, eyes and chelicerae on {@code head},
     *  in pixel space around the origin (callers position {@code head}).
     *  @param grow how far the skull box is inflated
     *  @param p texture part-name prefix */
    static void spiderHead(UvPacker uv, PartDefinition head, float grow, String p) {
        // g inflates the skull, and the dome, eyes and fangs are shifted by the same g so they
        // stay on its surface.
        final float g = grow;
        CubeListBuilder skull = CubeListBuilder.create();
        uv.box(skull, p + "carapace.skull", -4, -8, -4, 8, 8, 8, g);
        PartDefinition skullPart = head.addOrReplaceChild("spider_head", skull, PartPose.ZERO);
        head.addOrReplaceChild("h_dome", uv.box(CubeListBuilder.create(), p + "carapace.dome", -3, -9.3f - g, -3.2f, 6, 1.3f, 6.4f), PartPose.ZERO);

        CubeListBuilder eyes = CubeListBuilder.create();
        // fz is the skull's front face after inflation; the front eyes stick out of it.
        float fz = -4 - g;
        uv.box(eyes, p + "eye.big", -3.2f, -5.7f, fz - 0.6f, 2.2f, 2.2f, 0.6f);
        uv.box(eyes, p + "eye.big", 1.0f, -5.7f, fz - 0.6f, 2.2f, 2.2f, 0.6f);
        uv.box(eyes, p + "eye.mid", -1.7f, -7.4f, fz - 0.5f, 1.3f, 1.3f, 0.5f);
        uv.box(eyes, p + "eye.mid", 0.4f, -7.4f, fz - 0.5f, 1.3f, 1.3f, 0.5f);
        uv.box(eyes, p + "eye.side", -4 - g - 0.4f, -6.6f, -2.6f, 0.4f, 1.0f, 1.0f);
        uv.box(eyes, p + "eye.side", -4 - g - 0.4f, -5.2f, -1.2f, 0.4f, 1.0f, 1.0f);
        uv.box(eyes, p + "eye.side", 4 + g, -6.6f, -2.6f, 0.4f, 1.0f, 1.0f);
        uv.box(eyes, p + "eye.side", 4 + g, -5.2f, -1.2f, 0.4f, 1.0f, 1.0f);
        skullPart.addOrReplaceChild("eyes", eyes, PartPose.ZERO);

        for (int side : new int[] { -1, 1 }) {
            CubeListBuilder f = CubeListBuilder.create();
            if (side > 0) f.mirror();
            uv.box(f, p + "carapace.chelicera", -0.9f, 0, -1.6f, 1.8f, 2.6f, 1.8f);
            uv.box(f, p + "bone.fang", -0.5f, 2.4f, -1.4f, 1.0f, 1.9f, 1.0f);
            skullPart.addOrReplaceChild(side < 0 ? "fang_r" : "fang_l", f,
                    PartPose.offsetAndRotation(side * 1.3f, -1.8f - g, fz + 0.9f, -0.15f, 0, side * 0.12f));
        }
    }

    public static LayerDefinition entomaFeatures() {
        // The packer's texture size must match the 128×64 passed to LayerDefinition.create below.
        UvPacker uv = new UvPacker("entoma_features", 128, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Head: the spider skull.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        spiderHead(uv, head, 0.7f, "");
        // Sabre legs on the back of the body.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        backLegs(uv, body, "leg");
        return LayerDefinition.create(mesh, 128, 64);
    }

    public static final int BROOD_LEGS = 4;

    /** The Brood Spider — a squat arachnid with a heavy low head. Four
     *  jointed spider legs per side from the cephalothorax, with fangs and
     *  pedipalps at the mouth; the low abdomen rides the cephalothorax. */
    public static LayerDefinition broodSpider() {
        UvPacker uv = new UvPacker("brood_spider", 128, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Cephalothorax (wide, flattened) — the whole upper body in model px.
        PartDefinition cephalo = root.addOrReplaceChild("cephalo",
                uv.box(CubeListBuilder.create(), "chitin.cephalo", -4.5f, -3, -5, 9, 6, 10), PartPose.offset(0, 14.5f, 0));
        cephalo.addOrReplaceChild("plate", uv.box(CubeListBuilder.create(), "chitin.plate", -3.5f, -3.8f, -4, 7, 1, 8), PartPose.ZERO);

        // Head at the front — heavy and low.
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "chitin.head", -3.5f, -2.8f, -5, 7, 5, 5);
        uv.box(hb, "eye.big", -2.6f, -2.2f, -5.6f, 1.8f, 1.8f, 0.6f);
        uv.box(hb, "eye.big", 0.8f, -2.2f, -5.6f, 1.8f, 1.8f, 0.6f);
        uv.box(hb, "eye.mid", -1.4f, -3.4f, -5.4f, 1.0f, 1.0f, 0.5f);
        uv.box(hb, "eye.mid", 0.4f, -3.4f, -5.4f, 1.0f, 1.0f, 0.5f);
        uv.box(hb, "eye.small", -3.7f, -2.4f, -4.4f, 0.4f, 0.9f, 0.9f);
        uv.box(hb, "eye.small", 3.3f, -2.4f, -4.4f, 0.4f, 0.9f, 0.9f);
        uv.box(hb, "eye.top", -3.0f, -3.2f, -3.6f, 0.9f, 0.4f, 0.9f);
        uv.box(hb, "eye.top", 2.1f, -3.2f, -3.6f, 0.9f, 0.4f, 0.9f);
        PartDefinition head = cephalo.addOrReplaceChild("head", hb, PartPose.offset(0, 0.5f, -5));
        for (int side : new int[] { -1, 1 }) {
            // Chelicerae (jaws) + fangs.
            CubeListBuilder f = CubeListBuilder.create();
            if (side > 0) f.mirror();
            uv.box(f, "chitin.chelicera", -1.1f, 0, -1.8f, 2.2f, 3.0f, 2.2f);
            uv.box(f, "bone.fang", -0.6f, 2.6f, -1.6f, 1.2f, 2.4f, 1.2f);
            head.addOrReplaceChild(side < 0 ? "fang_r" : "fang_l", f,
                    PartPose.offsetAndRotation(side * 1.5f, 1.2f, -4.4f, -0.2f, 0, side * 0.15f));
            // Pedipalps beside the mouth.
            CubeListBuilder p = CubeListBuilder.create();
            if (side > 0) p.mirror();
            uv.box(p, "chitin.palp", -0.5f, -0.5f, -3.0f, 1.0f, 1.0f, 3.0f);
            head.addOrReplaceChild(side < 0 ? "palp_r" : "palp_l", p,
                    PartPose.offsetAndRotation(side * 2.9f, 1.4f, -4.0f, 0.5f, side * -0.3f, 0));
        }

        // Abdomen — low and wide, depending off the cephalothorax's rear.
        CubeListBuilder ab = CubeListBuilder.create();
        uv.box(ab, "chitin.abdomen", -6, -5, 0, 12, 10, 14);
        uv.box(ab, "chitin.abdomen_tip", -4, -3.5f, 13.5f, 8, 7, 3);
        uv.box(ab, "bone.spinneret", -1, -0.5f, 16.3f, 2, 2, 1.2f);
        PartDefinition abdomen = cephalo.addOrReplaceChild("abdomen", ab,
                PartPose.offsetAndRotation(0, -1.0f, 4.5f, -0.28f, 0, 0));
        // Bone spines along the back ridge.
        for (int i = 0; i < 3; i++) {
            for (int side : new int[] { -1, 1 }) {
                CubeListBuilder sp = CubeListBuilder.create();
                uv.box(sp, "bone.spine", -0.5f, -2.2f, -0.5f, 1, 2.2f, 1);
                abdomen.addOrReplaceChild("spine_" + i + (side < 0 ? "r" : "l"), sp,
                        PartPose.offsetAndRotation(side * 2.6f, -5.0f, 3.0f + i * 4.0f, -0.35f, 0, side * 0.35f));
            }
        }

        // Four spider legs per side from the cephalothorax: femur rising out,
        // tibia and tarsus bending down to the ground. zs spread the roots along
        // the carapace's sides; fwd angles the front legs forward and the back
        // legs backward.
        String[] keys = { "leg.femur", "leg.tibia", "leg.tarsus" };
        float[] zs = { -3.5f, -1.2f, 1.2f, 3.5f };
        for (int side : new int[] { -1, 1 }) {
            for (int i = 0; i < 4; i++) {
                // fwd runs 1, 1/3, -1/3, -1 for i=0..3, so the front pair of legs angles toward -Z
                // and the back pair toward +Z.
                float fwd = (1.5f - i) / 1.5f;
                Vector3f root0 = v(side * 4.2f, 1.0f, zs[i]);
                chain(uv, cephalo, "leg_" + (side < 0 ? "r" : "l") + i, root0,
                        new Vector3f[] { v(side * 0.78f, -0.55f, -fwd * 0.35f), v(side * 0.42f, 0.86f, -fwd * 0.28f), v(side * 0.15f, 0.98f, -fwd * 0.12f) },
                        new float[] { 9, 9.5f, 5.0f }, new float[] { 1.8f, 1.5f, 1.1f }, keys, false, side > 0);
            }
        }
        // The texture size must match the packer's 128×64 set above.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
