// Stand-in for Minecraft's LevelTickAccess (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    boolean hasScheduledTick(BlockPos pos, T type);
}
