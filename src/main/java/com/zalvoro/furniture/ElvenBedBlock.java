package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.block.StrawBeddingBlock;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * An elven bed of pale wood and silk. A full-height two-cell bed, sleeping and linking side by side as
 * {@link StrawBeddingBlock} describes.
 */
public class ElvenBedBlock extends StrawBeddingBlock {

    public static final MapCodec<ElvenBedBlock> CODEC = simpleCodec(ElvenBedBlock::new);

    public ElvenBedBlock(BlockBehaviour.Properties properties) {
        // Passes the same StrawBeddingBlock argument, 9.0, as DwarvenBedBlock. Changing it here
        // makes the two beds differ.
        super(properties, 9.0);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
