package com.zalvoro.worldgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The relief of the Katze Plains as structure surveys must read it. The plains take their
 * flatness from their climate niche (eroded inland ground, see {@link KatzePlains}), which the
 * generator's base column already carries; no reshaping is laid over the terrain, so a surveyed
 * floor stays the generated one. A survey keeps one {@link Source} and passes every column through
 * {@link #flatten}, so a reshaping added here reaches every survey at once.
 */
public final class KatzeRelief {
    private KatzeRelief() {}

    /** What the relief of one generation pass is read from. */
    public record Source(ChunkGenerator generator, RandomState randomState, LevelHeightAccessor heights) {}

    /** The floor of the column at (x, z) once the relief applies: the generated floor. */
    public static int flatten(Source source, int x, int z, int floor) {
        // Returns the floor as generated. Surveys must use this return value, so a reshaping added
        // here reaches all of them.
        return floor;
    }
}
