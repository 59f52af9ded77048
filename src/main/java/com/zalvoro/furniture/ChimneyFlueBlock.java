/*
 * A stackable flue whose two state values are kept up by neighbours and by use. TOP is worked out
 * at placement and again whenever the block above changes, and it chooses between the capped and
 * plain outline. LIT is copied from the segment below at placement, and flint and steel sets it on
 * the server along the whole unbroken column. Smoke is emitted on the client only from a segment
 * that is both TOP and LIT, so a lit column smokes only at its current upper end.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModParticles;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A brick chimney flue, stacked into a column. {@link #TOP} marks the uppermost segment and wears
 * the cap; a lit column ({@link #LIT}) sends chimney smoke out of its top. Flint and steel lights
 * the whole column.
 */
public class ChimneyFlueBlock extends Block {

    public static final MapCodec<ChimneyFlueBlock> CODEC = simpleCodec(ChimneyFlueBlock::new);
    public static final BooleanProperty TOP = BooleanProperty.create("top");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    private static final VoxelShape PIPE = box(3, 0, 3, 13, 16, 13);
    /**
     * The cap is a 12×12 collar around the upper four pixels of the 10-pixel-wide pipe.
     */
    private static final VoxelShape CAPPED = Shapes.or(PIPE, box(2, 12, 2, 14, 16, 14));

    public ChimneyFlueBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The defaults describe a lone, unlit segment; placement sets both values from the
        // neighbours.
        registerDefaultState(stateDefinition.any().setValue(TOP, true).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP, LIT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        BlockState below = ctx.getLevel().getBlockState(pos.below());
        // A segment set on a lit column burns too.
        boolean lit = below.getBlock() instanceof ChimneyFlueBlock && below.getValue(LIT);
        // TOP is true unless a flue already sits above, so a segment slid under an existing column
        // gets no cap. LIT comes only from below: a segment placed under a lit column starts
        // unlit.
        return defaultBlockState()
                .setValue(TOP, !(ctx.getLevel().getBlockState(pos.above()).getBlock() instanceof ChimneyFlueBlock))
                .setValue(LIT, lit);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Only a change above matters. Removing the flue above makes this the top and brings back
        // the cap; adding one removes it. LIT is never cleared here, so splitting a column leaves
        // both parts lit.
        if (dir == Direction.UP) return state.setValue(TOP, !(neighbor.getBlock() instanceof ChimneyFlueBlock));
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(TOP) ? CAPPED : PIPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item, or an already lit segment, falls through to the default interaction so
        // the item's own use can run.
        if (!stack.is(Items.FLINT_AND_STEEL) || state.getValue(LIT)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Light every segment of the column, down and up from here.
            BlockPos p = pos;
            while (level.getBlockState(p.below()).getBlock() instanceof ChimneyFlueBlock) p = p.below();
            // After walking down to the lowest flue, the loop climbs and sets LIT on each segment
            // until the first non-flue block; clicking the middle of a three-high stack lights all
            // three. UPDATE_ALL notifies neighbours and sends each change to clients.
            for (; level.getBlockState(p).getBlock() instanceof ChimneyFlueBlock; p = p.above()) {
                level.setBlock(p, level.getBlockState(p).setValue(LIT, true), Block.UPDATE_ALL);
            }
            // With a null player, the sound goes to every nearby client, including the user.
            level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Lower segments and unlit columns emit nothing.
        if (!state.getValue(TOP) || !state.getValue(LIT)) return;
        for (int i = 0; i < 2; i++) {
            // Two puffs start just above the block top, within ±0.15 of the centre on x and z, and
            // rise at 0.03 to 0.05 blocks per tick.
            level.addParticle(ModParticles.CHIMNEY_SMOKE.get(),
                    pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 1.05,
                    pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.3,
                    0.0, 0.03 + random.nextDouble() * 0.02, 0.0);
        }
    }
}
