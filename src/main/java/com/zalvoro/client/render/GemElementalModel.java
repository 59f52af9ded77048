package com.zalvoro.client.render;

import com.zalvoro.tomb.GemElementalEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * A floating gem elemental: a faceted crystal body (a cube turned on its corner) with a gem head,
 * two shard arms hovering at its sides and a ring of small shards circling its waist. It bobs,
 * looks about and stabs with an arm when it attacks. 64×64 UV space.
 */
public class GemElementalModel extends HierarchicalModel<GemElementalEntity> {

    /**
     * The shards are spaced evenly round the ring, 360/5 = 72 degrees apart.
     */
    private static final int SHARDS = 5;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart ring;

    public GemElementalModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        this.ring = body.getChild("ring");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The body's pivot is its centre, at y 13, 11 pixels above the ground (y 24); the head, arms and
        // ring are its children, so they bob with it. Its lower tip hangs two pixels clear.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0.0f, 13.0f, 0.0f));
        // Crystal torso on its corner: an upper and a lower pyramid step.
        body.addOrReplaceChild("crystal", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -5.0f, -4.0f, 8, 8, 8)
                .texOffs(0, 16).addBox(-2.5f, 3.0f, -2.5f, 5, 4, 5)
                .texOffs(20, 16).addBox(-1.0f, 7.0f, -1.0f, 2, 2, 2),
                PartPose.rotation(0.0f, 0.785f, 0.0f));
        // The head's -5 offset puts its base on the crystal's top face, which also starts at y -5.
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(32, 0).addBox(-3.0f, -6.0f, -3.0f, 6, 6, 6)
                .texOffs(32, 12).addBox(-1.5f, -9.0f, -1.5f, 3, 3, 3),
                PartPose.offset(0.0f, -5.0f, 0.0f));
        // The arms pivot 7.5 pixels out from the body's centre and are tilted 0.2 radians on z.
        body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(0, 28).addBox(-1.5f, 0.0f, -1.5f, 3, 9, 3)
                .texOffs(12, 28).addBox(-1.0f, 9.0f, -1.0f, 2, 3, 2),
                PartPose.offsetAndRotation(-7.5f, -4.0f, 0.0f, 0.0f, 0.0f, 0.2f));
        // mirror() flips the texture, so the left arm reuses the right arm's UV region.
        body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 28).mirror().addBox(-1.5f, 0.0f, -1.5f, 3, 9, 3)
                .texOffs(12, 28).mirror().addBox(-1.0f, 9.0f, -1.0f, 2, 3, 2),
                PartPose.offsetAndRotation(7.5f, -4.0f, 0.0f, 0.0f, 0.0f, -0.2f));
        PartDefinition ring = body.addOrReplaceChild("ring", CubeListBuilder.create(),
                PartPose.offset(0.0f, 2.0f, 0.0f));
        for (int i = 0; i < SHARDS; i++) {
            // Shard i sits at angle i·72°. Shard 1 lands at (sin 72°·8, cos 72°·8), about (7.6,
            // 2.5) pixels from the ring's centre.
            double a = i * Math.PI * 2.0 / SHARDS;
            ring.addOrReplaceChild("shard_" + i, CubeListBuilder.create()
                    .texOffs(24, 28).addBox(-0.5f, -1.5f, -0.5f, 1, 3, 1),
                    PartPose.offsetAndRotation((float) Math.sin(a) * 8.0f, 0.0f, (float) Math.cos(a) * 8.0f,
                            0.3f, 0.0f, 0.3f));
        }
        // The 64×64 size must match the texOffs used above.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(GemElementalEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The bob and arm floats add to y, so without this reset they would pile up frame after
        // frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        // A slow hover bob of about a pixel and a half.
        body.y += Mth.sin(ageInTicks * 0.1f) * 1.5f;
        // It tips forward as it drifts along.
        body.xRot = Math.min(1.0f, limbSwingAmount) * 0.2f;

        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD * 0.5f;

        // The arms float out of step with the body.
        rightArm.y += Mth.sin(ageInTicks * 0.13f + 1.0f) * 0.8f;
        leftArm.y += Mth.sin(ageInTicks * 0.13f + 2.5f) * 0.8f;
        rightArm.xRot = Mth.sin(ageInTicks * 0.07f) * 0.1f;
        leftArm.xRot = -Mth.sin(ageInTicks * 0.07f) * 0.1f;
        // An attack drives the right shard forward.
        if (attackTime > 0.0f) {
            // attackTime runs from 0 to 1. The stab peaks at -2 radians mid-swing and replaces the
            // idle arm sway.
            rightArm.xRot = -2.0f * Mth.sin(attackTime * Mth.PI);
        }

        // The ring turns 0.09 radians per tick, about one full turn every 70 ticks (2π / 0.09 ≈
        // 69.8).
        ring.yRot = ageInTicks * 0.09f;
    }
}
