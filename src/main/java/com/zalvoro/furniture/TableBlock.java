package com.zalvoro.furniture;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A table that joins with neighbouring tables of the same block, leaving out the legs on the
 * sides where it joins.
 */
public class TableBlock extends Block {

    // we steal Mojang's ones rather than inventing our own
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;

    private final int height;
    private final boolean massive; // true for thick legs, false for thin ones
    /**
     * Shapes are built lazily and kept for each of the 16 combinations of the four join flags.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public TableBlock(BlockBehaviour.Properties properties, int height) {
        // A table made with this constructor has thick legs.
        this(properties, height, true);
    }

    public TableBlock(BlockBehaviour.Properties properties, int height, boolean massive) {
        super(properties);
        this.height = height;
        this.massive = massive;
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(NORTH, false)
            .setValue(SOUTH, false)
            .setValue(WEST, false)
            .setValue(EAST, false));
    }

    @Override public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.table").withStyle(ChatFormatting.GRAY));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST);
    }

    private boolean joins(BlockState other) {
        // Only the very same block instance counts, so two different table blocks placed side by
        // side never join.
        return other.getBlock() == this;
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        var level = ctx.getLevel();
        var pos = ctx.getClickedPos();
        return this.defaultBlockState()
            .setValue(NORTH, this.joins(level.getBlockState(pos.north())))
            .setValue(SOUTH, this.joins(level.getBlockState(pos.south())))
            .setValue(WEST, this.joins(level.getBlockState(pos.west())))
            .setValue(EAST, this.joins(level.getBlockState(pos.east())));
    }

    @Override protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return switch (dir) {
            case NORTH -> state.setValue(NORTH, this.joins(neighbor));
            case SOUTH -> state.setValue(SOUTH, this.joins(neighbor));
            case WEST -> state.setValue(WEST, this.joins(neighbor));
            case EAST -> state.setValue(EAST, this.joins(neighbor));
            // Up and down neighbours do not affect joining, so the state is returned unchanged.
            default -> state;
        };
    }

    /**
     * Creates the shape of the table, namely the top plus a leg in each corner where neither
     * adjacent side joins another table. Shapes are cached per {@link BlockState}.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.shapes.computeIfAbsent(state, s -> {
            // the top of the table, spanning its full length and width
            int top = this.height == 16 ? 13 : 6;
            var shape = Block.box(0, top, 0, 16, this.height, 16);
            // a corner gets a leg only if neither of its two sides joins
            boolean north = s.getValue(NORTH);
            boolean south = s.getValue(SOUTH);
            boolean west = s.getValue(WEST);
            boolean east = s.getValue(EAST);
            // legs start a pixel inside the edge, and are thicker on massive tables
            int start = 1;
            // The legs span pixels 1 to 5 and 11 to 15 (4 wide) when massive, or 1 to 3 and 13 to
            // 15 (2 wide) when thin, so they stay one pixel inside each edge.
            int stop = this.massive ? 5 : 3;
            int riser = this.massive ? 11 : 13;
            int stair = 15;
            // A joined side on either edge of a corner removes that leg. A table joined on all
            // four sides is only its top.
            if (!north && !west) shape = Shapes.or(shape, Block.box(start, 0, start, stop, top, stop));
            if (!north && !east) shape = Shapes.or(shape, Block.box(riser, 0, start, stair, top, stop));
            if (!south && !west) shape = Shapes.or(shape, Block.box(start, 0, riser, stop, top, stair));
            if (!south && !east) shape = Shapes.or(shape, Block.box(riser, 0, riser, stair, top, stair));
            return shape;
        });
    }
}
