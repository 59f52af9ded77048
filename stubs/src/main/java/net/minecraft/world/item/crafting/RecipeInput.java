// Stand-in for Minecraft's RecipeInput (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
