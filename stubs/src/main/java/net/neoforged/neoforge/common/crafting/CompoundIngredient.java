// Stand-in for NeoForge's CompoundIngredient (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class CompoundIngredient {
    // Matches what any of the children matches.
    public static Ingredient of(Ingredient... children) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Ingredient child : children) {
            for (ItemStack s : child.getItems()) stacks.add(s);
        }
        return new Ingredient(stacks.toArray(new ItemStack[0]), true) {
            @Override
            public boolean test(ItemStack stack) {
                for (Ingredient child : children) {
                    if (child.test(stack)) return true;
                }
                return false;
            }
        };
    }
}
