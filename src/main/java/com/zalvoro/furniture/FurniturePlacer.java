package com.zalvoro.furniture;

import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.registry.ModFurniture;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/** Shared helpers for furniture placement. Every method skips cells that fall
 *  outside {@code box}. */
public final class FurniturePlacer {

    private FurniturePlacer() {}

    /**
     * Writes only inside the box and only with the client-update flag, so neighbours get no block
     * updates and do not react or reshape during placement.
     */
    private static void set(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state) {
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Maps a horizontal direction to the table's link property; UP and DOWN fall through to EAST
     * with the other horizontals.
     */
    private static BooleanProperty side(Direction dir) {
        return switch (dir) {
            case NORTH -> TableBlock.NORTH;
            case SOUTH -> TableBlock.SOUTH;
            case WEST -> TableBlock.WEST;
            default -> TableBlock.EAST;
        };
    }

    /** A run of tables along {@code along}: table tops and legs merge across cells. */
    public static void tableRun(WorldGenLevel level, BoundingBox box, BlockPos start, Direction along,
                                int length, FurnitureWood wood, boolean low) {
        // Both maps must hold an entry for every wood, otherwise the lookup fails before anything
        // is placed.
        Block block = (low ? ModFurniture.LOW_TABLES : ModFurniture.TABLES).get(wood).get();
        run(level, box, start, along, length, block.defaultBlockState());
    }

    /** Quartz-topped version of {@link #tableRun}. */
    public static void quartzTableRun(WorldGenLevel level, BoundingBox box, BlockPos start,
                                      Direction along, int length, boolean low) {
        run(level, box, start, along, length, (low
                ? ModFurniture.QUARTZ_LOW_TABLE : ModFurniture.QUARTZ_TABLE).get().defaultBlockState());
    }

    /**
     * Each cell links toward its neighbours inside the run only: for length 3 the cells get (back
     * false, front true), (true, true) and (true, false). Length 1 gives an unlinked table, and
     * zero or less places nothing.
     */
    private static void run(WorldGenLevel level, BoundingBox box, BlockPos start, Direction along, int length,
                            BlockState base) {
        for (int i = 0; i < length; i++) {
            BlockState state = base
                    .setValue(side(along.getOpposite()), i > 0)
                    .setValue(side(along), i < length - 1);
            // The cell is recorded before the box check, so a seat placed later can still see a
            // table that fell outside the box and was never written.
            planTable(start.relative(along, i));
            set(level, box, start.relative(along, i), state);
        }
    }

    /** Table cells planned by this thread, so seat placement also sees tables
     *  that were not written to the world (e.g. outside {@code box}). */
    private static final ThreadLocal<Set<Long>> TABLES =
            ThreadLocal.withInitial(HashSet::new);

    private static void planTable(BlockPos pos) {
        Set<Long> set = TABLES.get();
        // Clearing drops every planned table at once, so a seat placed right after a clear only
        // sees tables that are in the world.
        if (set.size() > 20_000) set.clear();        // keeps the set from growing without bound
        set.add(pos.asLong());
    }

    /**
     * A table counts whether it is only planned on this thread or already stands in the world.
     */
    private static boolean table(WorldGenLevel level, BlockPos pos) {
        return TABLES.get().contains(pos.asLong())
                || level.getBlockState(pos).getBlock() instanceof TableBlock;
    }

    /** Where a seat facing {@code facing} goes: at {@code pos} unless a table
     *  stands right in front of it; then one cell back, if that cell is free
     *  (air or carpet) on a sturdy floor and no table. Null when there is no
     *  room for the seat. */
    @Nullable
    private static BlockPos apart(WorldGenLevel level, BlockPos pos, Direction facing) {
        // The cell in front is checked in the world even when it is outside the box.
        if (!table(level, pos.relative(facing))) return pos;       // no table in front: stay
        BlockPos back = pos.relative(facing.getOpposite());
        BlockState there = level.getBlockState(back);
        // Carpet counts as free because the seat replaces it; any other block blocks the move
        // back.
        boolean free = there.isAir() || there.getBlock() instanceof RedCarpetBlock
                || there.is(BlockTags.WOOL_CARPETS);
        BlockPos floor = back.below();
        // The floor must be sturdy on top so the moved seat does not float, and a planned table
        // behind also blocks the move.
        if (free && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                && !table(level, back)) return back;
        return null;                                               // no room: skip the seat
    }

    /**
     * The box check runs after the move, so a seat pushed back out of the box is dropped.
     */
    private static void placeSeat(WorldGenLevel level, BoundingBox box, BlockPos pos,
                                  Direction facing, BlockState state) {
        BlockPos at = apart(level, pos, facing);
        if (at != null) set(level, box, at, state);
    }

    /** A red carpet patch. Neighbour links merge it into a single textile. */
    public static void carpet(WorldGenLevel level, BoundingBox box, int x0, int z0,
                              int x1, int z1, int y) {
        BlockState base = ModFurniture.RED_CARPET.get().defaultBlockState();
        // Bounds are inclusive on both axes; with x0 greater than x1 or z0 greater than z1 nothing
        // is placed. Edge cells leave their outer links false so the patch has a border.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                set(level, box, new BlockPos(x, y, z), base
                        .setValue(RedCarpetBlock.WEST, x > x0)
                        .setValue(RedCarpetBlock.EAST, x < x1)
                        .setValue(RedCarpetBlock.NORTH, z > z0)
                        .setValue(RedCarpetBlock.SOUTH, z < z1));
            }
        }
    }

    public static void chair(WorldGenLevel level, BoundingBox box, BlockPos pos,
                             FurnitureWood wood, Direction facing) {
        placeSeat(level, box, pos, facing, ModFurniture.CHAIRS.get(wood).get()
                .defaultBlockState().setValue(SeatBlock.FACING, facing));
    }

    public static void armchair(WorldGenLevel level, BoundingBox box, BlockPos pos, Direction facing) {
        placeSeat(level, box, pos, facing, ModFurniture.ARMCHAIR.get()
                .defaultBlockState().setValue(SeatBlock.FACING, facing));
    }

    /** {@code length} sofa segments in a row along {@code facing.getClockWise()}.
     *  Cushions face {@code facing}; segments link to their neighbours in the row. */
    public static void sofa(WorldGenLevel level, BoundingBox box, BlockPos start, Direction facing, int length) {
        // Segments run to the right of the facing, so start is the leftmost segment as seen from
        // behind the cushions.
        Direction right = facing.getClockWise();
        BlockState base = ModFurniture.SOFA.get().defaultBlockState()
                .setValue(SeatBlock.FACING, facing);
        // If any segment faces a table, the whole row moves back one cell;
        // the sofa is skipped when any segment has no room there.
        boolean glued = false;
        // One table in front of any segment moves the whole row, which keeps the segments lined up
        // and linked.
        for (int i = 0; i < length; i++) {
            glued |= table(level, start.relative(right, i).relative(facing));
        }
        if (glued) {
            // apart returns the segment's own cell when nothing stands in front, so only segments
            // facing a table are tested for room behind.
            for (int i = 0; i < length; i++) {
                if (apart(level, start.relative(right, i), facing) == null) return;
            }
            // The row moves back as a whole, even for segments that had no table in front.
            start = start.relative(facing.getOpposite());
        }
        for (int i = 0; i < length; i++) {
            set(level, box, start.relative(right, i), base
                    .setValue(SofaBlock.LEFT, i > 0)
                    .setValue(SofaBlock.RIGHT, i < length - 1));
        }
    }

    public static void cask(WorldGenLevel level, BoundingBox box, BlockPos pos, FurnitureWood wood) {
        set(level, box, pos, ModFurniture.CASKS.get(wood).get().defaultBlockState());
    }

    /**
     * The box check comes first because the loot table needs the block entity that setBlock
     * creates.
     */
    public static void cabinet(WorldGenLevel level, BoundingBox box, BlockPos pos, FurnitureWood wood,
                               Direction facing, boolean big, @Nullable ResourceKey<LootTable> loot,
                               RandomSource rnd) {
        if (!box.isInside(pos)) return;
        Block block = (big ? ModFurniture.CUPBOARDS : ModFurniture.NIGHTSTANDS).get(wood).get();
        level.setBlock(pos, block.defaultBlockState()
                .setValue(CabinetBlock.FACING, facing), Block.UPDATE_CLIENTS);
        if (loot != null) loot(level, rnd, pos, loot);
    }

    /** Gives the container at {@code pos} a loot table; the seed is mixed with
     *  the position so each spot rolls its own stacks. */
    public static void loot(LevelAccessor level, RandomSource rnd, BlockPos pos,
                            ResourceKey<LootTable> loot) {
        // The position is scaled by a 64-bit odd constant and mixed into the seed, so nearby
        // containers filled from one random source get different seeds. Overflow simply wraps.
        long seed = rnd.nextLong() ^ (pos.asLong() * 0x9E3779B97F4A7C15L);
        // A block without a RandomizableContainer entity is left without loot and no error is
        // raised.
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) {
            container.setLootTable(loot, seed);
        }
    }

    /**
     * A null wood selects the quartz tub. The foot is one cell from head toward toward, and each
     * half is checked against the box on its own, so a tub on the box edge can be left half
     * placed.
     */
    public static void bathtub(WorldGenLevel level, BoundingBox box, BlockPos head, @Nullable FurnitureWood wood,
                               Direction toward) {
        Block block = wood == null ? ModFurniture.QUARTZ_BATHTUB.get()
                : ModFurniture.BATHTUBS.get(wood).get();
        BlockState state = block.defaultBlockState().setValue(BathtubBlock.FACING, toward);
        set(level, box, head, state.setValue(BathtubBlock.PART, BedPart.HEAD));
        set(level, box, head.relative(toward), state.setValue(BathtubBlock.PART, BedPart.FOOT));
    }

    public static void fireplace(WorldGenLevel level, BoundingBox box, BlockPos pos, Direction facing) {
        set(level, box, pos, ModFurniture.FIREPLACE.get().defaultBlockState()
                .setValue(FireplaceBlock.FACING, facing));
    }

    /** The 3-wide, 2-high grand fireplace around {@code anchor}, one part per cell. */
    public static void grandFireplace(WorldGenLevel level, BoundingBox box, BlockPos anchor, Direction facing) {
        // The first offset is the across position and the second is the height. The array index is
        // the PART value, so the order must match the indices that MultiblockBlock uses.
        int[][] offsets = {{0,0},{1,0},{-1,0},{0,1},{1,1},{-1,1}};
        BlockState base = ModFurniture.GRAND_FIREPLACE.get().defaultBlockState()
                .setValue(GrandFireplaceBlock.FACING, facing);
        for (int i = 0; i < offsets.length; i++) {
            set(level, box, MultiblockBlock.partPos(anchor, facing, offsets[i][0], offsets[i][1]),
                    base.setValue(MultiblockBlock.PART, i));
        }
    }

    /** A lit stack of chimney flues from {@code y0} to {@code y1}; {@code y1}
     *  carries the top. Only replaces air, replaceable blocks or existing flue. */
    public static void flue(WorldGenLevel level, BoundingBox box, int x, int z, int y0, int y1) {
        BlockState s = ModFurniture.CHIMNEY_FLUE.get().defaultBlockState();
        for (int y = y0; y <= y1; y++) {
            BlockPos p = new BlockPos(x, y, z);
            // Each cell is checked on its own, so a column that crosses the box edge is cut off,
            // and the top flag can then land outside.
            if (!box.isInside(p)) continue;
            BlockState here = level.getBlockState(p);
            // Solid blocks other than flue are skipped, which leaves a gap in the column. Existing
            // flue is rewritten so TOP and LIT match this stack.
            if (here.isAir() || here.canBeReplaced() || here.getBlock() instanceof ChimneyFlueBlock) {
                level.setBlock(p, s.setValue(ChimneyFlueBlock.TOP, y == y1)
                        .setValue(ChimneyFlueBlock.LIT, true), Block.UPDATE_CLIENTS);
            }
        }
    }

    public static void chandelier(WorldGenLevel level, BoundingBox box, BlockPos pos, boolean golden) {
        set(level, box, pos, (golden ? ModFurniture.GOLDEN_CHANDELIER : ModFurniture.CHANDELIER)
                .get().defaultBlockState());
    }

    public static void candelabra(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        set(level, box, pos, ModFurniture.CANDELABRA.get().defaultBlockState());
    }

    public static void beerMug(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        set(level, box, pos, ModFurniture.BEER_MUG.get().defaultBlockState());
    }

    public static void plate(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        set(level, box, pos, ModFurniture.PLATE.get().defaultBlockState());
    }

    /** A run with the given table block. */
    public static void tableRun(WorldGenLevel level, BoundingBox box, BlockPos start, Direction along,
                                int length, Block table) {
        run(level, box, start, along, length, table.defaultBlockState());
    }

    /** One seat of the given block, placed like a chair. */
    public static void seat(WorldGenLevel level, BoundingBox box, BlockPos pos, Block seat, Direction facing) {
        placeSeat(level, box, pos, facing, seat.defaultBlockState().setValue(SeatBlock.FACING, facing));
    }

    /** A horizontally facing block, optionally given a loot table. */
    public static void facing(WorldGenLevel level, BoundingBox box, BlockPos pos, Block block,
                              Direction facing, @Nullable ResourceKey<LootTable> loot, RandomSource rnd) {
        if (!box.isInside(pos)) return;
        level.setBlock(pos, block.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, facing),
                Block.UPDATE_CLIENTS);
        if (loot != null) loot(level, rnd, pos, loot);
    }

    /** A two-cell bed, foot at {@code foot}, head toward {@code toward}. */
    public static void bed(WorldGenLevel level, BoundingBox box, BlockPos foot, Block bed, Direction toward) {
        BlockState state = bed.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, toward);
        set(level, box, foot, state.setValue(BedBlock.PART, BedPart.FOOT));
        set(level, box, foot.relative(toward), state.setValue(BedBlock.PART, BedPart.HEAD));
        // Join straw bedding under both cells.
        StrawBeddingBlock.joinPlaced(level, box, foot);
        // Both cells are joined, and each call gets the box to apply its own limits.
        StrawBeddingBlock.joinPlaced(level, box, foot.relative(toward));
    }

    /** A lantern, standing or hanging. */
    public static void lantern(WorldGenLevel level, BoundingBox box, BlockPos pos, Block lantern, boolean hanging) {
        set(level, box, pos, lantern.defaultBlockState()
                .setValue(LanternBlock.HANGING, hanging));
    }

    /** A skull lantern, standing or hanging. */
    public static void skullLantern(WorldGenLevel level, BoundingBox box, BlockPos pos, Direction facing, boolean hanging) {
        set(level, box, pos, ModFurniture.SKULL_LANTERN.get().facing(facing)
                .setValue(LanternBlock.HANGING, hanging));
    }

    /** A shelf filled with the listed items; null or empty stacks leave a slot empty. */
    public static void shelf(WorldGenLevel level, BoundingBox box, BlockPos pos, Block shelf,
                             Direction facing, ItemStack... items) {
        if (!box.isInside(pos)) return;
        level.setBlock(pos, shelf.defaultBlockState()
                .setValue(ShelfBlock.FACING, facing),
                Block.UPDATE_CLIENTS);
        // Only the slots that both the array and the shelf have are filled, and extra items are
        // dropped.
        if (level.getBlockEntity(pos) instanceof ShelfBlockEntity be) {
            for (int i = 0; i < items.length && i < be.size(); i++) {
                if (items[i] != null && !items[i].isEmpty()) be.setItem(i, items[i]);
            }
        }
    }

    /** A block in its default state. */
    public static void block(WorldGenLevel level, BoundingBox box, BlockPos pos, Block block) {
        set(level, box, pos, block.defaultBlockState());
    }
}
