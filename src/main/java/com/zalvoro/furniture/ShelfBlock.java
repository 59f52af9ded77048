/*
 * Holds small items at fixed spots on a wall board or in a grid of cubbies, one ShelfBlockEntity
 * slot per spot. Spot positions and the outline are written for a north-facing shelf. The outline
 * is turned with SeatBlock.rotateY in the constructor and each spot is turned on demand by toBlock
 * with the same rotation, so clickable spots stay lined up with the outline. A click is converted
 * to pixel coordinates inside the block, and nearest picks the closest free slot to place into or
 * the closest filled slot to take from. Slots change only on the server, and replacing the shelf
 * with another block drops what is left.
 */
package com.zalvoro.furniture;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall shelf or cubby shelf whose items stand at fixed spots. {@link #FACING} is the way its
 * open front looks. Using an item on it sets one down at the nearest free spot; using it
 * empty-handed takes the nearest item back.
 */
public class ShelfBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Each constant pairs its spot table with its north-facing outline. The number of spots also
     * fixes the block entity's slot count.
     */
    public enum Kind {
        /** One board against the wall, three items. */
        WALL(new double[][] {{3, 8, 12}, {8, 8, 12}, {13, 8, 12}},
                Shapes.or(Block.box(0, 6.5, 10, 16, 8, 16), Block.box(1, 3, 14, 3, 6.5, 16), Block.box(13, 3, 14, 15, 6.5, 16))),
        /** Two rows of three cubbies, six items. */
        CUBBY(new double[][] {{3, 1, 9}, {8, 1, 9}, {13, 1, 9}, {3, 9, 9}, {8, 9, 9}, {13, 9, 9}},
                Block.box(0, 0, 4, 16, 16, 16));

        /** One {x, y, z} per item, in pixels, for a shelf facing north (its back on the south side). */
        public final double[][] spots;
        final VoxelShape northShape;

        Kind(double[][] spots, VoxelShape northShape) {
            this.spots = spots;
            this.northShape = northShape;
        }
    }

    private final Kind kind;
    /**
     * Outline per facing, built once from kind.northShape.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public ShelfBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        shapes.put(Direction.NORTH, kind.northShape);
        // One turn gives east, two south and three west, the same mapping toBlock uses, so outline
        // and spot positions always turn together.
        shapes.put(Direction.EAST, SeatBlock.rotateY(kind.northShape, 1));
        shapes.put(Direction.SOUTH, SeatBlock.rotateY(kind.northShape, 2));
        shapes.put(Direction.WEST, SeatBlock.rotateY(kind.northShape, 3));
    }

    public Kind kind() {
        return kind;
    }

    /** A north-frame pixel position {x, z} turned into the block frame of a shelf facing {@code facing}. */
    public static double[] toBlock(double x, double z, Direction facing) {
        // This is rotateY's pixel mapping (x, z) → (16 − z, x), applied once for east, twice for
        // south and three times for west. y needs no change for a turn about the vertical axis.
        // Example: the wall shelf's first spot {3, 8, 12} facing east lands at block x 16 − 12 =
        // 4, z 3.
        return switch (facing) {
            case EAST -> new double[] {16 - z, x};
            case SOUTH -> new double[] {16 - x, 16 - z};
            case WEST -> new double[] {z, 16 - x};
            // North is the frame the spots are written in, so it passes through unchanged.
            default -> new double[] {x, z};
        };
    }

    @Override
    protected com.mojang.serialization.MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(p -> new ShelfBlock(p, kind));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces away from the placing player, so the open front looks back at them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShelfBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    /** The spot nearest the click whose slot is filled ({@code filled}) or free, or -1. */
    private int nearest(ShelfBlockEntity be, BlockState state, BlockPos pos, BlockHitResult hit, boolean filled) {
        // The hit point relative to the block's corner, scaled to pixels so it compares directly
        // with the spot table.
        double hx = (hit.getLocation().x - pos.getX()) * 16;
        double hy = (hit.getLocation().y - pos.getY()) * 16;
        double hz = (hit.getLocation().z - pos.getZ()) * 16;
        int best = -1;
        double bestDist = Double.MAX_VALUE;
        // Bounded by both the slot count and the spot table, so neither can be indexed past its
        // end.
        for (int i = 0; i < be.size() && i < kind.spots.length; i++) {
            // Skips slots in the wrong state. With filled true, empty slots are skipped; with
            // filled false, occupied ones are.
            if (be.getItem(i).isEmpty() == filled) continue;
            double[] s = kind.spots[i];
            double[] b = toBlock(s[0], s[2], state.getValue(FACING));
            // Squared distance is enough for ranking, and the spot's y needs no turning. Strict <
            // keeps the lower index on a tie.
            double d = (b[0] - hx) * (b[0] - hx) + (s[1] - hy) * (s[1] - hy) + (b[1] - hz) * (b[1] - hz);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        // -1 when no slot is in the wanted state, for example every spot already holds an item
        // when placing.
        return best;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand, or no shelf block entity at this position, hands the click on to the
        // empty-hand use.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof ShelfBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int slot = nearest(be, state, pos, hit, false);
        // With every spot full the click is handed on the same way, so the empty-hand use can take
        // the nearest item back.
        if (slot < 0) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // Only one item of the held stack goes onto the shelf, and creative players keep their
            // stack.
            be.setItem(slot, stack.copyWithCount(1));
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // A null player sends the sound to every nearby player, the user included.
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ShelfBlockEntity be)) return InteractionResult.PASS;
        int slot = nearest(be, state, pos, hit, true);
        if (slot < 0) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The stack is taken off the shelf before it is offered to the inventory; if it does
            // not fit, it is dropped at the player instead.
            ItemStack taken = be.getItem(slot);
            be.setItem(slot, ItemStack.EMPTY);
            if (!player.getInventory().add(taken)) player.drop(taken, false);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only when the block becomes a different block, not on a state change such as
        // rotation. Contents are dropped before super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ShelfBlockEntity be) {
            Containers.dropContents(level, pos, be.items());
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(kind == Kind.WALL ? "tooltip.zalvoro.furniture.wall_shelf"
                : "tooltip.zalvoro.furniture.cubby_shelf").withStyle(ChatFormatting.GRAY));
    }
}
