package com.zalvoro.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A grid of thin iron bars that redstone raises and lowers as one sliding barrier.
 *
 * <p>Every connected PortcullisBlock belongs to the same barrier and moves together. The grid
 * rises against the tallest of its columns ({@link Gate#maxHeight}).
 *
 * <p>The whole animation is one integer: {@code progress = block * 16 + shift}, in sixteenths
 * of a block. Bars below the moving edge are EMPTY, the edge bar is EDGE with its shift stored
 * in {@link #SHIFT}, and the bars above it are FULL.
 */
public class PortcullisBlock extends Block {

    public static final MapCodec<PortcullisBlock> CODEC = simpleCodec(PortcullisBlock::new);

    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST  = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST  = PipeBlock.WEST;

    /** The bar's part in the moving grid: solid, sub-block shifted, or absent. */
    public enum Role implements StringRepresentable {
        FULL("full"), EDGE("edge"), EMPTY("empty");
        private final String name;
        Role(String n) { this.name = n; }
        @Override public String getSerializedName() { return name; }
    }

    public static final EnumProperty<Role> ROLE = EnumProperty.create("role", Role.class);

    /** The sixteenth-block offset of the edge bar, 0..15. */
    public static final IntegerProperty SHIFT = IntegerProperty.create("shift", 0, 15);

    /** The redstone goal of the grid: true while powered, so the barrier moves up. */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /** Sixteenths of a block moved per step. */
    public static final int SPEED = 2;

    /** Ticks between steps. */
    public static final int STEP_TICKS = 1;

    /** Upper bound for the grid flood-fill. */
    public static final int MAX_BLOCKS = 512;

    /** One cached voxel shape per state. */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();

    public PortcullisBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false)
                .setValue(ROLE, Role.EDGE).setValue(SHIFT, 0).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, ROLE, SHIFT, OPEN);
    }

    // ---- shape ------------------------------------------------------------------------

    /** A centered post with arms; while it is EDGE its bottom is raised by {@code SHIFT/16}. */
    private static VoxelShape makeShape(BlockState state) {
        Role role = state.getValue(ROLE);
        if (role == Role.EMPTY) return Shapes.empty();
        // Box coordinates are in sixteenths, so shift 8 lifts the bottom of the bar half a block.
        double y0 = role == Role.EDGE ? state.getValue(SHIFT) : 0;
        VoxelShape s = Block.box(6, y0, 6, 10, 16, 10);
        if (state.getValue(NORTH)) s = Shapes.or(s, Block.box(6, y0,  0, 10, 16, 10));
        if (state.getValue(SOUTH)) s = Shapes.or(s, Block.box(6, y0,  6, 10, 16, 16));
        if (state.getValue(WEST))  s = Shapes.or(s, Block.box( 0, y0,  6, 10, 16, 10));
        if (state.getValue(EAST))  s = Shapes.or(s, Block.box( 6, y0,  6, 16, 16, 10));
        return s;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Shapes are computed once per state on first use and kept for the life of the block.
        return shapes.computeIfAbsent(state, PortcullisBlock::makeShape);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getShape(state, level, pos, ctx);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Only EMPTY bars let mobs path through; a shifted EDGE still blocks them.
        return state.getValue(ROLE) == Role.EMPTY;
    }

    // ---- connectivity -------------------------------------------------------------------

    private boolean attachesTo(BlockState state, boolean solidFace) {
        Block block = state.getBlock();
        return block instanceof PortcullisBlock
                || block instanceof IronBarsBlock
                || state.is(BlockTags.WALLS)
                || (!isExceptionForConnection(state) && solidFace);
    }

    private BlockState connected(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighbor = level.getBlockState(neighborPos);
            boolean solid = neighbor.isFaceSturdy(level, neighborPos, dir.getOpposite());
            state = state.setValue(prop(dir), attachesTo(neighbor, solid));
        }
        return state;
    }

    private static BooleanProperty prop(Direction dir) {
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST  -> WEST;
            default    -> EAST;
        };
    }

    // ---- placement ----------------------------------------------------------------------

    /** A bar resting on a non-empty bar is FULL; otherwise it is the EDGE. */
    private static Role restingRole(LevelAccessor level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return (below.getBlock() instanceof PortcullisBlock && below.getValue(ROLE) != Role.EMPTY)
                ? Role.FULL : Role.EDGE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        return connected(defaultBlockState(), level, pos)
                .setValue(ROLE, restingRole(level, pos));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (dir.getAxis().isHorizontal()) {
            boolean solid = neighbor.isFaceSturdy(level, neighborPos, dir.getOpposite());
            return state.setValue(prop(dir), attachesTo(neighbor, solid));
        }

        // A closed bar at rest re-checks its role when the block below it changes.
        if (dir == Direction.DOWN && state.getValue(SHIFT) == 0
                && state.getValue(ROLE) != Role.EMPTY && !state.getValue(OPEN)) {
            return state.setValue(ROLE, restingRole(level, pos));
        }
        return state;
    }

    // ---- the move -----------------------------------------------------------------------

    /**
     * The connected bars of one barrier and their vertical columns, each stored as
     * {@code {x, bottom, z, height}}.
     */
    record Gate(List<BlockPos> blocks, Map<Long, int[]> columns) {

        /** @return all placed portcullis blocks reachable from {@code start} through side and
         *  vertical adjacency, capped at {@link #MAX_BLOCKS}. */
        static Gate collect(LevelAccessor level, BlockPos start) {
            List<BlockPos> blocks = new ArrayList<>();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            seen.add(start);
            // The cap is checked only before each poll, so queued positions beyond MAX_BLOCKS are
            // dropped; a grid larger than 512 bars is collected partially, and which part depends
            // on the start position.
            while (!queue.isEmpty() && blocks.size() < MAX_BLOCKS) {
                BlockPos p = queue.poll();
                // The start position is seen before it is checked, so a start that is no longer a
                // portcullis yields an empty gate with no columns.
                if (!(level.getBlockState(p).getBlock() instanceof PortcullisBlock)) continue;
                blocks.add(p);
                for (Direction dir : Direction.values()) {
                    BlockPos next = p.relative(dir);
                    // Marking a neighbour seen only when it is added keeps each position queued at
                    // most once, while non-portcullis neighbours are still checked just once.
                    if (seen.add(next) && level.getBlockState(next).getBlock() instanceof PortcullisBlock) {
                        queue.add(next);
                    }
                }
            }

            // Columns, keyed by their bottom: {x, bottom, z, height}.
            Map<Long, int[]> columns = new HashMap<>();
            for (BlockPos p : blocks) {
                int bottom = p.getY();
                int top = p.getY();
                while (level.getBlockState(new BlockPos(p.getX(), bottom - 1, p.getZ())).getBlock() instanceof PortcullisBlock) bottom--;
                while (level.getBlockState(new BlockPos(p.getX(), top + 1, p.getZ())).getBlock() instanceof PortcullisBlock) top++;
                // Every bar of one column computes the same bottom, so the map holds one entry per
                // column however many of its bars were collected.
                columns.put(key(p.getX(), bottom, p.getZ()),
                        new int[] { p.getX(), bottom, p.getZ(), top - bottom + 1 });
            }
            return new Gate(blocks, columns);
        }

        static long key(int x, int y, int z) {
            return BlockPos.asLong(x, y, z);
        }

        /** The column spec of {@code p}: its stored base and height, or a 1-high column at
         *  {@code p.y} if {@code p} has no column entry. */
        int[] columnOf(BlockPos p) {
            for (int[] c : columns.values()) {
                // A linear scan over all columns for each bar makes apply quadratic in the number
                // of columns.
                if (c[0] == p.getX() && c[2] == p.getZ() && p.getY() >= c[1] && p.getY() < c[1] + c[3]) return c;
            }
            return new int[] { p.getX(), p.getY(), p.getZ(), 1 };
        }

        /** The tallest column, the height the whole grid rises against. */
        int maxHeight() {
            int h = 1;
            for (int[] c : columns.values()) h = Math.max(h, c[3]);
            return h;
        }

        /** The lowest bar by y, then x, then z; the move is ticked from here. */
        BlockPos anchor() {
            // An empty gate falls back to the world origin.
            BlockPos best = blocks.isEmpty() ? BlockPos.ZERO : blocks.get(0);
            for (BlockPos p : blocks) {
                if (p.getY() < best.getY()
                        || (p.getY() == best.getY()
                            && (p.getX() < best.getX()
                                || (p.getX() == best.getX() && p.getZ() < best.getZ())))) {
                    best = p;
                }
            }
            return best;
        }

        boolean powered(Level level) {
            for (BlockPos p : blocks) {
                if (level.hasNeighborSignal(p)) return true;
            }
            return false;
        }

        /** The redstone goal. Writes {@link PortcullisBlock#OPEN} to every bar that differs. */
        void setTarget(Level level, boolean open) {
            for (BlockPos p : blocks) {
                BlockState s = level.getBlockState(p);
                if (s.getBlock() instanceof PortcullisBlock && s.getValue(PortcullisBlock.OPEN) != open) {
                    // Only clients and shape are updated, so these writes do not fire neighbour
                    // updates back into neighborChanged.
                    level.setBlock(p, s.setValue(PortcullisBlock.OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }

        /** @return the grid's travelled sixteenths 0..maxHeight*16, read from the tallest
         *  column (bars below the edge are EMPTY, one EDGE, the rest FULL). */
        int progress(LevelAccessor level) {
            int[] tallest = null;
            for (int[] c : columns.values()) {
                if (tallest == null || c[3] > tallest[3]) tallest = c;
            }
            if (tallest == null) return 0;
            for (int i = 0; i < tallest[3]; i++) {
                BlockState s = level.getBlockState(new BlockPos(tallest[0], tallest[1] + i, tallest[2]));
                // A gap in the tallest column counts as travelled up to the gap.
                if (!(s.getBlock() instanceof PortcullisBlock)) return i * 16;
                Role role = s.getValue(PortcullisBlock.ROLE);
                if (role != Role.EMPTY) {
                    return i * 16 + (role == Role.EDGE ? s.getValue(PortcullisBlock.SHIFT) : 0);
                }
            }
            // No non-EMPTY bar was found, so the column is fully open.
            return tallest[3] * 16;
        }

        /**
         * Writes {@code p} sixteenths into every bar: a bar whose offset in its column is below
         * {@code p/16} is EMPTY, the one at it is an EDGE shifted {@code p%16}, and those above
         * are FULL; also writes the redstone goal. Bars already in that state are not written.
         */
        void apply(LevelAccessor level, int p, boolean open) {
            int whole = p / 16;
            int shift = p % 16;
            for (BlockPos pos : blocks) {
                BlockState s = level.getBlockState(pos);
                if (!(s.getBlock() instanceof PortcullisBlock)) continue;
                // The offset is measured from the column's own bottom, so columns of different
                // heights all open from their base; with p/16 = 2, the bottom two bars of every
                // column go EMPTY.
                int i = pos.getY() - columnOf(pos)[1];
                Role role = i < whole ? Role.EMPTY : (i == whole ? Role.EDGE : Role.FULL);
                // EMPTY bars always store shift 0, so the EMPTY states of a bar differ only in
                // arms and OPEN, and the shape cache does not grow with shift.
                BlockState next = s.setValue(PortcullisBlock.ROLE, role)
                        .setValue(PortcullisBlock.SHIFT, role == Role.EMPTY ? 0 : shift)
                        .setValue(PortcullisBlock.OPEN, open);
                // Comparing state identity skips writes for bars already in place; block states
                // are interned, so equal property sets give the same object.
                if (next != s) level.setBlock(pos, next, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   BlockPos fromPos, boolean movedByPiston) {
        if (level.isClientSide) return;

        Gate gate = Gate.collect(level, pos);
        boolean powered = gate.powered(level);
        // OPEN is written to every bar together, so this bar's OPEN stands for the whole grid; an
        // unchanged power state leaves the move alone.
        if (powered == state.getValue(OPEN)) return;

        gate.setTarget(level, powered);

        // The anchor is a fixed choice for a given set of bars, so neighbour changes anywhere in
        // the grid schedule the same position.
        BlockPos anchor = gate.anchor();

        // Only one pending tick is kept at the anchor, so repeated neighbour updates in one tick
        // do not stack extra steps.
        if (!level.getBlockTicks().hasScheduledTick(anchor, this)) {
            level.scheduleTick(anchor, this, STEP_TICKS);
        }

        level.playSound(null, pos,
                powered ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE,
                SoundSource.BLOCKS, 1.0F, 0.5F);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Power that was already on at placement starts the barrier moving on the next tick.
        if (!level.isClientSide && !(oldState.getBlock() instanceof PortcullisBlock)) {
            neighborChanged(state, level, pos, this, pos, movedByPiston);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!(state.getBlock() instanceof PortcullisBlock)) return;

        Gate gate = Gate.collect(level, pos);
        boolean open = state.getValue(OPEN);
        // The target is measured against the tallest column, so shorter columns go fully EMPTY
        // before the tallest one does; at maxHeight 3 the grid is open at 48.
        int target = open ? gate.maxHeight() * 16 : 0;
        // Progress is read back from the world on every tick, so a bar placed or broken mid-move
        // makes the next step continue from whatever the tallest column now shows.
        int p = gate.progress(level);
        // A tick that finds the grid already at its goal does nothing and schedules no further
        // tick.
        if (p == target) return;

        // Clamping keeps p inside 0..target; from p = 47 with SPEED 2 the step stops at 48, not
        // 49.
        p = open ? Math.min(target, p + SPEED) : Math.max(0, p - SPEED);
        gate.apply(level, p, open);

        // A chain sound at each whole block; a final sound when either end is reached.
        if (p % 16 == 0) {
            level.playSound(null, pos, SoundEvents.CHAIN_STEP, SoundSource.BLOCKS, 1.0F, 0.5F);
        }
        if (p != target) {
            // The next tick is scheduled at this position, so the move keeps ticking here even if
            // the anchor of the changed grid would now differ.
            level.scheduleTick(pos, this, STEP_TICKS);
        } else {
            level.playSound(null, pos, open ? SoundEvents.CHAIN_PLACE : SoundEvents.ANVIL_LAND,
                    SoundSource.BLOCKS, open ? 1.0F : 0.4F, 0.6F);
        }
    }
}
