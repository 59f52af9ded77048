// Stand-in for Minecraft's RandomSpreadStructurePlacement (the host can't be had here): one start chunk per spacing cell.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() {
        return spacing;
    }

    /**
     * Only the spacing cell is checked here; the game also applies frequency and exclusion-zone
     * checks.
     */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos start = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return start.x == chunkX && start.z == chunkZ;
    }

    // The cell's start chunk: the game's seeding (x * 341873128712 + z * 132897987541 + seed + salt), linear spread.
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = spacing - separation;
        int dx = random.nextInt(range);
        int dz = random.nextInt(range);
        return new ChunkPos(cellX * spacing + dx, cellZ * spacing + dz);
    }
}
