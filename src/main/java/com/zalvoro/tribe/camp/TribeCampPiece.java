/*
 * Builds one tribe camp as a single structure piece, and rebuilds the same layout on every chunk
 * pass because each random draw and per-column choice comes only from the saved seed. postProcess
 * switches on the lineage palette and calls generate. generate picks one of three builders: igloos
 * for Insectoids, the wide layout for pieces stamped layout 2 or higher, or the small layout. Each
 * builder shapes the ground first (a surface clearing or a dug cavern) and lays a hearth. It then
 * adds shelters, the trader stall and tribe decor, and spawns the chief, the roster and the trader
 * last, so they stand on the finished floor. Writes made here first check the bounding box of the
 * current pass, so each chunk only fills its own share of the camp.
 */
package com.zalvoro.tribe.camp;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribeTraderEntity;
import com.zalvoro.tribe.TribesmanEntity;
import com.zalvoro.worldgen.VegetationCleanup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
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
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * One tribe encampment: a cleared ground (or a dug cavern for underground tribes) around a
 * central hearth, a chief tent, smaller tents, a trader stall, tribe-specific decor and the
 * tribesmen themselves.  Insectoid camps are built as igloos instead of tents.
 */
public class TribeCampPiece extends StructurePiece {

    /**
     * Sizes for the small layout: RADIUS is the half-width of the bounding box and CLEARING the
     * radius of the flattened disc. The clearing also trims trees in a 3-block apron, reaching 14
     * + 3 = 17, which still fits inside 18.
     */
    private static final int RADIUS = 18, CLEARING = 14;
    /**
     * Degrees measured from +X by angle(). 90 gives +Z (south), so the chief tent sits south of
     * the hearth. 270 gives −Z, so the stall sits north of it.
     */
    private static final int CHIEF_ANGLE = 90, STALL_ANGLE = 270;
    /**
     * The inner tent ring leaves out 90 and 270 because the chief tent and the stall take those
     * slots.
     */
    private static final int[] TENT_ANGLES = {30, 150, 210, 330};
    /** Cavern radius of underground camps and the radius of their lava lake / web pool. */
    private static final int CAVERN = 20, LAVA_LAKE = 4;

    /** Current camp layout version, saved with each piece.  Layout 1 is the small camp,
     *  2 and up the wide one. */
    public static final int LAYOUT = 2;
    /** Bounds, clearing and cavern radii of the wide layout. */
    private static final int RADIUS_WIDE = 26, CLEARING_WIDE = 22, CAVERN_WIDE = 26;
    /** Outer ring of tents in the wide layout. */
    private static final int[] OUTER_TENT_ANGLES = {0, 60, 120, 180, 240, 300};

    /**
     * The hearth column. Its Y is the floor level (fy) for every builder, and it is also handed to
     * each tribesman as the camp centre.
     */
    private final BlockPos center;
    /**
     * The only source of randomness for layout, ground mottling, roster and chief name, so a given
     * seed always gives the same camp.
     */
    private final long seed;
    /**
     * Switched on throughout to pick materials, decor and roster. A piece loaded with an unknown
     * id falls back to ORC.
     */
    private final Tribe tribe;
    /** Layout version this piece was generated with. */
    private final int layout;

    /**
     * New pieces are stamped with the current LAYOUT, and their box is sized from that stamp by
     * bounds().
     */
    public TribeCampPiece(BlockPos center, long seed, Tribe tribe) {
        super(ModStructures.TRIBE_CAMP_PIECE.get(), 0, bounds(center, tribe, LAYOUT));
        this.center = center;
        this.seed = seed;
        this.tribe = tribe;
        this.layout = LAYOUT;
    }

    /** Cavern camps reach less far up and down than surface camps. */
    private static BoundingBox bounds(BlockPos c, Tribe tribe, int layout) {
        // Any stamp of LAYOUT (2) or above counts as wide; only stamp 1 gets the small radii.
        boolean wide = layout >= LAYOUT;
        if (tribe.underground()) {
            // Two blocks of margin cover the cavern shell, which the carving loop reaches at
            // cavern + 2. For example, wide gives r = 28, a 57-wide box spanning fy−6 to fy+16.
            // That holds the floor fill down to fy−4 and the ceiling seal up to fy+14.
            int r = (wide ? CAVERN_WIDE : CAVERN) + 2;
            return new BoundingBox(c.getX() - r, c.getY() - 6, c.getZ() - r,
                    c.getX() + r, c.getY() + 16, c.getZ() + r);
        }
        // Surface example: wide camp centred at (0, 64, 0) gives x and z from −26 to 26 and y from
        // 54 to 96. That holds the clearing apron of 22 + 3 = 25, the fill down to fy−8 and the
        // air clearing up to fy+30.
        int r = wide ? RADIUS_WIDE : RADIUS;
        return new BoundingBox(c.getX() - r, c.getY() - 10, c.getZ() - r,
                c.getX() + r, c.getY() + 32, c.getZ() + r);
    }

    /**
     * Restores a saved piece. The bounding box comes from the tag through super, not from
     * bounds(), so it stays as it was saved.
     */
    public TribeCampPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.TRIBE_CAMP_PIECE.get(), tag);
        // A missing Center falls back to the world origin rather than failing the load.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        Tribe t = Tribe.byId(tag.getString("Tribe"));
        // An id that Tribe.byId does not resolve (null) becomes ORC, so the switches below always
        // get a tribe.
        this.tribe = t != null ? t : Tribe.ORC;
        /* Camps saved before layouts existed carry no stamp: they were the old layout. */
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
    }

    /**
     * The tag keys written here must match the ones read by the loading constructor.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        tag.putString("Tribe", tribe.id);
        // The stamp is saved so a reloaded piece keeps building with the layout it was generated
        // with, whatever LAYOUT holds at load time.
        tag.putInt("Layout", layout);
    }

    /** Loot of the ordinary tents' containers. */
    public static final ResourceKey<LootTable> TENT_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            ZalvoRo.id("chests/tribe_tent"));

    /** Loot of the chief's chest, one table per tribe. */
    public static ResourceKey<LootTable> chiefLoot(Tribe t) {
        // Builds the table path from the tribe id, so every tribe needs its own chests/tribe_<id>
        // table under the mod namespace.
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/tribe_" + t.id));
    }

    /** The sub-race of this village, derived from the tribe's race and the camp seed. */
    public SubRace lineage() { return LineageTraits.forVillage(tribe.race, seed); }

    /**
     * Hearth-seat and Orc-stake wood. The tribe cases here should stay in step with wood() and
     * fence() so a camp keeps one material.
     */
    private BlockState log() {
        return switch (tribe) {
            case ELYTRIAN -> Blocks.JUNGLE_LOG.defaultBlockState();
            case OPHIDIAN -> Blocks.ACACIA_LOG.defaultBlockState();
            case DRAGONOID -> Blocks.CRIMSON_STEM.defaultBlockState();
            case ARACHNOID -> Blocks.DARK_OAK_LOG.defaultBlockState();
            default -> Blocks.SPRUCE_LOG.defaultBlockState();
        };
    }

    /** This village's wood, as a furniture material. */
    private FurnitureWood wood() {
        // The same tribe-to-wood mapping as log(), as a furniture material for casks, cabinets and
        // the small stall table.
        return switch (tribe) {
            case ELYTRIAN -> FurnitureWood.JUNGLE;
            case OPHIDIAN -> FurnitureWood.ACACIA;
            case DRAGONOID -> FurnitureWood.CRIMSON;
            case ARACHNOID -> FurnitureWood.DARK_OAK;
            default -> FurnitureWood.SPRUCE;
        };
    }

    /**
     * Dragonoids get nether brick fences instead of wood; every tribe not listed uses spruce.
     */
    private BlockState fence() {
        return switch (tribe) {
            case ELYTRIAN -> Blocks.JUNGLE_FENCE.defaultBlockState();
            case OPHIDIAN -> Blocks.ACACIA_FENCE.defaultBlockState();
            case DRAGONOID -> Blocks.NETHER_BRICK_FENCE.defaultBlockState();
            case ARACHNOID -> Blocks.DARK_OAK_FENCE.defaultBlockState();
            default -> Blocks.SPRUCE_FENCE.defaultBlockState();
        };
    }

    /** Per-column ground material — mottled floor, and a worn path around the fire. */
    private BlockState ground(int x, int z) {
        // Salt 1 is kept for ground mottling. The other salts (3, 4, 7, 9, 11, 13, 14, 15) give
        // unrelated values at the same column, so one choice does not mirror another.
        int h = hash(x, z, 1);
        int dx = x - center.getX(), dz = z - center.getZ();
        // Columns within about 3.46 blocks of the centre count as path. For example, dx = 3, dz =
        // 1 gives 10 and is path, while dx = 2, dz = 3 gives 13 and is not. The hearth later
        // covers the inner 3×3, leaving a worn ring.
        boolean path = dx * dx + dz * dz <= 12; // path around the centre fire
        // Each case splits h in [0, 1000) into bands. For Elytrians, h < 450 is podzol (45%),
        // 450–749 is moss (30%) and the rest is grass (25%).
        return switch (tribe) {
            case ELYTRIAN -> path ? Blocks.DIRT_PATH.defaultBlockState()
                    : h < 450 ? Blocks.PODZOL.defaultBlockState()
                    : h < 750 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
            case OPHIDIAN -> path ? Blocks.DIRT_PATH.defaultBlockState()
                    : h < 400 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : h < 650 ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : h < 850 ? Blocks.SAND.defaultBlockState() : Blocks.RED_SAND.defaultBlockState();
            case DRAGONOID -> path ? Blocks.POLISHED_BLACKSTONE.defaultBlockState()
                    : h < 400 ? Blocks.BASALT.defaultBlockState()
                    : h < 750 ? Blocks.BLACKSTONE.defaultBlockState()
                    : h < 960 ? Blocks.SMOOTH_BASALT.defaultBlockState() : Blocks.MAGMA_BLOCK.defaultBlockState();
            case ARACHNOID -> path ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                    : h < 400 ? Blocks.DEEPSLATE.defaultBlockState()
                    : h < 700 ? Blocks.TUFF.defaultBlockState()
                    : h < 900 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
            case FERRAT -> path ? Blocks.GRAVEL.defaultBlockState()
                    : h < 350 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : h < 650 ? Blocks.GRAVEL.defaultBlockState()
                    : h < 850 ? Blocks.STONE.defaultBlockState() : Blocks.ANDESITE.defaultBlockState();
            // For Insectoids the path and the commonest band are both snow, so the ring around the
            // fire does not stand out.
            case INSECTOID -> path ? Blocks.SNOW_BLOCK.defaultBlockState()
                    : h < 750 ? Blocks.SNOW_BLOCK.defaultBlockState()
                    : h < 930 ? Blocks.CALCITE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
            case BAFOLK -> path ? Blocks.GRAVEL.defaultBlockState()
                    : h < 450 ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : h < 700 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : h < 880 ? Blocks.STONE.defaultBlockState() : Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            default -> path ? Blocks.DIRT_PATH.defaultBlockState()
                    : h < 400 ? Blocks.COARSE_DIRT.defaultBlockState()
                    : h < 700 ? Blocks.PODZOL.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
        };
    }

    /** Deterministic per-column value in [0, 1000) from the camp seed, position and salt. */
    private int hash(int x, int z, int salt) {
        // Mixes seed, x, z and salt with large odd multipliers, then runs three xor-shift and
        // multiply rounds. These spread every input bit across the whole long, so neighbouring
        // columns get unrelated values.
        long s = seed + (long) x * 0x9E3779B97F4A7C15L + (long) z * 0xC2B2AE3D27D4EB4FL + (long) salt * 0x165667B19E3779F9L;
        s = (s ^ (s >>> 30)) * 0xBF58476D1CE4E5B9L;
        s = (s ^ (s >>> 27)) * 0x94D049BB133111EBL;
        s = s ^ (s >>> 31);
        // floorMod keeps the result in [0, 1000) even when s is negative. For example, −2437 gives
        // 563, where % would give −437.
        return (int) Math.floorMod(s, 1000L);
    }

    /**
     * Placement helper used for nearly every block: it skips positions outside this pass's box.
     */
    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos p = new BlockPos(x, y, z);
        // Flag 2 sends the change to clients without neighbour updates.
        if (box.isInside(p)) level.setBlock(p, LineageTraits.swap(state), 2);  // lineage palette swap
    }

    /**
     * What the floor fill under a clearing or cavern may overwrite: air, replaceable plants, any
     * fluid, and leaves or logs. It stops at anything else.
     */
    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }

    /** Places a container and fills it from the given loot table. */
    private static void putContainer(WorldGenLevel level, BoundingBox box, BlockPos pos,
                                     BlockState state, ResourceKey<LootTable> loot, RandomSource rnd) {
        // Leaves the loot untouched when the container falls outside the box. Unlike put, the
        // state is written directly, without the lineage swap.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, state, 2);
        FurniturePlacer.loot(level, rnd, pos, loot);
    }

    /** Tent eave stair with the given facing. */
    private BlockState stairs(Direction facing) {
        // Arachnoid tents use smooth quartz eaves to go with their wool cover; every other tribe
        // uses tanned hide.
        BlockState base = tribe == Tribe.ARACHNOID ? Blocks.SMOOTH_QUARTZ_STAIRS.defaultBlockState()
                : ModBlocks.TANNED_HIDE_STAIRS.get().defaultBlockState();
        return base.setValue(StairBlock.FACING, facing);
    }

    /** The tent cover: white wool for Arachnoids, tanned hide otherwise. */
    private BlockState hide() {
        return tribe == Tribe.ARACHNOID ? Blocks.WHITE_WOOL.defaultBlockState()
                : ModBlocks.TANNED_HIDE.get().defaultBlockState();
    }

    /**
     * The chunk-supplied RandomSource is ignored so every chunk pass draws from the same seeded
     * sources.
     */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        /* every block placed while generating goes through this village's lineage palette */
        LineageTraits.begin(lineage());
        // finally makes sure each begin is matched by end even if generation throws, so the
        // palette does not stay active for later placements.
        try { generate(level, box); }
        finally { LineageTraits.end(); }
    }

    /**
     * Small layout, used for pieces loaded with stamp 1.
     */
    private void generate(WorldGenLevel level, BoundingBox box) {
        // Insectoids are checked before the layout stamp, so they always get igloos whatever
        // layout they were saved with.
        if (tribe == Tribe.INSECTOID) { generateIgloos(level, box); return; }
        if (layout >= LAYOUT) { generateWide(level, box); return; }
        // The random sources are seeded only from the camp seed, and the roster draws from its own,
        // so it comes out the same in every chunk's pass; the RandomSource passed to postProcess is
        // not used.
        RandomSource rnd = RandomSource.create(seed);
        // fy is the floor level; builders place the floor at fy and everything standing on it from
        // fy+1.
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();

        // Underground camps get a cavern of radius 20 instead of a clearing.
        if (tribe.underground()) {
            cavern(level, box, cx, cz, fy, CAVERN);
            /* soul-fire hearth in the spider nest, a lava hearth for the others */
            if (tribe == Tribe.ARACHNOID) silkHearth(level, box, cx, cz, fy);
            else lavaHearth(level, box, cx, cz, fy);
        } else {
            // Ground shaping comes first because later steps overwrite parts of the floor it lays.
            clearing(level, box, cx, cz, fy, CLEARING);
            // The hearth is laid after the clearing so its cobblestone replaces the ground at the
            // centre.
            hearth(level, box, cx, cz, fy);
        }

        // The chief tent is 3 wide and 3 deep on each side of its centre (7×7) at (cx, cz+9). It
        // faces north, so its front posts land at (cx±3, cz+5).
        tent(level, box, angle(CHIEF_ANGLE, 9), fy, 3, 3, true, false, rnd);
        // For example, 30° at distance 10 rounds to (cx+9, cz+5). There |ddx| ≥ |ddz|, so the tent
        // faces WEST towards the hearth.
        for (int a : TENT_ANGLES) tent(level, box, angle(a, 10), fy, 2, 2, false, false, rnd);
        // The stall lands at (cx, cz−8); the trader is placed on its centre below.
        BlockPos stall = angle(STALL_ANGLE, 8);
        stall(level, box, stall, fy, false, rnd);
        // Decor goes in after the tents, so an idol that overlaps a tent edge replaces that block.
        decor(level, box, cx, cz, fy);

        // (cx, fy+1, cz+5) puts the chief between the two front posts of the chief tent.
        spawn(level, box, angle(CHIEF_ANGLE, 5).above(), TribesmanEntity.Role.CHIEF);
        // A separate source on the same seed keeps the roster independent of how many draws the
        // tents and containers have used.
        List<TribesmanEntity.Role> roles = roster(RandomSource.create(seed));
        for (int i = 0; i < roles.size(); i++) {
            // Members are spread evenly round the hearth, starting 20° off +X. For example, with 7
            // members the step is about 51.4°, and member 0 at 20° and distance 3 rounds to (cx+3,
            // cz+1).
            double a = Math.toRadians(i * (360.0 / roles.size()) + 20);
            // Distance cycles 3, 4, 5 so neighbours stand at different rings.
            int d = 3 + (i % 3);
            spawn(level, box, new BlockPos(cx + (int) Math.round(Math.cos(a) * d), fy + 1,
                    cz + (int) Math.round(Math.sin(a) * d)), roles.get(i));
        }

        // The trader is only spawned by the pass whose box holds the stall centre, so it appears
        // once.
        BlockPos traderPos = new BlockPos(stall.getX(), fy + 1, stall.getZ());
        if (box.isInside(traderPos)) TribeTraderEntity.spawn(level, traderPos, tribe, lineage());
    }

    /** The wide layout: everything of {@link #generate} plus stools around the hearth, an
     *  outer ring of tents, trophy racks, feast tables, a ring of bone torches, braziers
     *  and extra civilians. */
    private void generateWide(WorldGenLevel level, BoundingBox box) {
        // Same sequence as the small layout, with larger radii, bone fittings and the extra
        // features below.
        RandomSource rnd = RandomSource.create(seed);
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        // Caverns also change which outer tents, torches and civilians are skipped, because of the
        // lava lake east of the centre.
        boolean cave = tribe.underground();

        if (cave) {
            // Cavern radius 26 puts the lake centre at cx+21.
            cavern(level, box, cx, cz, fy, CAVERN_WIDE);
            if (tribe == Tribe.ARACHNOID) silkHearth(level, box, cx, cz, fy);
            else lavaHearth(level, box, cx, cz, fy);
        } else {
            // A clearing of 22 with its 3-block apron reaches 25, inside the wide box of 26.
            clearing(level, box, cx, cz, fy, CLEARING_WIDE);
            hearth(level, box, cx, cz, fy);
        }
        /* four stools around the hearth */
        for (int[] s : new int[][]{{3, 3}, {-3, 3}, {3, -3}, {-3, -3}})
            FurniturePlacer.seat(level, box, new BlockPos(cx + s[0], fy + 1, cz + s[1]),
                    ModFurniture.BONE_STOOL.get(), s[0] > 0 ? Direction.WEST : Direction.EAST);

        /* chief tent, the inner tents and the outer ring */
        tent(level, box, angle(CHIEF_ANGLE, 9), fy, 3, 3, true, true, rnd);
        // Inner tents use the same slots as the small layout, but with wide fittings.
        for (int a : TENT_ANGLES) tent(level, box, angle(a, 10), fy, 2, 2, false, true, rnd);
        // Six outer tents every 60° at distance 18. For example, 60° rounds to (cx+9, cz+16).
        for (int a : OUTER_TENT_ANGLES) {
            /* caverns: the outer slot at 0° lies on the lava lake */
            if (cave && a == 0) continue;
            // Outer tents are 5×5 (half 2). Their fronts face the hearth, so the posts stand at
            // distance 15.
            tent(level, box, angle(a, 18), fy, 2, 2, false, true, rnd);
        }

        BlockPos stall = angle(STALL_ANGLE, 8);
        // The wide stall swaps fence posts and the wooden table for bone ones.
        stall(level, box, stall, fy, true, rnd);
        decor(level, box, cx, cz, fy);
        // Trophy racks at z = cz±14 and feast tables at x = cx±13 sit between the inner and outer
        // tent rings.
        trophies(level, box, cx, cz, fy);
        feast(level, box, cx, cz, fy);

        /* ring of bone torches */
        for (int a = 15; a < 360; a += 30) {
            // Twelve torches every 30° from 15°, 20 blocks out. In caverns, those within Manhattan
            // distance 8 of the lake centre are skipped. For example, 15° rounds to (cx+19, cz+5),
            // which is 2 + 5 = 7 from (cx+21, cz), so it is dropped. 45° lands at (cx+14, cz+14),
            // 21 away, and is kept.
            BlockPos p = angle(a, 20);
            /* caverns: keep torches off the lava lake */
            if (cave && Math.abs(p.getX() - (cx + CAVERN_WIDE - 4 - 1)) + Math.abs(p.getZ() - cz) < 8) continue;
            FurniturePlacer.block(level, box, p.above(), ModFurniture.BONE_TORCH.get());
        }
        // Two braziers at (cx−5, cz+5) and (cx+5, cz+5), on the chief's side of the hearth.
        for (int side : new int[]{-1, 1})
            FurniturePlacer.block(level, box, new BlockPos(cx + side * 5, fy + 1, cz + 5),
                    ModFurniture.BONE_BRAZIER.get());

        // Chief, roster and trader are placed exactly as in the small layout; only the extra
        // civilians below are new.
        spawn(level, box, angle(CHIEF_ANGLE, 5).above(), TribesmanEntity.Role.CHIEF);
        // A fresh source on the seed, so the wide roster matches what the small layout would draw
        // for the same seed.
        List<TribesmanEntity.Role> roles = roster(RandomSource.create(seed));
        for (int i = 0; i < roles.size(); i++) {
            double a = Math.toRadians(i * (360.0 / roles.size()) + 20);
            int d = 3 + (i % 3);
            spawn(level, box, new BlockPos(cx + (int) Math.round(Math.cos(a) * d), fy + 1,
                    cz + (int) Math.round(Math.sin(a) * d)), roles.get(i));
        }

        BlockPos traderPos = new BlockPos(stall.getX(), fy + 1, stall.getZ());
        if (box.isInside(traderPos)) TribeTraderEntity.spawn(level, traderPos, tribe, lineage());

        /* civilians in front of the outer tents and by the feast tables */
        for (int a : OUTER_TENT_ANGLES) {
            if (cave && a == 0) continue;
            // Distance 14 puts each civilian between the inner ring at 10 and the outer tent posts
            // at 15. The slot at 0° is skipped in caverns because that outer tent was not built.
            spawn(level, box, angle(a, 14).above(), TribesmanEntity.Role.CIVILIAN);
        }
        // These two stand just inside the feast stools, which sit at x = cx±12.
        spawn(level, box, new BlockPos(cx + 11, fy + 1, cz + 2), TribesmanEntity.Role.CIVILIAN);
        spawn(level, box, new BlockPos(cx - 11, fy + 1, cz - 2), TribesmanEntity.Role.CIVILIAN);
    }

    /* ---------------------------------------------------------------------------------
     * INSECTOID camps — snow igloos around an ice hearth instead of tents.
     * --------------------------------------------------------------------------------- */

    private static final int[] IGLOO_ANGLES = {0, 45, 135, 180, 225, 315};
    /**
     * Igloos of radius 5 sit 15 out; the chief's, of radius 6, sits 14 out at 90°.
     */
    private static final int IGLOO_DIST = 15, IGLOO_R = 5, CHIEF_IGLOO_DIST = 14, CHIEF_IGLOO_R = 6;
    /**
     * Vertical stretch of the dome. A block dy above the floor counts as dy / 1.25 in the distance
     * test, so the dome is taller than it is wide.
     */
    private static final double DOME_RISE = 1.25;

    /**
     * Igloo camps ignore the layout stamp and the underground flag: they always use a surface
     * clearing of the wide radius.
     */
    private void generateIgloos(WorldGenLevel level, BoundingBox box) {
        RandomSource rnd = RandomSource.create(seed);
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        // Uses CLEARING_WIDE for every igloo camp.
        clearing(level, box, cx, cz, fy, CLEARING_WIDE);
        iceHearth(level, box, cx, cz, fy);
        /* four stools around the hearth */
        for (int[] s : new int[][]{{3, 3}, {-3, 3}, {3, -3}, {-3, -3}})
            FurniturePlacer.seat(level, box, new BlockPos(cx + s[0], fy + 1, cz + s[1]),
                    ModFurniture.BONE_STOOL.get(), s[0] > 0 ? Direction.WEST : Direction.EAST);

        // The chief igloo at (cx, cz+14) takes the 90° slot that IGLOO_ANGLES leaves out; 270° is
        // left free for the stall.
        igloo(level, box, angle(90, CHIEF_IGLOO_DIST), fy, CHIEF_IGLOO_R, true, rnd);
        // For example, 45° at 15 rounds to (cx+11, cz+11). With |ddx| = |ddz| the tie goes to the
        // x axis, so it faces WEST.
        for (int a : IGLOO_ANGLES) igloo(level, box, angle(a, IGLOO_DIST), fy, IGLOO_R, false, rnd);

        // The wide stall is built here regardless of the stamp, with bone posts and table.
        BlockPos stall = angle(270, 8);
        stall(level, box, stall, fy, true, rnd);
        decor(level, box, cx, cz, fy);

        /* ice lantern posts on a ring just outside the igloos */
        for (int a = 22; a < 360; a += 45) {
            // Eight posts at distance 21, one beyond the igloo radius plus dome margin. For
            // example, 22° rounds to (cx+19, cz+8).
            BlockPos p = angle(a, IGLOO_DIST + IGLOO_R + 1);
            put(level, box, p.getX(), fy + 1, p.getZ(), Blocks.PACKED_ICE.defaultBlockState());
            put(level, box, p.getX(), fy + 2, p.getZ(), Blocks.SOUL_LANTERN.defaultBlockState());
        }

        // The chief stands at (cx, cz+5), on the chief igloo's side of the hearth.
        spawn(level, box, angle(90, 5).above(), TribesmanEntity.Role.CHIEF);
        List<TribesmanEntity.Role> roles = roster(RandomSource.create(seed));
        for (int i = 0; i < roles.size(); i++) {
            double a = Math.toRadians(i * (360.0 / roles.size()) + 20);
            // Closer spacing than the tent camps: members alternate between distance 4 and 5.
            int d = 4 + (i % 2);
            spawn(level, box, new BlockPos(cx + (int) Math.round(Math.cos(a) * d), fy + 1,
                    cz + (int) Math.round(Math.sin(a) * d)), roles.get(i));
        }
        BlockPos traderPos = new BlockPos(stall.getX(), fy + 1, stall.getZ());
        if (box.isInside(traderPos)) TribeTraderEntity.spawn(level, traderPos, tribe, lineage());
        // One civilian per igloo, placed at the igloo centre one block above the floor, inside the
        // dome.
        for (int a : IGLOO_ANGLES) spawn(level, box, angle(a, IGLOO_DIST).above(), TribesmanEntity.Role.CIVILIAN);
    }

    /** Central hearth of ice: a blue/packed ice floor and an ice pillar topped by a soul lantern. */
    private void iceHearth(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // m is the ring index: m ≤ 1 is the inner 3×3 of blue ice, and m = 2 is the outer
        // packed-ice ring.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int m = Math.max(Math.abs(dx), Math.abs(dz));
            put(level, box, cx + dx, fy, cz + dz,
                    (m <= 1 ? Blocks.BLUE_ICE : Blocks.PACKED_ICE).defaultBlockState());
        }
        /* ice pillar under the lantern */
        put(level, box, cx, fy + 1, cz, Blocks.BLUE_ICE.defaultBlockState());
        // The pillar is two blocks high, so the lantern sits at fy+3, above the stools' height.
        put(level, box, cx, fy + 2, cz, Blocks.PACKED_ICE.defaultBlockState());
        put(level, box, cx, fy + 3, cz, Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /** One snow igloo facing the camp centre.  {@code chief} adds the chief chest, casks and
     *  a carpet. @param r dome radius (chief {@link #CHIEF_IGLOO_R}). */
    private void igloo(WorldGenLevel level, BoundingBox box, BlockPos at, int fy, int r,
                       boolean chief, RandomSource rnd) {
        // The igloo faces the hearth. The axis with the larger offset wins, and ties go to east or
        // west.
        int tx = at.getX(), tz = at.getZ();
        int ddx = center.getX() - tx, ddz = center.getZ() - tz;
        Direction front = Math.abs(ddx) >= Math.abs(ddz)
                ? (ddx > 0 ? Direction.EAST : Direction.WEST)
                : (ddz > 0 ? Direction.SOUTH : Direction.NORTH);
        // right runs across the face, front points out of the doorway towards the centre.
        Direction right = front.getClockWise();
        // top is the highest dy tested, with one spare layer. For example, r = 5 gives ceil(6.25)
        // + 1 = 8 and r = 6 gives 9. The shell itself only reaches dy = 6 for r = 5.
        int top = (int) Math.ceil(r * DOME_RISE) + 1;

        BlockState snow = Blocks.SNOW_BLOCK.defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        for (int dx = -r - 1; dx <= r + 1; dx++) for (int dz = -r - 1; dz <= r + 1; dz++) {
            double hr = Math.sqrt(dx * dx + dz * dz);
            // u is the offset across the doorway and v the offset towards the front. v > 0 is the
            // half nearer the hearth.
            int u = dx * right.getStepX() + dz * right.getStepZ();
            int v = dx * front.getStepX() + dz * front.getStepZ();
            for (int dy = 0; dy <= top; dy++) {
                // Ellipsoid distance: the horizontal radius combined with the height scaled down
                // by DOME_RISE.
                double d = Math.sqrt(hr * hr + Math.pow(dy / DOME_RISE, 2));
                // A one-block-thick shell between r − 0.5 and r + 0.5; everything nearer the
                // middle is carved to air.
                boolean shell = d <= r + 0.5 && d > r - 0.5;
                boolean inside = d <= r - 0.5;
                if (!shell && !inside) continue;
                BlockState s = inside ? air : snow;
                // A 3-wide, 3-high doorway (|u| ≤ 1, dy 0–2) is cut through the shell on the front
                // half only.
                if (shell && v > 0 && Math.abs(u) <= 1 && dy <= 2) s = air;   // doorway
                // Ice panes are set only in shell blocks level with the centre (v = 0) at the far
                // sides, two and three blocks up.
                if (shell && v == 0 && Math.abs(u) >= r - 1 && dy >= 2 && dy <= 3)
                    s = Blocks.ICE.defaultBlockState();                       // side windows
                put(level, box, tx + dx, fy + 1 + dy, tz + dz, s);
            }
            /* floor: snow with patches of wool */
            if (hr <= r - 0.5)
                put(level, box, tx + dx, fy, tz + dz,
                        (hash(tx + dx, tz + dz, 9) < 300 ? Blocks.WHITE_WOOL : Blocks.SNOW_BLOCK).defaultBlockState());
        }
        /* entrance tunnel in front of the doorway */
        for (int v = r; v <= r + 2; v++) for (int u = -2; u <= 2; u++) {
            // A tunnel 5 wide and 3 deep starts at the dome's edge (v = r). Its outer columns and
            // its fourth layer are snow, and the 3×3 inside is air.
            int x = tx + right.getStepX() * u + front.getStepX() * v;
            int z = tz + right.getStepZ() * u + front.getStepZ() * v;
            for (int dy = 0; dy <= 3; dy++) put(level, box, x, fy + 1 + dy, z,
                    (Math.abs(u) == 2 || dy == 3) ? snow : air);
            // The tunnel floor is only laid under the open middle; the wall columns keep whatever
            // ground lies beneath.
            if (Math.abs(u) <= 1) put(level, box, x, fy, z, Blocks.SNOW_BLOCK.defaultBlockState());
        }

        /* soul lantern hanging from the dome */
        int roof = (int) Math.floor((r - 0.5) * DOME_RISE);
        // roof is the highest air layer above the centre. For example, r = 5 gives floor(5.625) =
        // 5: dy = 5 tests 4.0 (inside), while dy = 6 tests 4.8 (shell). The lantern therefore
        // hangs from the underside of the dome.
        put(level, box, tx, fy + 1 + roof, tz,
                Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        /* two bedrolls at the sides */
        BlockState bed = ModBlocks.STRAW_BEDDING.get().defaultBlockState()
                .setValue(StrawBeddingBlock.FACING, front.getOpposite());
        // The beds lie r - 2 to each side; each is two blocks long going forward from the centre
        // line, head at v = 0.
        for (int u : new int[]{-(r - 2), r - 2})
            for (int k = 0; k <= 1; k++) {
                // The foot is placed towards the front, so a bed runs from the middle row to the
                // next one in front of it.
                int v = k;
                // For r = 5 the beds lie at u = ±3, clear of the doorway and the carpet that spans
                // u = −1 to 1.
                put(level, box, tx + right.getStepX() * u + front.getStepX() * v, fy + 1,
                        tz + right.getStepZ() * u + front.getStepZ() * v,
                        bed.setValue(StrawBeddingBlock.PART, k == 0 ? BedPart.HEAD : BedPart.FOOT));
            }

        /* storage at the back wall */
        BlockPos back = new BlockPos(tx - front.getStepX() * (r - 2), fy + 1,
                tz - front.getStepZ() * (r - 2));
        // The back spot lies r − 2 behind the centre, away from the doorway, so it stays inside
        // the dome.
        if (chief) {
            FurniturePlacer.facing(level, box, back, ModFurniture.BONE_CHEST.get(), front, chiefLoot(tribe), rnd);
            /* casks flanking the chest */
            for (int u : new int[]{-1, 1})
                FurniturePlacer.cask(level, box, new BlockPos(back.getX() + right.getStepX() * u,
                        fy + 1, back.getZ() + right.getStepZ() * u), wood());
            /* light blue carpet across the middle */
            for (int u = -1; u <= 1; u++)
                put(level, box, tx + right.getStepX() * u, fy + 1, tz + right.getStepZ() * u,
                        Blocks.LIGHT_BLUE_CARPET.defaultBlockState());
        } else if (hash(tx, tz, 3) < 600) {
            // hash salt 3 at the igloo centre gives a 60% chance of a hide chest; otherwise a
            // cask.
            FurniturePlacer.facing(level, box, back, ModFurniture.HIDE_CHEST.get(), front, TENT_LOOT, rnd);
        } else {
            // Plain igloos that roll 600 or more get a cask and no loot.
            FurniturePlacer.cask(level, box, back, wood());
        }
    }

    /** Back-wall furnishings of the wide tents: the chief gets a chest, skull lantern, cask,
     *  trophy shelf and carpet; the others a chest or cask and a shelf of goods. */
    private void wideTentFurniture(WorldGenLevel level, BoundingBox box, BlockPos back, Direction front,
                                   Direction right, int tx, int tz, int fy, boolean chief, RandomSource rnd) {
        // The chief's shelf holds trophies; the others hold one of three fixed sets of goods.
        Block shelf = ModFurniture.BONE_WALL_SHELF.get();
        if (chief) {
            // The chest at the back spot faces the open front, with the skull lantern to its left
            // and a cask to its right (relative to right).
            FurniturePlacer.facing(level, box, back, ModFurniture.BONE_CHEST.get(), front, chiefLoot(tribe), rnd);
            FurniturePlacer.skullLantern(level, box, back.relative(right.getOpposite()), front, false);
            FurniturePlacer.cask(level, box, back.relative(right), wood());
            /* trophy shelf above the chest */
            FurniturePlacer.shelf(level, box, back.above(), shelf, front,
                    new ItemStack(Items.SKELETON_SKULL), new ItemStack(Items.GOLD_NUGGET),
                    new ItemStack(Items.BONE));
            // Carpet runs across the tent centre (v = 0), between the bed rows at u = ±2 of a
            // 7-wide chief tent.
            for (int u = -1; u <= 1; u++) put(level, box, tx + right.getStepX() * u, fy + 1,
                    tz + right.getStepZ() * u,
                    (tribe == Tribe.SIMIAN || tribe == Tribe.ARACHNOID ? Blocks.WHITE_CARPET
                            : tribe == Tribe.DRAGONOID ? Blocks.RED_CARPET : Blocks.BROWN_CARPET).defaultBlockState());
            // The return stops the chief tent from also getting the ordinary chest and goods
            // below.
            return;
        }
        // Keyed on the back position with salt 3. Below 400 gives a bone chest (40%), 400–699 a
        // hide chest (30%), and the rest a cask without loot.
        int h = hash(back.getX(), back.getZ(), 3);
        if (h < 400) FurniturePlacer.facing(level, box, back, ModFurniture.BONE_CHEST.get(), front, TENT_LOOT, rnd);
        else if (h < 700) FurniturePlacer.facing(level, box, back, ModFurniture.HIDE_CHEST.get(), front, TENT_LOOT, rnd);
        else FurniturePlacer.cask(level, box, back, wood());
        /* one of three sets of goods on the shelf */
        Item[][] goods = {
                {Items.BONE, Items.LEATHER, Items.FLINT},
                {Items.RABBIT_HIDE, Items.STRING, Items.BONE},
                {Items.FEATHER, Items.FLINT, Items.LEATHER}};
        // A separate salt (4) picks the goods, so they do not depend on the container choice. For
        // example, a hash of 517 gives 517 % 3 = 1, so rabbit hide, string and bone.
        Item[] g = goods[hash(back.getX(), back.getZ(), 4) % goods.length];
        FurniturePlacer.shelf(level, box, back.above(), shelf, front,
                new ItemStack(g[0]), new ItemStack(g[1]), new ItemStack(g[2]));
    }

    /** Bone-fence trophy racks with skulls along the north and south flanks. */
    private void trophies(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // Nine posts long, centred on cx, so they run from cx−4 to cx+4.
        int len = 9;
        for (int side : new int[]{-1, 1}) {
            // One rack on each side, 14 blocks north and south of the hearth.
            int z = cz + side * 14;
            for (int i = 0; i < len; i++) {
                // len / 2 is 4, so i = 0 lands on cx−4.
                int x = cx - len / 2 + i;
                // Links to the west are set only when a post has a neighbour there, and to the
                // east likewise. This gives one joined rail with open ends.
                put(level, box, x, fy + 1, z, ModFurniture.BONE_FENCE.get().defaultBlockState()
                        .setValue(FenceBlock.WEST, i > 0)
                        .setValue(FenceBlock.EAST, i < len - 1));
                // End posts carry skull lanterns facing the hearth. Even inner posts (i = 2, 4, 6)
                // carry skulls whose 16-step rotation is 0 on the south rack and 8 (a half turn)
                // on the north one.
                if (i == 0 || i == len - 1)
                    FurniturePlacer.skullLantern(level, box, new BlockPos(x, fy + 2, z),
                            side > 0 ? Direction.NORTH : Direction.SOUTH, false);
                else if (i % 2 == 0)
                    put(level, box, x, fy + 2, z,
                            Blocks.SKELETON_SKULL.defaultBlockState()
                                    .setValue(SkullBlock.ROTATION, side > 0 ? 0 : 8));
            }
        }
    }

    /** Two bone table runs with stools on the east and west flanks. */
    private void feast(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        for (int side : new int[]{-1, 1}) {
            // Tables 13 east and west of the hearth, clear of the trophy racks at z = ±14.
            int x = cx + side * 13;
            // Three tables from cz−1 running south, covering cz−1 to cz+1.
            FurniturePlacer.tableRun(level, box, new BlockPos(x, fy + 1, cz - 1), Direction.SOUTH, 3,
                    ModFurniture.BONE_TABLE.get());
            // Stools sit one block nearer the hearth. For the east table at cx+13 they sit at
            // cx+12 facing EAST, towards it.
            for (int dz = -1; dz <= 1; dz++)
                FurniturePlacer.seat(level, box, new BlockPos(x - side, fy + 1, cz + dz),
                        ModFurniture.BONE_STOOL.get(), side > 0 ? Direction.EAST : Direction.WEST);
        }
    }

    /** A ring position around the fire, {@code deg} off +X, {@code dist} out. */
    private BlockPos angle(int deg, int dist) {
        // Positions are rounded to whole blocks and keep the centre's Y. For example, 60° at 18
        // gives (cx+9, cz+16) from 9.0 and 15.59.
        double a = Math.toRadians(deg);
        return new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * dist), center.getY(),
                center.getZ() + (int) Math.round(Math.sin(a) * dist));
    }

    /** Six fixed roles per tribe plus up to two random ones. */
    private List<TribesmanEntity.Role> roster(RandomSource rnd) {
        // The switch has no default, so it has to name every Tribe constant to compile; a new
        // tribe must get a list here.
        List<TribesmanEntity.Role> r = new ArrayList<>(switch (tribe) {
            case ELYTRIAN -> List.of(TribesmanEntity.Role.MAGE, TribesmanEntity.Role.MAGE,
                    TribesmanEntity.Role.MAGE, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.DRUID);
            case OPHIDIAN -> List.of(TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.DRUID);
            case DRAGONOID -> List.of(TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.RANGER);
            case ORC -> List.of(TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.DRUID);
            case VERMIAN -> List.of(TribesmanEntity.Role.MAGE, TribesmanEntity.Role.MAGE,
                    TribesmanEntity.Role.DRUID, TribesmanEntity.Role.DRUID,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.BERSERKER);
            case PTERIAN -> List.of(TribesmanEntity.Role.RANGER, TribesmanEntity.Role.RANGER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.DRUID);
            case FERRAT -> List.of(TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.BERSERKER);
            case BAFOLK -> List.of(TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.KNIGHT,
                    TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.DRUID);
            case ARACHNOID -> List.of(TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.RANGER,
                    TribesmanEntity.Role.MAGE, TribesmanEntity.Role.KNIGHT);
            case INSECTOID -> List.of(TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER);
            case SIMIAN -> List.of(TribesmanEntity.Role.BERSERKER, TribesmanEntity.Role.BERSERKER,
                    TribesmanEntity.Role.KNIGHT, TribesmanEntity.Role.RANGER,
                    TribesmanEntity.Role.RANGER, TribesmanEntity.Role.DRUID);
        });
        // nextInt(3) yields 0, 1 or 2, so a camp has 6 to 8 roster members besides the chief.
        int extra = rnd.nextInt(3);
        for (int i = 0; i < extra; i++) r.add(TribesmanEntity.randomRole(tribe, rnd));
        return r;
    }

    /** Flatten a cleared disc and set the ground. */
    private void clearing(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, int clearing) {
        // Scans the square around the apron; the distance check below trims it to a disc.
        for (int x = cx - clearing - 3; x <= cx + clearing + 3; x++) {
            for (int z = cz - clearing - 3; z <= cz + clearing + 3; z++) {
                int d2 = (x - cx) * (x - cx) + (z - cz) * (z - cz);
                // Inside the disc everything above the floor is cleared and the floor is rebuilt.
                // In the ring between clearing and clearing + 3 only trees are removed.
                boolean inside = d2 <= clearing * clearing;
                if (d2 > (clearing + 3) * (clearing + 3)) continue;
                /* clear everything above the disc, and trees in the 3-block apron around it */
                for (int y = fy + 1; y <= fy + 30; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Clearing reaches fy+30, just under the surface box's top at fy+32. The check
                    // still guards smaller boxes and neighbouring chunks.
                    if (!box.isInside(p)) continue;
                    BlockState s = level.getBlockState(p);
                    // Already-air blocks are skipped to save writes. In the apron only logs and
                    // leaves go, so terrain there is left standing.
                    if (!s.isAir() && (inside || s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)))
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
                if (inside) {
                    // The floor block replaces whatever was at fy, including terrain higher than
                    // fy that is now cut away above.
                    put(level, box, x, fy, z, ground(x, z));
                    /* fill gaps under the floor */
                    for (int y = fy - 1; y > fy - 9; y--) {
                        BlockPos p = new BlockPos(x, y, z);
                        // Fills at most eight blocks (fy−1 to fy−8). It stops at the first solid
                        // block, so it only plugs gaps and never digs into terrain.
                        if (!box.isInside(p) || !replaceable(level.getBlockState(p))) break;
                        // Ferrat floors are backed with stone to go with their stony ground; all
                        // other tribes get dirt.
                        level.setBlock(p, tribe == Tribe.FERRAT ? Blocks.STONE.defaultBlockState()
                                : Blocks.DIRT.defaultBlockState(), 2);
                    }
                }
            }
        }
        /* tidy up vegetation around the clearing */
        VegetationCleanup.prune(level, box, cx, cz, clearing + 16, fy - 3, fy + 40);
    }

    /** Cobblestone hearth with a campfire, ringed by fallen logs. */
    private void hearth(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // The centre block is cobblestone under the campfire. This overwrites the path ground laid
        // there by the clearing.
        put(level, box, cx, fy, cz, Blocks.COBBLESTONE.defaultBlockState());
        put(level, box, cx, fy + 1, cz, Blocks.CAMPFIRE.defaultBlockState());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            // Around the fire, each of the 8 neighbour blocks has a 40% chance of being mossy
            // cobblestone, using salt 7.
            put(level, box, cx + dx, fy, cz + dz,
                    hash(cx + dx, cz + dz, 7) < 400 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                            : Blocks.COBBLESTONE.defaultBlockState());
        }
        /* fallen logs around the fire as seats */
        BlockState logX = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        // Z-axis logs are the single seats at x = ±4; the three-long X-axis runs are at z = ±4.
        BlockState logZ = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        for (int k = -1; k <= 1; k++) {
            put(level, box, cx + k, fy + 1, cz - 4, logX);
            put(level, box, cx + k, fy + 1, cz + 4, logX);
        }
        // With the runs above, this forms seats on all four sides, four blocks from the fire.
        put(level, box, cx - 4, fy + 1, cz, logZ);
        put(level, box, cx + 4, fy + 1, cz, logZ);
    }

    /** Carves a domed cavern with a sealed shell.  East of the centre the spider nest gets a
     *  wool-and-web pool, the other tribes a lava lake. */
    private void cavern(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, int cavern) {
        // The lake lies east of the centre, its middle LAVA_LAKE + 1 blocks in from the wall. For
        // example, cavern 20 gives cx+15 and cavern 26 gives cx+21.
        int lakeX = cx + cavern - LAVA_LAKE - 1, lakeZ = cz;
        boolean nest = tribe == Tribe.ARACHNOID;
        // Despite its name, this is the fill and shell block: deepslate for the nest, blackstone
        // otherwise.
        BlockState bedrock = (nest ? Blocks.DEEPSLATE : Blocks.BLACKSTONE).defaultBlockState();
        BlockState lamp = (nest ? Blocks.PEARLESCENT_FROGLIGHT : Blocks.SHROOMLIGHT).defaultBlockState();
        // Two blocks of margin let the loop reach the 1.5-block shell ring outside the cavern
        // radius.
        for (int x = cx - cavern - 2; x <= cx + cavern + 2; x++) {
            for (int z = cz - cavern - 2; z <= cz + cavern + 2; z++) {
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                if (d > cavern + 1.5) continue;
                // In the shell ring, fluids between fy−1 and fy+9 are sealed, so the cavern edges
                // do not flood. Solid rock there is left as it is.
                if (d > cavern) {                       // shell around the cavern
                    for (int y = fy - 1; y <= fy + 9; y++) {
                        seal(level, box, x, y, z, bedrock);
                    }
                    continue;
                }
                double t = d / cavern;
                // The ceiling height falls from 13 at the centre to 5 at the wall along a
                // quarter-ellipse. For example, at half the radius, 5 + 8·0.866 = 11.93 rounds to
                // 12.
                int ceil = (int) Math.round(5 + 8 * Math.sqrt(Math.max(0, 1 - t * t)));
                /* solid floor below */
                for (int y = fy - 4; y < fy; y++) {
                    BlockPos fp = new BlockPos(x, y, z);
                    // The four blocks under the floor are only filled where they are replaceable,
                    // so solid rock stays and gaps and fluids are plugged.
                    if (box.isInside(fp) && replaceable(level.getBlockState(fp)))
                        level.setBlock(fp, bedrock, 2);
                }
                // The floor is laid before the lake and nest checks below, so those can overwrite
                // it in their own columns.
                put(level, box, x, fy, z, ground(x, z));
                // Carved up to fy+13 at most; the seal goes one above that, at fy+14, still inside
                // the cavern box at fy+16.
                for (int y = fy + 1; y <= fy + ceil; y++) put(level, box, x, y, z, Blocks.AIR.defaultBlockState());
                /* keep fluids out of the dome */
                seal(level, box, x, fy + ceil + 1, z, bedrock);
                // About 1.4% of columns (hash < 14) get a ceiling light. The three blocks nearest
                // the wall are left out.
                if (d < cavern - 3 && hash(x, z, 11) < 14)
                    put(level, box, x, fy + ceil, z, lamp); // ceiling light
                /* the nest: cobwebs on the ceiling and a wool-and-web pool on the floor */
                if (nest) {
                    // 7% of columns away from the wall get a web at the ceiling. Where the ceiling
                    // is 7 or more high, 40% of those also get a second web hanging below it.
                    if (d < cavern - 1 && hash(x, z, 13) < 70) {
                        put(level, box, x, fy + ceil, z, Blocks.COBWEB.defaultBlockState());
                        if (ceil >= 7 && hash(x, z, 14) < 400)
                            put(level, box, x, fy + ceil - 1, z, Blocks.COBWEB.defaultBlockState());
                    }
                    // z is stretched by 1.25, so the pool reaches 4 blocks along x but only 3.2
                    // along z.
                    double nx = x - lakeX, nz = (z - lakeZ) * 1.25;
                    if (Math.sqrt(nx * nx + nz * nz) <= 4.0) {
                        put(level, box, x, fy, z, Blocks.WHITE_WOOL.defaultBlockState());
                        // Salt 15 on the pool floor: 30% get a wool mound with a web, 25% a loose
                        // web, and the rest bare wool.
                        int k = hash(x, z, 15);
                        if (k < 300) {              // wool mound with a web on top
                            put(level, box, x, fy + 1, z, Blocks.WHITE_WOOL.defaultBlockState());
                            put(level, box, x, fy + 2, z, Blocks.COBWEB.defaultBlockState());
                        } else if (k < 550)         // loose web on the floor
                            put(level, box, x, fy + 1, z, Blocks.COBWEB.defaultBlockState());
                    }
                }
                // Every underground tribe other than the Arachnoids gets the lava lake.
                if (!nest) {
                    /* lava lake over a lava/magma bed, with a magma rim */
                    double lx = x - lakeX, lz = (z - lakeZ) * 1.25;
                    // The same stretched distance as the nest pool. For example, at (cx+21, cz+3)
                    // with cavern 26, z counts 3.75, so the column is lava over magma. At z offset
                    // 4 it counts 5.0, so it falls in the magma rim.
                    double ld = Math.sqrt(lx * lx + lz * lz);
                    if (ld <= 4.0) {
                        put(level, box, x, fy, z, Blocks.LAVA.defaultBlockState());
                        // The lake is two deep only near its middle (ld ≤ 2.5); farther out, magma
                        // sits under the single lava layer.
                        put(level, box, x, fy - 1, z, ld <= 2.5 ? Blocks.LAVA.defaultBlockState()
                                : Blocks.MAGMA_BLOCK.defaultBlockState());
                        // Basalt caps the bottom so the lava lake is closed below whatever the
                        // fill left there.
                        put(level, box, x, fy - 2, z, Blocks.BASALT.defaultBlockState());
                    } else if (ld <= 5.2) {
                        put(level, box, x, fy, z, Blocks.MAGMA_BLOCK.defaultBlockState());
                    }
                }
            }
        }
    }

    /** Replaces the block only if it holds a fluid, so water and lava can't leak in. */
    private static void seal(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState with) {
        // Solid and air blocks are never touched; only blocks holding a fluid are replaced.
        BlockPos p = new BlockPos(x, y, z);
        if (box.isInside(p) && !level.getBlockState(p).getFluidState().isEmpty())
            level.setBlock(p, with, 2);
    }

    /** Spider-nest hearth: a deepslate pad with a soul campfire, ringed by fallen logs. */
    private void silkHearth(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // Inner 3×3 of polished deepslate, outer ring of deepslate bricks, under a soul campfire.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int m = Math.max(Math.abs(dx), Math.abs(dz));
            put(level, box, cx + dx, fy, cz + dz,
                    (m <= 1 ? Blocks.POLISHED_DEEPSLATE : Blocks.DEEPSLATE_BRICKS).defaultBlockState());
        }
        // There is no block under the campfire apart from the pad.
        put(level, box, cx, fy + 1, cz, Blocks.SOUL_CAMPFIRE.defaultBlockState());
        BlockState logX = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState logZ = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        for (int k = -1; k <= 1; k++) {
            put(level, box, cx + k, fy + 1, cz - 4, logX);
            put(level, box, cx + k, fy + 1, cz + 4, logX);
        }
        put(level, box, cx - 4, fy + 1, cz, logZ);
        put(level, box, cx + 4, fy + 1, cz, logZ);
    }

    /** A lava pit over magma, rimmed with blackstone bricks and ringed by fallen logs. */
    private void lavaHearth(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // The inner 3×3 becomes lava one deep over magma; the outer ring is the brick rim.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            int m = Math.max(Math.abs(dx), Math.abs(dz));
            if (m <= 1) {
                put(level, box, cx + dx, fy, cz + dz, Blocks.LAVA.defaultBlockState());
                put(level, box, cx + dx, fy - 1, cz + dz, Blocks.MAGMA_BLOCK.defaultBlockState());
            } else put(level, box, cx + dx, fy, cz + dz, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        // The same seat ring as the surface hearth, so stools and spawn spots line up alike.
        BlockState logX = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        BlockState logZ = log().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
        for (int k = -1; k <= 1; k++) {
            put(level, box, cx + k, fy + 1, cz - 4, logX);
            put(level, box, cx + k, fy + 1, cz + 4, logX);
        }
        put(level, box, cx - 4, fy + 1, cz, logZ);
        put(level, box, cx + 4, fy + 1, cz, logZ);
    }

    /** A pitched tent at {@code at} facing the camp centre: hide ridge, stair eaves, a closed
     *  back wall and open front, bedrolls, two posts before the front and storage at the back.
     *  @param wide bone posts with a skull lantern or bone torch, and the wide furniture. */
    private void tent(WorldGenLevel level, BoundingBox box, BlockPos at, int fy, int half, int halfDepth,
                      boolean chief, boolean wide, RandomSource rnd) {
        // Tents face the hearth by the same axis rule as igloos: the larger offset wins, and ties
        // go east or west.
        int tx = at.getX(), tz = at.getZ();
        int ddx = center.getX() - tx, ddz = center.getZ() - tz;
        Direction front = Math.abs(ddx) >= Math.abs(ddz)
                ? (ddx > 0 ? Direction.EAST : Direction.WEST)
                : (ddz > 0 ? Direction.SOUTH : Direction.NORTH);
        // Positive v runs away from the hearth (towards the back), because offsets subtract
        // front·v.
        Direction right = front.getClockWise();   // across the front face

        /* hide shell, tapering as it rises */
        for (int v = -halfDepth; v <= halfDepth; v++) {
            // Layer k shrinks the half-width by one per level. For half 2: k = 0 spans u −2..2, k
            // = 1 spans −1..1, and k = 2 is the single ridge block.
            for (int k = 0; k <= half; k++) {
                int y = fy + 1 + k;
                for (int u = -half + k; u <= half - k; u++) {
                    // v = halfDepth is the back, farthest from the hearth. v = −halfDepth is the
                    // open front face.
                    int x = tx + right.getStepX() * u - front.getStepX() * v;
                    int z = tz + right.getStepZ() * u - front.getStepZ() * v;
                    // edge marks the outermost block of each layer, giving the sloped sides.
                    boolean edge = Math.abs(u) == half - k;
                    /* ridge of hide, stairs on the sloped edges facing outward, hide back wall */
                    BlockState s = k == half ? hide()
                            : edge ? stairs(u < 0 ? right : right.getOpposite())
                            : v == halfDepth ? hide() : Blocks.AIR.defaultBlockState();
                    // Interior blocks (not ridge, not edge, not back wall) are written as air.
                    // This carves the tent and leaves the front open.
                    put(level, box, x, y, z, s);
                }
            }
        }
        /* bedroll pairs along both side walls */
        BlockState bed = ModBlocks.STRAW_BEDDING.get().defaultBlockState()
                .setValue(StrawBeddingBlock.FACING, front.getOpposite());
        // Bed pairs step back-to-front two rows at a time while the foot row stays inside the
        // front. halfDepth 2 gives one pair per side (rows 1 and 0). halfDepth 3 gives two (rows
        // 2–1 and 0–−1).
        for (int v = halfDepth - 1; v - 1 > -halfDepth; v -= 2)
            for (int u : new int[]{-(half - 1), half - 1})
                for (int k = 0; k <= 1; k++) {
                    // The head is on the back row of each pair and the foot one row nearer the
                    // front.
                    int vv = v - k;
                    put(level, box, tx + right.getStepX() * u - front.getStepX() * vv, fy + 1,
                            tz + right.getStepZ() * u - front.getStepZ() * vv,
                            bed.setValue(StrawBeddingBlock.PART, k == 0 ? BedPart.HEAD : BedPart.FOOT));
                }
        /* two posts before the open front */
        for (int u : new int[]{-half, half}) {
            // Posts stand one block beyond the open front, at the tent's outer width (u = ±half).
            int x = tx + right.getStepX() * u + front.getStepX() * (halfDepth + 1);
            int z = tz + right.getStepZ() * u + front.getStepZ() * (halfDepth + 1);
            // Small-layout posts use the tribe fence; wide ones are bone fences topped by a skull
            // lantern for the chief or a bone torch for the others.
            if (!wide) {
                put(level, box, x, fy + 1, z, fence());
            } else {
                put(level, box, x, fy + 1, z, ModFurniture.BONE_FENCE.get().defaultBlockState());
                if (chief) FurniturePlacer.skullLantern(level, box, new BlockPos(x, fy + 2, z), front, false);
                else FurniturePlacer.block(level, box, new BlockPos(x, fy + 2, z), ModFurniture.BONE_TORCH.get());
            }
        }

        /* storage at the back wall */
        BlockPos back = new BlockPos(tx - front.getStepX() * (halfDepth - 1), fy + 1,
                tz - front.getStepZ() * (halfDepth - 1));
        // Wide tents hand all storage to wideTentFurniture and skip the small-layout storage
        // below.
        if (wide) {
            wideTentFurniture(level, box, back, front, right, tx, tz, fy, chief, rnd);
            return;
        }
        // The small chief tent gets a vanilla chest facing the front, filled from the tribe's
        // chief table.
        if (chief) {
            putContainer(level, box, back, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.FACING, front), chiefLoot(tribe), rnd);
            /* cask pair flanking the chest */
            for (int u : new int[]{-1, 1})
                FurniturePlacer.cask(level, box, new BlockPos(back.getX() + right.getStepX() * u,
                        fy + 1, back.getZ() + right.getStepZ() * u), wood());
            // Carpet at v = 0 across u −1..1, between the bed rows at u = ±2.
            for (int u = -1; u <= 1; u++) {
                int x = tx + right.getStepX() * u, z = tz + right.getStepZ() * u;
                put(level, box, x, fy + 1, z, (tribe == Tribe.SIMIAN || tribe == Tribe.ARACHNOID
                        ? Blocks.WHITE_CARPET
                        : tribe == Tribe.DRAGONOID ? Blocks.RED_CARPET
                        : Blocks.BROWN_CARPET).defaultBlockState());
            }
        } else if (hash(tx, tz, 3) < 600) {
            // Same 60% roll (salt 3 at the tent centre) as plain igloos, but it places a wooden
            // cabinet filled from the tent table.
            FurniturePlacer.cabinet(level, box, back, wood(), front, false, TENT_LOOT, rnd);
        } else {
            FurniturePlacer.cask(level, box, back, wood());
        }
    }

    /** The trader's stall: four posts under a hide slab roof, a cask, a hay bale and a
     *  table (bone in the wide layout, wooden otherwise). */
    private void stall(WorldGenLevel level, BoundingBox box, BlockPos at, int fy, boolean wide, RandomSource rnd) {
        // The stall is a 3×3 footprint centred on at; its centre column stays free for the trader.
        int x0 = at.getX(), z0 = at.getZ();
        // The same post block is used for all four corners, two high, under the roof at fy+3.
        BlockState post = wide ? ModFurniture.BONE_FENCE.get().defaultBlockState()
                : fence();
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2) {
                put(level, box, x0 + dx, fy + 1, z0 + dz, post);
                put(level, box, x0 + dx, fy + 2, z0 + dz, post);
            }
        // Bottom slabs at fy+3 sit on the two-high posts and roof the whole 3×3.
        BlockState slab = ModBlocks.TANNED_HIDE_SLAB.get().defaultBlockState()
                .setValue(SlabBlock.TYPE, SlabType.BOTTOM);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                put(level, box, x0 + dx, fy + 3, z0 + dz, slab);

        // The cask and hay fill the east and west middle squares, leaving the centre and south row
        // open.
        FurniturePlacer.cask(level, box, new BlockPos(x0 + 1, fy + 1, z0), wood());
        put(level, box, x0 - 1, fy + 1, z0, Blocks.HAY_BLOCK.defaultBlockState());

        // The one-long table sits on the north middle square (z0−1).
        if (wide)
            FurniturePlacer.tableRun(level, box, new BlockPos(x0, fy + 1, z0 - 1), Direction.EAST, 1,
                    ModFurniture.BONE_TABLE.get());
        else
            FurniturePlacer.tableRun(level, box, new BlockPos(x0, fy + 1, z0 - 1), Direction.EAST, 1, wood(), true);
    }

    /** Tribe idol/statue flavour around the centre so each camp reads as itself. */
    private void decor(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        /* {dx, dz} idol/flourish spots */
        int[][] spots = {{6, 0}, {-6, 0}, {0, -6}, {4, 5}, {-4, -5}};
        // Five fixed spots six blocks out or on the diagonals. Each tribe treats the first few
        // indices as tall idols and the rest as small flourishes.
        for (int i = 0; i < spots.length; i++) {
            // Spots are offsets from the hearth and do not move with the layout.
            int x = cx + spots[i][0], z = cz + spots[i][1];
            switch (tribe) {
                case ELYTRIAN -> { // deep-slate obelisk + amethyst
                    if (i < 3) {
                        put(level, box, x, fy + 1, z, Blocks.CHISELED_DEEPSLATE.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.CHISELED_DEEPSLATE.defaultBlockState());
                        put(level, box, x, fy + 3, z, Blocks.SOUL_LANTERN.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
                }
                // For Ophidians the first two spots replace a 3×3 patch of floor at fy with sand
                // before the bone idol goes on top.
                case OPHIDIAN -> { // sand mounds with a bone idol, decorated pots
                    if (i < 2) {
                        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                            put(level, box, x + dx, fy, z + dz, Blocks.SAND.defaultBlockState());
                        put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.DECORATED_POT.defaultBlockState());
                }
                case DRAGONOID -> { // obsidian fire pillars, a skull idol, gilded blackstone
                    if (i < 3) {
                        put(level, box, x, fy + 1, z, Blocks.OBSIDIAN.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.OBSIDIAN.defaultBlockState());
                        put(level, box, x, fy + 3, z, Blocks.CAMPFIRE.defaultBlockState());
                    } else if (i == 3) {
                        put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.GILDED_BLACKSTONE.defaultBlockState());
                }
                case ARACHNOID -> { // web-topped wool totems, a skull idol, cobwebs
                    if (i < 2) {
                        put(level, box, x, fy + 1, z, Blocks.WHITE_WOOL.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.WHITE_WOOL.defaultBlockState());
                        put(level, box, x, fy + 3, z, Blocks.COBWEB.defaultBlockState());
                    } else if (i == 2) {
                        put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.COBWEB.defaultBlockState());
                }
                // Ferrat spots alternate raw iron (even i) and gravel (odd i); spot 0 also gets
                // raw copper on top.
                case FERRAT -> { // raw ore blocks and gravel
                    put(level, box, x, fy + 1, z, i % 2 == 0
                            ? Blocks.RAW_IRON_BLOCK.defaultBlockState()
                            : Blocks.GRAVEL.defaultBlockState());
                    if (i == 0) put(level, box, x, fy + 2, z, Blocks.RAW_COPPER_BLOCK.defaultBlockState());
                }
                case INSECTOID -> { // ice stacks, a skull idol, snow
                    if (i < 3) {
                        put(level, box, x, fy + 1, z, Blocks.PACKED_ICE.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.PACKED_ICE.defaultBlockState());
                        put(level, box, x, fy + 3, z, Blocks.BLUE_ICE.defaultBlockState());
                    } else if (i == 3) {
                        put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.SNOW_BLOCK.defaultBlockState());
                }
                case BAFOLK -> { // cobblestone menhirs, a skull on a fence post, hay
                    if (i < 2) {
                        put(level, box, x, fy + 1, z, Blocks.COBBLESTONE.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                        put(level, box, x, fy + 3, z, Blocks.COBBLESTONE_SLAB.defaultBlockState());
                    } else if (i == 2) {
                        put(level, box, x, fy + 1, z, fence());
                        put(level, box, x, fy + 2, z, fence());
                        put(level, box, x, fy + 3, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.HAY_BLOCK.defaultBlockState());
                }
                case ORC -> { // skull-topped log stakes + bone blocks
                    if (i < 3) {
                        put(level, box, x, fy + 1, z, log());
                        put(level, box, x, fy + 2, z, log());
                        put(level, box, x, fy + 3, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                }
                // Spot 0 (cx+6, cz) becomes a 3×3 pond at floor level over clay, with a lily pad
                // on the middle.
                case VERMIAN -> { // a lily pond, calcite idols with amethyst, moss carpet
                    if (i == 0) {
                        for (int dx = -1; dx <= 1; dx++)
                            for (int dz = -1; dz <= 1; dz++) {
                                put(level, box, x + dx, fy, z + dz, Blocks.WATER.defaultBlockState());
                                put(level, box, x + dx, fy - 1, z + dz, Blocks.CLAY.defaultBlockState());
                            }
                        put(level, box, x, fy + 1, z, Blocks.LILY_PAD.defaultBlockState());
                    } else if (i < 3) {
                        put(level, box, x, fy + 1, z, Blocks.CALCITE.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.MOSS_CARPET.defaultBlockState());
                }
                case SIMIAN -> { // skull idols + white carpet
                    if (i < 2) {
                        put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                        put(level, box, x, fy + 2, z, Blocks.SKELETON_SKULL.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.WHITE_CARPET.defaultBlockState());
                }
                // Pterian poles are five fence blocks topped by hay at fy+6, the tallest decor.
                case PTERIAN -> { // tall hay-topped poles + bone blocks
                    if (i < 3) {
                        for (int y = 1; y <= 5; y++) put(level, box, x, fy + y, z, fence());
                        put(level, box, x, fy + 6, z, Blocks.HAY_BLOCK.defaultBlockState());
                    } else put(level, box, x, fy + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
                }
            }
        }
    }

    /**
     * Entities are spawned only by the pass whose box holds the position, so each appears once
     * across the chunk passes.
     */
    private void spawn(WorldGenLevel level, BoundingBox box, BlockPos pos, TribesmanEntity.Role role) {
        if (!box.isInside(pos)) return;
        TribesmanEntity e = ModEntities.tribesman(tribe).create(level.getLevel());
        // A null from create skips the spawn silently.
        if (e == null) return;
        // Centred on the block; the yaw comes from the level's random, not the seed, so facing
        // varies between worlds with the same seed.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360F, 0F);
        e.setRole(role);
        e.setLineage(lineage());
        e.setCampCenter(center);
        if (role == TribesmanEntity.Role.CHIEF) {
            String[] names = tribe.tribeNames();
            // floorMod keeps the index in range for negative seeds. For example, seed −7 with 3
            // names picks index 2. The name list must not be empty, since a zero length makes
            // floorMod throw ArithmeticException.
            e.setTribeName(names[(int) Math.floorMod(seed, (long) names.length)]);
        }
        // Role, lineage and camp centre are set before finalizeSpawn, with the STRUCTURE spawn
        // type.
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Adds the tribesman together with any passengers it carries.
        level.addFreshEntityWithPassengers(e);
    }
}
