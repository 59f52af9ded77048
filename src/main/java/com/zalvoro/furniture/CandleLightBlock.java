package com.zalvoro.furniture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A chandelier or candelabra: a fixed shape and a candle flame at each light position
 * ({x, y, z} in pixels, which may lie outside the block).
 */
public class CandleLightBlock extends Block {

    private final VoxelShape shape;
    private final double[][] flames;

    /**
     * flames holds one {x, y, z} triple per candle, in pixels, and each entry needs at least three
     * values. An empty array shows no flames.
     */
    public CandleLightBlock(BlockBehaviour.Properties properties, VoxelShape shape, double[][] flames) {
        super(properties);
        this.shape = shape;
        this.flames = flames;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        for (double[] f : flames) {
            // Pixels become blocks by dividing by 16: {8, 14, 8} gives pos + (0.5, 0.875, 0.5).
            double x = pos.getX() + f[0] / 16.0, y = pos.getY() + f[1] / 16.0, z = pos.getZ() + f[2] / 16.0;
            // Zero velocity keeps each flame in place on its wick.
            level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.0, 0.0);
            // A wisp of smoke now and then over each flame.
            if (random.nextInt(6) == 0) level.addParticle(ParticleTypes.SMOKE, x, y + 0.05, z, 0.0, 0.0, 0.0);
        }
    }
}
