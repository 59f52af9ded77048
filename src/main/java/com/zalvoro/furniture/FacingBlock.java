/*
 * Gives subclasses one horizontal FACING value. It is set at placement and kept right under
 * structure rotation and mirroring; subclasses add shapes, codecs and behaviour.
 */
package com.zalvoro.furniture;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * A block turned toward {@link #FACING} (north by default): it faces the player who places it and
 * turns and mirrors with the structure it stands in.
 */
public abstract class FacingBlock extends HorizontalDirectionalBlock {

    protected FacingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The opposite of the placer's horizontal look is used, so a player looking east gets a
        // block facing west, toward them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it implies for the current facing, and rotate()
        // applies it.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
