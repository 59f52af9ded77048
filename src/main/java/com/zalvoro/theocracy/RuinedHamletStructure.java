package com.zalvoro.theocracy;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The ruined hamlet: a single piece centered on the chunk's middle, placed only on dry, near-level
 *  ground in a suitable biome. */
public class RuinedHamletStructure extends Structure {
    public static final MapCodec<RuinedHamletStructure> CODEC = simpleCodec(RuinedHamletStructure::new);

    /**
     * Greatest allowed difference, in blocks, between the highest and lowest of the nine height
     * samples.
     */
    private static final int TOLERANCE = 5;

    public RuinedHamletStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX(), z = cp.getMiddleBlockZ();
        SiteSurvey site = new SiteSurvey(ctx);
        if (!site.biome(x, z)) return Optional.empty();
        // the ground must be near-level and dry across the whole site: nine samples
        int[] heights = new int[9];
        int n = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, r = RuinedHamletPiece.RADIUS;
        // Samples a 3 by 3 grid at offsets -RADIUS, 0 and +RADIUS: the corners, edge midpoints and
        // center of the site.
        for (int dx = -r; dx <= r; dx += r)
            for (int dz = -r; dz <= r; dz += r) {
                int h = site.dry(x + dx, z + dz, 0);
                // The survey marks a wet sample with Integer.MIN_VALUE; one wet sample rejects the
                // whole site.
                if (h == Integer.MIN_VALUE) return Optional.empty(); // water at this sample
                heights[n++] = h;
                min = Math.min(min, h);
                max = Math.max(max, h);
            }
        if (max - min > TOLERANCE) return Optional.empty(); // too rough
        Arrays.sort(heights);
        // floor level from the median sample, so a single outlier doesn't move it
        BlockPos center = new BlockPos(x, heights[4] - 1, z);
        // Drawn from the generation context's random, so the hamlet's layout is tied to this
        // placement and is stored with the piece.
        long seed = ctx.random().nextLong();
        return Optional.of(new Structure.GenerationStub(center,
                b -> b.addPiece(new RuinedHamletPiece(center, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.RUINED_HAMLET.get();
    }
}
