package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bone/cube definitions for the lich ({@link LichModel}): a tall hooded skeleton in a robe that
 * hangs clear of the ground, with a crown and an orbit of four gems circling its chest.
 */
public final class LichModelDefs {

    /**
     * Holds only static layer builders and is never instantiated.
     */
    private LichModelDefs() {}

    /** Number of gems on the orbit; {@link LichModel} looks them up as gem_0..gem_3. */
    static final int GEMS = 4;

    /** The lich layer, 128×64 texture. */
    public static LayerDefinition lich() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Torso from y -6 to 8, with a rib plate over the chest.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-5.0f, 0.0f, -3.0f, 10, 14, 6)
                .texOffs(32, 16).addBox(-4.0f, 2.0f, -3.6f, 8, 7, 1),
                PartPose.offset(0.0f, -6.0f, 0.0f));

        // Skull under a deep hood; the crown sits on the hood.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -8.0f, -4.0f, 8, 8, 8)
                .texOffs(32, 0).addBox(-4.5f, -8.5f, -4.5f, 9, 9, 9, new CubeDeformation(0.25f)),
                PartPose.ZERO);
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(68, 0).addBox(-3.0f, 0.0f, -4.0f, 6, 2, 5),
                PartPose.offset(0.0f, -1.0f, 0.0f));
        // The ring spans y -11 to -9, just above the hood's top at -8.75 (-8.5 less the 0.25
        // inflation). The three points sit at z -4.8, ahead of the ring's front face at -4.5.
        head.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(68, 8).addBox(-4.5f, -11.0f, -4.5f, 9, 2, 9)
                .texOffs(104, 8).addBox(-0.5f, -13.0f, -4.8f, 1, 2, 1)
                .texOffs(104, 8).addBox(-3.5f, -12.5f, -4.8f, 1, 1, 1)
                .texOffs(104, 8).addBox(2.5f, -12.5f, -4.8f, 1, 1, 1),
                PartPose.ZERO);

        // Long bony arms in wide sleeves.
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(52, 16).addBox(-3.0f, -2.0f, -2.5f, 4, 8, 5)
                .texOffs(70, 16).addBox(-2.0f, 6.0f, -1.0f, 2, 10, 2),
                PartPose.offset(-6.0f, 2.0f, 0.0f));
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(52, 16).mirror().addBox(-1.0f, -2.0f, -2.5f, 4, 8, 5)
                .texOffs(70, 16).mirror().addBox(0.0f, 6.0f, -1.0f, 2, 10, 2),
                PartPose.offset(6.0f, 2.0f, 0.0f));

        // The robe hangs from the waist to just above the ground, with ragged tatters at its hem.
        PartDefinition robe = root.addOrReplaceChild("robe", CubeListBuilder.create()
                .texOffs(0, 36).addBox(-5.5f, 0.0f, -3.5f, 11, 13, 7),
                PartPose.offset(0.0f, 8.0f, 0.0f));
        // The robe pivots at y 8, the bottom of the torso (pivot -6 plus box height 14). Its box
        // is 13 tall, so offset 13 puts the tatters at its lower edge, and they hang 3 below it.
        robe.addOrReplaceChild("tatters", CubeListBuilder.create()
                .texOffs(36, 36).addBox(-5.0f, 0.0f, -3.0f, 10, 3, 6),
                PartPose.offset(0.0f, 13.0f, 0.0f));

        // Gems circling the chest, each one radius out and a quarter turn apart.
        PartDefinition orbit = root.addOrReplaceChild("orbit", CubeListBuilder.create(),
                PartPose.offset(0.0f, 0.0f, 0.0f));
        for (int i = 0; i < GEMS; i++) {
            // Angles are a quarter turn apart for GEMS = 4: 0, π/2, π and 3π/2. Changing GEMS
            // respaces them evenly.
            double a = i * Math.PI * 2.0 / GEMS;
            // The name must stay "gem_" + i, because LichModel looks the parts up by it. Radius 11
            // places gem 0 at (0, 0, 11) and gem 1 at (11, 0, 0), give or take float rounding. The
            // 0.785 roll (about π/4) stands each gem on a corner.
            orbit.addOrReplaceChild("gem_" + i, CubeListBuilder.create()
                    .texOffs(88, 16).addBox(-1.0f, -1.5f, -1.0f, 2, 3, 2),
                    PartPose.offsetAndRotation((float) Math.sin(a) * 11.0f, 0.0f, (float) Math.cos(a) * 11.0f,
                            0.0f, 0.0f, 0.785f));
        }
        // All texOffs regions, up to u 104, must fit within this 128×64 sheet.
        return LayerDefinition.create(mesh, 128, 64);
    }
}
