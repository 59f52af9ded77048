// Stand-in for Minecraft's StructurePlacement (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
}
