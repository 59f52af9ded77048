// Stand-in for Minecraft's DimensionType (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.dimension;

/**
 * Minecraft's record has many more fields.
 */
public record DimensionType(boolean natural, boolean hasCeiling, int minY, int height) {
}
