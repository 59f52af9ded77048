package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The grand fireplace: three wide and two high. Parts 0 to 2 are the hearth row (centre, then
 * the two sides) and burn; parts 3 to 5 are the mantel above.
 */
public class GrandFireplaceBlock extends MultiblockBlock {

    public static final MapCodec<GrandFireplaceBlock> CODEC = simpleCodec(GrandFireplaceBlock::new);
    /** {dx, dy} per part, in the order FurniturePlacer.grandFireplace also uses. */
    private static final int[][] OFFSETS = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {1, 1}, {-1, 1}};
    /** Facing south, the chimney breast stands against the north side. */
    private static final VoxelShape SOUTH = box(0, 0, 0, 16, 16, 14);

    public GrandFireplaceBlock(BlockBehaviour.Properties properties) {
        // Part 0, the hearth centre, is the cell the player places. The other five are laid out
        // from it by OFFSETS.
        super(properties, OFFSETS, 0, SOUTH);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only the three hearth cells show fire; the mantel row stays dark. This runs on the
        // client each display tick.
        if (state.getValue(PART) <= 2) FireplaceBlock.fire(state.getValue(FACING), level, pos, random);
    }
}
