/*
 * A block entity that holds one item stack, stores it in its saved data under "item" and mirrors
 * it to clients. Changing the item with setItem marks the entity dirty and asks for a block
 * update. That update sends the full saved tag in a data packet, so the client's copy, including
 * an emptied one, matches the server.
 */
package com.zalvoro.furniture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One displayed item, for plates and display stands. The type is passed in, so plates and stands
 * keep separate registry ids while sharing this class. Saved, and sent to clients for the renderer.
 */
public class ItemHolderBlockEntity extends BlockEntity {

    /**
     * Never null; an empty holder holds ItemStack.EMPTY.
     */
    private ItemStack item = ItemStack.EMPTY;

    public ItemHolderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item.isEmpty();
    }

    public void setItem(ItemStack stack) {
        // Null becomes EMPTY. The given stack itself is kept, so later changes to that stack
        // object show here too.
        item = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
        // Flag 3 both updates neighbours and sends the change to clients; with no level yet (while
        // loading) it only stores the item.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    /** Takes the displayed item off, leaving the holder empty. */
    public ItemStack removeItem() {
        // The old stack is kept before clearing, so the caller gets back what was displayed.
        ItemStack out = item;
        setItem(ItemStack.EMPTY);
        return out;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty item writes no key; loading treats a missing key as empty.
        if (!item.isEmpty()) tag.put("item", item.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Resetting to EMPTY when the key is absent is what clears the client's item after a
        // removal, since the update tag then has no "item".
        item = tag.contains("item") ? ItemStack.parseOptional(registries, tag.getCompound("item")) : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same data as a save, item included.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's contents to the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
