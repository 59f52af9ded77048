package com.zalvoro.furniture;

import com.zalvoro.registry.ModBlockEntities;
import com.zalvoro.registry.ModMenus;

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
 * The storage of every furniture container: nightstands, cupboards, chests, racks, baskets. It
 * holds {@code rows × 9} items, the rows coming from its {@link CabinetBlock}, can carry a loot
 * table, and tracks how far its doors, drawers or lid stand open for the renderer.
 */
public class CabinetBlockEntity extends RandomizableContainerBlockEntity implements StorageParts.Openable {

    /** Block event id that carries the opener count to clients. */
    private static final int EVENT_OPENERS = 1;

    private final int rows;
    private NonNullList<ItemStack> items;
    private int openers;
    private float openness;
    private float prevOpenness;

    public CabinetBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABINET.get(), pos, state);
        this.rows = state.getBlock() instanceof CabinetBlock c ? c.rows() : 3;
        this.items = NonNullList.withSize(rows * 9, ItemStack.EMPTY);
    }

    public int rows() {
        return rows;
    }

    @Override
    public int getContainerSize() {
        return rows * 9;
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
        return rows == 1
                ? new ChestMenu(ModMenus.CABINET_SMALL.get(), id, inventory, this, 1)
                : new ChestMenu(ModMenus.CABINET_LARGE.get(), id, inventory, this, 3);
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
        // Pieces with no moving parts (racks, carts) sound like a barrel.
        SoundEvent sound = parts == null || parts.isEmpty()
                ? (open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE)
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

    /** Client tick: the parts swing toward open while anyone looks inside, else toward shut. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, CabinetBlockEntity be) {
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
