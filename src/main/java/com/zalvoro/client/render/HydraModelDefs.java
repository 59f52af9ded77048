/*
 * Builds the hydra's layered model mesh and a matching table of part paths. hydra() adds the body
 * first. The tail segments, necks, heads and jaws all hang below the body as children, so each of
 * them follows the body's pose. The legs hang off the root instead. Each cube is sized through one
 * UvPacker that covers a 256x256 sheet. HYDRA_PATHS spells out the same parent/child names as
 * slash-separated paths. Renaming a part in hydra() means editing the matching string in the
 * static block too.
 */
package com.zalvoro.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Composite Hydra model: a body with a tapering tail chain and four legs, plus
 * {@link #MAX_HEADS} three-segment necks, each ending in a head with a movable
 * jaw. Per-cube {@link UvPacker} layout over a {@code 256x256} sheet.
 */
public final class HydraModelDefs {

        /** Max head count. */
        public static final int MAX_HEADS = 12;
        private HydraModelDefs() {}

        /**
         * Each part's pose is relative to its parent, so the offsets in this method are in the
         * parent's local units and not in model space.
         */
        public static LayerDefinition hydra() {
                UvPacker uv = new UvPacker("hydra", 256, 256);
                MeshDefinition mesh = new MeshDefinition();
                PartDefinition root = mesh.getRoot();

                // body: back scales, belly, shoulder and hip blocks
                CubeListBuilder bb = CubeListBuilder.create();
                uv.box(bb, "scale.back",     -7, -6, -11, 14, 7, 22);
                uv.box(bb, "belly.chest",  -6.5f, 0.5f, -11.5f, 13, 6, 23);
                uv.box(bb, "scale.shoulder", -8, -4.5f, -11.5f, 16, 8, 8);
                uv.box(bb, "scale.hip",    -7.5f, -4, 3, 15, 8, 8);
                // The body sits 9 units down from the root. Every tail, neck and head offset below
                // is measured from this point.
                PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.offset(0, 9, 0));

                // tapering tail chain
                float[] tL = {7, 7, 7, 8}, tT = {5, 4, 3, 2};
                // The first segment starts at z=11, which is the rear face of the back-scale box
                // (-11 + 22).
                PartDefinition tp = body; float pz = 11f, py = 1.5f;
                for (int i = 0; i < 4; i++) {
                        CubeListBuilder tb = CubeListBuilder.create();
                        uv.box(tb, "tail.t" + i, -tT[i] / 2, -tT[i] / 2, 0, tT[i], tT[i], tL[i]);
                        tp = tp.addOrReplaceChild("tail" + (i + 1), tb, PartPose.offsetAndRotation(0, py, pz, i == 0 ? -0.12f : 0.1f, 0, 0));
                        // Later segments attach 0.5 short of their parent's length, so adjacent
                        // segments overlap. For example, tail2 sits at z=6.5 inside tail1, which
                        // is 7 long.
                        pz = tL[i] - 0.5f; py = 0;
                }
                // legs
                for (int s : new int[]{-1, 1})
                        for (int f = 0; f < 2; f++) {
                                String n = "leg_" + (f == 0 ? "f" : "b") + (s < 0 ? "r" : "l");
                                CubeListBuilder lb = CubeListBuilder.create();
                                if (s > 0) {
                                        // Mirroring the left-hand legs flips their texture so the
                                        // two sides match.
                                        lb.mirror();
                                }
                                uv.box(lb, "scale.leg", -2.5f, -1, -2.5f, 5, 10, 5);
                                uv.box(lb, "claw",    -2.8f, 7.6f, -4.6f, 5.6f, 1.4f, 2.6f);
                                // The legs are children of the root, not the body. So they keep
                                // still when the body is posed.
                                root.addOrReplaceChild(n, lb, PartPose.offset(s * 6f, 15, f == 0 ? -7f : 7f));
                        }

                // necks fanned across the front of the body in two alternating tiers
                for (int i = 0; i < MAX_HEADS; i++) {
                        // t runs from -5.5 to 5.5, which makes the spread symmetric. For example,
                        // i=0 gives yaw -1.65 and bx ≈ -6.48, while i=11 gives the mirror image.
                        float t = i - 5.5f;
                        float yaw = t * 0.3f;                    // fan angle, centred on the middle heads
                        boolean up = (i % 2 == 0);                   // alternating upper/lower tier
                        float bx = (float) Math.sin(yaw) * 6.5f;        // sideways spread
                        float by = up ? -4.5f : 0.5f;                // tier height
                        // The middle necks (i=5 and 6) sit at z=-9.25, and the outermost ones (i=0
                        // and 11) at -6.75.
                        float bz = -9.5f + Math.abs(t) * 0.5f;      // outer necks sit slightly further back

                        CubeListBuilder na = CubeListBuilder.create();
                        uv.box(na, "neck.a", -1.8f, -9, -1.8f, 3.6f, 9, 3.6f);
                        // The yaw is set only on this base segment. The segments after it add
                        // pitch alone, so their pitches stack in the yawed frame.
                        PartDefinition neck = body.addOrReplaceChild("neck" + i, na,
                                        PartPose.offsetAndRotation(bx, by, bz, -0.95f - (up ? 0.2f : 0f), yaw, 0));
                        CubeListBuilder nb = CubeListBuilder.create();
                        uv.box(nb, "neck.b", -1.6f, -9, -1.6f, 3.2f, 9, 3.2f);
                        // The lower tier bends 0.2 more here, which makes up for its flatter base.
                        // Both tiers end with a net head pitch of 0.4 (-1.15-0.15+0.95+0.75 =
                        // -0.95-0.35+0.95+0.75).
                        PartDefinition mid = neck.addOrReplaceChild("neck" + i + "b", nb,
                                        PartPose.offsetAndRotation(0, -8.5f, 0, -0.15f + (up ? 0f : -0.2f), 0, 0));
                        CubeListBuilder nc = CubeListBuilder.create();
                        uv.box(nc, "neck.c", -1.4f, -9, -1.4f, 2.8f, 9, 2.8f);
                        PartDefinition tip = mid.addOrReplaceChild("neck" + i + "c", nc,
                                        PartPose.offsetAndRotation(0, -8.5f, 0, 0.95f, 0, 0));
                        CubeListBuilder hb = CubeListBuilder.create();
                        uv.box(hb, "head.skull",   -2, -2, -6.5f, 4, 3.4f, 7);
                        uv.box(hb, "head.brow",  -2.2f, -2.6f, -3.5f, 4.4f, 1, 3);
                        PartDefinition head = tip.addOrReplaceChild("head" + i, hb,
                                        PartPose.offsetAndRotation(0, -8.5f, 0, 0.75f, 0, 0));
                        // This line relies on uv.box returning the builder it was given.
                        CubeListBuilder jb = uv.box(CubeListBuilder.create(), "head.jaw", -1.8f, 0, -6, 3.6f, 1.2f, 6);
                        // The jaw hinges just under the skull's lower face (y 1.4) and starts
                        // slightly open.
                        head.addOrReplaceChild("jaw" + i, jb, PartPose.offsetAndRotation(0, 1.3f, -0.5f, 0.15f, 0, 0));
                }
                // These texture dimensions must stay equal to the size given to the UvPacker.
                return LayerDefinition.create(mesh, 256, 256);
        }

        /** Ordered paths of every named part of this model. */
        public static final String[] HYDRA_PATHS;
        static {
                // The leg order here is front-right, front-left, back-right, back-left. It is not
                // the order in which hydra() creates the legs.
                List<String> names = new ArrayList<>(List.of("body",
                                "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3", "body/tail1/tail2/tail3/tail4",
                                "leg_fr", "leg_fl", "leg_br", "leg_bl"));
                for (int i = 0; i < MAX_HEADS; i++) {
                        // Each head adds five nested paths, so the array holds 9 + 12×5 = 69
                        // entries.
                        String n = "body/neck" + i, h = n + "/neck" + i + "b/neck" + i + "c/head" + i;
                        names.add(n); names.add(n + "/neck" + i + "b");
                        names.add(n + "/neck" + i + "b/neck" + i + "c"); names.add(h); names.add(h + "/jaw" + i);
                }
                HYDRA_PATHS = names.toArray(new String[0]);
        }
}
