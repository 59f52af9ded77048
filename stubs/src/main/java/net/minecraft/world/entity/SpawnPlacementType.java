// Stand-in for Minecraft's SpawnPlacementType (the game can't be had here): where a mob may spawn naturally; natural spawning is absent.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
