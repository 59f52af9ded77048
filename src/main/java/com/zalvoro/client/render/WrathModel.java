/*
 * Poses the Wrath model each frame on top of the humanoid pose: wings through LordWings, legs held
 * fixed while flying, and a tail chain swung as a travelling wave.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.EvilLordEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class WrathModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final LordWings wings;
    private final ModelPart[] tail = new ModelPart[EvilLordModelDefs.WRATH_TAIL];

    public WrathModel(ModelPart root) {
        super(root);
        this.wings = new LordWings(this.body);
        ModelPart segment = this.body;
        for (int i = 0; i < this.tail.length; i++) {
            // Each segment is looked up as a child of the previous one, so tail yaws add up along
            // the chain.
            segment = segment.getChild("tail" + i);
            this.tail[i] = segment;
        }
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        boolean flying = entity instanceof EvilLordEntity lord && lord.isFlying();
        this.wings.pose(flying, ageInTicks, 0.32F);
        if (flying) {
            this.rightLeg.xRot = 0.45F;
            this.leftLeg.xRot = 0.3F;
            this.leftLeg.yRot = this.rightLeg.yRot = 0.0F;
        }

        // Speed is 0.10 at rest and 0.25 at a full limb swing of 1. Each later segment lags 0.65
        // rad and swings 0.02 rad wider, so segment 2 reaches ±0.16 rad.
        float tailSpeed = 0.10F + limbSwingAmount * 0.15F;
        for (int i = 0; i < this.tail.length; i++) {
            this.tail[i].yRot = Mth.sin(ageInTicks * tailSpeed - i * 0.65F) * (0.12F + i * 0.02F);
        }
    }
}
