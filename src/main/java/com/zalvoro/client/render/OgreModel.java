package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Ogre model: walk cycle, idle sway, jaw movement and a two-phase club
 * attack (wind-up, then slam). The club is a child of the right arm. The
 * pose is captured after animation and retargeted via
 * {@link PlayerPoseRetarget} just before rendering.
 */
public class OgreModel<T extends Entity> extends HierarchicalModel<T> {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart club;
    private final PlayerPoseRetarget retarget;

    /**
     * Expects head under body, jaw under head, and club under the right arm. getChild fails if any
     * of these is missing.
     */
    public OgreModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.club = rightArm.getChild("club");
        this.retarget = new PlayerPoseRetarget(body, head, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Capture must come after all animation. Anything written to the parts later is treated as
        // a borrowed pose in apply().
        animate(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        retarget.capture();
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer,
                               int packedLight, int packedOverlay, int color) {
        retarget.apply();
        super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
    }

    private void animate(T entity, float limbSwing, float limbSwingAmount,
                         float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part returns to its initial pose each frame, so the += offsets below build on the
        // rest pose instead of accumulating.
        root.getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD * 0.5F;

        float walk = limbSwing * 0.5F; // slower gait than vanilla
        // Clamped so fast movement never exceeds the full swing amplitude.
        float amp = Math.min(1.0F, limbSwingAmount);
        rightLeg.xRot = Mth.cos(walk) * 0.9F * amp;
        leftLeg.xRot = Mth.cos(walk + Mth.PI) * 0.9F * amp;
        // arm counter-swing added on top of the rest pose
        leftArm.xRot += Mth.cos(walk) * 0.7F * amp;
        rightArm.xRot += Mth.cos(walk + Mth.PI) * 0.3F * amp;
        body.zRot = Mth.cos(walk) * 0.05F * amp;

        // body bob with each step
        body.y += Math.abs(Mth.cos(walk)) * 0.8F * amp;

        // The left arm's z is assigned, replacing its rest value, while the right arm's is added
        // on top of its rest pose.
        leftArm.zRot = -0.08F - Mth.sin(ageInTicks * 0.06F) * 0.03F;
        rightArm.zRot += Mth.sin(ageInTicks * 0.06F) * 0.03F;
        club.xRot += Mth.sin(ageInTicks * 0.06F + 1.0F) * 0.04F;
        // max(0, sin) keeps the jaw at 0.08 for half the cycle and opens it up to 0.16.
        jaw.xRot = 0.08F + Math.max(0.0F, Mth.sin(ageInTicks * 0.05F)) * 0.08F;

        // attackTime runs from 0 to 1. The first 45% is the wind-up and the rest is the slam.
        if (attackTime > 0.0F) {
            // Club attack driven by attackTime: the arm rises from its rest
            // pose to overhead, then slams down and forward.
            float restX = rightArm.getInitialPose().xRot;
            float restClubX = club.getInitialPose().xRot;
            float restClubZ = club.getInitialPose().zRot;
            float t = attackTime;
            float armX;
            if (t < 0.45F) {
                // wind-up: smoothstep to the overhead pose, club cocking back
                float k = t / 0.45F;
                // Smoothstep, with zero slope at both ends. For example, k = 0.5 gives e = 0.5.
                float e = k * k * (3.0F - 2.0F * k);
                armX = Mth.lerp(e, restX, -2.9F);
                club.xRot = Mth.lerp(e, restClubX, -0.4F);
                club.zRot = Mth.lerp(e, restClubZ, 0.0F);
            } else {
                // slam: ease-out drive down, with the body leaning into it
                float k = (t - 0.45F) / 0.55F;
                // Ease-out: fast start, soft landing. k = 0.5 gives e = 0.75. At t = 0.45 both
                // phases give arm −2.9, club x −0.4 and club z 0, so the motion has no jump.
                float e = 1.0F - (1.0F - k) * (1.0F - k);
                armX = Mth.lerp(e, -2.9F, -1.15F);
                club.xRot = Mth.lerp(e, -0.4F, 0.3F);
                club.zRot = 0.0F;
                // The lean peaks at 0.18 mid-slam and returns to 0 at k = 1.
                body.xRot = 0.18F * Mth.sin(k * Mth.PI);
            }
            rightArm.xRot = armX;
            // Cancels the idle z sway for the duration of the attack.
            rightArm.zRot = 0.0F;
            jaw.xRot = 0.35F; // mouth open during the attack
        }
    }
}
