package com.zalvoro.arsenal;

import java.util.function.IntSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A one-page face of the {@link Arsenal}, shown to {@link ArsenalMenu} as an
 * ordinary {@link net.minecraft.world.Container}. The view holds no items of
 * its own; every access reads and writes the arsenal, at an offset taken from
 * a supplier so the open page can change without rebuilding the menu.
 */
public class ArsenalPageView implements Container {

    private final Arsenal arsenal;
    private final IntSupplier page;

    public ArsenalPageView(Arsenal arsenal, IntSupplier page) {
        this.arsenal = arsenal;
        this.page = page;
    }

    private int base() {
        // Clamped on every access, so a supplier returning a bad page still maps inside the
        // arsenal.
        return Arsenal.clampPage(page.getAsInt()) * Arsenal.PAGE_SIZE;
    }

    @Override
    public int getContainerSize() {
        return Arsenal.PAGE_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < Arsenal.PAGE_SIZE; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Returns the live stack held by the arsenal, not a copy; changes to it change the
        // arsenal.
        return slot < 0 || slot >= Arsenal.PAGE_SIZE ? ItemStack.EMPTY : arsenal.get(base() + slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // split shrinks the arsenal's own stack in place, so the remainder stays stored without a
        // set call.
        ItemStack taken = s.split(amount);
        if (s.isEmpty()) arsenal.set(base() + slot, ItemStack.EMPTY); // split mutated the live stack
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        // Range is checked here because getItem has already returned EMPTY for a bad slot.
        if (slot >= 0 && slot < Arsenal.PAGE_SIZE) arsenal.set(base() + slot, ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < Arsenal.PAGE_SIZE) arsenal.set(base() + slot, stack);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Same rule as Arsenal.insert, so items refused there cannot be placed by hand either.
        return ArsenalFilter.allowed(stack);
    }

    @Override
    public void setChanged() {
        // nothing to flush — the arsenal is the source of truth
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays open only while the player lives, matching the alive check when it opens.
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < Arsenal.PAGE_SIZE; i++) arsenal.set(base() + i, ItemStack.EMPTY);
    }
}
