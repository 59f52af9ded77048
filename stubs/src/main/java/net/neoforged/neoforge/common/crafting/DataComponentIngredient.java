// Stand-in for NeoForge's DataComponentIngredient (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common.crafting;

import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class DataComponentIngredient {
    // The items, each carrying the component value.
    public static <T> Ingredient of(boolean strict, DataComponentType<? super T> type, T value, ItemLike... items) {
        ItemStack[] stacks = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            stacks[i] = new ItemStack(items[i]);
            stacks[i].set(type, value);
        }
        // The item, and its component equal to the value (strict or not: the mod's values are whole).
        return new Ingredient(stacks, true) {
            @Override
            public boolean test(ItemStack stack) {
                return super.test(stack) && Objects.equals(stack.get(type), value);
            }
        };
    }
}
