package com.zalvoro.client.render;

import com.zalvoro.entity.PrinceObservationEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Prince model: humanoid with {@link LordWings} on the body and a halo on the
 * head that spins while a {@link PrinceObservationEntity} is watching.
 */
public class PrinceModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final LordWings wings;
    private final ModelPart halo;

    public PrinceModel(ModelPart root) {
        super(root);
        this.wings = new LordWings(body);
        this.halo = head.getChild("halo");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Wing pose is refreshed every frame after the humanoid pose.
        wings.pose(false, ageInTicks, 0.3F);
        // the halo turns only while watching
        boolean watching = entity instanceof PrinceObservationEntity p && p.watching();
        // 0.05 rad per tick is one turn about every 126 ticks. The halo snaps back to 0 when
        // watching stops.
        halo.zRot = watching ? ageInTicks * 0.05F : 0.0F;
        // legs hang with a slow idle sway, overriding the walk cycle
        this.rightLeg.xRot = 0.08F + Mth.sin(ageInTicks * 0.05F) * 0.03F;
        this.leftLeg.xRot = 0.04F + Mth.sin(ageInTicks * 0.05F + 1.0F) * 0.03F;
        this.rightLeg.yRot = 0.0F; this.leftLeg.yRot = 0.0F;
        // arms held forward with a slight sway when not attacking
        if (this.attackTime <= 0.0F) {
            this.leftArm.xRot = -0.55F + Mth.sin(ageInTicks * 0.06F) * 0.02F;
            this.leftArm.yRot = 0.45F;
            this.leftArm.zRot = -0.05F;
            this.rightArm.xRot = -0.6F + Mth.sin(ageInTicks * 0.06F + 1.0F) * 0.02F;
            this.rightArm.yRot = -0.15F;
            this.rightArm.zRot = 0.05F;
        }
    }
}
