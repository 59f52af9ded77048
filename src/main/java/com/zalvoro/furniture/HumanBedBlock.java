package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.block.StrawBeddingBlock;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A wooden bed, one for each furniture wood. A full-height two-cell bed, sleeping and linking side by side as
 * {@link StrawBeddingBlock} describes.
 */
public class HumanBedBlock extends StrawBeddingBlock {

    /**
     * All woods share this codec, so they differ only in their block properties.
     */
    public static final MapCodec<HumanBedBlock> CODEC = simpleCodec(HumanBedBlock::new);

    public HumanBedBlock(BlockBehaviour.Properties properties) {
        super(properties, 9.0);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }
}
