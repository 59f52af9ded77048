// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Adds no water avoidance here, unlike Minecraft's goal.
 */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }
}
