// Stand-in for Minecraft's FeatureFlags (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
