package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Archangel armor set, built over the shared armor mesh: a cross crest and a halo ring on the helmet,
 * flame wings on the back, spaulders on the shoulders, toe caps on the boots and a chest gem.
 */
public final class ArchangelArmorDefs {

    /**
     * Holds static definitions only; no instances are made.
     */
    private ArchangelArmorDefs() {}

    /** Settle angle of the wings (radians, about Z). */
    private static final float WING_LIFT = 0.42f;
    /** Sweep of the wings (radians, about Y). */
    private static final float WING_SWEEP = 0.35f;

    /**
     * Builds one armor layer for the given fit; every added part uses an "x_" name so it cannot
     * replace a part of the shared base mesh.
     */
    public static LayerDefinition archangel(ArmorModelDefs.Fit fit) {
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");

        // Fits with a taller head shell put the helm rim higher.
        float hy = ArmorModelDefs.tallHead(fit) ? -10f : -8f; // helm rim Y relative to head origin

        // Upright cross crest on top of the helm.
        head.addOrReplaceChild("x_crest",
                CubeListBuilder.create().texOffs(114, 2)
                        .addBox(-0.5f, hy - 2.5f, -5f, 1f, 6f, 6f),
                PartPose.ZERO);

        // Halo ring: a pivot node above the crest holding eight thin bars arranged in a circle.
        PartDefinition halo = head.addOrReplaceChild("x_halo", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0f, hy - 3.5f, 0.5f, -0.22f, 0f, 0f)); // slight forward pitch
        float r = 4.8f;
        // Bar length is 2*r*tan(pi/8) so the eight bars meet edge to edge: with r = 4.8 that is
        // about 9.6 * 0.414 ≈ 3.98 units per bar.
        float seg = 2f * r * (float) Math.tan(Math.PI / 8);                       // 8 bars, no gap
        // Eight bars at k*pi/4 radians about Y cover the full circle; each box sits at z = r - 0.4
        // so its 0.8-thick middle lies on the ring radius.
        for (int k = 0; k < 8; k++) {
            halo.addOrReplaceChild("x_halo" + k,
                    CubeListBuilder.create().texOffs(114, 0)
                            .addBox(-seg / 2f, -0.4f, r - 0.4f, seg, 0.8f, 0.8f),
                    PartPose.rotation(0f, k * (float) Math.PI / 4f, 0f));
        }

        // Lizards get a snout cover.
        if (fit == ArmorModelDefs.Fit.LIZARD) {
            // Inflated by 0.6 so the cover sits just outside the snout it wraps.
            head.addOrReplaceChild("x_snout",
                    CubeListBuilder.create().texOffs(64, 0).addBox(-3f, -6f, -10f, 6f, 3f, 6f, new CubeDeformation(0.6f)),
                    PartPose.ZERO);
        }

        // Small flat gem on the chest.
        body.addOrReplaceChild("x_gem",
                CubeListBuilder.create().texOffs(100, 18).addBox(0.5f, 3f, -2.7f, 3f, 1.5f, 0f),
                PartPose.ZERO);

        // Flame wings from the shoulder blades.
        wing(body, "x_wing_right", -1);
        // side +1 mirrors the cubes and flips both rotations, so the two wings stay symmetric.
        wing(body, "x_wing_left", 1);

        // Spaulders on the shoulders and toe caps on the boots; p(fit, ...) picks the per-fit offset.
        root.getChild("right_arm").addOrReplaceChild("x_pauldron_r",
                CubeListBuilder.create().texOffs(88, 0).addBox(ArmorModelDefs.p(fit, -4.867f, -4.2f, -4.867f, -3.533f), -3.386f, -3.5f, 6f, 4f, 7f, new CubeDeformation(0.1f)),
                PartPose.ZERO);
        // The mirrored builder flips the texture; the X origin differs from the right spaulder so
        // the shape reflects across the arm.
        root.getChild("left_arm").addOrReplaceChild("x_pauldron_l",
                CubeListBuilder.create().texOffs(88, 0).mirror().addBox(ArmorModelDefs.p(fit, -1.133f, -1.8f, -1.133f, -2.467f), -3.386f, -3.5f, 6f, 4f, 7f, new CubeDeformation(0.1f)),
                PartPose.ZERO);
        // The last p(...) argument moves the toe cap back one unit for that fit only.
        root.getChild("right_leg").addOrReplaceChild("x_toe_r",
                CubeListBuilder.create().texOffs(0, 32).addBox(-1f, 9.7f, ArmorModelDefs.p(fit, -4.6f, -4.6f, -4.6f, -3.6f), 2f, 2f, 2f,
                        new CubeDeformation(0.2f)),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("x_toe_l",
                CubeListBuilder.create().texOffs(0, 32).mirror().addBox(-1f, 9.7f, ArmorModelDefs.p(fit, -4.6f, -4.6f, -4.6f, -3.6f), 2f, 2f, 2f,
                        new CubeDeformation(0.2f)),
                PartPose.ZERO);

        // The 128x64 atlas must match the texture the armor is drawn with, or texOffs regions land
        // on the wrong pixels.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /** One wing: three plates with a flame overlay, pivoted on the body and angled out by {@link #WING_LIFT}
     *  and {@link #WING_SWEEP}. {@code side} -1 = right (toward -X), +1 = left (mirrored). */
    private static void wing(PartDefinition body, String name, int side) {
        // mirror() must be set before the addBox calls, because it only affects cubes added after
        // it.
        CubeListBuilder plates = CubeListBuilder.create();
        if (side > 0) plates.mirror();
        plates
                .texOffs(64, 12).addBox(side < 0 ? -16f : 0f, -3f, 0f, 16f, 5f, 1.2f)       // base plate
                .texOffs(100, 12).addBox(side < 0 ? -18.5f : 14.5f, -6f, 0.1f, 4f, 4f, 1f)  // tip cap
                .texOffs(64, 20).addBox(side < 0 ? -12f : 1f, 2f, 0.1f, 11f, 4f, 1f);       // lower plate
        // Pivot at the shoulder blade.
        PartDefinition wing = body.addOrReplaceChild(name, plates,
                PartPose.offsetAndRotation(side * 2.5f, 2.5f, 2.8f, 0f, -side * WING_SWEEP, -side * WING_LIFT));
        // Flat flame overlay below the plates.
        wing.addOrReplaceChild("x_flame",
                CubeListBuilder.create().texOffs(64, 26)
                        .addBox(side < 0 ? -19f : 1f, 2f, 0.6f, 18f, 9f, 0f),
                PartPose.ZERO);
    }
}
