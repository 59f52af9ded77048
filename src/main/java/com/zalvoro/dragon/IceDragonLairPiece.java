package com.zalvoro.dragon;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.GoldCoinPileBlock;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.MountainEntrance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/** An ice dragon's lair: an arched cave mouth, a descending tunnel and an ellipsoid frozen hall holding coin mounds,
 *  loot chests and dragons. The lord variant houses a single White Dragon King over a richer hoard. Older saves keep
 *  the legacy dimensions; new lairs use the wide layout. */
public class IceDragonLairPiece extends StructurePiece {
    /**
     * Loot table for ordinary lairs. The lord variant uses KING_HOARD_LOOT instead.
     */
    public static final ResourceKey<LootTable> HOARD_LOOT = ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/ice_dragon_lair"));
    public static final ResourceKey<LootTable> KING_HOARD_LOOT = ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/white_dragon_hoard"));

    /**
     * All offsets are dungeon-local (u right, v into the mountain). a, b and c are the hall radii
     * along u, y and v, centred at v = hallV and drop blocks below the mouth. The floor sits
     * another floor blocks lower. mounds hold {u, v, radius}, dragons and chests hold {u, v}.
     */
    public record Dims(int tunnelV1, int tunnelHalf, int tunnelHeight,
                       int slopeNum, int slopeDen, int hallV,
                       int a, int b, int c,
                       int drop, int floor,
                       int[][] mounds, int[][] dragons, int[][] chests) {}

    /**
     * The slope ends exactly at hall floor level: 56 * 1 / 2 = 28 = drop 20 + floor 8.
     */
    private static final Dims LEGACY = new Dims(56, 3, 7, 1, 2, 83, 27, 11, 26, 20, 8,
            new int[][] {{0, 85, 8}, {-11, 75, 6}, {11, 93, 6}},
            new int[][] {{0, 76}, {-14, 86}, {13, 80}, {-4, 95}, {10, 94}},
            new int[][] {{-8, 91}, {9, 73}, {-16, 81}, {15, 88}, {2, 97}, {-3, 69}});

    /**
     * Same rule as LEGACY: 44 * 2 / 3 = 29 (integer division) = drop 19 + floor 10. Changing one
     * of these values means re-balancing the others, or the tunnel meets the hall above or below
     * its floor.
     */
    public static final Dims WIDE = new Dims(44, 5, 10, 2, 3, 74, 34, 14, 31, 19, 10,
            new int[][] {{0, 76, 8}, {-13, 64, 6}, {13, 86, 6}},
            new int[][] {{0, 65}, {-17, 77}, {16, 70}, {-5, 89}, {12, 87}},
            new int[][] {{-10, 84}, {11, 62}, {-19, 72}, {18, 80}, {2, 91}, {-4, 57}});

    /**
     * Layout written by new pieces. Layout 2 or above selects WIDE, and layout 3 or above adds the
     * mantle and apron passes in postProcess.
     */
    public static final int LAYOUT = 3;

    private final BlockPos mouth;
    private final Direction into;
    private final long seed;
    private final int layout;
    private final Dims d;
    private final boolean lord;

    public IceDragonLairPiece(BlockPos mouth, Direction into, long seed, boolean lord) {
        // The box is always sized for WIDE, because new pieces always use WIDE. Loaded pieces take
        // their box from the tag instead.
        super(ModStructures.ICE_DRAGON_LAIR_PIECE.get(), 0, bounds(mouth, into, WIDE));
        this.mouth = mouth;
        this.into = into;
        this.seed = seed;
        this.layout = LAYOUT;
        this.d = WIDE;
        this.lord = lord;
    }

    public IceDragonLairPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.ICE_DRAGON_LAIR_PIECE.get(), tag);
        this.mouth = NbtUtils.readBlockPos(tag, "Mouth").orElse(BlockPos.ZERO);
        this.into = Direction.from2DDataValue(tag.getInt("Into"));
        this.seed = tag.getLong("Seed");
        // Saves without a layout predate the wide hall and keep the legacy dimensions.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
        // The saved layout number, not the class constant, picks the dimensions, so a reload
        // rebuilds the same shape.
        this.d = layout >= 2 ? WIDE : LEGACY;
        this.lord = tag.getBoolean("Lord");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Mouth", NbtUtils.writeBlockPos(mouth));
        tag.putInt("Into", into.get2DDataValue());
        tag.putLong("Seed", seed);
        // Written even for legacy pieces, so their layout number stays the same across saves.
        tag.putInt("Layout", layout);
        tag.putBoolean("Lord", lord);
    }

    private static BoundingBox bounds(BlockPos mouth, Direction into, Dims d) {
        Direction right = into.getClockWise();
        // Covers the apron in front of the mouth, the tunnel and the hall, with a small margin.
        int u0 = -d.a() - 4;
        int u1 = d.a() + 4;
        int v0 = -8;
        // The far end reaches the back of the hall (hallV + c) plus margin. The near end v0 = -8
        // covers the apron and threshold at v = -6.
        int v1 = d.hallV() + d.c() + 4;
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // Rotating the four local corners and taking the min/max gives an axis-aligned box for any
        // of the four directions.
        for (int[] c : new int[][]{{u0, v0}, {u1, v0}, {u0, v1}, {u1, v1}}) {
            int x = mouth.getX() + c[0] * right.getStepX() + c[1] * into.getStepX();
            int z = mouth.getZ() + c[0] * right.getStepZ() + c[1] * into.getStepZ();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }
        // The bottom goes below the hall's lowest point (centre minus b). The top is at least 12
        // above the mouth so the arch spikes and mantle fit.
        return new BoundingBox(minX, mouth.getY() - d.drop() - d.b() - 4, minZ, maxX,
                mouth.getY() + Math.max(12, d.tunnelHeight() + 6), maxZ);
    }

    /** Dungeon-local {u (right), y, v (into the mountain, negative = outside the mouth)} to world. */
    private BlockPos pos(int u, int y, int v) {
        Direction r = into.getClockWise();
        return new BlockPos(mouth.getX() + u * r.getStepX() + v * into.getStepX(), y,
                mouth.getZ() + u * r.getStepZ() + v * into.getStepZ());
    }

    private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState state) {
        BlockPos p = pos(u, y, v);
        if (!box.isInside(p)) return;
        // Flag 2 sends the change to clients without neighbour updates. Writes outside the chunk's
        // box are dropped, so each chunk builds only its own share.
        level.setBlock(p, state, 2);
    }

    /** Deterministic per-block roll in [0, 1000), so every chunk agrees on the materials of its shared half. */
    private int hash(int u, int y, int v) {
        // Mixes only the piece seed and coordinates, never the world random. Two chunks sharing a
        // block therefore always pick the same material.
        long h = seed + u * -7046029254386353131L + v * -4417276706812531889L + y * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h = h ^ (h >>> 31);
        // floorMod keeps the result non-negative even when h is negative, so callers can compare
        // against thresholds and take % safely.
        return (int) Math.floorMod(h, 1000L);
    }

    private static BlockState st(Block b) {
        return b.defaultBlockState();
    }

    // ── Materials: frosted cave ─────────────────────────────────────────────────

    private BlockState wall(int u, int y, int v) {
        int h = hash(u, y, v);
        if (h < 380) return st(Blocks.PACKED_ICE);
        if (h < 600) return st(Blocks.SNOW_BLOCK);
        if (h < 800) return st(Blocks.STONE);
        if (h < 900) return st(Blocks.BLUE_ICE);
        if (h < 975) return st(Blocks.DEEPSLATE);
        return st(Blocks.SEA_LANTERN);
    }

    private BlockState floor(int u, int v) {
        // y = -1 gives the floor its own roll, independent of wall blocks at the same u, v.
        int h = hash(u, -1, v);
        if (h < 450) return st(Blocks.SNOW_BLOCK);
        if (h < 750) return st(Blocks.PACKED_ICE);
        if (h < 900) return st(Blocks.STONE);
        return st(Blocks.BLUE_ICE);
    }

    // ── Shape ───────────────────────────────────────────────────────────────────

    private int hallCenterY() {
        return mouth.getY() - d.drop();
    }

    private int floorY() {
        return hallCenterY() - d.floor();
    }

    /** Depth of the tunnel floor below the mouth: descends at slopeNum/slopeDen up to tunnelV1, then runs level. */
    public static int tunnelDrop(Dims d, int v) {
        // Clamped to [0, tunnelV1]. With WIDE, v = 30 gives 30 * 2 / 3 = 20, and any v of 44 or
        // more gives 29.
        return Math.max(0, Math.min(d.tunnelV1(), v)) * d.slopeNum() / d.slopeDen();
    }

    private int tunnelFloor(int v) {
        return mouth.getY() - tunnelDrop(d, v);
    }

    private boolean inTunnel(int u, int y, int v) {
        // Only v >= 1 counts, so the mouth row and the apron are never treated as tunnel.
        return v >= 1 && Math.abs(u) <= d.tunnelHalf() && y >= tunnelFloor(v) && y < tunnelFloor(v) + d.tunnelHeight();
    }

    /** Inside the ellipsoid hall, with its radii grown (or shrunk, if negative) by inflate. */
    private boolean inHall(int u, int y, int v, double inflate) {
        double a = d.a() + inflate;
        double b = d.b() + inflate;
        double c = d.c() + inflate;
        double du = u / a;
        double dy = (y - hallCenterY()) / b;
        double dv = (v - d.hallV()) / c;
        return du * du + dy * dy + dv * dv <= 1.0;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Legacy and layout-2 pieces skip these passes so already-generated lairs are not altered
        // by later chunks.
        if (layout >= 3) {
            mantle(level, box);
            apron(level, box);
        }
        mouthArch(level, box);
        tunnel(level, box);
        hall(level, box);
        hoard(level, box);
        dragons(level, box);
    }

    /** Covers the descending tunnel with a snow and rock mantle above its roof, leaving the mouth itself open. */
    private void mantle(WorldGenLevel level, BoundingBox box) {
        int gy = mouth.getY();
        int mouthHalf = d.tunnelHalf() + 3;
        int half = d.tunnelHalf() + 4;
        // The area spans u from -(half + 20) to half + 20 and v from 0 to tunnelV1. gy - 16 is
        // passed along with these bounds.
        MountainEntrance.mantle(level, box, mouth, into, -(half + 20), half + 20, 0, d.tunnelV1(), gy - 16,
                (u, v) -> {
                    int au = Math.abs(u);
                    // Integer.MIN_VALUE marks the open mouth cells at v = 0, so nothing is built
                    // there.
                    if (v == 0 && au <= mouthHalf) return Integer.MIN_VALUE;
                    // The roof sits 4 above the tunnel ceiling and drops one block for each block
                    // beyond half from the centre line.
                    return tunnelFloor(v) + d.tunnelHeight() + 4 - Math.max(0, au - half);
                },
                (u, y, v) -> {
                    int h = hash(u, y, v);
                    return h < 450 ? st(Blocks.SNOW_BLOCK) : h < 800 ? st(Blocks.STONE) : st(Blocks.PACKED_ICE);
                });
    }

    /** Clears the space in front of the mouth and fills any gaps beneath it down to solid ground. */
    private void apron(WorldGenLevel level, BoundingBox box) {
        int gy = mouth.getY();
        for (int v = -6; v <= -1; v++) {
            for (int u = -d.tunnelHalf() - 3; u <= d.tunnelHalf() + 3; u++) {
                // Clearance shrinks one block per step outward. With WIDE, v = -1 clears up to gy
                // + 12 and v = -6 up to gy + 7.
                int clear = gy + d.tunnelHeight() + 2 - (-v - 1);
                for (int y = gy + 1; y <= clear; y++) set(level, box, u, y, v, st(Blocks.AIR));
                // Fills from gy down for at most 7 blocks, stopping at the first solid,
                // non-replaceable, fluid-free block or at the box edge.
                for (int y = gy; y > gy - 7; y--) {
                    BlockPos p = pos(u, y, v);
                    if (!box.isInside(p)) break;
                    BlockState s = level.getBlockState(p);
                    // Fluid blocks count as gaps and are filled too.
                    if (!s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty()) break;
                    level.setBlock(p, y == gy ? st(Blocks.SNOW_BLOCK)
                            : hash(u, y, v) < 500 ? st(Blocks.STONE) : st(Blocks.PACKED_ICE), 2);
                }
            }
        }
    }

    /** The doorway: an ice arch at the mountain face, with bones and ice on the threshold. */
    private void mouthArch(WorldGenLevel level, BoundingBox box) {
        int gy = mouth.getY();
        // Covers v = -6 to 2. tunnel() starts at v = 3, so the two passes meet without overlap.
        for (int v = -6; v <= 2; v++) {
            // Inside the mouth the floor follows the slope, and outside it stays at the mouth
            // height.
            int fy = v >= 0 ? tunnelFloor(v) : gy;
            for (int u = -d.tunnelHalf() - 3; u <= d.tunnelHalf() + 3; u++) {
                boolean inside = Math.abs(u) <= d.tunnelHalf() && v >= 0;
                for (int y = fy; y <= fy + d.tunnelHeight() + 3; y++) {
                    int dy = y - fy;
                    // Air inside. Rows at v >= 0 get an ice frame from the side columns at
                    // tunnelHalf + 1, the lintel at tunnelHeight, and a cap three wide one row
                    // above it.
                    if (inside && dy < d.tunnelHeight()) {
                        set(level, box, u, y, v, st(Blocks.AIR));
                    } else if (v >= 0 && (Math.abs(u) == d.tunnelHalf() + 1
                            || dy == d.tunnelHeight() || (dy == d.tunnelHeight() + 1 && Math.abs(u) <= 1))) {
                        set(level, box, u, y, v, hash(u, y, v) < 500 ? st(Blocks.PACKED_ICE) : st(Blocks.BLUE_ICE));
                    }
                }
                // Scattered bones and ice on the threshold outside the mouth.
                if (v < 0 && Math.abs(u) <= d.tunnelHalf() + 2) {
                    // Layer 7 keeps these rolls separate from the other hash users: 12% bones, 8%
                    // ice, 6% ice with blue ice on top.
                    int h = hash(u, 7, v);
                    if (h < 120) set(level, box, u, gy, v, st(Blocks.BONE_BLOCK));
                    else if (h < 200) set(level, box, u, gy, v, st(Blocks.PACKED_ICE));
                    else if (h < 260) {
                        set(level, box, u, gy, v, st(Blocks.PACKED_ICE));
                        set(level, box, u, gy + 1, v, st(Blocks.BLUE_ICE));
                    }
                }
            }
        }
        // Ice spikes rising along the top of the arch.
        for (int u = -d.tunnelHalf() - 1; u <= d.tunnelHalf() + 1; u += 2) {
            // Spike heights are 1 to 3, placed on every second column above the lintel.
            int h = 1 + hash(u, 99, 0) % 3;
            for (int i = 0; i < h; i++) set(level, box, u, gy + d.tunnelHeight() + 1 + i, 0, st(Blocks.BLUE_ICE));
        }
    }

    /** The descending tunnel from the mouth to the hall. */
    private void tunnel(WorldGenLevel level, BoundingBox box) {
        for (int v = 3; v <= d.hallV(); v++) {
            int fy = tunnelFloor(v);
            for (int u = -d.tunnelHalf() - 1; u <= d.tunnelHalf() + 1; u++) {
                for (int y = fy - 1; y <= fy + d.tunnelHeight() + 1; y++) {
                    boolean inside = Math.abs(u) <= d.tunnelHalf() && y >= fy && y < fy + d.tunnelHeight();
                    // Cells inside the room are left to hall(). Otherwise the tunnel walls would
                    // cut into it.
                    if (inHall(u, y, v, 0.0)) continue; // the hall carves its own interior
                    // Past the slope, the hall's shell is left to the hall except where the tunnel passes through.
                    if (v > d.tunnelV1() + 2 && !inside && inHall(u, y, v, 2.5) && !inTunnel(u, y, v)) continue;
                    if (inside) set(level, box, u, y, v, st(Blocks.AIR));
                    else set(level, box, u, y, v, y < fy ? floor(u, v) : wall(u, y, v));
                }
            }
        }
    }

    /** The great chamber: an ellipsoid room with a frozen floor, a shell of ice and rock around it,
     *  scattered ice pillars and icicles. */
    private void hall(WorldGenLevel level, BoundingBox box) {
        int cy = hallCenterY();
        int fy = floorY();
        // Scans the hall's extent plus 3, which covers the 2.5 shell.
        for (int v = d.hallV() - d.c() - 3; v <= d.hallV() + d.c() + 3; v++) {
            for (int u = -d.a() - 3; u <= d.a() + 3; u++) {
                boolean anyInside = false;
                for (int y = cy - d.b() - 3; y <= cy + d.b() + 3; y++) {
                    if (inHall(u, y, v, 0.0)) {
                        anyInside = true;
                        if (y < fy) {
                            set(level, box, u, y, v, floor(u, v));
                        } else {
                            set(level, box, u, y, v, st(Blocks.AIR));
                        }
                    } else if (inHall(u, y, v, 2.5) && !inTunnel(u, y, v)) {
                        set(level, box, u, y, v, y < fy ? floor(u, v) : wall(u, y, v));
                    }
                }
                // Decorations need a floor cell at this column. hash layer 5 is shared by the
                // columns and icicles, so both are rare and never stack.
                if (anyInside && inHall(u, fy, v, 0.0)) {
                    int h = hash(u, 5, v);
                    // Cover columns, kept clear of the coin mounds, the dragon nests, and the entrance lane.
                    boolean nearMound = false;
                    // Mound clearance is the mound radius plus 2, and nest clearance is a radius
                    // of 5 (25 squared).
                    for (int[] m : d.mounds()) nearMound |= (u - m[0]) * (u - m[0]) + (v - m[1]) * (v - m[1]) <= (m[2] + 2) * (m[2] + 2);
                    for (int[] dr : d.dragons()) nearMound |= (u - dr[0]) * (u - dr[0]) + (v - dr[1]) * (v - dr[1]) <= 25;
                    boolean entrance = Math.abs(u) <= d.tunnelHalf() + 2 && v < d.hallV() - 6;
                    // Excludes a diamond of radius 12 around the hall centre. h < 22 means about a
                    // 2.2% chance per cell, with heights of 2 to 5.
                    if (!nearMound && !entrance && Math.abs(u) + Math.abs(v - d.hallV()) > 12 && h < 22) {
                        int height = 2 + h % 4;
                        for (int i = 0; i < height; i++) {
                            set(level, box, u, fy + i, v, i == height - 1 ? st(Blocks.BLUE_ICE) : st(Blocks.PACKED_ICE));
                        }
                    }
                    // Icicles hanging from the dome.
                    if (h > 975) {
                        int top = cy + d.b();
                        while (top > fy && !inHall(u, top, v, 0.0)) top--;
                        int len = 1 + h % 3;
                        for (int i = 0; i < len; i++) {
                            set(level, box, u, top - i, v, i == len - 1 ? st(Blocks.BLUE_ICE) : st(Blocks.PACKED_ICE));
                        }
                    }
                }
            }
        }
    }

    /** Coin mounds and scattered coins on the hall floor, then the loot chests. */
    private void hoard(WorldGenLevel level, BoundingBox box) {
        int fy = floorY();
        // Each mound is a dome of coin layers, highest at its centre.
        for (int v = d.hallV() - d.c(); v <= d.hallV() + d.c(); v++) {
            for (int u = -d.a(); u <= d.a(); u++) {
                // Shrinking by 1.5 keeps coins off cells that border the curved wall.
                if (!inHall(u, fy, v, -1.5)) continue; // keep clear of the hall's edge
                int layers = 0;
                for (int[] m : d.mounds()) {
                    // Within this loop d is the distance to the mound centre, not the dimensions.
                    double d = Math.sqrt((u - m[0]) * (u - m[0]) + (v - m[1]) * (v - m[1]));
                    double r = lord ? m[2] + 3 : m[2];
                    // A dome profile: 8 at the centre, falling to 0 at the rim, with a jitter of
                    // -1 or 0. A lord's mounds are 3 wider.
                    if (d <= r) layers = Math.max(layers, (int) Math.round(8.0 * Math.sqrt(1.0 - (d / r) * (d / r)))
                            + hash(u, 3, v) % 2 - 1);
                }
                // Loose coins scattered between the mounds.
                if (layers == 0 && hash(u, 4, v) < (lord ? 300 : 120)) layers = 1 + hash(u, 6, v) % (lord ? 5 : 3);
                layers = Math.min(8, layers);
                if (layers > 0) {
                    BlockPos p = pos(u, fy, v);
                    // Coins only go into air with something under them. Pillars placed earlier in
                    // hall() block them.
                    if (!box.isInside(p) || !level.getBlockState(p).isAir()) continue;
                    BlockState below = level.getBlockState(p.below());
                    if (below.isAir()) continue;
                    level.setBlock(p, ModBlocks.GOLD_COIN_PILE.get().defaultBlockState()
                            .setValue(GoldCoinPileBlock.LAYERS, layers), 2);
                }
            }
        }
        // Chests facing the entrance, each seeded from its own position for stable loot rolls.
        List<int[]> chests = new ArrayList<>(List.of(d.chests()));
        // The lord's keep also puts chests at the nests its lone dragon leaves empty.
        if (lord) for (int i = 1; i < d.dragons().length; i++) chests.add(d.dragons()[i]);
        for (int[] c : chests) {
            BlockPos p = pos(c[0], fy, c[1]);
            if (!box.isInside(p)) continue;
            // Chests replace any coins on their cell.
            level.setBlock(p, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, into.getOpposite()), 2);
            // Java precedence makes this seed ^ (c[0] * 31 + c[1]). The same chest position always
            // rolls the same loot.
            RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed ^ (c[0] * 31L) + c[1]), p,
                    lord ? KING_HOARD_LOOT : HOARD_LOOT);
        }
    }

    /** Dragons at their nests, roughly facing the entrance. */
    private void dragons(WorldGenLevel level, BoundingBox box) {
        // Ordinary lairs get 3 to 5 dragons. The loop also caps this at the number of nests.
        int count = lord ? 1 : 3 + (int) Math.floorMod(seed >>> 7, 3L);
        int fy = floorY();
        for (int i = 0; i < count && i < d.dragons().length; i++) {
            BlockPos p = pos(d.dragons()[i][0], fy, d.dragons()[i][1]);
            // Each dragon is spawned only by the chunk whose box holds its nest, so it appears
            // once.
            if (!box.isInside(p)) continue;
            BeastEntity dragon = lord
                    ? new WhiteDragonKingEntity(ModEntities.WHITE_DRAGON_KING.get(), level.getLevel())
                    : new BeastEntity(ModEntities.ICE_DRAGON.get(), level.getLevel());
            // Faces out of the lair, with an offset between -45 and +44 degrees.
            float yaw = into.getOpposite().toYRot() + (hash(i, 8, i) % 90) - 45f;
            dragon.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0f);
            dragon.setYBodyRot(yaw);
            dragon.setYHeadRot(yaw);
            dragon.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null);
            // Keeps the dragons from despawning when players are far away.
            dragon.setPersistenceRequired();
            level.addFreshEntityWithPassengers(dragon);
        }
    }
}
