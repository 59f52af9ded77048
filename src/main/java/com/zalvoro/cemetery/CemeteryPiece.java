package com.zalvoro.cemetery;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The cemetery grounds: a walled close of graves, dead trees and scattered
 * bones around a blackstone ritual circle, with a mausoleum whose stairway
 * leads down to a crypt, all guarded by the undead of one cult.
 */
public class CemeteryPiece extends StructurePiece {

    /** Half-size of the walled close, in blocks, center to wall. */
    public static final int WALL = 22;

    /** Fill depth under the grade. */
    private static final int FOUNDATION = 10;
    /** Clear air above the grade. */
    private static final int CLEAR = 15;
    /** How far the bounding box reaches below the grade. */
    private static final int BELOW = 14;

    /* ---- Themed loot, owned by the mod ---- */

    public static final ResourceKey<LootTable> GRAVE_LOOT = chestLoot("cemetery_grave");
    public static final ResourceKey<LootTable> COFFIN_LOOT = chestLoot("cemetery_coffin");
    public static final ResourceKey<LootTable> CRYPT_LOOT = chestLoot("crypt_coffin");

    /* ---- Plot map (offsets from the center) ---- */

    /** Mausoleum footprint: half-width and north/south extent. */
    private static final int MAUSO_X = 5;
    private static final int MAUSO_N = -21;
    private static final int MAUSO_S = -12;
    /** First step of the stairway inside the mausoleum, and the number of steps. */
    private static final int STAIR_TOP = -19;
    private static final int STAIRS = 11;

    /** The crypt below the grade: depth, height, inner half-width and
     *  north/south extent. */
    private static final int CRYPT_DEPTH = 12;
    private static final int CRYPT_HEIGHT = 6;
    private static final int CRYPT_X = 9;
    private static final int CRYPT_N = -6;
    private static final int CRYPT_S = 10;
    /** Coffin niches in the crypt side walls, as z offsets from the center. */
    private static final int[] CRYPT_ALCOVES = {-3, 2, 7};

    private static final int[] GRAVE_COLUMNS = {4, 7, 10, 13, 16, 19};
    private static final int[] GRAVE_ROWS = {-20, -15, -10, -5, 4, 9, 14, 19};

    /** Leafless dead trees on open ground. */
    private static final int[][] DEAD_TREES = {{-9, 12}, {14, -7}, {-15, -12}, {17, 18}};

    /** Surface undead posts. */
    private static final int[][] SURFACE_UNDEAD = {{-12, 0}, {12, 0}, {0, 12}, {0, 18},
            {-6, 8}, {6, -6}, {-17, -7}, {17, 12}, {-11, 18}, {9, -17}, {3, -14}};
    /** Crypt undead posts. */
    private static final int[][] CRYPT_UNDEAD = {{-4, 0}, {4, 0}};

    private final BlockPos center;

    /** The site origin; identifies the cult every spawned mob joins. */
    private final BlockPos origin;

    /** Per-site seed: terrain-texture hashing and chest loot seeds. */
    private final long seed;

    public CemeteryPiece(BlockPos center, BlockPos origin, long seed) {
        super(ModStructures.CEMETERY_PIECE.get(), 0, new BoundingBox(
                center.getX() - WALL - 1, center.getY() - BELOW,
                center.getZ() - WALL - 1, center.getX() + WALL + 1, center.getY() + CLEAR,
                center.getZ() + WALL + 1));
        this.center = center;
        this.origin = origin;
        this.seed = seed;
    }

    public CemeteryPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.CEMETERY_PIECE.get(), tag);
        // An old tag without these keys falls back to the world origin. Center then moves the
        // whole build, and Origin changes the cult id.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.origin = NbtUtils.readBlockPos(tag, "Origin").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.put("Origin", NbtUtils.writeBlockPos(origin));
        tag.putLong("Seed", seed);
    }

    private static ResourceKey<LootTable> chestLoot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/" + name));
    }

    /* ---- Deterministic texture: (x,z) decides the stone ---- */

    private int hash(int x, int z, int salt) {
        // A SplitMix-style mix of seed, x, z and salt. The same column always gets the same value
        // in 0..999, whichever chunk asks for it. Each piece of the site is drawn chunk by chunk,
        // so texture and choices must not depend on drawing order.
        long h = seed + (long) x * 0x9E3779B97F4A7C15L + (long) z * 0xC2B2AE3D27D4EB4FL
                + (long) salt * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // floorMod keeps the result in 0..999 even when h is negative. The texture thresholds
        // below are read as parts per thousand; for example h < 350 is about 35%.
        return (int) Math.floorMod(h, 1000L);
    }

    /* ---- Plot predicates (offsets from center) ---- */

    private static boolean ring(int dx, int dz) {
        return Math.max(Math.abs(dx), Math.abs(dz)) == WALL;
    }

    /** Footprint of the mausoleum. */
    private static boolean mausoleum(int dx, int dz) {
        return Math.abs(dx) <= MAUSO_X && dz >= MAUSO_N && dz <= MAUSO_S;
    }

    /** Paths: the east-west axis, and the north-south axis from the
     *  mausoleum door south through the gate. */
    private static boolean path(int dx, int dz) {
        // The north-south path only runs south of the mausoleum (dz > MAUSO_S), so it never cuts
        // through the mausoleum footprint.
        return Math.abs(dz) <= 1 || (Math.abs(dx) <= 1 && dz > MAUSO_S);
    }

    private static boolean graveColumn(int dx) {
        return Arrays.stream(GRAVE_COLUMNS).anyMatch(c -> c == Math.abs(dx));
    }

    private static boolean tree(int dx, int dz) {
        return Arrays.stream(DEAD_TREES).anyMatch(t -> t[0] == dx && t[1] == dz);
    }

    /** Bare ground: no wall, path, mausoleum, ritual circle, graves or trees,
     *  and clear of the skull plinths before the mausoleum door. */
    private static boolean openGround(int dx, int dz) {
        // The radius-5 disc keeps bones off the ritual circle, which fills d <= 4.5. The (±3, -11)
        // spots are the doorway plinths, one block south of MAUSO_S.
        return !ring(dx, dz) && !path(dx, dz) && !mausoleum(dx, dz)
                && dx * dx + dz * dz > 25 && !graveColumn(dx) && !tree(dx, dz)
                && !(Math.abs(dx) == 3 && dz == -11);
    }

    /* ---- Materials ---- */

    /** Weathered wall stone, mossy here and there. */
    private BlockState masonry(int x, int y, int z) {
        int h = hash(x * 31 + y, z, 2);
        return h < 350 ? Blocks.COBBLESTONE.defaultBlockState()
                : h < 650 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                : h < 850 ? Blocks.STONE_BRICKS.defaultBlockState()
                : Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
    }

    private BlockState deepslate(int x, int y, int z) {
        int h = hash(x * 31 + y, z, 4);
        return h < 150 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                : h < 220 ? Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState()
                : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    private BlockState ground(int x, int z) {
        int h = hash(x, z, 1);
        return h < 620 ? Blocks.GRASS_BLOCK.defaultBlockState()
                : h < 780 ? Blocks.PODZOL.defaultBlockState()
                : h < 920 ? Blocks.COARSE_DIRT.defaultBlockState()
                : Blocks.ROOTED_DIRT.defaultBlockState();
    }

    private BlockState pathBlock(int x, int z) {
        int h = hash(x, z, 3);
        return h < 550 ? Blocks.GRAVEL.defaultBlockState()
                : h < 800 ? Blocks.COARSE_DIRT.defaultBlockState()
                : h < 920 ? Blocks.COBBLESTONE.defaultBlockState()
                : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
    }

    /** Concentric ritual stones around the center: heart, ring, then a
     *  cracked, weathered mix. */
    private BlockState ritual(int x, int z, double d) {
        // The thresholds use the true distance d: the heart is the center alone, d <= 1.5 covers
        // the eight cells around it, and 1.5 < d <= 3.5 gives the blackstone and soul soil band.
        if (d <= 0.5) {
            return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        }
        if (d <= 1.5) {
            return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        }
        int h = hash(x, z, 5);
        return d > 3.5
                ? (h < 250 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState())
                : (h < 200 ? Blocks.BLACKSTONE.defaultBlockState()
                : Blocks.SOUL_SOIL.defaultBlockState());
    }

    private BlockState floor(int x, int z, int dx, int dz) {
        if (ring(dx, dz)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (mausoleum(dx, dz)) {
            return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        }
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d <= 4.5) {
            return ritual(x, z, d);
        }
        if (path(dx, dz)) {
            return pathBlock(x, z);
        }
        return ground(x, z);
    }

    /** Skeleton skull for a 16-step facing, turned half a turn into the
     *  block's rotation. */
    private static BlockState skull(int facing) {
        return Blocks.SKELETON_SKULL.defaultBlockState()
                .setValue(SkullBlock.ROTATION, Math.floorMod(facing + 8, 16));
    }

    /** Rail block: deepslate-brick wall with the given sides, and UP false
     *  whenever just two opposite sides are laid so it renders as a bar
     *  rather than a post. */
    private static BlockState rail(boolean n, boolean e, boolean s, boolean w) {
        // A wall that links only two opposite sides is drawn as a bar with no post, but only when
        // UP is false. Any other mix keeps its post.
        boolean straight = (n && s && !e && !w) || (e && w && !n && !s);
        return Blocks.DEEPSLATE_BRICK_WALL.defaultBlockState()
                .setValue(WallBlock.NORTH_WALL, n ? WallSide.LOW : WallSide.NONE)
                .setValue(WallBlock.EAST_WALL, e ? WallSide.LOW : WallSide.NONE)
                .setValue(WallBlock.SOUTH_WALL, s ? WallSide.LOW : WallSide.NONE)
                .setValue(WallBlock.WEST_WALL, w ? WallSide.LOW : WallSide.NONE)
                .setValue(WallBlock.UP, !straight);
    }

    /** A stair with the given horizontal facing. */
    private static BlockState stairs(Block block, Direction facing) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /* ---- Placement ---- */

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        final int cx = center.getX();
        final int cz = center.getZ();
        final int fy = center.getY();

        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int dx = x - cx;
                int dz = z - cz;

                if (Math.abs(dx) <= WALL && Math.abs(dz) <= WALL) {
                    // Fill loose ground and gaps under the close with dirt.
                    for (int y = fy - 1; y > fy - FOUNDATION; y--) {
                        BlockPos below = new BlockPos(x, y, z);
                        // The fill stops at the first solid block or at the box edge, so only
                        // loose ground, fluids, leaves and logs under the close become dirt, and
                        // it never digs deeper than FOUNDATION - 1 blocks.
                        if (!box.isInside(below) || !replaceable(level.getBlockState(below))) {
                            break;
                        }
                        level.setBlock(below, Blocks.DIRT.defaultBlockState(), 2);
                    }

                    put(level, box, x, fy, z, floor(x, z, dx, dz));

                    // Clearing runs after the floor and before the wall and bones, so everything
                    // built later at grade+1 and above stands in cleared air rather than in
                    // terrain.
                    for (int h = 1; h <= CLEAR; h++) {
                        put(level, box, x, fy + h, z, Blocks.AIR.defaultBlockState());
                    }

                    if (ring(dx, dz)) {
                        wallColumn(level, box, x, z, dx, dz);
                    } else if (openGround(dx, dz)) {
                        bones(level, box, x, z);
                    }
                } else if (dz == WALL + 1 && Math.abs(dx) <= 1) {
                    // The path continues one block past the south gate.
                    put(level, box, x, fy, z, pathBlock(x, z));
                }
            }
        }

        // The structures come after the grade loop because the loop clears everything up to CLEAR
        // above the grade; built first, they would be wiped by that air fill.
        mausoleum(level, box);
        stairway(level, box);
        // The crypt runs after the stairway. Its north wall row at CRYPT_N - 1 keeps a three-wide,
        // three-high opening, and that is what joins it to the landing.
        crypt(level, box);
        graves(level, box);
        for (int[] t : DEAD_TREES) {
            deadTree(level, box, t[0], t[1]);
        }

        // Skull plinths at the four corners of the ritual circle.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sz = -1; sz <= 1; sz += 2) {
                put(level, box, cx + sx * 3, fy + 1, cz + sz * 3,
                        Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
                // Corner skulls face outward along the diagonals. In sixteenths, north-west gets
                // 14, north-east 2, south-west 10 and south-east 6.
                int rot = sz < 0 ? (sx < 0 ? 14 : 2) : (sx < 0 ? 10 : 6);
                put(level, box, cx + sx * 3, fy + 2, cz + sz * 3, skull(rot));
            }
        }

        // Spawns come last, so every mob lands on finished blocks and not inside terrain that is
        // replaced later.
        spawns(level, box);
    }

    /** Wall texture for one column: stone piers with iron railing between
     *  them, gate piers with lanterns, corner piers with skulls. */
    private void wallColumn(WorldGenLevel level, BoundingBox box, int x, int z, int dx, int dz) {
        int fy = center.getY();
        boolean alongX = Math.abs(dz) == WALL; // north/south walls run along x
        int along = alongX ? dx : dz;

        // Gate through the south wall: an open arch under a lintel.
        if (dz == WALL && Math.abs(dx) <= 1) {
            put(level, box, x, fy + 4, z, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            put(level, box, x, fy + 5, z, dx == 0
                    ? skull(0)
                    : Blocks.STONE_BRICK_SLAB.defaultBlockState());
            return;
        }
        // Piers every fourth column: courses from grade to crown.
        if (Math.floorMod(along + WALL, 4) == 0) {
            // Here dx is ±2, the columns right beside the three-wide gate. These posts rise one
            // course higher and carry a lantern.
            boolean gatePost = dz == WALL && Math.abs(dx) == 2;
            int top = gatePost ? 5 : 4;
            for (int h = 1; h < top; h++) {
                put(level, box, x, fy + h, z, hash(x * 31 + h, z, 6) < 300
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState());
            }
            put(level, box, x, fy + top, z, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            if (gatePost) {
                put(level, box, x, fy + top + 1, z, Blocks.SOUL_LANTERN.defaultBlockState());
            } else if (Math.abs(dx) == WALL && Math.abs(dz) == WALL) {
                // hash is in 0..999, so % 16 gives a skull facing from 0 to 15.
                int skRot = hash(dx, dz, 12) % 16; // corner skulls face at random
                put(level, box, x, fy + top + 1, z, skull(skRot));
            }
            return;
        }
        // Masonry topped with iron bars between the piers.
        put(level, box, x, fy + 1, z, masonry(x, fy + 1, z));
        put(level, box, x, fy + 2, z, masonry(x, fy + 2, z));
        BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        bars = alongX
                ? bars.setValue(IronBarsBlock.EAST, true).setValue(IronBarsBlock.WEST, true)
                : bars.setValue(IronBarsBlock.NORTH, true).setValue(IronBarsBlock.SOUTH, true);
        put(level, box, x, fy + 3, z, bars);
    }

    /** Scattered bone on open ground: the odd skull and laid bone block. */
    private void bones(WorldGenLevel level, BoundingBox box, int x, int z) {
        int h = hash(x, z, 9);
        int fy = center.getY();
        if (h < 6) {
            put(level, box, x, fy + 1, z, skull(hash(x, z, 10) % 16));
        } else if (h < 12) {
            put(level, box, x, fy, z, Blocks.BONE_BLOCK.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, h % 2 == 0 ? Direction.Axis.X : Direction.Axis.Z));
        }
    }

    private void mausoleum(WorldGenLevel level, BoundingBox box) {
        final int cx = center.getX();
        final int cz = center.getZ();
        final int fy = center.getY();

        // Walls: six courses of deepslate with polished corner pillars, an
        // open doorway in the south wall under a chiseled lintel, and a
        // tiled ceiling course.
        for (int dx = -MAUSO_X; dx <= MAUSO_X; dx++) {
            for (int dz = MAUSO_N; dz <= MAUSO_S; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                boolean side = Math.abs(dx) == MAUSO_X;
                boolean end = dz == MAUSO_N || dz == MAUSO_S;
                if (side || end) {
                    for (int h = 1; h <= 6; h++) {
                        BlockState s;
                        if (side && end) {
                            s = h == 6 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
                        } else if (dz == MAUSO_S && Math.abs(dx) <= 1 && h <= 3) {
                            s = Blocks.AIR.defaultBlockState(); // the doorway
                        } else if (dz == MAUSO_S && Math.abs(dx) <= 2 && h == 4) {
                            // Lintel over the doorway.
                            s = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
                        } else {
                            s = deepslate(x, fy + h, z);
                        }
                        put(level, box, x, fy + h, z, s);
                    }
                }
                put(level, box, x, fy + 7, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
            }
        }

        // Gabled roof: tile stairs stepping in to a slab-capped ridge, with
        // the gable ends filled in.
        for (int k = 0; k <= 5; k++) {
            int y = fy + 7 + k;
            // Each course moves one block inward, starting one block outside the walls. At k = 5,
            // reach is 1, so the ridge tile and slab at cx close the gap between the two last
            // stairs.
            int reach = MAUSO_X + 1 - k;
            for (int dz = MAUSO_N - 1; dz <= MAUSO_S + 1; dz++) {
                int z = cz + dz;
                put(level, box, cx - reach, y, z, stairs(Blocks.DEEPSLATE_TILE_STAIRS, Direction.EAST));
                put(level, box, cx + reach, y, z, stairs(Blocks.DEEPSLATE_TILE_STAIRS, Direction.WEST));
                // From k >= 1, the gable ends fill the space between the stairs with deepslate. k
                // = 0 skips this because the tiled ceiling course at fy + 7 already covers it.
                if (k >= 1 && (dz == MAUSO_N || dz == MAUSO_S)) {
                    for (int dx = -reach + 1; dx <= reach - 1; dx++) {
                        put(level, box, cx + dx, y, z, deepslate(cx + dx, y, z));
                    }
                }
                if (k == 5) {
                    put(level, box, cx, y, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                    put(level, box, cx, y + 1, z, Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState());
                }
            }
        }

        // Railing around the stairwell opening.
        for (int dz = STAIR_TOP; dz <= STAIR_TOP + 2; dz++) {
            boolean north = dz == STAIR_TOP;
            put(level, box, cx - 2, fy + 1, cz + dz, rail(!north, false, true, false));
            put(level, box, cx + 2, fy + 1, cz + dz, rail(!north, false, true, false));
        }
        int railZ = cz + STAIR_TOP + 3;
        put(level, box, cx - 2, fy + 1, railZ, rail(true, true, false, false));
        put(level, box, cx + 2, fy + 1, railZ, rail(true, false, false, true));
        for (int dx = -1; dx <= 1; dx++) {
            put(level, box, cx + dx, fy + 1, railZ, rail(false, true, false, true));
        }

        // Coffins and lanterns along the side walls, hanging lights and
        // cobwebs under the ceiling.
        coffin(level, box, new BlockPos(cx - 4, fy + 1, cz - 18), Direction.NORTH, COFFIN_LOOT);
        coffin(level, box, new BlockPos(cx + 4, fy + 1, cz - 18), Direction.NORTH, COFFIN_LOOT);
        put(level, box, cx - 4, fy + 1, cz - 20, Blocks.SOUL_LANTERN.defaultBlockState());
        put(level, box, cx + 4, fy + 1, cz - 20, Blocks.SOUL_LANTERN.defaultBlockState());
        BlockState rangerLight =
                Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
        put(level, box, cx - 3, fy + 6, cz - 15, rangerLight);
        put(level, box, cx + 3, fy + 6, cz - 15, rangerLight);
        put(level, box, cx, fy + 6, cz - 20, rangerLight);
        put(level, box, cx - 4, fy + 6, cz - 13, Blocks.COBWEB.defaultBlockState());
        put(level, box, cx + 4, fy + 6, cz - 20, Blocks.COBWEB.defaultBlockState());

        // Skull plinths flanking the doorway outside.
        for (int side = -1; side <= 1; side += 2) {
            put(level, box, cx + side * 3, fy + 1, cz + MAUSO_S + 1,
                    Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            put(level, box, cx + side * 3, fy + 2, cz + MAUSO_S + 1, skull(0));
        }
    }

    /** The stairway from the mausoleum floor down to the crypt. */
    private void stairway(WorldGenLevel level, BoundingBox box) {
        final int cx = center.getX();
        final int cz = center.getZ();
        // The top step sits one block below grade, so it takes the place of the mausoleum floor
        // tile at its z.
        final int topY = center.getY() - 1;

        for (int k = 0; k < STAIRS; k++) {
            int z = cz + STAIR_TOP + k;
            int step = topY - k;
            // Headroom: open up to the mausoleum floor for the first steps,
            // then a tunnel roof four blocks above the step.
            int ceil = step + 4;
            int openEnd = topY + 1;
            // A step counts as open while its headroom of four would rise past grade + 0. Those
            // steps open up into the mausoleum; the deeper steps get a tunnel roof at step + 4.
            // With topY = fy - 1: k = 0 has ceil = fy + 3 and is open, while k = 2 has ceil = fy +
            // 1 and gets a roof at grade + 1.
            boolean open = ceil > openEnd;
            int ceilY = open ? openEnd : ceil;
            for (int dx = -2; dx <= 2; dx++) {
                int x = cx + dx;
                // Side walls of the stairwell.
                if (Math.abs(dx) == 2) {
                    for (int y = step - 1; y <= (open ? topY : ceil); y++) {
                        put(level, box, x, y, z, deepslate(x, y, z));
                    }
                    continue;
                }
                put(level, box, x, step - 1, z, Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                put(level, box, x, step, z, Blocks.DEEPSLATE_BRICK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.NORTH));
                // Clear the headroom over each step.
                for (int y = step + 1; y < ceilY || (open && y == openEnd); y++) {
                    put(level, box, x, y, z, Blocks.AIR.defaultBlockState());
                }
                if (!open) {
                    // Tunnel roof.
                    put(level, box, x, ceil, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                }
            }
            // Soul torches on alternating walls.
            if (k == 5) {
                put(level, box, cx - 1, step + 2, z,
                        Blocks.SOUL_WALL_TORCH.defaultBlockState()
                                .setValue(WallTorchBlock.FACING, Direction.EAST));
            }
            if (k == 9) {
                put(level, box, cx + 1, step + 2, z,
                        Blocks.SOUL_WALL_TORCH.defaultBlockState()
                                .setValue(WallTorchBlock.FACING, Direction.WEST));
            }
        }

        // Landing at the foot of the stairs.
        int landing = cz + STAIR_TOP + STAIRS;
        // This equals fy - CRYPT_DEPTH, the crypt floor. The last step is at fy - 11 and the
        // landing one block lower at fy - 12, at z = cz - 8, just outside the crypt's north wall
        // at CRYPT_N - 1 = -7.
        int floorY = topY + 1 - CRYPT_DEPTH;
        for (int dx = -2; dx <= 2; dx++) {
            int x = cx + dx;
            put(level, box, x, floorY, landing, Blocks.DEEPSLATE_TILES.defaultBlockState());
            for (int y = floorY + 1; y <= floorY + 3; y++) {
                put(level, box, x, y, landing,
                        Math.abs(dx) == 2 ? deepslate(x, y, landing)
                                : Blocks.AIR.defaultBlockState());
            }
            put(level, box, x, floorY + 4, landing, Blocks.DEEPSLATE_TILES.defaultBlockState());
        }
        // Crypt entry runs south into the gallery.
    }

    /**
     * The crypt: a deepslate gallery under the cemetery, reached by the
     * mausoleum stairway, with coffin niches in its side walls, a red carpet
     * down the middle and a candle-lit coffin at the south end.
     */
    private void crypt(WorldGenLevel level, BoundingBox box) {
        final int cx = center.getX();
        final int cz = center.getZ();
        final int floorY = center.getY() - CRYPT_DEPTH;
        final int ceilY = floorY + CRYPT_HEIGHT;

        // The gallery: carved out, then walled and roofed above the floor.
        final int outerX = CRYPT_X + 3;
        for (int dx = -outerX; dx <= outerX; dx++) {
            for (int dz = CRYPT_N - 1; dz <= CRYPT_S + 1; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                // The loop covers three extra columns per side and one row past each end, so the
                // wall shell is carved in the same pass that empties the gallery.
                boolean inside = Math.abs(dx) <= CRYPT_X && dz >= CRYPT_N && dz <= CRYPT_S;
                // Checkered floor.
                put(level, box, x, floorY, z, ((dx + dz) % 2 == 0
                        ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                        : Blocks.DEEPSLATE_TILES.defaultBlockState()));
                put(level, box, x, ceilY, z, Blocks.DEEPSLATE_TILES.defaultBlockState());
                for (int y = floorY + 1; y < ceilY; y++) {
                    // Walls everywhere outside the gallery, except the
                    // stairway's opening in the north end.
                    boolean entrance = dz == CRYPT_N - 1 && Math.abs(dx) <= 1
                            && y <= floorY + 3;
                    put(level, box, x, y, z, (inside || entrance)
                            ? Blocks.AIR.defaultBlockState()
                            : deepslate(x, y, z));
                }
            }
        }

        // Pillars down both sides of the gallery.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int pz : new int[]{-2, 5}) {
                for (int y = floorY + 1; y < ceilY; y++) {
                    boolean end = y == floorY + 1 || y == ceilY - 1;
                    put(level, box, cx + sx * 5, y, cz + pz,
                            end ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState());
                }
            }
        }

        // Niche coffins in the side walls, some crowned with skulls.
        for (int sx = -1; sx <= 1; sx += 2) {
            Direction deep = sx < 0 ? Direction.WEST : Direction.EAST;
            for (int az : CRYPT_ALCOVES) {
                // Each niche is cut two blocks deep past CRYPT_X, two blocks high, so the coffin's
                // head at depth +2 and its foot at +1 both fit.
                for (int d = CRYPT_X + 1; d <= CRYPT_X + 2; d++) {
                    put(level, box, cx + sx * d, floorY + 1, cz + az, Blocks.AIR.defaultBlockState());
                    put(level, box, cx + sx * d, floorY + 2, cz + az, Blocks.AIR.defaultBlockState());
                }
                coffin(level, box, new BlockPos(cx + sx * (CRYPT_X + 2), floorY + 1, cz + az),
                        deep, CRYPT_LOOT);
                // Using sx and az as hash input gives each niche a fixed skull choice, about half
                // of them at a 500 cutoff.
                if (hash(sx, az, 13) < 500) {
                    put(level, box, cx + sx * (CRYPT_X + 1), floorY + 2, cz + az, skull(sx < 0 ? 12 : 4));
                }
            }
        }

        // Runner carpet down the gallery.
        for (int dz = CRYPT_N - 1; dz <= CRYPT_S - 3; dz++) {
            put(level, box, cx, floorY + 1, cz + dz, Blocks.RED_CARPET.defaultBlockState());
        }

        // South end: a coffin between lit candles.
        coffin(level, box, new BlockPos(cx, floorY + 1, cz + CRYPT_S), Direction.SOUTH, CRYPT_LOOT);
        BlockState vigil = Blocks.CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true);
        put(level, box, cx - 1, floorY + 1, cz + CRYPT_S, vigil);
        put(level, box, cx + 1, floorY + 1, cz + CRYPT_S, vigil);

        // Hanging lanterns down the ceiling, cobwebs and bones in the corners.
        BlockState chandelier = Blocks.SOUL_LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true);
        for (int sx = -1; sx <= 1; sx += 2) {
            put(level, box, cx + sx * 2, ceilY - 1, cz - 1, chandelier);
            put(level, box, cx + sx * 2, ceilY - 1, cz + 6, chandelier);
            put(level, box, cx + sx * CRYPT_X, ceilY - 1, cz + CRYPT_N,
                    Blocks.COBWEB.defaultBlockState());
            put(level, box, cx + sx * CRYPT_X, ceilY - 1, cz + CRYPT_S,
                    Blocks.COBWEB.defaultBlockState());
            put(level, box, cx + sx * CRYPT_X, floorY + 1, cz + CRYPT_S,
                    Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    private void graves(WorldGenLevel level, BoundingBox box) {
        final int cx = center.getX();
        final int cz = center.getZ();
        final int fy = center.getY();
        BlockState stone = ModBlocks.TOMBSTONE.get().defaultBlockState()
                .setValue(TombstoneBlock.FACING, Direction.SOUTH);

        for (int col : GRAVE_COLUMNS) {
            for (int side = -1; side <= 1; side += 2) {
                int dx = col * side;
                for (int z0 : GRAVE_ROWS) {
                    // The innermost columns would run into the mausoleum.
                    if (col == 4 && z0 <= -15) {
                        continue;
                    }
                    int h = hash(dx, z0, 7);
                    // The graves use hash(dx, z0, 7) in three bands. h < 120 (about 12%) leaves
                    // the plot empty. Values 120..239 make an open pit, 240..539 a mound with a
                    // buried coffin, and the rest a bare mound.
                    if (h < 120) {
                        continue; // no grave in this plot
                    }
                    int x = cx + dx;
                    int z = cz + z0;
                    container(level, box, new BlockPos(x, fy + 1, z), stone, GRAVE_LOOT);

                    if (h < 240) {
                        // Open grave: the coffin lies exposed in its pit.
                        for (int j = 1; j <= 2; j++) {
                            // The pit opens the two grade blocks south of the stone and lays dirt
                            // under the coffin, which sits at fy - 1 with its foot toward z + 2.
                            put(level, box, x, fy, z + j, Blocks.AIR.defaultBlockState());
                            put(level, box, x, fy - 2, z + j, Blocks.DIRT.defaultBlockState());
                        }
                        coffin(level, box, new BlockPos(x, fy - 1, z + 1), Direction.NORTH, COFFIN_LOOT);
                    } else {
                        BlockState mound = h % 2 == 0 ? Blocks.COARSE_DIRT.defaultBlockState()
                                : Blocks.PODZOL.defaultBlockState();
                        for (int j = 1; j <= 2; j++) {
                            put(level, box, x, fy, z + j, mound);
                        }
                        if (h < 540) {
                            for (int j = 1; j <= 2; j++) {
                                put(level, box, x, fy - 1, z + j, Blocks.DIRT.defaultBlockState());
                                put(level, box, x, fy - 3, z + j, Blocks.DIRT.defaultBlockState());
                            }
                            coffin(level, box, new BlockPos(x, fy - 2, z + 1), Direction.NORTH, COFFIN_LOOT);
                        }
                        // Some mounds carry a plant or flower.
                        int f = hash(dx, z0, 8);
                        if (f < 300) {
                            BlockState flower = f < 120 ? Blocks.DEAD_BUSH.defaultBlockState()
                                    : f < 200 ? Blocks.POPPY.defaultBlockState()
                                    : f < 260 ? Blocks.LILY_OF_THE_VALLEY.defaultBlockState()
                                    : Blocks.AZURE_BLUET.defaultBlockState();
                            put(level, box, x, fy + 1, z + 2, flower);
                        }
                    }
                }
            }
        }
    }

    private void deadTree(WorldGenLevel level, BoundingBox box, int dx, int dz) {
        int x = center.getX() + dx;
        int z = center.getZ() + dz;
        int fy = center.getY();
        int h = hash(dx, dz, 11);
        // A height of 4..6, with one bough at height - 1 and a second at height - 2, so the branch
        // spots never pass the trunk top.
        int height = 4 + h % 3;
        // The two bough directions are tied: side steps east or west, and -side steps north or
        // south.
        int side = h / 3 % 2 == 0 ? 1 : -1; // which way the boughs reach
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        put(level, box, x, fy, z, Blocks.ROOTED_DIRT.defaultBlockState());
        for (int y = 1; y <= height; y++) {
            put(level, box, x, fy + y, z, log);
        }
        put(level, box, x + side, fy + height - 1, z, log.setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        put(level, box, x + 2 * side, fy + height, z, log);
        put(level, box, x, fy + height - 2, z - side, log.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        put(level, box, x, fy + height - 1, z - 2 * side, log);
        if (h % 5 < 2) {
            put(level, box, x + side, fy + height - 2, z, Blocks.COBWEB.defaultBlockState());
        }
    }

    private void spawns(WorldGenLevel level, BoundingBox box) {
        final int cx = center.getX();
        final int cz = center.getZ();
        final int fy = center.getY();

        // Every mob spawned here joins the cult tied to this site.
        final UUID cult = Zurrernorn.cultId(origin);
        // Bosses: Khajiit over the ritual circle, Clementine in the crypt.
        boss(level, box, ModEntities.KHAJIIT.get(), center.above(), 0f, cult);
        boss(level, box, ModEntities.CLEMENTINE.get(),
                new BlockPos(cx, fy - CRYPT_DEPTH + 1, cz + 5), 180f, cult);

        for (int[] u : SURFACE_UNDEAD) {
            undead(level, box, new BlockPos(cx + u[0], fy + 1, cz + u[1]), cult,
                    hash(u[0], u[1], 14) < 650);
        }
        // The crypt's guards are always skeleton warriors.
        for (int[] u : CRYPT_UNDEAD) {
            undead(level, box, new BlockPos(cx + u[0], fy - CRYPT_DEPTH + 1, cz + u[1]), cult, true);
        }
    }

    private void boss(WorldGenLevel level, BoundingBox box, EntityType<? extends CultBoss> type,
                      BlockPos pos, float yaw, UUID cult) {
        // An entity spawns only in the call whose box holds its spot, so each boss or guard is
        // added exactly once over all the chunks.
        if (!box.isInside(pos)) {
            return;
        }
        // create can return null, for example when the entity type is turned off. The spawn is
        // then skipped instead of failing.
        CultBoss boss = type.create(level.getLevel());
        if (boss == null) {
            return;
        }
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        boss.setHome(pos);
        // The boss joins the cult before finalizeSpawn. The plain undead join after it.
        Zurrernorn.enlist(boss, cult);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(boss);
    }

    private void undead(WorldGenLevel level, BoundingBox box, BlockPos pos,
                        UUID cult, boolean skeleton) {
        if (!box.isInside(pos)) {
            return;
        }
        Mob mob = skeleton
                ? ModEntities.SKELETON_WARRIOR.get().create(level.getLevel())
                : ModEntities.REVENANT.get().create(level.getLevel());
        if (mob == null) {
            return;
        }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                hash(pos.getX(), pos.getZ(), 15) % 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        mob.setPersistenceRequired();
        Zurrernorn.enlist(mob, cult);
        level.addFreshEntityWithPassengers(mob);
    }

    /** Places a container if its spot lies in this piece, loot by (site, spot). */
    private void container(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state,
                           ResourceKey<LootTable> loot) {
        if (!box.isInside(pos)) {
            return;
        }
        level.setBlock(pos, state, 2);
        // The loot seed combines the site seed with the packed position. Each container gets its
        // own loot, and regenerating the same site reproduces it.
        RandomizableContainer.setBlockEntityLootTable(level,
                RandomSource.create(seed ^ pos.asLong()), pos, loot);
    }

    /** Head half here; the foot only when it lies in this piece too. */
    private void coffin(WorldGenLevel level, BoundingBox box, BlockPos head,
                        Direction facing, ResourceKey<LootTable> loot) {
        BlockState state = ModBlocks.COFFIN.get().defaultBlockState()
                .setValue(CoffinBlock.FACING, facing);
        container(level, box, head, state.setValue(CoffinBlock.PART, BedPart.HEAD), loot);
        // The foot lies opposite the facing, so a NORTH coffin at z has its foot at z + 1.
        BlockPos foot = head.relative(facing.getOpposite());
        if (!box.isInside(foot)) {
            return;
        }
        level.setBlock(foot, state.setValue(CoffinBlock.PART, BedPart.FOOT), 2);
        // Only the head keeps a block entity and its loot.
        level.getChunk(foot).removeBlockEntity(foot);
    }

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, 2);
        }
    }

    private static boolean replaceable(BlockState s) {
        // Leaves and logs count as loose ground, so roots and trunks under the close are filled
        // over with dirt along with air and fluids.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }
}
