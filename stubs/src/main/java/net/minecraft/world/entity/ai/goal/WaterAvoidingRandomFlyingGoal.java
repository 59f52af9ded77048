// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Chooses no airborne spots, unlike Minecraft's flying goal.
 */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }
}
