// Stand-in for Minecraft's WorldGenLevel (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
