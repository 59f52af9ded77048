/*
 * Adds the Doom Lord armour pieces to the shared armour base mesh for a given body fit, then bakes
 * the result as a 128x64 layer. Head, body, arms and legs come from ArmorModelDefs.baseMesh, and
 * each added part hangs under one of them with an "x_" name, so it follows that limb's pose.
 * Because addOrReplaceChild is used, building onto the same mesh again replaces pieces instead of
 * duplicating them. The crown height and the snout plate depend on the fit, and the pauldron
 * offsets are picked per fit through ArmorModelDefs.p.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class DoomLordArmorDefs {
    /**
     * Only static builders live here, so the class is never instantiated.
     */
    private DoomLordArmorDefs() {}

    public static LayerDefinition doomLord(ArmorModelDefs.Fit fit) {
        // Armour shell for the Doom Lord look: crown, back spines, cape, spiked pauldrons and knee guards
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        var root = mesh.getRoot();
        var head = root.getChild("head");
        var body = root.getChild("body");

        // For a tall head, top is -10, so the crown band spans y -12.2 to -10.2 and the centre
        // spike reaches -16.2.
        float top = ArmorModelDefs.tallHead(fit) ? -10f : -8f; // sit on the (tall) cranium

        // Greater crown + jewel gem
        var crown = head.addOrReplaceChild("x_crown", CubeListBuilder.create()
                .texOffs(88, 0).addBox(-5f, top - 2.2f, -5f, 10f, 2f, 10f)
                .texOffs(64, 12).addBox(-0.6f, top - 6.2f, -5.2f, 1.2f, 4f, 1f)
                .texOffs(69, 12).addBox(-3.4f, top - 5.2f, -5.2f, 1.2f, 3f, 1f)
                .texOffs(69, 12).addBox(2.2f, top - 5.2f, -5.2f, 1.2f, 3f, 1f)
                .texOffs(69, 12).addBox(-5.2f, top - 5.2f, -0.6f, 1f, 3f, 1.2f)
                .texOffs(69, 12).addBox(4.2f, top - 5.2f, -0.6f, 1f, 3f, 1.2f),
                PartPose.ZERO);
        // The gem is a child of the crown, and z -5.35 puts its front just ahead of the band's
        // front face at -5.
        crown.addOrReplaceChild("x_gem", CubeListBuilder.create()
                .texOffs(74, 12).addBox(-0.6f, top - 1.8f, -5.35f, 1.2f, 1.2f, 0.3f), PartPose.ZERO);

        // Lizard snout plating on the snout variant
        if (fit == ArmorModelDefs.Fit.LIZARD) {
            // The 0.6 deformation grows the 6x3x6 plate outward on every side.
            head.addOrReplaceChild("x_snout", CubeListBuilder.create()
                    .texOffs(64, 0).addBox(-3f, -6f, -10f, 6f, 3f, 6f, new CubeDeformation(0.6f)),
                    PartPose.ZERO);
        }

        // Six outward spines up the back
        float[][] spine = {{-1.5f, -0.5f}, {1.5f, 0.5f}, {-3f, -1f}, {3f, 1f}, {-3.5f, -1.45f}, {3.5f, 1.45f}};
        // Each pair is {x offset, z roll}, and the pairs mirror left and right; the wider ones
        // lean more steeply, so index 4 sits 3.5 left and rolls -1.45.
        for (int i = 0; i < spine.length; i++) {
            // Each blade rises 9 above its pivot at y 2, z 2.6, and the -0.35 x tilt leans it
            // back.
            body.addOrReplaceChild("x_blade" + i, CubeListBuilder.create()
                    .texOffs(96, 18).addBox(-0.4f, -9f, -0.8f, 0.8f, 9f, 1.6f),
                    PartPose.offsetAndRotation(spine[i][0], 2f, 2.6f, -0.35f, 0f, spine[i][1]));
        }

        // Cape hanging from the back
        body.addOrReplaceChild("x_cape", CubeListBuilder.create()
                .texOffs(102, 13).addBox(-5f, 0f, 0f, 10f, 11f, 0f),
                PartPose.offsetAndRotation(0f, 0.5f, 3.1f, 0.1f, 0f, 0f));

        // Pauldrons with spikes, set well out over each shoulder
        for (int side : new int[]{-1, 1}) {
            // A side of -1 means the right arm, and only the left pad is mirrored.
            boolean right = side < 0;
            var pad = CubeListBuilder.create().texOffs(64, 18);
            if (!right) pad.mirror();
            // The four per-fit values go to ArmorModelDefs.p, which sets where the 6-wide pad sits
            // over each arm.
            float armX = right ? ArmorModelDefs.p(fit, -4.867f, -4.2f, -4.867f, -3.533f)
                    : ArmorModelDefs.p(fit, -1.133f, -1.8f, -1.133f, -2.467f);
            pad.addBox(armX, -3.386f, -3.5f, 6f, 4f, 7f, new CubeDeformation(0.1f));
            // The variable "arm" holds the pauldron part, so the spikes below are children of the
            // pad.
            var arm = root.getChild(right ? "right_arm" : "left_arm")
                    .addOrReplaceChild(right ? "x_pauldron_r" : "x_pauldron_l", pad, PartPose.ZERO);
            for (int s = 0; s < 2; s++) {
                // armX + 3 is the pad's centre, and the two spikes step outward by 0.5 and 1.7.
                // They tilt 0.45 and 0.8 rad away from the body, one toward the front (z -1.5) and
                // one toward the back (z 1.5).
                arm.addOrReplaceChild("x_spike" + s, CubeListBuilder.create()
                        .texOffs(90, 18).addBox(-0.5f, -5f, -0.5f, 1f, 5f, 1f),
                        PartPose.offsetAndRotation(armX + 3f + side * (0.5f + s * 1.2f), -3.2f, -1.5f + s * 3f,
                                0f, 0f, side * (0.45f + s * 0.35f)));
            }
        }

        // Knee greaves (front only)
        for (int side : new int[]{-1, 1}) {
            var greave = CubeListBuilder.create();
            // Only the left greave is mirrored; both legs get the same plate and knee boss.
            if (side > 0) greave.mirror();
            greave.texOffs(0, 32).addBox(-2.4f, 3.5f, -2.9f, 4.8f, 2.5f, 0.6f)
                    .texOffs(12, 32).addBox(-0.5f, 3.2f, -3.9f, 1f, 1.5f, 1.2f); // knee boss
            root.getChild(side < 0 ? "right_leg" : "left_leg")
                    .addOrReplaceChild(side < 0 ? "x_knee_r" : "x_knee_l", greave, PartPose.ZERO);
        }

        // The 128x64 size sets how the texOffs values above map onto the armour texture.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
