/*
 * Builds the baked mesh for both lizardman variants. It starts from the standard humanoid parts
 * (head, hat, body, arms, legs), adds jaw, snout, spines, scutes, claws and a chained tail, and,
 * when chief is true, adds regalia. Each variant gets its own UvPacker atlas name at 128x128, and
 * the same size is passed to LayerDefinition. The part names jaw, tail1, tail2 and tail3 and their
 * parent chains must stay as written, because LizardmanModel looks them up by name with getChild.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the lizardman and its chieftain. All boxes take their UVs from the
 * {@link UvPacker} atlas regions ({@code scale.*}, {@code bone.*}, {@code belly.*}, {@code scute.*},
 * {@code chief.*}). The parts are animated by {@link LizardmanModel#setupAnim}.
 */
public final class LizardmanModelDefs {

    private LizardmanModelDefs() {}

    /**
     * Delegates straight to UvPacker for the given model name; this class adds nothing to the
     * result.
     */
    public static Map<String, int[]> layout(String model) { return UvPacker.layout(model); }

    private static MeshDefinition mesh(UvPacker uv, boolean chief) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head + brow ridges
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "scale.head", -4F, -8F, -4F, 8, 8, 8);
        CubeListBuilder brow = CubeListBuilder.create();
        uv.box(brow, "scale.brow", -3.6F, -9F, -2.6F, 2.2F, 1, 2.2F);
        // mirror() applies to boxes added after it, so only the right brow (x 1.4) gets mirrored
        // UVs.
        brow.mirror();
        uv.box(brow, "scale.brow", 1.4F, -9F, -2.6F, 2.2F, 1, 2.2F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        head.addOrReplaceChild("h_brow", brow, PartPose.ZERO);
        // The hat is an empty part, but it must exist because the base humanoid model looks it up;
        // LizardmanModel copies the head pose onto it.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // snout with nostrils
        CubeListBuilder sn = CubeListBuilder.create();
        uv.box(sn, "scale.snout", -3, -6, -10, 6, 3, 6);
        uv.box(sn, "scale.nostril", -2.2F, -6.6F, -9.6F, 1.2F, 0.6F, 1.2F);
        sn.mirror();
        uv.box(sn, "scale.nostril", 1.0F, -6.6F, -9.6F, 1.2F, 0.6F, 1.2F);
        head.addOrReplaceChild("snout", sn, PartPose.ZERO);

        // lower jaw
        head.addOrReplaceChild("jaw", uv.box(CubeListBuilder.create(), "belly.jaw", -2.5F, 0, -6, 5, 2, 6),
                PartPose.offsetAndRotation(0, -3F, -4F, 0.05F, 0, 0));

        // head spines along the crown
        CubeListBuilder sp = CubeListBuilder.create();
        // The spines sit at y -9, one unit above the head's top face at y -8, spaced two units
        // apart along z.
        for (float z : new float[]{-1, 1, 3})
            uv.box(sp, "scute.head", -0.6F, -9F, z, 1.2F, 1, 1.4F);
        head.addOrReplaceChild("h_spines", sp, PartPose.ZERO);

        // torso + dorsal scutes
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "scale.torso", -4, 0, -2, 8, 12, 4);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        CubeListBuilder dorsal = CubeListBuilder.create();
        for (float y : new float[]{0.5F, 3.5F, 6.5F, 9.5F}) {
            // Each pair straddles the spine at x -2.2..-0.6 and 0.6..2.2, starting at z 1.8 so
            // they stick 1.2 out of the torso's back face at z 2.
            uv.box(dorsal, "scute.back", -2.2F, y, 1.8F, 1.6F, 2, 1.4F);
            uv.box(dorsal, "scute.back", 0.6F, y, 1.8F, 1.6F, 2, 1.4F);
        }
        body.addOrReplaceChild("c_scutes", dorsal, PartPose.ZERO);

        // 3-segment tail chain
        CubeListBuilder t1 = CubeListBuilder.create();
        uv.box(t1, "scale.tail1", -2.5F, -2.5F, 0, 5, 5, 8);
        for (float z : new float[]{0.5F, 3, 5.5F})
            uv.box(t1, "scute.tail", -0.6F, -3.4F, z, 1.2F, 1, 1.8F);
        // The tail hangs from near the torso bottom (y 11 of 0..12) at the back. The -0.45 tilt is
        // only the bind pose, because setupAnim overwrites tail1.xRot each frame.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", t1, PartPose.offsetAndRotation(0, 11F, 1.5F, -0.45F, 0, 0));

        CubeListBuilder t2 = CubeListBuilder.create();
        uv.box(t2, "scale.tail2", -2, -2, 0, 4, 4, 7.5F);
        for (float z : new float[]{0.5F, 3, 5.5F})
            uv.box(t2, "scute.tail", -0.6F, -2.9F, z, 1.2F, 1, 1.8F);
        // tail2 starts at z 7.5 inside tail1's 8-deep box, so the segments overlap by 0.5 and no
        // gap opens when they swing. tail3 at z 7 overlaps tail2's 7.5 depth in the same way.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", t2, PartPose.offsetAndRotation(0, 0, 7.5F, 0.18F, 0, 0));

        CubeListBuilder t3 = CubeListBuilder.create();
        uv.box(t3, "scale.tail3", -1.5F, -1.5F, 0, 3, 3, 7);
        for (float z : new float[]{0.5F, 3})
            uv.box(t3, "scute.tail_end", -0.5F, -2.3F, z, 1, 0.8F, 1.6F);
        tail2.addOrReplaceChild("tail3", t3, PartPose.offsetAndRotation(0, 0, 7, 0.18F, 0, 0));

        // arms + clawed hands (shoulder at y=2)
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            // ax places the 4-wide arm box so the right arm spans x -3..1 and the left -1..3,
            // matching the ±5 shoulder offsets below.
            if (side > 0) a.mirror(); float ax = side < 0 ? -3 : -1;
            uv.box(a, "scale.arm", ax, -2, -2, 4, 12, 4);
            CubeListBuilder shoulder = CubeListBuilder.create();
            if (side > 0) shoulder.mirror(); uv.box(shoulder, "scale.shoulder", side < 0 ? ax - 0.6F : ax - 0.4F, -2.7F, -2.5F, 5, 2.2F, 5);
            for (float fx : new float[]{0.2F, 1.6F, 3}) {                       // 3 claws at the hand
                // Right claws use ax+fx-0.4 and left ones ax+4-fx-0.4, so the claws mirror about
                // each arm's centre. For example, fx 0.2 gives x -3.2 on the right and 2.4 on the
                // left, both 1.8 from the centre. At y 10 they hang just below the arm's end.
                uv.box(a, "bone.claw", side < 0 ? ax + fx - 0.4F : ax + 4 - fx - 0.4F, 10, -2.4F, 0.8F, 1.6F, 0.8F);
            }
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a, PartPose.offset(side * 5F, 2, 0))
                    .addOrReplaceChild("c_shoulder", shoulder, PartPose.ZERO);
            // leg + foot with toe claws
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "scale.leg", -2F, 0F, -2F, 4F, 12F, 4F);
            PartDefinition leg = root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 1.9F, 12F, 0F));
            CubeListBuilder toes = CubeListBuilder.create();
            if (side > 0) toes.mirror();
            // Toes sit in front of the leg at its base (y 10..12, z -4..-2). The claws at z -5
            // with depth 1 end flush against the toes.
            uv.box(toes, "scale.toes", -2, 10, -4, 4, 2, 2);
            for (float tx : new float[]{-1.8F, -0.4F, 1})                       // toe claws
                uv.box(toes, "bone.toe", tx, 11, -5, 0.8F, 0.8F, 1);
            leg.addOrReplaceChild(side < 0 ? "toes_r" : "toes_l", toes, PartPose.ZERO);
        }

        // Chieftain regalia: a feather crest, head band, necklace and a cloak.
        if (chief) {
            // Each row is {x, y, z, height, zRot}. Heights 4 and 5 and the ±0.20/±0.08 tilts fan
            // the four feathers outward from the centre.
            float[][] crown = {{-3.5F, -12, 1, 4, -0.20F}, {-1.5F, -13, 1.5F, 5, -0.08F},
                    {0.5F, -13.5F, 1.5F, 5, 0.08F}, {2.5F, -12, 1, 4, 0.20F}};
            for (int i = 0; i < crown.length; i++) {
                float[] c = crown[i];
                // Even indices (crown_1, crown_3) take the red feather region and odd ones the
                // gold.
                head.addOrReplaceChild("crown_" + (i + 1),
                        uv.box(CubeListBuilder.create(), i % 2 == 0 ? "chief.feather_red" : "chief.feather_gold",
                                c[0], c[1], c[2], 1, c[3], 1),
                        PartPose.offsetAndRotation(0, 0, 0, -0.25F, 0, c[4]));
            }
            head.addOrReplaceChild("band", uv.box(CubeListBuilder.create(), "chief.band", -4.5F, -8.5F, -4.5F, 9, 1, 9), PartPose.ZERO);
            body.addOrReplaceChild("necklace", uv.box(CubeListBuilder.create(), "chief.necklace", -3.5F, 0, -2.75F, 7, 2, 1), PartPose.ZERO);
            body.addOrReplaceChild("cloak", uv.box(CubeListBuilder.create(), "chief.cloak", -4.5F, 0, 2.1F, 9, 10, 1),
                    PartPose.offsetAndRotation(0, 0, 0, 0.08F, 0, 0));
        }

        return mesh;
    }

    public static LayerDefinition lizardman() {
        // The packer and the layer use the same 128x128 size so packed UVs line up with the
        // texture.
        return LayerDefinition.create(mesh(new UvPacker("lizardman", 128, 128), false), 128, 128);
    }

    /** The Chieftain — same body plus regalia (feather crest, head band, necklace, cloak). */
    public static LayerDefinition chieftain() {
        return LayerDefinition.create(mesh(new UvPacker("lizard_chief", 128, 128), true), 128, 128);
    }
}
