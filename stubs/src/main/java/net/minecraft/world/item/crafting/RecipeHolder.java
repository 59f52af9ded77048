// Stand-in for Minecraft's RecipeHolder (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {}
