package com.zalvoro.client.render;

import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

/**
 * Imp pose: flapping batwings. While airborne the wings beat, the legs hang
 * with a slight swing and the tail lifts; otherwise the wings fold back with a
 * slow breathing motion, the tail sways and the legs keep the vanilla walk.
 */
public class ImpModel extends HumanoidModel<RacialMinionEntity> {

    private final ModelPart wingRight, wingLeft, tail;

    public ImpModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        this.wingRight = body.getChild("wing_right");
        this.wingLeft = body.getChild("wing_left");
        this.tail = body.getChild("tail");
    }

    @Override
    public void setupAnim(RacialMinionEntity e, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(e, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Poses start from the initial pose on every frame, so offsets never add up across frames.
        PartPose wr = wingRight.getInitialPose(), wl = wingLeft.getInitialPose(), ta = tail.getInitialPose();
        // Mid-air only — a grounded, swimming or passenger imp has its wings furled, not spread.
        boolean flying = !e.onGround() && !e.isInWater() && !e.isPassenger();
        if (flying) {
            // The flap is about 0.9 rad per tick; the wings use opposite signs so they beat as a
            // mirrored pair.
            float flap = Mth.sin(ageInTicks * 0.9f);
            wingRight.setRotation(wr.xRot, wr.yRot - 0.3f, wr.zRot + flap * 0.6f);
            wingLeft.setRotation(wl.xRot, wl.yRot + 0.3f, wl.zRot - flap * 0.6f);
            // Legs share the flap frequency with a phase shift of 1.0, so they sway slightly
            // behind the wingbeat; they override the walk cycle set by the super call.
            rightLeg.xRot = 0.25f + Mth.sin(ageInTicks * 0.9f + 1.0f) * 0.08f;
            leftLeg.xRot = 0.15f - Mth.sin(ageInTicks * 0.9f + 1.0f) * 0.08f;
            tail.setRotation(ta.xRot + 0.35f, Mth.sin(ageInTicks * 0.12f) * 0.15f, 0);
        } else {
            float breathe = Mth.sin(ageInTicks * 0.08f) * 0.05f;
            // The breathing term goes on both wings with opposite signs, so the folded wings move
            // symmetrically.
            wingRight.setRotation(wr.xRot, wr.yRot + 0.35f + breathe, wr.zRot);
            wingLeft.setRotation(wl.xRot, wl.yRot - 0.35f - breathe, wl.zRot);
            // Tail sway + a gentle walking swing; legs left at vanilla.
            tail.setRotation(ta.xRot, Mth.sin(ageInTicks * 0.08f) * 0.25f + Mth.cos(limbSwing * 0.6662f) * 0.2f * limbSwingAmount, 0);
        }
    }
}
