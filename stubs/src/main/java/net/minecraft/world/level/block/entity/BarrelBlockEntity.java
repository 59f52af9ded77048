// Stand-in for Minecraft's BarrelBlockEntity (the game can't be had here): a chest's 27 slots under the barrel's type and name, kept plain.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A ChestBlockEntity here, unlike in the game.
 */
public class BarrelBlockEntity extends ChestBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BARREL, pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.barrel");
    }
}
