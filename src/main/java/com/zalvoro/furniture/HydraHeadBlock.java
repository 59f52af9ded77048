/*
 * A head block with two mounts, floor and wall, recorded in the WALL flag beside a horizontal
 * FACING. The clicked face picks the mount at placement time, and the pair of values selects the
 * outline: one shared floor box, or one of four wall boxes made by rotating the north-facing one.
 * The block itself draws no model, so a block entity is created for every state and its renderer
 * supplies the visuals. Rotation and mirroring change FACING only, never WALL.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A hydra's severed head, mounted like a skull: on the floor it looks the way it was placed, on a
 * wall ({@link #WALL}) it looks away from the wall. The head itself is drawn by its block entity's
 * renderer.
 */
public class HydraHeadBlock extends BaseEntityBlock {

    /**
     * The decoded block is built from its properties alone.
     */
    public static final MapCodec<HydraHeadBlock> CODEC = simpleCodec(HydraHeadBlock::new);
    /**
     * Reuses the vanilla horizontal facing property, so code written for
     * HorizontalDirectionalBlock.FACING reads this block too.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty WALL = BooleanProperty.create("wall");

    /**
     * Centred 10x10 base, 10 pixels tall, for the floor mount.
     */
    private static final VoxelShape FLOOR = box(3, 0, 3, 13, 10, 13);
    /** Wall mount facing north, so the wall is on the south side. */
    private static final VoxelShape WALL_NORTH = box(3, 3, 6, 13, 13, 16);
    /**
     * Filled once in the static block below and read-only afterwards, one entry per horizontal
     * facing.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = new EnumMap<>(Direction.class);

    static {
        WALL_SHAPES.put(Direction.NORTH, WALL_NORTH);
        // The other three facings are the north box rotated 1, 2 and 3 steps by SeatBlock.rotateY,
        // so only the north box needs editing.
        WALL_SHAPES.put(Direction.EAST, SeatBlock.rotateY(WALL_NORTH, 1));
        WALL_SHAPES.put(Direction.SOUTH, SeatBlock.rotateY(WALL_NORTH, 2));
        WALL_SHAPES.put(Direction.WEST, SeatBlock.rotateY(WALL_NORTH, 3));
    }

    public HydraHeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unless placement sets it otherwise, the head stands on the floor facing south.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(WALL, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WALL);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked face points out of the block that was clicked. Clicking a wall's east side
        // gives EAST, so the head mounts on the wall and looks east, away from it.
        Direction face = ctx.getClickedFace();
        // On a wall the head looks out of the wall; on the floor it looks at the player.
        if (face.getAxis().isHorizontal()) return defaultBlockState().setValue(WALL, true).setValue(FACING, face);
        // Top and bottom faces both land here, so a head placed against a ceiling also gets the
        // floor mount. It faces opposite the player's horizontal look, that is, toward the player.
        return defaultBlockState().setValue(WALL, false).setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every state, floor or wall, gets a block entity, since the renderer needs it to draw the
        // head at all.
        return new HydraHeadBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No baked model is drawn for the block; what shows is what the block entity renderer
        // draws.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // On a wall the outline follows the facing, because it must hug the wall behind the head.
        return state.getValue(WALL) ? WALL_SHAPES.get(state.getValue(FACING)) : FLOOR;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the facing turns; the mount stays, so a wall head stays a wall head after a
        // structure rotation.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it means for the current facing and applied
        // through state.rotate, which ends in the rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The same fixed tooltip for every hydra head.
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.hydra_head").withStyle(ChatFormatting.GRAY));
    }
}
