/*
 * Builds one armor mesh of elven overlay cubes on top of the base armor mesh for a given body fit.
 * The fit changes three things: the helmet height, whether a lizard snout is added, and the x
 * offsets of the shoulder leaves and toe caps. All extra parts are attached as children of the
 * head, body, arm and leg parts. Because of that, they follow the animation of whichever part they
 * hang from.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Elven armor overlays: helmet crest and fins, gorget, shoulder leaves, knee plates and toe caps. */
public final class ElvenArmorDefs {
    private ElvenArmorDefs() {}

    public static LayerDefinition elven(ArmorModelDefs.Fit fit) {
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");
        // hy marks the top of the helmet: -10 for tall-head fits and -8 otherwise. The crest spans
        // from hy-1.8 down to hy+0.2, so it sinks 0.2 into the helmet top. The fins sit 2.5 below
        // hy.
        float hy = ArmorModelDefs.tallHead(fit) ? -10f : -8f;

        // crest running front to back along the top of the helmet
        head.addOrReplaceChild("x_crest", CubeListBuilder.create()
                .texOffs(64, 0).addBox(-0.5f, hy - 1.8f, -3.5f, 1.0f, 2.0f, 10.0f), PartPose.ZERO);
        // temple finlets sweeping back from the ears.
        head.addOrReplaceChild("x_fin_r", CubeListBuilder.create()
                .texOffs(86, 0).addBox(-0.5f, -1.0f, 0.0f, 1.0f, 2.0f, 6.0f),
                net.minecraft.client.model.geom.PartPose.offsetAndRotation(-4.9f, hy + 2.5f, -1f, 0.5f, -0.2f, 0f));
        // The left fin mirrors the right one: its x offset is +4.9, its texture is mirrored and
        // its yaw is +0.2. Both fins share the same 0.5 pitch, which sweeps them back from the
        // temples.
        head.addOrReplaceChild("x_fin_l", CubeListBuilder.create()
                .texOffs(86, 0).mirror().addBox(-0.5f, -1.0f, 0.0f, 1.0f, 2.0f, 6.0f),
                net.minecraft.client.model.geom.PartPose.offsetAndRotation(4.9f, hy + 2.5f, -1f, 0.5f, 0.2f, 0f));

        // lizard fit: a scale-ridge snout over the muzzle
        if (fit == ArmorModelDefs.Fit.LIZARD) {
            // Only the lizard fit gets this snout. It is inflated by 0.6 so it wraps outside the
            // muzzle.
            head.addOrReplaceChild("x_snout", CubeListBuilder.create()
                    .texOffs(64, 48).addBox(-3f, -6f, -10f, 6f, 3f, 6f, new CubeDeformation(0.6f)), PartPose.ZERO);
        }

        // gorget lip at the neckline
        body.addOrReplaceChild("x_gorget", CubeListBuilder.create()
                .texOffs(96, 16).addBox(-3.5f, -1.2f, -2.5f, 7f, 1.5f, 5f, new CubeDeformation(0.6f)),
                PartPose.ZERO);

        // leaf plates on the shoulders (two each, tilted outward)
        root.getChild("right_arm").addOrReplaceChild("x_leaf_r", CubeListBuilder.create()
                .texOffs(64, 16).addBox(ArmorModelDefs.p(fit, -4.8f, -4.2f, -4.8f, -3.6f), -3.4f, -3.5f, 6f, 2f, 7f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, 0.18f));
        // ArmorModelDefs.p picks one of four x starts according to the fit. The second leaf is
        // narrower, sits 1.8 lower and tilts more (0.26 against 0.18), which gives the plates a
        // stepped look.
        root.getChild("right_arm").addOrReplaceChild("x_leaf_r2", CubeListBuilder.create()
                .texOffs(64, 26).addBox(ArmorModelDefs.p(fit, -4.6f, -4.0f, -4.6f, -3.4f), -1.6f, -3.0f, 5f, 2f, 6f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, 0.26f));
        // The left leaves use the mirrored texture and negative z-rotations, so they tilt outward
        // on the other side. They also take their own x values from p, different from the right
        // side's.
        root.getChild("left_arm").addOrReplaceChild("x_leaf_l", CubeListBuilder.create()
                .texOffs(64, 16).mirror().addBox(ArmorModelDefs.p(fit, -1.2f, -1.8f, -1.2f, -2.4f), -3.4f, -3.5f, 6f, 2f, 7f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, -0.18f));
        root.getChild("left_arm").addOrReplaceChild("x_leaf_l2", CubeListBuilder.create()
                .texOffs(64, 26).mirror().addBox(ArmorModelDefs.p(fit, -0.4f, -1.0f, -0.4f, -1.6f), -1.6f, -3.0f, 5f, 2f, 6f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, -0.26f));

        // knee plates and toe caps over the boots
        float toeZ = ArmorModelDefs.p(fit, -4.4f, -4.4f, -4.4f, -3.4f);
        // The knee plates use a fixed position for every fit and only differ by their mirrored
        // texture. Only the toe caps depend on the fit, through toeZ: the first three fit values
        // give -4.4 and the fourth gives -3.4.
        root.getChild("right_leg").addOrReplaceChild("x_knee_r", CubeListBuilder.create()
                .texOffs(8, 32).addBox(-1.5f, 3.4f, -3.2f, 3f, 3f, 1f, new CubeDeformation(0.1f)), PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("x_knee_l", CubeListBuilder.create()
                .texOffs(8, 32).mirror().addBox(-1.5f, 3.4f, -3.2f, 3f, 3f, 1f, new CubeDeformation(0.1f)), PartPose.ZERO);
        // Each toe cap spans y 10.2 to 11.7 and is inflated by 0.15, which puts it low on the leg
        // over the boot.
        root.getChild("right_leg").addOrReplaceChild("x_toe_r", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-1.0f, 10.2f, toeZ, 2.0f, 1.5f, 2.0f, new CubeDeformation(0.15f)), PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("x_toe_l", CubeListBuilder.create()
                .texOffs(0, 32).mirror().addBox(-1.0f, 10.2f, toeZ, 2.0f, 1.5f, 2.0f, new CubeDeformation(0.15f)), PartPose.ZERO);

        // The texture is 128 by 64. The overlay offsets from 64 up in u use the right half of the
        // texture.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
