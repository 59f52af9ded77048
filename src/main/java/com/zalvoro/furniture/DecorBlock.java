/*
 * A facing decoration block that takes its outline and tooltip key at construction. The
 * constructor turns the north outline by quarter turns into one shape per horizontal facing, once.
 * getShape then only looks up the current FACING in that table.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A facing decoration (the Argland totem) with a shape drawn for north and turned for the other
 * facings, and a tooltip {@code tooltip.zalvoro.furniture.<key>}.
 */
public class DecorBlock extends FacingBlock {

    private final String tooltip;
    private final VoxelShape northShape;
    /**
     * Filled with exactly the four horizontal directions, the only values FACING takes, so lookups
     * never return null.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public DecorBlock(BlockBehaviour.Properties properties, VoxelShape northShape, String tooltip) {
        super(properties);
        this.tooltip = tooltip;
        this.northShape = northShape;
        shapes.put(Direction.NORTH, northShape);
        // Quarter-turn counts 1, 2 and 3 go with east, south and west, the clockwise order from
        // north.
        shapes.put(Direction.EAST, SeatBlock.rotateY(northShape, 1));
        shapes.put(Direction.SOUTH, SeatBlock.rotateY(northShape, 2));
        shapes.put(Direction.WEST, SeatBlock.rotateY(northShape, 3));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec factory rebuilds the block with this instance's outline and key, so each
        // decoration keeps its own.
        return simpleCodec(p -> new DecorBlock(p, northShape, tooltip));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The key is appended as given; a key of "totem" would read
        // tooltip.zalvoro.furniture.totem.
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture." + this.tooltip).withStyle(ChatFormatting.GRAY));
    }
}
