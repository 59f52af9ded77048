// Stand-in for Minecraft's VillagerType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class VillagerType {
    public static final VillagerType PLAINS = Registry.register(BuiltInRegistries.VILLAGER_TYPE,
            ResourceLocation.withDefaultNamespace("plains"), new VillagerType("plains"));

    private final String name;

    public VillagerType(String name) {
        this.name = name;
    }

    // Which biome has which villager look is game data the stand-in does not load.
    public static VillagerType byBiome(Holder<Biome> biome) {
        return PLAINS;
    }

    @Override
    public String toString() {
        return name;
    }
}
