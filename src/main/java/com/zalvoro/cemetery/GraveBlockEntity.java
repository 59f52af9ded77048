package com.zalvoro.cemetery;

import com.zalvoro.furniture.OpeningContainerBlockEntity;
import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a tombstone or coffin keeps: three rows of grave goods, usually from a loot table, and how
 * far the coffin's lids stand slid open for the renderer.
 */
public class GraveBlockEntity extends OpeningContainerBlockEntity {

    /**
     * 27 slots make three rows of nine, the size ChestMenu.threeRows expects.
     */
    public static final int SIZE = 27;

    public GraveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAVE.get(), pos, state, SIZE);
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // The menu is a plain three-row chest over this container.
        return ChestMenu.threeRows(id, inventory, this);
    }

    /** A tombstone has no moving parts and grinds like stone. */
    @Override
    protected SoundEvent partlessSound(boolean open) {
        // Opening plays the grindstone sound; closing plays stone being placed.
        return open ? SoundEvents.GRINDSTONE_USE : SoundEvents.STONE_PLACE;
    }
}
