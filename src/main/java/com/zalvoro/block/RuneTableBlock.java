/*
 * Makes the Rune Table a work table that opens the RuneTableMenu and, on the client, now and then
 * sends an enchanting particle up from its top.
 */
package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.menu.RuneTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The Rune Table. Using it opens the {@link RuneTableMenu}, where blank tablets are inscribed. */
public class RuneTableBlock extends WorkTableBlock {

    public static final MapCodec<RuneTableBlock> CODEC = simpleCodec(RuneTableBlock::new);

    public RuneTableBlock(BlockBehaviour.Properties properties) {
        super(properties, "rune_table", RuneTableMenu::new);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Now and then a rune glimmers over the table top.
        if (random.nextInt(4) == 0) {
            // This fires on about one display tick in four. X and z fall between 0.2 and 0.8 of
            // the block, y is 0.8 up, and the particle drifts upward at 0.3 with no sideways
            // motion.
            level.addParticle(ParticleTypes.ENCHANT, pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() + 0.8, pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.3, 0.0);
        }
    }
}
