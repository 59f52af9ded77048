// Stand-in for Minecraft's WalkNodeEvaluator (the game can't be had here): without block shapes every spot counts as walkable.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WalkNodeEvaluator {
    public static PathType getPathTypeStatic(PathfinderMob mob, BlockPos pos) {
        return PathType.WALKABLE;
    }
}
