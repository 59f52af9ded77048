// Stand-in for Minecraft's Rotations (the game can't be had here): three angles in degrees.
package net.minecraft.core;

/**
 * Angles are kept as given; Minecraft takes each modulo 360 and turns NaN or infinity into 0.
 */
public record Rotations(float x, float y, float z) {
}
