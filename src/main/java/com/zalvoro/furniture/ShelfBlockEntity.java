/*
 * Keeps one item stack per shelf spot, saves them with the block and pushes every change through
 * setItem to clients as a block update. The slot count is fixed at construction from the block's
 * Kind. Slot access is range-checked, returning empty or doing nothing outside the range.
 */
package com.zalvoro.furniture;

import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The items standing on a shelf, one per spot of its {@link ShelfBlock.Kind}: three on a wall
 * shelf, six in a cubby shelf. Saved, and sent to clients for {@code ShelfRenderer}.
 */
public class ShelfBlockEntity extends BlockEntity {

    private final NonNullList<ItemStack> items;

    public ShelfBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHELF.get(), pos, state);
        // A state whose block is not a ShelfBlock falls back to the cubby count of six, the larger
        // of the two kinds.
        int spots = state.getBlock() instanceof ShelfBlock shelf ? shelf.kind().spots.length : ShelfBlock.Kind.CUBBY.spots.length;
        this.items = NonNullList.withSize(spots, ItemStack.EMPTY);
    }

    public int size() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= items.size() ? ItemStack.EMPTY : items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        // Out-of-range writes are ignored, and null is stored as EMPTY, so the list never holds
        // null.
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack == null ? ItemStack.EMPTY : stack);
        changed();
    }

    /** Every stack on the shelf, for dropping when it breaks. */
    public NonNullList<ItemStack> items() {
        // Returns the live list itself, so writes made through it do not go through changed().
        return items;
    }

    /**
     * Marks the entity for saving. Once it is in a level, it also requests a block update with the
     * same old and new state, so clients get the new contents.
     */
    private void changed() {
        setChanged();
        // Clients redraw the shelf from the update packet.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every slot is cleared first. saveAllItems leaves empty slots out of the tag and
        // loadAllItems fills only the slots it finds, so a slot emptied since the last sync would
        // otherwise keep its old stack.
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full item list, so a chunk sent to a client carries everything needed to draw the
        // shelf.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
