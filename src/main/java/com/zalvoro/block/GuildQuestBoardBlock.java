package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.furniture.SeatBlock;
import com.zalvoro.guild.quest.GuildQuests;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Guild Quest Board: three columns by four rows of blocks. {@link #PART} is
 * {@code col * ROWS + row} as in {@link GuildBoardShapes}; column 0 is the west post of a board
 * facing north. The anchor is the bottom of the middle column. Placing one part places the whole
 * board; breaking one breaks it all. Using any part opens the guild's quest board.
 */
public class GuildQuestBoardBlock extends com.zalvoro.furniture.FacingBlock {

    public static final MapCodec<GuildQuestBoardBlock> CODEC = simpleCodec(GuildQuestBoardBlock::new);
    /**
     * With 3 columns and 4 rows this is 12 parts, so PART runs from 0 to 11. ANCHOR is then 4:
     * column 1, row 0.
     */
    public static final int PARTS = GuildBoardShapes.COLS * GuildBoardShapes.ROWS;
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, PARTS - 1);
    /** The bottom of the middle column, where the board stands when placed. */
    public static final int ANCHOR = 1 * GuildBoardShapes.ROWS;

    /** Per facing, the shape of each part (the boxes are drawn facing north). */
    private static final Map<Direction, VoxelShape[]> SHAPES = new EnumMap<>(Direction.class);

    static {
        // The index of each facing is its number of quarter turns from north. SHAPES is keyed by
        // that facing, so this order must match the rotation.
        Direction[] order = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int turn = 0; turn < 4; turn++) {
            VoxelShape[] parts = new VoxelShape[PARTS];
            for (int i = 0; i < PARTS; i++) {
                VoxelShape s = Shapes.empty();
                // A part's boxes are joined into one shape.
                for (double[] b : GuildBoardShapes.BOXES[i]) s = Shapes.or(s, box(b[0], b[1], b[2], b[3], b[4], b[5]));
                parts[i] = SeatBlock.rotateY(s, turn);
            }
            SHAPES.put(order[turn], parts);
        }
    }

    public GuildQuestBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, ANCHOR));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** Where part {@code part} stands for a board anchored at {@code anchor}. */
    public static BlockPos partPos(BlockPos anchor, Direction facing, int part) {
        // With 4 rows, part 9 is column 2, row 1. 1 - col = -1 moves it one block to the clockwise
        // side and one block up; for a north-facing board that is east.
        int col = part / GuildBoardShapes.ROWS;
        int row = part % GuildBoardShapes.ROWS;
        // Column 0 lies on the facing's counter-clockwise side (west for a north-facing board).
        return anchor.relative(facing.getCounterClockWise(), 1 - col).above(row);
    }

    /** The anchor of the board that the part at {@code pos} belongs to. */
    public static BlockPos anchorOf(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        int col = part / GuildBoardShapes.ROWS;
        int row = part % GuildBoardShapes.ROWS;
        // This undoes partPos: col - 1 instead of 1 - col, and below instead of above.
        return pos.relative(state.getValue(FACING).getCounterClockWise(), col - 1).below(row);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The board faces the player who places it.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        BlockPos anchor = ctx.getClickedPos();
        Level level = ctx.getLevel();
        for (int i = 0; i < PARTS; i++) {
            BlockPos p = partPos(anchor, facing, i);
            // Every part must lie inside the world border and build height; null cancels the
            // placement.
            if (!level.getWorldBorder().isWithinBounds(p) || level.isOutsideBuildHeight(p)) return null;
            // The anchor's own position is checked by the placement itself, so only the other
            // parts are tested here.
            if (i != ANCHOR && !level.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(PART, ANCHOR);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Parts are set on the server only, each with the anchor's facing and its own PART.
        if (level.isClientSide) return;
        for (int i = 0; i < PARTS; i++) {
            if (i != ANCHOR) level.setBlock(partPos(pos, state.getValue(FACING), i), state.setValue(PART, i), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change to another state of this same block does not tear down the board.
        if (!state.is(newState.getBlock())) {
            BlockPos anchor = anchorOf(pos, state);
            Direction facing = state.getValue(FACING);
            for (int i = 0; i < PARTS; i++) {
                BlockPos p = partPos(anchor, facing, i);
                if (p.equals(pos)) continue;
                BlockState s = level.getBlockState(p);
                // Only this board's own parts go; a neighbouring board is left standing.
                if (s.is(this) && s.getValue(PART) == i && s.getValue(FACING) == facing) {
                    // Drops are suppressed, so only the part actually broken drops. Clearing a
                    // part runs its own onRemove too; that finds the other positions already air
                    // and leaves them.
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The clicked part's position is passed on, not the anchor's.
        if (player instanceof ServerPlayer sp) GuildQuests.open(sp, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING is always horizontal, so SHAPES has an entry for it.
        return SHAPES.get(state.getValue(FACING))[state.getValue(PART)];
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("block.zalvoro.guild_quest_board.desc").withStyle(ChatFormatting.GRAY));
    }
}
