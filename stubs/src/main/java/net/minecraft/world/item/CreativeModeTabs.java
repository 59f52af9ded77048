// Stand-in for Minecraft's CreativeModeTabs (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTabs {
    // Fills every tab's display items from its generator; true when anything was built.
    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider registries) {
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, registries);
        // This rebuilds on every call; Minecraft rebuilds only when the parameters changed.
        for (CreativeModeTab tab : CreativeModeTab.ALL) tab.buildContents(parameters);
        return !CreativeModeTab.ALL.isEmpty();
    }
}
