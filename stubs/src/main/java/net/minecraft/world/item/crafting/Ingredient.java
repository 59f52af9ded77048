// Stand-in for Minecraft's Ingredient (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    // For NeoForge's custom ingredients, which match by more than the item.
    protected Ingredient(ItemStack[] items, boolean custom) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public ItemStack[] getItems() { return items; }

    // Matches by item.
    @Override
    public boolean test(ItemStack stack) {
        // An empty ingredient never matches here; the game's matches an empty stack.
        if (stack == null) return false;
        for (ItemStack s : items) {
            if (s.is(stack.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() { return items.length == 0; }
}
