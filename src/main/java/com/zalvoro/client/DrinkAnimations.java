package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.furniture.BeerMugItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Drinking animation: the arm holding a beer mug is raised to the face,
 *  both on the humanoid model and in first person. */
public final class DrinkAnimations {
    private DrinkAnimations() {}

    /** Ticks it takes to raise the mug. */
    private static final float LIFT = 6f;

    /**
     * Smoothstep: 0 at k 0, 1 at k 1, 0.5 at k 0.5, with a flat start and end.
     */
    private static float smooth(float k) {
        k = Mth.clamp(k, 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    private static boolean drinkingBeer(LivingEntity e) {
        return e.isUsingItem() && e.getUseItem().getItem() instanceof BeerMugItem;
    }

    // Third person

    /** Blends the drinking arm and the head towards the drinking pose. */
    public static void applyPose(HumanoidModel<?> model, LivingEntity e,
                                 float ageInTicks) {
        if (!drinkingBeer(e)) return;
        // True when the used hand is on the right: main hand with a right main arm, or off hand
        // with a left main arm.
        boolean right = e.getUsedItemHand() == InteractionHand.MAIN_HAND
                == (e.getMainArm() == HumanoidArm.RIGHT);
        // Adds the partial tick, the fraction ageInTicks runs ahead of tickCount, so the lift is
        // smooth between ticks.
        float used = e.getTicksUsingItem() + (ageInTicks - e.tickCount);
        float k = smooth(used / LIFT);
        // Small sipping sway once the mug is fully raised.
        float sip = k >= 1f ? Mth.sin(used * 0.8f) * 0.05f : 0f;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        // Blends from the pose already set up, so k 0 leaves the normal animation unchanged.
        arm.xRot = Mth.lerp(k, arm.xRot, -1.95f + sip);
        arm.yRot = Mth.lerp(k, arm.yRot, right ? -0.55f : 0.55f);
        arm.zRot = Mth.lerp(k, arm.zRot, 0f);

        // Head tilts back while drinking.
        model.head.xRot = Mth.lerp(k, model.head.xRot, -0.45f);
        // Keeps the hat layer aligned with the tilted head.
        model.hat.copyFrom(model.head);
    }

    // First person

    /** Positions the held mug in first person; {@code false} if this stack is not being drunk. */
    public static boolean firstPerson(PoseStack pose, LocalPlayer player,
                                      HumanoidArm arm, ItemStack stack, float partialTick) {
        // Compared by reference: only the exact stack in use is animated.
        if (!player.isUsingItem() || player.getUseItem() != stack) return false;
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        float used = player.getTicksUsingItem() + partialTick;
        float k = smooth(used / LIFT);
        // Sway amplitude in degrees here, scaled by 0.004 for the height offset below.
        float sip = k >= 1f ? Mth.sin(used * 0.8f) * 4f : 0f;
        pose.translate(side * 0.56f, -0.52f, -0.72f);   // resting hand position
        // Move towards the centre and up to the face.
        pose.translate(-side * 0.42f * k, 0.30f * k + sip * 0.004f, 0.30f * k);
        pose.mulPose(Axis.XP.rotationDegrees((50f + sip) * k));
        pose.mulPose(Axis.ZP.rotationDegrees(side * 8f * k));
        return true;
    }
}
