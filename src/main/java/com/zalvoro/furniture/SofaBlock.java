/*
 * Turns a seat into a linking sofa segment. Besides facing, each state records whether a sofa with
 * the same facing stands on either side. The flags are read from the world at placement and kept
 * current by updateShape when a side neighbour changes. getShape leaves out the arm rest on each
 * linked side. Seating is inherited, with the seat height and offset fixed in the constructor.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One segment of a sofa. Segments side by side with the same facing link up: {@link #LEFT} is a
 * segment at the facing's counter-clockwise side, {@link #RIGHT} one at its clockwise side. Arm
 * rests are only at the open ends.
 */
public class SofaBlock extends SeatBlock {

    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    /**
     * Outline cache per state. Four facings times two flags gives at most 16 entries. It is
     * separate from SeatBlock's private map, which this class's getShape never reads.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public SofaBlock(BlockBehaviour.Properties properties) {
        // Seat height 9 matches the top of the cushion box. Offset -1 moves the sitter one pixel
        // against the facing, toward the back rest.
        super(properties, 9, -1, Shapes.or(Block.box(0, 0, 1, 16, 9, 15), Block.box(0, 9, 1, 16, 20, 4)));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH)
                .setValue(LEFT, false).setValue(RIGHT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(SofaBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEFT, RIGHT);
    }

    private boolean links(BlockState self, BlockState other) {
        // Any SofaBlock with the same facing links. A different facing or another block leaves an
        // open end, which gets an arm rest.
        return other.getBlock() instanceof SofaBlock && other.getValue(FACING) == self.getValue(FACING);
    }

    private BlockState linked(BlockState state, LevelAccessor level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // Left is the counter-clockwise neighbour: for a south-facing segment that is east, at x +
        // 1.
        return state.setValue(LEFT, links(state, level.getBlockState(pos.relative(facing.getCounterClockWise()))))
                .setValue(RIGHT, links(state, level.getBlockState(pos.relative(facing.getClockWise()))));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        return state == null ? null : linked(state, ctx.getLevel(), ctx.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        Direction facing = state.getValue(FACING);
        // Only the two side directions matter. The neighbour's new state is checked again, so
        // turning or removing it clears the flag and brings the arm rest back.
        if (dir == facing.getCounterClockWise()) return state.setValue(LEFT, links(state, neighbor));
        if (dir == facing.getClockWise()) return state.setValue(RIGHT, links(state, neighbor));
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each state's outline is built on first request and reused afterwards.
        return shapes.computeIfAbsent(state, s -> {
            // Built facing south, where the left side (counter-clockwise, east) is x 13 to 16.
            VoxelShape south = Shapes.or(Block.box(0, 0, 1, 16, 9, 15), Block.box(0, 9, 1, 16, 20, 4));
            // Example: a south-facing middle segment with both flags true gets no arm boxes, only
            // the seat and back.
            if (!s.getValue(LEFT)) south = Shapes.or(south, Block.box(13, 9, 4, 16, 14, 15));
            if (!s.getValue(RIGHT)) south = Shapes.or(south, Block.box(0, 9, 4, 3, 14, 15));
            // Same quarter-turn counts as SeatBlock's constructor. On a west-facing end the left
            // arm rest, x 13–16, turns to z 13–16, the south side, which is west's
            // counter-clockwise side.
            int turns = switch (s.getValue(FACING)) {
                case WEST -> 1;
                case NORTH -> 2;
                case EAST -> 3;
                default -> 0;
            };
            return rotateY(south, turns);
        });
    }
}
