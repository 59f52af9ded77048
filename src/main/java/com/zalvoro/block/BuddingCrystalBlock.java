package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A budding crystal block, like budding amethyst with its own growth stages: on a random tick, one
 * time in {@code chance}, it starts a small bud on a random free face, or grows the bud already
 * there one stage (small, medium, large, cluster).
 */
public class BuddingCrystalBlock extends AmethystBlock {

    /**
     * Decoding uses the properties-only constructor, so a decoded block always gets the experience
     * stages.
     */
    public static final MapCodec<BuddingCrystalBlock> CODEC = simpleCodec(BuddingCrystalBlock::new);
    /** One random tick in this many grows something, as for budding amethyst. */
    public static final int DEFAULT_CHANCE = 5;
    private static final Direction[] DIRECTIONS = Direction.values();

    /** Growth stages, smallest first; resolved when needed, not at construction. */
    private final Supplier<? extends Block>[] stages;
    private final int chance;

    /** The experience crystal: the experience bud stages. */
    public BuddingCrystalBlock(BlockBehaviour.Properties properties) {
        this(properties, ModBlocks.SMALL_EXPERIENCE_BUD, ModBlocks.MEDIUM_EXPERIENCE_BUD,
                ModBlocks.LARGE_EXPERIENCE_BUD, ModBlocks.EXPERIENCE_CRYSTAL_CLUSTER, DEFAULT_CHANCE);
    }

    @SuppressWarnings("unchecked")
    public BuddingCrystalBlock(BlockBehaviour.Properties properties, Supplier<? extends Block> small,
                               Supplier<? extends Block> medium, Supplier<? extends Block> large,
                               Supplier<? extends Block> cluster, int chance) {
        super(properties);
        this.stages = new Supplier[] {small, medium, large, cluster};
        this.chance = chance;
    }

    @Override
    public MapCodec<? extends AmethystBlock> codec() {
        return CODEC;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // With chance 5, about one tick in five grows something. chance must be positive, since
        // nextInt rejects 0 or less.
        if (random.nextInt(chance) != 0) return;
        // All six faces can be picked, up and down included.
        Direction dir = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        BlockPos at = pos.relative(dir);
        BlockState there = level.getBlockState(at);
        Block next = null;
        boolean water = false;
        // && binds before ||: air, or water that is a source block. Flowing water is never
        // replaced.
        if (there.isAir() || there.is(Blocks.WATER) && there.getFluidState().isSource()) {
            next = stages[0].get();
            // A new bud set in source water is waterlogged.
            water = there.is(Blocks.WATER);
        } else {
            // A bud of this family facing away from this block grows one stage.
            for (int i = 0; i < stages.length - 1; i++) {
                // The bud must face away from this block. A bud of the same kind turned another
                // way is left alone.
                if (there.is(stages[i].get()) && there.getValue(AmethystClusterBlock.FACING) == dir) {
                    next = stages[i + 1].get();
                    // Waterlogging carries over to the next stage.
                    water = there.getValue(AmethystClusterBlock.WATERLOGGED);
                    break;
                }
            }
        }
        // The face is taken by something else, so this tick does nothing.
        if (next == null) return;
        level.setBlockAndUpdate(at, next.defaultBlockState()
                .setValue(AmethystClusterBlock.FACING, dir)
                .setValue(AmethystClusterBlock.WATERLOGGED, water));
    }
}
