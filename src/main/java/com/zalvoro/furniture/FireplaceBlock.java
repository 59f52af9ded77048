/*
 * A facing hearth whose only behaviour is client-side effects. Each animation tick passes the
 * facing to the package-visible fire(). fire() places one flame near the open face and sometimes
 * adds smoke and a crackle. Because fire() takes the facing as an argument, other blocks in the
 * package can call it.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A one-block stone hearth, its fire open toward {@link #FACING}. */
public class FireplaceBlock extends FacingBlock {

    public static final MapCodec<FireplaceBlock> CODEC = simpleCodec(FireplaceBlock::new);

    public FireplaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        fire(state.getValue(FACING), level, pos, random);
    }

    /** Flames at the mouth of a hearth facing {@code facing}, and smoke curling out of it. */
    static void fire(Direction facing, Level level, BlockPos pos, RandomSource random) {
        // A little inside the open face, low in the block.
        double x = pos.getX() + 0.5 + facing.getStepX() * 0.3 + (random.nextDouble() - 0.5) * 0.4;
        // Facing north (step z −1), z starts 0.5 − 0.3 = 0.2 into the block and a jitter of ±0.2
        // puts it between 0.0 and 0.4, at the open face; x keeps its centre plus jitter.
        double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.3 + (random.nextDouble() - 0.5) * 0.4;
        // Flames sit 0.2 to 0.4 above the block floor.
        double y = pos.getY() + 0.2 + random.nextDouble() * 0.2;
        level.addParticle(ParticleTypes.FLAME, x, y, z, 0.0, 0.01, 0.0);
        // Smoke rises 0.4 above its flame about one tick in three; the crackle comes about one
        // tick in twenty-four.
        if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.SMOKE, x, y + 0.4, z, 0.0, 0.03, 0.0);
        if (random.nextInt(24) == 0) {
            level.playLocalSound(x, y, z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS,
                    0.6F + random.nextFloat(), random.nextFloat() * 0.7F + 0.6F, false);
        }
    }
}
