package com.zalvoro.client.render;

import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.entity.ShadowDemonEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

/**
 * Shadow Demon rig: a {@link HumanoidModel} plus two wings, each with a tip
 * segment, attached to the body. The wings flap while the demon is upright and
 * fold flat when it is flat.
 */
public class ShadowDemonModel extends HumanoidModel<RacialMinionEntity> {
    /**
     * The wing parts are cached from the baked root. The constructor requires body/wing_right,
     * body/wing_left and a wing_tip under each wing.
     */
    private final ModelPart wingRight;
    private final ModelPart wingLeft;
    private final ModelPart tipRight;
    private final ModelPart tipLeft;

    public ShadowDemonModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        this.wingRight = body.getChild("wing_right");
        this.wingLeft = body.getChild("wing_left");
        this.tipRight = wingRight.getChild("wing_tip");
        this.tipLeft = wingLeft.getChild("wing_tip");
    }

    @Override
    public void setupAnim(RacialMinionEntity e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(e, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The flat state is read only from ShadowDemonEntity. Any other RacialMinionEntity always
        // takes the flapping branch.
        boolean flat = e instanceof ShadowDemonEntity sd && sd.isFlat();
        // Rest poses of the wings and tips; the animation is applied on top of them.
        PartPose rootWR = wingRight.getInitialPose();
        PartPose rootWL = wingLeft.getInitialPose();
        PartPose tipRest = tipRight.getInitialPose();
        PartPose tipLeftRest = tipLeft.getInitialPose();
        // The flat branch never touches arm zRot. It only scales the xRot that the superclass set
        // this frame, keeping 30% of the limb swing.
        if (flat) {
            // Fold the wings flat back against the flattened body.
            wingRight.setRotation(rootWR.xRot, 0.1F, 0.05F);
            wingLeft.setRotation(rootWL.xRot, -0.1F, -0.05F);
            tipRight.setRotation(tipRest.xRot, tipRest.yRot, 0.1F);
            tipLeft.setRotation(tipLeftRest.xRot, tipLeftRest.yRot, -0.1F);
            rightArm.xRot *= 0.3F;
            leftArm.xRot *= 0.3F;
        } else {
            // Phase advances 0.15 radians per tick, giving a flap period of about 42 ticks. Each
            // wing and its tip swing in the same phase.
            float flap = Mth.sin(ageInTicks * 0.15F);
            wingRight.setRotation(rootWR.xRot, rootWR.yRot + 0.5F + flap * 0.15F, rootWR.zRot + 0.2F + flap * 0.12F);
            // Every offset is the right wing's offset with the sign flipped, so the two wings move
            // as mirror images.
            wingLeft.setRotation(rootWL.xRot, rootWL.yRot - 0.5F - flap * 0.15F, rootWL.zRot - 0.2F - flap * 0.12F);
            tipRight.setRotation(tipRest.xRot, tipRest.yRot, tipRest.zRot + 0.3F + flap * 0.10F);
            tipLeft.setRotation(tipLeftRest.xRot, tipLeftRest.yRot, tipLeftRest.zRot - 0.3F - flap * 0.10F);
            // Overrides the swing that the superclass set. The arms move in opposite directions
            // with a 0.1 amplitude over a period of about 21 ticks.
            if (e.isAggressive()) { // arms raised to strike
                rightArm.xRot = -1.1F + Mth.sin(ageInTicks * 0.3F) * 0.1F;
                leftArm.xRot = -1.0F - Mth.sin(ageInTicks * 0.3F) * 0.1F;
                rightArm.zRot = 0.15F;
                leftArm.zRot = -0.15F;
            }
        }
    }
}
