/*
 * A fixed-size container base for blocks that may hold a loot table instead of items until it is
 * rolled. Saving and loading write either the loot table or the item list, never both.
 */
package com.zalvoro.furniture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A container of a fixed number of slots that may carry a loot table in place of its items until
 * it is first opened. It is named after its block.
 */
public abstract class LootContainerBlockEntity extends RandomizableContainerBlockEntity {

    /**
     * Set once by the subclass; the item list is always this long.
     */
    private final int size;
    private NonNullList<ItemStack> items;

    protected LootContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.size = size;
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        // Uses the block's own translated name, so each block shows its name without a stored
        // custom name.
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list of empty slots, so slots missing from the tag end up empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        // When a loot table is present, the items are not read.
        if (!tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A pending loot table is saved in place of the items, so an unrolled container stays
        // unrolled.
        if (!trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, items, registries);
    }
}
