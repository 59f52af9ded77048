/*
 * A horizontally facing container block whose row count is fixed at construction. The block entity
 * reads that count to size itself, and it also picks the tooltip text. Placement turns the front
 * toward the player, and structure rotation and mirroring turn FACING. A use click opens the menu
 * only on the server, through the overridable open(). The block entity's clientTick runs only on
 * the client. When the block is replaced by a different block, the stored items spill into the
 * world and nearby comparators are told to recheck.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A nightstand (one row) or cupboard (three rows): a facing furniture container backed by a
 * {@link CabinetBlockEntity}, opened as a chest menu. Its contents spill when it is broken.
 */
public class CabinetBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * A full cube, used unchanged for every facing.
     */
    private static final VoxelShape BODY = Shapes.block();

    /**
     * Read by CabinetBlockEntity through rows() to size its inventory at rows × 9 slots. A block
     * built with 1 has 9 slots; one built with 3 has 27.
     */
    private final int rows;

    public CabinetBlock(BlockBehaviour.Properties properties, int rows) {
        super(properties);
        this.rows = rows;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec factory rebuilds the block with this instance's rows, since a plain
        // constructor reference cannot supply the second argument.
        return simpleCodec(p -> new CabinetBlock(p, rows));
    }

    /** Item rows: 1 or 3. */
    public int rows() {
        return rows;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The front faces opposite the placer's look: a player looking north gets a cabinet facing
        // south, toward them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default; MODEL makes the baked block model draw.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CabinetBlockEntity(pos, state);
    }

    /**
     * No ticker is returned on the server. createTickerHelper also yields null when the requested
     * type is not the registered cabinet type.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client animates the moving parts.
        return level.isClientSide ? createTickerHelper(type, ModBlockEntities.CABINET.get(), CabinetBlockEntity::clientTick) : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports SUCCESS at once so the arm swings. Only the server opens the menu,
        // and CONSUME there ends the interaction.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        open(state, level, pos, player);
        return InteractionResult.CONSUME;
    }

    /** Opens the container at {@code pos} for the player. */
    protected void open(BlockState state, Level level, BlockPos pos, Player player) {
        // Does nothing when the entity at pos is missing or of another class; the block entity
        // itself serves as the menu provider.
        if (level.getBlockEntity(pos) instanceof CabinetBlockEntity be) player.openMenu(be);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when only the state changes, such as a new facing, so contents survive state
        // updates; only a change to another block spills them.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                Containers.dropContents(level, pos, container);
                // After the drop, comparators beside the cell re-read their signal.
                level.updateNeighbourForOutputSignal(pos, this);
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it implies for the current facing, so rotate()
        // does the work.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Exactly 1 row shows the nightstand text; any other count shows the cupboard text.
        tooltip.add(Component.translatable(rows == 1 ? "tooltip.zalvoro.furniture.nightstand"
                : "tooltip.zalvoro.furniture.cupboard").withStyle(ChatFormatting.GRAY));
    }
}
