package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * A troll's heavy bipedal walk with a moving jaw and a two-armed swipe attack.
 * Generic in the entity so it can be used for any entity type.
 */
public class TrollModel<T extends Entity> extends HierarchicalModel<T> {
    protected final ModelPart root, body, head, jaw, rightArm, leftArm, rightLeg, leftLeg;

    public TrollModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        // The retarget holds the same parts as the fields above, so it stores and restores exactly
        // the animated joints.
        this.retarget = new PlayerPoseRetarget(body, head, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public ModelPart root() { return root; }

    /** Applies the root, body and right arm transforms to the pose stack. */
    public void translateToRightShoulder(PoseStack pose) {
        root.translateAndRotate(pose);
        body.translateAndRotate(pose);
        rightArm.translateAndRotate(pose);
    }

    /** Captures the animated pose after setup and reapplies it before rendering. */
    private final PlayerPoseRetarget retarget;

    @Override
    public final void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                float netHeadYaw, float headPitch) {
        // Subclasses change the gait through animate; setupAnim is final so the capture always
        // follows it.
        animate(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        retarget.capture();
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // The captured pose is restored here in case anything changed the parts between setup and
        // drawing.
        retarget.apply();
        super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /** The gait, in troll joints; its result is captured by {@link PlayerPoseRetarget}. */
    protected void animate(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                           float netHeadYaw, float headPitch) {
        // Every part goes back to rest first, so the additions below do not build up from frame to
        // frame.
        root.getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot += headPitch * Mth.DEG_TO_RAD * 0.5F;

        float walk = limbSwing * 0.45F;
        // The swing amount is capped at 1 so fast movement cannot over-swing the limbs.
        float amount = Math.min(1.0F, limbSwingAmount);
        rightLeg.xRot = Mth.cos(walk) * 0.8F * amount;
        // Adding pi puts the legs in opposite phase; the arms below swap the phases so each arm
        // swings against its own side's leg.
        leftLeg.xRot = Mth.cos(walk + Mth.PI) * 0.8F * amount;

        rightArm.xRot += Mth.cos(walk + Mth.PI) * 0.55F * amount;
        leftArm.xRot += Mth.cos(walk) * 0.55F * amount;
        float breathe = Mth.sin(ageInTicks * 0.05F);
        body.xRot += breathe * 0.02F;
        body.y += Math.abs(Mth.cos(walk)) * 0.9F * amount; // the body bobs with each step
        rightArm.zRot = 0.06F + breathe * 0.03F;
        leftArm.zRot = -0.06F - breathe * 0.03F;

        jaw.xRot = 0.1F + Math.max(0.0F, breathe) * 0.1F;

        if (attackTime > 0.0F) {
            // The swipe rises and falls once over the attack, peaking halfway at attackTime 0.5.
            float s = Mth.sin(attackTime * Mth.PI);
            rightArm.xRot = -0.35F - 1.9F * s;
            rightArm.yRot = 0.5F * s;
            // The left arm finishes its swing early, by attackTime 0.625, after which the sine
            // term is zero.
            leftArm.xRot = -0.35F - 0.8F * Mth.sin(Math.min(1.0F, attackTime * 1.6F) * Mth.PI);
            body.yRot = -0.25F * s;
            jaw.xRot = 0.45F;
        }
    }
}
