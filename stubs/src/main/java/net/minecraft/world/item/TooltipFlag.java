// Stand-in for Minecraft's TooltipFlag (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
