// Stand-in for Minecraft's Feature (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.levelgen.feature;

/**
 * Minecraft's Feature is abstract and places blocks; this is empty.
 */
public class Feature<FC> {}
