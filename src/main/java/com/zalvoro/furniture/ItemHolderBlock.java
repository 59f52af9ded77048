/*
 * A base for blocks that display one item in a block entity of a type chosen per subclass. It
 * creates that block entity with the supplied type, draws its own baked model, uses one fixed
 * outline for every state and drops the held item when the block is replaced by another block.
 */
package com.zalvoro.furniture;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block that shows one item, kept in an {@link ItemHolderBlockEntity} of its own type. Putting
 * it on and taking it off is done by {@link DisplayPlacing}; breaking the block drops it.
 */
public abstract class ItemHolderBlock extends BaseEntityBlock {

    /**
     * A supplier, so the type is looked up only when a block entity is created, not when the block
     * is constructed.
     */
    private final Supplier<? extends BlockEntityType<?>> type;
    private final VoxelShape shape;

    protected ItemHolderBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<?>> type,
                              VoxelShape shape) {
        super(properties);
        this.type = type;
        this.shape = shape;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemHolderBlockEntity(type.get(), pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Overrides BaseEntityBlock, whose default draws no model, so the block's own model shows
        // under the rendered item.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change within the same block keeps the item. An empty holder drops nothing.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ItemHolderBlockEntity be && !be.isEmpty()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.getItem());
        }
        // Runs after the drop, so the block entity is still readable while the item is taken from
        // it.
        super.onRemove(state, level, pos, newState, moved);
    }
}
