// Stand-in for Minecraft's FeatureFlagSet (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.flag;

/**
 * Holds no flags in this stub; Minecraft's set records which flags are enabled.
 */
public class FeatureFlagSet {}
