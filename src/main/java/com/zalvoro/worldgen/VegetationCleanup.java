package com.zalvoro.worldgen;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Tidies the trees a clearing has cut through. Once a camp strips its disc, trunks hang without
 * their foot and canopies without their trunk: logs that no longer reach the ground and leaves
 * farther than a tree's reach from any standing log are removed. Player- or structure-placed
 * (persistent) leaves stay.
 */
public final class VegetationCleanup {
    private VegetationCleanup() {}

    /** How far leaves reach from their log, counted in face steps through leaves (vanilla decay range). */
    private static final int LEAF_REACH = 6;

    /**
     * Prunes the cut vegetation in the disc of {@code radius} around (cx, cz), between minY and
     * maxY. Reads reach a little past the disc so trees standing just outside still hold their
     * leaves; writes stay inside {@code box}.
     */
    public static void prune(WorldGenLevel level, BoundingBox box, int cx, int cz, int radius, int minY, int maxY) {
        // The disc and the Y band, clipped to the box: the only blocks that may change.
        int x0 = Math.max(cx - radius, box.minX()), x1 = Math.min(cx + radius, box.maxX());
        // Every bound is inclusive, so x0 == x1 is still one column.
        int z0 = Math.max(cz - radius, box.minZ()), z1 = Math.min(cz + radius, box.maxZ());
        int y0 = Math.max(minY, box.minY()), y1 = Math.min(maxY, box.maxY());
        // Empty when the disc or the Y band misses the box; nothing is read or written then.
        if (x0 > x1 || z0 > z1 || y0 > y1) return;
        // The read window: the writable area plus a tree's reach around it.
        Window w = new Window(x0 - LEAF_REACH, x1 + LEAF_REACH, y0 - LEAF_REACH, y1 + LEAF_REACH,
                z0 - LEAF_REACH, z1 + LEAF_REACH);

        // 1. Logs that reach the ground: flood from every log resting on solid ground through
        //    touching logs (diagonals included, as branches touch that way). A log on the edge of
        //    the window counts as standing: the rest of its tree lies beyond what is read.
        LongSet grounded = new LongOpenHashSet();
        // Positions travel as packed longs (BlockPos.asLong) so the set and queue hold no objects.
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        for (int x = w.x0; x <= w.x1; x++)
            for (int z = w.z0; z <= w.z1; z++)
                for (int y = w.y0; y <= w.y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // The ground test reads the block below p, which for the bottom layer lies one
                    // below the window.
                    if (isLog(level.getBlockState(p)) && (w.edge(p) || ground(level.getBlockState(p.below())))) {
                        // add() is false for a position already taken, so no log is queued twice.
                        if (grounded.add(p.asLong())) queue.enqueue(p.asLong());
                    }
                }
        while (!queue.isEmpty()) {
            BlockPos p = BlockPos.of(queue.dequeueLong());
            // All 26 neighbours, corners included; the 0,0,0 offset is p itself, already in
            // grounded and skipped.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        // Marking on enqueue, not on dequeue, keeps each log from entering the
                        // queue more than once.
                        if (!w.contains(n) || grounded.contains(n.asLong()) || !isLog(level.getBlockState(n))) continue;
                        grounded.add(n.asLong());
                        queue.enqueue(n.asLong());
                    }
        }

        // 2. Floating logs go.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                // The loops cover the disc's square; this drops its corners.
                if (!inDisc(x, z, cx, cz, radius)) continue;
                for (int y = y0; y <= y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (isLog(level.getBlockState(p)) && !grounded.contains(p.asLong()))
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }

        // 3. Leaves held by a standing log: flood out from the grounded logs through leaves.
        LongSet held = new LongOpenHashSet();
        LongArrayFIFOQueue leaves = new LongArrayFIFOQueue();
        // Floating logs are already gone, and only grounded ones seed the flood, so a cut trunk
        // holds no leaves. Grounded logs outside the disc seed too, so their canopy inside it
        // stays.
        for (long l : grounded) {
            leaves.enqueue(l);
        }
        // Distance is tracked per ring: each pass takes the whole current ring.
        for (int step = 0; step < LEAF_REACH && !leaves.isEmpty(); step++) {
            LongArrayFIFOQueue next = new LongArrayFIFOQueue();
            while (!leaves.isEmpty()) {
                BlockPos p = BlockPos.of(leaves.dequeueLong());
                for (BlockPos n : new BlockPos[] {p.above(), p.below(), p.north(), p.south(), p.east(), p.west()}) {
                    // A leaf is claimed at its first, shortest distance and never queued again.
                    // Logs are not passed through, only leaves.
                    if (!w.contains(n) || held.contains(n.asLong()) || !level.getBlockState(n).is(BlockTags.LEAVES)) continue;
                    held.add(n.asLong());
                    next.enqueue(n.asLong());
                }
            }
            // The next pass starts from the ring just found, so a new ring is one step farther
            // out.
            leaves = next;
        }

        // 4. Orphaned leaves go, unless placed to stay.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                if (!inDisc(x, z, cx, cz, radius)) continue;
                for (int y = y0; y <= y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (!s.is(BlockTags.LEAVES) || held.contains(p.asLong())) continue;
                    // Blocks in the leaves tag without the PERSISTENT property are removed like
                    // natural leaves.
                    if (s.hasProperty(LeavesBlock.PERSISTENT) && s.getValue(LeavesBlock.PERSISTENT)) continue;
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
    }

    /**
     * Squared distance, inclusive: with radius 3, (2, 2) is inside (8 <= 9) and (3, 1) is not (10
     * > 9).
     */
    private static boolean inDisc(int x, int z, int cx, int cz, int radius) {
        int dx = x - cx, dz = z - cz;
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean isLog(BlockState s) {
        return s.is(BlockTags.LOGS);
    }

    /** Ground a trunk can stand on: anything solid that is not itself part of a tree. */
    private static boolean ground(BlockState s) {
        // Replaceable blocks such as grass or snow layers do not hold a trunk up.
        return !s.isAir() && !s.canBeReplaced() && !s.is(BlockTags.LOGS) && !s.is(BlockTags.LEAVES);
    }

    /** An inclusive block window. */
    private record Window(int x0, int x1, int y0, int y1, int z0, int z1) {
        /**
         * Both ends inclusive on every axis.
         */
        boolean contains(BlockPos p) {
            return p.getX() >= x0 && p.getX() <= x1 && p.getY() >= y0 && p.getY() <= y1
                    && p.getZ() >= z0 && p.getZ() <= z1;
        }

        /**
         * True on any face of the window. Only meaningful for a position already inside it.
         */
        boolean edge(BlockPos p) {
            return p.getX() == x0 || p.getX() == x1 || p.getY() == y0 || p.getY() == y1
                    || p.getZ() == z0 || p.getZ() == z1;
        }
    }
}
