package com.zalvoro.human.village;

import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.worldgen.VillageLoot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Human settlement, legacy build:
 *
 *   - paved plaza at the center with a well and four merchant stalls;
 *   - castle to the north with a gate passage, corner watchtowers with ladders,
 *     a practice ground, a barracks corner and a keep;
 *   - keep interior with the lord's throne, a bookshelf corner and a treasure chest;
 *   - houses on randomly chosen lots, each with a bed, crafting table and storage barrel;
 *   - two crop fields with irrigation channels and log borders;
 *   - dirt paths from each house toward the plaza;
 *   - the lord in the keep, four merchants on the plaza, guards, a priest and two mages.
 *
 * The layout is seeded so each village differs.
 */
final class HumanVillageLegacy {

    /**
     * The furthest placed offsets shown are the castle terrace and towers at z -32 and the fields
     * at x ±28, all within this radius.
     */
    static final int RADIUS = 34;

    // — map (north = -Z), offsets relative to the village center —
    private static final int CX0 = -9, CX1 = 9, CZ0 = -30, CZ1 = -12;   // castle bounds
    /**
     * The keep sits inside the castle bounds, with its south doorway at KZ1 = -20, eight blocks
     * north of the gate at CZ1 = -12.
     */
    private static final int KX0 = -5, KX1 = 5, KZ0 = -28, KZ1 = -20;   // keep bounds
    private static final int PX0 = -7, PX1 = 7, PZ0 = -5, PZ1 = 9;      // plaza bounds

    // seven house slots, relative to the center
    private static final int[][] HOUSE_SLOTS = {
            {-18,  0}, {18,  0},
            {-14, 17}, {0, 21}, {14, 17},
            {-21,-14}, {21,-14},
    };
    /**
     * Each door faces the path segment of the same index in HOUSE_PATHS, so these three arrays
     * must stay index-aligned with HOUSE_SLOTS.
     */
    private static final Direction[] HOUSE_DOORS = {
            Direction.EAST, Direction.WEST,
            Direction.NORTH, Direction.NORTH, Direction.NORTH,
            Direction.EAST, Direction.WEST,
    };
    // path segments from each house door toward the plaza edges
    private static final int[][][] HOUSE_PATHS = {
            {{-14, 0, -8, 0}},                                  // -> west edge
            {{14, 0, 8, 0}},                                    // -> east edge
            {{-14, 13, -14, 10}, {-14, 10, -7, 10}},            // -> west edge
            {{0, 17, 0, 10}},                                   // -> south edge
            {{14, 13, 14, 10}, {14, 10, 7, 10}},                // -> east edge
            {{-17, -14, -17, -8}, {-17, -8, -2, -8}},           // -> castle gate approach
            {{17, -14, 17, -8}, {17, -8, 2, -8}},               // -> castle gate approach
    };
    /**
     * These are field centres. Each field spans ±4 in x and ±3 in z around its centre.
     */
    private static final int[][] FIELDS = {{-24, -27}, {24, -27}};

    /**
     * index selects the matching entries in HOUSE_PATHS, HOUSE_DOORS and HOUSE_SLOTS. cx and cz
     * are absolute coordinates.
     */
    private record House(int index, int cx, int cz, Direction door, boolean spruce) {}

    private final BlockPos center;
    private final long seed;
    private final SubRace lineage;

    HumanVillageLegacy(BlockPos center, long seed, SubRace lineage) {
        this.center = center;
        this.seed = seed;
        this.lineage = lineage;
    }

    private List<House> layout(RandomSource rnd) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < HOUSE_SLOTS.length; i++) {
            slots.add(i);
        }
        // nextInt(3) yields 0..2, so 5, 6 or 7 of the seven slots are used.
        int count = 5 + rnd.nextInt(3); // 5..7 houses
        List<House> houses = new ArrayList<>();
        for (int n = 0; n < count && !slots.isEmpty(); n++) {
            // Each drawn slot is removed, so no slot is built twice. The isEmpty guard ends the
            // loop once all seven are taken.
            int idx = slots.remove(rnd.nextInt(slots.size()));
            houses.add(new House(idx,
                    center.getX() + HOUSE_SLOTS[idx][0], center.getZ() + HOUSE_SLOTS[idx][1],
                    HOUSE_DOORS[idx],
                    rnd.nextBoolean()));
        }
        return houses;
    }

    /** Deterministic per-village hash for material variety (0..999). */
    private int hash(int x, int z, int salt) {
        // This mixes the seed with the position and salt, then runs a 64-bit avalanche finalizer,
        // so neighbouring blocks get unrelated values while the same inputs always give the same
        // result.
        long h = seed + x * -7046029254386353131L + z * -4417276706812531889L + salt * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // floorMod keeps the result in 0..999 even when h is negative, which a plain % would not.
        // The palettes compare against this range as parts per thousand.
        return (int) Math.floorMod(h, 1000L);
    }

    // — primitives —

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        // Every block write goes through the box check, so a call only touches the part of the
        // village that lies inside box.
        BlockPos pos = new BlockPos(x, y, z);
        if (box.isInside(pos)) {
            // Flag 2 sends the change to clients without neighbour updates. The lineage swap is
            // applied here, but not to foundation fill blocks, clear() or putContainer().
            level.setBlock(pos, LineageTraits.swap(state), 2);
        }
    }

    private static boolean replaceable(BlockState s) {
        // Fluids and leaves also count as replaceable, so foundations fill down through water,
        // plants and canopy until they reach solid ground.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES);
    }

    /** Places the structure block at surface level and fills its terrain foundation downward. */
    private static void foundation(WorldGenLevel level, BoundingBox box, int x, int gy, int z,
                                   BlockState top, BlockState fill) {
        put(level, box, x, gy, z, top);
        // The fill reaches at most 9 blocks below gy (gy-1 to gy-9). It stops at the first solid
        // block or the box edge, so deep drops keep a gap underneath.
        for (int y = gy - 1; y > gy - 10; y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (!box.isInside(p) || !replaceable(level.getBlockState(p))) {
                break;
            }
            level.setBlock(p, fill, 2);
        }
    }

    /** Clears volume above the pad so walls aren't buried in hills/trees. */
    private static void clear(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1,
                              int y0, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Only non-air blocks are written, which skips needless setBlock calls on
                    // empty space.
                    if (box.isInside(p) && !level.getBlockState(p).isAir()) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    /** Places a container and fills it with themed loot. */
    private static void putContainer(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state,
                                     ResourceKey<LootTable> loot, RandomSource rnd) {
        // The container is skipped outside the box, so loot is rolled only by the call that
        // actually places the block.
        if (!box.isInside(pos)) {
            return;
        }
        level.setBlock(pos, state, 2);
        // Loot is rolled with the rnd passed in. The plaza stalls pass level.getRandom(), so their
        // barrels do not consume draws from the seeded sequence.
        FurniturePlacer.loot(level, rnd, pos, loot);
    }

    // — material palettes —

    private BlockState stoneWall(int x, int y, int z) {
        // Here x*31+y feeds one coordinate, so blocks in the same column get different values.
        // That gives about 11% mossy, 7% cracked and 82% plain bricks.
        int h = hash(x * 31 + y, z, 11);
        if (h < 110) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (h < 180) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private BlockState paving(int x, int z) {
        // The paving split is 45% stone bricks, 25% cobblestone, 14% andesite, 10% mossy bricks
        // and 6% polished andesite.
        int h = hash(x, z, 3);
        if (h < 450) {
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        if (h < 700) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (h < 840) {
            return Blocks.ANDESITE.defaultBlockState();
        }
        if (h < 940) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.POLISHED_ANDESITE.defaultBlockState();
    }

    // — state helpers —

    private static BlockState stairs(Block block, Direction facing) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    private static BlockState pane(Direction.Axis wallAxis) {
        BlockState s = Blocks.GLASS_PANE.defaultBlockState();
        // The pane connects along the wall's own axis, so it joins its neighbouring wall blocks
        // instead of standing as an isolated post.
        return wallAxis == Direction.Axis.X
                ? s.setValue(CrossCollisionBlock.EAST, true).setValue(CrossCollisionBlock.WEST, true)
                : s.setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.SOUTH, true);
    }

    private static BlockState banner(Direction facing) {
        return Blocks.BLUE_WALL_BANNER.defaultBlockState().setValue(WallBannerBlock.FACING, facing);
    }

    private static BlockState hangingLantern() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    // — generation —

    void generate(WorldGenLevel level, BoundingBox box) {
        // A fresh RandomSource from the village seed on every call makes layout() return the same
        // houses each time, so every call agrees on where the houses are even though each call
        // only writes inside its own box.
        RandomSource rnd = RandomSource.create(seed);
        // layout() must draw from rnd before anything else. Drawing earlier would shift the
        // sequence and move or reskin houses.
        List<House> houses = layout(rnd);
        int gy = center.getY();
        int cx = center.getX();
        int cz = center.getZ();

        // Fields and paths are laid first. The plaza, castle and houses built afterwards overwrite
        // any path blocks they overlap.
        for (int[] f : FIELDS) {
            field(level, box, cx + f[0], cz + f[1], gy);
        }
        for (House h : houses) {
            for (int[] seg : HOUSE_PATHS[h.index()]) {
                path(level, box, cx + seg[0], cz + seg[1], cx + seg[2], cz + seg[3], gy);
            }
        }
        plaza(level, box, cx, cz, gy);
        castle(level, box, cx, cz, gy, rnd);
        for (House h : houses) {
            house(level, box, h, gy, rnd);
        }

        // — the lord inside the keep —
        BlockPos lordPos = new BlockPos(cx, gy + 1, cz + KZ0 + 3);
        // Entities are spawned only when their position lies inside box, the same rule put() uses
        // for blocks. This way only the call covering the spot spawns the lord.
        if (box.isInside(lordPos)) {
            HumanLordEntity.spawn(level, lordPos, 0f, lineage);
        }

        // — four merchants, one at each stall —
        MerchantType[] stallTypes = {
                MerchantType.WEAPONSMITH, MerchantType.ARMORER,
                MerchantType.ALCHEMIST, MerchantType.ARCANIST
        };
        // stalls() is shared with plaza(), so each merchant stands at the centre of the frame
        // built there. stallTypes must stay the same length as this array.
        int[][] stalls = stalls(cx, cz);
        for (int i = 0; i < stalls.length; i++) {
            BlockPos p = new BlockPos(stalls[i][0], gy + 1, stalls[i][1]);
            if (box.isInside(p)) {
                MerchantEntity.spawn(level, p, stallTypes[i], 5, lineage);
            }
        }

        BlockPos village = new BlockPos(cx, gy + 1, cz);

        // — GUARDS: two at the gate, two in the courtyard, two inside the keep, two on the plaza —
        guard(level, box, village, new BlockPos(cx - 2, gy + 1, cz + CZ1 + 2), 3, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx + 2, gy + 1, cz + CZ1 + 2), 3, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx - 4, gy + 1, cz - 16), 6, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx + 4, gy + 1, cz - 16), 6, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx - 3, gy + 1, cz + KZ0 + 4), 3, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx + 3, gy + 1, cz + KZ0 + 4), 3, HumanGuardEntity.Role.GUARD);
        // The plaza guards get a wider radius than the gate and keep guards, covering the whole
        // village.
        guard(level, box, village, new BlockPos(cx - 4, gy + 1, cz + 3), 26, HumanGuardEntity.Role.GUARD);
        guard(level, box, village, new BlockPos(cx + 4, gy + 1, cz + 3), 26, HumanGuardEntity.Role.GUARD);

        // — a priest by the plaza well, a mage in the castle courtyard and one on the plaza —
        guard(level, box, village, new BlockPos(cx + 2, gy + 1, cz + 2), 20, HumanGuardEntity.Role.PRIEST);
        guard(level, box, village, new BlockPos(cx - 6, gy + 1, cz - 14), 22, HumanGuardEntity.Role.MAGE);
        guard(level, box, village, new BlockPos(cx + 6, gy + 1, cz + 8), 22, HumanGuardEntity.Role.MAGE);
    }

    /** Plaza stall positions (center of each 3x3 frame). */
    private static int[][] stalls(int cx, int cz) {
        return new int[][]{{cx - 5, cz - 2}, {cx + 5, cz - 2}, {cx - 5, cz + 6}, {cx + 5, cz + 6}};
    }

    private void guard(WorldGenLevel level, BoundingBox box, BlockPos village, BlockPos post,
                       int radius, HumanGuardEntity.Role role) {
        if (!box.isInside(post)) {
            return;
        }
        // If the entity type cannot be created, the guard is skipped rather than spawned partially
        // set up.
        HumanGuardEntity g = ModEntities.HUMAN_GUARD.get().create(level.getLevel());
        if (g == null) {
            return;
        }
        g.setRole(role);
        g.setLineage(lineage);
        // The 0.5 offsets centre the guard on the block. The random yaw comes from the level, so
        // it does not disturb the seeded layout sequence.
        g.moveTo(post.getX() + 0.5, post.getY(), post.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        g.setPost(village, post, radius);
        EventHooks.finalizeMobSpawn(g, level, level.getCurrentDifficultyAt(post),
                MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(g);
    }

    /** A 2-wide dirt path between (ax,az) and (bx,bz) at terrain surface height. */
    private void path(WorldGenLevel level, BoundingBox box, int ax, int az, int bx, int bz, int gy) {
        // A segment is expected to be axis-aligned. When both z values match, the path is widened
        // one block toward +z; otherwise it is widened toward +x. For example, {-14,0,-8,0} covers
        // x -14..-8 at z 0 and 1.
        boolean alongX = az == bz;
        for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++) {
            for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++) {
                for (int w = 0; w <= 1; w++) {
                    int px = x + (alongX ? 0 : w);
                    int pz = z + (alongX ? w : 0);
                    BlockPos p = new BlockPos(px, gy, pz);
                    if (!box.isInside(p)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(p);
                    // Only natural soil becomes path, so paving, logs and foundations already
                    // placed are left as they are.
                    if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT)
                            || s.is(Blocks.COARSE_DIRT) || s.is(Blocks.PODZOL)) {
                        BlockState above = level.getBlockState(p.above());
                        // Grass or flowers on top are removed first. The path is set only if the
                        // space above ends up as air, so a block under a solid one stays as it is.
                        if (!above.isAir() && above.canBeReplaced()) {
                            level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), 2);
                        }
                        if (level.getBlockState(p.above()).isAir()) {
                            level.setBlock(p, Blocks.DIRT_PATH.defaultBlockState(), 2);
                        }
                    }
                }
            }
        }
    }

    /** Paved square at the map center: a well, four stalls, lamp posts, barrels. */
    private void plaza(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        int x0 = cx + PX0, x1 = cx + PX1, z0 = cz + PZ0, z1 = cz + PZ1;
        // The plaza is cleared eight blocks up so the well roof and lamp posts are not buried in
        // terrain.
        clear(level, box, x0, z0, x1, z1, gy + 1, gy + 8);
        BlockState dirt = Blocks.DIRT.defaultBlockState();

        // paved floor with material variety
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                foundation(level, box, x, gy, z, paving(x, z), dirt);
            }
        }
        // paved approach from the plaza to the castle gate
        clear(level, box, cx - 1, cz + CZ1 + 1, cx + 1, z0 - 1, gy + 1, gy + 6);
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz + CZ1 + 1; z < z0; z++) {
                foundation(level, box, x, gy, z, paving(x, z), dirt);
            }
        }

        // central well with a slab roof and a hanging lantern
        int wx = cx, wz = cz + 2;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int x = wx + dx, z = wz + dz;
                if (dx == 0 && dz == 0) {
                    // The water sits on a cobblestone base one block lower, with fill beneath, so
                    // it does not drain into a cave or onto air.
                    foundation(level, box, x, gy - 1, z, Blocks.COBBLESTONE.defaultBlockState(),
                            Blocks.COBBLESTONE.defaultBlockState());
                    put(level, box, x, gy, z, Blocks.WATER.defaultBlockState());
                } else {
                    put(level, box, x, gy, z, Blocks.COBBLESTONE.defaultBlockState());
                    put(level, box, x, gy + 1, z, Blocks.COBBLESTONE_WALL.defaultBlockState());
                }
                // Fence posts go only on the four corners of the 3x3 well ring, holding the slab
                // roof at gy+4.
                if (dx != 0 && dz != 0) {
                    put(level, box, x, gy + 2, z, Blocks.OAK_FENCE.defaultBlockState());
                    put(level, box, x, gy + 3, z, Blocks.OAK_FENCE.defaultBlockState());
                }
                put(level, box, x, gy + 4, z, Blocks.SPRUCE_SLAB.defaultBlockState()
                        .setValue(SlabBlock.TYPE, SlabType.BOTTOM));
            }
        }
        // The lantern hangs from the slab roof directly over the water.
        put(level, box, wx, gy + 3, wz, hangingLantern());

        // four timber stalls: 3x3 frame, wool canopy, and a stock barrel beside each
        Block[] roofs = {Blocks.RED_WOOL, Blocks.BLUE_WOOL, Blocks.LIME_WOOL, Blocks.PURPLE_WOOL};
        int[][] stalls = stalls(cx, cz);
        for (int i = 0; i < stalls.length; i++) {
            int sx = stalls[i][0], sz = stalls[i][1];
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 && dz != 0) {            // four corner posts only
                        put(level, box, sx + dx, gy + 1, sz + dz, Blocks.OAK_FENCE.defaultBlockState());
                        put(level, box, sx + dx, gy + 2, sz + dz, Blocks.OAK_FENCE.defaultBlockState());
                    }
                    put(level, box, sx + dx, gy + 3, sz + dz, roofs[i].defaultBlockState());
                }
            }
            // stock barrel on the side toward the plaza center
            int front = sx < cx ? 1 : -1;
            // The barrel sits two blocks from the stall centre toward the plaza's middle, just
            // outside the 3x3 frame. For example, a stall at cx-5 gets its barrel at cx-3.
            putContainer(level, box, new BlockPos(sx + front + front, gy + 1, sz),
                    Blocks.BARREL.defaultBlockState(), VillageLoot.STORES, level.getRandom());
        }

        // corner lamp posts
        for (int[] c : new int[][]{{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}}) {
            put(level, box, c[0], gy + 1, c[1], Blocks.COBBLESTONE_WALL.defaultBlockState());
            put(level, box, c[0], gy + 2, c[1], Blocks.OAK_FENCE.defaultBlockState());
            put(level, box, c[0], gy + 3, c[1], Blocks.OAK_FENCE.defaultBlockState());
            put(level, box, c[0], gy + 4, c[1], Blocks.LANTERN.defaultBlockState());
        }
    }

    /** The castle: walls, a gate passage, four watchtowers with ladders, a barracks corner,
     *  a practice ground, and the keep standing inside the courtyard. */
    private void castle(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy, RandomSource rnd) {
        int x0 = cx + CX0, x1 = cx + CX1, z0 = cz + CZ0, z1 = cz + CZ1;
        // The clearing reaches two blocks past the walls to match the terrace and the towers,
        // which also stick out two blocks.
        clear(level, box, x0 - 2, z0 - 2, x1 + 2, z1 + 2, gy + 1, gy + 16);
        BlockState dirt = Blocks.DIRT.defaultBlockState();

        // terrace extending two blocks past the walls so the castle sits on its own pad
        for (int x = x0 - 2; x <= x1 + 2; x++) {
            for (int z = z0 - 2; z <= z1 + 2; z++) {
                // Wall lines get stone-brick tops and fill, so the walls stand on masonry. Only
                // the courtyard gets grass or coarse dirt, split 60% to 40%.
                boolean inside = x > x0 && x < x1 && z > z0 && z < z1;
                BlockState top = inside
                        ? (hash(x, z, 5) < 600 ? Blocks.GRASS_BLOCK.defaultBlockState()
                        : Blocks.COARSE_DIRT.defaultBlockState())
                        : Blocks.STONE_BRICKS.defaultBlockState();
                foundation(level, box, x, gy, z, top,
                        inside ? dirt : Blocks.STONE_BRICKS.defaultBlockState());
            }
        }

        // walls: six blocks of stone, with battlement crenellations on every other top block
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                if (x != x0 && x != x1 && z != z0 && z != z1) {
                    continue;
                }
                for (int y = gy + 1; y <= gy + 6; y++) {
                    put(level, box, x, y, z, stoneWall(x, y, z));
                }
                // For negative sums, % gives -1 instead of 1, which still fails the test, so the
                // alternating crenellation pattern holds across zero.
                if ((x + z) % 2 == 0) {
                    put(level, box, x, gy + 7, z, stoneWall(x, gy + 7, z));
                }
            }
        }

        // gate: three-wide, four-high passage in the south wall, a lantern over it and banners
        // hanging either side
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = gy + 1; y <= gy + 4; y++) {
                put(level, box, x, y, z1, Blocks.AIR.defaultBlockState());
            }
        }
        put(level, box, cx, gy + 4, z1, hangingLantern());
        put(level, box, cx - 3, gy + 5, z1 + 1, banner(Direction.SOUTH));
        put(level, box, cx + 3, gy + 5, z1 + 1, banner(Direction.SOUTH));

        // watchtowers at the four corners
        tower(level, box, x0, z0, gy, true, true);
        tower(level, box, x1, z0, gy, false, true);
        tower(level, box, x0, z1, gy, true, false);
        tower(level, box, x1, z1, gy, false, false);

        // stone approach aisle in the courtyard
        for (int x = cx - 1; x <= cx + 1; x++) {
            // The aisle repaves the terrace top from the keep doorway to the gate.
            for (int z = cz + KZ1 + 1; z <= z1; z++) {
                put(level, box, x, gy, z, paving(x, z));
            }
        }

        // weapons practice ground by the southeast corner
        put(level, box, x1 - 3, gy + 1, z1 - 3, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, x1 - 3, gy + 2, z1 - 3, Blocks.TARGET.defaultBlockState());
        put(level, box, x1 - 3, gy + 1, z1 - 5, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, x1 - 2, gy + 1, z1 - 5, Blocks.HAY_BLOCK.defaultBlockState());

        // barracks against the west wall
        putContainer(level, box, new BlockPos(x0 + 2, gy + 1, z1 - 2), Blocks.BARREL.defaultBlockState(),
                HumanVillagePiece.BARRACKS_LOOT, rnd);
        put(level, box, x0 + 2, gy + 1, z1 - 4, Blocks.SMITHING_TABLE.defaultBlockState());
        put(level, box, x0 + 2, gy + 1, z1 - 3, Blocks.GRINDSTONE.defaultBlockState());

        keep(level, box, cx, cz, gy, rnd);
    }

    /** A 5x5 stone watchtower with a doorway, an interior ladder and a battlement band. */
    private void tower(WorldGenLevel level, BoundingBox box, int tx, int tz, int gy,
                       boolean west, boolean north) {
        // The tower is 8 blocks tall inside, with the roof deck at gy+9 and crenellations at
        // gy+10.
        int top = gy + 9;
        for (int x = tx - 2; x <= tx + 2; x++) {
            for (int z = tz - 2; z <= tz + 2; z++) {
                boolean border = x == tx - 2 || x == tx + 2 || z == tz - 2 || z == tz + 2;
                for (int y = gy + 1; y < top; y++) {
                    put(level, box, x, y, z, border ? stoneWall(x, y, z) : Blocks.AIR.defaultBlockState());
                }
                put(level, box, x, top, z, Blocks.STONE_BRICKS.defaultBlockState()); // roof deck
                if (border && (x + z) % 2 == 0) {
                    put(level, box, x, top + 1, z, stoneWall(x, top + 1, z)); // crenellation
                }
            }
        }
        // doorway facing the courtyard
        int doorX = west ? tx + 2 : tx - 2;
        int doorZ = north ? tz + 1 : tz - 1;
        put(level, box, doorX, gy + 1, doorZ, Blocks.AIR.defaultBlockState());
        put(level, box, doorX, gy + 2, doorZ, Blocks.AIR.defaultBlockState());

        // interior ladder up to the roof, plus a lantern under the roof
        int lz = north ? tz - 1 : tz + 1;
        Direction facing = north ? Direction.SOUTH : Direction.NORTH;
        for (int y = gy + 1; y <= top; y++) {
            put(level, box, tx, y, lz, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing));
        }
        put(level, box, tx, top - 1, tz, hangingLantern());
    }

    /**
     * The keep: an 11x9 stone hall standing in the courtyard behind the gate, with glass-pane
     * windows, a carpeted aisle to the throne, a bookshelf corner, a treasure chest and a flag
     * on the roof.
     */
    private void keep(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy, RandomSource rnd) {
        int x0 = cx + KX0, x1 = cx + KX1, z0 = cz + KZ0, z1 = cz + KZ1;
        int roof = gy + 9;

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                // floor
                put(level, box, x, gy, z, border ? Blocks.STONE_BRICKS.defaultBlockState()
                        : Blocks.SPRUCE_PLANKS.defaultBlockState());
                for (int y = gy + 1; y < roof; y++) {
                    BlockState s;
                    // Building the walls also clears the keep's interior. The terrace top stays in
                    // the corners only where the spruce floor does not replace it.
                    if (!border) {
                        s = Blocks.AIR.defaultBlockState();
                    } else if (corner) {
                        s = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
                    } else {
                        s = stoneWall(x, y, z);
                    }
                    put(level, box, x, y, z, s);
                }
                put(level, box, x, roof, z, Blocks.STONE_BRICKS.defaultBlockState());
                if (border && (x + z) % 2 == 0) {
                    put(level, box, x, roof + 1, z, stoneWall(x, roof + 1, z)); // crenellation
                }
            }
        }
        // windows every two blocks on the side walls
        for (int z = z0 + 2; z <= z1 - 2; z += 2) {
            for (int y = gy + 3; y <= gy + 4; y++) {
                put(level, box, x0, y, z, pane(Direction.Axis.Z));
                put(level, box, x1, y, z, pane(Direction.Axis.Z));
            }
        }
        // entrance: front doorway
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = gy + 1; y <= gy + 3; y++) {
                put(level, box, x, y, z1, Blocks.AIR.defaultBlockState());
            }
        }
        put(level, box, cx, gy + 5, z1 + 1, banner(Direction.SOUTH));

        // audience hall: red carpet aisle to the throne, gold blocks beside it at the north wall
        for (int z = z0 + 2; z < z1; z++) {
            put(level, box, cx, gy + 1, z, Blocks.RED_CARPET.defaultBlockState());
        }
        // The throne stair faces north, toward the back wall.
        put(level, box, cx, gy + 1, z0 + 1, stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH));   // throne
        put(level, box, cx - 1, gy + 1, z0 + 1, Blocks.GOLD_BLOCK.defaultBlockState());
        put(level, box, cx + 1, gy + 1, z0 + 1, Blocks.GOLD_BLOCK.defaultBlockState());
        put(level, box, cx - 2, gy + 3, z0 + 1, banner(Direction.SOUTH));
        put(level, box, cx + 2, gy + 3, z0 + 1, banner(Direction.SOUTH));
        put(level, box, cx, gy + 4, z0 + 1, banner(Direction.SOUTH)); // banner above the throne

        // treasure chest in the throne-side corner with the lord's hoard
        putContainer(level, box, new BlockPos(x1 - 1, gy + 1, z0 + 1),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST),
                HumanVillagePiece.LORD_LOOT, rnd);

        // study: bookshelf wall along the west side
        for (int z = z0 + 1; z <= z0 + 3; z++) {
            put(level, box, x0 + 1, gy + 1, z, Blocks.BOOKSHELF.defaultBlockState());
            put(level, box, x0 + 1, gy + 2, z, Blocks.BOOKSHELF.defaultBlockState());
        }
        put(level, box, x1 - 1, gy + 1, z1 - 1, Blocks.LECTERN.defaultBlockState());

        // hanging lanterns under the roof
        put(level, box, cx - 3, roof - 1, cz - 24, hangingLantern());
        put(level, box, cx + 3, roof - 1, cz - 24, hangingLantern());

        // flag mast on the roof
        for (int y = roof + 1; y <= roof + 4; y++) {
            put(level, box, cx, y, cz - 24, Blocks.OAK_FENCE.defaultBlockState());
        }
        // The flag cloth hangs east of the mast's top two blocks.
        put(level, box, cx + 1, roof + 4, cz - 24, Blocks.BLUE_WOOL.defaultBlockState());
        put(level, box, cx + 2, roof + 4, cz - 24, Blocks.BLUE_WOOL.defaultBlockState());
        put(level, box, cx + 1, roof + 3, cz - 24, Blocks.YELLOW_WOOL.defaultBlockState());
        put(level, box, cx + 2, roof + 3, cz - 24, Blocks.BLUE_WOOL.defaultBlockState());
    }

    /** A small dwelling: 7x7 footprint, 4-high cobblestone/plank walls, stair gable roof,
     *  glass-pane windows, a door, interior furnishings and a storage barrel with loot. */
    private void house(WorldGenLevel level, BoundingBox box, House h, int gy, RandomSource rnd) {
        int half = 3;
        int x0 = h.cx() - half, x1 = h.cx() + half, z0 = h.cz() - half, z1 = h.cz() + half;
        Block planks = h.spruce() ? Blocks.SPRUCE_PLANKS : Blocks.OAK_PLANKS;
        Block log = h.spruce() ? Blocks.SPRUCE_LOG : Blocks.OAK_LOG;
        Block roofStairs = h.spruce() ? Blocks.DARK_OAK_STAIRS : Blocks.SPRUCE_STAIRS;
        Block roofPlanks = h.spruce() ? Blocks.DARK_OAK_PLANKS : Blocks.SPRUCE_PLANKS;

        // One extra block around the house is cleared to make room for the roof overhang.
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 10);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                foundation(level, box, x, gy, z,
                        border ? Blocks.COBBLESTONE.defaultBlockState() : planks.defaultBlockState(),
                        Blocks.COBBLESTONE.defaultBlockState());
            }
        }
        for (int y = gy + 1; y <= gy + 4; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) {
                        continue;
                    }
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    BlockState s = corner ? log.defaultBlockState()
                            : (y == gy + 1 ? Blocks.COBBLESTONE.defaultBlockState()
                            : planks.defaultBlockState());
                    // windows at the middle of each wall at y gy+2..3
                    boolean mid = x == h.cx() || z == h.cz();
                    if (!corner && mid && (y == gy + 2 || y == gy + 3)) {
                        // The pane's axis follows the wall it sits in. East and west walls run
                        // along Z, north and south walls along X.
                        s = pane(z != z0 && z != z1 ? Direction.Axis.Z : Direction.Axis.X);
                    }
                    put(level, box, x, y, z, s);
                }
            }
        }
        // door facing the path, plus a step
        int dx = h.door().getStepX(), dz = h.door().getStepZ();
        // With half = 3 the door lands at the centre of the wall on the door's side, and the step
        // goes one block outside it.
        int doorX = h.cx() + dx * half, doorZ = h.cz() + dz * half;
        Direction inward = h.door().getOpposite();
        put(level, box, doorX, gy + 1, doorZ, Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, inward).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        put(level, box, doorX, gy + 2, doorZ, Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, inward).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        put(level, box, doorX + dx, gy, doorZ + dz, Blocks.COBBLESTONE.defaultBlockState()); // door step

        // gable roof: stair layers north/south, ridge planks, and gable end walls under the slopes
        for (int x = x0; x <= x1; x++) {
            put(level, box, x, gy + 5, z0, planks.defaultBlockState());
            put(level, box, x, gy + 5, z1, planks.defaultBlockState());
        }
        // k runs 0..4. The stair rows move inward one block per layer from one block outside the
        // walls, and at k = 4 they meet at the centre row (zn == zs), where the ridge planks go.
        // The end walls shrink to match.
        for (int k = 0; k <= half + 1; k++) {
            int y = gy + 5 + k;
            int zn = z0 - 1 + k, zs = z1 + 1 - k;
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                if (zn < zs) {
                    put(level, box, x, y, zn, stairs(roofStairs, Direction.SOUTH));
                    put(level, box, x, y, zs, stairs(roofStairs, Direction.NORTH));
                } else if (zn == zs) {
                    put(level, box, x, y, zn, roofPlanks.defaultBlockState());
                }
            }
            for (int z = z0 + k; z <= z1 - k; z++) {
                put(level, box, x0, y, z, planks.defaultBlockState());
                put(level, box, x1, y, z, planks.defaultBlockState());
            }
        }

        // interior furnishings along the back wall:
        // bed foot+head against the back wall, crafting table beside it, barrel in the corner
        Direction back = inward;
        Direction side = back.getClockWise();
        // (half - 1) puts the furniture row one block in front of the back wall. Side offsets of
        // -2..2 stay inside the 5-wide interior.
        int bx = h.cx() + back.getStepX() * (half - 1), bz = h.cz() + back.getStepZ() * (half - 1);
        int footX = bx + side.getStepX(), footZ = bz + side.getStepZ();
        // The bed's foot and head follow the same side direction as its FACING, so the two halves
        // form one bed.
        int headX = bx + side.getStepX() * 2, headZ = bz + side.getStepZ() * 2;
        put(level, box, footX, gy + 1, footZ, Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, side).setValue(BedBlock.PART, BedPart.FOOT));
        put(level, box, headX, gy + 1, headZ, Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, side).setValue(BedBlock.PART, BedPart.HEAD));
        put(level, box, bx - side.getStepX() * 2, gy + 1, bz - side.getStepZ() * 2,
                Blocks.CRAFTING_TABLE.defaultBlockState());
        putContainer(level, box, new BlockPos(bx - side.getStepX(), gy + 1, bz - side.getStepZ()),
                Blocks.BARREL.defaultBlockState(), HumanVillagePiece.HOUSE_LOOT, rnd);

        // central hanging lantern
        put(level, box, h.cx(), gy + 4 + 4, h.cz(), hangingLantern());
    }

    /** A crop field: log-bordered rectangle of farmland with an irrigation channel
     *  across the middle. */
    private void field(WorldGenLevel level, BoundingBox box, int fx, int fz, int gy) {
        int x0 = fx - 4, x1 = fx + 4, z0 = fz - 3, z1 = fz + 3;
        clear(level, box, x0, z0, x1, z1, gy + 1, gy + 6);
        Block[] crops = {Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES};
        // The crop type comes from the field's position, not from rnd, so it stays the same no
        // matter how many houses were drawn.
        Block crop = crops[hash(fx, fz, 17) % crops.length];
        BlockState dirt = Blocks.DIRT.defaultBlockState();

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                if (border) {
                    // The log axis runs along each border side, so the frame logs line up
                    // lengthwise.
                    Direction.Axis axis = z != z0 && z != z1 ? Direction.Axis.Z : Direction.Axis.X;
                    foundation(level, box, x, gy, z,
                            Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), dirt);
                } else if (z == fz) {
                    // The channel floor is lowered one block so the water sits at gy with solid
                    // ground under it. The water keeps the farmland nearby hydrated.
                    foundation(level, box, x, gy - 1, z, dirt, dirt); // irrigation channel
                    put(level, box, x, gy, z, Blocks.WATER.defaultBlockState());
                } else {
                    foundation(level, box, x, gy, z,
                            Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7), dirt);
                    // Crop age falls between 2 and 7, so some crops are already fully grown.
                    int age = 2 + hash(x, z, 23) % 6;
                    put(level, box, x, gy + 1, z, crop.defaultBlockState().setValue(CropBlock.AGE, age));
                }
            }
        }
    }
}
