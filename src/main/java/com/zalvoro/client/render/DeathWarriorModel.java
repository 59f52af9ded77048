/*
 * Poses the death warrior in two steps. setupAnim runs animate and then has the retarget capture
 * the result, and renderToBuffer reapplies that captured pose just before drawing, so setupAnim
 * must run first in each frame. Inside animate, the base walk and idle motion are always applied.
 * Whirl, lunge and melee swing then override it in that priority: whirl and lunge return early, so
 * a melee swing is ignored while either is active.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.entity.DeathWarriorEntity;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

/**
 * A hierarchical humanoid model with a built-in sabre in each hand, hidden
 * while that hand holds an item.
 *
 * The pose is rebuilt every frame: all parts are reset to their rest pose
 * ({@code resetPose}), then walking, whirl, lunge and melee swings are applied
 * on top, eased with a smooth step.
 */
public class DeathWarriorModel extends HierarchicalModel<DeathWarriorEntity> implements ArmedModel {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart saberRight;
    private final ModelPart saberLeft;

    // captures the animated pose and reapplies it at render time
    private final PlayerPoseRetarget retarget;

    /**
     * The child names must exist in the baked layer. The legs hang from root, not body, so body
     * lean and twist leave them in place.
     */
    public DeathWarriorModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.saberRight = rightArm.getChild("saber_r");
        this.saberLeft = leftArm.getChild("saber_l");
        this.retarget = new PlayerPoseRetarget(body, head, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        // Transforms are applied in hierarchy order, root then body then arm, so held items follow
        // the root's whirl spin and the body's twist.
        this.root.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        (arm == HumanoidArm.LEFT ? this.leftArm : this.rightArm).translateAndRotate(poseStack);
    }


    @Override
    public ModelPart root() {
        return this.root;
    }

    /**
     * This is a smoothstep curve, 3k² - 2k³, with k clamped to 0..1. For example, 0.25 gives
     * 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float k) {
        k = Mth.clamp(k, 0.0F, 1.0F);
        return k * k * (3.0F - 2.0F * k);
    }

    @Override
    public void setupAnim(DeathWarriorEntity entity, float swing, float swingAmount, float ageInTicks,
                          float headYaw, float headPitch) {
        animate(entity, swing, swingAmount, ageInTicks, headYaw, headPitch);
        // The capture must come after animate, or it would store the previous pose.
        retarget.capture();
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int packedLight, int packedOverlay, int color) {
        retarget.apply();
        super.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }

    private void animate(DeathWarriorEntity entity, float swing, float swingAmount, float ageInTicks,
                         float headYaw, float headPitch) {
        // This reset is needed because the arm lines below use += and -=. Without it, those
        // offsets would pile up frame after frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);

        // each built-in sabre shows only while its hand is empty
        this.saberRight.visible = entity.getMainHandItem().isEmpty();
        this.saberLeft.visible = entity.getOffhandItem().isEmpty();

        this.head.yRot = headYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD * 0.6F;

        float walk = swing * 0.7F;
        // Walk strength is capped at 1, so faster movement does not widen the stride.
        float power = Math.min(1.0F, swingAmount);

        this.rightLeg.xRot = Mth.cos(walk) * 0.8F * power;
        // Adding π puts the left leg half a cycle behind the right leg.
        this.leftLeg.xRot = Mth.cos(walk + (float) Math.PI) * 0.8F * power;
        this.body.zRot = Mth.cos(walk) * 0.04F * power;

        // a forward lean while walking plus a slow sway
        this.body.xRot = 0.08F * power + Mth.sin(ageInTicks * 0.06F) * 0.02F;

        this.rightArm.xRot += Mth.cos(walk + (float) Math.PI) * 0.3F * power;
        this.leftArm.xRot += Mth.cos(walk) * 0.3F * power;
        this.rightArm.zRot += Mth.sin(ageInTicks * 0.07F) * 0.03F;
        this.leftArm.zRot -= Mth.sin(ageInTicks * 0.07F) * 0.03F;

        // ageInTicks - tickCount is the partial tick that the entity's progress getter expects.
        float whirl = entity.getWhirlProgress(ageInTicks - entity.tickCount);
        if (whirl > 0.0F) {
            float windup = 0.3F;
            if (whirl < windup) {
                float k = smooth(whirl / windup);
                // both arms spread out level, body twisted back
                this.rightArm.xRot = Mth.lerp(k, this.rightArm.xRot, -0.2F);
                this.leftArm.xRot = Mth.lerp(k, this.leftArm.xRot, -0.2F);
                this.rightArm.zRot = Mth.lerp(k, this.rightArm.zRot, 1.45F);
                this.leftArm.zRot = Mth.lerp(k, this.leftArm.zRot, -1.45F);
                this.body.yRot = Mth.lerp(k, 0.0F, -0.5F);
            } else {
                // the body's twist unwinds early while the whole model spins
                float k = (whirl - windup) / (1.0F - windup);
                this.rightArm.xRot = -0.2F;
                this.leftArm.xRot = -0.2F;
                this.rightArm.zRot = 1.45F;
                this.leftArm.zRot = -1.45F;
                float recovery = 1.0F - smooth(k / 0.25F);
                // 13.066371 equals 4π + 0.5, so facing runs from -0.5 to 4π: two full turns,
                // ending square to the front.
                float facing = -0.5F + k * 13.066371F;
                // the body keeps the twist; the root takes the rest of the turn
                this.root.yRot = facing - -0.5F * recovery;
                this.body.yRot = -0.5F * recovery;
                this.body.xRot = 0.15F * Mth.sin(k * (float) Math.PI);
                this.rightLeg.xRot = -0.35F;
                this.leftLeg.xRot = 0.35F;
            }
            return;
        }

        // the lunge: both arms pulled back, then driven forward
        float lunge = entity.getLungeProgress(ageInTicks - entity.tickCount);
        if (lunge > 0.0F) {
            float k = smooth(lunge);
            // thrust rises from 0 to 1, arms back, over the first 40% of the eased progress, then
            // drives to -1.3. For example, k = 0.5 gives 1 - 2.3 × 0.1667 ≈ 0.62.
            float thrust = k < 0.4F
                    ? Mth.lerp(k / 0.4F, 0.0F, 1.0F)
                    : Mth.lerp((k - 0.4F) / 0.6F, 1.0F, -1.3F);
            this.rightArm.xRot = thrust;
            this.leftArm.xRot = thrust;
            this.rightArm.zRot = 0.6F;
            this.leftArm.zRot = -0.6F;
            this.body.xRot = 0.45F * Mth.sin(k * (float) Math.PI);
            this.rightLeg.xRot = -0.6F * k;
            this.leftLeg.xRot = 0.4F * k;
            return;
        }

        // — the melee swing, with whichever arm is swinging —
        if (this.attackTime > 0.0F) {
            boolean leftStrike = entity.swingingArm == InteractionHand.OFF_HAND;
            ModelPart arm = leftStrike ? this.leftArm : this.rightArm;
            // side mirrors the roll and the body twist when the off hand strikes.
            float side = leftStrike ? -1.0F : 1.0F;
            float base = arm.xRot;
            if (this.attackTime < 0.35F) {
                float k = smooth(this.attackTime / 0.35F);
                arm.xRot = Mth.lerp(k, base, -2.4F);
                arm.zRot = Mth.lerp(k, arm.zRot, 0.9F * side);
                this.body.yRot = Mth.lerp(k, 0.0F, 0.3F * side);
            } else {
                // After a smoothstep raise over the first 35%, the strike eases out quadratically.
                // For example, attackTime 0.675 gives k ≈ 0.423 and eased ≈ 0.667.
                float k = (this.attackTime - 0.35F) / 0.65F;
                float eased = 1.0F - (1.0F - k) * (1.0F - k);
                arm.xRot = Mth.lerp(eased, -2.4F, -0.5F);
                arm.zRot = Mth.lerp(eased, 0.9F * side, -0.35F * side);
                this.body.yRot = Mth.lerp(eased, 0.3F * side, -0.4F * side);
                // Using += adds the dip to the walking lean rather than replacing it.
                this.body.xRot += 0.1F * Mth.sin(k * (float) Math.PI);
            }
        }
    }
}
