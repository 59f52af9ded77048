/*
 * Animates Greed's wings, hair and sash tail on top of the humanoid pose. Only an EvilLordEntity
 * that reports it is flying counts as flying. A flying entity gets trailing legs and a steady wind
 * value; otherwise the wind comes from walking speed.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.EvilLordEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class GreedModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final LordWings wings = new LordWings(this.body);
    private final ModelPart hair = this.head.getChild("hair_back");
    private final ModelPart sashTail = this.body.getChild("sash_tail");

    public GreedModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Any other LivingEntity is treated as not flying.
        boolean flying = entity instanceof EvilLordEntity lord && lord.isFlying();

        this.wings.pose(flying, ageInTicks, 0.45F);
        if (flying) {
            this.rightLeg.xRot = 0.35F;
            this.leftLeg.xRot = 0.2F;
            this.leftLeg.yRot = this.rightLeg.yRot = 0.0F;
        }

        // While flying the wind is a fixed 0.5. On foot it grows with walking speed, reaching 0.3
        // at a limbSwingAmount of 0.5.
        float wind = flying ? 0.5F : limbSwingAmount * 0.6F;
        this.hair.xRot = 0.12F + wind * 0.5F + Mth.sin(ageInTicks * 0.15F) * 0.03F
                - Math.min(0.0F, this.head.xRot);
        // The sash tail lifts the opposite way to the hair as the wind rises.
        this.sashTail.xRot = -0.05F - wind * 0.6F + Mth.sin(ageInTicks * 0.2F) * 0.05F;
    }
}
