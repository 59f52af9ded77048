package com.zalvoro.worldgen;

import com.zalvoro.registry.ModStructures;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Keeps the mod's great sites from landing on top of each other. Every structure's search passes
 * through {@link #decide}; for the sites listed in {@link #PRECEDENCE}, a site yields when a site of
 * higher precedence would rise close enough to overlap it. Each set places its structures on its
 * own lattice, so the rivals are found by walking the lattices of the other sets around the chunk.
 */
public final class StructureRivals {
    private StructureRivals() {}

    /** Rival sites on the surface by precedence, highest first (underground sites never meet them). */
    private static final List<Supplier<? extends StructureType<?>>> PRECEDENCE = List.of(
            ModStructures.GREAT_TOMB, ModStructures.ELF_CITY, ModStructures.DWARF_HOLD, ModStructures.RUINED_DWARF_CITY,
            ModStructures.HUMAN_VILLAGE, ModStructures.LYCAN_VILLAGE, ModStructures.LIZARD_VILLAGE,
            ModStructures.COLOSSEUM, ModStructures.TRIBE_CAMP, ModStructures.BRUTE_CAMP,
            ModStructures.CEMETERY, ModStructures.RUINED_HAMLET);

    /** Two sites closer than this, in chunks, are rivals. */
    private static final int RANGE = 8;

    /** Set while a rival's own search runs, so that search is not arbitrated in turn. */
    private static final ThreadLocal<Boolean> NESTED = ThreadLocal.withInitial(() -> false);

    /**
     * The decided result for this structure in this context: null when it takes no part (the
     * structure's own search runs), otherwise its raw search result, or empty when a rival of higher
     * precedence takes the place.
     */
    @Nullable
    public static Optional<Structure.GenerationStub> decide(Structure structure, Structure.GenerationContext context,
                                                            Function<Structure.GenerationContext, Optional<Structure.GenerationStub>> raw) {
        int rank = rank(structure);
        // Null tells the caller to run its normal search. Nested searches started from rivalNear
        // are never arbitrated, which keeps the check from recursing.
        if (rank < 0 || NESTED.get()) return null;
        // ThreadLocal, because structure searches can run on several threads at once.
        NESTED.set(true);
        try {
            Optional<Structure.GenerationStub> own = raw.apply(context);
            // Only a result that actually exists can be outranked.
            if (own.isPresent() && outranked(rank, context, own.get().position())) return Optional.empty();
            return own;
        } finally {
            // Cleared in finally, so a failed search does not leave the flag set on this thread.
            NESTED.set(false);
        }
    }

    /** The structure's place in {@link #PRECEDENCE}, or -1 when it has no rivals. */
    private static int rank(Structure structure) {
        StructureType<?> type = structure.type();
        for (int i = 0; i < PRECEDENCE.size(); i++) {
            if (PRECEDENCE.get(i).get() == type) return i;
        }
        return -1;
    }

    /** Whether a site of higher precedence would rise within range of {@code at}. */
    private static boolean outranked(int rank, Structure.GenerationContext ctx, BlockPos at) {
        // The Great Tomb ranks first and never yields.
        if (rank == 0) return false;
        Registry<StructureSet> sets = ctx.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        ChunkPos here = ctx.chunkPos();
        for (StructureSet set : sets) {
            // Only random-spread sets are walked. A rival placed any other way never makes a site
            // yield.
            if (!(set.placement() instanceof RandomSpreadStructurePlacement placement)) continue;
            for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                Structure rival = entry.structure().value();
                int r = rank(rival);
                // Only strictly higher precedence counts. Sites of equal or lower rank never make
                // this one yield.
                if (r < 0 || r >= rank) continue;
                if (rivalNear(rival, placement, ctx, here, at)) return true;
            }
        }
        return false;
    }

    /** Whether the rival, on its set's lattice, would rise at a chunk within range of {@code at}. */
    private static boolean rivalNear(Structure rival, RandomSpreadStructurePlacement placement,
                                     Structure.GenerationContext ctx, ChunkPos here, BlockPos at) {
        int spacing = placement.spacing();
        // floorDiv rounds toward negative infinity, so negative chunks land in the right lattice
        // cell. With here.x = -3, spacing 32 and RANGE 8, floorDiv(-11, 32) = -1 and floorDiv(5,
        // 32) = 0.
        int cx0 = Math.floorDiv(here.x - RANGE, spacing), cx1 = Math.floorDiv(here.x + RANGE, spacing);
        int cz0 = Math.floorDiv(here.z - RANGE, spacing), cz1 = Math.floorDiv(here.z + RANGE, spacing);
        for (int gx = cx0; gx <= cx1; gx++)
            for (int gz = cz0; gz <= cz1; gz++) {
                // Each cell yields one candidate chunk, chosen from the world seed.
                ChunkPos c = placement.getPotentialStructureChunk(ctx.seed(), gx * spacing, gz * spacing);
                // A cheap square filter in chunks; the exact distance in blocks is checked below.
                if (Math.abs(c.x - here.x) > RANGE || Math.abs(c.z - here.z) > RANGE) continue;
                // The rival's own biome test is used, as it would be in its own search.
                Structure.GenerationContext there = new Structure.GenerationContext(ctx.registryAccess(),
                        ctx.chunkGenerator(), ctx.biomeSource(), ctx.randomState(), ctx.structureTemplateManager(),
                        ctx.seed(), c, ctx.heightAccessor(), rival.biomes()::contains);
                // NESTED is set, so this is the rival's raw result. Whether the rival would itself
                // yield is not considered.
                Optional<Structure.GenerationStub> stub = rival.findValidGenerationPoint(there);
                if (stub.isPresent()) {
                    BlockPos p = stub.get().position();
                    double blocks = Math.hypot(p.getX() - at.getX(), p.getZ() - at.getZ());
                    // RANGE × 16 = 128 blocks, measured on x and z only, with height ignored.
                    if (blocks < RANGE * 16) return true;
                }
            }
        return false;
    }
}
