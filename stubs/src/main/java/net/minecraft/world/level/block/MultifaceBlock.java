// Stand-in for Minecraft's MultifaceBlock (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class MultifaceBlock extends Block {
    /**
     * Minecraft reuses the shared up and down state properties; this stub makes its own private
     * ones, which are separate objects from any other block's.
     */
    private static final BooleanProperty UP = BooleanProperty.create("up");
    private static final BooleanProperty DOWN = BooleanProperty.create("down");

    protected MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = this.stateDefinition.any();
        for (Direction d : Direction.values()) state = state.setValue(getFaceProperty(d), false);
        registerDefaultState(state);
    }

    public static BooleanProperty getFaceProperty(Direction face) {
        return switch (face) {
            case NORTH -> PipeBlock.NORTH;
            case EAST -> PipeBlock.EAST;
            case SOUTH -> PipeBlock.SOUTH;
            case WEST -> PipeBlock.WEST;
            case UP -> UP;
            default -> DOWN;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PipeBlock.NORTH, PipeBlock.EAST, PipeBlock.SOUTH, PipeBlock.WEST, UP, DOWN);
    }
}
