package com.zalvoro.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Straw bedding, and the base of the mod's wooden beds: a two-cell bed that players sleep in, its
 * cells lying along {@link #FACING}. A player places the HEAD one step along the facing from the
 * FOOT, as with vanilla beds; world generation lays some bedding the other way round, so a cell
 * accepts its partner at either end. Removing one cell removes the other. Beds of the same block
 * lying side by side with the same facing link up ({@link #LEFT}, {@link #RIGHT}) into one wider
 * bed. Bedding lower than a vanilla bed lowers its sleeper by {@link #sleepDrop()}.
 */
public class StrawBeddingBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<StrawBeddingBlock> CODEC = simpleCodec(StrawBeddingBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    /** A bed of the same block at the facing's counter-clockwise side. */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    /** A bed of the same block at the facing's clockwise side. */
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    /** Top of a vanilla bed's mattress, in pixels, where vanilla lays a sleeper. */
    private static final double VANILLA_HEIGHT = 9.0;
    /** Straw bedding is a thin mat. */
    private static final double STRAW_HEIGHT = 3.0;

    private final double height;
    private final VoxelShape shape;

    public StrawBeddingBlock(BlockBehaviour.Properties properties) {
        this(properties, STRAW_HEIGHT);
    }

    /** A bed whose mattress top lies {@code height} pixels above the floor. */
    protected StrawBeddingBlock(BlockBehaviour.Properties properties, double height) {
        super(properties);
        this.height = height;
        // The shape covers the whole cell, height pixels tall.
        this.shape = box(0, 0, 0, 16, height, 16);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT)
                .setValue(LEFT, false).setValue(RIGHT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /** How far below a vanilla bed's sleeping height the sleeper lies, in blocks; 0 for full beds. */
    public double sleepDrop() {
        // The drop is in blocks, where 16 pixels make one block. Straw at 3 pixels drops (9 - 3) /
        // 16 = 0.375 blocks. Any height of 9 or more drops 0.
        return Math.max(0.0, (VANILLA_HEIGHT - height) / 16.0);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, LEFT, RIGHT);
    }

    /** The side, along the facing, where this cell's other half lies, or null when it has none. */
    @Nullable
    private static Direction partnerSide(BlockState state, LevelAccessor level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // The facing side is tried first, then the opposite one. This lets bedding that world
        // generation laid either way round still find its partner.
        for (Direction side : new Direction[] {facing, facing.getOpposite()}) {
            BlockState other = level.getBlockState(pos.relative(side));
            // A partner is the same block with the same facing and the other part. A HEAD beside a
            // HEAD is not a partner.
            if (other.is(state.getBlock()) && other.getValue(FACING) == facing
                    && other.getValue(PART) != state.getValue(PART)) return side;
        }
        return null;
    }

    /**
     * Side links join like to like: head to head and foot to foot, of the same block and facing.
     */
    private static boolean links(BlockState self, BlockState other) {
        return other.is(self.getBlock()) && other.getValue(FACING) == self.getValue(FACING)
                && other.getValue(PART) == self.getValue(PART);
    }

    /** The state with its side links read from the neighbours. */
    private static BlockState linked(BlockState state, LevelAccessor level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        return state.setValue(LEFT, links(state, level.getBlockState(pos.relative(facing.getCounterClockWise()))))
                .setValue(RIGHT, links(state, level.getBlockState(pos.relative(facing.getClockWise()))));
    }

    /**
     * Links a bed cell placed by world generation to the bed cells beside it, and them to it,
     * within {@code box}. World generation places blocks without neighbour updates, so the links
     * are set here. Anything but bedding at {@code pos} is left alone.
     */
    public static void joinPlaced(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        // Only positions inside box are relinked.
        if (!box.isInside(pos) || !(level.getBlockState(pos).getBlock() instanceof StrawBeddingBlock)) return;
        // This cell is relinked first, so the side neighbours relinked next see its final state.
        relink(level, pos);
        Direction facing = level.getBlockState(pos).getValue(FACING);
        // Only the side neighbours carry links. The head and foot need no property to pair.
        for (Direction side : new Direction[] {facing.getCounterClockWise(), facing.getClockWise()}) {
            BlockPos next = pos.relative(side);
            if (box.isInside(next) && level.getBlockState(next).getBlock() instanceof StrawBeddingBlock) relink(level, next);
        }
    }

    private static void relink(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockState joined = linked(state, level, pos);
        // The block is written only when a link actually changed.
        if (!joined.equals(state)) level.setBlock(pos, joined, Block.UPDATE_CLIENTS);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // As a vanilla bed: the foot where the player clicks, the head one step further on.
        Direction facing = ctx.getHorizontalDirection();
        // Placement fails, returning null, when the head cell is outside the world border or can't
        // be replaced.
        BlockPos head = ctx.getClickedPos().relative(facing);
        Level level = ctx.getLevel();
        if (!level.getWorldBorder().isWithinBounds(head) || !level.getBlockState(head).canBeReplaced(ctx)) return null;
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(PART, BedPart.FOOT);
        // The foot's links are read at the clicked position, before the head exists.
        return linked(state, level, ctx.getClickedPos());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The head is set only on the server; clients get it through the block update.
        if (level.isClientSide) return;
        BlockPos head = pos.relative(state.getValue(FACING));
        BlockState headState = state.setValue(PART, BedPart.HEAD);
        // The head's own links are read at the head position. UPDATE_ALL notifies neighbours and
        // clients.
        level.setBlock(head, linked(headState, level, head), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        Direction facing = state.getValue(FACING);
        // Any change along the bed's axis re-checks both ends through the level. The cell lives as
        // long as a partner remains at either end.
        if (dir.getAxis() == facing.getAxis()) {
            // The other half is gone: so is this one.
            return partnerSide(state, level, pos) != null ? state : Blocks.AIR.defaultBlockState();
        }
        // Side links are read from the changed neighbour itself.
        if (dir == facing.getCounterClockWise()) return state.setValue(LEFT, links(state, neighbor));
        if (dir == facing.getClockWise()) return state.setValue(RIGHT, links(state, neighbor));
        return state;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only consumes the click; the sleep attempt runs on the server.
        if (level.isClientSide) return InteractionResult.CONSUME;
        // Sleep happens at the head cell, as in a vanilla bed.
        if (state.getValue(PART) != BedPart.HEAD) {
            // A foot with no partner does nothing.
            Direction side = partnerSide(state, level, pos);
            if (side == null) return InteractionResult.CONSUME;
            pos = pos.relative(side);
        }
        // The left side holds the reason sleep failed. A reason with no message shows nothing.
        player.startSleepInBed(pos).ifLeft(problem -> {
            if (problem.getMessage() != null) player.displayClientMessage(problem.getMessage(), true);
        });
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, @Nullable LivingEntity sleeper) {
        // Every state counts as a bed, whichever part it is.
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // LEFT and RIGHT are relative to the facing, so turning the facing keeps them right.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
