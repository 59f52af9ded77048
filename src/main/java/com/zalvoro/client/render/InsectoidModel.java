package com.zalvoro.client.render;

import com.zalvoro.monster.InsectoidEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Insectoid mob: the Insectoid body of {@link InsectoidPlayerModel} (same mesh, so the mob and
 * the tribe share their skins) animated on its own: the head follows the look, the legs stride,
 * the arms and the extra arms swing with the walk and the attack, the mandibles click and the tail
 * sways. While it breathes frost the head rears back and the mandibles gape.
 */
public class InsectoidModel extends HierarchicalModel<InsectoidEntity> {

    /**
     * Same value as Mth.DEG_TO_RAD.
     */
    private static final float DEG = (float) Math.PI / 180f;

    private final ModelPart root;
    private final ModelPart head, rightArm, leftArm, rightLeg, leftLeg;
    private final ModelPart mandibleRight, mandibleLeft, rightForearm, leftForearm;
    private final ModelPart rightArm2, leftArm2, rightShin, leftShin;
    private final ModelPart tail1, tail2, tail3, tailTip;

    public InsectoidModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        ModelPart body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.mandibleRight = head.getChild("mandible_right");
        this.mandibleLeft = head.getChild("mandible_left");
        this.rightForearm = rightArm.getChild("right_forearm");
        this.leftForearm = leftArm.getChild("left_forearm");
        this.rightArm2 = body.getChild("right_arm2");
        this.leftArm2 = body.getChild("left_arm2");
        this.rightShin = rightLeg.getChild("right_shin");
        this.leftShin = leftLeg.getChild("left_shin");
        this.tail1 = body.getChild("pelvis").getChild("tail1");
        this.tail2 = tail1.getChild("tail2");
        this.tail3 = tail2.getChild("tail3");
        this.tailTip = tail3.getChild("tail_tip");
    }

    /** The Insectoid body mesh (128x128), shared with the tribe and player body. */
    public static LayerDefinition createLayer() {
        // Sharing the mesh keeps the mob and the player body on the same UV layout, so one skin
        // fits both.
        return InsectoidPlayerModel.createLayer();
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(InsectoidEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every rotation below is added to the rest pose, so each frame starts from it.
        root.getAllParts().forEach(ModelPart::resetPose);
        // swing stays within ±limbSwingAmount. The legs, arms and tail all use it, so they keep
        // step.
        float swing = Mth.cos(limbSwing * 0.6662f) * limbSwingAmount;
        float drift = Mth.sin(ageInTicks * 0.08f);
        boolean breathing = entity.isBreathing();

        head.yRot = netHeadYaw * DEG;
        // While breathing frost, the head is pitched back a further 0.45 radians on top of the
        // look pitch.
        head.xRot = headPitch * DEG - (breathing ? 0.45f : 0f);

        // Heavy stride; the shins bend as each leg swings forward.
        rightLeg.xRot = swing * 0.9f;
        leftLeg.xRot = -swing * 0.9f;
        // This must come after the leg rotations. A forward leg at -0.5 bends its shin to 0.1 +
        // 0.3 = 0.4; a backward leg leaves only 0.1. The += keeps the shin's rest angle.
        rightShin.xRot += 0.1f + Math.max(0f, -rightLeg.xRot) * 0.6f;
        leftShin.xRot += 0.1f + Math.max(0f, -leftLeg.xRot) * 0.6f;

        // Arms swing against the legs and come down together on an attack.
        rightArm.xRot = -swing * 0.7f - attackTime * 1.6f;
        // attackTime is subtracted from both arms, so both come down together, up to 1.6 radians.
        leftArm.xRot = swing * 0.7f - attackTime * 1.6f;
        rightArm.zRot = 0.1f + drift * 0.03f;
        leftArm.zRot = -0.1f - drift * 0.03f;
        rightForearm.xRot = -0.3f - attackTime * 0.4f;
        leftForearm.xRot = -0.3f - attackTime * 0.4f;
        // Added, not assigned, so the extra arms keep their rest angle from the shared mesh.
        rightArm2.xRot += -0.3f + drift * 0.08f + swing * 0.3f - attackTime * 0.9f;
        leftArm2.xRot += -0.3f - drift * 0.08f - swing * 0.3f - attackTime * 0.9f;

        // Mandibles click at rest, open on an attack, and gape while breathing frost.
        float snap = Math.max(0f, Mth.sin(ageInTicks * 0.25f)) * 0.12f + attackTime * 0.5f
                + (breathing ? 0.6f : 0f);
        // snap peaks near 0.12 radians at rest. An attack adds up to 0.5 and breathing adds 0.6,
        // about 1.22 at most.
        mandibleRight.yRot = snap;
        mandibleLeft.yRot = -snap;

        // The tail sways from its root, each joint a little less than the one before.
        float sway = drift * 0.15f + swing * 0.25f;
        // Each tail joint is a child of the one before, so the tapered angles add up along the
        // tail.
        tail1.yRot = sway;
        tail2.yRot = sway * 0.9f;
        tail3.yRot = sway * 0.8f;
        tailTip.yRot = sway * 0.6f;
        tail1.xRot += Mth.sin(ageInTicks * 0.05f) * 0.05f;
    }
}
