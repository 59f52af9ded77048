// Stand-in for Minecraft's PathComputationType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND,
    WATER,
    AIR
}
