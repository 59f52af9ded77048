package com.zalvoro.rpg;

import net.minecraft.world.entity.player.Player;

/**
 * Scales food-related values by the player's max health relative to the
 * humanoid default.
 */
public final class FoodRegen {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private FoodRegen() {}

    /** The humanoid default max health — exactly 1×. */
    public static final float BASE_HEALTH = 20f;

    /** Multiplier from the player's current max health. */
    public static float scale(Player player) {
        // Never below 1×.
        return Math.max(1f, player.getMaxHealth() / BASE_HEALTH);
    }
}
