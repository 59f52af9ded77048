/*
 * Picks a cemetery position at the middle of a chunk: the biome is checked, then dry ground is
 * sampled on a 3×3 grid. The site is rejected if any sample is not dry ground or the heights vary
 * by more than the tolerance. Otherwise a single CemeteryPiece is placed one block below the
 * median height, with a seed taken from the generation random.
 */
package com.zalvoro.cemetery;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The cemetery structure: placed at a chunk centre in a suitable biome on
 * dry, fairly level ground.
 */
public class CemeteryStructure extends Structure {

    public static final MapCodec<CemeteryStructure> CODEC = simpleCodec(CemeteryStructure::new);

    /**
     * Largest allowed height difference between the sampled ground points.
     */
    private static final int TOLERANCE = 6;

    public CemeteryStructure(StructureSettings settings) { super(settings); }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX();
        int z = cp.getMiddleBlockZ();

        SiteSurvey site = new SiteSurvey(ctx);
        // Biome check first, so no ground sampling happens in a biome that fails.
        if (!site.biome(x, z)) return Optional.empty();

        // Sample dry ground heights on a 3x3 grid around the chunk centre.
        int[] heights = new int[9];
        int n = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        int r = 22;
        // Offsets of -22, 0 and 22 blocks on each axis give nine sample points.
        for (int dx = -r; dx <= r; dx += r)
            for (int dz = -r; dz <= r; dz += r) {
                int h = site.dry(x + dx, z + dz, 0);
                // A sample of Integer.MIN_VALUE means no dry ground there, and that rejects the
                // whole site.
                if (h == Integer.MIN_VALUE) return Optional.empty();
                heights[n++] = h;
                min = Math.min(min, h);
                max = Math.max(max, h);
            }
        // E.g. heights from 64 to 70 pass, since the difference of 6 is allowed, but 64 to 71
        // fails.
        if (max - min > TOLERANCE) return Optional.empty();

        java.util.Arrays.sort(heights);
        // After sorting, index 4 is the median of the nine samples.
        BlockPos center = new BlockPos(x, heights[4] - 1, z);
        BlockPos origin = cp.getWorldPosition();
        long seed = ctx.random().nextLong();
        return Optional.of(new GenerationStub(center,
                builder -> builder.addPiece(new CemeteryPiece(center, origin, seed))));
    }

    @Override
    public StructureType<?> type() { return ModStructures.CEMETERY.get(); }
}
