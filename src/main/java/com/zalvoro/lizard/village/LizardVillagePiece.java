package com.zalvoro.lizard.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.lizard.LizardChieftainEntity;
import com.zalvoro.lizard.LizardTraderEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.worldgen.VillageLoot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A lizardman village: stilted huts around a central platform over water,
 * joined to it by slab walkways.
 *
 * <p>Layout 2 (the one written for new villages) places the chieftain's hut,
 * every inner slot and an outer ring of huts; pieces saved without a layout
 * use the chieftain's hut plus a random subset of the inner slots.
 */
public class LizardVillagePiece extends StructurePiece {
    /** Loot tables for the hut and chieftain containers. */
    public static final ResourceKey<LootTable> HUT_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ZalvoRo.id("chests/lizard_hut"));
    public static final ResourceKey<LootTable> CHIEF_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ZalvoRo.id("chests/lizard_chief"));

    /** Lily pad scatter radius for the narrow layout. */
    private static final int RADIUS = 30;
    /** Inner hut slots (degrees): entrances face the village centre. */
    private static final double[] SLOT_ANGLES = {0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 315.0};
    /** Layout written for new villages; 2 and above use the wide layout. */
    public static final int LAYOUT = 2;
    /** Lily pad scatter radius and bounding half-width for the wide layout. */
    private static final int RADIUS_WIDE = 42;
    /** Outer hut slots (degrees) of the wide layout. */
    private static final double[] OUTER_ANGLES = {22.5, 67.5, 112.5, 157.5, 202.5, 337.5};

    private final BlockPos center;
    private final long seed;
    private final int layout; // 1 = subset of inner slots, 2 = wide layout

    private record Hut(int cx, int cz, int half, Direction door, boolean chief, boolean outer) {}

    public LizardVillagePiece(BlockPos center, long seed) {
        // The box is sized for the wide layout whatever the layout: with RADIUS_WIDE = 42 it spans
        // 85 by 85 blocks, from 24 below to 16 above the centre. Outer huts sit at most 27 out,
        // plus a half of 2, a deck of 1 and a clearing margin of 2, which is 32.
        super(ModStructures.LIZARD_VILLAGE_PIECE.get(), 0,
                new BoundingBox(center.getX() - RADIUS_WIDE, center.getY() - 24, center.getZ() - RADIUS_WIDE,
                        center.getX() + RADIUS_WIDE, center.getY() + 16, center.getZ() + RADIUS_WIDE));
        this.center = center;
        this.seed = seed;
        this.layout = LAYOUT;
    }

    public LizardVillagePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.LIZARD_VILLAGE_PIECE.get(), tag);
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        // Tags saved without a Layout key load as layout 1, the narrow subset layout, so such
        // villages regenerate as they were first generated. New pieces always write LAYOUT.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        tag.putInt("Layout", layout);
    }

    private boolean wide() {
        return layout >= 2;
    }

    /** Door side facing back toward the village centre for a hut at bearing {@code a}. */
    private static Direction doorToward(double a) {
        // The door is on the side facing back to the centre. For 0 degrees, cos is 1 and greater
        // than sin 0, so the hut is east of the centre and its door faces WEST. At exactly 45
        // degrees |cos| equals |sin|, so the tie goes to the z branch and gives NORTH.
        return Math.abs(Math.cos(a)) > Math.abs(Math.sin(a))
                ? Math.cos(a) > 0 ? Direction.WEST : Direction.EAST
                : Math.sin(a) > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The wide layout: chieftain's hut, every inner slot and an outer ring of huts. */
    private List<Hut> wideLayout(RandomSource rnd) {
        List<Hut> huts = new ArrayList<>();
        // The chieftain's hut must stay at index 0. generate() takes huts.get(0) as the chief and
        // starts occupant spawning at index 1.
        huts.add(new Hut(center.getX(), center.getZ() - 17, 4, Direction.SOUTH, true, false));
        for (double deg : SLOT_ANGLES) {
            double a = Math.toRadians(deg);
            // Inner huts sit 14 or 15 blocks from the centre. The 315 and 0 degree slots are 45
            // degrees apart, which puts hut centres about 11 blocks apart.
            int dist = 14 + rnd.nextInt(2);
            huts.add(new Hut(center.getX() + (int) Math.round(Math.cos(a) * dist),
                    center.getZ() + (int) Math.round(Math.sin(a) * dist), 2, doorToward(a), false, false));
        }
        for (double deg : OUTER_ANGLES) {
            double a = Math.toRadians(deg);
            int dist = 26 + rnd.nextInt(2);
            huts.add(new Hut(center.getX() + (int) Math.round(Math.cos(a) * dist),
                    center.getZ() + (int) Math.round(Math.sin(a) * dist), 2, doorToward(a), false, true));
        }
        return huts;
    }

    /** Chieftain's hut + a seed-shuffled subset of 4-6 of the inner slots. */
    private List<Hut> layout(RandomSource rnd) {
        List<Hut> huts = new ArrayList<>();
        huts.add(new Hut(center.getX(), center.getZ() - 17, 4, Direction.SOUTH, true, false));
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < SLOT_ANGLES.length; i++) slots.add(i);
        // This draws 4, 5 or 6 slots out of the 7 with no repeats; the isEmpty check stops the
        // loop if count ever exceeds the number of slots.
        int count = 4 + rnd.nextInt(3);
        for (int n = 0; n < count && !slots.isEmpty(); n++) {
            int idx = slots.remove(rnd.nextInt(slots.size()));
            double a = Math.toRadians(SLOT_ANGLES[idx]);
            int dist = 14 + rnd.nextInt(2);
            int hx = center.getX() + (int) Math.round(Math.cos(a) * dist);
            int hz = center.getZ() + (int) Math.round(Math.sin(a) * dist);
            // This gives the same door rule as doorToward(). Both copies must change together or
            // the narrow and wide huts will disagree.
            Direction door = Math.abs(Math.cos(a)) > Math.abs(Math.sin(a))
                    ? Math.cos(a) > 0 ? Direction.WEST : Direction.EAST
                    : Math.sin(a) > 0 ? Direction.NORTH : Direction.SOUTH;
            huts.add(new Hut(hx, hz, 2, door, false, false));
        }
        return huts;
    }

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos p = new BlockPos(x, y, z);
        // Only blocks inside the chunk box being post-processed are written, so a piece spanning
        // many chunks is built one box at a time without writing outside it. Every write passes
        // through the lineage block swap; flag 2 sends a client update without a neighbour update.
        if (box.isInside(p)) level.setBlock(p, LineageTraits.swap(state), 2);
    }

    /** Furniture wood by lineage; everyone else keeps mangrove. */
    private FurnitureWood wood() {
        SubRace s = lineage();
        return s == SubRace.DRAGON_FANG ? FurnitureWood.DARK_OAK
                : s == SubRace.RAZOR_TAIL ? FurnitureWood.SPRUCE
                        : s == SubRace.SMALL_FANG ? FurnitureWood.ACACIA
                                : FurnitureWood.MANGROVE;
    }

    /** The tribe's lineage (deterministic per village seed). */
    public SubRace lineage() {
        return LineageTraits.forVillage(Race.LIZARDMAN, seed);
    }

    /** Blocks a stilt may replace: air, replaceables, fluids and swamp foliage. */
    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(Blocks.MANGROVE_ROOTS) || s.is(Blocks.MANGROVE_LEAVES)
                || s.is(Blocks.OAK_LEAVES) || s.is(Blocks.VINE) || s.is(Blocks.MANGROVE_PROPAGULE);
    }

    /** Sink a mangrove-log stilt from {@code topY} down (at most 18 blocks),
     *  stopping at solid ground. */
    private static void stilt(WorldGenLevel level, BoundingBox box, int x, int topY, int z) {
        if (!box.isInside(new BlockPos(x, topY, z))) return;
        // The stilt sinks at most 18 blocks, from topY down to topY - 17, and stops at the first
        // block that is not replaceable. Only the top block's position is checked against the box,
        // so the stilt can run below the box's floor at 24 below the centre.
        for (int y = topY; y > topY - 18; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = level.getBlockState(p);
            if (!replaceable(s)) break;
            level.setBlock(p, Blocks.MANGROVE_LOG.defaultBlockState(), 2);
        }
    }

    /** Set every non-air block in the given inclusive volume to air. */
    private void clearAbove(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1, int y0, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Air is skipped rather than rewritten, which avoids a useless setBlock on the
                    // common empty case.
                    if (!box.isInside(p) || level.getBlockState(p).isAir()) continue;
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        LineageTraits.begin(lineage());
        // The lineage is opened before generation and always closed in finally, even if generation
        // throws. This pairing brackets every swap that put() makes through LineageTraits.
        try { generate(level, box); } finally { LineageTraits.end(); }
    }

    private void generate(WorldGenLevel level, BoundingBox box) {
        // Every layout, size and distance choice draws from this one seed-built source in a fixed
        // order, so each chunk that post-processes this piece rebuilds the same hut list. Adding,
        // removing or reordering a draw here or in the layout methods changes the village for
        // every seed.
        RandomSource rnd = RandomSource.create(seed);
        List<Hut> huts = wide() ? wideLayout(rnd) : layout(rnd);
        int radius = wide() ? RADIUS_WIDE : RADIUS;
        int fy = center.getY();
        int cx = center.getX();
        int cz = center.getZ();

        // Slab walkways from the centre to every hut.
        for (Hut h : huts) walkway(level, box, cx, cz, h.cx(), h.cz(), fy);

        // Clear the space above the central platform.
        clearAbove(level, box, cx - 5, cz - 5, cx + 5, cz + 5, fy + 1, fy + 6);

        // Central platform with a stripped-log rim, raised on stilts.
        for (int x = cx - 5; x <= cx + 5; x++) {
            for (int z = cz - 5; z <= cz + 5; z++) {
                // The rim is the ring at Chebyshev distance 5. The stilts go where x and z offsets
                // are each 1 or 5, which makes 16 stilts, 4 of them at the corners.
                boolean edge = Math.abs(x - cx) == 5 || Math.abs(z - cz) == 5;
                put(level, box, x, fy, z, edge ? Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState()
                        : Blocks.MANGROVE_PLANKS.defaultBlockState());
                // Stilts at the corners and near the middle.
                if ((Math.abs(x - cx) == 5 || Math.abs(x - cx) == 1)
                        && (Math.abs(z - cz) == 5 || Math.abs(z - cz) == 1)) stilt(level, box, x, fy - 1, z);
            }
        }
        // Centerpiece: a skull-topped totem pole with a campfire beside it.
        put(level, box, cx, fy + 1, cz, Blocks.MUD_BRICKS.defaultBlockState());
        put(level, box, cx, fy + 2, cz, Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState());
        put(level, box, cx, fy + 3, cz, Blocks.MANGROVE_LOG.defaultBlockState());
        put(level, box, cx, fy + 4, cz, Blocks.SKELETON_SKULL.defaultBlockState());
        put(level, box, cx + 1, fy + 3, cz, Blocks.MANGROVE_FENCE.defaultBlockState());
        put(level, box, cx - 1, fy + 3, cz, Blocks.MANGROVE_FENCE.defaultBlockState());
        put(level, box, cx, fy + 1, cz + 2, Blocks.CAMPFIRE.defaultBlockState());

        // Lamp posts on the platform corners; the wide layout uses bone posts
        // with skull lanterns.
        for (int[] c : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}}) {
            if (wide()) {
                put(level, box, cx + c[0], fy + 1, cz + c[1], ModFurniture.BONE_FENCE.get().defaultBlockState());
                put(level, box, cx + c[0], fy + 2, cz + c[1], ModFurniture.BONE_FENCE.get().defaultBlockState());
                FurniturePlacer.skullLantern(level, box,
                        new BlockPos(cx + c[0], fy + 3, cz + c[1]),
                        c[1] < 0 ? Direction.SOUTH : Direction.NORTH, false);
            } else {
                put(level, box, cx + c[0], fy + 1, cz + c[1], Blocks.MANGROVE_FENCE.defaultBlockState());
                put(level, box, cx + c[0], fy + 2, cz + c[1], Blocks.MANGROVE_FENCE.defaultBlockState());
                put(level, box, cx + c[0], fy + 3, cz + c[1], Blocks.LANTERN.defaultBlockState());
            }
        }
        // Bamboo posts carrying a hay roof over one corner of the platform.
        for (int[] c : new int[][]{{2, 2}, {4, 2}, {2, 4}, {4, 4}}) {
            put(level, box, cx + c[0], fy + 1, cz + c[1], Blocks.BAMBOO_FENCE.defaultBlockState());
            put(level, box, cx + c[0], fy + 2, cz + c[1], Blocks.BAMBOO_FENCE.defaultBlockState());
        }
        // The hay roof spans offsets 1 to 5 on both axes at fy + 3, resting on the bamboo posts at
        // 2 and 4.
        for (int x = 1; x <= 5; x++)
            for (int z = 1; z <= 5; z++)
                put(level, box, cx + x, fy + 3, cz + z, Blocks.HAY_BLOCK.defaultBlockState());
        // Stores barrel under the hay roof.
        putContainer(level, box, new BlockPos(cx + 3, fy + 1, cz + 4), Blocks.BARREL.defaultBlockState(),
                VillageLoot.STORES, level.getRandom());

        // Huts are built after the walkways and the platform, so each hut's clearing and deck
        // overwrite the slabs where a walkway runs into it. Building huts first would let the
        // walkway slabs and the later platform clearing cut into them.
        for (Hut h : huts) hut(level, box, h, fy, rnd);

        // Lily pads dotting the surrounding water. Small Fangs grow reeds in
        // the shallows instead — half the lily spots, if a bank is near.
        boolean reeds = lineage() == SubRace.SMALL_FANG;
        // Lily pads use their own source, seeded from the village seed, so the number of draws
        // taken by the huts never shifts where the pads fall. It is still deterministic per
        // village.
        RandomSource lily = RandomSource.create(seed ^ 0x51L);
        for (int i = 0; i < (wide() ? 70 : 40); i++) {
            // Both coordinates are uniform in [-radius, radius]; with a radius of 42 that is one
            // of 85 values.
            int x = cx + lily.nextInt(radius * 2 + 1) - radius;
            int z = cz + lily.nextInt(radius * 2 + 1) - radius;
            // The scan looks down through at most 5 blocks below the platform level for water with
            // air above it. It gives up as soon as it meets any other non-air block or leaves the
            // box.
            for (int y = fy - 1; y > fy - 6; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (!box.isInside(p)) break;
                BlockState s = level.getBlockState(p);
                if (s.is(Blocks.WATER) && level.getBlockState(p.above()).isAir()) {
                    // Short-circuit order matters. The coin is flipped only when reeds are on, so
                    // other lineages draw fewer values from lily and get different pad positions.
                    // If the reed fails, a pad is placed instead.
                    if (!reeds || !lily.nextBoolean() || !reed(level, box, p))
                        level.setBlock(p.above(), Blocks.LILY_PAD.defaultBlockState(), 2);
                    break;
                }
                if (!s.isAir()) break;
            }
        }

        // Occupants.
        Hut chief = huts.get(0);
        spawnChief(level, box, new BlockPos(chief.cx(), fy + 1, chief.cz()));
        // Trader on the platform.
        spawnTrader(level, box, new BlockPos(cx + 3, fy + 1, cz + 3));
        spawn(level, box, new BlockPos(cx - 2, fy + 1, cz - 2), LizardmanEntity.Role.SHAMAN);
        // A champion guards the way to the chief's hut; Small Fangs post a
        // scout there instead.
        spawn(level, box, new BlockPos(chief.cx() + 2, fy + 1, chief.cz() + 6),
                lineage() == SubRace.SMALL_FANG ? LizardmanEntity.Role.SCOUT : LizardmanEntity.Role.CHAMPION);
        spawn(level, box, new BlockPos(cx - 3, fy + 1, cz + 3), LizardmanEntity.Role.WARRIOR);
        // Index 0 is the chief, so occupants start at 1. The index i also drives tribeRole, so the
        // order of the hut list decides roles.
        for (int i = 1; i < huts.size(); i++) {
            Hut h = huts.get(i);
            spawn(level, box, new BlockPos(h.cx(), fy + 1, h.cz()),
                    h.outer() ? LizardmanEntity.Role.CIVILIAN : tribeRole(i));
        }
        // Wide layout: two more civilians on the platform and bone braziers
        // flanking the chief's door.
        if (wide()) {
            spawn(level, box, new BlockPos(cx + 2, fy + 1, cz - 3), LizardmanEntity.Role.CIVILIAN);
            spawn(level, box, new BlockPos(cx - 3, fy + 1, cz + 1), LizardmanEntity.Role.CIVILIAN);
            for (int side : new int[]{-1, 1})
                FurniturePlacer.block(level, box,
                        new BlockPos(chief.cx() + side * 2, fy + 1, chief.cz() + chief.half() + 1),
                        ModFurniture.BONE_BRAZIER.get());
        }
    }

    /** Plant two-high sugar cane on a sand, dirt, grass or mud bank next to the
     *  water spot; false → the caller grows a lily pad instead. */
    private static boolean reed(WorldGenLevel level, BoundingBox box, BlockPos water) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos shore = water.relative(d);
            // A bank is used only if the whole two-high column is inside the box, so the cane is
            // never written half in and half out.
            if (!box.isInside(shore.above(2))) continue;
            BlockState ground = level.getBlockState(shore);
            if ((ground.is(Blocks.SAND) || ground.is(Blocks.DIRT)
                    || ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.MUD))
                    && level.getBlockState(shore.above()).isAir()
                    && level.getBlockState(shore.above(2)).isAir()) {
                level.setBlock(shore.above(), Blocks.SUGAR_CANE.defaultBlockState(), 2);
                level.setBlock(shore.above(2), Blocks.SUGAR_CANE.defaultBlockState(), 2);
                return true;
            }
        }
        return false;
    }

    /** Mangrove-slab walkway with a stilt every fourth step; the wide layout
     *  adds a bone torch every sixth step along the middle stretch. */
    private void walkway(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1, int fy) {
        // The step count is the Chebyshev length. Each of the steps + 1 points is interpolated, so
        // the path reaches the hut centre exactly. If a hut coincides with the centre, steps is 0,
        // i / steps is NaN, Math.round of NaN gives 0, and a single point results.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int i = 0; i <= steps; i++) {
            int x = x0 + Math.round((x1 - x0) * ((float) i / steps));
            int z = z0 + Math.round((z1 - z0) * ((float) i / steps));
            // Each point gets three slabs at (0,0), (1,0) and (0,1), so diagonal paths stay
            // connected and every path is about two blocks wide.
            for (int[] o : new int[][]{{0, 0}, {1, 0}, {0, 1}})
                put(level, box, x + o[0], fy, z + o[1],
                        Blocks.MANGROVE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            // Stilts go at steps 2, 6, 10 and so on, every fourth step offset from the ends.
            if (i % 4 == 2) stilt(level, box, x, fy - 1, z);
            // In the wide layout a torch stands at each multiple of 6 from 7 to steps - 5: a walkway
            // of 14 steps gets none (12 is past 9), one of 26 gets torches at steps 12 and 18.
            if (wide() && i % 6 == 0 && i >= 7 && i <= steps - 5)
                FurniturePlacer.block(level, box,
                        new BlockPos(x + 1, fy + 1, z), ModFurniture.BONE_TORCH.get());
        }
    }

    /** A square hut on a stilted deck: plank walls with window gaps, a
     *  stepped hay roof, a doorway facing the centre, and furnishings. */
    private void hut(WorldGenLevel level, BoundingBox box, Hut h, int fy, RandomSource rnd) {
        int half = h.half();
        int x0 = h.cx() - half;
        int x1 = h.cx() + half;
        int z0 = h.cz() - half;
        int z1 = h.cz() + half;
        int wallH = h.chief() ? 4 : 3;
        // Clear the hut's volume plus a margin ring before building.
        clearAbove(level, box, x0 - 2, z0 - 2, x1 + 2, z1 + 2, fy + 1, fy + wallH + half + 4);

        // Deck + corner stilts.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                put(level, box, x, fy, z, Blocks.MANGROVE_PLANKS.defaultBlockState());
                if ((x == x0 - 1 || x == x1 + 1) && (z == z0 - 1 || z == z1 + 1)) {
                    stilt(level, box, x, fy - 1, z);
                }
            }
        }
        // Centre stilt under the deck.
        stilt(level, box, h.cx(), fy - 1, h.cz());

        // Walls: log corners, a mangrove lower course, bamboo above.
        for (int y = fy + 1; y <= fy + wallH; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) continue;
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    BlockState s = corner ? Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState()
                            : y == fy + 1 ? Blocks.MANGROVE_PLANKS.defaultBlockState()
                            : Blocks.BAMBOO_PLANKS.defaultBlockState();
                    // Window gaps in the middle of each wall, second course.
                    boolean mid = x == h.cx() || z == h.cz();
                    if (!corner && mid && y == fy + 2) s = Blocks.AIR.defaultBlockState();
                    put(level, box, x, y, z, s);
                }
            }
        }
        int dx = h.door().getStepX();
        int dz = h.door().getStepZ();
        // The door is cut in the wall on the door side, at the wall's midpoint.
        int doorX = h.cx() + dx * half;
        int doorZ = h.cz() + dz * half;
        put(level, box, doorX, fy + 1, doorZ, Blocks.AIR.defaultBlockState());
        put(level, box, doorX, fy + 2, doorZ, Blocks.AIR.defaultBlockState());
        // Chief huts get a three-high doorway.
        if (h.chief()) put(level, box, doorX, fy + 3, doorZ, Blocks.AIR.defaultBlockState());

        // Hay roof (stepped pyramid) + a mangrove-fence finial.
        int roofY = fy + wallH + 1;
        for (int k = 0; k <= half + 1; k++) {
            // Roof layer k has radius half + 1 - k, so it starts one block past the walls and
            // shrinks to a single block at the top. For half 2 that gives radii 3, 2, 1 and 0.
            int r = (half + 1) - k;
            for (int x = h.cx() - r; x <= h.cx() + r; x++) {
                for (int z = h.cz() - r; z <= h.cz() + r; z++) {
                    put(level, box, x, roofY + k, z, Blocks.HAY_BLOCK.defaultBlockState());
                }
            }
        }
        put(level, box, h.cx(), roofY + half + 2, h.cz(), Blocks.MANGROVE_FENCE.defaultBlockState());

        // Interior spot against the wall opposite the door.
        int ix = h.cx() - dx * (half - 1);
        int iz = h.cz() - dz * (half - 1);
        if (wide()) {
            wideInterior(level, box, h, fy, wallH, ix, iz, dx, dz, rnd);
            return;
        }
        if (h.chief()) {
            // Carpet, loot chest, crafting table, flower pot and a hanging lantern.
            for (int x = h.cx() - 1; x <= h.cx() + 1; x++)
                for (int z = h.cz() - 1; z <= h.cz() + 1; z++)
                    put(level, box, x, fy + 1, z, Blocks.GREEN_CARPET.defaultBlockState());
            BlockPos chest = new BlockPos(x0 + 1, fy + 1, z0 + 1);
            putContainer(level, box, chest, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.FACING, Direction.SOUTH), CHIEF_LOOT, rnd);
            put(level, box, x1 - 1, fy + 1, z0 + 1, Blocks.CRAFTING_TABLE.defaultBlockState());
            put(level, box, x0 + 1, fy + 1, z1 - 1, Blocks.FLOWER_POT.defaultBlockState());
            put(level, box, h.cx(), fy + wallH, h.cz(),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            // Bamboo table and chairs, a cabinet and casks.
            FurniturePlacer.tableRun(level, box, new BlockPos(h.cx() - 1, fy + 1, h.cz() - 2), Direction.EAST, 3, FurnitureWood.BAMBOO, true);
            for (int x = h.cx() - 1; x <= h.cx() + 1; x++)
                FurniturePlacer.chair(level, box, new BlockPos(x, fy + 1, h.cz() - 3), FurnitureWood.BAMBOO, Direction.SOUTH);
            FurniturePlacer.cabinet(level, box, new BlockPos(x0 + 1, fy + 1, z0 + 2), wood(), Direction.EAST, false, VillageLoot.SUNDRIES, rnd);
            FurniturePlacer.cask(level, box, new BlockPos(x1 - 1, fy + 1, z1 - 1), wood());
            FurniturePlacer.cask(level, box, new BlockPos(x1 - 2, fy + 1, z1 - 1), wood());
        } else {
            putContainer(level, box, new BlockPos(ix, fy + 1, iz),
                    Blocks.BARREL.defaultBlockState(), HUT_LOOT, rnd);
            // The bed sits against one of the side walls, perpendicular to the door axis. The
            // table is mirrored through the centre to the opposite side wall. The trailing * 1 has
            // no effect.
            int bx = h.cx() + (dz != 0 ? half - 1 : 0) * 1;
            int bz = h.cz() + (dx != 0 ? half - 1 : 0);
            put(level, box, bx, fy + 1, bz, Blocks.HAY_BLOCK.defaultBlockState());
            put(level, box, h.cx(), fy + wallH, h.cz(),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
            int sx = dz != 0 ? 1 : 0, sz = dx != 0 ? 1 : 0;
            for (int k : new int[]{-1, 1}) FurniturePlacer.cask(level, box, new BlockPos(ix + sx * k, fy + 1, iz + sz * k), wood());
            // Small bamboo table opposite the hay bed.
            FurniturePlacer.tableRun(level, box, new BlockPos(2 * h.cx() - bx, fy + 1, 2 * h.cz() - bz), Direction.NORTH, 1, FurnitureWood.BAMBOO, true);
        }
    }

    /** Interior furnishing for the wide layout, using bone and hide furniture. */
    private void wideInterior(WorldGenLevel level, BoundingBox box, Hut h, int fy, int wallH,
                              int ix, int iz, int dx, int dz, RandomSource rnd) {
        int half = h.half();
        int x0 = h.cx() - half, x1 = h.cx() + half, z0 = h.cz() - half, z1 = h.cz() + half;
        Block shelf = ModFurniture.BONE_WALL_SHELF.get();
        if (h.chief()) {
            for (int x = h.cx() - 1; x <= h.cx() + 1; x++)
                for (int z = h.cz() - 1; z <= h.cz() + 1; z++)
                    put(level, box, x, fy + 1, z, Blocks.GREEN_CARPET.defaultBlockState());
            FurniturePlacer.facing(level, box, new BlockPos(x0 + 1, fy + 1, z0 + 1), ModFurniture.BONE_CHEST.get(), Direction.SOUTH, CHIEF_LOOT, rnd);
            put(level, box, x1 - 1, fy + 1, z0 + 1, Blocks.CRAFTING_TABLE.defaultBlockState());
            put(level, box, x0 + 1, fy + 1, z1 - 1, Blocks.FLOWER_POT.defaultBlockState());
            FurniturePlacer.skullLantern(level, box, new BlockPos(h.cx(), fy + wallH, h.cz()), Direction.SOUTH, true);
            FurniturePlacer.tableRun(level, box, new BlockPos(h.cx() - 1, fy + 1, h.cz() - 2), Direction.EAST, 3, ModFurniture.BONE_TABLE.get());
            for (int x = h.cx() - 1; x <= h.cx() + 1; x++)
                FurniturePlacer.seat(level, box, new BlockPos(x, fy + 1, h.cz() - 3), ModFurniture.BONE_STOOL.get(), Direction.SOUTH);
            FurniturePlacer.facing(level, box, new BlockPos(x0 + 1, fy + 1, z0 + 2), ModFurniture.HIDE_CHEST.get(), Direction.EAST, HUT_LOOT, rnd);
            FurniturePlacer.cask(level, box, new BlockPos(x1 - 1, fy + 1, z1 - 1), wood());
            FurniturePlacer.cask(level, box, new BlockPos(x1 - 2, fy + 1, z1 - 1), wood());
            // Two display shelves on the back wall.
            FurniturePlacer.shelf(level, box, new BlockPos(h.cx() - 2, fy + 2, z0 + 1), shelf, Direction.SOUTH,
                    new ItemStack(Items.SKELETON_SKULL), new ItemStack(Items.EMERALD), new ItemStack(Items.BONE));
            FurniturePlacer.shelf(level, box, new BlockPos(h.cx() + 2, fy + 2, z0 + 1), shelf, Direction.SOUTH,
                    new ItemStack(Items.COD), new ItemStack(Items.GOLD_NUGGET), new ItemStack(Items.SLIME_BALL));
        } else {
            Direction door = h.door();
            // Each hut's theme comes from its position, not from rnd, so it draws no value and
            // leaves the shared sequence unchanged. floorMod keeps the result in 0 to 2 for
            // negative coordinates.
            int pick = Math.floorMod(h.cx() * 31 + h.cz() * 17, 3); // 0 fish, 1 amphibian, 2 fowl
            FurniturePlacer.facing(level, box, new BlockPos(ix, fy + 1, iz),
                    pick == 0 ? ModFurniture.HIDE_CHEST.get() : ModFurniture.BONE_CHEST.get(), door, HUT_LOOT, rnd);
            // Hay bed.
            int bx = h.cx() + (dz != 0 ? half - 1 : 0), bz = h.cz() + (dx != 0 ? half - 1 : 0);
            put(level, box, bx, fy + 1, bz, Blocks.HAY_BLOCK.defaultBlockState());
            FurniturePlacer.skullLantern(level, box, new BlockPos(h.cx(), fy + wallH, h.cz()), door, true);
            // Supplies cask + a dining corner opposite the bed.
            int sx = dz != 0 ? 1 : 0, sz = dx != 0 ? 1 : 0;
            // In the wide layout only one cask is placed, on the -1 side. The shelf takes the +1
            // side, one block higher.
            FurniturePlacer.cask(level, box, new BlockPos(ix - sx, fy + 1, iz - sz), wood());
            int tx = 2 * h.cx() - bx, tz = 2 * h.cz() - bz;
            FurniturePlacer.tableRun(level, box, new BlockPos(tx, fy + 1, tz), Direction.NORTH, 1, ModFurniture.BONE_TABLE.get());
            FurniturePlacer.seat(level, box, new BlockPos(tx + dx, fy + 1, tz + dz), ModFurniture.BONE_STOOL.get(), door.getOpposite());
            // Shelf goods, chosen by the same pick.
            Item[][] goods = {
                    {Items.COD, Items.SALMON, Items.BONE},
                    {Items.SLIME_BALL, Items.LILY_PAD, Items.INK_SAC},
                    {Items.DRIED_KELP, Items.BONE, Items.FEATHER}};
            Item[] g = goods[pick];
            FurniturePlacer.shelf(level, box, new BlockPos(ix + sx, fy + 2, iz + sz), shelf, door,
                    new ItemStack(g[0]), new ItemStack(g[1]), new ItemStack(g[2]));
        }
    }

    private static void putContainer(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state,
                                     ResourceKey<LootTable> loot, RandomSource rnd) {
        // The container and its loot are written only when the position is inside the box. Outside
        // it, neither happens, so no loot goes to a block this pass did not place.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, state, 2);
        FurniturePlacer.loot(level, rnd, pos, loot);
    }

    /** Role of the occupant of inner hut {@code i}, by the tribe's lineage. */
    private LizardmanEntity.Role tribeRole(int i) {
        return switch (lineage()) {
            // These roles depend on i modulo a small number, so they stay stable only while the
            // hut order stays stable.
            case RED_EYE -> i % 2 == 0 ? LizardmanEntity.Role.SHAMAN : LizardmanEntity.Role.WARRIOR;
            case DRAGON_FANG -> i % 3 == 0 ? LizardmanEntity.Role.CHAMPION : LizardmanEntity.Role.WARRIOR;
            case RAZOR_TAIL -> LizardmanEntity.Role.WARRIOR;
            case SMALL_FANG -> i % 4 == 3 ? LizardmanEntity.Role.WARRIOR
                    : i % 4 == 1 ? LizardmanEntity.Role.SCOUT : LizardmanEntity.Role.HUNTER;
            default -> i % 3 == 0 ? LizardmanEntity.Role.HUNTER : LizardmanEntity.Role.WARRIOR;
        };
    }

    private void spawn(WorldGenLevel level, BoundingBox box, BlockPos pos, LizardmanEntity.Role role) {
        if (!box.isInside(pos)) return;
        LizardmanEntity e = ModEntities.LIZARDMAN.get().create(level.getLevel());
        if (e == null) return;
        // The spawn yaw comes from the level's random, not the seeded one, so facing is not
        // reproducible and does not disturb the layout sequence.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0.0F);
        e.setRole(role);
        e.setLineage(lineage());
        e.setVillageCenter(center);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
    }

    private void spawnChief(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        if (!box.isInside(pos)) return;
        LizardChieftainEntity e = ModEntities.LIZARDMAN_CHIEFTAIN.get().create(level.getLevel());
        if (e == null) return;
        // The chief faces 180 degrees, out through the south door of its hut.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
        e.setVillageCenter(center);
        e.setLineage(lineage());
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
    }

    private void spawnTrader(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        if (!box.isInside(pos)) return;
        LizardTraderEntity.spawn(level, pos, lineage());
    }

}
