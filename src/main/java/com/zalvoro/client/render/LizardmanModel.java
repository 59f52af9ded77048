package com.zalvoro.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The lizardman model: a humanoid with a jaw and a three-segment tail that sway on top of the
 * regular humanoid pose. Armor visibility is handled by {@link #armorHiding}.
 */
public class LizardmanModel<T extends LivingEntity> extends HumanoidModel<T> {

    // extra parts that don't exist on the base HumanoidModel
    private final ModelPart jaw = head.getChild("jaw");
    /**
     * Each tail segment is a child of the one before, so a yRot on one also carries every segment
     * after it.
     */
    private final ModelPart tail1 = body.getChild("tail1");
    private final ModelPart tail2 = tail1.getChild("tail2");
    private final ModelPart tail3 = tail2.getChild("tail3");
    /**
     * Null means no pose source: the pose from super.setupAnim stands as it is.
     */
    @Nullable private HumanoidModel<T> poseSource;
    private final ArmorHiding armorHiding = new ArmorHiding(this);

    public LizardmanModel(ModelPart root) {
        super(root);
    }

    /**
     * Give this model a humanoid pose source: each frame its pose is copied onto this model's
     * head, body, arms and legs. The tail/jaw animation adds on top.
     */
    public void setPoseSource(@Nullable HumanoidModel<T> source) { this.poseSource = source; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // This runs first, so the pose-source copy and the tail and jaw values below overwrite
        // what it sets.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Animate the pose source with this model's state, then copy its pose onto our own parts.
        if (poseSource != null) {
            // The source gets this model's state (crouching, attackTime, arm poses) before it
            // animates, or it would pose from stale flags.
            copyPropertiesTo(poseSource);
            poseSource.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            head.copyFrom(poseSource.head);
            // The hat takes the head's pose, not the source's hat, so both always match.
            hat.copyFrom(poseSource.head);       // the hat tracks the head
            body.copyFrom(poseSource.body);
            rightArm.copyFrom(poseSource.rightArm);
            leftArm.copyFrom(poseSource.leftArm);
            rightLeg.copyFrom(poseSource.rightLeg);
            leftLeg.copyFrom(poseSource.leftLeg);
        }
        // Runs after the pose copy and before the tail and jaw, which it does not reset.
        armorHiding.apply(entity);

        // idle + walk animation on top of the copied base pose
        float idle = Mth.sin(ageInTicks * 0.07F) * 0.12F;
        float walk = Mth.cos(limbSwing * 0.6662F) * 0.35F * limbSwingAmount;

        // Each segment gets more of the sway; rotations add down the chain. With idle+walk = 0.2:
        // 0.2, 0.25 and 0.3, so the tip turns about 0.75 rad in all.
        tail1.yRot = idle + walk;
        tail2.yRot = (idle + walk) * 1.25F;
        tail3.yRot = (idle + walk) * 1.5F;
        // Matches the -0.45 rest pitch in the layer definition; crouching lifts it by 0.35 to
        // -0.10.
        tail1.xRot = -0.45F + (crouching ? 0.35F : 0.0F) + Mth.sin(ageInTicks * 0.05F) * 0.03F;
        tail2.xRot = 0.18F;
        tail3.xRot = 0.18F;

        // Clamped at zero so the jaw only opens past its 0.05 rest during half the cycle, up to
        // 0.06 more.
        float breathe = Math.max(0.0F, Mth.sin(ageInTicks * 0.04F)) * 0.06F;
        // attackTime (0 to 1) opens the jaw by up to 0.7 rad during a swing.
        jaw.xRot = 0.05F + breathe + this.attackTime * 0.7F;
    }
}
