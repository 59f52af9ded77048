/*
 * A food plate: an item holder with its own block-entity type and a low round outline.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A flat plate that shows one piece of food. */
public class PlateBlock extends ItemHolderBlock {

    public static final MapCodec<PlateBlock> CODEC = simpleCodec(PlateBlock::new);

    public PlateBlock(BlockBehaviour.Properties properties) {
        // A 12x12 pixel footprint, 1.5 pixels tall, inset 2 pixels from each edge.
        super(properties, ModBlockEntities.PLATE, box(2, 0, 2, 14, 1.5, 14));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
