package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.economy.CoinEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A heap of gold coins, one to eight layers deep like snow. Placing more on a heap adds a layer.
 * The heap has no loot table: mining it scatters its gold as coins, {@link #GOLD_PER_LAYER} a
 * layer.
 */
public class GoldCoinPileBlock extends Block {

    public static final MapCodec<GoldCoinPileBlock> CODEC = simpleCodec(GoldCoinPileBlock::new);
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
    public static final long GOLD_PER_LAYER = 5L;
    /**
     * Indexed by layer count. Entry 0 is an empty shape, reached only by the collision shape of a
     * one-layer heap.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        // Each layer is 2 pixels high, so 8 layers make a full block of 16.
        for (int i = 0; i <= 8; i++) SHAPES[i] = box(0, 0, 0, 16, i * 2, 16);
    }

    public GoldCoinPileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One layer less than it looks, so walking over a heap sinks in a little, as with snow.
        return SHAPES[state.getValue(LAYERS) - 1];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // A full heap below carries another one; otherwise it needs a solid top.
        if (below.is(this)) return below.getValue(LAYERS) == 8;
        return Block.isFaceFull(below.getCollisionShape(level, pos.below()), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // Only a change below is checked. When support is lost, the heap turns to air.
        return dir == Direction.DOWN && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext ctx) {
        // Another handful of coins tops up a heap that is not yet full.
        return ctx.getItemInHand().is(asItem()) && state.getValue(LAYERS) < 8;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState there = ctx.getLevel().getBlockState(ctx.getClickedPos());
        // The limit was checked by canBeReplaced already. Math.min keeps the count within 8 in any
        // case.
        if (there.is(this)) return there.setValue(LAYERS, Math.min(8, there.getValue(LAYERS) + 1));
        return defaultBlockState();
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.playerDestroy(level, player, pos, state, blockEntity, tool);
        if (level instanceof ServerLevel server) {
            // Gold is spawned only on the server. int times long gives a long: 3 layers × 5 = 15
            // gold.
            CoinEntity.drop(server, Vec3.atCenterOf(pos), state.getValue(LAYERS) * GOLD_PER_LAYER);
        }
    }
}
