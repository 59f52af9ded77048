package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Soul Eater: a gaunt, skeletal undead steed. BeastModel animates it with the bicorn rig, so
 * it carries the same animated part names (legs, neck, head, ears, a three-link tail).
 */
public final class SoulEaterModelDefs {

    private SoulEaterModelDefs() {}

    /** Part paths of the soul eater model, read by BeastModel. */
    public static final String[] SOUL_EATER_PATHS = {
            "body", "body/neck", "body/neck/head",
            "body/neck/head/ear_r", "body/neck/head/ear_l",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3"
    };

    /** 128x64 texture, packed by {@link UvPacker}. */
    public static LayerDefinition soulEater() {
        // The packer's 128x64 must match the size given to LayerDefinition.create at the end.
        UvPacker uv = new UvPacker("soul_eater", 128, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Ribcage barrel with a row of spine ridges along the back.
        CubeListBuilder b = CubeListBuilder.create();
        // uv.box adds the cube at a texture offset packed under its key and returns the builder,
        // so it can be passed straight on as a part's cubes.
        uv.box(b, "bone.ribs", -5f, -5f, -11f, 10f, 10f, 22f);
        uv.box(b, "bone.spine", -1f, -7f, -11f, 2f, 2f, 22f);
        // The body pivot sits at y 7. The ribcage spans z -11 to 11 around it.
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.offset(0f, 7f, 2f));

        // Neck reaching up and forward, the skull with a long muzzle, ears and horns.
        PartDefinition neck = body.addOrReplaceChild("neck",
                uv.box(CubeListBuilder.create(), "bone.neck", -2.5f, -11f, -3f, 5f, 12f, 6f),
                PartPose.offsetAndRotation(0f, -3f, -10f, 0.52f, 0f, 0f));
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "bone.skull", -3f, -4f, -6f, 6f, 6f, 7f);
        uv.box(h, "bone.muzzle", -2f, -3.5f, -12f, 4f, 4f, 6f);
        // y -11 is the top of the neck box, which runs from -11 to 1. At 0.52 rad, about 30
        // degrees, that top is tipped forward toward the muzzle at -z.
        PartDefinition head = neck.addOrReplaceChild("head", h, PartPose.offset(0f, -11f, -0.5f));
        for (int s = -1; s <= 1; s += 2) {
            // s is -1 on the right and +1 on the left. The suffixes must match the ear paths
            // listed above.
            String sx = s < 0 ? "_r" : "_l";
            head.addOrReplaceChild("ear" + sx,
                    uv.box(CubeListBuilder.create().mirror(s > 0), "bone.ear", -0.5f, -3f, -0.5f, 1f, 3f, 1f),
                    PartPose.offsetAndRotation(s * 2.2f, -4f, 0.5f, -0.2f, 0f, s * 0.3f));
            head.addOrReplaceChild("horn" + sx,
                    uv.box(CubeListBuilder.create().mirror(s > 0), "bone.horn", -0.75f, -5f, -0.75f, 1.5f, 5f, 1.5f),
                    PartPose.offsetAndRotation(s * 1.8f, -3.5f, -3f, -0.9f, 0f, s * 0.25f));
        }

        // Legs: a thin bone and a heavy hoof; the front pair under the chest, the hind pair under
        // the rump.
        for (String[] l : new String[][]{
                {"leg_fr", "-1", "-8"}, {"leg_fl", "1", "-8"},
                {"leg_br", "-1", "11"}, {"leg_bl", "1", "11"}
        }) {
            // side sets both the x offset of ±3.2 and the mirroring. z -8 puts the pair under the
            // chest, and z 11 under the rump.
            int side = Integer.parseInt(l[1]);
            CubeListBuilder c = CubeListBuilder.create().mirror(side > 0);
            uv.box(c, "bone.leg", -1.5f, -1f, -1.5f, 3f, 11f, 3f);
            uv.box(c, "bone.hoof", -2f, 10f, -2f, 4f, 2f, 4f);
            // From the pivot at y 12 the bone reaches 10 down and the hoof 12 down, so the hooves
            // end at y 24, the model's ground line.
            root.addOrReplaceChild(l[0], c, PartPose.offset(side * 3.2f, 12f, Float.parseFloat(l[2])));
        }

        // Three-link bony tail hanging from the rump.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "bone.tail1", -1f, 0f, -1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, -3.5f, 11f, 0.45f, 0f, 0f));
        // Each link hangs at 4.8, just short of the 5-long link above, so neighbouring links
        // overlap slightly.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                uv.box(CubeListBuilder.create(), "bone.tail2", -0.8f, 0f, -0.8f, 1.6f, 5f, 1.6f),
                PartPose.offsetAndRotation(0f, 4.8f, 0f, 0.15f, 0f, 0f));
        tail2.addOrReplaceChild("tail3",
                uv.box(CubeListBuilder.create(), "bone.tail3", -0.6f, 0f, -0.6f, 1.2f, 4.5f, 1.2f),
                PartPose.offsetAndRotation(0f, 4.8f, 0f, 0.1f, 0f, 0f));
        return LayerDefinition.create(mesh, 128, 64);
    }
}
