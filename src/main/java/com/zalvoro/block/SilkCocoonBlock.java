/*
 * Adds a loot-filled cocoon block whose contents drop when it is cut open or broken. Placement
 * reads the clicked face to choose standing or hanging and turns the front toward the placer; the
 * hanging flag then picks the outline. Using it on the server unpacks the block entity's loot
 * table for that player, plays a wool-break sound and replaces the block with air. That removal
 * runs onRemove, which drops the container's contents before the block entity goes. Breaking it
 * any other way reaches the same onRemove with no player given.
 */
package com.zalvoro.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A silk cocoon spun by the brood, standing on the floor or hanging from the ceiling
 * ({@link #HANGING}), with loot wrapped inside. Using it cuts it open: the contents spill out and
 * the silk is gone. Breaking it spills them too.
 */
public class SilkCocoonBlock extends BaseEntityBlock {

    public static final MapCodec<SilkCocoonBlock> CODEC = simpleCodec(SilkCocoonBlock::new);
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Both outlines are 10 by 14 by 10 sixteenths: the standing one sits on the floor, and the
     * hanging one is raised 2 so that it meets the ceiling.
     */
    private static final VoxelShape STANDING = box(3, 0, 3, 13, 14, 13);
    private static final VoxelShape HANGING_SHAPE = box(3, 2, 3, 13, 16, 13);

    public SilkCocoonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HANGING, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, FACING);
    }

    /**
     * Clicking the underside of a block gives DOWN as the face, so the cocoon hangs there; any
     * other face, a wall side included, makes it stand.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Placed against a ceiling it hangs; otherwise it stands.
        return defaultBlockState().setValue(HANGING, ctx.getClickedFace() == Direction.DOWN)
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SilkCocoonBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible render shape, so this makes the block model
        // show.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HANGING) ? HANGING_SHAPE : STANDING;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof SilkCocoonBlockEntity sack) {
            // The loot is rolled for the one who cuts the cocoon; onRemove then spills it.
            sack.unpackLootTable(player);
        }
        level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
        // Setting air with UPDATE_ALL runs onRemove, which drops what was just unpacked. The sound
        // is played first with no excluded player, so everyone nearby hears it, the user included.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The same-block check keeps the contents when only the state changes. Dropping must
        // happen before super.onRemove, which removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SilkCocoonBlockEntity sack) {
            sack.unpackLootTable(null);
            Containers.dropContents(level, pos, sack);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
