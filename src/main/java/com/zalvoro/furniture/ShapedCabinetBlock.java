/*
 * Gives a cabinet a custom outline from one north-facing shape. The constructor builds the east,
 * south and west shapes from it once, and getShape picks the stored shape that matches the state's
 * FACING value. It also adds one gray translated tooltip line, whose key ends in the string passed
 * to the constructor.
 */
package com.zalvoro.furniture;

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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A {@link CabinetBlock} with a custom shape, given for the north facing and rotated for the
 * other three.
 */
public class ShapedCabinetBlock extends CabinetBlock {

    /**
     * Suffix of the lang key for the tooltip line, not the text that is shown.
     */
    private final String tooltip;
    /**
     * Filled once in the constructor and only read afterwards, so getShape does no rotation work
     * per call.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public ShapedCabinetBlock(BlockBehaviour.Properties properties, int rows, String tooltip, VoxelShape northShape) {
        super(properties, rows);
        this.tooltip = tooltip;
        this.shapes.put(Direction.NORTH, northShape);
        // The count argument goes up by one per facing, in clockwise order from north: east 1,
        // south 2, west 3.
        this.shapes.put(Direction.EAST, SeatBlock.rotateY(northShape, 1));
        this.shapes.put(Direction.SOUTH, SeatBlock.rotateY(northShape, 2));
        this.shapes.put(Direction.WEST, SeatBlock.rotateY(northShape, 3));
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.shapes.get(state.getValue(FACING));
    }

    /**
     * The key is built from the tooltip string, so "glass" becomes
     * "tooltip.zalvoro.furniture.glass" and needs a matching lang entry.
     */
    @Override public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture." + this.tooltip).withStyle(ChatFormatting.GRAY));
    }
}
