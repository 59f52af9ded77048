package com.zalvoro.human.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.human.Faction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Locates the nearest village that belongs to a given faction. Walks the human-village structure set in growing square rings around
 * the origin and checks each candidate village chunk's structure start, keeping the nearest village whose first piece has the wanted
 * faction. Gives up after {@link #MAX_RINGS} rings.
 */
public final class FactionVillages {
    private FactionVillages() {}

    private static final ResourceKey<Structure>    VILLAGE = ResourceKey.create(Registries.STRUCTURE,     ZalvoRo.id("human_village"));
    private static final ResourceKey<StructureSet> SET     = ResourceKey.create(Registries.STRUCTURE_SET, ZalvoRo.id("human_villages"));
    /** Rings of placement cells searched (each ring is one spacing wide). */
    public static final int MAX_RINGS = 30;

    @Nullable
    public static BlockPos nearest(ServerLevel level, BlockPos origin, Faction faction) {
        Registry<Structure>    structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Registry<StructureSet> sets       = level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        Holder<Structure>    village = structures.getHolder(VILLAGE).orElse(null);
        StructureSet         set     = sets.get(SET);
        // Returns null when the village structure or its set isn't registered, or when the set's
        // placement isn't a random spread; the ring search below depends on the placement's
        // spacing grid.
        if (village == null || set == null || !(set.placement() instanceof RandomSpreadStructurePlacement placement)) return null;

        ChunkGeneratorStructureState state = level.getChunkSource().getGeneratorState();
        int spacing = placement.spacing();
        // Origin chunk divided by spacing gives the placement cell; floorDiv keeps negatives
        // right, e.g. chunk -1 with spacing 32 is cell -1, not 0.
        int rx0 = Math.floorDiv(SectionPos.blockToSectionCoord(origin.getX()), spacing);
        int rz0 = Math.floorDiv(SectionPos.blockToSectionCoord(origin.getZ()), spacing);

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Ring 0 is the origin's own cell. Ring r adds the 8r cells on the square's outline, so up
        // to MAX_RINGS the search covers a 61 by 61 block of cells.
        for (int ring = 0; ring <= MAX_RINGS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue; // only the ring's shell
                    // Each cell holds at most one potential start chunk; isStructureChunk then
                    // checks whether this set actually places there.
                    ChunkPos candidate = placement.getPotentialStructureChunk(state.getLevelSeed(), (rx0 + dx) * spacing, (rz0 + dz) * spacing);
                    if (!placement.isStructureChunk(state, candidate.x, candidate.z)) continue;
                    BlockPos at = factionVillage(level, candidate, village.value(), placement, faction);
                    if (at == null) continue;
                    // Distance is horizontal only, so village height doesn't affect which one
                    // counts as nearest.
                    double d = Math.hypot(at.getX() - origin.getX(), at.getZ() - origin.getZ());
                    if (d < bestDist) { bestDist = d; best = at; }
                }
            }
            // The first ring that yields a faction village wins. A cell's village can lie anywhere
            // inside its cell, so a village one ring out may be slightly nearer than the one
            // returned.
            if (best != null) return best; // a nearer ring already has one — stop scanning outward
        }
        return null;
    }

    /** The centre of the village started in {@code chunk}, if it's this faction's (read from its first piece), else null. */
    @Nullable
    private static BlockPos factionVillage(ServerLevel level, ChunkPos chunk, Structure village, RandomSpreadStructurePlacement placement, Faction faction) {
        // A cheap presence check that can rule a chunk out before it is loaded. Any result other
        // than START_NOT_PRESENT still loads the chunk to read the start.
        StructureCheckResult check = level.structureManager().checkStructurePresence(chunk, village, placement, false);
        if (check == StructureCheckResult.START_NOT_PRESENT) return null;
        // Loads or generates the chunk only up to STRUCTURE_STARTS, which is enough to read its
        // start without full generation.
        ChunkAccess access = level.getChunk(chunk.x, chunk.z, ChunkStatus.STRUCTURE_STARTS);
        StructureStart start = level.structureManager().getStartForStructure(SectionPos.bottomOf(access), village, access);
        if (start == null || !start.isValid() || start.getPieces().isEmpty()) return null;
        // The faction is stored only on the first piece, so a start whose first piece isn't a
        // HumanVillagePiece is skipped.
        if (!(start.getPieces().get(0) instanceof HumanVillagePiece hv) || hv.faction() != faction) return null;
        return hv.getBoundingBox().getCenter();
    }
}
