// Stand-in for Minecraft's RecipeType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {}
