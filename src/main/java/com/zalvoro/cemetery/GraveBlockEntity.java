package com.zalvoro.cemetery;

import com.zalvoro.registry.ModBlockEntities;
import com.zalvoro.furniture.StorageParts;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a tombstone or coffin keeps: three rows of grave goods, usually from a loot table, and how
 * far the coffin's lids stand slid open for the renderer.
 */
public class GraveBlockEntity extends RandomizableContainerBlockEntity implements StorageParts.Openable {

    /** Block event id that carries the opener count to clients. */
    private static final int EVENT_OPENERS = 1;

    public static final int SIZE = 27;
    private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    private int openers;
    private float openness;
    private float prevOpenness;

    public GraveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAVE.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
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
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        if (!tryLoadLootTable(tag)) ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!trySaveLootTable(tag)) ContainerHelper.saveAllItems(tag, items, registries);
    }

    // ---- opening ----

    @Override
    public void startOpen(Player player) {
        if (isRemoved() || player.isSpectator() || level == null) return;
        if (openers++ == 0) sound(true);
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
    }

    @Override
    public void stopOpen(Player player) {
        if (isRemoved() || player.isSpectator() || level == null || openers <= 0) return;
        if (--openers == 0) sound(false);
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPENERS, openers);
    }

    private void sound(boolean open) {
        List<StorageParts.Part> parts = StorageParts.of(getBlockState().getBlock());
        // A tombstone has no moving parts and grinds like stone.
        SoundEvent sound = parts == null || parts.isEmpty()
                ? (open ? SoundEvents.GRINDSTONE_USE : SoundEvents.STONE_PLACE)
                : StorageParts.sound(parts, open);
        level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 0.5F,
                level.random.nextFloat() * 0.1F + 0.9F);
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        if (id == EVENT_OPENERS) {
            openers = type;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    /** Client tick: the lids slide toward open while anyone looks inside, else toward shut. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, GraveBlockEntity be) {
        be.prevOpenness = be.openness;
        float target = be.openers > 0 ? 1.0F : 0.0F;
        be.openness = target > be.openness
                ? Math.min(target, be.openness + 0.1F) : Math.max(target, be.openness - 0.1F);
    }

    @Override
    public float getOpenness(float partialTick) {
        return Mth.lerp(partialTick, prevOpenness, openness);
    }
}
