package com.zalvoro.client;

import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SlimeForms;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client ticks for the passive racial movement gifts: wall-climbing and
 * gliding, applied to the local player's movement.
 */
public final class RaceMovement {
	/** Fall speed while gliding, blocks/tick. */
	public static final double GLIDE_FALL = -0.06;
	/** Horizontal glide cap, blocks/tick. */
	public static final double GLIDE_SPEED = 0.45;
	/** Minimum upward speed while climbing, blocks/tick. */
	public static final double CLIMB_SPEED = 0.2;

	private RaceMovement() {
	}

	public static void tick(Minecraft mc) {
		LocalPlayer p = mc.player;
		// Creative flight, riding and water each have their own movement, so no gift applies
		// there.
		if (p == null || p.isSpectator() || p.getAbilities().flying
				|| p.isPassenger() || p.isInWater()) {
			return;
		}
		Race race = ClientData.PLAYER.passiveRace();
		// A Slime takes the gifts of the form it is mimicking.
		Set<SlimeForms.Gift> gifts = race == Race.SLIME
				? SlimeForms.gifts(ClientData.PLAYER.getMimicForm(), p.level()) : Set.of();
		boolean climbs = race == Race.SIMIAN || race == Race.BAFOLK || race == Race.ARACHNOID
				|| race == Race.INSECTOID || gifts.contains(SlimeForms.Gift.CLIMBER);
		boolean glides = race == Race.PTERIAN || gifts.contains(SlimeForms.Gift.WINGS);
		Vec3 v = p.getDeltaMovement();
		// Climbing is checked before gliding, so a Slime with both gifts climbs when touching a
		// wall.
		if (climbs && p.horizontalCollision) {
			// Forward climbs up the wall, sneaking holds position.
			if (p.input.forwardImpulse > 0) {
				p.setDeltaMovement(v.x, Math.max(v.y, CLIMB_SPEED), v.z);
				p.resetFallDistance();
			} else if (p.isShiftKeyDown() && v.y < 0) {
				p.setDeltaMovement(v.x, 0, v.z);
				p.resetFallDistance();
			}
		} else if (glides && !p.onGround() && p.input.jumping
				&& v.y < GLIDE_FALL && !p.isFallFlying()) {
			// Push toward the look direction, cap horizontal speed and hold the fall rate.
			Vec3 look = p.getLookAngle().multiply(1, 0, 1);
			Vec3 h = new Vec3(v.x, 0, v.z);
			// Skips the push when looking almost straight up or down, since a near-zero vector
			// can't be normalized.
			if (look.lengthSqr() > 1.0E-4) {
				// Adds 0.05 blocks/tick per tick toward the look direction until the GLIDE_SPEED
				// cap is reached.
				h = h.add(look.normalize().scale(0.05));
			}
			if (h.length() > GLIDE_SPEED) {
				h = h.normalize().scale(GLIDE_SPEED);
			}
			p.setDeltaMovement(h.x, GLIDE_FALL, h.z);
			p.resetFallDistance();
		}
	}
}
