package com.zalvoro.furniture;

import com.zalvoro.registry.ModBlockEntities;
import com.zalvoro.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The storage of every furniture container: nightstands, cupboards, chests, racks, baskets. It
 * holds {@code rows × 9} items, the rows coming from its {@link CabinetBlock}, can carry a loot
 * table, and tracks how far its doors, drawers or lid stand open for the renderer.
 */
public class CabinetBlockEntity extends OpeningContainerBlockEntity {

    private final int rows;

    public CabinetBlockEntity(BlockPos pos, BlockState state) {
        // A block entity on a block that is not a CabinetBlock gets 3 rows, which is 27 slots.
        this(pos, state, state.getBlock() instanceof CabinetBlock c ? c.rows() : 3);
    }

    private CabinetBlockEntity(BlockPos pos, BlockState state, int rows) {
        // One row gives 9 slots, three rows give 27.
        super(ModBlockEntities.CABINET.get(), pos, state, rows * 9);
        this.rows = rows;
    }

    public int rows() {
        return rows;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // Only 1 picks the one-row menu. Any other count opens the large menu showing 3 rows.
        return rows == 1
                ? new ChestMenu(ModMenus.CABINET_SMALL.get(), id, inventory, this, 1)
                : new ChestMenu(ModMenus.CABINET_LARGE.get(), id, inventory, this, 3);
    }

    /** Pieces with no moving parts (racks, carts) sound like a barrel. */
    @Override
    protected SoundEvent partlessSound(boolean open) {
        return open ? SoundEvents.BARREL_OPEN : SoundEvents.BARREL_CLOSE;
    }
}
