/*
 * Holds no state and does nothing on the server. Both collision and selection use one fixed
 * stand-and-bowl outline. On each client animation tick it adds two flame particles spread over
 * the bowl, adds smoke on about one tick in three, and plays a crackle on about one tick in
 * twenty-four.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A standing brazier, always burning: a bowl of fire on a short stand, crackling and smoking. */
public class BrazierBlock extends Block {

    public static final MapCodec<BrazierBlock> CODEC = simpleCodec(BrazierBlock::new);
    /**
     * The stand is a 4×4-pixel post centred on the block, 8 pixels tall; the bowl is 12×12 and
     * spans heights 8 to 13, leaving the corners of the lower half open.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(6, 0, 6, 10, 8, 10),      // stand
            box(2, 8, 2, 14, 13, 14));    // bowl

    public BrazierBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Effects start 0.85 of a block up, just above the bowl rim at 13/16 ≈ 0.81. Each flame is
        // jittered by (nextDouble() − 0.5) × 0.5, which lies in [−0.25, 0.25) on x and z.
        double x = pos.getX() + 0.5, y = pos.getY() + 0.85, z = pos.getZ() + 0.5;
        for (int i = 0; i < 2; i++) {
            level.addParticle(ParticleTypes.FLAME, x + (random.nextDouble() - 0.5) * 0.5, y,
                    z + (random.nextDouble() - 0.5) * 0.5, 0.0, 0.02, 0.0);
        }
        if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.SMOKE, x, y + 0.3, z, 0.0, 0.04, 0.0);
        if (random.nextInt(24) == 0) {
            // Volume falls in [0.6, 1.6) and pitch in [0.6, 1.3), so no two crackles sound quite
            // alike.
            level.playLocalSound(x, y, z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS,
                    0.6F + random.nextFloat(), random.nextFloat() * 0.7F + 0.6F, false);
        }
    }
}
