package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Samurai armor decorations added onto the base armor mesh for the given fit.
 * Head: shikoro neck plates, visor, maedate crest, horns and fukigashi. Torso:
 * do front/back plates, obi and kusazuri skirt plates. Shoulders: sode plates.
 * Legs: knee plates. Positions that depend on the fit go through {@code p()}.
 * Texture size 128x64.
 */
public final class SamuraiArmorDefs {
    private SamuraiArmorDefs() {}
    /**
     * Shared zero deformation: every decoration sits at its exact box size instead of being
     * inflated like the base armor layer.
     */
    private static final CubeDeformation NONE = new CubeDeformation(0);

    /**
     * Builds the base armor mesh for the fit and adds decoration children to its head, body, arm
     * and leg parts. The base mesh must already define all six child names used below.
     */
    public static LayerDefinition samurai(ArmorModelDefs.Fit fit) {
        MeshDefinition mesh = ArmorModelDefs.baseMesh(fit);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");
        PartDefinition rightArm = root.getChild("right_arm");
        PartDefinition leftArm = root.getChild("left_arm");
        PartDefinition rightLeg = root.getChild("right_leg");
        PartDefinition leftLeg = root.getChild("left_leg");

        // Tall-head fits start the helmet two units higher, so every head box is placed relative
        // to h. With h = -10 the first shikoro plate's top is at -4.5, and with h = -8 it is at
        // -2.5.
        float h = ArmorModelDefs.tallHead(fit) ? -10f : -8f; // head top Y

        // ---- Head ----
        // Two staggered shikoro (neck-guard) plates under the helmet brim,
        // the lower one wider.
        head.addOrReplaceChild("x_shikoro_1", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-5.5f, h + 5.5f, -2.5f, 11f, 2f, 8f, NONE), PartPose.ZERO);
        // Starts 1.9 below the first plate and half a unit wider on each side, so the lower plate
        // shows beneath the upper one.
        head.addOrReplaceChild("x_shikoro_2", CubeListBuilder.create().texOffs(0, 42)
                .addBox(-6.0f, h + 7.4f, -2.0f, 12f, 2f, 8f, NONE), PartPose.ZERO);
        // Visor plate across the brow.
        head.addOrReplaceChild("x_visor", CubeListBuilder.create().texOffs(40, 32)
                .addBox(-5f, h + 1.5f, -6f, 10f, 1f, 2f, NONE), PartPose.ZERO);
        // Maedate crest plate centred between the horn roots.
        head.addOrReplaceChild("x_maedate", CubeListBuilder.create().texOffs(64, 32)
                .addBox(-1.5f, h - 2.5f, -5.6f, 3f, 3f, 1f, NONE), PartPose.ZERO);
        // Horns rising from the front of the helmet, tilted outward.
        head.addOrReplaceChild("x_horn_r", CubeListBuilder.create().texOffs(72, 32)
                .addBox(-0.5f, -5f, -0.5f, 1f, 5f, 1f, NONE),
                PartPose.offsetAndRotation(-1.6f, h - 1.2f, -5.1f, 0f, 0f, -0.5f));
        // Mirrors the right horn's texture and negates its X offset and Z tilt, so both horns lean
        // outward symmetrically.
        head.addOrReplaceChild("x_horn_l", CubeListBuilder.create().texOffs(72, 32).mirror()
                .addBox(-0.5f, -5f, -0.5f, 1f, 5f, 1f, NONE),
                PartPose.offsetAndRotation(1.6f, h - 1.2f, -5.1f, 0f, 0f, 0.5f));
        // Small fukigashi flaps at the sides of the head.
        head.addOrReplaceChild("x_fuki_r", CubeListBuilder.create().texOffs(76, 32)
                .addBox(-5.9f, h + 2.5f, -4.5f, 1f, 3f, 2f, NONE), PartPose.ZERO);
        // Placed at X 4.9 so it spans 4.9 to 5.9, the mirror image of the right flap's -5.9 to
        // -4.9.
        head.addOrReplaceChild("x_fuki_l", CubeListBuilder.create().texOffs(76, 32).mirror()
                .addBox(4.9f, h + 2.5f, -4.5f, 1f, 3f, 2f, NONE), PartPose.ZERO);

        // ---- Torso: do cuirass — front/back armor plates. ----
        body.addOrReplaceChild("x_do_front", CubeListBuilder.create().texOffs(64, 38)
                .addBox(-4.5f, 0.5f, -3.3f, 9f, 9f, 1f, NONE), PartPose.ZERO);
        // The back plate spans Z 2.3 to 3.3, mirroring the front plate's -3.3 to -2.3 around the
        // body centre.
        body.addOrReplaceChild("x_do_back", CubeListBuilder.create().texOffs(84, 38)
                .addBox(-4.5f, 0.5f, 2.3f, 9f, 9f, 1f, NONE), PartPose.ZERO);
        // Obi sash around the waist.
        body.addOrReplaceChild("x_obi", CubeListBuilder.create().texOffs(64, 48)
                .addBox(-5f, 9.4f, -3f, 10f, 1f, 6f, NONE), PartPose.ZERO);

        // ---- Kusazuri — hanging skirt plates at the front, back and both sides. ----
        body.addOrReplaceChild("x_kusa_front", CubeListBuilder.create().texOffs(96, 48)
                .addBox(-4.5f, 10.4f, -3.4f, 9f, 5f, 1f, NONE), PartPose.ZERO);
        // Starts at Y 10.4, directly under the obi (9.4 plus its 1-unit height), and sits 0.1
        // further out than the do plates.
        body.addOrReplaceChild("x_kusa_back", CubeListBuilder.create().texOffs(96, 54)
                .addBox(-4.5f, 10.4f, 2.4f, 9f, 5f, 1f, NONE), PartPose.ZERO);
        
        // The side plates share one texture region, and the left plate mirrors it.
        body.addOrReplaceChild("x_kusa_r", CubeListBuilder.create().texOffs(104, 32)
                .addBox(-5.7f, 10.4f, -2.5f, 1f, 5f, 5f, NONE), PartPose.ZERO);
        // Spans X 4.7 to 5.7, the mirror of the right plate's -5.7 to -4.7.
        body.addOrReplaceChild("x_kusa_l", CubeListBuilder.create().texOffs(104, 32).mirror()
                .addBox(4.7f, 10.4f, -2.5f, 1f, 5f, 5f, NONE), PartPose.ZERO);

        // ---- Sode shoulder plates — a hanging plate and a top plate per
        // shoulder, the X position chosen per fit via p(). ----
        rightArm.addOrReplaceChild("x_sode_r", CubeListBuilder.create().texOffs(0, 52)
                .addBox(ArmorModelDefs.p(fit, -5.2f, -4.5f, -5.2f, -3.2f), -2f, -3f, 2f, 6f, 6f, NONE),
                PartPose.ZERO);
        // Uses the same fit-dependent X as the hanging plate, so the top plate stays aligned over
        // it. The top plate is 6 wide, against the hanging plate's 2.
        rightArm.addOrReplaceChild("x_sode_top_r", CubeListBuilder.create().texOffs(16, 52)
                .addBox(ArmorModelDefs.p(fit, -5.2f, -4.5f, -5.2f, -3.2f), -3.4f, -3f, 6f, 1f, 6f, NONE),
                PartPose.ZERO);
        // The left arm's X values are not the negated right-arm values. Each box's minimum X sets
        // its left edge, so mirroring a box of width w puts that edge at -(x + w). For example,
        // -5.2 with width 2 mirrors to 3.2.
        leftArm.addOrReplaceChild("x_sode_l", CubeListBuilder.create().texOffs(0, 52).mirror()
                .addBox(ArmorModelDefs.p(fit, 3.2f, 2.5f, 3.2f, 1.2f), -2f, -3f, 2f, 6f, 6f, NONE),
                PartPose.ZERO);
        // With width 6, the top plate's mirrored edge is -(x + 6). For example, -5.2 mirrors to
        // -0.8 and -3.2 mirrors to -2.8.
        leftArm.addOrReplaceChild("x_sode_top_l", CubeListBuilder.create().texOffs(16, 52).mirror()
                .addBox(ArmorModelDefs.p(fit, -0.8f, -1.5f, -0.8f, -2.8f), -3.4f, -3f, 6f, 1f, 6f, NONE),
                PartPose.ZERO);

        // ---- Knee plates on the front of each leg. ----
        rightLeg.addOrReplaceChild("x_knee_r", CubeListBuilder.create().texOffs(40, 35)
                .addBox(-2f, 3.5f, ArmorModelDefs.p(fit, -3.1f, -3.1f, -3.1f, -2.1f), 4f, 2f, 1f, NONE),
                PartPose.ZERO);
        // Both knees use the same fit-dependent Z and the same box, since the leg parts are
        // already placed side by side.
        leftLeg.addOrReplaceChild("x_knee_l", CubeListBuilder.create().texOffs(40, 35).mirror()
                .addBox(-2f, 3.5f, ArmorModelDefs.p(fit, -3.1f, -3.1f, -3.1f, -2.1f), 4f, 2f, 1f, NONE),
                PartPose.ZERO);

        // The 128x64 texture size must match the atlas that every texOffs above was laid out for.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
