// Stand-in for Minecraft's Unbreakable (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {}
