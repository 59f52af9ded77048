package com.zalvoro.theocracy;

import com.zalvoro.human.village.HumanVillagePiece;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.worldgen.VillageLoot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** The ruined hamlet as one piece: a patch of ground with four broken houses, a well, a camp at the
 *  center with paths out to every house, and Nigun with the Sunlight Scripture holding it.
 *  Everything goes through put(), clipped to the chunk being generated. Begins at the foundation below
 *  the floor and builds up. */
public class RuinedHamletPiece extends StructurePiece {
    /**
     * Half-width of the square the hamlet covers around the center; the bounding box adds one
     * block of margin on every side, so it spans 35 blocks.
     */
    public static final int RADIUS = 16;
    /**
     * Depth below the floor that the box reaches; the dirt fill under each column stops one block
     * short of this.
     */
    private static final int FOUNDATION = 8;
    /**
     * Blocks of air cleared above the floor; the box top is center.y + 10, so nothing placed
     * higher than that survives put().
     */
    private static final int CLEAR = 10;

    /* Four ruined houses, {x, z} relative to center; floor y = center.y. Each stands only in part: corner
     * posts, ragged masonry walls, an open doorway. */
    private static final int[][] HOUSES = { {-10, -9}, {9, -10}, {-9, 8}, {8, 9} };
    private static final int HOUSE_W = 3;   // |x| offset from a house's x to its side walls
    private static final int HOUSE_N = -3;  // z offset of a house's north wall
    private static final int HOUSE_S = 2;   // z offset of a house's south wall
    private static final int[] WELL = {6, -5};                                  // well center {x, z}
    private static final int[] NIGUN = {0, -4, 0};                              // {x, z, yaw}
    private static final int[][] PRIESTS = { {-4, 1, 60}, {4, 1, -60}, {0, 4, 180} }; // {x, z, yaw} each

    private final BlockPos center;
    private final long seed;

    public RuinedHamletPiece(BlockPos center, long seed) {
        // The box is fixed at construction and is the whole area postProcess may touch; structures
        // larger than RADIUS + 1 or taller than CLEAR would be cut off.
        super(ModStructures.RUINED_HAMLET_PIECE.get(), 0, new BoundingBox(
                center.getX() - RADIUS - 1, center.getY() - FOUNDATION,
                center.getZ() - RADIUS - 1, center.getX() + RADIUS + 1, center.getY() + CLEAR,
                center.getZ() + RADIUS + 1));
        this.center = center;
        this.seed = seed;
    }

    public RuinedHamletPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.RUINED_HAMLET_PIECE.get(), tag);
        // A tag with no readable center falls back to the origin, which would rebuild the hamlet
        // there.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
    }

    /**
     * Position hash in the range 0 to 999, mixed from the piece seed, a position and a salt; the
     * same inputs always give the same value, so neighbouring chunks agree on every block. Each
     * salt gives an independent stream, so different features at one spot don't correlate.
     */
    private int hash(int x, int z, int salt) {
        long h = seed + (long) x * -7046029254386353131L + (long) z * -4417276706812531889L
                + (long) salt * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h = h ^ (h >>> 31);
        // floorMod keeps the result non-negative even when h is negative, so every threshold check
        // below sees 0..999.
        return (int) Math.floorMod(h, 1000L);
    }

    /** The index of the house whose footprint covers a point, or -1 outside every footprint. */
    private static int house(int dx, int dz) {
        for (int i = 0; i < HOUSES.length; i++) {
            int hx = dx - HOUSES[i][0], hz = dz - HOUSES[i][1];
            // A footprint is 7 wide (hx -3..3) and 6 deep (hz -3..2), walls included.
            if (Math.abs(hx) <= HOUSE_W && hz >= HOUSE_N && hz <= HOUSE_S) return i;
        }
        return -1;
    }

    private static boolean well(int dx, int dz) {
        // The well and its stone apron fill a 3 by 3 square around WELL.
        return Math.abs(dx - WELL[0]) <= 1 && Math.abs(dz - WELL[1]) <= 1;
    }

    /** The plaza around the center plus a straight path from the center to every house. */
    private static boolean path(int dx, int dz) {
        // Plaza of radius about 5.5 blocks (5 * 5 + 2 * 2 = 29 is inside, 6 * 6 = 36 is not).
        if (dx * dx + dz * dz <= 30) return true;
        for (int[] h : HOUSES) {
            // closest point on the segment from the center to the house
            double t = Math.max(0.0, Math.min(1.0, (double) (dx * h[0] + dz * h[1])
                    / (h[0] * h[0] + h[1] * h[1])));
            double px = h[0] * t, pz = h[1] * t;
            // A squared distance of at most 1.2 gives a path roughly two blocks wide.
            if ((dx - px) * (dx - px) + (dz - pz) * (dz - pz) <= 1.2) return true;
        }
        return false;
    }

    /** Open ground: mostly grass, with patches of coarse dirt, rooted dirt and podzol. */
    private BlockState ground(int x, int z) {
        int h = hash(x, z, 1);
        return h < 700 ? Blocks.GRASS_BLOCK.defaultBlockState()
                : h < 850 ? Blocks.COARSE_DIRT.defaultBlockState()
                : h < 930 ? Blocks.ROOTED_DIRT.defaultBlockState()
                : Blocks.PODZOL.defaultBlockState();
    }

    /** A worn path: dirt path and gravel, some coarse dirt and old cobblestone. */
    private BlockState pathBlock(int x, int z) {
        int h = hash(x, z, 3);
        return h < 500 ? Blocks.DIRT_PATH.defaultBlockState()
                : h < 800 ? Blocks.GRAVEL.defaultBlockState()
                : h < 920 ? Blocks.COARSE_DIRT.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
    }

    /** Mixed old stone for the ruined walls. */
    private BlockState masonry(int x, int y, int z) {
        int h = hash(x * 31 + y, z, 2);
        return h < 380 ? Blocks.COBBLESTONE.defaultBlockState()
                : h < 620 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                : h < 780 ? Blocks.STONE_BRICKS.defaultBlockState()
                : h < 900 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : Blocks.BLACKSTONE.defaultBlockState();
    }

    /** A house floor: what planking there was, broken up by dirt, gravel and burnt patches. */
    private BlockState floorBoards(int x, int z) {
        int h = hash(x, z, 4);
        // The last band maps to planks again, so about 72% of floor blocks are planks.
        return h < 600 ? Blocks.OAK_PLANKS.defaultBlockState()
                : h < 720 ? Blocks.COARSE_DIRT.defaultBlockState()
                : h < 800 ? Blocks.GRAVEL.defaultBlockState()
                : h < 880 ? Blocks.BLACKSTONE.defaultBlockState()
                : Blocks.OAK_PLANKS.defaultBlockState();
    }

    private BlockState floor(int x, int z, int dx, int dz) {
        // The order sets precedence: house floors win over the well, the well over paths, and
        // paths over open ground.
        if (house(dx, dz) >= 0) return floorBoards(x, z);
        if (well(dx, dz)) return Blocks.COBBLESTONE.defaultBlockState();  // stone apron around the well
        if (path(dx, dz)) return pathBlock(x, z);
        return ground(x, z);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int dx = x - cx, dz = z - cz;
                // The box has one block of margin beyond RADIUS; those columns are skipped,
                // leaving the outermost ring of the box untouched.
                if (Math.abs(dx) > RADIUS || Math.abs(dz) > RADIUS) continue;

                boolean edge = Math.abs(dx) > RADIUS - 2 || Math.abs(dz) > RADIUS - 2;
                // The outer two rings of open ground are left unbuilt to give a ragged border, but
                // houses and paths that reach them are still laid.
                if (edge && house(dx, dz) < 0 && !path(dx, dz)) continue; // rough broken edge

                // Fills the ground under the floor with dirt down to FOUNDATION - 1 blocks,
                // stopping at the first block that is solid terrain or lies outside this chunk's
                // box.
                for (int y = fy - 1; y > fy - FOUNDATION; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (!box.isInside(p) || !replaceable(level.getBlockState(p))) break;
                    level.setBlock(p, Blocks.DIRT.defaultBlockState(), 2);
                }

                put(level, box, x, fy, z, floor(x, z, dx, dz));
                // The air pass runs before houseColumn and scatter, so those place blocks into
                // cleared space and are not wiped out by it.
                for (int h = 1; h <= CLEAR; h++) put(level, box, x, fy + h, z, Blocks.AIR.defaultBlockState());

                int hi = house(dx, dz);
                if (hi >= 0) houseColumn(level, box, x, z, dx, dz, hi);
                else if (!path(dx, dz) && !well(dx, dz)) scatter(level, box, x, z);
            }
        }

        // Fixed features come after the terrain pass so they overwrite floors and clutter; spawns
        // come last, once the blocks they stand on are placed.
        well(level, box);
        camp(level, box);
        fences(level, box);
        spawns(level, box);
    }

    /** One column of a ruined house: a corner post, a partly standing masonry wall, the doorway, or the
     *  cluttered interior. Deterministic by position, so every chunk builds the same ruin. */
    private void houseColumn(WorldGenLevel level, BoundingBox box, int x, int z,
                             int dx, int dz, int hi) {
        int fy = center.getY();
        int hx = dx - HOUSES[hi][0], hz = dz - HOUSES[hi][1];
        boolean wallX = Math.abs(hx) == HOUSE_W, wallZ = hz == HOUSE_N || hz == HOUSE_S;
        boolean corner = wallX && wallZ;
        // The doorway faces the center: houses north of it (negative z) open on their south wall,
        // the others on their north wall.
        boolean doorSide = HOUSES[hi][1] < 0 ? (hz == HOUSE_S) : (hz == HOUSE_N);
        // With abs(hx) <= 0 the doorway is only the single middle column of that wall.
        boolean door = doorSide && Math.abs(hx) <= 0 && !corner;

        if (corner) {
            // a corner post left standing
            int height = 3 + hash(x, z, 5) % 2;                  // 3-4 standing
            for (int h = 1; h <= height; h++)
                put(level, box, x, fy + h, z, Blocks.DARK_OAK_LOG.defaultBlockState());
            if (hash(x, z, 6) < 500)                              // sometimes a fence post on top
                put(level, box, x, fy + height + 1, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
            return;
        }
        if (!wallX && !wallZ) {
            // interior: cobwebs, hay, rubble, a slab, a barrel or a dead bush
            int r = hash(x, z, 11);
            if (r < 60) put(level, box, x, fy + 1, z, Blocks.COBWEB.defaultBlockState());
            else if (r < 110) put(level, box, x, fy + 1, z, Blocks.HAY_BLOCK.defaultBlockState());
            else if (r < 140) put(level, box, x, fy + 1, z, Blocks.COBBLESTONE.defaultBlockState());
            else if (r < 170) put(level, box, x, fy + 1, z, Blocks.OAK_SLAB.defaultBlockState());
            else if (r < 190) barrel(level, box, x, fy + 1, z);
            else if (r < 205) put(level, box, x, fy + 1, z, Blocks.DEAD_BUSH.defaultBlockState());
            return;
        }
        if (door) {
            // the doorway: a lintel over the opening, or nothing
            put(level, box, x, fy + 3, z, hash(x, z, 7) < 600
                    ? Blocks.DARK_OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, wallZ ? Direction.Axis.X : Direction.Axis.Z)
                    : Blocks.AIR.defaultBlockState());
            return;
        }

        // a wall column: whatever is left standing of it
        int r = hash(x, z, 8);
        // Wall heights spread as 12% gone, 30% one block, 34% two blocks and 24% three blocks.
        int height = r < 120 ? 0 : r < 420 ? 1 : r < 760 ? 2 : 3;
        for (int h = 1; h <= height; h++)
            put(level, box, x, fy + h, z, masonry(x, fy + h, z));
        if (height == 3 && hash(x, z, 9) < 350) {
            // a stair left on top of a full-height wall, facing into the house
            Direction toward = wallX
                    ? (hx < 0 ? Direction.EAST : Direction.WEST)
                    : (hz < 0 ? Direction.SOUTH : Direction.NORTH);
            put(level, box, x, fy + 4, z, Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, toward));
        } else if (height > 0 && hash(x, z, 10) < 200) {
            put(level, box, x, fy + height + 1, z, Blocks.COBBLESTONE_SLAB.defaultBlockState());
        }
    }

    /** Scrub and rubble between the houses: grass, dead bushes, stray stones. */
    private void scatter(WorldGenLevel level, BoundingBox box, int x, int z) {
        int fy = center.getY();
        int h = hash(x, z, 12);
        if (h < 120) put(level, box, x, fy + 1, z, Blocks.SHORT_GRASS.defaultBlockState());
        else if (h < 150) put(level, box, x, fy + 1, z, Blocks.TALL_GRASS.defaultBlockState());
        else if (h < 165) put(level, box, x, fy + 1, z, Blocks.DEAD_BUSH.defaultBlockState());
        else if (h < 180) put(level, box, x, fy + 1, z, Blocks.COBBLESTONE.defaultBlockState());
        else if (h < 190) put(level, box, x, fy + 1, z, Blocks.MOSSY_COBBLESTONE_SLAB.defaultBlockState());
        else if (h < 198) put(level, box, x, fy, z, Blocks.BLACKSTONE.defaultBlockState());
    }

    private void well(WorldGenLevel level, BoundingBox box) {
        int cx = center.getX() + WELL[0], cz = center.getZ() + WELL[1], fy = center.getY();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                boolean rim = dx != 0 || dz != 0;
                if (rim) put(level, box, cx + dx, fy + 1, cz + dz,
                        hash(cx + dx, cz + dz, 13) < 500 ? Blocks.COBBLESTONE_WALL.defaultBlockState()
                                : Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState());
                else {
                    // The water column is the center tile at floor level and one below, with
                    // cobblestone under it. The rim loop wrote wall blocks around it first.
                    put(level, box, cx, fy, cz, Blocks.WATER.defaultBlockState());
                    put(level, box, cx, fy - 1, cz, Blocks.WATER.defaultBlockState());
                    put(level, box, cx, fy - 2, cz, Blocks.COBBLESTONE.defaultBlockState());
                }
            }
        // two posts and a crossbar
        for (int h = 2; h <= 3; h++) {
            // The posts replace the rim walls on the west and east sides at fy + 1 height... they
            // sit above those rim blocks, at fy + 2 and fy + 3.
            put(level, box, cx - 1, fy + h, cz, Blocks.DARK_OAK_FENCE.defaultBlockState());
            put(level, box, cx + 1, fy + h, cz, Blocks.DARK_OAK_FENCE.defaultBlockState());
        }
        put(level, box, cx, fy + 3, cz, Blocks.DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
    }

    /** The camp at the center: a lit campfire in a ring of stones, three bedrolls, two barrels and a
     *  lantern post. */
    private void camp(WorldGenLevel level, BoundingBox box) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();

        // the fire and its ring of stones
        put(level, box, cx, fy + 1, cz, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true));
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            // The stone ring is set into the floor level, replacing path blocks around the fire.
            put(level, box, cx + dx, fy, cz + dz, Blocks.COBBLESTONE.defaultBlockState());
        }

        // three bedrolls of carpet
        int[][] beds = { {-4, 2}, {4, 2}, {-1, 5} };
        for (int[] b : beds) {
            put(level, box, cx + b[0], fy + 1, cz + b[1], Blocks.LIGHT_GRAY_CARPET.defaultBlockState());
            // Each bedroll is two carpets, at b and one block east of b.
            put(level, box, cx + b[0] + 1, fy + 1, cz + b[1], Blocks.WHITE_CARPET.defaultBlockState());
        }

        // two barrels and a lantern on a fence post
        barrel(level, box, cx - 3, fy + 1, cz - 3);
        barrel(level, box, cx - 2, fy + 1, cz - 3);
        put(level, box, cx + 3, fy + 1, cz - 3, Blocks.DARK_OAK_FENCE.defaultBlockState());
        put(level, box, cx + 3, fy + 2, cz - 3, Blocks.DARK_OAK_FENCE.defaultBlockState());
        put(level, box, cx + 3, fy + 3, cz - 3, Blocks.LANTERN.defaultBlockState());
    }

    /** A broken fence line outside the door side of each house. */
    private void fences(WorldGenLevel level, BoundingBox box) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        for (int[] h : HOUSES) {
            // Places the fence just outside the door wall: 4 south of a north house (one beyond
            // HOUSE_S = 2 plus a gap), or 5 north of a south house.
            int sz = (h[1] < 0) ? 4 : -5;
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + h[0] + dx, z = cz + h[1] + sz;
                // The three middle blocks are always open, in line with the doorway, and about 55%
                // of the rest get a fence.
                if (Math.abs(dx) > 1 && hash(x, z, 14) < 550)
                    put(level, box, x, fy + 1, z, Blocks.OAK_FENCE.defaultBlockState()
                            .setValue(FenceBlock.EAST, true).setValue(FenceBlock.WEST, true));
            }
        }
    }

    /** Nigun north of the camp and the three Sunlight Scripture priests around it. */
    private void spawns(WorldGenLevel level, BoundingBox box) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        boss(level, box, ModEntities.NIGUN.get(), new BlockPos(cx + NIGUN[0], fy + 1, cz + NIGUN[1]), NIGUN[2]);
        for (int[] p : PRIESTS)
            boss(level, box, ModEntities.SUNLIGHT_SCRIPTURE.get(), new BlockPos(cx + p[0], fy + 1, cz + p[1]), p[2]);
    }

    private void boss(WorldGenLevel level, BoundingBox box, EntityType<? extends TombGuardian> type,
                      BlockPos pos, float yaw) {
        // Each chunk's box contains different positions, so this check limits the spawn to one
        // chunk's pass; without it every chunk would add a copy.
        if (!box.isInside(pos)) return; // only the chunk holding the spawn point spawns it, so it happens once
        TombGuardian boss = type.create(level.getLevel());
        if (boss == null) return;
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(boss);
    }

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Flag 2 sends the change to clients without block updates to neighbours.
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }

    /** A barrel that VillageLoot fills from the hovel loot table. */
    private static void barrel(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        VillageLoot.container(level, box, new BlockPos(x, y, z),
                Blocks.BARREL.defaultBlockState(), HumanVillagePiece.HOVEL_LOOT,
                level.getRandom());
    }

    private static boolean replaceable(BlockState s) {
        // Lets the foundation fill replace air, plants, fluids, leaves and logs, but not stone or
        // other solid ground.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }
}
