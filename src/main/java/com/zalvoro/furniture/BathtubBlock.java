/*
 * Makes a bathtub two blocks long, whose halves are told apart by PART. Placement checks that the
 * second block is free and stamps the clicked block as HEAD, facing the player's horizontal look.
 * setPlacedBy then puts the FOOT one block further along FACING, with the same FACING. From then
 * on, updateShape turns either half into air once the block toward its partner is no longer the
 * matching half of a tub.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block bathtub. The HEAD half is where it was placed and {@link #FACING} points from it to
 * the FOOT half. Removing either half removes the other.
 */
public class BathtubBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<BathtubBlock> CODEC = simpleCodec(BathtubBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Reuses the bed's HEAD/FOOT property, so each half knows which end it is.
     */
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    /**
     * Both halves share one full-footprint shape, 10 pixels high.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 10, 16);

    public BathtubBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.HEAD));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** From a half toward the other half. */
    private static Direction toOther(BlockState state) {
        // HEAD looks along FACING and FOOT against it. For example, with FACING east, HEAD looks
        // east toward its foot and FOOT looks west back to its head.
        return state.getValue(PART) == BedPart.HEAD ? state.getValue(FACING) : state.getValue(FACING).getOpposite();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The tub runs away from the player; the foot needs room.
        Direction facing = ctx.getHorizontalDirection();
        // The foot lies one block from the clicked position, in the player's horizontal facing.
        BlockPos foot = ctx.getClickedPos().relative(facing);
        Level level = ctx.getLevel();
        // Returning null cancels the placement, so a tub is never put down with its foot outside
        // the world border or on a block that can't be replaced.
        if (!level.getWorldBorder().isWithinBounds(foot) || !level.getBlockState(foot).canBeReplaced(ctx)) return null;
        return defaultBlockState().setValue(FACING, facing).setValue(PART, BedPart.HEAD);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide) {
            // Only the server writes the foot, with UPDATE_ALL so that neighbours and clients
            // learn of it. Once it is placed, the head's updateShape sees a matching FOOT and
            // keeps the head.
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.FOOT), Block.UPDATE_ALL);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // A half whose partner is gone goes too.
        if (dir == toOther(state) && !(neighbor.is(this) && neighbor.getValue(PART) != state.getValue(PART))) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // A grey line in the item tooltip, taken from the translation key.
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.bathtub").withStyle(ChatFormatting.GRAY));
    }
}
