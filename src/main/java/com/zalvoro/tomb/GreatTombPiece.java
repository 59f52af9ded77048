package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.GoldCoinPileBlock;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.RedCarpetBlock;
import com.zalvoro.furniture.RemoteMirrorBlock;
import com.zalvoro.furniture.SeatBlock;
import com.zalvoro.furniture.SkullLanternBlock;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Procedural Great Tomb: stacked dungeon halls below, a temple (bowl layout) or pantheon above, and the
 * surrounding grounds. Everything is built in one chunk-trimmed postProcess; each dungeon level gets a
 * seal block and the throne room is carpeted down its length.
 */
public class GreatTombPiece extends StructurePiece {

    // ---- layout | footprint ----

    public static final int LAYOUT = 4;

    /** Layout value from which the tomb is built as a graded bowl with temple, rings, rotundas and grove. */
    public static final int BOWL_LAYOUT = 4;

    /** Vertical distance between consecutive dungeon floors. */
    public static final int STEP = 13;
    /** Depth reserved below the surface floor for the dungeon levels. */
    public static final int DEPTH = 106;
    /** How far the surface floor is sunk below the center in the bowl layout. */
    public static final int SINK = 6;
    /** Inner radius of the pantheon drum wall. */
    private static final double WALL_IN = 18.0;
    /** Outer radius of the pantheon drum wall. */
    private static final double WALL_OUT = 20.5;
    /** Radius of the pantheon's inner colonnade. */
    private static final double COLONNADE = 13.0;
    /** Radius of the pantheon platform. */
    private static final double PLATFORM = 22.0;
    /** Height where the pantheon drum ends and the dome begins. */
    private static final int WALL_TOP = 16;
    private static final int TOP = 38;                 // top of the pantheon above its floor
    private static final int HALF = 17;                // dungeon hall half-width

    private static final int BIG_HALF = 27;            // dungeon hall half-width in the bowl layout
    /** Mausoleum ring radius from the center. */
    private static final double MAUSOLEUM_RING = 36.0;
    /** Mausoleum half-width. */
    private static final int MAUSOLEUM_HALF = 4;
    private static final int EXTENT = 42;
    /** Radius of the flat bowl floor, and the rim where the ground blends back into the natural terrain. */
    private static final double BOWL_FLOOR = 88.0;
    private static final double BOWL_RIM = 99.0;
    private static final int BOWL_EXTENT = 103;        // world grading box half-extent
    private static final int TEMPLE_X = 23;
    private static final int TEMPLE_Z = 33;
    private static final int PODIUM = 3;
    /** Defensive panoply ring radii (innermost..outermost). */
    private static final double[] RINGS = {46.0, 64.0, 82.0};
    /** Per-ring ceremonial gates (degree centres). */
    private static final int[][] RING_GAPS = {{90, 215}, {90, 330, 160}, {90, 20, 250}};
    private static final double GAP_HALF = 3.5;        // gate half-width along the arc, in blocks
    private static final double COLUMN_SPACING = 4.0;  // memorial columns around the rings
    /** Satellite rotundas: radius and angle from center. */
    private static final double[][] ROTUNDAS = {{55.0, 30.0}, {55.0, 150.0}, {55.0, 270.0}, {73.0, 60.0}, {73.0, 125.0}, {73.0, 215.0}};
    private static final double ROTUNDA_R = 6.0;       // rotunda floor radius
    private static final int GATE_Z = 86;              // avenue gate position on the south axis
    public static final ResourceKey<LootTable> TREASURE_LOOT = chestLoot("great_tomb_treasure");
    public static final ResourceKey<LootTable> MAUSOLEUM_LOOT = chestLoot("great_tomb_mausoleum");

    // ---- state ----

    private final BlockPos center;
    private final long seed;
    /** Generation style version; 4 and up is the bowl layout, older tombs keep lower values. */
    private final int layout;
    /** Mausoleum, rotunda and colonnade offsets (dx, dz) from the center. */
    private final int[][] mausoleums = new int[6][2];
    private final int[][] rotundas = new int[ROTUNDAS.length][2];
    private final Set<Long> colonnade = new HashSet<>();
    /** Grove anchors (dx, dz, style, species) — only outside the monumental core. */
    private final List<int[]> groves = new ArrayList<>();

    /**
     * New tombs always get BOWL_LAYOUT. Only tombs read back from saves can carry a lower layout.
     */
    public GreatTombPiece(final BlockPos center, final long seed) {
        // The box spans the full grading square horizontally. Vertically it runs from one block
        // below the DEPTH reserved under the sunk floor up to TOP above the center. postProcess
        // clips every write to this box intersected with the chunk.
        super(ModStructures.GREAT_TOMB_PIECE.get(), 0, new BoundingBox(
                center.getX() - BOWL_EXTENT, center.getY() - SINK - DEPTH - 1, center.getZ() - BOWL_EXTENT,
                center.getX() + BOWL_EXTENT, center.getY() + TOP, center.getZ() + BOWL_EXTENT));
        this.center = center;
        this.seed = seed;
        this.layout = BOWL_LAYOUT;
        init();
    }

    public GreatTombPiece(final StructurePieceSerializationContext ctx, final CompoundTag tag) {
        super(ModStructures.GREAT_TOMB_PIECE.get(), tag);
        // Falls back to the world origin if the saved position cannot be read.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        // Tombs saved without the key keep the oldest layout.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
        // The offsets are not saved. They are recomputed from constants and the seed, so they come
        // out the same after a reload as long as the seed and constants are unchanged.
        init();
    }

    @Override
    protected void addAdditionalSaveData(final StructurePieceSerializationContext ctx, final CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        tag.putInt("Layout", layout);
    }

    private static ResourceKey<LootTable> chestLoot(final String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/" + name));
    }

    /** Precompute the mausoleum, colonnade, rotunda and grove offsets. */
    private void init() {
        for (int i = 0; i < 6; i++) {
            // Mausoleums sit at 30, 90, 150, 210, 270 and 330 degrees on a radius-36 ring. The one
            // at 90 degrees is due south, at (0, 36).
            double a = Math.toRadians(30 + 60 * i);
            mausoleums[i][0] = (int) Math.round(Math.cos(a) * MAUSOLEUM_RING);
            mausoleums[i][1] = (int) Math.round(Math.sin(a) * MAUSOLEUM_RING);
        }
        // Sixteen columns at 22.5-degree steps, offset by 11.25, so none sits exactly on an axis.
        // This keeps the entrance axis dx = 0 free of columns.
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(i * 22.5 + 11.25);
            colonnade.add(key((int) Math.round(Math.cos(a) * COLONNADE), (int) Math.round(Math.sin(a) * COLONNADE)));
        }
        for (int i = 0; i < ROTUNDAS.length; i++) {
            double a = Math.toRadians(ROTUNDAS[i][1]);
            rotundas[i][0] = (int) Math.round(Math.cos(a) * ROTUNDAS[i][0]);
            rotundas[i][1] = (int) Math.round(Math.sin(a) * ROTUNDAS[i][0]);
        }
        // Sparse sacred grove over the open ground — up to 34 trees from 90 seeded tries.
        for (int i = 0; i < 90 && groves.size() < 34; i++) {
            // 0..999 * 0.36 maps the hash onto 0..359.64 degrees.
            double a = Math.toRadians(hash(i, 41, 3) * 0.36);
            // Radius 36..85, because hash % 50 is 0..49. Anything beyond GATE_Z is then rejected
            // in groveSpot.
            double r = 36 + hash(i, 43, 5) % 50;
            int gx = (int) Math.round(Math.cos(a) * r);
            int gz = (int) Math.round(Math.sin(a) * r);
            if (groveSpot(gx, gz)) {
                // Entry layout is {dx, dz, style, species}. Style 1 (a canopy tree) comes from
                // hash < 300, about 30% of anchors. Species 0..2 picks the dark oak, azalea or oak
                // leaves.
                groves.add(new int[]{gx, gz, hash(i, 47, 7) < 300 ? 1 : 0, hash(i, 53, 11) % 3});
            }
        }
    }

    /** Grove anchor lands on open ground: within the gate radius, off the avenue, clear of the temple, rings, rotundas and other trees. */
    private boolean groveSpot(int gx, int gz) {
        double d = Math.sqrt(gx * gx + gz * gz);
        // The 11-wide strip |dx| <= 5 south of center covers the 3-wide avenue and the gate posts
        // at |dx| 3..4.
        if (d > GATE_Z || (Math.abs(gx) <= 5 && gz > 0)) return false;       // the avenue stays clear
        if (Math.abs(gx) <= TEMPLE_X + PODIUM && Math.abs(gz) <= TEMPLE_Z + PODIUM) return false;
        // Leaves a 3-block margin on both sides of each ring line.
        for (double r : RINGS) if (Math.abs(d - r) < 3.0) return false;
        // Keeps trees at least 9 blocks from each rotunda center, which clears the 6-block rotunda
        // floor.
        for (int[] m : rotundas) if ((gx - m[0]) * (gx - m[0]) + (gz - m[1]) * (gz - m[1]) < 81) return false;
        // Checks only against anchors already accepted, so the result depends on the order of
        // tries. Trees end up at least 5 blocks apart (squared distance 25).
        for (int[] g : groves) if ((gx - g[0]) * (gx - g[0]) + (gz - g[1]) * (gz - g[1]) < 25) return false;
        return true;
    }

    /** Surface floor level; sunk in the bowl layout. */
    private int base() { return center.getY() - (bowl() ? SINK : 0); }

    /** Whether this tomb uses the bowl layout. */
    private boolean bowl() { return layout >= BOWL_LAYOUT; }

    /** Dungeon hall half-width; the bowl layout's halls are wider. */
    private int half() { return bowl() ? BIG_HALF : HALF; }

    /** How far the throne room reaches further north in the bowl layout. */
    private int north() { return bowl() ? 10 : 0; }

    private static long key(int dx, int dz) {
        // Packs dx into the high 32 bits and dz into the low 32. The mask stops a negative dz from
        // sign-extending over dx, so (1, -1) and (0, -1) get different keys. Reading a key back
        // relies on this layout: c >> 32 gives dx, and (int) c gives dz with its sign.
        return ((long) dx << 32) ^ (dz & 0xffffffffL);
    }

    /** Stable per-tomb identity passed to every room seal. */
    public long tombId() { return center.asLong(); }

    /** Deterministic 0..999 grain, stable across chunks for identical coordinates. */
    private int hash(int x, int y, int z) {
        // The result depends only on the seed and the three coordinates, never on the chunk being
        // built. That is why columns, ruins and patches line up across chunk seams. Swapping x and
        // z changes the result because each has its own multiplier.
        long h = seed + x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + y * 0x165667B19E3779B9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        // floorMod keeps the value in 0..999 even when h is negative; a plain % would give
        // -999..999. Callers compare against thresholds such as < 150 as if they were per-mille
        // chances.
        return Math.floorMod(h, 1000);
    }

    /** Floor level for dungeon level k. */
    private int floorY(int k) {
        // In the bowl, level 1 is the temple podium top, three blocks above the sunk floor. All
        // other levels step down 13 from base(). For example, k = 9 gives base() - 104, which fits
        // inside the 106 reserved by DEPTH.
        if (k == 1 && bowl()) return base() + 3;       // entrance floor on the temple podium
        return base() - STEP * (k - 1);
    }

    @Override
    public void postProcess(final WorldGenLevel level, final StructureManager structures, final ChunkGenerator generator,
                            final RandomSource random, final BoundingBox chunkBox, final ChunkPos chunkPos, final BlockPos pivot) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Clip to the chunk being generated, so each chunk writes only its own columns. Every
        // shape is a pure function of (dx, dz) and the hash, so neighbouring chunks agree at the
        // seams.
        final int x0 = Math.max(boundingBox.minX(), chunkBox.minX());
        final int x1 = Math.min(boundingBox.maxX(), chunkBox.maxX());
        final int z0 = Math.max(boundingBox.minZ(), chunkBox.minZ());
        final int z1 = Math.min(boundingBox.maxZ(), chunkBox.maxZ());
        // Read once, because the layout never changes during generation.
        boolean bowl = bowl();

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int dx = x - center.getX();
                int dz = z - center.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);

                // ---- graded bowl + dyke along the rim ----
                int ground = Integer.MIN_VALUE;
                // Grade first, so the halls, temple, rings and avenue built afterwards in the same
                // column overwrite the graded dirt and air rather than the other way round.
                if (bowl && d <= BOWL_RIM) {
                    ground = bowl(level, chunkBox, pos, x, z, d);
                } else if (bowl && d <= BOWL_EXTENT) {
                    dyke(level, chunkBox, pos, x, z);
                }

                // ---- dungeon halls below the surface ----
                if (Math.abs(dx) <= half() && Math.abs(dz) <= half()) {
                    // Levels 2..9 are halls, with 9 being the throne room. Level 1 is the surface
                    // centerpiece.
                    for (int k = 2; k <= 9; k++) hall(level, chunkBox, pos, x, z, dx, dz, k);
                }

                // ---- surface centerpiece: temple in the bowl, pantheon otherwise ----
                if (bowl) {
                    temple(level, chunkBox, pos, x, z, dx, dz);
                } else {
                    pantheon(level, chunkBox, pos, x, z, dx, dz);
                }

                if (bowl) {
                    rings(level, chunkBox, pos, x, z, dx, dz, d);
                    for (int[] m : rotundas) {
                        int lx = dx - m[0], lz = dz - m[1];
                        if (lx * lx + lz * lz <= (ROTUNDA_R + 0.5) * (ROTUNDA_R + 0.5)) rotunda(level, chunkBox, pos, x, z, lx, lz, m);
                    }
                    // Runs after the rings and rotundas, and is passed the graded ground so the
                    // avenue lies on the surface. Outside the rim ground stays MIN_VALUE, and path
                    // falls back to the heightmap.
                    path(level, chunkBox, pos, x, z, dx, dz, d, ground);
                } else {
                    // ---- quartz mausoleums ringing the pantheon ----
                    for (int[] m : mausoleums) {
                        int lx = dx - m[0], lz = dz - m[1];
                        if (Math.abs(lx) <= MAUSOLEUM_HALF && Math.abs(lz) <= MAUSOLEUM_HALF) mausoleum(level, chunkBox, pos, x, z, lx, lz, m);
                    }
                }

                // ---- stairs linking each level (both layouts) ----
                for (int k = 1; k < 9; k++) {
                    stairs(level, chunkBox, pos, x, z, dx, dz, k);
                }
            }
        }

        // Runs after every column of this chunk is built, so seals, chests and lights are not
        // cleared by later hall or temple passes in the same chunk.
        details(level, chunkBox, random);
    }

    // ---- block helpers and room themes ----

    private void set(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int y, int z, BlockState s) {
        // Each write is dropped unless it falls inside the clip box passed in, which is the
        // chunk-trimmed box.
        if (!box.isInside(x, y, z)) return;
        // Flag 2 sends the change to clients without triggering neighbour block updates during
        // generation.
        level.setBlock(pos.set(x, y, z), s, 2);
    }

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /** Room materials: floor, alternate floor, wall, banding wall, pillar, light, accent. */
    private record Theme(BlockState floor, BlockState floor2, BlockState wall, BlockState wall2,
                         BlockState pillar, BlockState light, BlockState accent) {}

    private static Theme theme(int k) {
        return switch (k) {
            case 2 -> new Theme(Blocks.POLISHED_DEEPSLATE.defaultBlockState(), deepslateTiles(), deepslateBricks(), crackedDeepslate(), nether(), shroom(), nether());
            case 3 -> new Theme(packedIce(), blueIce(), packedIce(), snow(), blueIce(), seaLantern(), goldBlock());
            case 4 -> new Theme(Blocks.MOSS_BLOCK.defaultBlockState(), Blocks.ROOTED_DIRT.defaultBlockState(),
                    Blocks.MOSSY_STONE_BRICKS.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState(),
                    Blocks.STRIPPED_JUNGLE_LOG.defaultBlockState(), Blocks.VERDANT_FROGLIGHT.defaultBlockState(),
                    Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            case 5 -> new Theme(Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    polishedBlackstoneBricks(), crackedBlackstone(), Blocks.POLISHED_BASALT.defaultBlockState(),
                    ochre(), Blocks.MAGMA_BLOCK.defaultBlockState());
            case 6 -> new Theme(Blocks.CALCITE.defaultBlockState(), smoothQuartz(), quartzBricks(),
                    Blocks.CALCITE.defaultBlockState(), quartzPillar(), pearlescent(), Blocks.PINK_TERRACOTTA.defaultBlockState());
            case 7 -> new Theme(smoothQuartz(), Blocks.POLISHED_GRANITE.defaultBlockState(), sandstone(),
                    Blocks.CUT_SANDSTONE.defaultBlockState(), quartzPillar(), Blocks.GLOWSTONE.defaultBlockState(), goldBlock());
            case 8 -> new Theme(Blocks.OBSIDIAN.defaultBlockState(), polishedBlackstone(), deepslateTiles(),
                    Blocks.POLISHED_DEEPSLATE.defaultBlockState(), Blocks.PURPUR_PILLAR.defaultBlockState(),
                    pearlescent(), Blocks.CRYING_OBSIDIAN.defaultBlockState());
            default -> new Theme(smoothQuartz(), polishedBlackstone(), polishedBlackstoneBricks(),
                    Blocks.GILDED_BLACKSTONE.defaultBlockState(), quartzPillar(), seaLantern(), goldBlock());
        };
    }

    /** Ceiling height above the floor: domed over each 10-block bay, flat in the throne room. */
    private static int vault(int dx, int dz, int k) {
        if (k == 9) return 9;
        // Bays are 10 blocks wide and centred on multiples of 10. u and v run from -1 at a bay
        // corner to 0 at the centre. For example, at the centre 6 + round(3 * 1) = 9, at a corner
        // 6 + round(3 * 0) = 6, and at an edge midpoint 6 + round(1.5) = 8.
        float u = (Math.floorMod(dx + 15, 10) - 5) / 5.0f;   // position within the bay, -1..1
        float v = (Math.floorMod(dz + 15, 10) - 5) / 5.0f;
        return 6 + Math.round(3.0f * (1.0f - (u * u + v * v) / 2.0f));
    }

    /** Columns at each bay corner; the throne room has two rows of columns instead. */
    private boolean pillar(int dx, int dz, int k) {
        // In the throne room, two rows at |dx| = 6, one column every 4 blocks along dz. They are
        // limited to |dz| <= 12, and the row reaches further in the bowl layout.
        if (k == 9) return Math.abs(dx) == 6 && Math.floorMod(dz, 4) == 0 && Math.abs(dz) <= 12 + north();
        int px = nearestCorner(dx), pz = nearestCorner(dz);
        // A bay column is a 3x3 block around the nearest corner.
        return Math.abs(dx - px) <= 1 && Math.abs(dz - pz) <= 1;
    }

    private static int nearestCorner(int d) {
        // Bay corners fall on ..., -15, -5, 5, 15. For example, d = 0 gives round(1.5) * 10 - 15 =
        // 5, and d = -5 gives round(1.0) * 10 - 15 = -5.
        return Math.round((d + 15) / 10f) * 10 - 15;
    }

    // ---- dungeon | distinct halls ----

    private void hall(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz, int k) {
        int yk = floorY(k);
        Theme t = theme(k);
        int ax = Math.abs(dx), az = Math.abs(dz);
        // The outer two rings of the hall square form the wall.
        boolean wall = ax >= half() - 1 || az >= half() - 1;
        boolean throne = k == 9;
        int top = yk + vault(dx, dz, k);
        // Each column is written from one block under the floor to 11 above it. The top of that
        // range covers the highest vault (9) plus its skin.
        for (int y = yk - 1; y <= yk + 11; y++) {
            BlockState s;
            if (y < yk) {
                s = t.wall();                                    // foundation under the floor
            } else if (y == yk) {
                s = floorBlock(t, dx, dz, k);
            } else if (wall) {
                s = wallBlock(t, dx, dz, y, yk);
            } else if (pillar(dx, dz, k) && y <= yk + 10) {
                s = pillarBlock(t, dx, dz, y, yk, k);
            } else if (throne) {
                s = throneRoom(t, dx, dz, y, yk);
            } else if (y <= top) {
                s = AIR;
            } else {
                // The first block above the vault arc takes the band material, which outlines the
                // domes.
                s = y == top + 1 ? t.wall2() : t.wall();        // vault skin
            }
            set(level, box, pos, x, y, z, s);
        }
    }

    /** Checkered floor with an accent ring around the center. */
    private BlockState floorBlock(Theme t, int dx, int dz, int k) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (k == 9) {
            // 2x2 checker in the throne room. floorDiv keeps the squares aligned across dx = 0,
            // where a plain / would merge the cells on either side.
            int q = (Math.floorDiv(dx, 2) + Math.floorDiv(dz, 2)) & 1;
            return q == 0 ? t.floor() : t.floor2();
        }
        // The accent ring covers distances 2 to 3.2 from the center, around the seal block. Level
        // 4 uses mossy cobblestone here instead of its leaf accent.
        if (d >= 2 && d < 3.2) return k == 4 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : t.accent();
        // Level 5 gets a magma border two blocks in from the wall.
        if (k == 5 && (Math.abs(dx) == half() - 2 || Math.abs(dz) == half() - 2)) return t.accent();
        return ((dx + dz) & 1) == 0 ? t.floor() : t.floor2();
    }

    /** Walls with two bands, random patches and inset lights. */
    private BlockState wallBlock(Theme t, int dx, int dz, int y, int yk) {
        int ax = Math.abs(dx), az = Math.abs(dz);
        int half = half();
        // inner marks the wall's inward-facing ring. Only that ring can hold the inset lights.
        boolean inner = (ax == half - 1 && az < half - 1) || (az == half - 1 && ax < half - 1);
        // The position along the wall: dz on the east and west walls, dx on the north and south
        // walls.
        int along = ax == half - 1 ? dz : dx;
        // A light every 5 blocks along each wall at height 4. Lights are kept off the two cells
        // nearest each corner.
        if (inner && y == yk + 4 && Math.floorMod(along, 5) == 0 && Math.abs(along) < half - 2) return t.light();
        if (y == yk + 1 || y == yk + 7) return t.wall2();       // banding
        // About 15% of wall blocks take the band material, chosen per block from the hash.
        return hash(dx, y, dz) < 150 ? t.wall2() : t.wall();
    }

    /** Columns with accent collars and lights on their faces; quartz columns in the throne room. */
    private BlockState pillarBlock(Theme t, int dx, int dz, int y, int yk, int k) {
        if (k == 9) {
            if (y == yk + 1 || y == yk + 9) return Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
            return y == yk + 10 ? t.wall() : Blocks.QUARTZ_PILLAR.defaultBlockState();
        }
        int px = nearestCorner(dx), pz = nearestCorner(dz);
        // off is 0 at the column's center cell, 1 on a side cell and 2 on a corner cell. Lights go
        // only on the side cells at height 5.
        int off = Math.abs(dx - px) + Math.abs(dz - pz);        // 0 centre, 1 side, 2 corner
        if (y == yk + 5 && off == 1) return t.light();
        // Magma and leaf accents fall back to the band wall material in the column collars.
        if (y == yk + 1 || y == yk + 6) return t.accent().is(Blocks.MAGMA_BLOCK) || t.accent().is(Blocks.JUNGLE_LEAVES) ? t.wall2() : t.accent();
        BlockState p = t.pillar();
        // Pillar states are forced upright when the block has an axis property; other blocks are
        // used as they are.
        return p.hasProperty(RotatedPillarBlock.AXIS) ? p.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y) : p;
    }

    /** The throne room: checkered ceiling, a stepped dais at the north end with the throne, and a red carpet
     *  running down the hall. */
    private BlockState throneRoom(Theme t, int dx, int dz, int y, int yk) {
        int ax = Math.abs(dx);
        int h = y - yk;
        // Ceiling of 3x3 checks. The +30 keeps the floorDiv sums non-negative across the room, so
        // % 2 never yields -1.
        if (h == 10) return (Math.floorDiv(dx + 30, 3) + Math.floorDiv(dz + 30, 3)) % 2 == 0 ? quartzBricks() : t.wall();
        if (h > 10) return t.wall();
        int n = north();
        // tz shifts the north end back to the same numbers in both layouts: the dais always spans
        // tz -15..-10.
        int tz = dz + n;                                         // depth measured from the throne end
        // ---- stepped dais ----
        if (h == 1 && ax <= 5 && tz >= -15 && tz <= -10) return polishedBlackstoneBricks();
        if (h == 2 && ax <= 3 && tz >= -15 && tz <= -12) return polishedBlackstoneBricks();
        // Layouts 3 and up use furniture blocks for the throne and mirror.
        if (layout >= 3) {
            // Furniture throne and the mirror beside it.
            if (h == 3 && dx == 0 && tz == -13) return ModFurniture.BONE_THRONE.get().defaultBlockState().setValue(SeatBlock.FACING, Direction.SOUTH);
            if (h == 2 && dx == -5 && tz == -14) return ModFurniture.REMOTE_MIRROR.get().defaultBlockState().setValue(RemoteMirrorBlock.FACING, Direction.EAST);
        } else {
            BlockState fake = fakeThrone(ax, dz, h);
            if (fake != null) return fake;
        }
        // Red carpet down the hall, open only at its two ends.
        if (h == 1 && ax <= 1 && dz >= -10 - n && dz <= 15 + n) return carpet(dx, dz > -10 - n, dz < 15 + n);
        // Carpet strip on the dais in front of the throne.
        if (h == 3 && ax <= 1 && tz == -12) return carpet(dx, false, false);
        return AIR;
    }

    /** Older layouts build the throne from plain blocks; returns null where no block belongs. */
    private static BlockState fakeThrone(int ax, int dz, int h) {
        BlockState bone = Blocks.BONE_BLOCK.defaultBlockState();
        if (h == 3 && ax <= 1 && dz == -13) return bone;                 // seat
        if (h >= 3 && h <= 6 && ax <= 1 && dz == -14) return bone;       // back rise
        if (h == 7 && dz == -14 && ax <= 1) return ax == 0 ? bone : Blocks.GOLD_BLOCK.defaultBlockState();
        if (h == 8 && dz == -14 && ax == 0) return Blocks.SKELETON_SKULL.defaultBlockState();
        if ((h == 3 || h == 4) && ax == 2 && (dz == -13 || dz == -14)) return bone;
        return null;
    }

    /** Connected red carpet; plain vanilla carpet on the oldest layout. */
    private BlockState carpet(int dx, boolean north, boolean south) {
        // Layouts below 2 get plain red carpet with no connection state.
        if (layout < 2) return Blocks.RED_CARPET.defaultBlockState();
        return ModFurniture.RED_CARPET.get().defaultBlockState()
                .setValue(RedCarpetBlock.NORTH, north).setValue(RedCarpetBlock.SOUTH, south)
                .setValue(RedCarpetBlock.WEST, dx > -1).setValue(RedCarpetBlock.EAST, dx < 1);
    }

    // ---- bowl | graded ground, rings, rotundas, avenue ----

    /**
     * Grades one column of the bowl: flat at the surface floor out to {@link #BOWL_FLOOR}, then a smoothstep
     * back up to the natural ground at {@link #BOWL_RIM}. Clears everything above and lays dirt under a grass
     * or coarse dirt top. Returns the column's ground level.
     */
    private int bowl(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, double d) {
        int floor = base();
        // The natural ground is taken from the ocean-floor heightmap, so water is graded away like
        // air. top also counts the water surface, so the clearing reaches above it.
        int natural = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
        int top = Math.max(natural, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1);
        // s is 0 inside BOWL_FLOOR and rises to 1 at BOWL_RIM.
        double s = d <= BOWL_FLOOR ? 0 : Math.min(1.0, (d - BOWL_FLOOR) / (BOWL_RIM - BOWL_FLOOR));
        // Smoothstep flattens both ends of the slope. For example, at d = 93.5, s = 0.5 stays 0.5
        // and ground is halfway between the floor and the natural ground. At d = 96, s ≈ 0.727
        // becomes ≈ 0.817.
        s = s * s * (3 - 2 * s);                                          // smoothstep up to the natural ground
        int ground = (int) Math.round(floor + (natural - floor) * s);
        // Clear everything above the graded ground, then fill below it with dirt.
        for (int y = ground + 1; y <= top + 1; y++) set(level, box, pos, x, y, z, AIR);
        // Where the ground is raised above the natural ground, the fill starts at the natural
        // ground. Where it is lowered, only the 3 blocks under the new surface are set to dirt.
        for (int y = Math.min(natural + 1, ground - 3); y < ground; y++) set(level, box, pos, x, y, z, Blocks.DIRT.defaultBlockState());
        // Patchy top: coarse dirt and grass in seeded 3x3 patches.
        boolean bare = hash(Math.floorDiv(x, 3), 0, Math.floorDiv(z, 3)) < 70;
        set(level, box, pos, x, ground, z, bare ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState());
        return ground;
    }

    /** Fills water just outside the rim with dirt topped by grass. */
    private void dyke(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z) {
        int min = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
        for (int y = min + 1; y <= top; y++) {
            // Only fluid cells are replaced; solid and air cells at this column are left as they
            // are.
            if (level.getFluidState(pos.set(x, y, z)).isEmpty()) continue;   // only replace fluid
            set(level, box, pos, x, y, z, y == top ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState());
        }
    }

    /**
     * Three concentric stone rings, each broken by a few gates: a low continuous wall with a coping at
     * height 6, stone-brick columns every few blocks, and seeded ruined stretches with shorter columns and
     * scattered cobblestone.
     */
    private void rings(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz, double d) {
        int by = base();
        for (int i = 0; i < RINGS.length; i++) {
            double r = RINGS[i];
            if (Math.abs(d - r) > 1.0) continue;                         // only this ring's columns and fill
            // Angle normalised to 0..360, because atan2 gives -180..180.
            double deg = ((Math.toDegrees(Math.atan2(dz, dx)) % 360) + 360) % 360;
            if (inGap(i, deg)) continue;                                 // gate opening
            // Column count per ring, about one every 4 blocks of arc. For example, radius 46 gives
            // round(72.26) = 72 columns, 5 degrees apart; radius 82 gives 129.
            int n = (int) Math.round(2 * Math.PI * r / COLUMN_SPACING);
            double step = 360.0 / n;
            // floorMod wraps the index, so angles just under 360 snap to column 0.
            int ci = Math.floorMod((int) Math.round(deg / step), n);
            double ca = Math.toRadians(ci * step);
            // A column occupies only the single cell nearest its ideal point; the surrounding band
            // stays wall.
            boolean column = dx == (int) Math.round(Math.cos(ca) * r) && dz == (int) Math.round(Math.sin(ca) * r);
            // The wall band is 1.44 blocks wide, about one cell thick along the ring.
            boolean band = Math.abs(d - r) <= 0.72;                      // the continuous wall
            if (!band && !column) continue;
            // Ruin is chosen per 12-degree sector and per ring, so a whole stretch is ruined
            // together across chunks. About 13% of sectors are ruined.
            boolean ruin = hash((int) (deg / 12), 31 + i, 7) < 130;      // weathered stretches of the wall
            set(level, box, pos, x, by, z, hash(x, by, z) < 600 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState());
            if (column) {
                // Ruined columns are 1..4 blocks high; intact ones are 5.
                int h = ruin ? 1 + hash(x, 5, z) % 4 : 5;                // ruined columns are shorter
                for (int y = 1; y <= h; y++) {
                    var shaft = y == 1 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                            : hash(x, by + y, z) < 300 ? Blocks.MOSSY_STONE_BRICK_WALL.defaultBlockState() : Blocks.STONE_BRICK_WALL.defaultBlockState();
                    set(level, box, pos, x, by + y, z, shaft);
                }
            } else if (ruin && hash(x, 9, z) < 260) {
                set(level, box, pos, x, by + 1, z, hash(x, 3, z) < 500 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
            }
            // Only intact stretches get the coping. Height 6 sits above the 5-high column tops,
            // and between columns it floats over open air.
            if (band && !ruin) { // coping at height 6
                int v = hash(x, by + 6, z);
                set(level, box, pos, x, by + 6, z, v < 250 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : v < 400 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
    }

    /** Whether degree {@code deg} falls inside any of ring {@code ring}'s ceremonial gates. */
    private static boolean inGap(int ring, double deg) {
        for (int g : RING_GAPS[ring]) {
            // The angular distance to the gate centre, folded into 0..180, so gates near 0/360
            // work as well.
            double diff = Math.abs(((deg - g) % 360 + 540) % 360 - 180);
            // The gate width is measured as arc length, so every ring gets the same 7-block
            // opening. For example, radius 46 allows up to ≈ 4.36 degrees, and radius 82 up to ≈
            // 2.45 degrees.
            if (Math.toRadians(diff) * RINGS[ring] < GAP_HALF) return true;
        }
        return false;
    }

    /**
     * A round quartz shrine: stone-brick and andesite floor, twelve quartz columns around a round wall with a
     * door facing the tomb center, a calcite dome with quartz ribs, a slab cornice and a chiseled finial.
     */
    private void rotunda(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int lx, int lz, int[] m) {
        double rr = Math.sqrt(lx * lx + lz * lz);
        // Trims the caller's 6.5 radius to 6.25, which rounds off the outline.
        if (rr > ROTUNDA_R + 0.25) return;
        int by = base();
        foundation(level, box, pos, x, by - 1, z, 8);
        boolean alongX = Math.abs(m[0]) > Math.abs(m[1]);
        // The door side is the sign pointing back toward the tomb center along the dominant axis.
        // Rotundas exactly on a diagonal use the z axis.
        int doorSide = alongX ? -Integer.signum(m[0]) : -Integer.signum(m[1]);
        // In the local frame, u is positive toward the tomb center and v runs across the door.
        int u = alongX ? lx * doorSide : lz * doorSide;              // positive toward the tomb center
        int v = alongX ? lz : lx;
        set(level, box, pos, x, by, z, rr > ROTUNDA_R - 0.8 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState());
        // Twelve columns on a ring of radius 4.6.
        boolean column = false;
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(15 + 30 * i);
            if (lx == (int) Math.round(Math.cos(a) * 4.6) && lz == (int) Math.round(Math.sin(a) * 4.6)) column = true;
        }
        for (int h = 1; h <= 13; h++) {
            BlockState s = AIR;
            // rho is the distance from a point 7 above the floor, giving a hemispherical dome that
            // starts at the cornice.
            double rho = Math.sqrt(rr * rr + (h - 7) * (h - 7));
            // Height 1 raises the floor: slabs on the outer rim, andesite inside.
            if (h == 1) s = rr > ROTUNDA_R - 0.8 ? Blocks.STONE_BRICK_SLAB.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState();
            else if (h <= 6 && column) s = Blocks.QUARTZ_PILLAR.defaultBlockState();
            else if (h <= 6 && rr >= 2.6 && rr < 3.6) { // round inner wall with its door
                // The door is 3 wide and 4 high, on the center-facing side of the wall.
                boolean door = u > 0 && Math.abs(v) <= 1 && h <= 4;
                s = door ? AIR : h == 2 || h == 6 ? Blocks.SMOOTH_QUARTZ.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState();
            } else if (h >= 7 && rho >= 3.6 && rho < 4.7) { // dome shell
                double az = Math.toDegrees(Math.atan2(lz, lx));
                // Ribs are cells within 3.5 degrees of each multiple of 45, which gives eight
                // ribs.
                boolean rib = Math.abs(((az % 45) + 45) % 45 - 22.5) > 19.0;
                s = rib ? Blocks.SMOOTH_QUARTZ.defaultBlockState() : Blocks.CALCITE.defaultBlockState();
            } else if (h == 7 && rr >= 4.7 && rr <= 5.4) s = Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState();
            else if (h == 12 && lx == 0 && lz == 0) s = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
            set(level, box, pos, x, by + h, z, s);
        }
    }

    /**
     * The avenue: a three-wide stone-brick path laid on the graded ground from the temple south to the rim,
     * and a stone gate across it with a hanging lantern.
     */
    private void path(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz, double d, int ground) {
        int ax = Math.abs(dx);
        int by = base();
        // The avenue starts just south of the temple and runs to radius 102, past the rim.
        if (ax <= 1 && dz > TEMPLE_Z && d <= 102.0) {
            // Outside the rim no ground was graded, so the path follows the natural surface
            // instead.
            int y = ground != Integer.MIN_VALUE ? ground : level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 1;
            int v = hash(x, 1, z);
            set(level, box, pos, x, y, z, v < 180 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                    : v < 300 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState());
        }
        // The gate spans 9 blocks across the avenue at GATE_Z, standing on the flat floor base(),
        // not on the column's ground.
        if (dz == GATE_Z && ax <= 4) {
            for (int h = 1; h <= 8; h++) {
                BlockState s = AIR;
                if (ax >= 3 && h <= 6) s = h == 6 ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState() : Blocks.STONE_BRICKS.defaultBlockState(); // posts
                else if (h == 7) s = Blocks.STONE_BRICKS.defaultBlockState();               // lintel
                else if (h == 8) s = Blocks.STONE_BRICK_SLAB.defaultBlockState();
                else if (h == 6 && ax == 0) s = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
                set(level, box, pos, x, by + h, z, s);
            }
        }
    }

    // ---- stairs linking each dungeon level to the next ----

    /**
     * Straight stair from level k down to level k+1, alternating sides each level, walled at |dx| 8 and 12
     * with the next level's wall material and with headroom cleared above each step.
     */
    private void stairs(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz, int k) {
        // Odd levels descend on the west side and even levels on the east, so successive stairs do
        // not overlap.
        int side = k % 2 == 1 ? -1 : 1;                       // alternate sides for the switchback
        int yk = floorY(k);
        // Usually 13. From level 1 in the bowl it is only 3, because the podium floor is just 3
        // above base().
        int drop = yk - floorY(k + 1);
        // The stair occupies drop cells along dz, ending at dz = 6.
        if (Integer.signum(dx) != side || dz < 7 - drop || dz > 6) return;
        int ax = Math.abs(dx);
        if (ax < 8 || ax > 12) return;                        // stair between walls at |dx| 8 and 12
        // For example, at dz = 7 - drop the step sits at yk, and at dz = 6 it sits one above floor
        // k + 1. The stair therefore climbs northward, which matches the NORTH facing of the
        // steps.
        int top = yk - (dz - 7 + drop);                       // one step down per block
        if (ax == 8 || ax == 12) {                            // side walls up to the upper floor
            // Side walls are built only below floor k, so the upper hall floor is not disturbed.
            // They use the lower level's wall material.
            for (int y = top; y <= top + 4; y++) if (y < yk) set(level, box, pos, x, y, z, theme(k + 1).wall());
            return;
        }
        set(level, box, pos, x, top, z, ((k == 1 ? Blocks.QUARTZ_STAIRS : Blocks.POLISHED_DEEPSLATE_STAIRS)
                .defaultBlockState()).setValue(StairBlock.FACING, Direction.NORTH));
        // Clears at least up to floor k, so the opening cuts through the upper floor and its
        // foundation.
        for (int y = top + 1; y <= Math.max(top + 4, yk); y++) set(level, box, pos, x, y, z, AIR); // clear the drop
    }

    // ---- details: seals, lights, treasure ----

    private void details(WorldGenLevel level, BoundingBox box, RandomSource random) {
        int cx = center.getX(), cy = base(), cz = center.getZ();
        // A seal block at the center of every level; the throne room's sits toward its north end.
        for (int k = 1; k <= 9; k++) {
            // The throne room's seal sits 8 (plus the bowl's extra) north of center, in front of
            // the dais rather than on the carpet's middle.
            BlockPos p = new BlockPos(cx, floorY(k), cz + (k == 9 ? -8 - north() : 0));
            if (!box.isInside(p)) continue;
            level.setBlock(p, ModBlocks.GREAT_TOMB_SEAL.get().defaultBlockState(), 2);
            // Setup runs only when the placed block actually has the seal entity here. Every seal
            // is given the same tomb id plus its level.
            if (level.getBlockEntity(p) instanceof GreatTombSealBlockEntity seal) seal.setup(tombId(), k);
        }
        // Lanterns in the pantheon drum's alcoves, except on the entrance side.
        for (int i = 0; i < 8 && !bowl(); i++) {
            double a = Math.toRadians(i * 45);
            int nx = (int) Math.round(Math.cos(a) * (WALL_IN + 0.4)), nz = (int) Math.round(Math.sin(a) * (WALL_IN + 0.4));
            // Skips alcoves on the south entrance side, where the drum has its door.
            if (nz > 0 && Math.abs(nx) <= 6) continue;               // the approach is kept clear
            place(level, box, cx + nx, cy + 2, cz + nz, Blocks.LANTERN.defaultBlockState());
        }
        // Lanterns one step inward of each colonnade column.
        for (long c : bowl() ? Set.<Long>of() : colonnade) {
            int px = (int) (c >> 32), pz = (int) c;
            // Steps one cell inward along the dominant axis: x wins ties, z only wins when
            // strictly larger. Exactly one of ix and iz moves.
            int ix = px - Integer.signum(px) * (Math.abs(px) >= Math.abs(pz) ? 1 : 0);   // step one cell inward
            int iz = pz - Integer.signum(pz) * (Math.abs(pz) > Math.abs(px) ? 1 : 0);
            place(level, box, cx + ix, cy + 1, cz + iz, Blocks.LANTERN.defaultBlockState());
        }
        // Two treasure chests on every hall level.
        int reach = half() - 4;
        int n = north();
        for (int k = 2; k < 9; k++) {
            int y = floorY(k) + 1;
            // The chests sit at the south edge on each side, facing north into the hall.
            chest(level, box, random, cx - (reach - 1), y, cz + reach, Direction.NORTH, TREASURE_LOOT);
            chest(level, box, random, cx + (reach - 1), y, cz + reach, Direction.NORTH, TREASURE_LOOT);
        }
        // Gold piles scattered over level 7, clear of the columns, the stairwells and the seal.
        int y7 = floorY(7) + 1;
        // 60 tries in the wider bowl halls and 28 in the older ones. Each rejected try just places
        // nothing.
        for (int i = 0; i < (n > 0 ? 60 : 28); i++) {
            // An offset in -reach..reach, taken from the hash, so the positions repeat on every
            // chunk that covers level 7.
            int gx = hash(i, 7, 11) % (2 * reach + 1) - reach;
            int gz = hash(i, 7, 23) % (2 * reach + 1) - reach;
            // Skips bay columns, the stairwell band (|gx| 8..12, |gz| <= 7) and anything within
            // about 3.5 blocks of the seal.
            if (pillar(gx, gz, 7) || (Math.abs(gx) >= 8 && Math.abs(gx) <= 12 && gz >= -7 && gz <= 7)
                    || gx * gx + gz * gz < 12) continue;
            gold(level, box, cx + gx, y7, cz + gz, 1 + hash(i, 7, 5) % 6);
        }
        // Throne room: bone posts with skull lanterns along both sides of the carpet.
        int y9 = floorY(9) + 1;
        // A post every 4 blocks along both sides of the carpet, 4 blocks out from the center line.
        for (int dz = -10 - n; dz <= 10 + n; dz += 4) {
            for (int side : new int[]{-1, 1}) {
                place(level, box, cx + side * 4, y9, cz + dz, Blocks.BONE_BLOCK.defaultBlockState());                       // post
                // The lanterns face inward, toward the carpet.
                place(level, box, cx + side * 4, y9 + 1, cz + dz, skullLantern(side < 0 ? Direction.EAST : Direction.WEST)); // light
            }
        }
        for (int side : new int[]{-1, 1}) {
            // A skull lantern beside the dais.
            place(level, box, cx + side * 5, y9 + 1, cz - 10 - n, skullLantern(Direction.SOUTH));
            // Gold hoards on both sides of the throne end.
            for (int gx = 7; gx <= 13 + n; gx++) {
                for (int gz = -15 - n; gz <= -13 - n; gz++) {
                    // Uses the throne-room column rule so hoards leave the quartz columns
                    // standing.
                    if (pillar(side * gx, gz, 9)) continue;       // keep the columns clear
                    // The hash yields 2..8 layers, which stays within the pile's 1..8 range.
                    gold(level, box, cx + side * gx, y9, cz + gz, 2 + hash(gx, side, gz) % 7);
                }
            }
            chest(level, box, random, cx + side * 7, y9, cz - 11 - n, Direction.SOUTH, TREASURE_LOOT);
        }
        // Same threshold as bowl(), so the mausoleum block below runs only for the pantheon
        // layouts.
        if (layout >= 4) { bowlDetails(level, box, random); return; }   // the bowl has rotundas and a grove instead of mausoleums
        // Each mausoleum gets an altar pair, a chest, two gold offerings and a lantern.
        for (int[] m : mausoleums) {
            int mx = cx + m[0], mz = cz + m[1];
            boolean alongX = Math.abs(m[0]) > Math.abs(m[1]);
            // Sign along the dominant axis, pointing away from the center. Mausoleums on the exact
            // diagonal use z.
            int back = alongX ? Integer.signum(m[0]) : Integer.signum(m[1]);   // +1 away from the center
            place(level, box, mx, cy + 1, mz, Blocks.CHISELED_STONE_BRICKS.defaultBlockState());            // altar block
            place(level, box, mx + (alongX ? 0 : 1), cy + 1, mz + (alongX ? 1 : 0), Blocks.CHISELED_STONE_BRICKS.defaultBlockState()); // …and its twin
            Direction facing = alongX ? (back > 0 ? Direction.WEST : Direction.EAST) : (back > 0 ? Direction.NORTH : Direction.SOUTH);
            // The chest sits two cells behind the altar, facing back toward the door.
            chest(level, box, random, mx + (alongX ? back * 2 : 0), cy + 1, mz + (alongX ? 0 : back * 2), facing, MAUSOLEUM_LOOT);
            // Gold offerings flanking the chest.
            gold(level, box, mx + (alongX ? back * 2 : -2), cy + 1, mz + (alongX ? -2 : back * 2), 2 + hash(m[0], 1, m[1]) % 4);
            gold(level, box, mx + (alongX ? back * 2 : 2), cy + 1, mz + (alongX ? 2 : back * 2), 1 + hash(m[1], 2, m[0]) % 4);
            place(level, box, mx + (alongX ? -back : -1), cy + 1, mz + (alongX ? -1 : -back), Blocks.LANTERN.defaultBlockState());
        }
    }

    /**
     * The bowl's details: each rotunda's altar pair, chest, gold offerings and lantern, and the grove of
     * canopy trees and bushes.
     */
    private void bowlDetails(WorldGenLevel level, BoundingBox box, RandomSource random) {
        int cx = center.getX(), cz = center.getZ();
        // Sits on top of the rotunda's raised floor layer, which is at base() + 1.
        int y = base() + 2;                                        // on the rotunda floor
        for (int[] m : rotundas) {
            boolean alongX = Math.abs(m[0]) > Math.abs(m[1]);
            int door = alongX ? -Integer.signum(m[0]) : -Integer.signum(m[1]);   // +1 toward the center
            int mx = cx + m[0], mz = cz + m[1];
            // Maps local (u, v) to world x and z. u points toward the tomb center and v runs
            // across, matching the door frame used in rotunda.
            IntBinaryOperator wx = (u, v) -> mx + (alongX ? u * door : v);
            IntBinaryOperator wz = (u, v) -> mz + (alongX ? v : u * door);
            place(level, box, wx.applyAsInt(0, 0), y, wz.applyAsInt(0, 0), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            place(level, box, wx.applyAsInt(0, -1), y, wz.applyAsInt(0, -1), Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
            Direction facing = alongX ? (door > 0 ? Direction.EAST : Direction.WEST) : (door > 0 ? Direction.SOUTH : Direction.NORTH);
            // The chest sits two cells away from the door, behind the altar, and faces the door.
            chest(level, box, random, wx.applyAsInt(-2, 0), y, wz.applyAsInt(-2, 0), facing, MAUSOLEUM_LOOT);
            gold(level, box, wx.applyAsInt(-1, 2), y, wz.applyAsInt(-1, 2), 2 + hash(m[0], 1, m[1]) % 4);
            gold(level, box, wx.applyAsInt(-1, -2), y, wz.applyAsInt(-1, -2), 1 + hash(m[1], 2, m[0]) % 4);
            place(level, box, wx.applyAsInt(1, 1), y, wz.applyAsInt(1, 1), Blocks.LANTERN.defaultBlockState());
        }
        int gy = base();
        for (int[] g : groves) {
            int gx = cx + g[0], gz = cz + g[1];
            // Leaves are made persistent so they are not removed by leaf decay away from logs.
            var leaves = (g[3] == 0 ? Blocks.DARK_OAK_LEAVES : g[3] == 1 ? Blocks.AZALEA_LEAVES : Blocks.OAK_LEAVES)
                    .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
            if (g[2] == 1) {                       // canopy tree: dark-oak trunk under a rounded crown
                for (int h = 1; h <= 4; h++) place(level, box, gx, gy + h, gz, Blocks.DARK_OAK_LOG.defaultBlockState());
                for (int ox = -2; ox <= 2; ox++) for (int oz = -2; oz <= 2; oz++) for (int h = 3; h <= 6; h++) {
                    // Keeps the trunk cells at heights 3 and 4 as logs.
                    if (ox == 0 && oz == 0 && h <= 4) continue;
                    // Crown sphere centred at height 4.5 with r² <= 5.6. About 7% of its cells are
                    // left out to roughen the outline.
                    double r2 = ox * ox + oz * oz + (h - 4.5) * (h - 4.5);
                    if (r2 <= 5.6 && hash(gx + ox, h, gz + oz) < 930) place(level, box, gx + ox, gy + h, gz + oz, leaves);
                }
            } else {                               // bush: two-high center with a lower leafy ring
                for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                    // A bush is 2 high at its center and 1 high on the edge cells. Each corner
                    // cell has a 40% chance of one leaf block, otherwise none.
                    int hgt = (ox == 0 && oz == 0) ? 2 : Math.abs(ox) + Math.abs(oz) == 1 ? 1 : hash(gx + ox, 2, gz + oz) < 400 ? 1 : 0;
                    for (int h = 1; h <= hgt; h++) place(level, box, gx + ox, gy + h, gz + oz, leaves);
                }
            }
        }
    }

    private void place(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState s) {
        BlockPos p = new BlockPos(x, y, z);
        if (box.isInside(p)) level.setBlock(p, s, 2);
    }

    private void gold(WorldGenLevel level, BoundingBox box, int x, int y, int z, int layers) {
        // Clamps the layer count to 1..8.
        place(level, box, x, y, z, ModBlocks.GOLD_COIN_PILE.get().defaultBlockState().setValue(GoldCoinPileBlock.LAYERS, Math.max(1, Math.min(8, layers))));
    }

    private static BlockState skullLantern(Direction facing) {
        return ModFurniture.SKULL_LANTERN.get().defaultBlockState().setValue(SkullLanternBlock.FACING, facing);
    }

    /**
     * Chests outside the clip box are skipped entirely, so loot is assigned only once, by the
     * chunk that places the chest.
     */
    private void chest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z, Direction facing, ResourceKey<LootTable> loot) {
        BlockPos p = new BlockPos(x, y, z);
        if (!box.isInside(p)) return;
        level.setBlock(p, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 2);
        FurniturePlacer.loot(level, random, p, loot);
    }

    // ---- materials ----

    private static BlockState smoothQuartz() { return Blocks.SMOOTH_QUARTZ.defaultBlockState(); }
    private static BlockState quartzBricks() { return Blocks.QUARTZ_BRICKS.defaultBlockState(); }
    private static BlockState quartzPillar() { return Blocks.QUARTZ_PILLAR.defaultBlockState(); }
    private static BlockState polishedBlackstone() { return Blocks.POLISHED_BLACKSTONE.defaultBlockState(); }
    private static BlockState polishedBlackstoneBricks() { return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(); }
    private static BlockState sandstone() { return Blocks.SMOOTH_SANDSTONE.defaultBlockState(); }
    private static BlockState nether() { return Blocks.RED_NETHER_BRICKS.defaultBlockState(); }
    private static BlockState crackedDeepslate() { return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState(); }
    private static BlockState deepslateBricks() { return Blocks.DEEPSLATE_BRICKS.defaultBlockState(); }
    private static BlockState deepslateTiles() { return Blocks.DEEPSLATE_TILES.defaultBlockState(); }
    private static BlockState crackedBlackstone() { return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState(); }
    private static BlockState packedIce() { return Blocks.PACKED_ICE.defaultBlockState(); }
    private static BlockState blueIce() { return Blocks.BLUE_ICE.defaultBlockState(); }
    private static BlockState snow() { return Blocks.SNOW_BLOCK.defaultBlockState(); }
    private static BlockState shroom() { return Blocks.SHROOMLIGHT.defaultBlockState(); }
    private static BlockState seaLantern() { return Blocks.SEA_LANTERN.defaultBlockState(); }
    private static BlockState goldBlock() { return Blocks.GOLD_BLOCK.defaultBlockState(); }
    private static BlockState pearlescent() { return Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState(); }
    private static BlockState ochre() { return Blocks.OCHRE_FROGLIGHT.defaultBlockState(); }

    // =========================================================================
    // TEMPLE, PANTHEON AND MAUSOLEUMS
    // =========================================================================

    /** Frontal columns (on z == PERISTYLE_Z) and side-line columns (on each x == PERISTYLE_X / INNER_COLUMN_X). */
    private static final int[] FRONT_COLUMNS = {3, 8, 13, 18};
    private static final int[] SIDE_COLUMNS = {3, 8, 13, 18, 23, 28};
    private static final int PERISTYLE_X = 18;                   // outer side-line column line
    private static final int PERISTYLE_Z = 28;                   // front column line
    private static final int CELLA_X = 12;                       // cella half-width
    private static final int CELLA_Z = 22;                       // cella half-depth
    private static final int INNER_COLUMN_X = 6;                 // inner side-line column line
    private static final int CAPITAL = 15;                       // capital level above the column base
    private static final int ARCHITRAVE = 16;                    // entablature ring over the capitals
    private static final int CEILING = 17;                       // coffered ceiling
    private static final int ROOF = 18;                          // roof base

    /**
     * Manhattan distance (0..2) to the nearest temple column whose 3x3 footprint contains (ax, az), or -1
     * when no column is there.
     */
    private static int templeColumn(int ax, int az) {
        int best = -1;
        for (int c : FRONT_COLUMNS) best = closer(best, ax - c, az - PERISTYLE_Z);                  // (cx,±28)
        for (int c : SIDE_COLUMNS) best = closer(best, ax - PERISTYLE_X, az - c);                  // (±18,cz)
        for (int c : SIDE_COLUMNS) if (c < 20) best = closer(best, ax - INNER_COLUMN_X, az - c);
        return best;
    }

    private static int closer(int best, int ox, int oz) {
        if (Math.abs(ox) > 1 || Math.abs(oz) > 1) return best;
        int m = Math.abs(ox) + Math.abs(oz);
        return best < 0 ? m : Math.min(best, m);
    }

    /**
     * The bowl's temple: a stepped quartz podium, a peristyle of columns around a walled cella with a door to
     * the south, an entablature and coffered ceiling, and a pitched deepslate roof.
     */
    private void temple(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz) {
        int ax = Math.abs(dx), az = Math.abs(dz);
        // s is the smaller distance inward from the podium edge; a negative value means outside
        // the temple.
        int s = Math.min(TEMPLE_X - ax, TEMPLE_Z - az);            // distance in from the podium edge
        if (s < 0) return;                                         // outside the temple
        int by = base();
        foundation(level, box, pos, x, by - 1, z, 10);
        // The podium steps up from the edge: s = 0 gives 1 block, s = 1 gives 2, and s >= 2 gives
        // the full 3.
        int top = by + Math.min(3, s + 1);                           // podium steps up to three blocks
        boolean cella = ax < CELLA_X && az < CELLA_Z;
        for (int y = by; y <= top; y++) {
            BlockState b = Blocks.QUARTZ_BRICKS.defaultBlockState();
            if (y == top) b = !cella ? smoothQuartz()                 // plain paving outside the cella
                    : ((Math.floorDiv(dx, 2) + Math.floorDiv(dz, 2)) & 1) == 0 ? smoothQuartz() : Blocks.POLISHED_DEEPSLATE.defaultBlockState(); // checkered cella floor
            set(level, box, pos, x, y, z, b);
        }

        // Equal to the podium top wherever s >= 2, so column level k = 1 is the first block above
        // the paving.
        int f = by + 3;                                            // column base above the podium top
        int r = 21 - ax;                                           // distance in from the eave
        // For example, the eave at ax = 21 has the roof at k = 18, and the ridge at ax = 0 has it
        // at 18 + 10 = 28. The pitch runs across x, with the gables facing north and south.
        int roofK = 18 + r / 2;                                    // roof rises one block per two inward
        for (int y = top + 1; y <= f + ROOF + 11; y++) {
            int k = y - f;
            BlockState b = AIR;
            // The building stands only on the full-height podium. Its outer two rings stay as bare
            // steps.
            if (s >= 2) {                                          // only over the podium's top
            int col = templeColumn(ax, az);                         // distance to a column, -1 if none
            // Eave ring: open below the ceiling level, capped by a slab.
            boolean overhang = ax == 21 || az == 31;
            boolean wall = ax >= CELLA_X && ax <= CELLA_X + 1 && az <= CELLA_Z + 1
                    || az >= CELLA_Z && az <= CELLA_Z + 1 && ax <= CELLA_X + 1;
            if (k >= ROOF) {
                if (k == roofK) b = Blocks.DEEPSLATE_TILES.defaultBlockState();     // roof surface
                else if (k == roofK + 1 && r % 2 == 1) b = Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState(); // half step
                else if (k < roofK && az == TEMPLE_Z - 3) b = Blocks.QUARTZ_BRICKS.defaultBlockState();     // gable ends
            } else if (k == CEILING) {
                if (overhang) b = Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState();    // eave slab
                else if (ax < 16 && az < 26)                                        // coffered ceiling with lights
                    b = dx % 5 == 0 && dz % 5 == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : smoothQuartz();
                else b = Math.floorMod(ax + az, 3) == 0 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : quartzBricks();
            } else if (overhang) {
                b = AIR;
            } else if (k == ARCHITRAVE) {     // entablature over the outer ring, the cella walls and the columns
                // The entablature spans the outer ring, the cella walls and any column footprint.
                if (ax >= 16 || az >= 26 || wall || col >= 0) b = smoothQuartz();
            } else if (wall) {                                 // cella wall with the south door
                // The door is 5 wide and 9 high, in the south cella wall only.
                boolean door = (dz > 0 && az >= CELLA_Z && ax <= 2 && k <= 9);
                if (!door) b = k == 1 || k == CAPITAL ? smoothQuartz() : quartzBricks();          // band courses
            } else if (col < 0) {
                b = AIR;                                       // open between the columns
            } else if (k == 1 || k == CAPITAL) b = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState(); // base & capital
            else if (col <= 1) b = Blocks.QUARTZ_PILLAR.defaultBlockState();              // shaft
            }
            set(level, box, pos, x, y, z, b);
        }
    }

    /**
     * The pantheon of the older layouts: a round drum with alcoves and windows, an inner colonnade, a ribbed
     * dome with an oculus, and a columned portico to the south with steps down in front.
     */
    private void pantheon(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int dx, int dz) {
        int cy = base();
        double d = Math.sqrt(dx * dx + dz * dz);
        int ax = Math.abs(dx);
        boolean portico = ax <= 11 && dz >= PERISTYLE_Z - 10 && dz <= PERISTYLE_Z + 3;   // the open front
        boolean steps = ax <= 11 && dz == PERISTYLE_Z + 4;                                 // its approach steps
        if (d > PLATFORM && !portico && !steps) return;

        // The pantheon over the halls gets a single brick slab instead of a foundation reaching
        // down into the top hall.
        boolean underground = Math.abs(dx) <= half() && Math.abs(dz) <= half();
        if (!underground) foundation(level, box, pos, x, cy - 1, z, 10);

        if (steps) {                                        // outside-facing steps below the portico floor
            set(level, box, pos, x, cy, z, Blocks.QUARTZ_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));
            // Clears 4 blocks of headroom above the steps.
            for (int y = cy + 1; y <= cy + 4; y++) set(level, box, pos, x, y, z, AIR);
            return;
        }

        if (underground) set(level, box, pos, x, cy - 1, z, Blocks.STONE_BRICKS.defaultBlockState()); // slab over the halls
        set(level, box, pos, x, cy, z, pantheonFloor(dx, dz, d, portico));
        for (int y = cy + 1; y <= cy + TOP; y++) {
            set(level, box, pos, x, y, z, pantheonBlock(dx, dz, d, y - cy, portico));
        }
    }

    /**
     * Fills stone bricks downward from {@code yTop} until it reaches solid, fluid-free ground, at most
     * {@code maxDepth} blocks.
     */
    private void foundation(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int yTop, int z, int maxDepth) {
        for (int y = yTop; y > yTop - maxDepth; y--) {
            if (!box.isInside(x, y, z)) continue;
            BlockState here = level.getBlockState(pos.set(x, y, z));
            // Stops only at solid blocks that hold no fluid, so water and waterlogged blocks are
            // built through.
            boolean solid = here.isSolidRender(level, pos) && here.getFluidState().isEmpty();
            // The top block is always set, even when the ground there is already solid.
            if (y < yTop && solid) return;                  // reached solid ground
            set(level, box, pos, x, y, z, Blocks.STONE_BRICKS.defaultBlockState());
        }
    }

    /** Pantheon floor: checkered portico, brick under the drum, ringed quartz inside. */
    private BlockState pantheonFloor(int dx, int dz, double d, boolean portico) {
        if (portico && d > WALL_OUT) {
            return (dx + dz) % 2 == 0 ? smoothQuartz() : Blocks.POLISHED_DIORITE.defaultBlockState();
        }
        if (d >= WALL_IN) return quartzBricks();                 // under the drum wall
        // Cells whose distance floors to 3, 7, 11 or 15 form the deepslate rings.
        int ring = (int) d;
        return ring % 4 == 3 ? Blocks.POLISHED_DEEPSLATE.defaultBlockState() : smoothQuartz();   // ring pattern
    }

    /**
     * One pantheon block at horizontal distance {@code d} from the center and height {@code h} above the
     * floor: the dome with checkered ribs and an oculus, the drum with alcoves and windows, the inner
     * colonnade and attic, and the portico with its columns and pediment.
     */
    private BlockState pantheonBlock(int dx, int dz, double d, int h, boolean portico) {
        int ax = Math.abs(dx);
        if (h >= ARCHITRAVE && d < WALL_OUT) {                             // the dome
            // The dome is a sphere around the center at height ARCHITRAVE.
            double r = Math.sqrt(d * d + (h - ARCHITRAVE) * (h - ARCHITRAVE));
            // The oculus is about 5 wide and runs straight through the whole dome.
            if (d <= 2.5) return AIR;                                      // oculus
            if (r >= PLATFORM - 4 && r < PLATFORM - 3) {                   // inner shell
                double az = Math.toDegrees(Math.atan2(dz, dx));
                double el = Math.toDegrees(Math.atan2(h - ARCHITRAVE, d));
                // The XOR of 15-degree azimuth bands and 12-degree elevation bands gives a
                // checkerboard of coffers.
                boolean rib = Math.floorMod((int) Math.floor(az / 15), 2) == 0 ^ Math.floorMod((int) Math.floor(el / 12), 2) == 0;
                return rib ? quartzBricks() : smoothQuartz();   // checkered coffers
            }
            if (r >= PLATFORM - 3 && r < PLATFORM - 1.6) return smoothQuartz();      // outer shell
            return AIR;
        }
        if (d >= PLATFORM - 4 && d < PLATFORM - 1.5 && h < ARCHITRAVE) {    // the drum
            // The door is 5 wide and 7 high; at height 7 it narrows to 3 to round the top.
            if (ax <= 2 && dz > 0 && h <= 7 && !(h == 7 && ax == 2)) return AIR;   // entrance
            double az = Math.toDegrees(Math.atan2(dz, dx));
            // The angle to the nearest multiple of 45 degrees, giving 8 alcoves; window works the
            // same way with 22.5 degrees, giving 16 windows.
            double niche = Math.abs(((az + 22.5) % 45 + 45) % 45 - 22.5);
            boolean nicheSide = dz <= 0 || ax > 6;             // no alcove beside the entrance
            // Alcoves are cut only into the inner part of the wall (d < 19.2), so they do not
            // break through the drum.
            if (nicheSide && d < 19.2 && h >= 2 && h <= 6 && niche < 4 && !(h == 6 && niche > 2)) return AIR;   // the 8 alcoves
            double window = Math.abs(((az + 11.25) % 22.5 + 22.5) % 22.5 - 11.25);
            if (h >= 11 && h <= 13 && window < 2.2) return AIR;        // the 16 windows
            if (h == 1 || h == 8) return smoothQuartz();                   // string courses
            if (h == 15) return Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
            return quartzBricks();
        }
        if (d < PLATFORM - 4) {                              // inside the drum
            if (colonnade.contains(key(dx, dz)) && h <= 10) {
                if (h == 1 || h == 10) return Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
                return Blocks.QUARTZ_PILLAR.defaultBlockState();
            }
            if (d >= COLONNADE - 0.5 && h >= 11 && h < ARCHITRAVE) {
                if (h == 11) {                                            // alternating cornice over the colonnade
                    // The +360 turns atan2's -180..180 into 180..540, keeping / 8 % 2
                    // non-negative. This alternates the blocks every 8 degrees.
                    return ((int) Math.toDegrees(Math.atan2(dz, dx)) + 360) / 8 % 2 == 0 ? quartzBricks() : Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
                }
                return smoothQuartz();                                    // attic
            }
            return AIR;
        }
        if (portico) {                                   // portico front
            // Column positions are borrowed from the temple constants: three pairs in the front
            // row and one pair set back.
            boolean column = (dz == TEMPLE_Z - 3 && (ax == 2 || ax == 6 || ax == CELLA_X - 2))
                    || (dz == TEMPLE_Z - 8 && ax == CELLA_X - 2);
            if (column && h <= 11) {
                if (h == 1 || h == 11) return Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
                return Blocks.QUARTZ_PILLAR.defaultBlockState();
            }
            if (h == 12 || h == 13) {        // entablature
                return h == 12 && dz == TEMPLE_Z - 2 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : smoothQuartz();
            }
            // The pediment narrows by one block per level above 14.
            if (h >= 14 && ax <= CELLA_X - 1 - (h - 14)) {   // stepped pediment
                return dz == TEMPLE_Z - 2 && ax < CELLA_X - 1 - (h - 14) ? quartzBricks() : smoothQuartz();
            }
            return AIR;
        }
        return AIR;
    }

    /**
     * A small mausoleum: quartz walls with corner pillars and a door facing the center, under a stepped
     * deepslate roof with a slab eave.
     */
    private void mausoleum(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, int x, int z, int lx, int lz, int[] m) {
        int cy = base();
        // a is 4 on the eave ring and 3 on the wall ring; anything smaller is inside.
        int a = Math.max(Math.abs(lx), Math.abs(lz));          // Chebyshev: 4 = eave ring
        foundation(level, box, pos, x, cy - 1, z, 8);
        set(level, box, pos, x, cy, z, a == 4 ? Blocks.STONE_BRICKS.defaultBlockState() : Blocks.POLISHED_ANDESITE.defaultBlockState());
        // The door faces the tomb center.
        boolean alongX = Math.abs(m[0]) > Math.abs(m[1]);
        int doorSide = alongX ? -Integer.signum(m[0]) : -Integer.signum(m[1]);
        // The door is a 3-wide opening in the wall ring on the center-facing side, 3 high, with
        // the wall continuing above it.
        boolean door = alongX ? lx == doorSide * 3 && Math.abs(lz) <= 1 : lz == doorSide * 3 && Math.abs(lx) <= 1;
        for (int h = 1; h <= 12; h++) {
            BlockState s = AIR;
            if (h <= 5 && a == 3) {
                if (Math.abs(lx) == 3 && Math.abs(lz) == 3) s = Blocks.QUARTZ_PILLAR.defaultBlockState();
                else if (!door || h > 3) s = h == 5 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState();
            } else if (h >= 6 && h <= 9 && a <= 3 - (h - 6)) {
                s = Blocks.DEEPSLATE_TILES.defaultBlockState();
            } else if (h == 6 && a == 4) {
                s = Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState();
            }
            set(level, box, pos, x, cy + h, z, s);
        }
    }
}
