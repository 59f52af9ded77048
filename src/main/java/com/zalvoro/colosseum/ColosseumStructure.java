package com.zalvoro.colosseum;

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
 * The colosseum needs wide, level ground. It surveys a 3×3 lattice spanning
 * 80×80 blocks around the chunk centre and refuses unless every point is dry
 * and the heights lie within tolerance.
 * <p>
 * The reference height is the median of the surveyed heights, not the centre
 * column. Hills still refuse — more than 12 blocks of spread is not a site.
 */
public class ColosseumStructure extends Structure {
    /**
     * Takes only the standard structure settings.
     */
    public static final MapCodec<ColosseumStructure> CODEC = simpleCodec(ColosseumStructure::new);

    /** Max surveyed spread (blocks) — above this the site is a hill, not ground. */
    private static final int TOLERANCE = 12;
    private static final int SAMPLE = 40; // spacing of the survey lattice

    public ColosseumStructure(Structure.StructureSettings settings) { super(settings); }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX(), z = cp.getMiddleBlockZ();
        SiteSurvey site = new SiteSurvey(ctx);

        if (!site.biome(x, z)) return Optional.empty();
        // Survey the nine-point lattice: corners, edge midpoints and centre.
        int[] heights = new int[9];
        int n = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int dx = -SAMPLE; dx <= SAMPLE; dx += SAMPLE) {
            for (int dz = -SAMPLE; dz <= SAMPLE; dz += SAMPLE) {
                // Returns Integer.MIN_VALUE when no dry ground is found; one such point refuses
                // the whole site.
                int h = site.dry(x + dx, z + dz, 0);
                if (h == Integer.MIN_VALUE) return Optional.empty(); // no dry ground
                heights[n++] = h;
                min = Math.min(min, h);
                max = Math.max(max, h);
            }
        }
        // Spread is max minus min over all nine points, e.g. heights 64 to 77 (13) refuse.
        if (max - min > TOLERANCE) return Optional.empty();

        Arrays.sort(heights);
        // Median of nine sorted heights (index 4), so one outlier cannot shift the floor; center
        // sits one below it because the floor is laid at center's y.
        BlockPos center = new BlockPos(x, heights[n / 2] - 1, z);
        // Drawn once here and saved with the piece, so every chunk shares the same variation.
        long seed = ctx.random().nextLong();
        return Optional.of(new GenerationStub(center,
                builder -> builder.addPiece(new ColosseumPiece(center, seed))));
    }

    @Override
    public StructureType<?> type() { return ModStructures.COLOSSEUM.get(); }
}
