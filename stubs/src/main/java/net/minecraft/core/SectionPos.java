// Stand-in for Minecraft's SectionPos (the game can't be had here): block to section coordinates, kept plain.
package net.minecraft.core;

import net.minecraft.world.level.chunk.ChunkAccess;

public class SectionPos {
    private final int x;
    private final int y;
    private final int z;

    private SectionPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    // The section at the bottom of the chunk (the overworld starts at y -64).
    public static SectionPos bottomOf(ChunkAccess chunk) {
        // Always -4 here; Minecraft uses the chunk's own lowest section.
        return new SectionPos(chunk.getPos().x, -4, chunk.getPos().z);
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SectionPos s && s.x == x && s.y == y && s.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
