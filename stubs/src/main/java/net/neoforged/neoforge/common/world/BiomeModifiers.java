// Stand-in for NeoForge's BiomeModifiers (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class BiomeModifiers {
    // Adds mob spawns to the given biomes (read by the guide; no spawning here).
    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<MobSpawnSettings.SpawnerData> spawners) implements BiomeModifier {
    }
}
