package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.block.StrawBeddingBlock;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A sturdy dwarven bed of stone-banded timber. A full-height two-cell bed, sleeping and linking side by side as
 * {@link StrawBeddingBlock} describes.
 */
public class DwarvenBedBlock extends StrawBeddingBlock {

    public static final MapCodec<DwarvenBedBlock> CODEC = simpleCodec(DwarvenBedBlock::new);

    public DwarvenBedBlock(BlockBehaviour.Properties properties) {
        // Passes the same StrawBeddingBlock argument, 9.0, as ElvenBedBlock. Changing it here
        // makes the two beds differ.
        super(properties, 9.0);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
