package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Ogre-proportioned player body: copies the source pose, then moves the head,
 * torso, arm and leg sockets to fit the larger ogre build, and adds jaw
 * movement and the loincloth swing.
 */
public class OgrePlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

    public static final float ARM_X = 13.0F, ARM_Y = -7.0F;
    public static final float LEG_X = 5.0F, LEG_Y = 10.0F;
    public static final float BODY_Y = 10.0F;
    public static final float HEAD_Y = -10.0F;
    public static final float HEAD_Z = -3.0F;
    public static final float HEIGHT_PX = 42.0F;
    public static final float SCALE = 0.71428573F;
    /** How far, in pixels, the held item is lowered along the arm. */
    private static final float HAND_DROP = 12.5F;

    private final ModelPart jaw;

    public OgrePlayerModel(ModelPart root) {
        super(root);
        // The constructor requires a "jaw" child under the head.
        this.jaw = head.getChild("jaw");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Restores the jaw's whole pose each frame; only xRot is reassigned below.
        jaw.resetPose();
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, true);
        // These offsets apply to the copied pose, so they must follow copyPoseSource. Assignments
        // (x, head z) replace values, while += keeps the copied motion.
        head.y += HEAD_Y;
        head.z = HEAD_Z;
        // Copied after the head has moved, so the hat stays on the head.
        hat.copyFrom(head);
        body.y += BODY_Y;
        rightArm.x = -ARM_X; leftArm.x = ARM_X;
        rightArm.y += -9.0F;
        leftArm.y += -9.0F;
        rightLeg.x = -LEG_X; leftLeg.x = LEG_X;
        rightLeg.y += -2.0F;
        leftLeg.y += -2.0F;
        dress(entity);
        // idle jaw movement, opening wider during an attack
        jaw.xRot = 0.08F + Math.max(0.0F, Mth.sin(ageInTicks * 0.05F)) * 0.08F
                + attackTime * 0.3F;
        swingLoincloth();
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack pose) {
        super.translateToHand(side, pose);
        // lower the held item to the end of the longer arm
        pose.translate(0.0F, HAND_DROP / 16.0F, 0.0F);
    }
}
