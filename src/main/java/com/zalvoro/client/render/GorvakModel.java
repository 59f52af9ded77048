/*
 * Poses the Gorvak's right-arm overhead smash on top of the inherited troll animation.
 * prepareMobModel stores the entity's smash progress for this frame in the smash field, and
 * animate, which must run after it, reads that value. When smash is zero or less, the right arm
 * only holds a guard pose with a small walking sway. Otherwise the progress picks one of three
 * phases: raise, strike and recover.
 */
package com.zalvoro.client.render;

import com.zalvoro.monster.GorvakEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class GorvakModel extends TrollModel<GorvakEntity> {

    private static final float GUARD = -0.85F;
    private static final float OVERHEAD = -3.0F;
    private static final float IMPACT = -0.1F;

    private float smash;

    public GorvakModel(ModelPart root) {
        super(root);
    }

    @Override
    public void prepareMobModel(GorvakEntity mob, float limbSwing, float limbSwingAmount, float partialTick) {
        super.prepareMobModel(mob, limbSwing, limbSwingAmount, partialTick);
        // The progress is sampled at partialTick, so the pose moves smoothly between ticks.
        this.smash = mob.smashProgress(partialTick);
    }

    @Override
    protected void animate(GorvakEntity mob, float limbSwing, float limbSwingAmount, float ageInTicks,
                           float netHeadYaw, float headPitch) {
        // This is cleared before the superclass pass, so anything there that reads attackTime sees
        // no swing. The smash phases below pose the arm instead.
        this.attackTime = 0.0F;
        super.animate(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        float s = this.smash;
        float walkSwing = limbSwing * 0.45F;
        float walk = Math.min(1.0F, limbSwingAmount);
        // Because cos(x + π) equals -cos(x), the sway runs in opposite phase to the base swing.
        // The amplitude of 0.15 rad is scaled by limbSwingAmount, clamped to at most 1.
        this.rightArm.xRot = GUARD + Mth.cos(walkSwing + (float) Math.PI) * 0.15F * walk;
        this.rightArm.yRot = IMPACT;
        if (s <= 0.0F) {
            return;
        }

        float armPitch;
        float torsoLean;
        // The phase boundaries join without jumps. At s = 0.45 the raise phase ends on OVERHEAD
        // with a lean of -0.18, and at s = 0.6 the strike phase ends on IMPACT with a lean of 0.3.
        // For example, s = 0.225 gives k = 0.5 and armPitch -1.925.
        if (s < 0.45F) {
            float k = easeInOut(s / 0.45F);
            armPitch = Mth.lerp(k, GUARD, OVERHEAD);
            torsoLean = -0.18F * k;
        } else if (s < 0.6F) {
            float k = (s - 0.45F) / 0.15F;
            // Squaring k makes the strike start slowly and speed up toward impact.
            armPitch = Mth.lerp(k * k, OVERHEAD, IMPACT);
            torsoLean = Mth.lerp(k, -0.18F, 0.3F);
            this.jaw.xRot = 0.5F;
        } else {
            float k = easeInOut((s - 0.6F) / 0.4F);
            armPitch = Mth.lerp(k, IMPACT, GUARD);
            torsoLean = 0.3F * (1.0F - k);
        }

        this.rightArm.xRot = armPitch;
        // This adds a twist that peaks at the middle of the smash. At s = 0.5 the twist is 0.25,
        // so yRot is 0.15.
        this.rightArm.yRot = IMPACT + 0.25F * Mth.sin(s * (float) Math.PI);
        this.body.xRot += torsoLean;
        // The left arm follows a quarter of the right arm's lift. At OVERHEAD it is -0.35 + 0.25 ×
        // -2.15 = -0.8875.
        this.leftArm.xRot = -0.35F + 0.5F * (armPitch - GUARD) * 0.5F;
        this.leftArm.zRot = -0.25F;
    }

    /**
     * This is the smoothstep curve. It maps 0 to 0 and 1 to 1, with zero slope at both ends.
     */
    private static float easeInOut(float x) {
        return x * x * (3.0F - 2.0F * x);
    }
}
