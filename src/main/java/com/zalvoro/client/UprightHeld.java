package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.registry.ModItems;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/**
 * Held items drawn standing upright rather than following the hand's
 * rotation, such as the Great Tomb Sceptre.
 */
public final class UprightHeld {

	/** The Sceptre's fixed forward tilt -- the only lean it keeps. */
	private static final float REST_PITCH = -0.31415927F;

	private UprightHeld() {}

	/** True for the held items drawn upright. */
	public static boolean upright(ItemStack stack) {
		return stack.is(ModItems.GREAT_TOMB_SCEPTRE.get());
	}

	/**
	 * Rotate the pose so an upright item cancels the hand's rotation and
	 * keeps only {@link #REST_PITCH}. Other stacks and models without arms
	 * are left untouched.
	 */
	public static void apply(Object model, ItemStack stack, HumanoidArm arm, PoseStack pose) {
		// Any other stack, or a model that isn't an ArmedModel, leaves the pose unchanged.
		if (!upright(stack) || !(model instanceof ArmedModel armed)) {
			return;
		}
		// The rotation the model applies to reach the hand.
		PoseStack hand = new PoseStack();
		// Replays the arm transforms on a fresh stack to read the hand's rotation alone.
		armed.translateToHand(arm, hand);
		Quaternionf handRot = hand.last().pose().getNormalizedRotation(new Quaternionf());
		// The held-item layer's own rotation, undone around the correction.
		Quaternionf layer = new Quaternionf().rotationX(-Mth.HALF_PI).rotateY(Mth.PI);
		// The order is layer⁻¹ · hand⁻¹ · REST_PITCH · layer. After the model's hand rotation and
		// the layer rotation that follow, only REST_PITCH remains.
		Quaternionf fix = new Quaternionf(layer).conjugate().mul(handRot.conjugate())
				.mul(new Quaternionf().rotationX(REST_PITCH)).mul(layer);
		pose.mulPose(fix);
	}

}
