package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cushioned stand that shows one item, kept in an {@link ItemHolderBlockEntity}. Putting it on
 * and taking it off is done by {@link DisplayPlacing}; breaking the stand drops it.
 */
public class DisplayStandBlock extends BaseEntityBlock {

    public static final MapCodec<DisplayStandBlock> CODEC = simpleCodec(DisplayStandBlock::new);
    private static final VoxelShape SHAPE = box(2, 0, 2, 14, 8, 14);

    public DisplayStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemHolderBlockEntity(ModBlockEntities.DISPLAY_STAND.get(), pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ItemHolderBlockEntity be && !be.isEmpty()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), be.getItem());
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
