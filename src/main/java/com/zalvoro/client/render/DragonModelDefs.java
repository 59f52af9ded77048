package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Dragon model definitions.
 *
 * {@link #iceDragon()} is the Ice Dragon: head with jaw, horns and frills,
 * clawed feet, two-part wings, crystal shards and spines along back and tail.
 * {@link #skeletonDragon()} is the Skeleton Dragon.
 */
public final class DragonModelDefs {
    /**
     * This class only holds static definitions and is never instantiated.
     */
    private DragonModelDefs() {}

    public static LayerDefinition iceDragon() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body. Horizontal ovoid approximated by stacked boxes: widest at the
        // shoulders, rounded off at the tailbone.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-11.0F, -10.0F, -17.0F, 22.0F, 20.0F, 34.0F) // barrel
                .texOffs(112, 0).addBox(-10.0F, -7.0F, -20.0F, 20.0F, 15.0F, 3.0F) // shoulder roll
                .texOffs(158, 0).addBox(-12.0F, -9.0F, -14.0F, 24.0F, 10.0F, 9.0F) // shoulder blade armour
                .texOffs(224, 0).addBox(-11.5F, -8.0F, 12.0F, 23.0F, 13.0F, 6.0F), // tailbone plate
                PartPose.offset(0.0F, 1.0F, 0.0F));

        // Corner crystal shards on the barrel.
        CubeListBuilder crystals = CubeListBuilder.create();
        for (float[] s : new float[][]{
                {-12.5F, -12.5F, -12.0F}, {10.5F, -12.5F, -11.0F},
                {-11.5F, -12.0F, -7.5F}, {9.5F, -12.0F, -8.5F},
                {-11.0F, -11.0F, 13.0F}, {9.0F, -11.0F, 14.0F}}) {
            // All six shards share one texture region, so they look identical.
            crystals.texOffs(282, 0).addBox(s[0], s[1], s[2], 2.0F, 4.0F, 2.0F);
        }
        body.addOrReplaceChild("crystals", crystals, PartPose.ZERO);

        // Spines down the back, and a second rank at the seat.
        CubeListBuilder spikes = CubeListBuilder.create();
        for (float z : new float[]{5.0F, 11.0F}) {
            shard(spikes, -10.0F, z);
        }
        body.addOrReplaceChild("spikes", spikes, PartPose.ZERO);
        CubeListBuilder seat = CubeListBuilder.create();
        for (float z : new float[]{-9.0F, -3.0F}) {
            shard(seat, -10.0F, z);
        }
        body.addOrReplaceChild("spikes_seat", seat, PartPose.ZERO);

        // Neck: two tapering segments with spine nubs.
        CubeListBuilder n1 = CubeListBuilder.create().texOffs(0, 56)
                .addBox(-5.5F, -16.0F, -5.5F, 11.0F, 16.0F, 11.0F);
        for (float y : new float[]{-14.0F, -9.0F, -4.0F}) neckShard(n1, y, 5.5F);
        // neck2 is offset by -16, the full height of neck1, so it starts at the top of the first
        // segment. The head offset of -14 does the same for neck2.
        PartDefinition n1Def = body.addOrReplaceChild("neck1", n1,
                PartPose.offsetAndRotation(0.0F, -5.0F, -19.0F, -0.2F, 0.0F, 0.0F));
        CubeListBuilder n2 = CubeListBuilder.create().texOffs(64, 56)
                .addBox(-4.5F, -14.0F, -4.5F, 9.0F, 14.0F, 9.0F);
        for (float y : new float[]{-12.0F, -7.0F, -2.0F}) neckShard(n2, y, 4.5F);
        PartDefinition n2Def = n1Def.addOrReplaceChild("neck2", n2,
                PartPose.offsetAndRotation(0.0F, -16.0F, 0.0F, -0.3F, 0.0F, 0.0F));

        // Head: skull and snout slabs plus crests.
        PartDefinition head = n2Def.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(100, 56).addBox(-6.0F, -7.0F, -10.0F, 12.0F, 9.0F, 11.0F) // skull dome
                .texOffs(146, 56).addBox(-4.5F, -4.0F, -21.0F, 9.0F, 6.0F, 11.0F) // facial plate
                .texOffs(186, 56).addBox(-2.0F, -5.5F, -20.0F, 4.0F, 1.5F, 8.0F) // crest spine
                .texOffs(210, 56).addBox(-4.2F, 2.0F, -20.5F, 8.4F, 1.0F, 10.0F) // chin
                .texOffs(248, 56).addBox(-6.5F, -8.0F, -9.0F, 13.0F, 2.0F, 3.0F), // rear crest
                PartPose.offsetAndRotation(0.0F, -14.0F, 0.0F, 0.5F, 0.0F, 0.0F));
        // Eye slits: two thin plates on the sides of the skull.
        head.addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(280, 56).addBox(-6.2F, -5.5F, -8.5F, 0.4F, 1.5F, 2.5F)
                .texOffs(280, 56).mirror().addBox(5.8F, -5.5F, -8.5F, 0.4F, 1.5F, 2.5F),
                PartPose.ZERO);
        horn(head, "horn_r", -4.0F, -7.0F, -4.0F, -1, 288, 56, 300, 56, 3.0F, 7.0F, 2.0F, 7.0F);
        horn(head, "horn_l", 4.0F, -7.0F, -4.0F, 1, 288, 56, 300, 56, 3.0F, 7.0F, 2.0F, 7.0F);
        // Frill spines fanning off each temple: a middle rod with an upper and
        // a lower barb.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder f = CubeListBuilder.create();
            // Mirroring the left frill reuses the right frill's texture flipped. The y rotation of
            // side * 0.55 fans both frills outward from the temples.
            if (side > 0) f.mirror();
            f.texOffs(310, 56).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F) // midpoint
                    .texOffs(328, 56).addBox(-0.75F, -4.0F, 1.0F, 1.5F, 1.5F, 5.0F) // upper barb
                    .texOffs(328, 56).addBox(-0.75F, 2.5F, 1.0F, 1.5F, 1.5F, 5.0F); // lower barb
            // The part names must stay unique within the head, because addOrReplaceChild replaces
            // any existing child with the same name.
            head.addOrReplaceChild(side < 0 ? "frill_r" : "frill_l", f,
                    PartPose.offsetAndRotation(side * 6.0F, -3.0F, -2.0F, 0.15F, side * 0.55F, 0.0F));
        }
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(342, 56).addBox(-4.2F, 0.0F, -18.0F, 8.4F, 3.0F, 18.0F)
                .texOffs(396, 56).addBox(-4.0F, -1.0F, -17.5F, 8.0F, 1.0F, 10.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -3.0F, 0.1F, 0.0F, 0.0F));

        // Legs: front and hind differ only in the upper segment; shin, foot,
        // talons and knee spur are shared.
        for (String[] l : new String[][]{
                {"leg_fr", "-1", "-13"}, {"leg_fl", "1", "-13"},
                {"leg_br", "-1", "13"}, {"leg_bl", "1", "13"}}) {
            // Side is read from the table as -1 for right and +1 for left. It drives mirroring,
            // the x offset, the knee spur side and the roll.
            int side = Integer.parseInt(l[1]);
            // Only leg_fr and leg_fl contain "_f", so these are the only legs that get the front
            // upper arm and the small roll.
            boolean front = l[0].contains("_f");
            CubeListBuilder b = CubeListBuilder.create();
            if (side > 0) b.mirror();
            if (front) {
                b.texOffs(0, 86).addBox(-4.5F, -2.0F, -4.5F, 9.0F, 12.0F, 9.0F); // upper arm
            } else {
                b.texOffs(36, 86).addBox(-5.0F, -3.0F, -5.0F, 10.0F, 13.0F, 10.0F); // armoured thigh
            }
            // The knee spur is 1.5 wide and centred at side * 5.25. That places it just outside
            // the thigh's half-width of 5 on the leg's outer side.
            b.texOffs(76, 86).addBox(-3.5F, 9.0F, -3.5F, 7.0F, 8.0F, 7.0F) // shin
                    .texOffs(104, 86).addBox(-4.5F, 16.5F, -7.0F, 9.0F, 1.5F, 10.0F) // slab foot
                    .texOffs(142, 86).addBox(-4.0F, 16.5F, -9.5F, 1.5F, 1.5F, 2.5F) // talon L
                    .texOffs(142, 86).addBox(-0.75F, 16.5F, -10.0F, 1.5F, 1.5F, 2.5F) // talon C
                    .texOffs(142, 86).addBox(2.5F, 16.5F, -9.5F, 1.5F, 1.5F, 2.5F) // talon R
                    .texOffs(150, 86).addBox(side * 5.25F - 0.75F, 2.0F, -0.75F, 1.5F, 3.0F, 1.5F); // knee spur
            // Legs are children of the root, not the body, so the body's offset and pose do not
            // move them.
            root.addOrReplaceChild(l[0], b,
                    PartPose.offsetAndRotation(side * 11.5F, 6.0F, Float.parseFloat(l[2]),
                            0.0F, 0.0F, front ? side * 0.1F : 0.0F));
        }

        // Wings: mounted on the shoulders, angled back and down.
        int[] wuv = {0, 112, 0, 120, 110, 112, 110, 120, 204, 112, 216, 112};
        // Both wings share one UV table of six u,v pairs, read in this order: arm, membrane,
        // finger, finger membrane, finger end, claw. Only the side and x position differ between
        // the two calls.
        wing(body, -1, -12.0F, -8.0F, -11.0F, 2.0F, 30.0F, 3.0F, 24.0F, 26.0F, 2.0F, 20.0F, wuv);
        wing(body, 1, 12.0F, -8.0F, -11.0F, 2.0F, 30.0F, 3.0F, 24.0F, 26.0F, 2.0F, 20.0F, wuv);

        // Tail: chain of tapering segments, each parented to the previous one.
        float[][] t = {{13, 12, 10}, {11, 10, 9}, {10, 8, 9}, {8, 7, 9}, {6, 5, 8}, {4, 4, 7}};
        int[] uvx = {0, 46, 86, 124, 158, 186};
        float[] tilt = {-0.08F, -0.05F, 0.05F, 0.08F, 0.1F, 0.05F};
        PartDefinition parent = body;
        // The first segment attaches at z 17, the back face of the barrel (-17 + 34), and at y -1
        // relative to the body. Every later segment uses the loop values instead.
        float pz = 17.0F, py = -1.0F;
        // Each tail segment is parented to the one before it, so its offset is in that segment's
        // local space and bending one segment carries every later one with it. Renaming a segment
        // means updating the matching entries in ICE_DRAGON_PATHS.
        for (int i = 0; i < t.length; i++) {
            float w = t[i][0], h = t[i][1], d = t[i][2];
            CubeListBuilder seg = CubeListBuilder.create()
                    .texOffs(uvx[i], 150).addBox(-w / 2, -h / 2, 0, w, h, d);
            // The spike is centred on the segment's depth. For d 10, z is 3, so the 4-deep
            // baseplate spans 3 to 7.
            shard(seg, -h / 2, d / 2 - 2); // top-down spike over each segment
            parent = parent.addOrReplaceChild("tail" + (i + 1), seg,
                    PartPose.offsetAndRotation(0, py, pz, tilt[i], 0, 0));
            // The next segment starts 0.5 before the end of this one, so neighbours overlap and no
            // gap opens when they bend. For example, tail1 is 10 deep, so tail2 sits at z 9.5
            // inside tail1.
            pz = d - 0.5F;
            py = 0;
        }
        // Tip: four crystals at the tail's end.
        CubeListBuilder tip = CubeListBuilder.create();
        for (float[] s : new float[][]{
                {-1.0F, -3.0F, 5.0F}, {-2.5F, -1.0F, 4.0F}, {0.5F, -1.5F, 5.5F}, {-1.0F, 0.5F, 6.0F}}) {
            tip.texOffs(282, 0).addBox(s[0], s[1], s[2], 2.0F, 4.0F, 2.0F);
        }
        parent.addOrReplaceChild("tail_tip", tip, PartPose.ZERO);
        // The texture size must cover every texOffs used above. The largest offsets reach past u
        // 396, so the width is 512.
        return LayerDefinition.create(mesh, 512, 256);
    }

    /** Spine/crystal shard: baseplate + spike in the crystal block. */
    private static void shard(CubeListBuilder b, float top, float z) {
        // The baseplate is 4 tall and rises from `top`, and the spike stands 3.5 higher on top of
        // it. Offsetting the spike by z + 1 centres the 2-deep spike on the 4-deep plate.
        b.texOffs(290, 0).addBox(-1.5F, top - 4.0F, z, 3.0F, 4.0F, 4.0F)
                .texOffs(304, 0).addBox(-0.75F, top - 7.5F, z + 1, 1.5F, 3.5F, 2.0F);
    }

    private static void neckShard(CubeListBuilder b, float y, float back) {
        // The nub sits on the back face of the neck (`back` is the neck's half-depth), and its
        // smaller tip continues 3 further back.
        b.texOffs(44, 56).addBox(-1.5F, y, back, 3.0F, 3.0F, 3.0F)
                .texOffs(56, 56).addBox(-0.75F, y + 0.5F, back + 3.0F, 1.5F, 2.0F, 2.5F);
    }

    /** A head horn: base plus a tip, mirrored on the left side. */
    private static void horn(PartDefinition head, String name, float x, float y, float z,
                             int side, int u0, int v0, int u1, int v1,
                             float w0, float h0, float w1, float h1) {
        CubeListBuilder base = CubeListBuilder.create();
        // mirror() must be set before the boxes are added because it only flips the texture of
        // boxes added after it. The left horn uses the same UVs, mirrored.
        if (side > 0) base.mirror();
        PartDefinition horn = head.addOrReplaceChild(name,
                base.texOffs(u0, v0).addBox(-w0 / 2, -h0, -w0 / 2, w0, h0, w0),
                PartPose.offsetAndRotation(x, y, z, -0.9F, 0.0F, side * 0.3F));
        CubeListBuilder tip = CubeListBuilder.create();
        if (side > 0) tip.mirror();
        // The tip sits 0.5 below the top of the base, so the two overlap. For h0 7 the tip pivot
        // is at y -6.5. Its extra -0.55 x rotation bends the horn further back.
        horn.addOrReplaceChild(name + "_tip",
                tip.texOffs(u1, v1).addBox(-w1 / 2, -h1, -w1 / 2, w1, h1, w1),
                PartPose.offsetAndRotation(0, -h0 + 0.5F, 0, -0.55F, 0.0F, 0.0F));
    }

    private static void wing(PartDefinition body, int side, float x, float y, float z,
                             float fold, float arm, float armT, float memb, float tipLen,
                             float tipT, float tipMemb, int[] uv) {
        CubeListBuilder w = CubeListBuilder.create();
        if (side > 0) w.mirror();
        // On the right side the arm box runs from -arm to 0, so for both sides it extends outward
        // from the shoulder pivot rather than across the body.
        float a0 = side < 0 ? -arm : 0;
        w.texOffs(uv[0], uv[1]).addBox(a0, -armT / 2, -armT / 2, arm, armT, armT) // arm bone
                .texOffs(uv[2], uv[3]).addBox(a0, -0.1F, armT / 2, arm, 0.2F, memb); // membrane
        String name = side < 0 ? "wing_r" : "wing_l";
        PartDefinition wing = body.addOrReplaceChild(name, w,
                PartPose.offsetAndRotation(x, y, z, 0.0F, -side * 1.5F, -side * fold));
        CubeListBuilder t = CubeListBuilder.create();
        if (side > 0) t.mirror();
        // This matches a0: on the right side the finger grows toward negative x from the tip's
        // pivot.
        float t0 = side < 0 ? -tipLen : 0;
        // The claw size scales with the finger thickness. For tipT 2, hw is 1.5 and hh is 3.5.
        float hw = tipT * 0.75F, hh = tipT * 1.75F;
        t.texOffs(uv[4], uv[5]).addBox(t0, -tipT / 2, -tipT / 2, tipLen, tipT, tipT) // finger bone
                .texOffs(uv[6], uv[7]).addBox(t0, -0.1F, tipT / 2, tipLen, 0.2F, tipMemb) // finger membrane
                .texOffs(uv[8], uv[9]).addBox(side < 0 ? -tipLen - 3 : tipLen, -tipT / 2, -tipT / 2, 3, tipT, tipT)
                .texOffs(uv[10], uv[11]).addBox(side < 0 ? -hw : 0, -tipT / 2 - hh, -hw / 2, hw, hh, hw); // claw
        // The tip is pivoted at the outer end of the arm (side * arm) and at the membrane edge.
        // Rotating it by about pi around z folds it back along the arm.
        wing.addOrReplaceChild(name + "_tip", t,
                PartPose.offsetAndRotation(side * arm, armT / 2, 0, 0, 0, 3.142F));
    }

    /** Part paths of {@link #iceDragon()}. */
    public static final String[] ICE_DRAGON_PATHS = {
            "body", "body/spikes_seat", "body/neck1", "body/neck1/neck2", "body/neck1/neck2/head",
            "body/neck1/neck2/head/jaw", "body/neck1/neck2/head/horn_r", "body/neck1/neck2/head/horn_l",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/wing_r", "body/wing_r/wing_r_tip", "body/wing_l", "body/wing_l/wing_l_tip",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3",
            "body/tail1/tail2/tail3/tail4", "body/tail1/tail2/tail3/tail4/tail5",
            "body/tail1/tail2/tail3/tail4/tail5/tail6"
    };

    /**
     * Skeleton Dragon: a small draconic skeleton — ribcage, spine nubs,
     * skeletal neck with a bony skull, small wings, sinuous tail.
     */
    public static LayerDefinition skeletonDragon() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body/ribcage: spine rod, tailbone, clavicles, sternum, ribs.
        CubeListBuilder bb = CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0F, -5.0F, -10.0F, 2.0F, 2.0F, 20.0F) // spine
                .texOffs(44, 0).addBox(-3.5F, -4.5F, 6.0F, 7.0F, 3.0F, 4.0F) // tailbone
                .texOffs(66, 0).addBox(-4.5F, -5.5F, -8.0F, 2.0F, 4.0F, 4.0F) // clavicle L
                .texOffs(66, 0).mirror().addBox(2.5F, -5.5F, -8.0F, 2.0F, 4.0F, 4.0F).mirror(false) // clavicle R
                .texOffs(78, 0).addBox(-1.2F, 1.2F, -7.5F, 2.4F, 1.6F, 10.0F); // sternum
        // Rib arcs: a band along the top, a side bar on each side and a bottom plate.
        for (float z : new float[]{-7, -5, -3, -1, 1, 3}) {
            // Inside this loop, mirror() is switched on for the top band R and off again after
            // knuckle R. This mirror state carries across iterations, so the order of these calls
            // decides which boxes are flipped.
            bb.texOffs(104, 0).addBox(-4.5F, -4.0F, z, 3.5F, 1.0F, 1.0F) // top band L
                    .texOffs(104, 0).mirror().addBox(1.0F, -4.0F, z, 3.5F, 1.0F, 1.0F) // top band R
                    .texOffs(114, 0).addBox(3.5F, -3.0F, z, 1.0F, 4.5F, 1.0F).mirror(false) // knuckle R
                    .texOffs(114, 0).addBox(-4.5F, -3.0F, z, 1.0F, 4.5F, 1.0F) // knuckle L
                    .texOffs(118, 0).addBox(-4.5F, 1.5F, z, 9.0F, 1.0F, 1.0F); // mid plate
        }
        // The body is offset 9 down from the root, and the legs are placed separately on the root
        // at y 13.
        PartDefinition body = root.addOrReplaceChild("body", bb,
                PartPose.offset(0.0F, 9.0F, 0.0F));

        CubeListBuilder spikes = CubeListBuilder.create(); // dorsal spines
        for (float z : new float[]{3.5F, 6.5F}) process(spikes, -5.0F, z);
        body.addOrReplaceChild("spikes", spikes, PartPose.ZERO);
        CubeListBuilder seat = CubeListBuilder.create(); // shoulder-blade spines
        for (float z : new float[]{-5.5F, -2.5F, 0.5F}) process(seat, -5.0F, z);
        body.addOrReplaceChild("spikes_seat", seat, PartPose.ZERO);

        // Neck: two skeletal segments with spine knobs.
        CubeListBuilder n1 = CubeListBuilder.create().texOffs(0, 24)
                .addBox(-1.5F, -8.0F, -1.5F, 3.0F, 8.0F, 3.0F);
        for (float y : new float[]{-7, -4, -1}) smallProcess(n1, y, 1.5F);
        PartDefinition n1Def = body.addOrReplaceChild("neck1", n1,
                PartPose.offsetAndRotation(0, -4.0F, -10.5F, -0.2F, 0, 0));
        CubeListBuilder n2 = CubeListBuilder.create().texOffs(18, 24)
                .addBox(-1.25F, -7.0F, -1.25F, 2.5F, 7.0F, 2.5F);
        for (float y : new float[]{-6, -3}) smallProcess(n2, y, 1.25F);
        PartDefinition n2Def = n1Def.addOrReplaceChild("neck2", n2,
                PartPose.offsetAndRotation(0, -8.0F, 0, -0.3F, 0, 0));

        // Skull: braincase, snout, upper jaw shelf, two prong spikes.
        PartDefinition head = n2Def.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(28, 24).addBox(-3.5F, -4.5F, -6.0F, 7.0F, 5.5F, 7.0F)
                .texOffs(56, 24).addBox(-2.5F, -2.8F, -13.0F, 5.0F, 3.5F, 7.0F)
                .texOffs(80, 24).addBox(-2.3F, 0.7F, -12.7F, 4.6F, 0.7F, 6.5F)
                .texOffs(104, 24).addBox(-0.5F, -6.0F, -4.5F, 1.0F, 1.5F, 1.0F) // front prong
                .texOffs(104, 24).addBox(-0.5F, -6.0F, -1.5F, 1.0F, 1.5F, 1.0F), // rear prong
                PartPose.offsetAndRotation(0, -7.0F, 0, 0.5F, 0, 0));
        head.addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(108, 24).addBox(-3.6F, -3.3F, -5.2F, 0.3F, 1.2F, 1.8F)
                .texOffs(108, 24).mirror().addBox(3.3F, -3.3F, -5.2F, 0.3F, 1.2F, 1.8F),
                PartPose.ZERO);
        horn(head, "horn_r", -2.3F, -4.5F, -3.0F, -1, 114, 24, 120, 24, 1.5F, 4.5F, 1.0F, 4.0F);
        horn(head, "horn_l", 2.3F, -4.5F, -3.0F, 1, 114, 24, 120, 24, 1.5F, 4.5F, 1.0F, 4.0F);
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(124, 24).addBox(-2.3F, 0.0F, -10.5F, 4.6F, 1.6F, 10.5F)
                .texOffs(156, 24).addBox(-2.2F, -0.7F, -10.2F, 4.4F, 0.7F, 6.0F),
                PartPose.offsetAndRotation(0, 1.0F, -2.5F, 0.15F, 0, 0));

        // Legs: upper bone, ball joint, shin, foot, three toes.
        for (String[] l : new String[][]{
                {"leg_fr", "-1", "-6"}, {"leg_fl", "1", "-6"},
                {"leg_br", "-1", "7"}, {"leg_bl", "1", "7"}}) {
            int side = Integer.parseInt(l[1]);
            boolean front = l[0].contains("_f");
            CubeListBuilder b = CubeListBuilder.create();
            if (side > 0) b.mirror();
            b.texOffs(0, 40).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 10.5F, 2.0F) // upper bone
                    .texOffs(8, 40).addBox(-1.6F, 4.0F, -1.6F, 3.2F, 2.0F, 3.2F) // ball joint
                    .texOffs(22, 40).addBox(-0.8F, 5.5F, -0.8F, 1.6F, 4.5F, 1.6F) // shin bone
                    .texOffs(30, 40).addBox(-1.8F, 9.8F, -2.4F, 3.6F, 1.2F, 3.6F) // foot
                    .texOffs(46, 40).addBox(-1.6F, 10.2F, -4.6F, 0.7F, 0.8F, 2.2F) // toe
                    .texOffs(46, 40).addBox(-0.35F, 10.2F, -4.6F, 0.7F, 0.8F, 2.2F) // toe
                    .texOffs(46, 40).addBox(0.9F, 10.2F, -4.6F, 0.7F, 0.8F, 2.2F); // toe
            // Front legs are set further apart (5.5) than hind legs (4.5). Every leg gets a small
            // outward roll of side * 0.06.
            root.addOrReplaceChild(l[0], b,
                    PartPose.offsetAndRotation(side * (front ? 5.5F : 4.5F), 13.0F,
                            Float.parseFloat(l[2]), 0, 0, side * 0.06F));
        }

        // Wings: bone arm with membrane and a folded-back tip.
        int[] wuv = {0, 64, 0, 68, 60, 64, 60, 68, 110, 64, 120, 64};
        // A larger fold angle than the ice dragon's 2.0 tilts the small wings further down.
        wing(body, -1, -4.5F, -4.5F, -6.0F, 2.15F, 16.0F, 1.5F, 12.0F, 14.0F, 1.0F, 10.0F, wuv);
        wing(body, 1, 4.5F, -4.5F, -6.0F, 2.15F, 16.0F, 1.5F, 12.0F, 14.0F, 1.0F, 10.0F, wuv);

        // Tail: short segments with bone spurs, tapering down.
        float[] size = {2.0F, 1.8F, 1.6F, 1.4F, 1.2F, 1.0F};
        float[] tilt = {-0.2F, -0.1F, 0.05F, 0.2F, 0.35F, 0.5F};
        PartDefinition parent = body;
        // The first segment starts at z 9.5, just inside the end of the 20-long spine rod (-10 to
        // 10), and at y -4, the rod's centre height.
        float pz = 9.5F, py = -4.0F;
        for (int i = 0; i < size.length; i++) {
            float s = size[i];
            CubeListBuilder seg = CubeListBuilder.create()
                    .texOffs(i * 13, 84).addBox(-s / 2, -s / 2, 0, s, s, 4.2F);
            smallProcess(seg, -s / 2 - 1.5F, 1.0F); // bone spur on each segment
            parent = parent.addOrReplaceChild("tail" + (i + 1), seg,
                    PartPose.offsetAndRotation(0, py, pz, tilt[i], 0, 0));
            // Skeleton segments are 4.2 deep and the next one starts at 4.0, leaving a 0.2 overlap
            // so the chain stays joined when it bends.
            pz = 4.0F;
            py = 0;
        }
        parent.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                .texOffs(78, 84).addBox(-0.4F, -0.4F, 3.8F, 0.8F, 0.8F, 2.5F), PartPose.ZERO);
        // The skeleton's texture offsets stay below u 256, so a square 256 texture is enough.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /** Dorsal process: a small upright spine nub. */
    private static void process(CubeListBuilder b, float top, float z) {
        b.texOffs(140, 0).addBox(-0.5F, top - 2.5F, z, 1.0F, 2.5F, 1.0F);
    }

    /** Small vertebral spine knob. */
    private static void smallProcess(CubeListBuilder b, float y, float z) {
        b.texOffs(12, 24).addBox(-0.4F, y, z, 0.8F, 1.5F, 1.5F);
    }

    /** Part paths of {@link #skeletonDragon()}. */
    public static final String[] SKELETON_DRAGON_PATHS = {
            "body", "body/spikes_seat", "body/neck1", "body/neck1/neck2", "body/neck1/neck2/head",
            "body/neck1/neck2/head/jaw", "body/neck1/neck2/head/horn_r", "body/neck1/neck2/head/horn_l",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/wing_r", "body/wing_r/wing_r_tip", "body/wing_l", "body/wing_l/wing_l_tip",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3",
            "body/tail1/tail2/tail3/tail4", "body/tail1/tail2/tail3/tail4/tail5",
            "body/tail1/tail2/tail3/tail4/tail5/tail6"
    };
}
