package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Frost Giant's rig. The body parts are {@link UvPacker} cubes (their UVs are assigned by the packer); the
 * pillar-legs, trunk, head with jaw, arms, root wraps and crystal shards are placed by hand. Coordinates are
 * model pixels; {@link FrostGiantRenderer} scales the whole model uniformly.
 */
public final class FrostGiantModelDefs {

    /** Uniform render scale — applied by the renderer, not baked into the geometry. */
    public static final float SCALE = 5.0f;

    private FrostGiantModelDefs() {}

    /**
     * Returns the UV layout the packer holds under "frost_giant", the same key create() passes to
     * its packer.
     */
    public static Map<String, int[]> layout() { return UvPacker.layout("frost_giant"); }

    public static LayerDefinition create() {
        // The 256×256 size passed here must match the LayerDefinition texture size at the end, or
        // the packed UVs would be scaled wrongly.
        UvPacker u = new UvPacker("frost_giant", 256, 256);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Pillar-legs, one per side; the left one is mirrored.
        for (int s : new int[]{-1, 1}) {
            // Mirroring is set before any box is added, because it only affects boxes added after
            // the call.
            CubeListBuilder cb = CubeListBuilder.create(); if (s > 0) cb.mirror();
            u.box(cb, "stone.leg", -5.5f, 0, -5.5f, 11, 14, 11);   // the great column
            u.box(cb, "stone.foot", -6f, 11, -9f, 12, 3, 14);      // toe-plinth
            // Pillars are offset ±7.5 in x with s = −1 for the right side, so right_pillar sits at
            // x = −7.5 and left_pillar at x = 7.5.
            PartDefinition leg = root.addOrReplaceChild(s < 0 ? "right_pillar" : "left_pillar",
                    cb, PartPose.offset(7.5f * s, 10, 1));
            CubeListBuilder kb = CubeListBuilder.create(); if (s > 0) kb.mirror();
            // The knee shard hangs off the leg's pivot, so it moves with the pillar; its z-tilt
            // flips sign with the side.
            leg.addOrReplaceChild("knee", u.box(kb, "crystal.shard_s", -1, -4, -1, 2, 4, 2),
                    PartPose.offsetAndRotation(0, 4, -6, -0.6f, 0, 0.25f * s));
        }

        // Trunk — hips, belly and chest.
        CubeListBuilder b = CubeListBuilder.create();
        u.box(b, "stone.hips", -12, -6, -8, 24, 7, 16);
        u.box(b, "stone.belly", -11, -20, -11, 22, 15, 6);          // belly, set toward the front
        u.box(b, "stone.chest", -14, -36, -9, 28, 30, 20);          // barrel chest, broad
        // The trunk pivot at y = 10 matches the pillar pivots, so the legs and body share a hip
        // line.
        PartDefinition body = root.addOrReplaceChild("trunk", b, PartPose.offset(0, 10, 1));
        // Body wraps — chest, belly and back.
        body.addOrReplaceChild("root_chest",   u.box(CubeListBuilder.create(), "root.wrap", -15, -0.7f, -0.7f, 30, 1.4f, 1.4f),
                PartPose.offsetAndRotation(0, -22, -9.6f, 0, 0, 0.5f));
        // All wraps reuse the "root.wrap" key, so each is a 30-long bar that is placed and tilted
        // only by its pose.
        body.addOrReplaceChild("root_belly",   u.box(CubeListBuilder.create(), "root.wrap", -15, -0.7f, -0.7f, 30, 1.4f, 1.4f),
                PartPose.offsetAndRotation(0, -13, -11.6f, 0, 0, -0.3f));
        body.addOrReplaceChild("root_back",    u.box(CubeListBuilder.create(), "root.wrap", -15, -0.7f, -0.7f, 30, 1.4f, 1.4f),
                PartPose.offsetAndRotation(0, -19, 11.6f, 0, 0, -0.6f));                        // back wrap, tilted
        // A staggered row of shards along the back, and two on the chest.
        shard(u, body, "back_crystal0", "crystal.shard_l", -8, -32, 10, 0.9f, -0.4f);
        shard(u, body, "back_crystal1", "crystal.shard_m",  6, -30, 10, 0.85f,  0.4f);
        shard(u, body, "back_crystal2", "crystal.shard_l", -2, -24, 10.5f, 1.0f, 0.1f);
        shard(u, body, "back_crystal3", "crystal.shard_m",  9, -22, 9,  0.8f,  0.6f);
        shard(u, body, "chest_crystal0", "crystal.shard_m", -10, -35, -4, -0.3f, -0.7f);
        shard(u, body, "chest_crystal1", "crystal.shard_s",  11, -34, -2, -0.2f,  0.6f);

        // Head — skull, brow, eye sockets, mouth and upper teeth.
        CubeListBuilder hb = CubeListBuilder.create();
        // Head boxes are relative to the crown pivot at y = −34 on the trunk, near the top of the
        // chest.
        u.box(hb, "stone.skull", -9, -14, -8, 18, 16, 16);
        u.box(hb, "stone.brow", -9.5f, -9, -9, 19, 3, 2);
        u.box(hb, "crystal.eye", -6.5f, -7.5f, -9.6f, 3, 2.5f, 1.2f);   // eye socket, right
        u.box(hb, "maw.inside", -6.5f, -3.5f, -9.2f, 13, 6, 1);        // the mouth interior
        for (float tx : new float[]{-5.7f,-3.2f,-0.7f,1.8f,4.3f}) u.box(hb, "tooth.upper", tx, -3.5f, -9.8f, 1.4f, 3f, 1.2f); // upper teeth
        // Only boxes added after this call are mirrored, so the right eye and the teeth above keep
        // normal UVs and only the left eye is mirrored.
        hb.mirror();
        u.box(hb, "crystal.eye", 3.5f, -7.5f, -9.6f, 3, 2.5f, 1.2f);    // eye socket, left (mirrored)
        PartDefinition head = body.addOrReplaceChild("crown", hb, PartPose.offset(0, -34, -5));
        // Jaw with lower teeth.
        CubeListBuilder jb = CubeListBuilder.create();
        // The jaw is its own child so it can be posed apart from the skull.
        u.box(jb, "stone.jaw", -7.5f, 0, -7.5f, 15, 4.5f, 9);
        for (float tx : new float[]{-4.5f,-2f,0.5f,3f}) u.box(jb, "tooth.lower", tx, -2.5f, -7.3f, 1.2f, 2.5f, 1f); // lower teeth
        head.addOrReplaceChild("jaw", jb, PartPose.offset(0, 1.5f, -2));
        // Three staggered shards on the skull, each with its own tilt.
        shard(u, head, "head_crystal0", "crystal.shard_l",  -4, -13,  -2, -0.35f, -0.5f);
        shard(u, head, "head_crystal1", "crystal.shard_m",   3, -13.5f, 1, 0.25f,  0.55f);
        shard(u, head, "head_crystal2", "crystal.shard_s", 6.5f, -10, -4, -0.5f, 0.9f);
        // Root wrap across the face.
        head.addOrReplaceChild("root_head", u.box(CubeListBuilder.create(), "root.wrap", -15, -0.7f, -0.7f, 30, 1.4f, 1.4f),
                PartPose.offsetAndRotation(0, -8, -9.7f, 0, 0, 0.55f));

        // Arms, one per side; the left one's boxes are mirrored.
        for (int s : new int[]{-1, 1}) {
            CubeListBuilder ab = CubeListBuilder.create(); if (s > 0) ab.mirror();
            u.box(ab, "stone.shoulder", -7, -6, -7, 14, 12, 14);     // shoulder block, top rises above the pivot
            u.box(ab, "stone.upper_arm", -5, 5, -5, 10, 16, 10);
            u.box(ab, "stone.forearm", -6, 20, -6, 12, 16, 12);
            u.box(ab, "stone.fist", -6.5f, 35, -6.5f, 13, 8, 13);
            // Shards on the shoulder and the forearm.
            PartDefinition arm = body.addOrReplaceChild(s < 0 ? "right_limb" : "left_limb",
                    ab, PartPose.offset(17f * s, -33, 1));
            // Offsets and z-tilts are multiplied by s, so the left arm's shards are the right
            // arm's reflected across x = 0.
            shard(u, arm, "arm_crystal0", "crystal.shard_l", 3f * s, -6, 0, -0.2f, -0.75f * s);
            shard(u, arm, "arm_crystal1", "crystal.shard_m", -3f * s, -5, -4, -0.6f, -0.2f * s);
            shard(u, arm, "arm_crystal2", "crystal.shard_m", 6.5f * s, 26, 0,  0.00f, -1.2f * s);
            shard(u, arm, "arm_crystal3", "crystal.shard_s", 6.0f * s, 31, -3, -0.5f, -1.3f * s);
            // Arm wraps: forearm front and back, upper arm.
            arm.addOrReplaceChild("root_forearm",      u.box(s > 0 ? CubeListBuilder.create().mirror() : CubeListBuilder.create(),
                    "root.arm", -7, -0.7f, -0.7f, 14, 1.4f, 1.4f), PartPose.offsetAndRotation(0, 24, -6.7f, 0, 0, 0.6f * s));
            // A fresh builder is made per wrap; reusing one would add the boxes to the same part
            // twice.
            arm.addOrReplaceChild("root_forearm_back", u.box(s > 0 ? CubeListBuilder.create().mirror() : CubeListBuilder.create(),
                    "root.arm", -7, -0.7f, -0.7f, 14, 1.4f, 1.4f), PartPose.offsetAndRotation(0, 29, 6.7f, 0, 0, -0.6f * s));
            arm.addOrReplaceChild("root_upper",        u.box(s > 0 ? CubeListBuilder.create().mirror() : CubeListBuilder.create(),
                    "root.arm", -7, -0.7f, -0.7f, 14, 1.4f, 1.4f), PartPose.offsetAndRotation(0, 12, -5.7f, 0, 0, -0.5f * s));
        }

        // Must match the packer's 256×256 size.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /** A crystal shard, base centred at (cx,cy,cz), tip pointing up (−y), the whole rotated (rx,rz) about its base. */
    private static void shard(UvPacker u, PartDefinition parent, String name, String key,
                              float cx, float cy, float cz, float rx, float rz) {
        // The size comes from the key suffix: "_l" is 3 wide and 9 tall, "_m" is 2.5 and 6.5, and
        // any other key is 2 and 4.
        float w = key.endsWith("_l") ? 3f : key.endsWith("_m") ? 2.5f : 2f;
        float h = key.endsWith("_l") ? 9f : key.endsWith("_m") ? 6.5f : 4f;
        // The box spans y from −h to 0, so the pivot sits at the shard's base and the rotation
        // tilts it about that base.
        parent.addOrReplaceChild(name, u.box(CubeListBuilder.create(), key, -w / 2, -h, -w / 2, w, h, w),
                PartPose.offsetAndRotation(cx, cy, cz, rx, 0, rz));
    }
}
