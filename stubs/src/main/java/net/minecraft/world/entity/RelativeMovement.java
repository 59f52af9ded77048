// Stand-in for Minecraft's RelativeMovement (the game can't be had here): which teleport coordinates are relative;
// the mod passes none.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
