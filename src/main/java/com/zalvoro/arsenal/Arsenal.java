package com.zalvoro.arsenal;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * The player's arsenal: {@link #PAGES} pages each holding {@link #PAGE_SIZE}
 * slots, paged by {@link ArsenalMenu}. <b>Empty slots serialize to nothing</b>,
 * so the save only grows with what is actually stored.
 */
public class Arsenal implements INBTSerializable<CompoundTag> {

    /** Number of pages the arsenal holds. */
    public static final int PAGES = 100;
    /** Page height, in slot rows. */
    public static final int ROWS = 6;
    /** Slots per page. */
    public static final int PAGE_SIZE = ROWS * 9;
    /** Total slot count. */
    public static final int SIZE = PAGES * PAGE_SIZE;

    /**
     * Every slot holds a stack, never null: the constructor fills with EMPTY and set maps null to
     * EMPTY, so loops may call isEmpty without a null check.
     */
    private final ItemStack[] slots = new ItemStack[SIZE];
    private int lastPage;

    public Arsenal() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** The stack at {@code index} (empty when unused or out of range). */
    public ItemStack get(int index) {
        // Out-of-range reads return EMPTY rather than throwing, so callers can probe any index.
        return index < 0 || index >= SIZE ? ItemStack.EMPTY : slots[index];
    }

    /** Sets the stack at {@code index} (ignored when out of range). */
    public void set(int index, ItemStack stack) {
        if (index >= 0 && index < SIZE) slots[index] = stack == null ? ItemStack.EMPTY : stack;
    }

    public int getLastPage() {
        return lastPage;
    }

    /**
     * Remembers the page the player left off on, clamped to the valid range.
     */
    public void setLastPage(int page) {
        // Clamped here so a page read back through getLastPage is always a valid index.
        this.lastPage = clampPage(page);
    }

    /**
     * Clamps a page index to {@code [0, PAGES - 1]} — the bound both
     * {@link #setLastPage} and {@link #deserializeNBT} apply.
     */
    public static int clampPage(int page) {
        // Example: -3 becomes 0 and 250 becomes 99, with PAGES at 100.
        return Math.max(0, Math.min(PAGES - 1, page));
    }

    /** The number of occupied slots across every page. */
    public int used() {
        int n = 0;
        // Scans all 5400 slots on every call, 100 pages of 54.
        for (ItemStack s : slots) if (!s.isEmpty()) n++;
        return n;
    }

    /**
     * A page that still has an empty slot, starting at {@code from} and wrapping.
     * {@code -1} when every page is full.
     *
     * @param from the page to start searching at
     */
    public int pageWithRoom(int from) {
        for (int k = 0; k < PAGES; k++) {
            // Wraps past the last page, so from 98 the search order is 98, 99, 0, 1 and on up to
            // 97.
            int page = (from + k) % PAGES;
            for (int i = 0; i < PAGE_SIZE; i++)
                if (slots[page * PAGE_SIZE + i].isEmpty()) return page;
        }
        return -1;
    }

    /**
     * Adds a stack to the arsenal: topping up stacks of the same item first, then
     * filling empty slots, scanning from the first page.
     *
     * @return whatever is left over (empty when it all fit)
     */
    public ItemStack insert(ItemStack stack) {
        // Empty or refused stacks come back unchanged, the same instance, so nothing is stored.
        if (stack.isEmpty() || !ArsenalFilter.allowed(stack)) return stack;
        // Works on a copy, so the caller's stack is never shrunk, and the leftover is a separate
        // stack.
        ItemStack rest = stack.copy();
        // top up matching, stackable stacks first
        if (rest.isStackable()) for (int i = 0; i < SIZE && !rest.isEmpty(); i++) {
            ItemStack s = slots[i];
            // Only occupied, same-item, same-component stacks that are below their max are topped
            // up, so data-bearing items never merge with differing copies.
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, rest)
                    && s.getCount() < s.getMaxStackSize()) {
                // Example: with 40 in a 64 stack and 30 offered, 24 move and 6 remain.
                int move = Math.min(rest.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                rest.shrink(move);
            }
        }
        // then any empty slot
        for (int i = 0; i < SIZE && !rest.isEmpty(); i++)
            if (slots[i].isEmpty()) slots[i] = rest.split(Math.min(rest.getCount(), rest.getMaxStackSize()));
        // Whatever did not fit, empty when everything was stored; the stored slots hold the
        // split-off stacks.
        return rest;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            // Slot indices are written explicitly, so gaps left by skipped empty slots load back
            // to the right places.
            if (slots[i].isEmpty()) continue; // empty = free on disk
            CompoundTag c = new CompoundTag();
            c.putInt("slot", i);
            c.put("item", slots[i].save(provider));
            list.add(c);
        }
        tag.put("items", list);
        tag.putInt("page", lastPage);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Clears first so slots absent from the tag end up empty rather than keeping old contents.
        Arrays.fill(slots, ItemStack.EMPTY);
        ListTag list = tag.getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            int slot = c.getInt("slot");
            // Entries with out-of-range slot numbers are dropped silently.
            if (slot >= 0 && slot < SIZE)
                slots[slot] = ItemStack.parseOptional(provider, c.getCompound("item"));
        }
        // clamped: a corrupt or hand-edited save tag must not store a page
        // outside 0..PAGES-1
        this.lastPage = clampPage(tag.getInt("page"));
    }
}
