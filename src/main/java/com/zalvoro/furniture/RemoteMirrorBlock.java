/*
 * A mirror standing on one axis with an outline chosen by its facing's axis. Using it on the
 * server opens MirrorViewing for the player at this position; replacing it with another block
 * tells MirrorViewing the mirror is gone.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Mirror of Remote Viewing, its glass toward {@link #FACING}. Using it opens the target picker
 * (or ends the session being watched); removing it ends every session that looks through it.
 */
public class RemoteMirrorBlock extends FacingBlock {

    public static final MapCodec<RemoteMirrorBlock> CODEC = simpleCodec(RemoteMirrorBlock::new);
    /**
     * A 4-pixel-thick panel across the middle, 14 pixels wide, used when the glass faces north or
     * south.
     */
    private static final VoxelShape NORTH_SOUTH = box(1, 0, 6, 15, 16, 10);
    /**
     * The same panel turned a quarter, for east or west.
     */
    private static final VoxelShape EAST_WEST = box(6, 0, 1, 10, 16, 15);

    public RemoteMirrorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Facing north or south (the Z axis) picks the panel that spans the X axis.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NORTH_SOUTH : EAST_WEST;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client does nothing but report success so the hand swings; the server opens the
        // view.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Only a server player can open the view; other players get CONSUME with nothing opened.
        if (player instanceof ServerPlayer sp) MirrorViewing.open(sp, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change within the same block keeps sessions open; only replacing the block ends
        // them.
        if (!state.is(newState.getBlock())) MirrorViewing.onMirrorGone(level, pos);
        super.onRemove(state, level, pos, newState, moved);
    }
}
