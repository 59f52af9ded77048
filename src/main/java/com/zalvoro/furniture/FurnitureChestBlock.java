/*
 * Adds a chest-half state to the shaped cabinet so two matching neighbours act as one six-row
 * container. Placement picks LEFT or RIGHT when a single chest of the same block and facing stands
 * beside it. updateShape then turns that neighbour into the opposite half, and returns a half to
 * SINGLE when its partner leaves. open() wraps both block entities in one compound container.
 */
package com.zalvoro.furniture;

import com.zalvoro.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lidded three-row chest (strongbox, hide, bone, elven and Re-Estize chests). Two of the same
 * chest placed side by side with the same facing join into a double chest, as vanilla chests do:
 * {@link #TYPE} tells the half, and opening either half shows both.
 */
public class FurnitureChestBlock extends ShapedCabinetBlock {

    /**
     * SINGLE, LEFT or RIGHT; only the two halves look for a partner.
     */
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public FurnitureChestBlock(BlockBehaviour.Properties properties, String tooltip, VoxelShape northShape) {
        super(properties, 3, tooltip, northShape);
        // The default state now carries TYPE as SINGLE as well as FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TYPE);
    }

    /** The side where the other half of a joined chest stands. */
    public static Direction connectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        // LEFT points clockwise from the facing and RIGHT counter-clockwise. For a north-facing
        // chest, a LEFT half's partner is east and a RIGHT half's is west. SINGLE also yields
        // counter-clockwise, so callers check TYPE first.
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** The facing of a single chest of this block at {@code pos}, or null. */
    @Nullable
    private Direction partnerFacing(BlockPlaceContext ctx, Direction side) {
        // Reads the cell on the given side of the clicked position. A joined chest, another block
        // or a different chest block gives null.
        BlockState other = ctx.getLevel().getBlockState(ctx.getClickedPos().relative(side));
        return other.is(this) && other.getValue(TYPE) == ChestType.SINGLE ? other.getValue(FACING) : null;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        ChestType type = ChestType.SINGLE;
        // Sneaking places a lone chest, as with vanilla chests.
        if (!ctx.isSecondaryUseActive()) {
            // A partner on the clockwise side makes this LEFT, so connectedDirection points back
            // at it; the clockwise side wins when both sides qualify. A north-facing chest with a
            // single north-facing chest to its east becomes LEFT.
            if (facing == partnerFacing(ctx, facing.getClockWise())) type = ChestType.LEFT;
            else if (facing == partnerFacing(ctx, facing.getCounterClockWise())) type = ChestType.RIGHT;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // A same-block horizontal neighbour can only pair a SINGLE chest. It must share the facing
        // and already point its connection at this cell.
        if (neighbor.is(this) && dir.getAxis().isHorizontal()) {
            ChestType other = neighbor.getValue(TYPE);
            if (state.getValue(TYPE) == ChestType.SINGLE && other != ChestType.SINGLE
                    && state.getValue(FACING) == neighbor.getValue(FACING)
                    && connectedDirection(neighbor) == dir.getOpposite()) {
                // A chest placed east of single A, both facing north, becomes RIGHT pointing west.
                // A then gets dir east, sees the neighbour point back, and becomes LEFT.
                return state.setValue(TYPE, other.getOpposite());
            }
        } else if (state.getValue(TYPE) != ChestType.SINGLE && connectedDirection(state) == dir) {
            // Reached when the partner side no longer holds this block, as after it is broken; the
            // half reverts to SINGLE.
            return state.setValue(TYPE, ChestType.SINGLE);
        }
        return state;
    }

    @Override
    protected void open(BlockState state, Level level, BlockPos pos, Player player) {
        // Without a cabinet block entity, nothing opens.
        if (!(level.getBlockEntity(pos) instanceof CabinetBlockEntity self)) return;
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos otherPos = pos.relative(connectedDirection(state));
            if (level.getBlockEntity(otherPos) instanceof CabinetBlockEntity other) {
                // The RIGHT half's slots come first, as in a vanilla double chest.
                boolean right = state.getValue(TYPE) == ChestType.RIGHT;
                // Putting the RIGHT half first keeps the slot order the same whichever half is
                // clicked.
                CompoundContainer both = right ? new CompoundContainer(self, other) : new CompoundContainer(other, self);
                // The title comes from the clicked half.
                Component title = self.getDisplayName();
                player.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new ChestMenu(ModMenus.CABINET_DOUBLE.get(), id, inv, both, 6), title));
                return;
            }
        }
        // A single chest, or a half whose partner entity is missing, opens only its own menu.
        player.openMenu(self);
    }
}
