package com.zalvoro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Player-size goblin model — a {@link RaceBodyModel} counterpart of {@link GoblinModel},
 * with the same ear animation.
 */
public class GoblinPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

    /** The goblin's pointy ears on the player-size head. */
    private final ModelPart earR;
    private final ModelPart earL;

    public GoblinPlayerModel(ModelPart root) {
        super(root);
        // These children must exist under the head, or the constructor fails.
        earR = head.getChild("ear_r"); earL = head.getChild("ear_l");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The pose is copied before hat, dress and ears are set, so those steps build on the
        // copied pose and are not overwritten by it.
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks,
                netHeadYaw, headPitch, false);
        hat.copyFrom(head);                                 // hat follows the head
        dress(entity);
        // Same flap as GoblinModel: 0.012 rad when idle, up to 0.06 × 2·limbSwingAmount when
        // moving.
        float flap = Mth.sin(ageInTicks * 0.3f) * 0.06f * Math.max(0.2f, limbSwingAmount * 2.0f);
        earR.zRot = 0.3f + flap;   // both tilted outward; the flap tips them
        earL.zRot = -0.3f - flap;
        swingLoincloth();
    }
}
