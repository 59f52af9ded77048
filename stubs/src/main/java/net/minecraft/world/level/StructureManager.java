// Stand-in for Minecraft's StructureManager (the host can't be had here): structure starts read from a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /**
     * Unlike Minecraft, whose cached structure check can also answer CHUNK_LOAD_NEEDED, this stub
     * ignores placement and skipKnownStructures and reads the chunk directly, so it only ever
     * answers START_PRESENT or START_NOT_PRESENT.
     */
    public StructureCheckResult checkStructurePresence(ChunkPos chunk, Structure structure, StructurePlacement placement, boolean skipKnownStructures) {
        StructureStart start = level.getChunk(chunk.x, chunk.z).getStartForStructure(structure);
        return start != null && start.isValid() ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
    }

    @Nullable
    public StructureStart getStartForStructure(SectionPos section, Structure structure, ChunkAccess chunk) {
        return chunk.getStartForStructure(structure);
    }

    public List<StructureStart> startsForStructure(ChunkPos chunk, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        for (Map.Entry<Structure, it.unimi.dsi.fastutil.longs.LongSet> ref : level.getChunk(chunk.x, chunk.z).getAllReferences().entrySet()) {
            if (!filter.test(ref.getKey())) continue;
            for (long startChunk : ref.getValue()) {
                StructureStart start = level.getChunk(ChunkPos.getX(startChunk), ChunkPos.getZ(startChunk)).getStartForStructure(ref.getKey());
                if (start != null && start.isValid()) out.add(start);
            }
        }
        return out;
    }

    // The start of a structure in the tag with a piece holding the position, or INVALID_START.
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> registry.wrapAsHolder(s).is(tag))) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    // The start of this structure with a piece holding the position, or INVALID_START.
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart start : startsForStructure(new ChunkPos(pos), s -> s == structure)) {
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
