/*
 * Builds the bafolk armor layer by taking the shared armor mesh from ArmorModelDefs.baseMesh and
 * adding extra cubes to its head, body, right arm, left arm and both legs. The fit chooses the
 * head height through ArmorModelDefs.tallHead and several box offsets through ArmorModelDefs.p.
 * The horns and leg plates are built in loops over side -1 (right) and 1 (left), and the left
 * copies are texture-mirrored. Every added part name starts with "x_", and addOrReplaceChild
 * replaces any child that already has the same name.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bafolk armor: head tusks, torso gorget/belt/buckle/loin cloths, right pauldrons, a left bracer and
 * knee/shin/hoof plates on each leg, added as extra parts on the shared armor mesh.
 */
public final class BafolkArmorDefs {
    private BafolkArmorDefs() {}

    public static LayerDefinition bafolk(ArmorModelDefs.Fit fit) {
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");
        // The horns anchor 0.4px below the head top, so they sit at y -9.6 on a tall head and at
        // -7.6 otherwise.
        float hy = ArmorModelDefs.tallHead(fit) ? -10f : -8f;

        // Tusks: a base cube, a shaft and a tip chained and tilted back, flared outward; mirrored on the left.
        float flare = 0.4f;
        // The Z roll is side * flare, which gives -0.4 rad for the right horn and +0.4 rad for the
        // left, so each horn tips away from the centre.
        for (int side : new int[]{-1, 1}) {
            boolean r = side < 0;
            PartDefinition horn = head.addOrReplaceChild(r ? "x_horn_r" : "x_horn_l",
                CubeListBuilder.create().texOffs(64, 0).mirror(!r)
                    .addBox(-1f, -2f, -1f, 2f, 2f, 2f, new CubeDeformation(0.4f)),
                PartPose.offsetAndRotation(side * 2.6f, hy + 0.4f, -0.5f, -0.5f, 0f, side * flare));
            // The base box spans y -2..0, so the shaft's -2 offset seats it on top of the base.
            // The tip's -4 offset then seats it on top of the shaft. The X tilts add up down the
            // chain: -0.5, -1.1 and -1.8 rad.
            PartDefinition shaft = horn.addOrReplaceChild("shaft",
                CubeListBuilder.create().texOffs(64, 4).mirror(!r)
                    .addBox(-1f, -4f, -1f, 2f, 4f, 2f, new CubeDeformation(0.1f)),
                PartPose.offsetAndRotation(0f, -2f, 0f, -0.6f, 0f, 0f));
            shaft.addOrReplaceChild("tip",
                CubeListBuilder.create().texOffs(72, 0).mirror(!r)
                    .addBox(-0.5f, -3f, -0.5f, 1f, 3f, 1f, new CubeDeformation(0.3f)),
                PartPose.offsetAndRotation(0f, -4f, 0f, -0.7f, 0f, 0f));
        }

        // Torso pieces, no offset.
        body.addOrReplaceChild("x_gorget",
            CubeListBuilder.create().texOffs(80, 0)
                .addBox(-4f, -1f, -2.5f, 8f, 2f, 5f, new CubeDeformation(0.5f)), PartPose.ZERO);
        body.addOrReplaceChild("x_belt",
            CubeListBuilder.create().texOffs(80, 8)
                .addBox(-4f, 9.6f, -2f, 8f, 2f, 4f, new CubeDeformation(0.8f)), PartPose.ZERO);
        // The buckle spans z -3.3..-2.3 at belt height, which sets it on the front of the belt.
        // The belt's front face sits at -2.8 once its 0.8 inflation is counted.
        body.addOrReplaceChild("x_buckle",
            CubeListBuilder.create().texOffs(84, 44)
                .addBox(-1f, 9.9f, -3.3f, 2f, 2f, 1f, new CubeDeformation(0.1f)), PartPose.ZERO);
        // Both cloths hang from y 11.4 to 17.4, just under the belt. The front one mirrors the
        // back one's z range, -3.3..-2.3 against 2.3..3.3.
        body.addOrReplaceChild("x_loin_f",
            CubeListBuilder.create().texOffs(104, 8)
                .addBox(-3f, 11.4f, -3.3f, 6f, 6f, 1f, new CubeDeformation(0f)), PartPose.ZERO);
        body.addOrReplaceChild("x_loin_b",
            CubeListBuilder.create().texOffs(104, 15)
                .addBox(-3f, 11.4f, 2.3f, 6f, 6f, 1f, new CubeDeformation(0f)), PartPose.ZERO);

        // Three stacked plate tiers on the right shoulder, each splayed a little further outward.
        PartDefinition rightArm = root.getChild("right_arm");
        // The tiers step down in y (-3.6, -1.7, 0.2) and shrink in width (6, 5, 4). Each is rolled
        // further outward (0.12, 0.20, 0.28 rad), which makes the stack splay.
        rightArm.addOrReplaceChild("x_pauldron_r1",
            CubeListBuilder.create().texOffs(64, 16)
                .addBox(ArmorModelDefs.p(fit, -5f, -4.4f, -5f, -3.8f), -3.6f, -3f, 6f, 2f, 6f, new CubeDeformation(0.1f)),
            PartPose.rotation(0f, 0f, 0.12f));
        rightArm.addOrReplaceChild("x_pauldron_r2",
            CubeListBuilder.create().texOffs(64, 24)
                .addBox(ArmorModelDefs.p(fit, -4.6f, -4f, -4.6f, -3.4f), -1.7f, -2.5f, 5f, 2f, 5f, new CubeDeformation(0.1f)),
            PartPose.rotation(0f, 0f, 0.20f));
        rightArm.addOrReplaceChild("x_pauldron_r3",
            CubeListBuilder.create().texOffs(64, 31)
                .addBox(ArmorModelDefs.p(fit, -4.2f, -3.6f, -4.2f, -3f), 0.2f, -2f, 4f, 2f, 4f, new CubeDeformation(0.1f)),
            PartPose.rotation(0f, 0f, 0.28f));
        // The bracer covers y 4.5 to 9.5, the lower half of the arm.
        root.getChild("left_arm")
            .addOrReplaceChild("x_bracer_l",
                CubeListBuilder.create().texOffs(88, 24).mirror()
                    .addBox(ArmorModelDefs.p(fit, -1.5f, -2f, -1.5f, -2.5f), 4.5f, -2.5f, 5f, 5f, 5f, new CubeDeformation(0.15f)),
                PartPose.ZERO);

        // Knee, shin and hoof plates on the front plane of each leg; mirrored on the left.
        float front = ArmorModelDefs.p(fit, -3.1f, -3.1f, -3.1f, -2.1f);
        // All three plates hang off the same front plane. The knee sits 0.3px in front of the shin
        // and the hoof 0.5px in front of it, so the plates layer front to back rather than
        // overlapping.
        for (int side : new int[]{-1, 1}) {
            boolean r = side < 0;
            PartDefinition leg = root.getChild(r ? "right_leg" : "left_leg");
            leg.addOrReplaceChild(r ? "x_knee_r" : "x_knee_l",
                CubeListBuilder.create().texOffs(76, 40).mirror(!r)
                    .addBox(-1.5f, 2.6f, front - 0.3f, 3f, 2f, 1f, new CubeDeformation(0.1f)), PartPose.ZERO);
            leg.addOrReplaceChild(r ? "x_shin_r" : "x_shin_l",
                CubeListBuilder.create().texOffs(64, 40).mirror(!r)
                    .addBox(-2f, 4.4f, front, 4f, 6f, 1f, new CubeDeformation(0.1f)), PartPose.ZERO);
            leg.addOrReplaceChild(r ? "x_hoof_r" : "x_hoof_l",
                CubeListBuilder.create().texOffs(64, 48).mirror(!r)
                    .addBox(-2f, 10.2f, front - 0.5f, 4f, 2f, 2f, new CubeDeformation(0.2f)), PartPose.ZERO);
        }
        // The texture is 128x64 because the added parts use UVs from x 64 up to x 110.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
