package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Goblin body model — a {@link HumanoidModel} with the head-wear, quiver and cape parts hidden
 * (where present) and animated ears.
 *
 * @param <T> the goblin entity type
 */
public class GoblinModel<T extends LivingEntity> extends HumanoidModel<T> {

    /** Ear pivots, twitched by a slow idle plus a stir while moving — driven via {@link #setupAnim}. */
    private final ModelPart earR;
    private final ModelPart earL;

    public GoblinModel(ModelPart root) {
        super(root);
        // getChild is used without a check, so the model must contain "ear_r" and "ear_l" under
        // the head; the parts below are optional and checked first.
        earR = this.head.getChild("ear_r"); earL = this.head.getChild("ear_l");
        for (String n : new String[]{"hood", "hat_tip", "crown", "helm", "mask"}) {
            if (this.head.hasChild(n)) this.head.getChild(n).visible = false;
        }
        if (this.body.hasChild("quiver")) this.body.getChild("quiver").visible = false;
        if (this.body.hasChild("cape"))   this.body.getChild("cape").visible = false;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Ear flap amplitude is 0.06 × max(0.2, 2·limbSwingAmount); standing still gives 0.012
        // rad, and walking at swing amount 0.5 gives 0.06.
        float flap = Mth.sin(ageInTicks * 0.3f) * 0.06f * Math.max(0.2f, limbSwingAmount * 2.0f);
        // The ears get opposite-signed tilt and flap, so they move as a mirrored pair.
        earR.zRot = 0.3f + flap;   // both tilted outward; the flap tips them
        earL.zRot = -0.3f - flap;
    }
}
