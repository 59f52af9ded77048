package com.zalvoro.item;

import net.minecraft.server.level.ServerPlayer;

/**
 * Helper deciding when curio feedback should be shown to a player.
 */
public final class CurioFeedback {

	/**
	 * Ticks a player must have existed before feedback is announced, so a
	 * freshly joined player is not spammed.
	 */
	private static final int SETTLE_TICKS = 20;

	private CurioFeedback() {}

	/**
	 * Whether the owner should hear about the curio's effect right now —
	 * i.e. the player has been in-world longer than {@link #SETTLE_TICKS}.
	 */
	public static boolean announce(ServerPlayer player) {
		// The comparison is strict, so a player must reach tick 21 before feedback is announced.
		// Ticks 0 through 20 stay silent.
		return player.tickCount > SETTLE_TICKS;
	}
}
