// Stand-in for Minecraft's ChunkStatus (the host can't be had here): chunks here are always complete.
package net.minecraft.world.level.chunk.status;

/**
 * Minecraft has many more statuses.
 */
public class ChunkStatus {
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
