package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/// Layer definitions for the demi-race anatomy features: elytrian arm wings,
/// vampire fangs, the automaton eye, and the ophidian and insectoid tails.
public final class DemiFeatureDefs {

    private DemiFeatureDefs() {}

    /// 64×64 texture: one extra arm per side, hanging from the body and tilted outward.
    public static LayerDefinition elytrianArms() {
        // Every part hangs straight off the root with its own offset, so the renderer has to place
        // this layer in body space for the 10-unit drop to land below the shoulders.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The right box runs x from -2 to 1 and the left from -1 to 2, so each arm's thicker side
        // faces away from the torso and the two stay mirror images.
        root.addOrReplaceChild("arm2_right", CubeListBuilder.create()
                .texOffs(40, 16)
                .addBox(-2.0F, -1.0F, -1.5F, 3.0F, 10.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2.5F, 10.0F, 2.0F, 0.5F, 0.0F, 0.3F));
        root.addOrReplaceChild("arm2_left", CubeListBuilder.create()
                .texOffs(32, 48)
                .addBox(-1.0F, -1.0F, -1.5F, 3.0F, 10.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2.5F, 10.0F, 2.0F, 0.5F, 0.0F, -0.3F));
        // Texture size must match the sheet: the offsets 40,16 and 32,48 plus a 3x10x3 box's
        // unwrap stay within 64x64.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /// 16×16 texture: two canines just in front of the face, the right one mirrored.
    public static LayerDefinition vampireFangs() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // All four boxes share one part with a zero pose, so they sit in head space; z -4.65 puts
        // them just in front of a face plane at -4.
        root.addOrReplaceChild("fangs", CubeListBuilder.create()
                // left canine: upper block (texOffs 0,0) above its narrower tip (4,0)
                .texOffs(0, 0)
                .addBox(-1.9F, -2.0F, -4.65F, 0.8F, 0.9F, 0.5F, CubeDeformation.NONE)
                .texOffs(4, 0)
                .addBox(-1.7F, -1.1F, -4.65F, 0.4F, 0.6F, 0.5F, CubeDeformation.NONE)
                // right canine: the same pair, texel-mirrored
                .texOffs(0, 0).mirror()
                .addBox(1.1F, -2.0F, -4.65F, 0.8F, 0.9F, 0.5F, CubeDeformation.NONE)
                .texOffs(4, 0).mirror()
                .addBox(1.3F, -1.1F, -4.65F, 0.4F, 0.6F, 0.5F, CubeDeformation.NONE),
                PartPose.ZERO);
        // At 16x16 the offsets 0,0 and 4,0 are whole texels, so the sub-texel box sizes stretch
        // just those few texels.
        return LayerDefinition.create(mesh, 16, 16);
    }

    /// 16×16 texture: an eye plate in front of one eye, with a lens and a side piece.
    public static LayerDefinition automatonEye() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Plate, lens and side piece share one bone, so they can only move together with the head.
        root.addOrReplaceChild("eye", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(0.7F, -4.6F, -4.65F, 2.8F, 2.2F, 0.5F, CubeDeformation.NONE)
                // lens (8,0) just in front of the plate, and a side piece (0,6)
                .texOffs(8, 0)
                .addBox(1.4F, -4.1F, -4.85F, 1.4F, 1.2F, 0.3F, CubeDeformation.NONE)
                .texOffs(0, 6)
                .addBox(3.5F, -4.3F, -4.5F, 1.2F, 0.8F, 1.6F, CubeDeformation.NONE),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 16, 16);
    }

    /// 64×32 texture: four tapering tail segments, each a child of the previous one.
    public static LayerDefinition ophidianTail() {
        // Each segment's pivot is given in its parent's space, so angles add up along the chain:
        // tail4 ends up tilted -0.7 - 0.09 + 0.44 + 0.35 = 0 radians from the body.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Segment 1: grows off the lower back.
        PartDefinition seg1 = root.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 7.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 11.0F, 1.5F, -0.7F, 0.0F, 0.0F));
        // The 6.5 z offset is 0.5 short of the parent's 7-long box, so consecutive segments
        // overlap a little and leave no gap when bent.
        PartDefinition seg2 = seg1.addOrReplaceChild("tail2", CubeListBuilder.create()
                .texOffs(22, 0)
                .addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.5F, 6.5F, -0.09F, 0.0F, 0.0F));
        PartDefinition seg3 = seg2.addOrReplaceChild("tail3", CubeListBuilder.create()
                .texOffs(42, 0)
                .addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.3F, 6.5F, 0.44F, 0.0F, 0.0F));
        seg3.addOrReplaceChild("tail4", CubeListBuilder.create()
                .texOffs(0, 11)
                .addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.5F, 0.35F, 0.0F, 0.0F));
        // The u offsets 0, 22, 42 pack the first three segments in one row and tail4 below at v
        // 11; growing any box needs those offsets redone.
        return LayerDefinition.create(mesh, 64, 32);
    }

    /// 128×128 texture: three tapering segments, each with a small dorsal spine,
    /// ending in a stinger tip.
    public static LayerDefinition insectoidTail() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Same chain and overlap as the ophidian tail, but all u/v sit at v 76 on the larger
        // 128x128 sheet, so the tail atlas can share a texture with other art.
        PartDefinition seg1 = root.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(0, 76)
                .addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 7.0F, CubeDeformation.NONE)
                // dorsal spine
                .texOffs(72, 76)
                .addBox(-0.5F, -4.0F, 2.0F, 1.0F, 2.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 11.0F, 1.5F, -0.75F, 0.0F, 0.0F));
        PartDefinition seg2 = seg1.addOrReplaceChild("tail2", CubeListBuilder.create()
                .texOffs(22, 76)
                .addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F, CubeDeformation.NONE)
                .texOffs(78, 76)
                .addBox(-0.5F, -3.5F, 2.0F, 1.0F, 2.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.5F, 6.5F, -0.1F, 0.0F, 0.0F));
        PartDefinition seg3 = seg2.addOrReplaceChild("tail3", CubeListBuilder.create()
                .texOffs(42, 76)
                .addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 7.0F, CubeDeformation.NONE)
                .texOffs(84, 76)
                .addBox(-0.5F, -3.0F, 2.0F, 1.0F, 2.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.3F, 6.5F, 0.55F, 0.0F, 0.0F));
        // stinger tip
        seg3.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                .texOffs(60, 76)
                .addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.5F, 0.4F, 0.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 128);
    }
}
