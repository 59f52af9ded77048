// Stand-in for the TerraBlender API's Region (the host can't be had here): a weighted set of biome placements.
package terrablender.api;

import com.mojang.datafixers.util.Pair;
import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public abstract class Region {
    private final ResourceLocation name;

    // Type and weight only steer terrain blending, which is absent here.
    protected Region(ResourceLocation name, RegionType type, int weight) {
        this.name = name;
    }

    // Hands each (climate point, biome) of the region to the mapper.
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
    }

    public ResourceLocation getName() {
        return name;
    }
}
