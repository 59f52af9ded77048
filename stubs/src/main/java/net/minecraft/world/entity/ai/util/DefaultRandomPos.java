// Stand-in for Minecraft's DefaultRandomPos (the game can't be had here): finding a walkable spot needs pathfinding, so none is found.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 avoid) {
        return null;
    }
}
