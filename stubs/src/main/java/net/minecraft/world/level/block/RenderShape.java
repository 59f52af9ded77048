// Stand-in for Minecraft's RenderShape (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

public enum RenderShape {
    /**
     * Minecraft adds INVISIBLE.
     */
    MODEL, ENTITYBLOCK_ANIMATED
}
