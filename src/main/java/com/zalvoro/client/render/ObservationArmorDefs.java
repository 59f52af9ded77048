package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Observation armor layer: grafts a crest, cheek fins, a halo ring, a gorget,
 * wings, pauldrons, knee plates and toe guards onto the shared base mesh
 * ({@link ArmorModelDefs#baseMesh}).
 */
public final class ObservationArmorDefs {

    private ObservationArmorDefs() {}

    /** Tilt of the wings about z. */
    private static final float WING_LIFT = 0.45F;
    /** Sweep of the wings about y. */
    private static final float WING_SWEEP = 0.45F;

    /**
     * Builds the observation layer on the base mesh for the given fit. Every added part carries an
     * "x_" name, and addOrReplaceChild replaces any child of the same name, so a base part with
     * one of these names would be overwritten.
     */
    public static LayerDefinition observation(ArmorModelDefs.Fit fit) {
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");

        // top of the head, raised for fits with a taller skull
        float hy = ArmorModelDefs.tallHead(fit) ? -10.0F : -8.0F;
        head.addOrReplaceChild("x_crest", CubeListBuilder.create()
                .texOffs(64, 13).addBox(-0.5F, hy - 2.6F, -4.6F, 1.0F, 6.0F, 7.0F),
                PartPose.ZERO);
        // cheek fins on both sides of the head
        head.addOrReplaceChild("x_cheek_r", CubeListBuilder.create()
                .texOffs(80, 13).addBox(-5.4F, hy + 3.0F, -4.4F, 1.0F, 4.0F, 5.0F),
                PartPose.ZERO);
        head.addOrReplaceChild("x_cheek_l", CubeListBuilder.create()
                .texOffs(80, 13).mirror().addBox(4.4F, hy + 3.0F, -4.4F, 1.0F, 4.0F, 5.0F),
                PartPose.ZERO);
        // the halo: an octagon of eight segments behind the head, each one
        // the side length of an octagon with inner radius r
        PartDefinition halo = head.addOrReplaceChild("x_halo",
                CubeListBuilder.create(), PartPose.offset(0.0F, hy + 3.0F, 5.4F));
        final float r = 5.0F;
        // Side length of a regular octagon with inner radius r. With r = 5, seg = 10 · tan(22.5°)
        // ≈ 4.14, so the eight bars meet at their corners.
        float seg = 2.0F * r * (float) Math.tan(Math.PI / 8);
        for (int k = 0; k < 8; k++) {
            // Each bar is centred on x at distance r from the halo pivot and turned k · 45° about
            // z. Names x_halo0..x_halo7 sit under the x_halo part, not beside it, so they don't
            // clash with it.
            halo.addOrReplaceChild("x_halo" + k, CubeListBuilder.create()
                            .texOffs(92, 13).addBox(-seg / 2, -r - 0.4F, -0.4F, seg, 0.8F, 0.8F),
                    PartPose.rotation(0, 0, k * (float) Math.PI / 4));
        }
        // The snout cover is added only for the LIZARD fit. Other fits get no x_snout part.
        if (fit == ArmorModelDefs.Fit.LIZARD) {
            // snout cover for the lizard head
            head.addOrReplaceChild("x_snout", CubeListBuilder.create()
                    .texOffs(64, 0).addBox(-3, -6, -10, 6, 3, 6, new CubeDeformation(0.6F)),
                    PartPose.ZERO);
        }

        body.addOrReplaceChild("x_gorget", CubeListBuilder.create().texOffs(96, 31)
                        .addBox(-3.5F, -1.4F, -2.5F, 7, 1.5F, 5, new CubeDeformation(0.65F)),
                PartPose.ZERO);

        // each wing is authored for one side and mirrored for the other
        wing(body, "x_wing_right", -1);
        // Side -1 builds the right wing and +1 the left. The sign flips the box direction, the
        // offset and both rotations.
        wing(body, "x_wing_left", 1);

        // pauldrons ride the arm parts so they follow the arm swing
        root.getChild("right_arm").addOrReplaceChild("x_pauldron_r",
                CubeListBuilder.create()
                        .texOffs(88, 0).addBox(ArmorModelDefs.p(fit, -5.4F, -4.7F, -5.4F, -4.0F), -3.9F, -4.0F, 7, 5, 8, new CubeDeformation(0.1F)),
                PartPose.ZERO);
        root.getChild("left_arm").addOrReplaceChild("x_pauldron_l",
                CubeListBuilder.create()
                        .texOffs(88, 0).mirror().addBox(ArmorModelDefs.p(fit, -1.6F, -2.3F, -1.6F, -3.0F), -3.9F, -4.0F, 7, 5, 8, new CubeDeformation(0.1F)),
                PartPose.ZERO);
        // knee plates and toe guards
        float toeZ = ArmorModelDefs.p(fit, -4.6F, -4.6F, -4.6F, -3.6F);
        root.getChild("right_leg").addOrReplaceChild("x_knee_r", CubeListBuilder.create()
                        .texOffs(8, 32).addBox(-1.5F, 3.6F, -3.3F, 3, 2.5F, 1, new CubeDeformation(0.1F)),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("x_knee_l", CubeListBuilder.create()
                        .texOffs(8, 32).mirror().addBox(-1.5F, 3.6F, -3.3F, 3, 2.5F, 1, new CubeDeformation(0.1F)),
                PartPose.ZERO);
        root.getChild("right_leg").addOrReplaceChild("x_toe_r", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.0F, 9.7F, toeZ, 2, 2, 2, new CubeDeformation(0.2F)),
                PartPose.ZERO);
        root.getChild("left_leg").addOrReplaceChild("x_toe_l", CubeListBuilder.create()
                        .texOffs(0, 32).mirror().addBox(-1.0F, 9.7F, toeZ, 2, 2, 2, new CubeDeformation(0.2F)),
                PartPose.ZERO);

        // The texture is 128×64 pixels, so every texOffs above must stay within that sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * The bar sits on the body; the plumes are its child, so they inherit the sweep and lift. Side
     * must be nonzero, since 0 would produce an unrotated wing centred on the body.
     */
    private static void wing(PartDefinition body, String name, int side) {
        // the wing bar, extending outward from the back
        CubeListBuilder bar = CubeListBuilder.create();
        if (side > 0) bar.mirror();
        final float len = 14.0F;
        // The box starts at the pivot and runs outward, toward -x for the right wing and +x for
        // the left.
        bar.texOffs(64, 27).addBox(side < 0 ? -len : 0, -0.6F, 0, len, 1.2F, 1.2F);
        PartDefinition wing = body.addOrReplaceChild(name, bar, PartPose.offsetAndRotation(
                side * 2.5F, 2.5F, 2.8F, 0, -side * WING_SWEEP, -side * WING_LIFT));
        // the plumage hanging below the bar
        CubeListBuilder plumes = CubeListBuilder.create();
        if (side > 0) plumes.mirror();
        float pl = 14.0F;
        plumes.texOffs(64, 31)
                .addBox(side < 0 ? -pl : 0, 0.6F, -0.3F, pl, 12, 2,
                        // thinned in depth
                        new CubeDeformation(0, 0, -0.9F));
        wing.addOrReplaceChild("x_plumes", plumes, PartPose.ZERO);
    }
}
