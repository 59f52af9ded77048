// Stand-in for Minecraft's BiomeSource (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    // Quart coordinates (block / 4), as in the game.
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
