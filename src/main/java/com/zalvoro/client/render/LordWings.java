package com.zalvoro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Animation for a pair of wings on a body part. When flying the wings flap on a {@code sin}, with the
 * tips lagging behind; otherwise they rest folded in a slow breathing loop. The wing parts
 * ({@code wing_right}/{@code wing_left}) and their {@code wing_tip} children are resolved once.
 */
final class LordWings {

    private final ModelPart right, left;
    private final ModelPart tipRight, tipLeft;

    LordWings(ModelPart body) {
        this.right = body.getChild("wing_right");
        this.left = body.getChild("wing_left");
        this.tipRight = right.getChild("wing_tip");
        this.tipLeft = left.getChild("wing_tip");
    }

    /** Pose the wings for this frame: {@code flying} selects the flap (else the idle breath), {@code speed} the flap cadence. */
    void pose(boolean flying, float ageInTicks, float speed) {
        float lift, sweep, tip;
        if (flying) {
            // Flap lift swings from -0.40 to 0.80 rad around a mean of 0.20.
            float flap = Mth.sin(ageInTicks * speed);
            lift = 0.20F + flap * 0.60F;
            sweep = 0.25F;
            // The tip runs 0.7 rad behind the root phase, so it lags and whips after the main
            // wing.
            tip = 0.15F + Mth.sin(ageInTicks * speed - 0.7F) * 0.35F;
        } else {
            float breath = Mth.sin(ageInTicks * 0.06F);
            // At rest it stays near lift 0.55 and sweep 0.85, moving by only ±0.05 and ±0.03.
            lift = 0.55F + breath * 0.05F;
            sweep = 0.85F + breath * 0.03F;
            tip = 0.50F;
        }
        right.zRot = lift;
        // The left side gets the negated angles so the pair stays mirror-symmetric.
        left.zRot = -lift;
        right.yRot = sweep;
        left.yRot = -sweep;
        // The tip bends against the root's roll so the wing folds at that joint.
        tipRight.zRot = -tip;
        tipLeft.zRot = tip;
    }
}
