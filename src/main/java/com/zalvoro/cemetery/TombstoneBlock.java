/*
 * A one-cell tombstone with a GraveBlockEntity. When placed, it faces back toward the player. Its
 * outline comes from a map worked out per direction in the static block. Using it on the server
 * opens the grave's chest menu, and replacing it with a different block drops the grave goods.
 * rotate and mirror turn FACING so that structure transforms keep the inscription facing
 * correctly.
 */
package com.zalvoro.cemetery;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A weathered tombstone, its inscription toward {@link #FACING}. The grave goods buried under it
 * are kept in its {@link GraveBlockEntity}; using the stone opens them.
 */
public class TombstoneBlock extends BaseEntityBlock {

    public static final MapCodec<TombstoneBlock> CODEC = simpleCodec(TombstoneBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /** North-facing boxes: the plinth and the upright stone. */
    private static final double[][] BOXES = {{1, 0, 5, 15, 2, 12}, {2, 2, 7, 14, 15, 10}};
    /**
     * Holds only the four horizontal directions, which is every value FACING allows.
     */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // The plinth and upright stone are turned toward each direction once, so getShape is only
        // a lookup.
        for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            SHAPES.put(d, GraveShapes.rotated(d, BOXES));
        }
    }

    public TombstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // SOUTH is only the default. Placement always sets the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The tombstone faces against the player's look, so the inscription turns toward whoever
        // places it. A player looking north gets a stone facing SOUTH.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Unlike the coffin's foot, every tombstone gets its own grave entity.
        return new GraveBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client ticks, and only a block entity of the GRAVE type gets a ticker. The
        // server gets null.
        return level.isClientSide ? createTickerHelper(type, ModBlockEntities.GRAVE.get(), GraveBlockEntity::clientTick) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Needed because BaseEntityBlock would otherwise render no block model.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Same shape for outline and, by default, collision.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The server opens the menu. If the block entity is absent or of another type, nothing
        // opens, but the use is still consumed.
        if (level.getBlockEntity(pos) instanceof GraveBlockEntity grave) player.openMenu(grave);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when a different block takes this place, not on a facing change. The
        // drop comes before super.onRemove while the block entity can still be read.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container grave) {
            Containers.dropContents(level, pos, grave);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // For example, CLOCKWISE_90 turns a NORTH-facing stone to EAST.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation of the facing. FRONT_BACK gives CLOCKWISE_180 for an
        // X-axis facing, so EAST becomes WEST, while NORTH is left unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
