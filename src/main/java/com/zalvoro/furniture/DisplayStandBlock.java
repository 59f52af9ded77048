/*
 * An item-holding stand whose only specifics are its block entity type and a 12×12-pixel outline,
 * 8 pixels tall, handed to ItemHolderBlock.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A cushioned stand that shows one item. */
public class DisplayStandBlock extends ItemHolderBlock {

    public static final MapCodec<DisplayStandBlock> CODEC = simpleCodec(DisplayStandBlock::new);

    public DisplayStandBlock(BlockBehaviour.Properties properties) {
        // The box spans pixels 2 to 14 across and reaches half a block high.
        super(properties, ModBlockEntities.DISPLAY_STAND, box(2, 0, 2, 14, 8, 14));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
