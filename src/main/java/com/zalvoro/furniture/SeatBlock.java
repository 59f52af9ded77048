/*
 * Turns a block into something to sit on. Each facing gets a precomputed outline. An empty-hand
 * use on the server passes the player, the stored seat height and offset, and the current facing
 * to SeatEntity.sit. Outlines are written for a south-facing seat and turned once in the
 * constructor by rotateY, so getShape is only a map lookup. rotateY is public and static, and the
 * shelf and sofa blocks reuse it to turn their own shapes. The three shape constants are
 * ready-made values for the constructor's southShape argument.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.entity.SeatEntity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Something to sit on: chairs, benches, stools, thrones. {@link #FACING} is the way the sitter
 * looks. Using it seats the player on a {@link SeatEntity} at the seat height, pushed
 * {@code seatOffset} pixels along the facing.
 */
public class SeatBlock extends FacingBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** Shapes for a seat facing south, so the back rest is on the north side. */
    public static final VoxelShape CHAIR_SOUTH = Shapes.or(
            Block.box(2, 0, 2, 14, 10, 14),
            Block.box(2, 10, 2, 14, 22, 4));
    /**
     * The back rest reaches y 24, past the block's top at 16. The boxes at x 1–3 and 13–15 are arm
     * rests running from the back rest to the front edge.
     */
    public static final VoxelShape THRONE_SOUTH = Shapes.or(
            Block.box(1, 0, 1, 15, 10, 15),
            Block.box(1, 10, 1, 15, 24, 4),
            Block.box(1, 10, 4, 3, 15, 15),
            Block.box(13, 10, 4, 15, 15, 15));
    /**
     * Like the throne but lower: the seat top is at 9 instead of 10, the back rest rises to 20 and
     * the arm rests to 13.
     */
    public static final VoxelShape ARMCHAIR_SOUTH = Shapes.or(
            Block.box(1, 0, 1, 15, 9, 15),
            Block.box(1, 9, 1, 15, 20, 4),
            Block.box(1, 9, 4, 3, 13, 15),
            Block.box(13, 9, 4, 15, 13, 15));

    /**
     * Both values are only passed on, to SeatEntity.sit and to the codec. The offset is held as a
     * double but is only ever set from the int constructor argument.
     */
    private final double seatHeight;
    private final double seatOffset;
    private final VoxelShape southShape;
    /**
     * Filled in the constructor for all four horizontal facings, which is every value FACING can
     * take, so getShape never misses a key.
     */
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public SeatBlock(BlockBehaviour.Properties properties, double seatHeight, int seatOffset, VoxelShape southShape) {
        super(properties);
        this.seatHeight = seatHeight;
        this.seatOffset = seatOffset;
        this.southShape = southShape;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
        shapes.put(Direction.SOUTH, southShape);
        shapes.put(Direction.WEST, rotateY(southShape, 1));
        shapes.put(Direction.NORTH, rotateY(southShape, 2));
        shapes.put(Direction.EAST, rotateY(southShape, 3));
    }

    /**
     * The shape turned by {@code quarterTurns} clockwise seen from above: from south, 1 gives west,
     * 2 north and 3 east.
     */
    public static VoxelShape rotateY(VoxelShape shape, int quarterTurns) {
        VoxelShape out = shape;
        // floorMod keeps the count in 0..3, so -1 runs three quarter turns and 4 runs none,
        // returning the input shape unchanged.
        for (int t = 0; t < Math.floorMod(quarterTurns, 4); t++) {
            VoxelShape next = Shapes.empty();
            // A clockwise quarter turn takes (x, z) to (1 - z, x) around the block's centre.
            for (AABB b : out.toAabbs()) {
                // AABB bounds are in block units, hence the ×16 back to the pixel units Block.box
                // takes. Example: the chair back rest at x 2–14, z 2–4 becomes x (1 − 4/16)·16 =
                // 12 to (1 − 2/16)·16 = 14 and z 2–14, a back on the east side of a west-facing
                // seat.
                next = Shapes.or(next, Block.box((1 - b.maxZ) * 16, b.minY * 16, b.minX * 16,
                        (1 - b.minZ) * 16, b.maxY * 16, b.maxX * 16));
            }
            // Each pass turns the previous pass's result, so repeated passes add up to n quarter
            // turns.
            out = next;
        }
        return out;
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // Rebuilds a block with this instance's seat settings. Casting the offset back to int
        // loses nothing, since it was stored from an int.
        return simpleCodec(p -> new SeatBlock(p, seatHeight, (int) seatOffset, southShape));
    }

    public double seatHeight() {
        return seatHeight;
    }

    public double seatOffset() {
        return seatOffset;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success. Seating happens on the server, where the level can be
        // cast to ServerLevel.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Sneaking players and players already riding something get PASS, so they are not seated
        // again.
        if (player.isShiftKeyDown() || player.isPassenger()) return InteractionResult.PASS;
        SeatEntity.sit((ServerLevel) level, pos, player, seatHeight, seatOffset, state.getValue(FACING));
        return InteractionResult.CONSUME;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.seat").withStyle(ChatFormatting.GRAY));
    }
}
