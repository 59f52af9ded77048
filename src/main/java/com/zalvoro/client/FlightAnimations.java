package com.zalvoro.client;

import com.zalvoro.rpg.ArchangelFlight;
import com.zalvoro.rpg.Race;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Flying pose for Pterian players: the arms flap like wings. */
public final class FlightAnimations {
    private FlightAnimations() {}

    /** Applies the flapping pose on top of the already set up model. */
    public static void applyPose(HumanoidModel<?> model, LivingEntity e, float ageInTicks) {
        // Only applies while the player is actually flying.
        if (!(e instanceof Player p) || !p.getAbilities().flying) return;
        // Only Pterians without a winged cuirass flap their arms.
        if (RaceAppearance.raceOf(p) != Race.PTERIAN
                || ArchangelFlight.wingedCuirass(p)) return;

        // Z rotation swinging between 0.8 and 1.7 radians.
        float flap = 1.25f + Mth.sin(ageInTicks * 0.8f) * 0.45f;
        // An arm that is attacking or holding a special pose keeps its animation.
        boolean mainRight = p.getMainArm() == HumanoidArm.RIGHT;
        if (!busy(model.rightArmPose, model.attackTime > 0 && mainRight)) {
            model.rightArm.setRotation(0, 0, flap);
        }
        if (!busy(model.leftArmPose, model.attackTime > 0 && !mainRight)) {
            model.leftArm.setRotation(0, 0, -flap);
        }
        // Legs slightly bent while flying.
        model.rightLeg.xRot = 0.35f;
        model.leftLeg.xRot = 0.35f;
    }

    /** True if the arm is swinging or has a pose other than empty or plain item. */
    private static boolean busy(HumanoidModel.ArmPose pose, boolean attacking) {
        // Reads as attacking or (pose is neither EMPTY nor ITEM), since && binds tighter than ||.
        return attacking || pose != HumanoidModel.ArmPose.EMPTY
                && pose != HumanoidModel.ArmPose.ITEM;
    }
}
