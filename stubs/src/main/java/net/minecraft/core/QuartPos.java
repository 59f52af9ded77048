// Stand-in for Minecraft's QuartPos (the game can't be had here): block to biome-quart coordinates, kept plain.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
