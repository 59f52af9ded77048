package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Basilisk model: a long body with back spikes, a two-part neck carrying the head (horn, crest, eyes,
 * jaw and tongue), four legs and a six-segment tail chained off the body.
 */
public final class BasiliskModelDefs {
    private BasiliskModelDefs() {}

    public static LayerDefinition basilisk() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // body: main box with front and rear caps
        PartDefinition body = root.addOrReplaceChild("body",
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7f, -5f, -14f, 14f, 10f, 28f)
                .texOffs(84, 0).addBox(-6f, -4f, -17f, 12f, 9f, 3f)   // front cap
                .texOffs(116, 0).addBox(-6.5f, -4.5f, 14f, 13f, 9f, 3f), // rear cap
            PartPose.offset(0f, 10f, 0f));

        // back spikes along the top of the body
        CubeListBuilder spikes = CubeListBuilder.create();
        // Gaps at z -2 and 3 are left for the seat spikes, which are kept in their own part.
        for (float sz : new float[]{-12f, -7f, 8f}) spike(spikes, -5f, sz);
        body.addOrReplaceChild("spikes", spikes, PartPose.ZERO);
        // spikes over the seat area, kept as a separate part
        CubeListBuilder seatSpikes = CubeListBuilder.create();
        for (float sz : new float[]{-2f, 3f}) spike(seatSpikes, -5f, sz);
        // A separate part, so the seat spikes can be shown or hidden without touching the other
        // back spikes.
        body.addOrReplaceChild("spikes_seat", seatSpikes, PartPose.ZERO);
        CubeListBuilder neck1 = CubeListBuilder.create().texOffs(0, 56)
            .addBox(-4f, -12f, -4f, 8f, 12f, 8f);
        neckSpike(neck1, -10.5f);
        neckSpike(neck1, -6.5f);
        neckSpike(neck1, -2.5f);
        // The neck hangs from the front of the body at z -15 and tilts up by 0.25 rad.
        PartDefinition neck = body.addOrReplaceChild("neck", neck1,
            PartPose.offsetAndRotation(0f, -3f, -15f, 0.25f, 0f, 0f));

        CubeListBuilder neck2b = CubeListBuilder.create().texOffs(48, 56)
            .addBox(-3.5f, -10f, -3.5f, 7f, 10f, 7f);
        neckSpike(neck2b, -8.5f);
        neckSpike(neck2b, -4.5f);
        neckSpike(neck2b, -0.5f);
        // Offset -12 equals the neck1 box height, so neck2 starts at its parent's top.
        PartDefinition neck2 = neck.addOrReplaceChild("neck2", neck2b,
            PartPose.offsetAndRotation(0f, -12f, 0f, -0.4f, 0f, 0f));

        // head: skull box, snout and the upper mouth plate
        PartDefinition head = neck2.addOrReplaceChild("head",
            CubeListBuilder.create()
                .texOffs(80, 56).addBox(-5f, -7f, -6f, 10f, 8f, 11f)
                .texOffs(122, 56).addBox(-4f, -5f, -15f, 8f, 4f, 9f)
                .texOffs(156, 56).addBox(-3.8f, -1f, -14.6f, 7.6f, 1f, 8.6f),
            PartPose.offsetAndRotation(0f, -10f, 0f, 0.15f, 0f, 0f));
        // horn on the snout, tilted forward
        head.addOrReplaceChild("horn",
            CubeListBuilder.create().texOffs(188, 56)
                .addBox(-1f, -5f, -1f, 2f, 5f, 2f),
            PartPose.offsetAndRotation(0f, -5f, -13f, -0.45f, 0f, 0f));
        // crest: a centre stem with a shorter stem on each side, tilted back
        head.addOrReplaceChild("crest",
            CubeListBuilder.create().texOffs(204, 56).addBox(-0.75f, -6f, -0.75f, 1.5f, 6f, 1.5f)
                .texOffs(210, 56).addBox(-3.4f, -4.5f, -0.6f, 1.2f, 4.5f, 1.2f)
                .texOffs(210, 56).mirror().addBox(2.2f, -4.5f, -0.6f, 1.2f, 4.5f, 1.2f),
            PartPose.offsetAndRotation(0f, -6f, 4f, -0.9f, 0f, 0f));
        // thin eye plates on both sides of the head
        head.addOrReplaceChild("eyes",
            CubeListBuilder.create().texOffs(196, 56).addBox(-5.2f, -5.5f, -4.5f, 0.4f, 2f, 3f)
                .texOffs(196, 56).mirror().addBox(4.8f, -5.5f, -4.5f, 0.4f, 2f, 3f), PartPose.ZERO);
        // The jaw pivots at z -4, under the head, so opening it rotates it about the back of the
        // mouth.
        PartDefinition jaw = head.addOrReplaceChild("jaw",
            CubeListBuilder.create()
                .texOffs(0, 80).addBox(-3.8f, 0f, -11f, 7.6f, 3f, 11f)
                .texOffs(38, 80).addBox(-3.6f, -1f, -10.6f, 7.2f, 1f, 10f),
            PartPose.offsetAndRotation(0f, 0f, -4f, 0.18f, 0f, 0f));
        // tongue: long strip with a forked tip
        jaw.addOrReplaceChild("tongue",
            CubeListBuilder.create()
                .texOffs(74, 80).addBox(-1.2f, -0.4f, -14f, 2.4f, 0.8f, 14f)
                .texOffs(108, 80).addBox(-1.4f, -0.4f, -16.5f, 0.8f, 0.8f, 2.5f)
                .texOffs(108, 80).mirror().addBox(0.6f, -0.4f, -16.5f, 0.8f, 0.8f, 2.5f),
            PartPose.offsetAndRotation(0f, 0.2f, -2f, 0.3f, 0f, 0f));

        // legs: front pair slightly splayed, left side mirrored
        leg(root, "leg_fr", -7.5f, -10f, false, true);
        // The mirror flag on the left legs mirrors their textures only. The positions come from
        // the X sign.
        leg(root, "leg_fl", 7.5f, -10f, true, true);
        leg(root, "leg_br", -7.5f, 10.5f, false, false);
        leg(root, "leg_bl", 7.5f, 10.5f, true, false);

        // tail: six tapering segments (width, height, depth), each a child of the previous one with a spike on top
        float[][] t = {{10, 9, 9}, {9, 8, 8}, {8, 7, 8}, {6, 6, 7}, {5, 5, 7}, {4, 4, 6}};
        int[] uvx = {0, 38, 72, 104, 130, 154};
        float[] tilt = {-0.05f, -0.04f, 0.02f, 0.05f, -0.35f, -0.5f};
        // Each tail segment is added as a child of the one before, so tilts and animation add up
        // down the tail.
        PartDefinition parent = body;
        // The first segment starts at z 16, just inside the end of the rear cap (14 plus 3), and
        // 1px up.
        float pz = 16f, py = -1f;
        for (int i = 0; i < t.length; i++) {
            CubeListBuilder seg = CubeListBuilder.create().texOffs(uvx[i], 96)
                .addBox(-t[i][0] / 2f, -t[i][1] / 2f, 0f, t[i][0], t[i][1], t[i][2]);
            spike(seg, -t[i][1] / 2f, t[i][2] / 2f - 1.5f);
            parent = parent.addOrReplaceChild("tail" + (i + 1), seg,
                PartPose.offsetAndRotation(0f, py, pz, tilt[i], 0f, 0f));
            // After the first segment the next one starts at depth minus 0.5; e.g. segment 2 with
            // depth 8 puts segment 3 at z 7.5.
            pz = (i == 0) ? 8.5f : t[i][2] - 0.5f; // next segment starts 0.5px inside this one
            py = 0f;
        }

        // A 256x256 texture; U offsets run up to 210 and V to 116 plus the leg boxes.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /** A spike of two cubes standing on {@code top} at depth {@code z}: a wide base and a narrower tip above it. */
    private static void spike(CubeListBuilder b, float top, float z) {
        b.texOffs(150, 0).addBox(-1f, top - 2.5f, z, 2f, 2.5f, 3f) // base
            .texOffs(160, 0).addBox(-0.5f, top - 4.5f, z + 0.75f, 1f, 2f, 1.5f); // tip
    }

    /** A spike on the back of a neck segment at height {@code y}: a base cube and a smaller one behind it. */
    private static void neckSpike(CubeListBuilder b, float y) {
        b.texOffs(32, 56).addBox(-1f, y, 3.5f, 2f, 2.5f, 2.5f)
            .texOffs(41, 56).addBox(-0.5f, y + 0.5f, 6f, 1f, 1.5f, 2f);
    }

    private static void leg(PartDefinition root, String name, float x, float z, boolean mirror, boolean front) {
        CubeListBuilder b = CubeListBuilder.create();
        if (mirror) b.mirror();
        // shoulder block: front legs use a 7px cube, back legs an 8px one
        if (front) b.texOffs(0, 116).addBox(-3.5f, -2f, -3.5f, 7f, 7f, 7f);
        else b.texOffs(80, 116).addBox(-4f, -3f, -4f, 8f, 8f, 8f);
        // lower leg, foot and three claws
        b.texOffs(28, 116).addBox(-2.5f, 3.5f, -2.5f, 5f, 5.5f, 5f);
        b.texOffs(48, 116).addBox(-3f, 8.5f, -5.5f, 6f, 1.5f, 7f);
        b.texOffs(74, 116)
            .addBox(-2.6f, 8.7f, -7f, 1f, 1.2f, 1.6f)
            .addBox(-0.5f, 8.7f, -7.2f, 1f, 1.2f, 1.6f)
            .addBox(1.6f, 8.7f, -7f, 1f, 1.2f, 1.6f);
        // The front legs roll outward by 0.08 rad according to the X sign. The back legs stay
        // upright.
        root.addOrReplaceChild(name, b, PartPose.offsetAndRotation(x, 14f,
            z, 0f, 0f, front ? -Math.signum(x) * 0.08f : 0f));
    }

    /**
     * Part paths from the root, separated by "/". They must match the part names and nesting built
     * above, or lookups by path fail.
     */
    public static final String[] BASILISK_PATHS = {
        "body",
        "body/spikes", "body/spikes_seat",
        "body/neck",
        "body/neck/neck2",
        "body/neck/neck2/head",
        "body/neck/neck2/head/horn",
        "body/neck/neck2/head/crest",
        "body/neck/neck2/head/eyes",
        "body/neck/neck2/head/jaw",
        "body/neck/neck2/head/jaw/tongue",
        "leg_fr", "leg_fl", "leg_br", "leg_bl",
        "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3",
        "body/tail1/tail2/tail3/tail4", "body/tail1/tail2/tail3/tail4/tail5", "body/tail1/tail2/tail3/tail4/tail5/tail6",
    };
}
