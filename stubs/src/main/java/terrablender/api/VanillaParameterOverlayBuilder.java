// Stand-in for the TerraBlender API's VanillaParameterOverlayBuilder (the host can't be had here): collects the points added;
// the vanilla biomes it would lay around them are left out (no terrain here).
package terrablender.api;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public class VanillaParameterOverlayBuilder {
    private final List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> points = new ArrayList<>();

    public VanillaParameterOverlayBuilder add(Climate.ParameterPoint point, ResourceKey<Biome> biome) {
        points.add(Pair.of(point, biome));
        return this;
    }

    public List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> build() {
        return new ArrayList<>(points);
    }
}
