/*
 * A stateless decorative block. It has one fixed outline and a grey tooltip line, and it stores
 * nothing and reacts to nothing.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A wooden cask lying on its stand: decoration for cellars and taverns, not a container. */
public class CaskBlock extends Block {

    public static final MapCodec<CaskBlock> CODEC = simpleCodec(CaskBlock::new);
    /**
     * The outline covers 14×14 pixels of floor and is 14 pixels tall, leaving a one-pixel margin
     * at the sides and two pixels open above.
     */
    private static final VoxelShape SHAPE = box(1, 0, 1, 15, 14, 15);

    public CaskBlock(BlockBehaviour.Properties properties) {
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

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The key is fixed, so every cask stack shows the same line whatever the stack or tooltip
        // flag.
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.cask").withStyle(ChatFormatting.GRAY));
    }
}
