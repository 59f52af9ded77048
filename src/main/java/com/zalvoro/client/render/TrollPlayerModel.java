package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * A player body posed as a troll: hunched torso, lowered and spread arms and legs,
 * a forward head and a moving jaw.
 */
public class TrollPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {
    /** Radians of forward lean added to the body. */
    public static final float HUNCH = 0.35F;

    /** Model px. Sideways offset of the arms. */
    public static final float ARM_X = 13.5F;
    public static final float ARM_Y = -16.5F;
    /** Model px. Forward offset of the arms. */
    public static final float ARM_Z = -6.2F;
    /** Model px. Sideways offset of the legs. */
    public static final float LEG_X = 6.0F;

    /** Model px. Vertical leg offset. */
    public static final float LEG_Y = 6.0F;
    /** Model px. Backward leg offset. */
    public static final float LEG_Z = 2.0F;

    /** Model px. Vertical body offset. */
    public static final float BODY_Y = 6.0F;
    /** Model px. Backward body offset. */
    public static final float BODY_Z = 2.0F;

    /** Model px. Head offset, raised and forward. */
    public static final float HEAD_Y = -17.7F;
    public static final float HEAD_Z = -12F;

    public static final float HEIGHT_PX = 51.0F;
    public static final float SCALE = 0.5882353F;
    /** Model px. How far the held item is moved down the hand. */
    private static final float HAND_DROP = 19.0F;

    private final ModelPart jaw;

    public TrollPlayerModel(ModelPart root) {
        super(root);
        this.jaw = head.getChild("jaw");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // The jaw is not reset by the parent, so it is reset here before its angle is rebuilt
        // below.
        jaw.resetPose(); // start the jaw from its rest pose every frame
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, true);

        // Head height is added to the animated value while its depth is overwritten.
        head.y += HEAD_Y;
        head.z = HEAD_Z;
        hat.copyFrom(head);

        // Vertical offsets are added so the animated swing is kept.
        body.y += BODY_Y;
        body.z = BODY_Z;
        body.xRot += HUNCH + Mth.sin(ageInTicks * 0.05F) * 0.02F;
        // Arm and leg sideways positions are set absolutely, overriding whatever the parent set.
        rightArm.x = -ARM_X;
        rightArm.y += -18.5F;
        rightArm.z = ARM_Z;
        leftArm.x = ARM_X;
        leftArm.y += -18.5F;
        leftArm.z = ARM_Z;
        rightLeg.x = -LEG_X; rightLeg.y += -LEG_Y; rightLeg.z += LEG_Z;
        leftLeg.x = LEG_X; leftLeg.y += -LEG_Y; leftLeg.z += LEG_Z;

        dress(entity);

        // Same rest bob as the troll mob's jaw, with the attack opening it further.
        jaw.xRot = 0.1F + Math.max(0F, Mth.sin(ageInTicks * 0.05F)) * 0.10F + attackTime * 0.35F;
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack pose) {
        super.translateToHand(side, pose);
        // Moves the held item down by HAND_DROP pixels at 16 pixels per block, which is 19/16 of a
        // block.
        pose.translate(0F, HAND_DROP / 16F, 0F);
    }

}
