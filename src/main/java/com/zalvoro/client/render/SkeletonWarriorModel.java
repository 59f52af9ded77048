package com.zalvoro.client.render;

import com.zalvoro.entity.SkeletonServantEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BowItem;

/**
 * Skeleton servant model on the vanilla humanoid rig. Held items set the arm
 * poses; an aggressive servant with a bow aims it, otherwise it holds its main
 * arm raised ready and braces with the off-hand item.
 */
public class SkeletonWarriorModel extends HumanoidModel<SkeletonServantEntity> {
    public SkeletonWarriorModel(ModelPart root) {
        super(root);
    }

    private static boolean holdsBow(SkeletonServantEntity entity) {
        return entity.getMainHandItem().getItem() instanceof BowItem;
    }

    @Override
    public void prepareMobModel(SkeletonServantEntity entity, float limbSwing, float limbSwingAmount,
                                float partialTick) {
        // Arm poses are reset on every call before the bow check, so a pose never carries over
        // from an earlier frame.
        this.rightArmPose = entity.getMainHandItem().isEmpty() ? ArmPose.EMPTY : ArmPose.ITEM;
        this.leftArmPose = entity.getOffhandItem().isEmpty() ? ArmPose.EMPTY : ArmPose.ITEM;
        // The bow pose wins over the plain item pose only while the servant is aggressive.
        if (entity.isAggressive() && holdsBow(entity)) this.rightArmPose = ArmPose.BOW_AND_ARROW;
        // Calls the superclass only after setting the poses, so it sees the values for this frame.
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    @Override
    public void setupAnim(SkeletonServantEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Any off-hand item counts as a shield here.
        boolean hasShield = !entity.getOffhandItem().isEmpty();
        // Ready pose while aggressive without a bow and not mid-swing.
        if (entity.isAggressive() && this.attackTime <= 0f && !holdsBow(entity)) {
            // Main arm raised ready; off-hand arm forward to brace.
            this.rightArm.xRot = -0.9F + Mth.cos(ageInTicks * 0.09F) * 0.05F;
            this.rightArm.yRot = -0.1F;
            if (hasShield) {
                this.leftArm.xRot = -0.6F;
                this.leftArm.yRot = 0.4F;
            }
        }
        // Faint sway of the head.
        this.head.zRot = Mth.sin(ageInTicks * 0.13F) * 0.03F;
    }
}
