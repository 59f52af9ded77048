package com.zalvoro.worldgen;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The brood's nest: a web-hung underground chamber.
 *
 * A spot is eligible when:
 *
 * - the chunk's middle column is open for a few blocks above a solid floor, so
 *   the chamber and its webs fit;
 * - at least three of four columns a short way out have an opening near the same
 *   height, so the chamber is not sealed.
 *
 * The nest never generates in the deep dark or in Katze Plains.
 */
public class BroodNestStructure extends Structure {

    public static final MapCodec<BroodNestStructure> CODEC = simpleCodec(BroodNestStructure::new);

    /** Open blocks required above the chamber floor. */
    private static final int HEADROOM = 7;

    /** Open blocks required above the floor of a neighbouring column. */
    private static final int AROUND = 4;

    /** How far out the neighbouring columns are checked. */
    private static final int REACH = 9;

    private static final int MIN_Y = -52;

    private static final int MAX_Y = 24;

    /** How far under the surface the nest must be. */
    private static final int BELOW_SURFACE = 20;

    public BroodNestStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX();
        int z = cp.getMiddleBlockZ();

        ChunkGenerator gen = ctx.chunkGenerator();
        int surface = gen.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                ctx.heightAccessor(), ctx.randomState());
        // The floor must be at least BELOW_SURFACE under the ocean-floor height and never above
        // MAX_Y; if that leaves top below the start, no nest is placed.
        int top = Math.min(MAX_Y, surface - BELOW_SURFACE);

        NoiseColumn col = gen.getBaseColumn(x, z, ctx.heightAccessor(), ctx.randomState());
        NoiseColumn[] around = new NoiseColumn[4];
        int[][] dirs = {{REACH, 0}, {-REACH, 0}, {0, REACH}, {0, -REACH}};

        // Bottom up, from the lowest allowed floor.
        for (int floor = Math.max(MIN_Y, ctx.heightAccessor().getMinBuildHeight() + 4);
                floor <= top; floor++) {
            if (!open(col, floor, HEADROOM)) continue;

            // At least three of the four neighbouring columns must have an opening.
            int ok = 0;
            for (int i = 0; i < 4; i++) {
                // Neighbour columns are sampled lazily once, then reused for every candidate
                // floor.
                if (around[i] == null)
                    around[i] = gen.getBaseColumn(x + dirs[i][0], z + dirs[i][1],
                            ctx.heightAccessor(), ctx.randomState());
                // The opening may sit up to three blocks above or below the floor.
                for (int dy = -3; dy <= 3; dy++) {
                    // Counts a neighbour once at most, at the first opening found in the
                    // seven-block window.
                    if (open(around[i], floor + dy, AROUND)) { ok++; break; }
                }
            }

            if (ok >= 3) {
                // Never in the deep dark or in Katze Plains.
                Holder<Biome> biome = ctx.biomeSource().getNoiseBiome(
                        QuartPos.fromBlock(x), QuartPos.fromBlock(floor + 1), QuartPos.fromBlock(z),
                        ctx.randomState().sampler());
                // A forbidden biome ends the search for this chunk; higher openings are not tried.
                if (biome.is(Biomes.DEEP_DARK) || biome.is(KatzePlains.BIOME)) return Optional.empty();

                // The piece seed comes from the structure random so layout and loot repeat for the
                // same world seed.
                long seed = ctx.random().nextLong();
                BlockPos center = new BlockPos(x, floor, z);
                return Optional.of(new GenerationStub(center,
                        builder -> builder.addPiece(new BroodNestPiece(center, seed))));
            }

            // Skip past this chamber's headroom.
            floor += HEADROOM - 1;
        }
        return Optional.empty();
    }

    /** Stone at {@code floor} with free air for {@code height} blocks above. */
    private static boolean open(NoiseColumn col, int floor, int height) {
        // Any non-air, non-fluid block counts as ground, not only stone.
        BlockState ground = col.getBlock(floor);
        if (ground.isAir() || !ground.getFluidState().isEmpty()) return false;
        for (int y = floor + 1; y <= floor + height; y++)
            if (!col.getBlock(y).isAir()) return false;
        return true;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.BROOD_NEST.get();
    }
}
