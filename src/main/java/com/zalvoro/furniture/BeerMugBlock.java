/*
 * Gives the full ale mug its standing block form: a block with no state properties and one small
 * shape, set down through its drinkable item.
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

/** A full mug of ale standing on a table. Its item is the drinkable {@link BeerMugItem}. */
public class BeerMugBlock extends Block {

    public static final MapCodec<BeerMugBlock> CODEC = simpleCodec(BeerMugBlock::new);
    /**
     * A box 6 by 7 by 6 pixels, centred on the block floor.
     */
    private static final VoxelShape SHAPE = box(5, 0, 5, 11, 7, 11);

    public BeerMugBlock(BlockBehaviour.Properties properties) {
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
