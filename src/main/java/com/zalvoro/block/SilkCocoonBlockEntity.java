package com.zalvoro.block;

import com.zalvoro.furniture.LootContainerBlockEntity;
import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a silk cocoon holds: nine slots, usually filled from a loot table when the cocoon is cut
 * open or broken.
 */
public class SilkCocoonBlockEntity extends LootContainerBlockEntity {

    public static final int SIZE = 9;

    public SilkCocoonBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SILK_COCOON.get(), pos, state, SIZE);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.zalvoro.silk_cocoon");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // GENERIC_9x1 with one row gives exactly nine slots, matching SIZE. A change to SIZE needs
        // a matching menu type and row count.
        return new ChestMenu(MenuType.GENERIC_9x1, id, inventory, this, 1);
    }
}
