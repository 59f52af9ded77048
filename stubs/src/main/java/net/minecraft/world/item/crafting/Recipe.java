// Stand-in for Minecraft's Recipe (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();
}
