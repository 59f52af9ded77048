package com.zalvoro.colosseum;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.PortcullisBlock;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The Gorvak colosseum: a ring stadium built on a flat foundation, with a sand
 * arena, a podium wall, terraced stands and a quartz-clad facade. Four gates
 * with portcullises and levers lead in, chests hold loot, and Gorvak spawns at
 * the centre of the arena.
 */
public class ColosseumPiece extends StructurePiece {

    // ===================================================================
    // Geometry — radii in blocks from the ring centre. Everything derives
    // from these and the four gate axes below.
    // ===================================================================
    /** Sand pit: the open arena floor. */
    public static final double ARENA = 27.5;
    /** Outer edge of the podium wall around the pit. */
    public static final double PODIUM = 29.5;
    /** Outer rim of the terraced seating. */
    public static final double STANDS = 45.5;
    /** Outer edge of the facade wall. */
    public static final double FACADE = 47.5;
    /** The four gate axes as unit (x, z) steps. */
    private static final int[][] GATES = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    /** Where the portcullis closes the arena mouth — at the pit wall. */
    public static final int PORTCULLIS_AT = 28;
    /** How far the approach paths lie open past the facade. */
    public static final int APPROACH = 54;
    /** Half width of the gate aisles. */
    public static final int GATE_HALF = 2;
    /** Height of the gate openings and the portcullis. */
    public static final int GATE_HEIGHT = 3;

    /** Height of the stand surface at distance d; terracing rises about +1 per
     *  1.18 blocks outward from the podium. */
    public static int standTop(double d) {
        // At the podium edge (d just above 29.5) the top is 5, one above the lip at 4; at d = 45.5
        // it is 4 + ceil(16 * 0.85) = 18, one below FACADE_TOP.
        return 4 + (int) Math.ceil((d - PODIUM) * 0.85);
    }
    /**
     * Depth in blocks below the floor that the foundation may fill down to.
     */
    private static final int FOUNDATION = 14;
    /**
     * Height of the shell above the floor; also the top of the bounding box, so nothing is written
     * higher.
     */
    private static final int CLEAR = 30;
    /**
     * Height of the facade wall; the parapet and campfire deck sit one above it.
     */
    private static final int FACADE_TOP = 19;

    public static final ResourceKey<LootTable> CHAMPION_LOOT =
            chestLoot("colosseum_champion");
    public static final ResourceKey<LootTable> ARMORY_LOOT =
            chestLoot("colosseum_armory");
    public static final ResourceKey<LootTable> TRIBUTE_LOOT =
            chestLoot("colosseum_tribute");

    /**
     * Block just below the arena floor, so the floor itself is placed at center's y.
     */
    private final BlockPos center;
    private final long seed;

    public ColosseumPiece(BlockPos center, long seed) {
        // The box reaches 7 blocks past the facade on every side (x and z from -54 to +54),
        // matching APPROACH so the approach paths fit inside it.
        super(ModStructures.COLOSSEUM_PIECE.get(), 0, new BoundingBox(
                center.getX() - (int) FACADE - 7, center.getY() - FOUNDATION,
                center.getZ() - (int) FACADE - 7,
                center.getX() + (int) FACADE + 7, center.getY() + CLEAR,
                center.getZ() + (int) FACADE + 7));
        this.center = center;
        this.seed = seed;
    }

    /**
     * Rebuilds a saved piece; a missing "Center" falls back to the origin and a missing "Seed" to
     * 0.
     */
    public ColosseumPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.COLOSSEUM_PIECE.get(), tag);
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
    }

    /**
     * Saves the two fields the loading constructor reads back; the keys must stay in step with it.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx,
                                         CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
    }

    private static ResourceKey<LootTable> chestLoot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ZalvoRo.id("chests/" + name));
    }

    // ===================================================================
    // Gate frame — converts a world column into (along-axis, across-axis) so
    // one gate's code serves all four approaches.
    // ===================================================================
    private static int along(int g, int dx, int dz) {
        // Distance along the gate axis: the dot product with the unit step, e.g. gate 1 (0,1) at
        // (dx 3, dz 30) gives 30.
        return dx * GATES[g][0] + dz * GATES[g][1];
    }
    private static int lateral(int g, int dx, int dz) {
        // Signed offset across the axis (the step rotated a quarter turn); for gate 1 at (3, 30)
        // this is -3.
        return -dx * GATES[g][1] + dz * GATES[g][0];
    }
    /** Gate index whose aisle this column lies in (at least 25 blocks out along
     *  the axis and within GATE_HALF across it), or -1 if none. */
    private static int gateOf(int dx, int dz) {
        // Axes are tested in order, so near the centre where aisles could overlap the lower index
        // wins; at 25 or more out, no column passes two gates.
        for (int g = 0; g < GATES.length; g++) {
            if (along(g, dx, dz) >= 25
                    && Math.abs(lateral(g, dx, dz)) <= GATE_HALF) return g;
        }
        return -1;
    }
    /** World (dx,dz) of the point `a` blocks along gate g at `l` across. */
    private static int[] at(int g, int a, int l) {
        // Inverse of along and lateral: at(g, along, lateral) returns the same (dx, dz), e.g.
        // at(1, 30, -3) = (3, 30).
        return new int[] {a * GATES[g][0] - l * GATES[g][1],
                          a * GATES[g][1] + l * GATES[g][0]};
    }

    // ===================================================================
    // Deterministic per-seed hash in [0, 1000), used for block variation.
    // ===================================================================
    private int hash(int x, int z, int salt) {
        // Mixes seed, position and salt with 64-bit constants; the same seed always yields the
        // same blocks, so chunks built at different times agree at their borders.
        long h = seed + x * -7046029254386353131L + z * -4417276706812531889L
                + salt * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h = h ^ (h >>> 31);
        // floorMod keeps the result in [0, 1000) even when h is negative.
        return (int) Math.floorMod(h, 1000L);
    }

    private BlockState wall(int x, int y, int z) {
        // y is folded into x so stacked bricks vary too; salt 2 keeps this apart from the floor
        // hash.
        int h = hash(x * 31 + y, z, 2);
        // About 9% cracked, 7% mossy, 84% plain.
        return h < 90 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : h < 160 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /** Arena floor: a chiseled centre, an andesite ring around it, then mostly
     *  sand mixed with coarse dirt, gravel and red sand. */
    private BlockState arenaGround(int x, int z, double d) {
        if (d <= 0.5) return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        if (d <= 2.5) return Blocks.POLISHED_ANDESITE.defaultBlockState();
        int h = hash(x, z, 1);
        // Thresholds give 70% sand, 15% coarse dirt, 10% gravel, 5% red sand.
        return h < 700 ? Blocks.SAND.defaultBlockState()
                : h < 850 ? Blocks.COARSE_DIRT.defaultBlockState()
                : h < 950 ? Blocks.GRAVEL.defaultBlockState()
                : Blocks.RED_SAND.defaultBlockState();
    }

    // ===================================================================
    // The shell — one block per (column, height), chosen by radial band.
    // Air is written explicitly, so terrain inside the ring is cleared.
    // ===================================================================
    private BlockState blockAt(int x, int z, int dx, int dz, double d, int h) {
        // Bands are tested inside out, so order matters: the arena check must come before the gate
        // opening.
        int g = gateOf(dx, dz);
        if (d <= ARENA) return Blocks.AIR.defaultBlockState();
        // Gate openings through the podium and stands, from the portcullis out.
        if (g >= 0 && along(g, dx, dz) >= PORTCULLIS_AT && h <= GATE_HEIGHT) {
            return Blocks.AIR.defaultBlockState();
        }
        int y = center.getY() + h;
        if (d <= PODIUM) {
            // Heights 1 to 3 of the podium form the pit wall facing the arena.
            if (h <= 3) return wall(x, y, z);
            // The lip the terraces step from.
            if (h == 4) return Blocks.POLISHED_ANDESITE.defaultBlockState();
            return Blocks.AIR.defaultBlockState();
        }
        if (d <= STANDS) {
            int top = standTop(d);
            if (h < top) return wall(x, y, z);
            if (h == top) return Blocks.SMOOTH_STONE.defaultBlockState();
            return Blocks.AIR.defaultBlockState();
        }
        if (d <= FACADE) {
            // Facade: quartz pilasters on the outer face in every 9 degree bay,
            // with window openings between them.
            double theta = java.lang.Math.toDegrees(java.lang.Math.atan2(dz, dx));
            // off is the angle in degrees from the nearest multiple of 9, in [0, 4.5]; values of
            // 3.6 or more (bay edges) become pilasters and under 2.0 become windows.
            double off = java.lang.Math.abs(theta - 9.0 * java.lang.Math.round(theta / 9.0));
            // Only the outermost block of the two-block facade band carries pilasters, windows and
            // parapet.
            boolean outer = d > FACADE - 1;
            if (h <= FACADE_TOP) {
                if (outer && off >= 3.6) { // framing — pilasters
                    boolean capital = h == 1 || h == FACADE_TOP || h == 5
                        || h == 10 || h == 15;
                    return capital ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState()
                        : Blocks.QUARTZ_PILLAR.defaultBlockState();
                }
                // Window openings in three storeys, centred in each bay.
                if (outer && off < 2.0 && ((h >= 2 && h <= 4)
                        || (h >= 7 && h <= 9) || (h >= 12 && h <= 14))) {
                    return Blocks.AIR.defaultBlockState();
                }
                return wall(x, y, z);
            }
            // Parapet — crenellated wall along the top of the outer face.
            if (h == FACADE_TOP + 1 && outer
                    && java.lang.Math.floorMod((int)java.lang.Math.floor(theta / 4.0), 2) == 0) {
                return Blocks.STONE_BRICK_WALL.defaultBlockState();
            }
            return Blocks.AIR.defaultBlockState();
        }
        // Outside the facade (the approach paths) everything is air.
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();

        // 1) Shell over every column of the piece box.
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                int dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                int g = gateOf(dx, dz);
                boolean approach = g >= 0 && d > FACADE
                        && along(g, dx, dz) <= APPROACH;
                // Columns beyond the facade are skipped unless they lie on an approach path out to
                // APPROACH blocks.
                if (d > FACADE && !approach) continue;

                // Foundation: fill replaceable blocks below the floor with stone,
                // stopping at the first solid block.
                for (int y = fy - 1; y > fy - FOUNDATION; y--) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Stops at the first block that is not replaceable or at the box edge, so the
                    // fill never overwrites solid ground.
                    if (!box.isInside(p) || !replaceable(level.getBlockState(p))) break;
                    level.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
                }

                BlockState floor = d <= ARENA ? arenaGround(x, z, d)
                        : g >= 0 ? (hash(x, z, 3) < 300
                                ? Blocks.COBBLESTONE.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState())
                        : Blocks.STONE_BRICKS.defaultBlockState();
                put(level, box, x, fy, z, floor);
                // Approach columns are cleared only 8 blocks high, not the full CLEAR height.
                int top = approach ? 8 : CLEAR;
                for (int h = 1; h <= top; h++) {
                    put(level, box, x, fy + h, z, blockAt(x, z, dx, dz, d, h));
                }
            }
        }

        // 2) Gates and decoration.
        for (int g = 0; g < GATES.length; g++) gate(level, box, g);
        decor(level, box);

        // 3) The boss.
        BlockPos spawn = center.above();
        // postProcess runs once per chunk with a clipped box, so this guard makes only the chunk
        // holding the centre spawn the boss.
        if (box.isInside(spawn)) {
            GorvakEntity gorvak = ModEntities.GORVAK.get().create(level.getLevel());
            if (gorvak != null) {
                // Yaw comes from the seed, so it is repeatable for a given structure.
                gorvak.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                        Math.floorMod(seed, 360L), 0);
                gorvak.finalizeSpawn(level, level.getCurrentDifficultyAt(spawn),
                        MobSpawnType.STRUCTURE, null);
                level.addFreshEntityWithPassengers(gorvak);
            }
        }
    }

    private void gate(WorldGenLevel level, BoundingBox box, int g) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        // Portcullis across the mouth, connected along the gate's width.
        boolean alongX = GATES[g][0] != 0;
        // The bars connect to their neighbours across the aisle: north/south when the gate runs
        // along x, east/west otherwise.
        BlockState bars = ModBlocks.PORTCULLIS.get().defaultBlockState()
                .setValue(alongX ? PortcullisBlock.NORTH : PortcullisBlock.EAST, true)
                .setValue(alongX ? PortcullisBlock.SOUTH : PortcullisBlock.WEST, true);
        for (int l = -GATE_HALF; l <= GATE_HALF; l++) {
            int[] p = at(g, PORTCULLIS_AT, l);
            for (int h = 1; h <= GATE_HEIGHT; h++) {
                put(level, box, cx + p[0], fy + h, cz + p[1], bars.setValue(
                        PortcullisBlock.ROLE, h == 1 ? PortcullisBlock.Role.EDGE
                                : PortcullisBlock.Role.FULL));
            }
        }
        // — quartz frame around the outer opening in the facade —
        int exit = (int) Math.floor(FACADE);
        // Spans one block past the aisle on each side: side posts at |l| = 3 and a lintel above
        // the whole width.
        for (int l = -GATE_HALF - 1; l <= GATE_HALF + 1; l++) {
            int[] p = at(g, exit, l);
            if (Math.abs(l) == GATE_HALF + 1) {
                for (int h = 1; h <= GATE_HEIGHT; h++) {
                    put(level, box, cx + p[0], fy + h, cz + p[1], Blocks.QUARTZ_PILLAR.defaultBlockState());
                }
            }
            put(level, box, cx + p[0], fy + GATE_HEIGHT + 1, cz + p[1],
                    Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        }
        // — hanging lanterns along the gate passage —
        for (int a : new int[] {32, 36, 40, 44}) {
            int[] p = at(g, a, 0);
            put(level, box, cx + p[0], fy + 3, cz + p[1],
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }

        // — an armory chest in a niche cut into the passage wall, one block
        // beside the aisle, facing into it. —
        int[] side0 = at(g, 0, 1);
        // Lateral -3 is one block past the aisle edge; the block above is cleared so the chest can
        // open.
        int[] niche = at(g, 38, -3);
        put(level, box, cx + niche[0], fy + 2, cz + niche[1], Blocks.AIR.defaultBlockState());
        chest(level, box, new BlockPos(cx + niche[0], fy + 1, cz + niche[1]),
                Direction.fromDelta(side0[0], 0, side0[1]), ARMORY_LOOT);
        // Two levers per gate: one in the passage just outside the portcullis,
        // one on the arena side of the pit wall.
        Direction outward = Direction.fromDelta(GATES[g][0], 0, GATES[g][1]);
        int[] sideStep = at(g, 0, 1);
        Direction side = Direction.fromDelta(sideStep[0], 0, sideStep[1]);
        // — outer lever on the passage side wall —
        int[] outer = at(g, PORTCULLIS_AT + 1, GATE_HALF);
        put(level, box, cx + outer[0], fy + 2, cz + outer[1], lever(side.getOpposite()));
        // — inner lever on the pit wall beside the mouth, facing the arena —
        int[] inner = at(g, 27, 3);
        put(level, box, cx + inner[0], fy + 2, cz + inner[1], lever(outward.getOpposite()));
    }

    private static BlockState lever(Direction facing) {
        return Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.WALL)
                .setValue(LeverBlock.FACING, facing)
                .setValue(LeverBlock.POWERED, false);
    }

    private void decor(WorldGenLevel level, BoundingBox box) {
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();

        // — 24 lanterns on the podium lip, spaced 15° apart —
        for (int k = 0; k < 24; k++) {
            double a = Math.toRadians(7.5 + 15 * k);
            // Radius 28.5 puts the lanterns on the podium lip; y fy + 5 stands on the lip at
            // height 4.
            int x = cx + (int)Math.round(Math.cos(a) * (ARENA + 1));
            int z = cz + (int)Math.round(Math.sin(a) * (ARENA + 1));
            put(level, box, x, fy + 5, z, Blocks.LANTERN.defaultBlockState());
        }

        // — 16 campfires on top of the facade wall —
        int deckY = FACADE_TOP + 1;
        for (int k = 0; k < 16; k++) {
            double a = Math.toRadians(11.25 + 22.5 * k);
            int x = cx + (int)Math.round(Math.cos(a) * (FACADE - 1));
            int z = cz + (int)Math.round(Math.sin(a) * (FACADE - 1));
            put(level, box, x, fy + deckY, z, Blocks.CAMPFIRE.defaultBlockState());
        }

        // — the tribute chest on the stands at 225°, facing the arena —
        double a = Math.toRadians(225);
        int tx = (int)Math.round(Math.cos(a) * 38), tz = (int)Math.round(Math.sin(a) * 38);
        Direction facing = Direction.getNearest(-tx, 0, -tz);
        // Placed on the terrace at radius 40.5 one above the stand surface there; facing comes
        // from radius 38 on the same bearing, pointing towards the centre.
        int bx = (int)Math.round(Math.cos(a) * 40.5), bz = (int)Math.round(Math.sin(a) * 40.5);
        chest(level, box, new BlockPos(cx + bx,
                fy + standTop(Math.sqrt(bx * bx + bz * bz)) + 1, cz + bz),
                facing, TRIBUTE_LOOT);

        // — two champion chests on the arena floor at 45° and 225°, facing
        // the centre —
        for (int deg : new int[] {45, 225}) {
            double r = Math.toRadians(deg);
            // Radius 26 keeps the chests just inside the arena edge at 27.5.
            int x = (int)Math.round(Math.cos(r) * 26), z = (int)Math.round(Math.sin(r) * 26);
            chest(level, box, new BlockPos(cx + x, fy + 1, cz + z),
                    Direction.getNearest(-x, 0, -z), CHAMPION_LOOT);
        }
    }

    private void chest(WorldGenLevel level, BoundingBox box, BlockPos pos,
                       Direction facing, ResourceKey<LootTable> loot) {
        // Only the chunk holding the position places the chest, so it is made once.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 2);
        RandomizableContainer.setBlockEntityLootTable(level,
                RandomSource.create(seed ^ pos.asLong()), pos, loot);
    }

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                            BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Writes outside the current chunk's box are dropped; each chunk places only its own part.
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }

    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }
}
