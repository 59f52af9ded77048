// Stand-in for Minecraft's Container (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Defaults are neutral so that implementors only write what they keep.
public interface Container {
    /**
     * Minecraft's Container leaves size, slot access, setChanged, stillValid and clearContent
     * abstract; here an implementor that skips them compiles and acts as an empty, always-valid
     * container.
     */
    default int getContainerSize() { return 0; }
    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }
    default ItemStack getItem(int slot) { return ItemStack.EMPTY; }
    default ItemStack removeItem(int slot, int amount) { return ItemStack.EMPTY; }
    default ItemStack removeItemNoUpdate(int slot) { return ItemStack.EMPTY; }
    default void setItem(int slot, ItemStack stack) {}
    default void setChanged() {}
    default boolean stillValid(Player player) { return true; }
    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    default int getMaxStackSize() { return 99; }
    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.is(item)) n += stack.getCount();
        }
        return n;
    }

    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}
}
