package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A guild banner that hangs from the blocks above its top row. It can only be
 * placed where one of its two top cells has support above, and it breaks when
 * neither top cell is supported any more. */
public class HangingGuildBannerBlock extends GuildBannerBlock {

    public static final MapCodec<HangingGuildBannerBlock> CODEC = simpleCodec(HangingGuildBannerBlock::new);

    /** Part index of the top-left cell. */
    private static final int TOP_LEFT = 4;
    /** Part index of the top-right cell. */
    private static final int TOP_RIGHT = 5;

    public HangingGuildBannerBlock(BlockBehaviour.Properties props) {
        // Passes the top-left part as the anchor cell, the cell placement is measured from,
        // matching the clicked position used in getStateForPlacement.
        super(props, TOP_LEFT);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.hanging_banner")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Whether a banner with its top-left cell at {@code topLeft} can hang here:
     * either top cell has a supporting face above it. */
    public static boolean hangs(LevelReader level, BlockPos topLeft, Direction facing) {
        BlockPos topRight = partPos(topLeft, facing, 1, 0);
        // Support is one-sided: either top cell is enough, and the lower cells are never checked.
        return Block.canSupportCenter(level, topLeft.above(), Direction.DOWN)
                || Block.canSupportCenter(level, topRight.above(), Direction.DOWN);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        // The clicked position is treated as the top-left cell, so placement fails unless a block
        // above one of the two top cells can support hanging.
        if (state != null && hangs(ctx.getLevel(), ctx.getClickedPos(), state.getValue(FACING))) {
            return state;
        }
        return null;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        int part = state.getValue(PART);
        // Only changes above a top cell can take away support; every other neighbour change goes
        // to the parent block.
        if (dir == Direction.UP && (part == TOP_LEFT || part == TOP_RIGHT)) {
            // The top-right cell finds the top-left by stepping one cell back across, the opposite
            // of the +1 used in hangs.
            BlockPos topLeft = part == TOP_LEFT ? pos : partPos(pos, state.getValue(FACING), -1, 0);
            if (!hangs(level, topLeft, state.getValue(FACING))) {
                // Only the cell that saw the change turns to air here; the other parts go through
                // the parent's shape updates.
                return Blocks.AIR.defaultBlockState();
            }
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }
}
