/*
 * A stateless decorative block with a small fixed outline and no behaviour of its own.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An empty wooden mug set down on a table; fill it at an ale keg. */
public class EmptyMugBlock extends Block {

    public static final MapCodec<EmptyMugBlock> CODEC = simpleCodec(EmptyMugBlock::new);
    /**
     * A 6×6-pixel footprint centred on the floor and 7 pixels tall, leaving most of the cell empty
     * for aiming at blocks around it.
     */
    private static final VoxelShape SHAPE = box(5, 0, 5, 11, 7, 11);

    public EmptyMugBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
