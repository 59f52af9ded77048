// Stand-in for Minecraft's StructureCheckResult (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.levelgen.structure;

/**
 * Minecraft also has CHUNK_LOAD_NEEDED.
 */
public enum StructureCheckResult {
    START_PRESENT, START_NOT_PRESENT
}
