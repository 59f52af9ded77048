package com.zalvoro.furniture;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base for furniture made of several blocks. {@link #PART} says which slot a block fills
 * and {@link #FACING} is the structure's facing; together with the per-part offsets they
 * locate every slot and the anchor (part {@code 0}) from any part. Placing one part places
 * the rest, and removing one part removes the rest.
 */
public abstract class MultiblockBlock extends HorizontalDirectionalBlock {
    /** Which slot of the whole this block fills; {@code 0} is the anchor. */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 5);

    /**
     * Per part, {@code {dx, dy}} from the anchor: dx along the facing's counter-clockwise
     * side, dy up.
     */
    private final int[][] offsets;
    /**
     * Index of the part the player's click stands for; the anchor is worked out backwards from it.
     */
    private final int placedPart;
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    protected MultiblockBlock(BlockBehaviour.Properties properties, int[][] offsets, int placedPart, VoxelShape southShape) {
        super(properties);
        this.offsets = offsets;
        this.placedPart = placedPart;
        // PART must be registered with FACING in createBlockStateDefinition before this default
        // can be set.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.SOUTH)
                .setValue(PART, 0));
        shapes.put(Direction.SOUTH, southShape);
        // Each step turns the south shape a further quarter turn to give west, north and east in
        // order.
        shapes.put(Direction.WEST, SeatBlock.rotateY(southShape, 1));
        shapes.put(Direction.NORTH, SeatBlock.rotateY(southShape, 2));
        shapes.put(Direction.EAST, SeatBlock.rotateY(southShape, 3));
    }

    /** A slot's world position from the anchor, the facing and the slot's offsets. With
     * negated offsets it finds the anchor from a part. */
    public static BlockPos partPos(BlockPos anchor, Direction facing, int dx, int dy) {
        // Example: anchor facing south, dx 1, dy 2 gives one block east and two up, since east is
        // counter-clockwise of south.
        return anchor.relative(facing.getCounterClockWise(), dx).above(dy);
    }

    /** The anchor's position, from any part. */
    public BlockPos anchorOf(BlockPos pos, BlockState state) {
        // Negating the part's offsets walks from that part back to part 0.
        int[] o = offsets[state.getValue(PART)];
        return partPos(pos, state.getValue(FACING), -o[0], -o[1]);
    }

    public static boolean isAnchor(BlockState state) {
        return state.getValue(PART) == 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The structure faces the player who places it.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        BlockPos clicked = ctx.getClickedPos();
        BlockPos anchor = partPos(clicked, facing, -offsets[placedPart][0], -offsets[placedPart][1]);
        Level level = ctx.getLevel();
        // Every part must be inside the world and on a replaceable block.
        for (int[] o : offsets) {
            BlockPos p = partPos(anchor, facing, o[0], o[1]);
            if (!level.getWorldBorder().isWithinBounds(p) || level.isOutsideBuildHeight(p)) return null;
            // The clicked block is not tested because vanilla has already checked it can be
            // replaced.
            if (!p.equals(clicked) && !level.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        // Returning null in the loop above cancels placement when any part would be blocked or out
        // of the world.
        return defaultBlockState().setValue(FACING, facing).setValue(PART, placedPart);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        BlockPos anchor = anchorOf(pos, state);
        for (int i = 0; i < offsets.length; i++) {
            BlockPos p = partPos(anchor, state.getValue(FACING), offsets[i][0], offsets[i][1]);
            // The placed block itself is skipped; every other slot gets its own PART with the same
            // facing.
            if (!p.equals(pos)) level.setBlock(p, state.setValue(PART, i), Block.UPDATE_ALL);
        }
        // The hook gets the anchor and its state even when another part was clicked.
        onStructurePlaced(level, anchor, state.setValue(PART, 0), placer);
    }

    /** Called on the server once every part of the structure has been placed. */
    protected void onStructurePlaced(Level level, BlockPos anchor, BlockState anchorState, @Nullable LivingEntity placer) {}

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change that keeps the same block, like a facing change, leaves the other parts
        // in place.
        if (!state.is(newState.getBlock())) {
            BlockPos anchor = anchorOf(pos, state);
            for (int i = 0; i < offsets.length; i++) {
                BlockPos p = partPos(anchor, state.getValue(FACING), offsets[i][0], offsets[i][1]);
                if (p.equals(pos)) continue;
                BlockState s = level.getBlockState(p);
                // Only a block of this type with the expected part and facing is cleared, so a
                // neighbouring structure is left untouched.
                if (s.is(this) && s.getValue(PART) == i && s.getValue(FACING) == state.getValue(FACING)) {
                    // Drops are suppressed so breaking the structure yields only the broken part's
                    // drops.
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
                }
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is done as the rotation it implies for the current facing; the per-part offsets
        // are not mirrored.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }
}
