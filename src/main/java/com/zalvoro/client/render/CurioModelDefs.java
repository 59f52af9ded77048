package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions of the small worn accessories (rings, bracelets, amulets, necklaces, circlets
 * and the scalpel gloves). Every layer is baked into a HumanoidModel by AccessoryRenderer, so each
 * one holds the seven humanoid parts; the accessory cubes sit on the part they follow and every
 * other part stays empty. A variant and its base share one texture, so both use the same texOffs.
 */
public final class CurioModelDefs {

    private CurioModelDefs() {}

    /**
     * The seven humanoid parts, empty, at the player's pivots. Slim builds pivot the arms half a
     * unit lower, as the slim player arm does. Shared by the other curio defs classes.
     */
    static MeshDefinition humanoid(boolean slim) {
        // HumanoidModel looks up these seven names when baking, so a layer missing any of them
        // fails to bake.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float armY = slim ? 2.5f : 2f;
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5f, armY, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5f, armY, 0f));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(1.9f, 12f, 0f));
        return mesh;
    }

    /** Width of the arm box: 3 for slim arms, 4 otherwise. */
    static float armWidth(boolean slim) {
        // Arm accessories span this full width, so it must match the wearer's arm.
        return slim ? 3f : 4f;
    }

    /** Left edge (lowest x) of the arm box in the arm's own space, for the right or left arm. */
    static float armX(boolean slim, boolean right) {
        // Right arms grow toward -x from the pivot, left arms toward +x: wide -3..1 / -1..3, slim
        // -2..1 / -1..2.
        return right ? (slim ? -2f : -3f) : -1f;
    }

    /** A ring on each hand: a thin band near the fingers with a gem on the outer side (32x32). */
    public static LayerDefinition ring(boolean slim) {
        MeshDefinition mesh = humanoid(slim);
        PartDefinition root = mesh.getRoot();
        float w = armWidth(slim);
        for (boolean right : new boolean[]{true, false}) {
            float x0 = armX(slim, right);
            // The gem sits on the outer face: -x for the right hand, +x for the left.
            float gemX = right ? x0 - 0.9f : x0 + w - 0.1f;
            // For wide arms, the right gem spans x -3.9..-2.9 and the left 2.9..3.9, mirror
            // images, each just outside the band. y 8.6 puts the band near the hand end of the arm
            // box, which runs y -2..10.
            root.getChild(right ? "right_arm" : "left_arm").addOrReplaceChild("ring", CubeListBuilder.create()
                    .mirror(!right)
                    .texOffs(0, 0).addBox(x0, 8.6f, -2f, w, 1f, 4f, new CubeDeformation(0.12f))
                    .texOffs(0, 6).addBox(gemX, 8.6f, -0.5f, 1f, 1f, 1f, new CubeDeformation(0.1f)),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** A bracelet on each wrist: a band around the arm with a bead on the outer side (32x32). */
    public static LayerDefinition bracelet(boolean slim) {
        MeshDefinition mesh = humanoid(slim);
        PartDefinition root = mesh.getRoot();
        float w = armWidth(slim);
        for (boolean right : new boolean[]{true, false}) {
            float x0 = armX(slim, right);
            // The bead sits 0.2 off the band's outer face. On wide arms that is x -4.2..-3.2 on
            // the right and 3.2..4.2 on the left, clear of the band's 0.3 inflation.
            float beadX = right ? x0 - 1.2f : x0 + w + 0.2f;
            root.getChild(right ? "right_arm" : "left_arm").addOrReplaceChild("bracelet", CubeListBuilder.create()
                    .mirror(!right)
                    .texOffs(0, 0).addBox(x0, 6f, -2f, w, 2f, 4f, new CubeDeformation(0.3f))
                    .texOffs(0, 7).addBox(beadX, 6.5f, -1f, 1f, 1f, 2f, new CubeDeformation(0.1f)),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** An amulet: a cord around the neck, a short chain and a pendant with a gem (32x32). */
    public static LayerDefinition amulet() {
        MeshDefinition mesh = humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        body.addOrReplaceChild("amulet", cord()
                .texOffs(0, 6).addBox(-0.5f, 1f, -2.5f, 1f, 2.5f, 0.4f)
                .texOffs(0, 10).addBox(-1.5f, 3.3f, -2.8f, 3f, 3f, 0.8f)
                .texOffs(10, 10).addBox(-0.5f, 4.3f, -3.2f, 1f, 1f, 0.5f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** A necklace: the neck cord with three fangs hanging in a shallow V (32x32). */
    public static LayerDefinition necklace() {
        MeshDefinition mesh = humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        CubeListBuilder b = cord();
        // The middle fang hangs lowest, the two side ones a little higher.
        float[][] fangs = {{-2.3f, 1.0f}, {-0.4f, 1.6f}, {1.5f, 1.0f}};
        // Each pair is a fang's left x and top y. The 0.8-wide fangs centre on x -1.9, 0 and 1.9,
        // symmetric about the chest.
        for (float[] f : fangs) {
            b.texOffs(0, 6).addBox(f[0], f[1], -2.6f, 0.8f, 1.8f, 0.5f);
        }
        body.addOrReplaceChild("necklace", b, PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** A star pendant: the neck cord, a chain and a four-pointed star with a centre stone (32x32). */
    public static LayerDefinition star() {
        MeshDefinition mesh = humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        body.addOrReplaceChild("star", cord()
                .texOffs(0, 6).addBox(-0.5f, 1f, -2.5f, 1f, 2f, 0.4f)
                .texOffs(0, 10).addBox(-0.5f, 3f, -2.8f, 1f, 4f, 0.6f)
                .texOffs(4, 10).addBox(-2f, 4.5f, -2.8f, 4f, 1f, 0.6f)
                .texOffs(0, 16).addBox(-0.75f, 4.25f, -3.1f, 1.5f, 1.5f, 0.4f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    /** The cord ring around the neck shared by the amulet, the necklace and the star. */
    private static CubeListBuilder cord() {
        // A ring one unit high at the very top of the torso, inflated 0.3 so it clears the body
        // surface.
        return CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, 0f, -2f, 8f, 1f, 4f, new CubeDeformation(0.3f));
    }

    /**
     * A circlet: a band around the brow with a gem on the forehead (32x32). The {@code over}
     * build is inflated to sit over a worn helmet.
     */
    public static LayerDefinition circlet(boolean over) {
        MeshDefinition mesh = humanoid(false);
        PartDefinition head = mesh.getRoot().getChild("head");
        float grow = over ? 1.2f : 0.35f;
        // The gem sits just in front of the band, wherever the band's front face lands.
        float gemZ = -4f - grow - 0.55f;
        // At grow 0.35 the band's front face is at z -4.35 and the gem spans -4.9..-4.3, sunk 0.05
        // into it. The over build moves both by the same 0.85.
        head.addOrReplaceChild("circlet", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, -7f, -4f, 8f, 1f, 8f, new CubeDeformation(grow))
                .texOffs(0, 10).addBox(-1f, -7.6f, gemZ, 2f, 2f, 0.6f),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * The Ripper's gloves: a glove over each hand with three scalpel blades jutting from the
     * fingers (32x32).
     */
    public static LayerDefinition scalpelGloves(boolean slim) {
        // Pass the wearer's slim flag so the arm pivot and the cube width both match the arm.
        MeshDefinition mesh = humanoid(slim);
        PartDefinition root = mesh.getRoot();
        float w = armWidth(slim);
        for (boolean right : new boolean[]{true, false}) {
            float x0 = armX(slim, right);
            CubeListBuilder b = CubeListBuilder.create().mirror(!right)
                    .texOffs(0, 0).addBox(x0, 6f, -2f, w, 4f, 4f, new CubeDeformation(0.3f));
            // Three blades spread across the width of the hand, on its front edge.
            for (int i = 0; i < 3; i++) {
                // Blade centres fall at 15%, 50% and 85% of the hand width. For the wide right
                // hand (x0 -3, w 4) that gives x -2.4, -1 and 0.4.
                float bx = x0 + w * (0.15f + 0.35f * i) - 0.25f;
                // The blades start at y 10, the end of the arm box, and jut 3 below it.
                b.texOffs(0, 9).addBox(bx, 10f, -2.2f, 0.5f, 3f, 0.8f);
            }
            root.getChild(right ? "right_arm" : "left_arm").addOrReplaceChild("gloves", b, PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 32, 32);
    }
}
