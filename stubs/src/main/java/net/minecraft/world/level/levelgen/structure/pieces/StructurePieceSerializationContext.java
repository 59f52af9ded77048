// Stand-in for Minecraft's StructurePieceSerializationContext (the host can't be had here): only named by the mod.
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
