// Stand-in for Minecraft's PoiTypes (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class PoiTypes {
    public static final ResourceKey<PoiType> MEETING = ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("point_of_interest_type")),
            ResourceLocation.withDefaultNamespace("meeting"));
}
