package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.entity.DeathKnightEntity;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * A hierarchical humanoid model. The pose is rebuilt every frame: all parts are
 * reset to their rest pose, then walking, guard, cleave and melee swing are
 * applied on top. The cleave and swing are eased with a smooth step.
 */
public class DeathKnightModel extends HierarchicalModel<DeathKnightEntity> implements ArmedModel {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart cape;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart sword;

    // captures the animated pose and reapplies it at render time
    private final PlayerPoseRetarget retarget;

    public DeathKnightModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.cape = body.getChild("cape");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.sword = rightArm.getChild("sword");
        // Only body, head, arms and legs go to the retarget; the cape and sword are not passed.
        this.retarget = new PlayerPoseRetarget(body, head, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        this.root.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        (arm == HumanoidArm.LEFT ? this.leftArm : this.rightArm).translateAndRotate(poseStack);
    }


    @Override
    public ModelPart root() {
        return this.root;
    }

    private static float smooth(float k) {
        k = Mth.clamp(k, 0.0F, 1.0F);
        // Smooth step with flat ends: 0.25 gives 0.156, 0.5 gives 0.5. Clamping holds out-of-range
        // progress at 0 or 1.
        return k * k * (3.0F - 2.0F * k);
    }

    @Override
    public void setupAnim(DeathKnightEntity entity, float swing, float swingAmount, float ageInTicks,
                          float headYaw, float headPitch) {
        animate(entity, swing, swingAmount, ageInTicks, headYaw, headPitch);
        // The capture must follow animate so it stores this frame's finished pose.
        retarget.capture();
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int color) {
        // Puts back the pose captured in setupAnim just before the parts are drawn.
        retarget.apply();
        super.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    private void animate(DeathKnightEntity entity, float swing, float swingAmount, float ageInTicks,
                         float headYaw, float headPitch) {
        // Resetting first is what keeps the later += on the arms and cape from piling up from
        // frame to frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);

        // the built-in sword shows only while the main hand is empty
        this.sword.visible = entity.getMainHandItem().isEmpty();

        // — head —
        this.head.yRot = headYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.6F;

        float walk = swing * 0.55F;
        // Capping at 1 keeps the legs within 0.7 rad at high speed.
        float power = Math.min(1.0F, swingAmount);

        // — legs —
        this.rightLeg.xRot = Mth.cos(walk) * 0.7F * power;
        // Adding pi puts the left leg half a cycle out of step with the right.
        this.leftLeg.xRot = Mth.cos(walk + (float) Math.PI) * 0.7F * power;

        // — a small tilt while walking;
        // a small "breathing" movement —
        this.body.zRot = Mth.cos(walk) * 0.03F * power;
        float breathing = Mth.sin(ageInTicks * 0.05F) * 0.015F;
        this.body.xRot = breathing;

        // — arms swing opposite to the legs;
        // the cape lifts with walking speed and sways slightly —
        this.rightArm.xRot += Mth.cos(walk + (float) Math.PI) * 0.25F * power;
        this.leftArm.xRot += Mth.cos(walk) * 0.15F * power;

        this.cape.xRot += 0.55F * power + Mth.sin(ageInTicks * 0.08F) * 0.03F;

        // The guard comes after the walking swing so it replaces it. The cleave and swing below
        // change only the right arm and body, so the guard holds through them.
        if (entity.isGuarding()) {
            // left arm raised in front as a guard
            this.leftArm.xRot = -1.05F;
            this.leftArm.yRot = 0.45F;
            this.leftArm.zRot = 0.0F;
        }

        // — the cleave: wind-up with the arm raised and the body turned, then
        // the strike sweeps across and the body turns with it —
        float cleave = entity.getCleaveProgress(ageInTicks - entity.tickCount);
        if (cleave > 0.0F) {
            // The first 5/9 of the cleave is wind-up. At progress 0.25, k is smooth(0.45), about
            // 0.43.
            float windup = 0.5555556F;
            if (cleave < windup) {
                float k = smooth(cleave / windup);
                // The lerp starts from the walking angle, not 0, so the arm rises from wherever
                // the walk left it.
                this.rightArm.xRot = Mth.lerp(k, this.rightArm.xRot, -1.4F);
                this.rightArm.yRot = Mth.lerp(k, 0.0F, 0.9F);
                this.body.yRot = Mth.lerp(k, 0.0F, 0.55F);
            } else {
                float k = smooth((cleave - windup) / (1.0F - windup));
                this.rightArm.xRot = -1.4F;
                this.rightArm.yRot = Mth.lerp(k, 0.9F, -1.0F);
                this.body.yRot = Mth.lerp(k, 0.55F, -0.6F);
            }
            // Returning here means an active cleave replaces the melee swing for this frame.
            return;
        }

        // — the melee swing —
        if (this.attackTime > 0.0F) {
            float swingBase = this.rightArm.xRot;
            // The first 40% of attackTime lifts the arm overhead to -2.7.
            if (this.attackTime < 0.4F) {
                float k = smooth(this.attackTime / 0.4F);
                this.rightArm.xRot = Mth.lerp(k, swingBase, -2.7F);
                this.rightArm.zRot = Mth.lerp(k, this.rightArm.zRot, 0.35F);
                this.body.yRot = Mth.lerp(k, 0.0F, 0.25F);
            } else {
                float k = (this.attackTime - 0.4F) / 0.6F;
                // Ease-out: k = 0.5 gives 0.75. The body pitch bump below peaks at 0.12 when k is
                // 0.5.
                float eased = 1.0F - (1.0F - k) * (1.0F - k);
                this.rightArm.xRot = Mth.lerp(eased, -2.7F, -0.45F);
                this.rightArm.zRot = Mth.lerp(eased, 0.35F, -0.2F);
                this.body.yRot = Mth.lerp(eased, 0.25F, -0.3F);
                this.body.xRot = 0.12F * Mth.sin(k * (float) Math.PI);
            }
        }
    }
}
