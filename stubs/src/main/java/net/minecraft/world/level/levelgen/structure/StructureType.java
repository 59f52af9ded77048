// Stand-in for Minecraft's StructureType (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
