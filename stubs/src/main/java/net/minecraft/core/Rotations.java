// Stand-in for Minecraft's Rotations (the game can't be had here): three angles in degrees.
package net.minecraft.core;

public record Rotations(float x, float y, float z) {
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
