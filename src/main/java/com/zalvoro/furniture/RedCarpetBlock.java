/*
 * A one-pixel carpet with four side flags, each true while a red carpet occupies that neighbour.
 * Placement reads all four neighbours at once; later each neighbour change updates just its side,
 * and a change below re-checks support. Since neighbours update through their own updateShape,
 * both carpets of a pair set their shared side together.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A red carpet that links with red carpet next to it: each flag is true where a neighbour lies,
 * and the model drops its gold border on linked sides, so a patch reads as one textile.
 */
public class RedCarpetBlock extends Block {

    public static final MapCodec<RedCarpetBlock> CODEC = simpleCodec(RedCarpetBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    /**
     * Full width, one pixel high.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 1, 16);

    public RedCarpetBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A carpet with no neighbours shows its gold border on all four sides.
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(EAST, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST);
    }

    private static boolean links(BlockState other) {
        // Any RedCarpetBlock, subclasses included, counts as a link.
        return other.getBlock() instanceof RedCarpetBlock;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Reads the four horizontal neighbours once, at placement.
        LevelReader level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        return defaultBlockState()
                .setValue(NORTH, links(level.getBlockState(pos.north())))
                .setValue(SOUTH, links(level.getBlockState(pos.south())))
                .setValue(WEST, links(level.getBlockState(pos.west())))
                .setValue(EAST, links(level.getBlockState(pos.east())));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Like any carpet, it needs something under it.
        return !level.isEmptyBlock(pos.below());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return switch (dir) {
            // Losing support below turns the carpet into air, removing it.
            case DOWN -> canSurvive(state, level, pos) ? state : Blocks.AIR.defaultBlockState();
            case NORTH -> state.setValue(NORTH, links(neighbor));
            case SOUTH -> state.setValue(SOUTH, links(neighbor));
            case WEST -> state.setValue(WEST, links(neighbor));
            case EAST -> state.setValue(EAST, links(neighbor));
            // Changes above are ignored.
            default -> state;
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
