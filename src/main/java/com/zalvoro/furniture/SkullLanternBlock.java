/*
 * Adds a horizontal facing to the lantern, which keeps its standing or hanging placement and
 * waterlogging. Placement takes the lantern's own state and turns it toward the player. Rotation
 * and mirroring change only the facing. The outline depends only on hanging, because both shapes
 * are square around the block's centre and look the same from every facing.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A hollowed skull with a candle inside, standing or hanging, its face toward {@link #FACING}. */
public class SkullLanternBlock extends LanternBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    private static final VoxelShape STANDING = box(4, 0, 4, 12, 8, 12);
    private static final VoxelShape HANGING_SHAPE = Shapes.or(box(4, 2, 4, 12, 10, 12), box(7, 10, 7, 9, 16, 9));

    public SkullLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HANGING and WATERLOGGED come from LanternBlock and exist on this block only because
        // createBlockStateDefinition calls super.
        registerDefaultState(stateDefinition.any().setValue(HANGING, false).setValue(WATERLOGGED, false)
                .setValue(FACING, Direction.SOUTH));
    }

    @Override
    public MapCodec<LanternBlock> codec() {
        return simpleCodec(SkullLanternBlock::new);
    }

    /** The default state turned toward {@code facing}. */
    public BlockState facing(Direction facing) {
        // Hanging and waterlogged keep their default false values.
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without super, the inherited properties would be missing and the constructor's setValue
        // calls on them would fail.
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = super.getStateForPlacement(ctx);
        // A null from LanternBlock's placement cancels placing and is passed on. Otherwise the
        // face is turned toward the placing player.
        return state == null ? null : state.setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Hanging raises the head to y 2–10 and adds a thin centred 2×2 post reaching the block's
        // top.
        return state.getValue(HANGING) ? HANGING_SHAPE : STANDING;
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
}
