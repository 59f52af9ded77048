/*
 * A two-cell coffin that works like a bed. Placement is refused when the cell one step along the
 * player's facing is outside the world border or can't be replaced. Otherwise the clicked cell
 * becomes the FOOT, and setPlacedBy then adds the HEAD on the server. updateShape turns a half
 * into air as soon as its partner cell no longer holds the opposite half. Only the head gets a
 * GraveBlockEntity, and using or removing either half is routed through that head. The outline
 * shapes for each part and direction are worked out once, in the static block.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wooden coffin two blocks long. As with a bed, the HEAD lies one step along {@link #FACING}
 * from the FOOT. Only the head keeps a {@link GraveBlockEntity}, and it holds the grave goods for
 * both; using either half opens them. Removing one half removes the other.
 */
public class CoffinBlock extends BaseEntityBlock {

    public static final MapCodec<CoffinBlock> CODEC = simpleCodec(CoffinBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    /** North-facing boxes, so the head end is at z 0: the head half is a little wider. */
    private static final double[][] HEAD = {{2, 0, 0, 14, 9, 16}};
    /**
     * The foot box runs from x 3 to 13, ten pixels wide against the head's twelve. Both are nine
     * pixels high and span the full depth.
     */
    private static final double[][] FOOT = {{3, 0, 0, 13, 9, 16}};
    /**
     * Filled only for the four horizontal directions. That covers every value FACING can take, so
     * a lookup never misses.
     */
    private static final Map<Direction, VoxelShape> HEAD_SHAPES = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> FOOT_SHAPES = new EnumMap<>(Direction.class);

    static {
        // Builds each part's shape for each direction from the north-facing boxes once, so
        // getShape only has to look it up.
        for (Direction d : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            HEAD_SHAPES.put(d, GraveShapes.rotated(d, HEAD));
            FOOT_SHAPES.put(d, GraveShapes.rotated(d, FOOT));
        }
    }

    public CoffinBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement always overrides these values. The default state only needs valid values for
        // each property.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /**
     * A foot's partner lies along the facing and a head's partner lies against it. For example, an
     * east-facing coffin with its foot at x 0 has its head at x 1, and the head's toOther is WEST,
     * which points back to x 0.
     */
    private static Direction toOther(BlockState state) {
        return state.getValue(PART) == BedPart.FOOT ? state.getValue(FACING) : state.getValue(FACING).getOpposite();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection();
        BlockPos head = ctx.getClickedPos().relative(facing);
        Level level = ctx.getLevel();
        // Both checks guard the head cell. Returning null cancels the placement, so no lone foot
        // is left behind.
        if (!level.getWorldBorder().isWithinBounds(head) || !level.getBlockState(head).canBeReplaced(ctx)) return null;
        return defaultBlockState().setValue(FACING, facing).setValue(PART, BedPart.FOOT);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The head copies the foot's facing. Until this runs, the foot has no partner, but it
        // survives because updateShape only acts on neighbour changes.
        if (!level.isClientSide) {
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Only a change on the partner side counts. A half becomes air when that neighbour is no
        // longer this block with the opposite part, so breaking the foot of an east-facing coffin
        // clears its head. Changes on the other sides leave the state as it is.
        if (dir == toOther(state) && !(neighbor.is(this) && neighbor.getValue(PART) != state.getValue(PART))) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The foot gets no block entity, so the head alone holds the goods for the whole coffin.
        return state.getValue(PART) == BedPart.HEAD ? new GraveBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the client, and createTickerHelper gives null unless the type
        // is GRAVE.
        return level.isClientSide ? createTickerHelper(type, ModBlockEntities.GRAVE.get(), GraveBlockEntity::clientTick) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Overridden because BaseEntityBlock would otherwise render no block model.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The part chooses the map and the facing chooses the shape within it.
        return (state.getValue(PART) == BedPart.HEAD ? HEAD_SHAPES : FOOT_SHAPES).get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // From the foot, the head lies one step along the facing, the same step toOther gives for
        // a foot.
        BlockPos head = state.getValue(PART) == BedPart.HEAD ? pos : pos.relative(state.getValue(FACING));
        // If no GraveBlockEntity stands at the head cell, nothing opens, but the use is still
        // consumed.
        if (level.getBlockEntity(head) instanceof GraveBlockEntity grave) player.openMenu(grave);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block itself changes, not on a state change within the
        // coffin. Only the head has a Container, so removing the foot drops nothing at its own
        // cell. This runs before super.onRemove so that the block entity is still there to read.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container grave) {
            Containers.dropContents(level, pos, grave);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
