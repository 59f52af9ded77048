// Stand-in for Minecraft's StructureStart (the host can't be had here): one placed structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * One structure's chunk and pieces, valid when it has at least one piece.
 */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece p : pieces) box = box == null ? p.getBoundingBox() : box.encapsulate(p.getBoundingBox());
        return box == null ? new BoundingBox(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX(), 0, chunkPos.getMaxBlockZ()) : box;
    }

    // Every piece writes its blocks inside the given box (the whole structure when the box is its own).
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk) {
        if (pieces.isEmpty()) return;
        // The pivot here is the first piece's box centre, height included; the game sets its Y to
        // that box's lowest level.
        BlockPos pivot = pieces.get(0).getBoundingBox().getCenter();
        for (StructurePiece p : pieces) {
            if (p.getBoundingBox().intersects(box)) p.postProcess(level, structureManager, generator, random, box, chunk, pivot);
        }
    }
}
