/*
 * Builds a whole human village as one structure piece, writing blocks and spawning residents,
 * guards and merchants each time the game post-processes a chunk the piece's box overlaps.
 * postProcess picks one of three builders by saved layout and faction: the legacy builder, the
 * Argland hamlet or the standard castle town. Each builder first draws house sites from a
 * RandomSource seeded with the piece seed, then lays roads, then buildings, then residents. Every
 * write is clipped to the chunk box, so every pass must recompute the same layout; the seeded
 * random and the position hash() keep the passes in agreement. The faction selects a Palette that
 * the building methods read their blocks from, and only centre, seed, layout and landmark are
 * saved.
 */
package com.zalvoro.human.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.PortcullisBlock;
import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.furniture.SeatBlock;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.DoppelgangerSpawns;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribesmanEntity;
import com.zalvoro.worldgen.VillageLoot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Rotations;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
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
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.EventHooks;

/**
 * A human village themed by its faction: a walled castle with keep and barracks,
 * a market square, manors, a tavern, houses, hovels and fields. Argland villages
 * build a palisaded hamlet around a council hall instead.
 */
public class HumanVillagePiece extends StructurePiece {

    /**
     * Loot for the cabinet at the back of each house, the tavern's cabinet, and the faction chest
     * or amphora by a manor door.
     */
    public static final ResourceKey<LootTable> HOUSE_LOOT = ResourceKey
            .create(Registries.LOOT_TABLE, ZalvoRo.id("chests/human_house"));
    /**
     * Loot for the barrel, or Argland basket, inside each hovel.
     */
    public static final ResourceKey<LootTable> HOVEL_LOOT = ResourceKey
            .create(Registries.LOOT_TABLE, ZalvoRo.id("chests/human_hovel"));
    /**
     * Loot for manor and keep cabinets, and for the first Baharuth amphora at the foot of the keep
     * stair.
     */
    public static final ResourceKey<LootTable> MANOR_LOOT = ResourceKey
            .create(Registries.LOOT_TABLE, ZalvoRo.id("chests/human_manor"));
    /**
     * Loot for the single stores cabinet by the barracks' east wall.
     */
    public static final ResourceKey<LootTable> BARRACKS_LOOT = ResourceKey
            .create(Registries.LOOT_TABLE, ZalvoRo.id("chests/human_barracks"));
    /**
     * Loot for the lord's chest in the keep and for the basket in Argland's council hall.
     */
    public static final ResourceKey<LootTable> LORD_LOOT = ResourceKey
            .create(Registries.LOOT_TABLE, ZalvoRo.id("chests/human_lord"));

    /**
     * Half-width of the piece's bounding box. Chunks outside that box never get a postProcess
     * call, so anything built beyond it is lost. The farthest blocks here are the castle apron at
     * z -58, exactly on the edge, the trunk road's end at z 52 for the tower landmark, and the
     * city wall's towers at 48.
     */
    private static final int RADIUS = 58;

    /** Out of 1000, the village hash roll below which doppelgangers hide among the folk. */
    private static final int DOPPELGANGER_VILLAGES = 350;

    // -------------------------------------------------------------- castle
    private static final int CX0 = -17, CX1 = 17, CZ0 = -54, CZ1 = -22;
    /**
     * Keep footprint relative to the centre: x -9..9 by z -52..-36, 19 by 17. It sits inside the
     * curtain wall's 35 by 33, leaving seven open columns on each side, one open row to the north
     * and thirteen rows of bailey between the keep door and the gate wall.
     */
    private static final int KX0 = -9,  KX1 = 9,  KZ0 = -52, KZ1 = -36;
    /**
     * Heights above ground. The upper floor's planks lie at gy+7, leaving a six-block-high hall
     * below, and the roof deck lies at gy+13. Walls fill every level between.
     */
    private static final int KEEP_FLOOR2 = 7, KEEP_ROOF = 13;
    /**
     * Barracks footprint, 6 by 9. Its west wall stands directly against the inside of the curtain
     * wall at x -17, and its south wall at z -27 leaves four open rows before the gate wall at
     * -22.
     */
    private static final int BX0 = -16, BX1 = -11, BZ0 = -35, BZ1 = -27;

    // ------------------------------------------------------------ market
    private static final int PX0 = -9, PX1 = 9, PZ0 = -8, PZ1 = 8;

    // ------------------------------------------------- manors and tavern
    private static final int[][] MANORS = { { -36, -18 }, { 36, -18 } };
    /**
     * Tavern centre. Its 11 by 9 hall spans x 11..21 and z -12..-4, so a two-tile lane joins its
     * south door to the road at z -1.
     */
    private static final int TAVERN_X = 16, TAVERN_Z = -8;
    /**
     * HOVEL and HOUSE choose which builder generate() runs. HUT marks Argland's picks from the
     * house slots; these are all built as hovels but still take their paths from HOUSE_PATHS,
     * since only HOVEL selects HOVEL_PATHS. hiddenDoppelgangers looks only at HOUSE.
     */
    private enum Kind { HOVEL, HOUSE, HUT }

    // ------------------------------------------- houses, hovels, fields
    private static final int[][] HOUSE_SLOTS = {
            {-15, -6}, {-26, -6}, {-15, 6}, {-26, 6},
            {15, 6}, {26, 6}, {28, -6},
            {-7, 16}, {7, 16}, {-7, 25}, {7, 25} };
    /**
     * Door side of each house, matched by index to HOUSE_SLOTS and HOUSE_PATHS. pick copies
     * doors[idx] and generate reads the path at the same index, so the three arrays must keep the
     * same length and order. For example, slot 0 at (-15,-6) opens south, and its path reaches the
     * road at z -1.
     */
    private static final Direction[] HOUSE_DOORS = {
            Direction.SOUTH, Direction.SOUTH, Direction.NORTH, Direction.NORTH,
            Direction.NORTH, Direction.NORTH, Direction.SOUTH,
            Direction.EAST, Direction.WEST, Direction.EAST, Direction.WEST };

    /** Each house's path to its road: {fromX, fromZ, toX, toZ} around the piece centre. */
    private static final int[][] HOUSE_PATHS = {
            {-15, -2, -15, -2}, {-26, -2, -26, -2}, {-15, 1, -15, 2}, {-26, 1, -26, 2},
            {15, 1, 15, 2}, {26, 1, 26, 2}, {28, -2, 28, -2},
            {-3, 16, -2, 16}, {1, 16, 3, 16}, {-3, 25, -2, 25}, {1, 25, 3, 25} };
    /**
     * Hovel centres. Indexes 0–3 line the trunk road south of the houses and are the ones an arena
     * removes; indexes 4–7 stand beyond the houses to the west and east.
     */
    private static final int[][] HOVEL_SLOTS = {
            {-6, 33}, {6, 33}, {-6, 40}, {6, 40},
            {-33, 16}, {33, 16}, {-40, 6}, {40, 6} };
    /**
     * Door sides for HOVEL_SLOTS by index. The first four face the trunk road at x -1..0; the rest
     * face north toward the east-west road.
     */
    private static final Direction[] HOVEL_DOORS = {
            Direction.EAST, Direction.WEST, Direction.EAST, Direction.WEST,
            Direction.NORTH, Direction.NORTH, Direction.NORTH, Direction.NORTH };
    /**
     * Hovel paths by index. Slots 4 and 5 need long runs, z 1..13, because their doors at z 14 sit
     * far south of the road.
     */
    private static final int[][] HOVEL_PATHS = {
            {-3, 33, -2, 33}, {1, 33, 3, 33}, {-3, 40, -2, 40}, {1, 40, 3, 40},
            {-33, 1, -33, 13}, {33, 1, 33, 13}, {-40, 1, -40, 3}, {40, 1, 40, 3} };
    /**
     * Field centres; each field covers 9 by 7 around its centre. An arena keeps only the two at z
     * 24, because generate drops any field at z 30 or more.
     */
    private static final int[][] FIELDS = { {-22, 24}, {22, 24}, {-22, 34}, {22, 34} };
    // ---------------------------------------------------- streetlamps
    private static final int[][] LAMPS = {
            {-20, 2}, {-37, 2}, {20, 2}, {37, 2},
            {2, 12}, {2, 21}, {2, 29}, {2, 37} };

    /** Layout version written by new pieces. */
    static final int LAYOUT = 5;
    /**
     * The village's anchor. Its Y is the ground level gy, where every builder lays floors and
     * foundation tops.
     */
    private final BlockPos center;
    /**
     * Seeds the layout RandomSource and every hash() roll. Together with the layout it also
     * decides faction and lineage, so two pieces with equal seed, centre and layout build the same
     * village.
     */
    private final long seed;
    /**
     * Layout version the piece was built with. Below 2 runs the legacy builder; 3 and up add the
     * throne and move some manor furniture; 4 and up add portcullises and a real faction. A piece
     * loaded from an older save keeps building its older layout.
     */
    private final int layout;
    /**
     * Not saved. It is recomputed from seed and layout both on construction and on load.
     */
    private final Faction faction;
    /**
     * Blocks for this faction, built once per piece from faction.
     */
    private final Palette pal;
    /**
     * Changes the south end of the village. ARENA removes the southern homes, fields and lamps and
     * shortens the trunk road; TOWER lengthens the road.
     */
    private final Landmark landmark;

    /**
     * Half-side of the Holy Kingdom's square city wall. Its corner towers reach two blocks
     * further, to 48.
     */
    private static final int CITY_WALL = 46;
    /**
     * Half-side of Argland's palisade. It is also how far the three gate roads run from the
     * centre.
     */
    private static final int ARGLAND_WALL = 46;
    /**
     * The hall spans HALL_Z-6 to HALL_Z+6 north to south (z -32..-20) and x -8..8, north of the
     * plaza. The lane to it ends at HALL_Z+8.
     */
    private static final int HALL_Z = -26;     // the council hall's centre, relative to the piece centre

    /**
     * The blocks a faction builds with. A null [keepRoofStairs] gives the keep a flat
     * crenellated roof; a null [houseWall] keeps the default timber houses.
     */
    static final class Palette {
        /**
         * Curtain-wall and tower blocks; wall(h) picks one of the three per position.
         */
        Block wall, wallAlt1, wallAlt2;
        /**
         * Keep shell: three wall variants chosen by keepWall(h), a corner block, and two floor
         * blocks laid as a checkerboard.
         */
        Block keepWall, keepWallAlt1, keepWallAlt2, keepCorner, keepFloorA, keepFloorB;
        /**
         * apron paves the ground around the castle walls. banner must be a wall banner, since
         * banner() sets WallBannerBlock.FACING on it. flagA and flagB colour the keep's flag.
         */
        Block apron, banner, flagA, flagB;
        /**
         * Market and castle paving. paving(h) reads entries 0 to 4, so every palette needs at
         * least five.
         */
        Block[] paving;
        @Nullable Block keepRoofStairs;
        /**
         * Read only when keepRoofStairs is set, for the gable's ridge row and end walls.
         */
        Block keepRidge, keepGable;
        /**
         * Manor ground storey: three variants chosen by manorLower(h), plus the corner block.
         */
        Block manorLower, manorLowerAlt1, manorLowerAlt2, manorLowerCorner;
        /**
         * Manor upper storey: posts every third block with infill between them, the beam course at
         * the floor line, and the roof blocks.
         */
        Block manorPost, manorInfill, manorBeam, manorRoofStairs, manorRidge, manorGable;
        @Nullable Block houseWall;
        /**
         * House and tavern blocks, read only when houseWall is set.
         */
        Block houseBase, houseCorner, houseBeam, houseRoofStairs, houseRidge, houseGable, houseDoor;
        /**
         * Street lamp parts: the footing, the wall block the lamp stands on, and the fence posts
         * under the lantern.
         */
        Block lampBase, lampWall, lampPost;

        /**
         * Fills every field with the default stone-and-timber set, then the switch overwrites only
         * what a faction changes. Any field a case leaves alone keeps its default; Holy Kingdom,
         * for example, keeps the default castle and manors.
         */
        static Palette of(Faction f) {
            Palette p = new Palette();
            // default: stone bricks, timber-framed manors, oak and spruce houses
            p.wall = Blocks.STONE_BRICKS;
            p.wallAlt1 = Blocks.MOSSY_STONE_BRICKS;
            p.wallAlt2 = Blocks.CRACKED_STONE_BRICKS;
            p.keepWall = p.wall; p.keepWallAlt1 = p.wallAlt1; p.keepWallAlt2 = p.wallAlt2;
            p.keepCorner = Blocks.CHISELED_STONE_BRICKS;
            p.keepFloorA = Blocks.POLISHED_DEEPSLATE; p.keepFloorB = Blocks.POLISHED_ANDESITE;
            p.apron = Blocks.STONE_BRICKS;
            p.banner = Blocks.BLUE_WALL_BANNER;
            p.flagA = Blocks.BLUE_WOOL; p.flagB = Blocks.YELLOW_WOOL;
            p.paving = new Block[] { Blocks.STONE_BRICKS, Blocks.COBBLESTONE,
                    Blocks.ANDESITE, Blocks.MOSSY_STONE_BRICKS, Blocks.POLISHED_ANDESITE };
            p.keepRoofStairs = null;            //  null -> flat crenellated keep roof
            p.keepRidge = Blocks.STONE_BRICKS; p.keepGable = Blocks.STONE_BRICKS;
            p.manorLower = Blocks.STONE_BRICKS; p.manorLowerAlt1 = Blocks.MOSSY_STONE_BRICKS;
            p.manorLowerAlt2 = Blocks.CRACKED_STONE_BRICKS; p.manorLowerCorner = Blocks.CHISELED_STONE_BRICKS;
            p.manorPost = Blocks.DARK_OAK_LOG; p.manorInfill = Blocks.CALCITE;
            p.manorBeam = Blocks.DARK_OAK_LOG; p.manorRoofStairs = Blocks.DEEPSLATE_TILE_STAIRS;
            p.manorRidge = Blocks.DEEPSLATE_TILES; p.manorGable = Blocks.CALCITE;
            p.houseWall = null;
            p.houseBase = Blocks.COBBLESTONE; p.houseCorner = Blocks.OAK_LOG;
            p.houseBeam = Blocks.OAK_PLANKS; p.houseRoofStairs = Blocks.SPRUCE_STAIRS;
            p.houseRidge = Blocks.SPRUCE_PLANKS; p.houseGable = Blocks.OAK_PLANKS;
            p.houseDoor = Blocks.OAK_DOOR;
            p.lampBase = Blocks.COBBLESTONE; p.lampWall = Blocks.COBBLESTONE_WALL;
            p.lampPost = Blocks.OAK_FENCE;
            switch (f) {
                // Re-Estize builds its keep and manors in sandstone under prismarine roofs. It
                // keeps the default stone curtain wall, because wall and its variants are not
                // overwritten here.
                case RE_ESTIZE -> {
                    p.keepWall = Blocks.SMOOTH_SANDSTONE;
                    p.keepWallAlt1 = Blocks.CUT_SANDSTONE;
                    p.keepWallAlt2 = Blocks.SANDSTONE;
                    p.keepCorner = Blocks.CHISELED_SANDSTONE;
                    p.keepFloorA = Blocks.POLISHED_ANDESITE;
                    p.keepFloorB = Blocks.SMOOTH_SANDSTONE;
                    p.banner = Blocks.LIGHT_BLUE_WALL_BANNER;
                    p.flagA = Blocks.LIGHT_BLUE_WOOL; p.flagB = Blocks.WHITE_WOOL;
                    p.keepRoofStairs = Blocks.PRISMARINE_BRICK_STAIRS;
                    p.keepRidge = Blocks.PRISMARINE_BRICKS; p.keepGable = Blocks.SMOOTH_SANDSTONE;
                    p.manorLower = Blocks.SMOOTH_SANDSTONE;
                    p.manorLowerAlt1 = Blocks.CUT_SANDSTONE; p.manorLowerAlt2 = Blocks.SMOOTH_SANDSTONE;
                    p.manorLowerCorner = Blocks.CHISELED_SANDSTONE;
                    p.manorPost = Blocks.SMOOTH_SANDSTONE; p.manorInfill = Blocks.SMOOTH_SANDSTONE;
                    p.manorBeam = Blocks.CUT_SANDSTONE; p.manorRoofStairs = Blocks.PRISMARINE_BRICK_STAIRS;
                    p.manorRidge = Blocks.PRISMARINE_BRICKS; p.manorGable = Blocks.SMOOTH_SANDSTONE;
                    p.houseWall = Blocks.WHITE_TERRACOTTA;
                    p.houseBase = Blocks.STONE_BRICKS; p.houseCorner = Blocks.DARK_OAK_LOG;
                    p.houseBeam = Blocks.DARK_OAK_PLANKS; p.houseRoofStairs = Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS;
                    p.houseRidge = Blocks.POLISHED_BLACKSTONE_BRICKS; p.houseGable = Blocks.WHITE_TERRACOTTA;
                    p.houseDoor = Blocks.DARK_OAK_DOOR;
                    p.lampBase = Blocks.POLISHED_BLACKSTONE;
                    p.lampWall = Blocks.POLISHED_BLACKSTONE_BRICK_WALL;
                    p.lampPost = Blocks.DARK_OAK_FENCE;
                }
                // Baharuth sets the curtain-wall and keep blocks together, so the whole castle is
                // quartz.
                case BAHARUTH -> {
                    // white quartz walls under brick roofs
                    p.wall = p.keepWall = Blocks.QUARTZ_BRICKS;
                    p.wallAlt1 = p.keepWallAlt1 = Blocks.CHISELED_QUARTZ_BLOCK;
                    p.wallAlt2 = p.keepWallAlt2 = Blocks.SMOOTH_QUARTZ;
                    p.keepCorner = Blocks.QUARTZ_PILLAR;
                    p.keepFloorA = Blocks.POLISHED_DIORITE; p.keepFloorB = Blocks.TERRACOTTA;
                    p.apron = Blocks.POLISHED_DIORITE;
                    p.banner = Blocks.RED_WALL_BANNER;
                    p.flagA = Blocks.RED_WOOL; p.flagB = Blocks.YELLOW_WOOL;
                    p.paving = new Block[] {
                            Blocks.POLISHED_DIORITE, Blocks.SMOOTH_STONE, Blocks.STONE_BRICKS,
                            Blocks.DIORITE, Blocks.QUARTZ_BRICKS };
                    p.keepRoofStairs = Blocks.BRICK_STAIRS;
                    p.keepRidge = Blocks.BRICKS; p.keepGable = Blocks.QUARTZ_BRICKS;
                    p.manorLower = Blocks.QUARTZ_BRICKS;
                    p.manorLowerAlt1 = Blocks.CHISELED_QUARTZ_BLOCK; p.manorLowerAlt2 = Blocks.SMOOTH_QUARTZ;
                    p.manorLowerCorner = Blocks.QUARTZ_PILLAR;
                    p.manorPost = Blocks.QUARTZ_PILLAR; p.manorInfill = Blocks.SMOOTH_SANDSTONE;
                    p.manorBeam = Blocks.QUARTZ_PILLAR; p.manorRoofStairs = Blocks.BRICK_STAIRS;
                    p.manorRidge = Blocks.BRICKS; p.manorGable = Blocks.SMOOTH_SANDSTONE;
                    p.houseWall = Blocks.SMOOTH_SANDSTONE;
                    p.houseBase = Blocks.CUT_SANDSTONE; p.houseCorner = Blocks.QUARTZ_PILLAR;
                    p.houseBeam = Blocks.CUT_SANDSTONE; p.houseRoofStairs = Blocks.BRICK_STAIRS;
                    p.houseRidge = Blocks.BRICKS; p.houseGable = Blocks.SMOOTH_SANDSTONE;
                    p.houseDoor = Blocks.DARK_OAK_DOOR;
                    p.lampBase = Blocks.POLISHED_DIORITE;
                    p.lampWall = Blocks.DIORITE_WALL; p.lampPost = Blocks.QUARTZ_PILLAR;
                }
                case HOLY_KINGDOM -> {
                    // stone houses, white and light blue colours
                    p.banner = Blocks.WHITE_WALL_BANNER;
                    p.flagA = Blocks.WHITE_WOOL; p.flagB = Blocks.LIGHT_BLUE_WOOL;
                    p.houseWall = Blocks.STONE_BRICKS;
                    p.houseBase = Blocks.COBBLESTONE; p.houseCorner = Blocks.CHISELED_STONE_BRICKS;
                    p.houseBeam = Blocks.STONE_BRICKS; p.houseRoofStairs = Blocks.SPRUCE_STAIRS;
                    p.houseRidge = Blocks.SPRUCE_PLANKS; p.houseGable = Blocks.STONE_BRICKS;
                    p.houseDoor = Blocks.SPRUCE_DOOR;
                    p.lampBase = Blocks.STONE_BRICKS;
                    p.lampWall = Blocks.STONE_BRICK_WALL; p.lampPost = Blocks.SPRUCE_FENCE;
                }
                // Any other faction keeps the defaults.
                default -> { }
            }
            return p;
        }

        /**
         * h is a roll from 0 to 999. Under 110 gives wallAlt1 (11%), 110 to 179 gives wallAlt2
         * (7%), and the rest give the main wall (82%); h = 150 picks wallAlt2.
         */
        BlockState wall(int h) {
            return (h < 110 ? wallAlt1 : h < 180 ? wallAlt2 : wall).defaultBlockState();
        }
        /**
         * Same thresholds as wall(), applied to the keep's blocks.
         */
        BlockState keepWall(int h) {
            return (h < 110 ? keepWallAlt1 : h < 180 ? keepWallAlt2 : keepWall).defaultBlockState();
        }
        /**
         * Same thresholds as wall(), applied to the manor's ground-storey blocks.
         */
        BlockState manorLower(int h) {
            return (h < 110 ? manorLowerAlt1 : h < 180 ? manorLowerAlt2 : manorLower).defaultBlockState();
        }
        /**
         * Splits the 0–999 roll 45/25/14/10/6% over paving[0..4]. For example, h = 800 falls in
         * 700..839 and picks paving[2].
         */
        BlockState paving(int h) {
            return (h < 450 ? paving[0] : h < 700 ? paving[1] : h < 840 ? paving[2]
                    : h < 940 ? paving[3] : paving[4]).defaultBlockState();
        }

        /** The manor's floor beam, turned along [axis] when the block has an axis. */
        BlockState beam(Direction.Axis axis) {
            // Blocks without an axis, such as sandstone, are returned unturned; log-like beams are
            // turned to lie along the wall they sit in.
            BlockState s = manorBeam.defaultBlockState();
            return s.hasProperty(RotatedPillarBlock.AXIS) ? s.setValue(RotatedPillarBlock.AXIS, axis) : s;
        }
    }

    /**
     * A new village without a landmark.
     */
    public HumanVillagePiece(BlockPos center, long seed) {
        this(center, seed, Landmark.NONE);
    }

    /**
     * New villages always take the current LAYOUT. The bounding box reaches RADIUS each way around
     * the centre and runs from one block above ground to 28 above.
     */
    public HumanVillagePiece(BlockPos center, long seed, Landmark landmark) {
        super(ModStructures.HUMAN_VILLAGE_PIECE.get(), 0,
                new BoundingBox(center.getX() - RADIUS, center.getY() + 1, center.getZ() - RADIUS,
                        center.getX() + RADIUS, center.getY() + 28, center.getZ() + RADIUS));
        this.center = center;
        this.seed = seed;
        this.layout = LAYOUT;
        // Faction comes from seed and layout; the load constructor repeats the same call.
        this.faction = Faction.forVillage(seed, LAYOUT);
        this.pal = Palette.of(faction);
        this.landmark = landmark;
    }

    /**
     * Rebuilds a piece from its saved tag. Faction and palette are recomputed, not read.
     */
    public HumanVillagePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.HUMAN_VILLAGE_PIECE.get(), tag);
        // A tag without Center falls back to the world origin.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        // A tag without Layout is treated as layout 1, which sends the piece to the legacy
        // builder.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
        // Pieces saved before layout 4 get the FREE faction and so build with the default palette.
        this.faction = layout >= 4 ? Faction.forVillage(seed, layout) : Faction.FREE;
        this.pal = Palette.of(faction);
        // Read back from the ordinal written in addAdditionalSaveData, so byId must map that
        // number to the same constant.
        this.landmark = Landmark.byId(tag.getInt("Landmark"));
    }

    public Faction faction() { return faction; }

    /**
     * Saves only what the constructors cannot rebuild; faction and palette follow from seed and
     * layout.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        tag.putInt("Layout", layout);
        tag.putInt("Landmark", landmark.ordinal());
    }

    // =====================================================================
    // Layout -- sites drawn from the seed
    // =====================================================================

    private record House(Kind kind, int index, int cx, int cz, Direction door, boolean spruce) {}

    /**
     * Draws the house sites from rnd in a fixed order: house count, house slots, hovel count,
     * hovel slots. generateArgland repeats the same draws. Anything that drew from rnd earlier
     * would move every site.
     */
    private List<House> layout(RandomSource rnd) {
        List<House> houses = new ArrayList<>();
        // 7 to 9 houses out of the 11 house slots.
        pick(houses, rnd, Kind.HOUSE, HOUSE_SLOTS, HOUSE_DOORS, 7 + rnd.nextInt(3));
        // 5 to 7 hovels out of the 8 hovel slots.
        pick(houses, rnd, Kind.HOVEL, HOVEL_SLOTS, HOVEL_DOORS, 5 + rnd.nextInt(3));
        return houses;
    }

    /** Draws up to [count] distinct slots at random and adds a house of [kind] at each. */
    private void pick(List<House> out, RandomSource rnd, Kind kind,
                      int[][] slots, Direction[] doors, int count) {
        // Indexes of slots not yet used. Removing each pick keeps every house on its own slot.
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) free.add(i);
        // Stops early if the slots run out, so a count larger than the slot array gives one house
        // per slot.
        for (int n = 0; n < count && !free.isEmpty(); n++) {
            // Picks at random from the shrinking list: with 8 free slots and a roll of 3, the slot
            // at free[3] is taken and 7 remain.
            int idx = free.remove(rnd.nextInt(free.size()));
            // Stores world coordinates plus the slot index, which generate uses for the path and
            // the arena filter. The trailing nextBoolean sets the spruce flag.
            out.add(new House(kind, idx, center.getX() + slots[idx][0], center.getZ() + slots[idx][1],
                    doors[idx], rnd.nextBoolean()));
        }
    }

    /** Deterministic 0..999 for a world position, so two passes agree on a tile's look. */
    private int hash(int x, int z, int salt) {
        // Mixes seed, position and salt into one long. Each caller uses its own salt (3 for
        // paving, 11 for walls, 59 for doppelganger homes, and so on), so rolls for different
        // features at one spot are unrelated. It never draws from rnd, so every chunk pass gets
        // the same roll for a tile.
        long h = seed + (long) x * -7046029254386353131L
                + (long) z * -4417276706812531889L + (long) salt * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h ^= h >>> 31;
        // floorMod keeps the result in 0..999 even when the mixed value is negative.
        return (int) Math.floorMod(h, 1000L);
    }

    // =====================================================================
    // Primitives (world space; each guards the chunk's bounding box)
    // =====================================================================

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        // Skips positions outside the chunk being generated. Each chunk pass writes only its own
        // share, and the neighbouring passes fill in the rest.
        BlockPos pos = new BlockPos(x, y, z);
        // The state goes through LineageTraits.swap before it is set; clear, path, putContainer
        // and foundation's fill call setBlock directly and skip that step. Flag 2 sends the change
        // to clients without neighbour updates, which is why panes, fences and portcullis bars get
        // their connections set by hand.
        if (box.isInside(pos)) level.setBlock(pos, LineageTraits.swap(state), 2);
    }

    private static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    /**
     * Recomputed from the seed on every call, so every caller sees the same lineage.
     */
    public SubRace lineage() { return LineageTraits.forVillage(Race.HUMAN, seed); }

    /** May a foundation be driven into this block? */
    private static boolean replaceable(BlockState s) {
        // Air, replaceable blocks such as grass or snow, any block holding fluid, and leaves.
        // Anything else stops a foundation column.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES);
    }

    /**
     * Sets [top] at [gy], then fills up to nine replaceable blocks below it with [fill],
     * stopping at the first solid block.
     */
    private static void foundation(WorldGenLevel level, BoundingBox box, int x, int gy, int z,
                                   BlockState top, BlockState fill) {
        // The top block goes through put, so it is clipped and swapped; the fill below is written
        // directly.
        put(level, box, x, gy, z, top);
        // Fills at most nine blocks, gy-1 down to gy-9. For example, a foundation at gy 64 over
        // air at 63 and 62 and stone at 61 fills 63 and 62, then stops.
        for (int y = gy - 1; y > gy - 10; y--) {
            BlockPos p = new BlockPos(x, y, z);
            // Stops at the box edge or at the first solid block.
            if (!box.isInside(p) || !replaceable(level.getBlockState(p))) return;
            level.setBlock(p, fill, 2);
        }
    }

    /** Replaces every non-air block in the box with air. */
    private static void clear(WorldGenLevel level, BoundingBox box,
                              int x0, int z0, int x1, int z1, int y0, int y1) {
        // Bounds are inclusive. The arguments take x0, z0, x1, z1 before the y range, unlike put's
        // x, y, z order.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Air is left alone, so clearing a mostly empty volume costs reads but few
                    // writes.
                    if (box.isInside(p) && !level.getBlockState(p).isAir())
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
    }

    /** A container set in place with its loot table assigned. */
    private static void putContainer(WorldGenLevel level, BoundingBox box, BlockPos pos,
                                     BlockState state, ResourceKey<LootTable> loot, RandomSource rnd) {
        // Outside the box neither the block nor the loot is set; the chunk pass whose box holds
        // pos places both.
        if (!box.isInside(pos)) return;
        level.setBlock(pos, state, 2);
        FurniturePlacer.loot(level, rnd, pos, loot);
    }

    /**
     * y is folded into the x argument so blocks stacked in one column roll differently. Salt 11 is
     * shared with keepWall and the manor's lower storey.
     */
    private BlockState stoneWall(int x, int y, int z) {
        return pal.wall(hash(x * 31 + y, z, 11));
    }

    /** The keep's own wall block, varied by position. */
    private BlockState keepWall(int x, int y, int z) {
        // The same roll as stoneWall at a given position, mapped to the keep's blocks instead.
        return pal.keepWall(hash(x * 31 + y, z, 11));
    }

    /**
     * Salt 3, the same salt the Argland plaza uses for its ground mix.
     */
    private BlockState paving(int x, int z) {
        return pal.paving(hash(x, z, 3));
    }

    /**
     * Only FACING is set; the rest of the stair state stays at the block's default.
     */
    private static BlockState stairs(Block block, Direction facing) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    /**
     * A pane in a wall running along X links east and west; a pane in a wall along Z links north
     * and south. Flag-2 writes leave connections unset, so they are chosen here.
     */
    private static BlockState pane(Direction.Axis wallAxis) {
        BlockState s = Blocks.GLASS_PANE.defaultBlockState();
        return wallAxis == Direction.Axis.X
                ? s.setValue(CrossCollisionBlock.EAST, true).setValue(CrossCollisionBlock.WEST, true)
                : s.setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.SOUTH, true);
    }

    /**
     * pal.banner must carry WallBannerBlock.FACING. facing is the way the banner's face points.
     */
    private BlockState banner(Direction facing) {
        return pal.banner.defaultBlockState().setValue(WallBannerBlock.FACING, facing);
    }

    /**
     * A lantern hung from the block above it.
     */
    private static BlockState hangingLantern() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    /** A portcullis across [x0..x1] at [z], its bottom row marked as the edge. */
    private static void portcullis(WorldGenLevel level, BoundingBox box,
                                   int x0, int x1, int y0, int y1, int z) {
        // Bars are linked east and west, which suits gateways in walls running along X; both
        // callers use such walls.
        BlockState bars = ModBlocks.PORTCULLIS.get().defaultBlockState()
                .setValue(PortcullisBlock.EAST, true).setValue(PortcullisBlock.WEST, true);
        // Only the lowest row gets Role.EDGE; every row above it is FULL.
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                put(level, box, x, y, z, bars.setValue(PortcullisBlock.ROLE,
                        y == y0 ? PortcullisBlock.Role.EDGE : PortcullisBlock.Role.FULL));
    }

    /** Both halves of a door. */
    private static void door(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                             Block door, Direction facing) {
        // Both halves are written by hand because setBlock does not run the door's placement
        // logic. Hinge and open state keep their defaults.
        put(level, box, x, y, z, door.defaultBlockState()
                .setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        put(level, box, x, y + 1, z, door.defaultBlockState()
                .setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** Both halves of a bed, the head at [head] and pointing [toward]. */
    private static void bed(WorldGenLevel level, BoundingBox box, BlockPos head, Block bed, Direction toward) {
        // The head goes at head and the foot one block back from toward. For example, a bed at x
        // 10 pointing west puts its foot at x 11.
        BlockState s = bed.defaultBlockState().setValue(BedBlock.FACING, toward);
        put(level, box, head.getX(), head.getY(), head.getZ(), s.setValue(BedBlock.PART, BedPart.HEAD));
        BlockPos foot = head.relative(toward.getOpposite());
        put(level, box, foot.getX(), foot.getY(), foot.getZ(), s.setValue(BedBlock.PART, BedPart.FOOT));
        // link straw bedding halves to their neighbours
        StrawBeddingBlock.joinPlaced(level, box, head);
        StrawBeddingBlock.joinPlaced(level, box, foot);
    }

    /** Height of a gable roof over row [z] of [z0..z1], rising from [baseY]. */
    private static int roofAbove(int z, int z0, int z1, int baseY) {
        // Counts rows in from the nearer eave. With z0 10, z1 20, z 12 and baseY 100, it gives 100
        // + min(3, 9) = 103, the height gableRoof's stair reaches over row 12.
        return baseY + Math.max(0, Math.min(z - z0 + 1, z1 + 1 - z));
    }

    /** Where a keep chimney must top out: above the gable roof if there is one. */
    private int keepFlueTop(int z, int z0, int z1, int roof) {
        // With a gabled keep, the flue tops out one block above the stair over its row, measuring
        // from the roof's base at roof + 1. With a flat keep, it ends at roof + 3, clearing the
        // deck and its merlons at roof + 1.
        return pal.keepRoofStairs != null ? roofAbove(z, z0, z1, roof + 1) + 1 : roof + 3;
    }

    /**
     * A gable roof over [x0..x1]×[z0..z1], eaves at [baseY] overhanging one block: stair
     * rows climb from north and south until they meet at the ridge, with gable walls at
     * the x ends.
     */
    private static void gableRoof(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1,
                                  int baseY, Block roofStairs, BlockState ridge, BlockState gable) {
        // Each layer k climbs one block and moves both stair rows one row inward, starting from
        // the overhang rows at z0-1 and z1+1.
        for (int k = 0; ; k++) {
            int y = baseY + k, zn = z0 - 1 + k, zs = z1 + 1 - k;
            // Stops once the rows pass each other. An odd depth meets on a single ridge row: 17
            // rows deep, the rows meet at k 9, nine blocks up. An even depth ends with the two
            // stair rows side by side and no ridge.
            if (zn > zs) return;
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                // Stair rows run one block past x0 and x1 as an overhang.
                if (zn < zs) {
                    put(level, box, x, y, zn, stairs(roofStairs, Direction.SOUTH));
                    put(level, box, x, y, zs, stairs(roofStairs, Direction.NORTH));
                } else put(level, box, x, y, zn, ridge);      //  the ridge
            }
            // The end walls shrink as the roof rises, covering z0+k..z1-k, which fills the
            // triangle under the stairs at x0 and x1.
            for (int z = z0 + k; z <= z1 - k; z++) {
                put(level, box, x0, y, z, gable);
                put(level, box, x1, y, z, gable);
            }
        }
    }

    // =====================================================================
    // The village
    // =====================================================================

    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        // begin and end bracket every builder; finally makes sure end runs even when a builder
        // throws.
        LineageTraits.begin(lineage());
        try {
            // Layouts 0 and 1, including tags saved without Layout, go to the legacy builder. The
            // RandomSource argument is ignored in favour of one seeded from the piece, so every
            // chunk pass draws the same sequence.
            if (layout < 2) new HumanVillageLegacy(center, seed, lineage()).generate(level, box);
            else if (faction == Faction.ARGLAND) generateArgland(level, box);
            else generate(level, box);
        } finally {
            LineageTraits.end();
        }
    }

    private void generate(WorldGenLevel level, BoundingBox box) {
        // Created fresh from the seed on every chunk pass. layout(rnd) draws first, before any
        // loot call; putContainer skips its loot call outside the box, so draws after that point
        // can differ between passes, but the house sites always agree.
        RandomSource rnd = RandomSource.create(seed);
        List<House> houses = layout(rnd);
        int gy = center.getY();
        int cx = center.getX();
        int cz = center.getZ();

        boolean arena = landmark == Landmark.ARENA;
        if (arena) {                                       //  the arena displaces the southernmost homes
            // Hovel slots 0–3 (z 33 and 40) and house slots 9 and 10 (z 25) are removed before
            // roads are laid, so their paths go with them.
            houses.removeIf(h -> h.kind() == Kind.HOVEL
                    ? h.index() <= 3 : h.index() >= 9);
        }
        // how far south the trunk road runs, by landmark
        int south = arena ? 20 : landmark == Landmark.TOWER ? 52 : 44;

        // roads first
        path(level, box, cx - 10, cz - 1, cx - 42, cz - 1, gy);
        // With the line above, this gives a two-wide road at z -1..0, running from just past the
        // plaza's edge at x ±9 out to ±42.
        path(level, box, cx + 10, cz - 1, cx + 42, cz - 1, gy);
        // The trunk road covers x -1..0. It starts one row south of the plaza and runs to the
        // landmark's south value: 20 with an arena, 52 with a tower, 44 otherwise.
        path(level, box, cx - 1, cz + 9, cx - 1, cz + south, gy);
        // Roads are laid before any building, so later foundations, paving and steps overwrite
        // them wherever they overlap.
        for (House h : houses) {
            // Only HOVEL reads HOVEL_PATHS; index is the slot the house was picked from.
            int[] seg = (h.kind() == Kind.HOVEL ? HOVEL_PATHS : HOUSE_PATHS)[h.index()];
            path(level, box, cx + seg[0], cz + seg[1], cx + seg[2], cz + seg[3], gy);
        }
        // lanes from the manors and the tavern down to the road
        for (int[] m : MANORS) path(level, box, cx + m[0], cz + m[1] + 6, cx + m[0], cz - 2, gy);
        // The tavern's lane covers z -3 and -2, between its door at -4 and the road.
        path(level, box, cx + TAVERN_X, cz + TAVERN_Z + 5, cx + TAVERN_X, cz - 2, gy);
        for (int[] f : FIELDS) if (!arena || f[1] < 30) field(level, box, cx + f[0], cz + f[1], gy);
        // plaza runs before castle, so the castle's apron replaces the north end of the plaza's
        // road to the gate, z -21 to -18.
        plaza(level, box, cx, cz, gy);
        castle(level, box, cx, cz, gy, rnd);
        for (int[] m : MANORS) manor(level, box, cx + m[0], cz + m[1], gy, rnd);
        tavern(level, box, cx + TAVERN_X, cz + TAVERN_Z, gy, rnd);
        // HOUSE sites get the timber house; every other kind gets a hovel.
        for (House h : houses) {
            if (h.kind() == Kind.HOUSE) house(level, box, h, gy, rnd);
            else hovel(level, box, h, gy, rnd);
        }
        // Lamps come after the buildings. An arena keeps the six lamps with z under 28.
        for (int[] l : LAMPS) if (!arena || l[1] < 28) lamp(level, box, cx + l[0], cz + l[1], gy);
        // the Holy Kingdom walls its village
        if (faction == Faction.HOLY_KINGDOM) cityWall(level, box, cx, cz, gy);
        // Runs after the houses are built, so the disguised mob stands in a finished room.
        hiddenDoppelgangers(level, box, houses, gy);

        // Baharuth's columns and statues come last; their clears cut through the plaza and castle
        // blocks where they stand.
        if (faction == Faction.BAHARUTH) romanDecor(level, box, cx, cz, gy);

        // the lord inside his keep
        BlockPos lordPos = at(cx, gy + 1, cz + KZ0 + 4);
        // The lord stands at z -48, on the carpet just south of the dais steps. Entities spawn
        // only in the chunk pass whose box holds their position, so each one is created by a
        // single pass.
        if (box.isInside(lordPos)) HumanLordEntity.spawn(level, lordPos, 0f, lineage(), faction);
        // nobles in the keep's hall and one upstairs
        if (faction == Faction.RE_ESTIZE || faction == Faction.BAHARUTH) {
            // The middle of the hall, home to the three downstairs nobles.
            BlockPos keepHome = at(cx, gy + 1, cz + KZ0 + 8);
            commoner(level, box, at(cx - 3, gy + 1, cz + KZ0 + 13), keepHome, HumanCommonerEntity.Wealth.NOBLE);
            commoner(level, box, at(cx + 3, gy + 1, cz + KZ0 + 13), keepHome, HumanCommonerEntity.Wealth.NOBLE);
            commoner(level, box, at(cx, gy + 1, cz + KZ0 + 6), keepHome, HumanCommonerEntity.Wealth.NOBLE);
            // The upstairs noble's home is its own spawn point.
            commoner(level, box, at(cx, gy + KEEP_FLOOR2 + 1, cz + KZ1 - 6),
                    at(cx, gy + KEEP_FLOOR2 + 1, cz + KZ1 - 6), HumanCommonerEntity.Wealth.NOBLE);
        }
        // half-elves among the villagers, the second one only sometimes
        BlockPos village0 = at(cx, gy + 1, cz);
        // Every village gets one half-elf, west of the trunk road.
        BlockPos halfElf = at(cx - 8, gy + 1, cz + 12);
        if (box.isInside(halfElf))
            ElfEntity.spawn(level, halfElf, village0, ElfEntity.Role.CIVILIAN, 30, SubRace.HALF_ELF, faction);
        BlockPos halfElf2 = at(cx + 9, gy + 1, cz - 11);
        // Salt 73 under 600 gives the second half-elf to about six villages in ten.
        if (hash(cx, cz, 73) < 600 && box.isInside(halfElf2))
            ElfEntity.spawn(level, halfElf2, village0, ElfEntity.Role.CIVILIAN, 30, SubRace.HALF_ELF, faction);
        // Matched by index to stalls(): NW weaponsmith, NE armorer, SW alchemist, SE arcanist.
        // Both arrays must stay four long.
        MerchantType[] stallTypes = {
                MerchantType.WEAPONSMITH, MerchantType.ARMORER,
                MerchantType.ALCHEMIST, MerchantType.ARCANIST };
        int[][] stalls = stalls(cx, cz);                    //  one merchant per market stall
        for (int i = 0; i < stalls.length; i++) {
            BlockPos p = at(stalls[i][0], gy + 1, stalls[i][1]);
            if (box.isInside(p)) MerchantEntity.spawn(level, p, stallTypes[i], 5, lineage());
        }
        BlockPos village = at(cx, gy + 1, cz);
        // the castle gate
        guard(level, box, village, at(cx - 3, gy + 1, cz + CZ1 + 2), 3);
        guard(level, box, village, at(cx + 3, gy + 1, cz + CZ1 + 2), 3);
        // the bailey
        guard(level, box, village, at(cx - 6, gy + 1, cz - 30), 6);
        guard(level, box, village, at(cx + 6, gy + 1, cz - 30), 6);
        // the keep's door and hall
        guard(level, box, village, at(cx - 3, gy + 1, cz + KZ1 + 2), 3);
        guard(level, box, village, at(cx + 3, gy + 1, cz + KZ1 + 2), 3);
        guard(level, box, village, at(cx - 3, gy + 1, cz + KZ0 + 6), 3);
        guard(level, box, village, at(cx + 3, gy + 1, cz + KZ0 + 6), 3);
        // the keep's upper floor
        guard(level, box, village, at(cx - 4, gy + KEEP_FLOOR2 + 1, cz + KZ1 - 6), 4);
        // wide patrols through the village
        guard(level, box, village, at(cx - 4, gy + 1, cz + 3), 40);
        guard(level, box, village, at(cx + 4, gy + 1, cz + 3), 40);
        guard(level, box, village, at(cx - 25, gy + 1, cz + 1), 30);
        guard(level, box, village, at(cx + 25, gy + 1, cz + 1), 30);
        guard(level, box, village, at(cx + 1, gy + 1, cz + 25), 30);
        // A priest and two mages join with their own roles; the castle mage stays within 22 blocks
        // of its post.
        guard(level, box, village, at(cx + 2, gy + 1, cz + 2), 24, HumanGuardEntity.Role.PRIEST);
        guard(level, box, village, at(cx - 6, gy + 1, cz - 26), 22, HumanGuardEntity.Role.MAGE);
        guard(level, box, village, at(cx + 6, gy + 1, cz + 14), 24, HumanGuardEntity.Role.MAGE);
    }

    /** The market's four stalls. */
    private static int[][] stalls(int cx, int cz) {
        // Stall centres six blocks either side of the well and five north or south. plaza() builds
        // the stalls here and generate() puts a merchant on each.
        return new int[][] {
                {cx - 6, cz - 5}, {cx + 6, cz - 5},
                {cx - 6, cz + 5}, {cx + 6, cz + 5} };
    }

    /** A plain guard at [post], keeping within [radius] of it. */
    private void guard(WorldGenLevel level, BoundingBox box, BlockPos village, BlockPos post, int radius) {
        guard(level, box, village, post, radius, HumanGuardEntity.Role.GUARD);
    }

    /** A guard of [role] at [post], keeping within [radius] of it. */
    private void guard(WorldGenLevel level, BoundingBox box, BlockPos village, BlockPos post,
                       int radius, HumanGuardEntity.Role role) {
        // Returns unless post lies in this pass's box, so only one chunk pass spawns this guard.
        if (!box.isInside(post)) return;
        // create can return null, in which case the guard is skipped.
        HumanGuardEntity g = ModEntities.HUMAN_GUARD.get().create(level.getLevel());
        if (g == null) return;
        // Role, faction and lineage are set before finalizeMobSpawn runs.
        g.setRole(role);
        g.setFaction(faction);
        g.setLineage(lineage());
        // Yaw comes from the level's own random, so a guard's facing is not tied to the seed.
        g.moveTo(post.getX() + 0.5, post.getY(), post.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0f);
        g.setPost(village, post, radius);
        // Goes through NeoForge's EventHooks, so spawn-finalize events fire for these structure
        // spawns.
        EventHooks.finalizeMobSpawn(g, level, level.getCurrentDifficultyAt(post), MobSpawnType.STRUCTURE, null);
        DoppelgangerSpawns.markRolled(g);
        level.addFreshEntityWithPassengers(g);
    }

    /**
     * When the village's roll falls under [DOPPELGANGER_VILLAGES], one or two of its
     * houses hold a doppelganger disguised as a common villager.
     */
    private void hiddenDoppelgangers(WorldGenLevel level, BoundingBox box,
                                     List<House> houses, int gy) {
        // Salt 53 at the village centre. A roll under 350 means about 35 villages in 100 hide
        // doppelgangers.
        int roll = hash(center.getX(), center.getZ(), 53);
        if (roll >= DOPPELGANGER_VILLAGES) return;
        List<House> homes = houses.stream()
                .filter(h -> h.kind() == Kind.HOUSE).toList();
        // Guards the modulo below against an empty list.
        if (homes.isEmpty()) return;
        // An even roll gives one doppelganger and an odd roll two, never more than there are
        // houses; roll 121 gives 2.
        int count = Math.min(1 + roll % 2, homes.size());
        // Salt 59 picks the first house. The second is three places further round the list, so
        // with 8 houses and a first pick of 6 the houses are 6 and 1.
        int first = hash(center.getX(), center.getZ(), 59) % homes.size();
        for (int k = 0; k < count; k++) {
            House h = homes.get((first + k * 3) % homes.size());
            // One step right of the house centre and one step deeper, away from the door.
            BlockPos pos = local(h, h.door().getOpposite(), 1, gy + 1, 1);
            if (!box.isInside(pos)) continue;
            HumanCommonerEntity model = HumanCommonerEntity.model(
                    level, HumanCommonerEntity.Wealth.COMMON, lineage());
            DoppelgangerEntity d = ModEntities.DOPPELGANGER.get().create(level.getLevel());
            // If either entity fails to be created, that house is skipped.
            if (model == null || d == null) continue;
            d.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    level.getRandom().nextFloat() * 360f, 0f);
            EventHooks.finalizeMobSpawn(d, level, level.getCurrentDifficultyAt(pos),
                    MobSpawnType.STRUCTURE, null);
            // Marked persistent so it does not despawn like an ordinary mob.
            d.setPersistenceRequired();
            // Takes the look of a newly made common villager of this lineage.
            d.disguiseAs(model);
            level.addFreshEntityWithPassengers(d);
        }
    }

    /** A villager of [wealth] living at [home]. */
    private void commoner(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockPos home,
                          HumanCommonerEntity.Wealth wealth) {
        // Each resident gets its home plus the village centre, one block above ground.
        if (!box.isInside(pos)) return;
        HumanCommonerEntity.spawn(level, pos, home, at(center.getX(), center.getY() + 1, center.getZ()),
                wealth, lineage(), faction);
    }

    // =====================================================================
    // Roads and lamps
    // =====================================================================

    /**
     * A two-wide dirt path from (ax, az) to (bx, bz), laid only over grass and dirt,
     * clearing plants above it.
     */
    private void path(WorldGenLevel level, BoundingBox box, int ax, int az, int bx, int bz, int gy) {
        // A path runs along X when both z values match; its second tile of width then goes one
        // step along the other axis.
        boolean alongX = az == bz;
        // Inclusive in both directions, so the endpoints may come in either order. If both axes
        // differed it would fill a rectangle, but every call here is a straight line.
        for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++)
            for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++)
                for (int w = 0; w <= 1; w++) {
                    // Example: path(-10, -1, -42, -1) runs along X and lays z -1 and z 0 for each
                    // x from -42 to -10.
                    int px = x + (alongX ? 0 : w);
                    int pz = z + (alongX ? w : 0);
                    BlockPos p = new BlockPos(px, gy, pz);
                    if (!box.isInside(p)) continue;
                    BlockState s = level.getBlockState(p);
                    // Only natural ground is converted; stone, sand or a building's floor is left
                    // untouched.
                    if (!(s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.COARSE_DIRT)
                            || s.is(Blocks.PODZOL))) continue;
                    BlockState above = level.getBlockState(p.above());
                    // Grass, flowers and other replaceable blocks above the tile are removed
                    // first.
                    if (!above.isAir() && above.canBeReplaced())
                        level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), 2);
                    // Checked again after clearing: if a solid block stays above, the ground is
                    // left as it was.
                    if (level.getBlockState(p.above()).isAir())
                        level.setBlock(p, Blocks.DIRT_PATH.defaultBlockState(), 2);
                }
    }

    /** A street lamp on its own footing. */
    private void lamp(WorldGenLevel level, BoundingBox box, int x, int z, int gy) {
        // Clears the four blocks the post and lantern will fill.
        clear(level, box, x, z, x, z, gy + 1, gy + 4);
        // The same block serves as top and fill, so the footing reaches down to solid ground.
        foundation(level, box, x, gy, z, pal.lampBase.defaultBlockState(), pal.lampBase.defaultBlockState());
        lampPost(level, box, x, gy + 1, z);
    }

    private void lampPost(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        // Wall base, two fence posts, and a standing lantern on top: four blocks in all. The plaza
        // calls this directly at its corners, with no footing.
        put(level, box, x, y, z, pal.lampWall.defaultBlockState());
        put(level, box, x, y + 1, z, pal.lampPost.defaultBlockState());
        put(level, box, x, y + 2, z, pal.lampPost.defaultBlockState());
        put(level, box, x, y + 3, z, Blocks.LANTERN.defaultBlockState());
    }

    // =====================================================================
    // The market place
    // =====================================================================

    private void plaza(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        // The square covers 19 by 17 around the centre.
        int x0 = cx + PX0, x1 = cx + PX1, z0 = cz + PZ0, z1 = cz + PZ1;
        // Clears eight blocks up before paving, so trees or hills on the site are cut away.
        clear(level, box, x0, z0, x1, z1, gy + 1, gy + 8);
        BlockState dirt = Blocks.DIRT.defaultBlockState();

        // paved square
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                foundation(level, box, x, gy, z, paving(x, z), dirt);
        // a three-wide paved road north to the castle gate
        clear(level, box, cx - 1, cz + CZ1 + 1, cx + 1, z0 - 1, gy + 1, gy + 6);
        for (int x = cx - 1; x <= cx + 1; x++)
            for (int z = cz + CZ1 + 1; z < z0; z++) foundation(level, box, x, gy, z, paving(x, z), dirt);

        // the well: water in a walled basin, under a slab roof unless Baharuth's
        boolean roman = faction == Faction.BAHARUTH;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                int x = cx + dx, z = cz + dz;
                // The centre tile drops one block: a cobble floor at gy-1 with water on it at
                // ground level.
                if (dx == 0 && dz == 0) {
                    foundation(level, box, x, gy - 1, z, Blocks.COBBLESTONE.defaultBlockState(),
                            Blocks.COBBLESTONE.defaultBlockState());
                    put(level, box, x, gy, z, Blocks.WATER.defaultBlockState());
                } else {
                    put(level, box, x, gy, z,
                            (roman ? Blocks.SMOOTH_QUARTZ : Blocks.COBBLESTONE).defaultBlockState());
                    put(level, box, x, gy + 1, z, (roman ? Blocks.DIORITE_WALL
                            : Blocks.COBBLESTONE_WALL).defaultBlockState());
                }
                // The roof slab at gy+4 covers all nine tiles, including the water; posts stand
                // only at the four corners.
                if (!roman) {            //  corner posts and the slab roof
                    if (dx != 0 && dz != 0) {
                        put(level, box, x, gy + 2, z, Blocks.OAK_FENCE.defaultBlockState());
                        put(level, box, x, gy + 3, z, Blocks.OAK_FENCE.defaultBlockState());
                    }
                    put(level, box, x, gy + 4, z, Blocks.SPRUCE_SLAB.defaultBlockState()
                            .setValue(SlabBlock.TYPE, SlabType.BOTTOM));
                }
            }
        // The column rises from the water tile at gy+1 and gy+2, with a standing lantern at gy+3.
        if (roman) { // a quartz column topped by a lantern
            put(level, box, cx, gy + 1, cz, Blocks.QUARTZ_PILLAR.defaultBlockState());
            put(level, box, cx, gy + 2, cz, Blocks.QUARTZ_PILLAR.defaultBlockState());
            put(level, box, cx, gy + 3, cz, Blocks.LANTERN.defaultBlockState());
        } else {                    //  a lantern hanging under the slab roof
            // Hangs at gy+3, under the slab at gy+4.
            put(level, box, cx, gy + 3, cz, hangingLantern());
        }

        // four stalls under wool awnings
        Block[] roofs = { Blocks.RED_WOOL, Blocks.BLUE_WOOL, Blocks.LIME_WOOL, Blocks.PURPLE_WOOL };
        int[][] stalls = stalls(cx, cz);
        for (int i = 0; i < stalls.length; i++) {
            int sx = stalls[i][0];
            int sz = stalls[i][1];
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 && dz != 0) { // corner posts only
                        put(level, box, sx + dx, gy + 1, sz + dz, Blocks.OAK_FENCE.defaultBlockState());
                        put(level, box, sx + dx, gy + 2, sz + dz, Blocks.OAK_FENCE.defaultBlockState());
                    }
                    put(level, box, sx + dx, gy + 3, sz + dz, roofs[i].defaultBlockState());
                }
            // West stalls put their cask two blocks east and east stalls two blocks west; the NW
            // stall at cx-6 gets its cask at cx-4.
            int front = sx < cx ? 1 : -1; // toward the well side
            FurniturePlacer.cask(level, box, at(sx + front * 2, gy + 1, sz), FurnitureWood.OAK);
        }

        // chairs north and south of the well, facing it
        for (Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH })
            for (int dx = -1; dx <= 1; dx += 2) {
                int z = cz + d.getStepZ() * 3;
                FurniturePlacer.chair(level, box, at(cx + dx, gy + 1, z), FurnitureWood.SPRUCE,
                        d.getOpposite());
            }

        // lamp posts at the square's corners
        for (int[] c : new int[][] { {x0, z0}, {x1, z0}, {x0, z1}, {x1, z1} })
            lampPost(level, box, c[0], gy + 1, c[1]);
    }

    // =====================================================================
    // The castle: curtain walls, barracks, keep
    // =====================================================================

    private void castle(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy, RandomSource rnd) {
        // The curtain wall's corners in world coordinates.
        int x0 = cx + CX0, x1 = cx + CX1, z0 = cz + CZ0, z1 = cz + CZ1;

        // the ground: grass and coarse dirt inside, a paved apron outside the walls
        clear(level, box, x0 - 4, z0 - 4, x1 + 4, z1 + 4, gy + 1, gy + 22);
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        // Lays ground over the bailey and a four-block ring outside the walls.
        for (int x = x0 - 4; x <= x1 + 4; x++)
            for (int z = z0 - 4; z <= z1 + 4; z++) {
                // Strictly inside the walls. There, salt 5 under 650 gives grass (65%) and
                // anything else coarse dirt; the wall tiles themselves get apron.
                boolean inside = x > x0 && x < x1 && z > z0 && z < z1;
                BlockState top = inside
                        ? (hash(x, z, 5) < 650 ? Blocks.GRASS_BLOCK.defaultBlockState()
                                : Blocks.COARSE_DIRT.defaultBlockState())
                        : pal.apron.defaultBlockState();
                // Outside and under the walls, apron also fills the footing; inside, the footing
                // is dirt.
                foundation(level, box, x, gy, z, top, inside ? dirt : pal.apron.defaultBlockState());
            }

        // curtain walls with merlons
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = (x == x0 || x == x1 || z == z0 || z == z1);
                if (!border) continue;
                for (int y = gy + 1; y <= gy + 7; y++) put(level, box, x, y, z, stoneWall(x, y, z));
                // Merlons go on every other tile. Java's % gives 0, 1 or -1, and any even sum
                // gives 0 even for negative coordinates, so the parity test works along the whole
                // wall.
                if ((x + z) % 2 == 0) put(level, box, x, gy + 8, z, stoneWall(x, gy + 8, z));
            }

        // the gate in the south wall: a portcullis with pressure plates either side
        for (int x = cx - 1; x <= cx + 1; x++)
            for (int y = gy + 1; y <= gy + 5; y++) put(level, box, x, y, z1, Blocks.AIR.defaultBlockState());
        // Layout 4 and up close the gate with a portcullis and put a pressure plate just outside
        // and just inside. Older layouts leave an open arch with a lantern.
        if (layout >= 4) {
            portcullis(level, box, cx - 1, cx + 1, gy + 1, gy + 5, z1);
            put(level, box, cx, gy + 1, z1 + 1, Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
            put(level, box, cx, gy + 1, z1 - 1, Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        } else put(level, box, cx, gy + 5, z1, hangingLantern());
        // 5-wide gate towers centred at x ±4 span x 2..6 on either side, flanking the opening at
        // -1..1. Their entries open north into the bailey.
        tower(level, box, cx - 4, z1, 2, gy + 11, Direction.NORTH);
        tower(level, box, cx + 4, z1, 2, gy + 11, Direction.NORTH);
        // banners either side of the gate towers
        put(level, box, cx - 7, gy + 6, z1 + 1, banner(Direction.SOUTH));
        put(level, box, cx + 7, gy + 6, z1 + 1, banner(Direction.SOUTH));

        // the four corner towers
        tower(level, box, x0, z0, 3, gy + 12, Direction.SOUTH);
        tower(level, box, x1, z0, 3, gy + 12, Direction.SOUTH);
        tower(level, box, x0, z1, 3, gy + 12, Direction.NORTH);
        tower(level, box, x1, z1, 3, gy + 12, Direction.NORTH);

        // the paved way from the gate to the keep
        for (int x = cx - 1; x <= cx + 1; x++)
            for (int z = cz + KZ1 + 1; z <= z1; z++)
                put(level, box, x, gy, z, paving(x, z));

        // the training yard east of the way: a fence, archery targets on hay
        for (int z = cz - 34; z <= cz - 28; z++)
            put(level, box, cx + 10, gy + 1, z, Blocks.SPRUCE_FENCE.defaultBlockState());
        // The training yard lies in the bailey's east half, opposite the barracks.
        put(level, box, cx + 13, gy + 1, cz - 33, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, cx + 13, gy + 2, cz - 33, Blocks.TARGET.defaultBlockState());
        put(level, box, cx + 13, gy + 1, cz - 30, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, cx + 13, gy + 2, cz - 30, Blocks.TARGET.defaultBlockState());
        // spare hay, and a smithing corner
        put(level, box, cx + 12, gy + 1, cz - 28, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, cx + 13, gy + 1, cz - 28, Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, cx + 10, gy + 1, cz - 26, Blocks.SMITHING_TABLE.defaultBlockState());
        put(level, box, cx + 11, gy + 1, cz - 26, Blocks.GRINDSTONE.defaultBlockState());
        put(level, box, cx + 12, gy + 1, cz - 26, Blocks.ANVIL.defaultBlockState());

        // Barracks, gardens and keep are built after the walls and yard, so their blocks win where
        // they overlap.
        barracks(level, box, cx, cz, gy, rnd);

        // gardens either side of the keep
        garden(level, box, cx - 16, cz - 50, cx - 11, cz - 38, gy);
        // The gardens fill the columns between the keep and the curtain walls, x ±11..16, from z
        // -50 to -38.
        garden(level, box, cx + 11, cz - 50, cx + 16, cz - 38, gy);

        keep(level, box, cx, cz, gy, rnd);
    }

    /** A square tower: hollow walls with merlons, an entry gap, a ladder and a lantern. */
    private void tower(WorldGenLevel level, BoundingBox box, int tx, int tz, int half, int top, Direction doorSide) {
        // The square is 2*half+1 wide: half 2 gives 5 and half 3 gives 7.
        for (int x = tx - half; x <= tx + half; x++)
            for (int z = tz - half; z <= tz + half; z++) {
                boolean border = Math.abs(x - tx) == half || Math.abs(z - tz) == half;
                // Walls and hollow always rise from the piece's ground level, not a passed height,
                // up to top-1.
                for (int y = center.getY() + 1; y < top; y++)
                    put(level, box, x, y, z, border ? stoneWall(x, y, z) : Blocks.AIR.defaultBlockState());
                // A full roof deck at top, in the plain wall block.
                put(level, box, x, top, z, pal.wall.defaultBlockState()); //  the tower's roof
                if (border && (x + z) % 2 == 0) put(level, box, x, top + 1, z, stoneWall(x, top + 1, z));
            }
        int gy = center.getY();
        // The entry is shifted one block from the tower's centre toward the centre's x; a tower
        // not east of the centre shifts east. The gate tower at cx-4 gets its entry at cx-3.
        int doorX = tx + (tx > center.getX() ? -1 : 1);
        // The entry sits on the doorSide face: a NORTH tower opens in its north wall, at tz -
        // half.
        int doorZ = tz + doorSide.getStepZ() * half;
        put(level, box, doorX, gy + 1, doorZ, Blocks.AIR.defaultBlockState()); //  entry gap
        put(level, box, doorX, gy + 2, doorZ, Blocks.AIR.defaultBlockState());
        // a ladder up the back wall to the roof
        Direction back = doorSide.getOpposite();
        // The ladder stands one block in front of the back wall and faces the door side, so it
        // rests against that wall.
        int lz = tz + back.getStepZ() * (half - 1);
        // The ladder runs up to top, replacing that roof block and leaving a hatch onto the roof.
        for (int y = gy + 1; y <= top; y++)
            put(level, box, tx, y, lz, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, doorSide));
        // Hangs from the roof deck, one block west of the tower's centre.
        put(level, box, tx - 1, top - 1, tz, hangingLantern());
    }

    /** The barracks: a stone hall in the bailey's west side with four beds and a mess table. */
    private void barracks(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy, RandomSource rnd) {
        final int x0 = cx + BX0, x1 = cx + BX1, z0 = cz + BZ0, z1 = cz + BZ1;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = (x == x0 || x == x1 || z == z0 || z == z1);
                // Floor row: the wall block under the walls, spruce planks inside.
                put(level, box, x, gy, z, border ? pal.wall.defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState());
                for (int y = gy + 1; y <= gy + 4; y++) {
                    BlockState s = !border ? Blocks.AIR.defaultBlockState()
                            : (x == x0 || x == x1) && (z == z0 || z == z1) ? Blocks.SPRUCE_LOG.defaultBlockState()
                            : stoneWall(x, y, z);
                    // Panes go in the east wall at z0+1, z0+4 and z0+7, at gy+2. The door at z0+4
                    // is drawn later and replaces the middle one.
                    if (border && x == x1 && (z - z0) % 3 == 1 && y == gy + 2)
                        s = pane(Direction.Axis.Z); //  east windows onto the yard
                    put(level, box, x, y, z, s);
                }
                // Bottom slabs edge the flat plank roof at gy+5.
                put(level, box, x, gy + 5, z, border
                        ? Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM)
                        : Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        // east door onto the bailey
        int doorZ = cz + BZ0 + 4;
        // Opens the east wall at z0+4 onto the bailey.
        door(level, box, x1, gy + 1, doorZ, Blocks.SPRUCE_DOOR, Direction.WEST);
        // four beds along the west wall, a cabinet between each
        FurnitureWood w = FurnitureWood.SPRUCE;
        // Bed heads go at x0+1 pointing west, with feet at x0+2. Rows z0+1, 3, 5 and 7 leave one
        // row between beds for a cabinet.
        for (int z : new int[] { z0 + 1, z0 + 3, z0 + 5, z0 + 7 }) {
            bed(level, box, at(x0 + 1, gy + 1, z), ModFurniture.BEDS.get(w).get(), Direction.WEST);
            // The last bed, at z0+7, gets no cabinet, because z0+8 is the south wall.
            if (z < z0 + 7) FurniturePlacer.cabinet(level, box,
                    at(x0 + 1, gy + 1, z + 1), w, Direction.EAST, false, VillageLoot.SUNDRIES, rnd);
        }
        // the barracks stores, a cask and a small table by the east wall
        FurniturePlacer.cabinet(level, box, at(x1 - 1, gy + 1, z0 + 1), w, Direction.WEST, true, BARRACKS_LOOT, rnd);
        // A cask beside the stores cabinet.
        FurniturePlacer.cask(level, box, at(x1 - 2, gy + 1, z0 + 1), w);
        // A one-block table and two chairs in the south-east corner serve as the mess table.
        FurniturePlacer.tableRun(level, box, at(x1 - 2, gy + 1, z1 - 1), Direction.EAST, 1, w, false);
        FurniturePlacer.chair(level, box, at(x1 - 1, gy + 1, z1 - 1), w, Direction.WEST);
        FurniturePlacer.chair(level, box, at(x1 - 2, gy + 1, z1 - 2), w, Direction.SOUTH);
        FurniturePlacer.chandelier(level, box, at(x0 + 3, gy + 4, doorZ), false);
    }

    /** A grass plot of flowers and azaleas with a lamp post at its centre. */
    private void garden(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1, int gy) {
        // Nine flowers, picked by the roll modulo 9.
        Block[] flowers = { Blocks.POPPY, Blocks.DANDELION, Blocks.CORNFLOWER, Blocks.AZURE_BLUET,
                Blocks.ALLIUM, Blocks.OXEYE_DAISY, Blocks.LILY_OF_THE_VALLEY,
                Blocks.RED_TULIP, Blocks.WHITE_TULIP };
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                put(level, box, x, gy, z, Blocks.GRASS_BLOCK.defaultBlockState());
                // Salt 29: under 90 gives flowering azalea, 90–139 azalea, 140–519 a flower, and
                // the rest bare grass. For example, h 300 gives 300 % 9 = 3, an azure bluet.
                int h = hash(x, z, 29);
                if (h < 90) put(level, box, x, gy + 1, z, Blocks.FLOWERING_AZALEA.defaultBlockState());
                else if (h < 140) put(level, box, x, gy + 1, z, Blocks.AZALEA.defaultBlockState());
                else if (h < 520) put(level, box, x, gy + 1, z,
                        flowers[h % flowers.length].defaultBlockState());
            }
        // Integer division picks the central tile.
        int mx = (x0 + x1) / 2, mz = (z0 + z1) / 2;
        put(level, box, mx, gy + 1, mz, Blocks.COBBLESTONE_WALL.defaultBlockState());
        put(level, box, mx, gy + 2, mz, Blocks.OAK_FENCE.defaultBlockState());
        put(level, box, mx, gy + 3, mz, Blocks.LANTERN.defaultBlockState());
    }

    /**
     * The keep: a great hall with a throne dais, feast tables and a fireplace on the
     * ground floor, the lord's chambers and study upstairs, a flag on the roof.
     */
    private void keep(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy, RandomSource rnd) {
        // The keep's corners in world coordinates; f2 is the upper floor's level and roof is the
        // deck's.
        final int x0 = cx + KX0, x1 = cx + KX1, z0 = cz + KZ0, z1 = cz + KZ1;
        final int f2 = gy + KEEP_FLOOR2, roof = gy + KEEP_ROOF;
        FurnitureWood w = FurnitureWood.DARK_OAK;

        // shell: walls, checkered floor, upper floor and roof deck
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                // Floor: the wall block under the walls; inside, a checkerboard of keepFloorA on
                // even x+z and keepFloorB on odd.
                put(level, box, x, gy, z, border ? pal.keepWall.defaultBlockState()
                        : ((x + z) % 2 == 0 ? pal.keepFloorA.defaultBlockState() : pal.keepFloorB.defaultBlockState()));
                // Walls rise to roof-1. Inside is air, except for the plank floor at f2.
                for (int y = gy + 1; y < roof; y++) {
                    BlockState s = border
                            ? (corner ? pal.keepCorner.defaultBlockState() : keepWall(x, y, z))
                            : (y == f2 ? Blocks.DARK_OAK_PLANKS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    put(level, box, x, y, z, s);
                }
                // The roof deck covers the whole footprint, walls included.
                put(level, box, x, roof, z, pal.keepWall.defaultBlockState());
                // Only flat-roofed keeps get merlons; a gabled keep starts its roof at roof+1
                // instead.
                if (pal.keepRoofStairs == null && border && (x + z) % 2 == 0)
                    put(level, box, x, roof + 1, z, keepWall(x, roof + 1, z));
            }
        // a gable roof when the palette has one
        if (pal.keepRoofStairs != null)
            gableRoof(level, box, x0, z0, x1, z1, roof + 1, pal.keepRoofStairs,
                    pal.keepRidge.defaultBlockState(), pal.keepGable.defaultBlockState());

        // windows in the west and east walls on both floors, none behind the fireplace
        for (int z = z0 + 2; z <= z1 - 2; z += 3) {
            // Window rows fall at z0+2, 5, 8, 11 and 14. z0+8 on the west ground floor is where
            // the great fireplace stands.
            boolean behindFireplace = z >= z0 + 7 && z <= z0 + 9;
            for (int y = gy + 3; y <= gy + 4; y++) {
                if (!behindFireplace) put(level, box, x0, y, z, pane(Direction.Axis.Z));
                put(level, box, x1, y, z, pane(Direction.Axis.Z));
            }
            // Upper-floor panes at f2+2 and f2+3, in every row on both walls.
            for (int y = f2 + 2; y <= f2 + 3; y++) {
                put(level, box, x0, y, z, pane(Direction.Axis.Z));
                put(level, box, x1, y, z, pane(Direction.Axis.Z));
            }
        }
        // upper-floor windows in the south wall
        for (int x = x0 + 3; x <= x1 - 3; x += 3)
            for (int y = f2 + 2; y <= f2 + 3; y++)
                put(level, box, x, y, z1, pane(Direction.Axis.X));

        // the entrance in the south wall, a banner above it
        for (int x = cx - 1; x <= cx + 1; x++)
            for (int y = gy + 1; y <= gy + 4; y++)
                put(level, box, x, y, z1, Blocks.AIR.defaultBlockState());
        // The banner hangs on the outer face above the entrance.
        put(level, box, cx, gy + 6, z1 + 1, banner(Direction.SOUTH));
        // the quartz dais along the north wall, steps at its front
        for (int x = cx - 3; x <= cx + 3; x++)
            for (int z = z0 + 1; z <= z0 + 2; z++)
                put(level, box, x, gy + 1, z, Blocks.SMOOTH_QUARTZ.defaultBlockState());
        for (int x = cx - 3; x <= cx + 3; x++)      //  steps to the dais
            put(level, box, x, gy + 1, z0 + 3, stairs(Blocks.QUARTZ_STAIRS, Direction.NORTH));
        // the throne between gold blocks, banners behind
        if (layout >= 3) put(level, box, cx, gy + 2, z0 + 1,
                ModFurniture.WOODEN_THRONE.get().defaultBlockState()
                        .setValue(SeatBlock.FACING, Direction.SOUTH));
        else put(level, box, cx, gy + 2, z0 + 1, stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH));
        // Gold blocks stand either side of the seat on top of the dais at gy+2. Layouts before 3
        // seat the lord on a stair instead of a throne.
        put(level, box, cx - 1, gy + 2, z0 + 1, Blocks.GOLD_BLOCK.defaultBlockState());
        put(level, box, cx + 1, gy + 2, z0 + 1, Blocks.GOLD_BLOCK.defaultBlockState());
        put(level, box, cx - 2, gy + 4, z0 + 1, banner(Direction.SOUTH));
        put(level, box, cx + 2, gy + 4, z0 + 1, banner(Direction.SOUTH));
        put(level, box, cx, gy + 5, z0 + 1, banner(Direction.SOUTH));
        FurniturePlacer.candelabra(level, box, at(cx - 3, gy + 2, z0 + 1));
        FurniturePlacer.candelabra(level, box, at(cx + 3, gy + 2, z0 + 1));
        // A three-wide carpet from the dais steps to the door.
        FurniturePlacer.carpet(level, box, cx - 1, z0 + 4, cx + 1, z1 - 1, gy + 1);
        // a portcullis in the entrance, pressure plates either side
        if (layout >= 4) {
            // Same rule as the castle gate: portcullis and plates only for layout 4 and up.
            portcullis(level, box, cx - 1, cx + 1, gy + 1, gy + 4, z1);
            put(level, box, cx, gy + 1, z1 + 1, Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
            put(level, box, cx, gy + 1, z1 - 1, Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        }

        // two long feast tables either side of the carpet, seats along both sides
        for (int side : new int[] { -1, 1 }) {
            // Tables at x ±5 from the centre, clear of the three-wide carpet.
            int tx = cx + side * 5;
            // Each table is seven long, z0+5 to z0+11, with seats one block to each side.
            tableRun(level, box, at(tx, gy + 1, z0 + 5), Direction.SOUTH, 7, false);
            for (int z = z0 + 5; z <= z0 + 11; z++) {
                seat(level, box, at(tx - 1, gy + 1, z), w, Direction.EAST);
                seat(level, box, at(tx + 1, gy + 1, z), w, Direction.WEST);
                // every third place carries a candelabra, the rest a plate
                if ((z - z0) % 3 == 2) FurniturePlacer.candelabra(level, box, at(tx, gy + 2, z));
                else FurniturePlacer.plate(level, box, at(tx, gy + 2, z));
            }
            // Chandeliers hang from the underside of the upper floor, at f2-1.
            FurniturePlacer.chandelier(level, box, at(tx, f2 - 1, z0 + 8), true);
            // Re-Estize hangs lanterns above each end of a table (z0+4 and z0+12). Baharuth stands
            // braziers on the floor just beyond the ends (z0+3 and z0+13).
            if (faction == Faction.RE_ESTIZE) {
                // hanging lanterns at each end of the table
                FurniturePlacer.lantern(level, box, at(tx, f2 - 1, z0 + 4), ModFurniture.RE_ESTIZE_LANTERN.get(), true);
                FurniturePlacer.lantern(level, box, at(tx, f2 - 1, z0 + 12), ModFurniture.RE_ESTIZE_LANTERN.get(), true);
            } else if (faction == Faction.BAHARUTH) {
                // a brazier at each end of the table
                FurniturePlacer.block(level, box, at(tx, gy + 1, z0 + 13), ModFurniture.BAHARUTH_BRAZIER.get());
                FurniturePlacer.block(level, box, at(tx, gy + 1, z0 + 3), ModFurniture.BAHARUTH_BRAZIER.get());
            }
        }
        // Two more chandeliers hang over the carpet.
        FurniturePlacer.chandelier(level, box, at(cx, f2 - 1, z0 + 6), true);
        FurniturePlacer.chandelier(level, box, at(cx, f2 - 1, z0 + 12), true);
        // a great fireplace in the west wall
        FurniturePlacer.grandFireplace(level, box, at(x0 + 1, gy + 1, z0 + 8), Direction.EAST);
        // The flue climbs from gy+3 to keepFlueTop, which clears a gable roof when the keep has
        // one.
        FurniturePlacer.flue(level, box, x0 + 1, z0 + 8, gy + 3, keepFlueTop(z0 + 8, z0, z1, roof));

        // the lord's chest in the north-east corner
        if (faction == Faction.RE_ESTIZE) {
            // Re-Estize uses its own chest block; every other faction uses a vanilla chest facing
            // west.
            FurniturePlacer.facing(level, box, at(x1 - 1, gy + 1, z0 + 1), ModFurniture.RE_ESTIZE_CHEST.get(),
                    Direction.WEST, LORD_LOOT, rnd);
        } else {
            putContainer(level, box, at(x1 - 1, gy + 1, z0 + 1),
                    Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.WEST), LORD_LOOT, rnd);
        }
        if (faction == Faction.BAHARUTH) {     //  amphoras at the foot of the stair
            FurniturePlacer.facing(level, box, at(x1 - 2, gy + 1, z1 - 3), ModFurniture.BAHARUTH_AMPHORA.get(),
                    Direction.WEST, MANOR_LOOT, rnd);
            FurniturePlacer.facing(level, box, at(x1 - 2, gy + 1, z1 - 4), ModFurniture.BAHARUTH_AMPHORA.get(),
                    Direction.WEST, VillageLoot.STORES, rnd);
        }
        // stair along the east wall up to the second floor
        for (int i = 0; i <= 6; i++) {
            // Each step i rises one block and moves one row north, from z1-2 at gy+1 to z1-8 at
            // gy+7. gy+7 is f2 itself, so the top step sits level with the upper floor.
            for (int x = x1 - 2; x <= x1 - 1; x++)
                put(level, box, x, gy + 1 + i, z1 - 2 - i, stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH));
            // The upper floor is opened above steps 0–5 so there is headroom; step 6 fills the
            // floor line.
            if (i <= 5) for (int x = x1 - 2; x <= x1 - 1; x++)
                put(level, box, x, f2, z1 - 2 - i, Blocks.AIR.defaultBlockState());
        }
        // The rail at x1-3 runs along the open side of the stairwell.
        for (int z = z1 - 7; z <= z1 - 2; z++)
            put(level, box, x1 - 3, f2 + 1, z, Blocks.DARK_OAK_FENCE.defaultBlockState()); //  upstairs rail

        // -------- upstairs: the lord's bed with cabinets either side
        int fy = f2 + 1;
        // Two single beds side by side make the lord's bed, heads against the north wall at z0+1
        // and feet at z0+2.
        bed(level, box, at(cx - 1, fy, z0 + 1), ModFurniture.BEDS.get(w).get(), Direction.NORTH);
        bed(level, box, at(cx, fy, z0 + 1), ModFurniture.BEDS.get(w).get(), Direction.NORTH);
        // Cabinets flank the bed at cx-2 and cx+1.
        FurniturePlacer.cabinet(level, box, at(cx - 2, fy, z0 + 1), w, Direction.SOUTH, false, VillageLoot.SUNDRIES, rnd);
        FurniturePlacer.cabinet(level, box, at(cx + 1, fy, z0 + 1), w, Direction.SOUTH, false, MANOR_LOOT, rnd);
        FurniturePlacer.candelabra(level, box, at(cx - 2, fy + 1, z0 + 1));
        // the bathtub in the north-west corner
        FurniturePlacer.bathtub(level, box, at(x0 + 1, fy, z0 + 1), null, Direction.SOUTH);
        // cabinets along the west wall
        FurniturePlacer.cabinet(level, box, at(x0 + 1, fy, z0 + 4), w, Direction.EAST, true, MANOR_LOOT, rnd);
        FurniturePlacer.cabinet(level, box, at(x0 + 1, fy, z0 + 5), w, Direction.EAST, true, VillageLoot.SUNDRIES, rnd);
        // sofa, armchairs and a low table
        FurniturePlacer.sofa(level, box, at(x0 + 1, fy, z1 - 6), Direction.EAST, 3);
        FurniturePlacer.quartzTableRun(level, box, at(x0 + 3, fy, z1 - 6), Direction.SOUTH, 3, true);
        FurniturePlacer.armchair(level, box, at(x0 + 5, fy, z1 - 5), Direction.WEST);
        FurniturePlacer.armchair(level, box, at(x0 + 3, fy, z1 - 7), Direction.SOUTH);
        // a fireplace in the west wall
        FurniturePlacer.fireplace(level, box, at(x0 + 1, fy, z1 - 2), Direction.EAST);
        // The upstairs fireplace stands in the west wall near the south end; its flue is also
        // topped by keepFlueTop.
        FurniturePlacer.flue(level, box, x0 + 1, z1 - 2, fy + 1, keepFlueTop(z1 - 2, z0, z1, roof));

        // the study: table and light, bookshelves in the north-east corner
        tableRun(level, box, at(cx + 4, fy, z0 + 3), Direction.EAST, 2, w, false);
        seat(level, box, at(cx + 4, fy, z0 + 4), w, Direction.NORTH);
        if (faction == Faction.RE_ESTIZE) FurniturePlacer.lantern(level, box, at(cx + 5, fy + 1, z0 + 3),
                ModFurniture.RE_ESTIZE_LANTERN.get(), false);
        else FurniturePlacer.candelabra(level, box, at(cx + 5, fy + 1, z0 + 3));
        // Two stacked bookshelves at x1-1, for z0+1 and z0+2.
        for (int z = z0 + 1; z <= z0 + 2; z++) {
            put(level, box, x1 - 1, fy, z, Blocks.BOOKSHELF.defaultBlockState());
            put(level, box, x1 - 1, fy + 1, z, Blocks.BOOKSHELF.defaultBlockState());
        }
        // a fireplace in the east wall
        FurniturePlacer.fireplace(level, box, at(x1 - 1, fy, z0 + 6), Direction.WEST);
        FurniturePlacer.flue(level, box, x1 - 1, z0 + 6, fy + 1, keepFlueTop(z0 + 6, z0, z1, roof));

        // A five-wide carpet across the upper floor.
        FurniturePlacer.carpet(level, box, cx - 2, z0 + 4, cx + 2, z1 - 3, fy);

        // wall shelves either side of the bed
        FurniturePlacer.shelf(level, box, at(cx - 3, fy + 2, z0 + 1),
                ModFurniture.WALL_SHELVES.get(w).get(), Direction.SOUTH,
                new ItemStack(Items.BOOK), new ItemStack(Items.WRITABLE_BOOK), new ItemStack(Items.CANDLE));
        FurniturePlacer.shelf(level, box, at(cx + 3, fy + 2, z0 + 1),
                ModFurniture.WALL_SHELVES.get(w).get(), Direction.SOUTH,
                new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.MAP), new ItemStack(Items.BOOK));
        // These chandeliers hang from the roof deck, at roof-1.
        FurniturePlacer.chandelier(level, box, at(cx, roof - 1, z0 + 5), true);
        FurniturePlacer.chandelier(level, box, at(cx, roof - 1, z1 - 5), true);

        // a flag on a mast above the roof, or above the ridge when the keep is gabled
        int fz = cz + KZ0 + 8;
        // For this 17-deep keep, (z1-z0+2)/2 is 9, so base is roof+10, the gable's ridge height.
        // fz = z0+8 is exactly the ridge row, so the mast stands on the ridge.
        int base = pal.keepRoofStairs == null ? roof : roof + 1 + (z1 - z0 + 2) / 2;
        // A mast of five fence blocks above base.
        for (int y = base + 1; y <= base + 5; y++)
            put(level, box, cx, y, fz, Blocks.OAK_FENCE.defaultBlockState());
        // The flag is two blocks wide and two high, east of the mast. It is all flagA except its
        // lower inner tile, which is flagB.
        put(level, box, cx + 1, base + 5, fz, pal.flagA.defaultBlockState());
        put(level, box, cx + 2, base + 5, fz, pal.flagA.defaultBlockState());
        put(level, box, cx + 1, base + 4, fz, pal.flagB.defaultBlockState());
        put(level, box, cx + 2, base + 4, fz, pal.flagA.defaultBlockState());
    }

    // =====================================================================
    // Manors and the tavern
    // =====================================================================

    /**
     * A manor: a stone ground floor under a timber-framed upper floor and a gable roof.
     * Downstairs a dining table, a sitting corner and a great fireplace; upstairs the
     * bedrooms, a bath and a small study. A fenced flower garden lies before the door.
     */
    private void manor(WorldGenLevel level, BoundingBox box, int mx, int mz, int gy, RandomSource rnd) {
        // A 13 by 11 footprint around the manor's centre.
        final int x0 = mx - 6, x1 = mx + 6, z0 = mz - 5, z1 = mz + 5;
        // The upper floor's planks lie at gy+5; the walls run up to top, gy+9.
        final int f2 = gy + 5, top = gy + 9;
        FurnitureWood w = FurnitureWood.DARK_OAK;

        // Clears up to gy+18, above the roof's ridge at gy+16 and the flue top.
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 18);
        // footing and floor, then a stone lower storey and a timber-framed upper one
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = (x == x0 || x == x1 || z == z0 || z == z1);
                foundation(level, box, x, gy, z,
                        border ? pal.manorLower.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState(),
                        Blocks.COBBLESTONE.defaultBlockState());
            }
        for (int y = gy + 1; y <= top; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean border = (x == x0 || x == x1 || z == z0 || z == z1);
                    // Inside the shell, only the upper floor at f2 is solid.
                    if (!border) {
                        put(level, box, x, y, z, y == f2 ? Blocks.DARK_OAK_PLANKS.defaultBlockState()
                                : Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    boolean alongX = z == z0 || z == z1;
                    // Position along the wall, measured from the west or north corner. Offsets 0,
                    // 3, 6, 9 and 12 get posts on the upper storey.
                    int off = alongX ? x - x0 : z - z0;   //  posts every third block
                    BlockState s;
                    // At the corners, the ground-storey corner block is used below f2, and posts
                    // from f2 upward.
                    if (corner) s = y < f2 ? pal.manorLowerCorner.defaultBlockState() : pal.manorPost.defaultBlockState();
                    else if (y < f2) s = pal.manorLower(hash(x * 31 + y, z, 11));
                    else if (y == f2) s = pal.beam(alongX ? Direction.Axis.X : Direction.Axis.Z);   //  the floor beam
                    else s = off % 3 == 0 ? pal.manorPost.defaultBlockState() : pal.manorInfill.defaultBlockState();
                    // windows between the posts on both floors
                    boolean window = !corner && off % 3 != 0 && (y == gy + 2 || y == gy + 3 || y == f2 + 2 || y == f2 + 3);
                    if (window && x == x1 && y < f2 && z >= mz && z <= mz + 2) window = false;     //  no windows behind the fireplace
                    if (window) s = pane(alongX ? Direction.Axis.X : Direction.Axis.Z);
                    put(level, box, x, y, z, s);
                }
        // attic floor under the roof
        for (int x = x0 + 1; x <= x1 - 1; x++)
            for (int z = z0 + 1; z <= z1 - 1; z++)
                put(level, box, x, top + 1, z, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        // The eaves start at top+1, the same level as the attic floor, and the roof meets at a
        // ridge at gy+16.
        gableRoof(level, box, x0, z0, x1, z1, top + 1, pal.manorRoofStairs,
                pal.manorRidge.defaultBlockState(), pal.manorGable.defaultBlockState());

        // the front door in the south wall, a step and lanterns on walls either side
        door(level, box, mx, gy + 1, z1, Blocks.DARK_OAK_DOOR, Direction.NORTH);
        put(level, box, mx, gy, z1 + 1, pal.manorLower.defaultBlockState());     //  the step
        // Lanterns stand on stone-brick wall posts either side of the door, one block out from the
        // wall.
        doorLantern(level, box, at(mx - 1, gy + 3, z1 + 1));
        put(level, box, mx - 1, gy + 2, z1 + 1, Blocks.STONE_BRICK_WALL.defaultBlockState());
        put(level, box, mx + 1, gy + 2, z1 + 1, Blocks.STONE_BRICK_WALL.defaultBlockState());
        doorLantern(level, box, at(mx + 1, gy + 3, z1 + 1));

        // -------- the ground floor: dining table, sitting corner, fireplace
        FurniturePlacer.carpet(level, box, mx - 1, mz - 1, mx + 1, z1 - 1, gy + 1);
        // The dining table at mx-3 runs south four tiles, mz-2 to mz+1. It goes through the
        // six-argument overload, so villages without their own faction table get a quartz one.
        tableRun(level, box, at(mx - 3, gy + 1, mz - 2), Direction.SOUTH, 4, false);
        for (int z = mz - 2; z <= mz + 1; z++) {
            seat(level, box, at(mx - 4, gy + 1, z), w, Direction.EAST);
            seat(level, box, at(mx - 2, gy + 1, z), w, Direction.WEST);
            if (z == mz - 1) FurniturePlacer.candelabra(level, box, at(mx - 3, gy + 2, z));
            else FurniturePlacer.plate(level, box, at(mx - 3, gy + 2, z));
        }
        // The sitting corner, in the north-east: a sofa on the north side, a low table and two
        // armchairs.
        FurniturePlacer.sofa(level, box, at(mx + 4, gy + 1, mz - 4), Direction.SOUTH, 3);
        FurniturePlacer.quartzTableRun(level, box, at(mx + 2, gy + 1, mz - 2), Direction.EAST, 3, true);
        FurniturePlacer.armchair(level, box, at(mx + 1, gy + 1, mz - 2), Direction.EAST);
        FurniturePlacer.armchair(level, box, at(mx + 5, gy + 1, mz - 2), Direction.WEST);
        // The great fireplace backs onto the east wall at mz+1, where the wall loop left out the
        // panes.
        FurniturePlacer.grandFireplace(level, box, at(mx + 5, gy + 1, mz + 1), Direction.WEST);
        // The flue runs from gy+3 up to gy+16, the ridge's height.
        FurniturePlacer.flue(level, box, mx + 5, mz + 1, gy + 3, gy + 16);
        FurniturePlacer.cabinet(level, box, at(mx + 4, gy + 1, z1 - 1), w, Direction.NORTH, true, MANOR_LOOT, rnd);
        // Layout 3 and up move the sundries cabinet from beside the door to the north wall.
        if (layout >= 3) FurniturePlacer.cabinet(level, box, at(mx - 3, gy + 1, z0 + 1), w, Direction.SOUTH, true, VillageLoot.SUNDRIES, rnd);
        else FurniturePlacer.cabinet(level, box, at(mx - 4, gy + 1, z1 - 1), w, Direction.NORTH, true, VillageLoot.SUNDRIES, rnd);
        // a faction chest by the door
        if (faction == Faction.RE_ESTIZE) {
            FurniturePlacer.facing(level, box, at(mx + 3, gy + 1, z1 - 1),
                    ModFurniture.RE_ESTIZE_CHEST.get(), Direction.NORTH, HOUSE_LOOT, rnd);
        } else if (faction == Faction.BAHARUTH) {
            FurniturePlacer.facing(level, box, at(mx + 3, gy + 1, z1 - 1),
                    ModFurniture.BAHARUTH_AMPHORA.get(), Direction.NORTH, HOUSE_LOOT, rnd);
        }

        FurniturePlacer.shelf(level, box, at(mx - 3, gy + 3, z0 + 1),
                ModFurniture.WALL_SHELVES.get(w).get(), Direction.SOUTH,
                new ItemStack(Items.GOLD_NUGGET), new ItemStack(Items.GLASS_BOTTLE), new ItemStack(Items.CAKE));
        // Chandeliers hang under the upper floor, at f2-1.
        FurniturePlacer.chandelier(level, box, at(mx, f2 - 1, mz), true);
        FurniturePlacer.chandelier(level, box, at(mx - 3, f2 - 1, mz - 1), false);
        FurniturePlacer.chandelier(level, box, at(mx + 3, f2 - 1, mz - 3), false);
        // the stair up the west side, through a hole in the upper floor
        for (int i = 0; i <= 4; i++) {
            // Five steps, from mz+3 at gy+1 to mz-1 at gy+5, which is f2.
            put(level, box, mx - 5, gy + 1 + i, mz + 3 - i, stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH));
            // The floor above steps 0–3 is opened; the top step sits in the floor line.
            if (i <= 3) put(level, box, mx - 5, f2, mz + 3 - i, Blocks.AIR.defaultBlockState());
        }
        // A rail along the stairwell's east edge.
        for (int z = mz; z <= mz + 3; z++)
            put(level, box, mx - 4, f2 + 1, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
        // -------- the upper floor: the master bed with cabinets either side, a bath
        int fy = f2 + 1;
        // Two dark-oak beds side by side against the north wall, heads at mz-4 and feet at mz-3.
        bed(level, box, at(mx + 2, fy, mz - 4), ModFurniture.BEDS.get(w).get(), Direction.NORTH);
        bed(level, box, at(mx + 3, fy, mz - 4), ModFurniture.BEDS.get(w).get(), Direction.NORTH);
        FurniturePlacer.cabinet(level, box, at(mx + 1, fy, mz - 4), w, Direction.SOUTH, false, VillageLoot.SUNDRIES, rnd);
        FurniturePlacer.cabinet(level, box, at(mx + 4, fy, mz - 4), w, Direction.SOUTH, false, VillageLoot.SUNDRIES, rnd);
        FurniturePlacer.bathtub(level, box, at(mx + 4, fy, mz + 1), null, Direction.SOUTH);
        FurniturePlacer.cabinet(level, box, at(mx + 5, fy, mz - 2), w, Direction.WEST, true, MANOR_LOOT, rnd);
        FurniturePlacer.cabinet(level, box, at(mx + 5, fy, mz - 1), w, Direction.WEST, true, VillageLoot.SUNDRIES, rnd);
        // a single birch bed in the west corner
        bed(level, box, at(mx - 4, fy, mz - 4), ModFurniture.BEDS.get(FurnitureWood.BIRCH).get(), Direction.NORTH);
        FurniturePlacer.cabinet(level, box, at(mx - 3, fy, mz - 4), w, Direction.SOUTH, false, VillageLoot.SUNDRIES, rnd);
        // bookshelves along the west wall
        for (int z = mz - 4; z <= (layout >= 3 ? mz - 3 : mz - 2); z++) {
            put(level, box, mx - 5, fy, z, Blocks.BOOKSHELF.defaultBlockState());
            put(level, box, mx - 5, fy + 1, z, Blocks.BOOKSHELF.defaultBlockState());
        }
        // a writing table
        tableRun(level, box, at(mx - 1, fy, mz - 4), Direction.EAST, 1, w, false);
        seat(level, box, at(mx - 1, fy, mz - 3), w, Direction.NORTH);
        FurniturePlacer.candelabra(level, box, at(mx - 1, fy + 1, mz - 4));
        FurniturePlacer.carpet(level, box, mx - 1, mz - 2, mx + 1, mz + 3, fy);
        // Hangs from the attic floor over the upper storey.
        FurniturePlacer.chandelier(level, box, at(mx, top, mz), true);

        FurniturePlacer.shelf(level, box, at(mx - 3, fy + 2, z0 + 1),
                ModFurniture.WALL_SHELVES.get(w).get(), Direction.SOUTH,
                new ItemStack(Items.BOOK), new ItemStack(Items.FEATHER), new ItemStack(Items.APPLE));
        FurniturePlacer.shelf(level, box, at(mx + 3, fy + 2, z0 + 1),
                ModFurniture.WALL_SHELVES.get(w).get(), Direction.SOUTH,
                new ItemStack(Items.CANDLE), new ItemStack(Items.BOOK), new ItemStack(Items.GOLD_NUGGET));

        // -------- the fenced flower garden south of the door
        int gz0 = z1 + 2, gz1 = z1 + 8, gx0 = mx - 4, gx1 = mx + 4;
        // Rose bush, peony and lilac are double plants, so they get two halves.
        Block[] flowers = { Blocks.ROSE_BUSH, Blocks.PEONY, Blocks.LILAC,
                Blocks.POPPY, Blocks.CORNFLOWER, Blocks.OXEYE_DAISY };
        for (int x = gx0; x <= gx1; x++)
            for (int z = gz0; z <= gz1; z++) {
                // Fenced on the west, east and south; the north edge is left open toward the
                // house.
                boolean edge = x == gx0 || x == gx1 || z == gz1;
                boolean alley = x == mx || x == mx + 1;
                // Skipping x mx and mx+1 keeps the manor lane laid earlier intact, and leaves a
                // gap in the south fence where the lane runs out.
                if (alley) continue;                //  the path from the door
                put(level, box, x, gy, z, Blocks.GRASS_BLOCK.defaultBlockState());
                // Clears two blocks above each tile, room for a double plant.
                clear(level, box, x, z, x, z, gy + 1, gy + 2);
                if (edge) {
                    put(level, box, x, gy + 1, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
                } else {
                    int h = hash(x, z, 37);
                    // Salt 37: under 300 gives flowering azalea, 300–749 the flower at h % 6, and
                    // 750 and up bare grass. For example, h 302 gives index 2, a lilac in two
                    // halves.
                    Block f = flowers[h % flowers.length];
                    if (h < 300) put(level, box, x, gy + 1, z, Blocks.FLOWERING_AZALEA.defaultBlockState());
                    else if (h < 750) {
                        if (f == Blocks.ROSE_BUSH || f == Blocks.PEONY || f == Blocks.LILAC) {
                            put(level, box, x, gy + 1, z, f.defaultBlockState()
                                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
                            put(level, box, x, gy + 2, z, f.defaultBlockState()
                                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
                        } else put(level, box, x, gy + 1, z, f.defaultBlockState());
                    }
                }
            }

        // the household
        BlockPos home = at(mx, gy + 1, mz);
        // Three rich residents share the manor centre as their home.
        commoner(level, box, at(mx, gy + 1, mz + 2), home, HumanCommonerEntity.Wealth.RICH);
        commoner(level, box, at(mx + 2, gy + 1, mz + 1), home, HumanCommonerEntity.Wealth.RICH);
        commoner(level, box, at(mx - 1, gy + 1, mz - 3), home, HumanCommonerEntity.Wealth.RICH);
    }

    /**
     * The tavern: a one-storey hall under a gable roof, a long bar table with casks
     * behind it, two small tables, shelves of drink and a fireplace.
     */
    private void tavern(WorldGenLevel level, BoundingBox box, int tx, int tz, int gy, RandomSource rnd) {
        // An 11 by 9 hall around the tavern centre.
        final int x0 = tx - 5, x1 = tx + 5, z0 = tz - 4, z1 = tz + 4;
        final int top = gy + 5;
        // Factions with house blocks build the tavern in them; otherwise it is spruce and oak
        // under a dark-oak roof.
        boolean fac = pal.houseWall != null;
        Block base = fac ? pal.houseBase : Blocks.COBBLESTONE;
        Block wallB = fac ? pal.houseWall : Blocks.SPRUCE_PLANKS;
        Block cornerB = fac ? pal.houseCorner : Blocks.OAK_LOG;
        Block roofStairs = fac ? pal.houseRoofStairs : Blocks.DARK_OAK_STAIRS;
        Block ridge = fac ? pal.houseRidge : Blocks.DARK_OAK_PLANKS;
        Block gable = fac ? pal.houseGable : Blocks.SPRUCE_PLANKS;
        Block doorB = fac ? pal.houseDoor : Blocks.SPRUCE_DOOR;

        // footing and floor, then plinth course, corner posts and walls
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 14);
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                foundation(level, box, x, gy, z, border ? base.defaultBlockState()
                        : Blocks.SPRUCE_PLANKS.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState());
            }
        for (int y = gy + 1; y <= top; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) { put(level, box, x, y, z, Blocks.AIR.defaultBlockState()); continue; }
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    boolean alongX = z == z0 || z == z1;
                    int off = alongX ? x - x0 : z - z0;
                    // Corners in cornerB and a plinth course at gy+1; with a faction palette, a
                    // beam course at top.
                    BlockState s = corner ? cornerB.defaultBlockState()
                            : y == gy + 1 ? base.defaultBlockState()
                            : (fac && y == top ? pal.houseBeam.defaultBlockState() : wallB.defaultBlockState());
                    // windows along the walls
                    boolean window = !corner && off % 3 == 1 && (y == gy + 2 || y == gy + 3)
                            && !(x == x1 && z >= tz && z <= tz + 2); //  none behind the fireplace
                    // Panes go at offsets 1, 4, 7 and 10, on rows gy+2 and gy+3. The door at tx
                    // has offset 5 and falls between them.
                    if (window) s = pane(alongX ? Direction.Axis.X : Direction.Axis.Z);
                    put(level, box, x, y, z, s);
                }
        // ceiling and gable roof
        for (int x = x0 + 1; x <= x1 - 1; x++)
            for (int z = z0 + 1; z <= z1 - 1; z++)
                put(level, box, x, top + 1, z, Blocks.SPRUCE_PLANKS.defaultBlockState());
        // Ceiling planks at top+1, under a gable that starts at the same level. Nine rows deep,
        // the ridge sits five above, at gy+11.
        gableRoof(level, box, x0, z0, x1, z1, top + 1, roofStairs,
                ridge.defaultBlockState(), gable.defaultBlockState());

        // the door in the south wall with lanterns on fence posts either side
        door(level, box, tx, gy + 1, z1, doorB, Direction.NORTH);
        // Standing lanterns on spruce fence posts either side of the door.
        doorLantern(level, box, at(tx - 1, gy + 3, z1 + 1));
        put(level, box, tx - 1, gy + 2, z1 + 1, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(level, box, tx + 1, gy + 2, z1 + 1, Blocks.SPRUCE_FENCE.defaultBlockState());
        doorLantern(level, box, at(tx + 1, gy + 3, z1 + 1));

        // -------- the bar: a long table with mugs, casks along the back wall
        FurniturePlacer.tableRun(level, box, at(tx - 3, gy + 1, tz - 1), Direction.EAST, 5, FurnitureWood.SPRUCE, false);
        // Mugs on the bar, which runs east from tx-3 to tx+1 at tz-1.
        FurniturePlacer.beerMug(level, box, at(tx - 2, gy + 2, tz - 1));
        FurniturePlacer.beerMug(level, box, at(tx, gy + 2, tz - 1));
        // Casks fill the row behind the bar, at tz-3.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            // Baharuth puts an amphora on odd x and a cask on even x. Otherwise even x gets spruce
            // and every other x dark oak; since % gives -1 for negative odd x, those get dark oak
            // too.
            if (faction == Faction.BAHARUTH && Math.floorMod(x, 2) == 1)    //  Baharuth mixes amphoras in among the casks
                FurniturePlacer.facing(level, box, at(x, gy + 1, tz - 3),
                        ModFurniture.BAHARUTH_AMPHORA.get(), Direction.SOUTH, VillageLoot.STORES, rnd);
            else
                FurniturePlacer.cask(level, box, at(x, gy + 1, tz - 3),
                        x % 2 == 0 ? FurnitureWood.SPRUCE : FurnitureWood.DARK_OAK);
        }
        // The tavern's loot cabinet stands at the bar's east end.
        FurniturePlacer.cabinet(level, box, at(tx + 4, gy + 1, tz - 2), FurnitureWood.SPRUCE, Direction.WEST, true, HOUSE_LOOT, rnd);
        // shelves of drink and food on the north wall
        Block tavernShelf = ModFurniture.WALL_SHELVES.get(FurnitureWood.SPRUCE).get();
        FurniturePlacer.shelf(level, box, at(x0 + 2, gy + 3, z0 + 1), tavernShelf, Direction.SOUTH,
                new ItemStack(ModFurniture.BEER_MUG_ITEM.get()), new ItemStack(Items.BREAD),
                new ItemStack(ModFurniture.BEER_MUG_ITEM.get()));
        FurniturePlacer.shelf(level, box, at(x0 + 5, gy + 3, z0 + 1), tavernShelf, Direction.SOUTH,
                new ItemStack(Items.HONEY_BOTTLE), new ItemStack(ModFurniture.BEER_MUG_ITEM.get()),
                new ItemStack(Items.GLASS_BOTTLE));
        FurniturePlacer.shelf(level, box, at(x0 + 8, gy + 3, z0 + 1), tavernShelf, Direction.SOUTH,
                new ItemStack(Items.COOKED_CHICKEN), new ItemStack(Items.BREAD),
                new ItemStack(ModFurniture.BEER_MUG_ITEM.get()));
        // two small tables with seats on both sides
        for (int side : new int[] { -1, 1 }) {
            // The west table starts at tx-3 and the east at tx+1, each two long at tz+1, with
            // seats north and south.
            int ax = side < 0 ? tx - 3 : tx + 1;
            tableRun(level, box, at(ax, gy + 1, tz + 1), Direction.EAST, 2, FurnitureWood.OAK, false);
            for (int x = ax; x <= ax + 1; x++) {
                seat(level, box, at(x, gy + 1, tz), FurnitureWood.OAK, Direction.SOUTH);
                seat(level, box, at(x, gy + 1, tz + 2), FurnitureWood.OAK, Direction.NORTH);
            }
            FurniturePlacer.beerMug(level, box, at(ax, gy + 2, tz + 1));
            FurniturePlacer.plate(level, box, at(ax + 1, gy + 2, tz + 1));
            // Chandeliers hang at top, under the ceiling.
            FurniturePlacer.chandelier(level, box, at(ax, top, tz + 1), false);
        }
        // a fireplace in the east wall
        FurniturePlacer.fireplace(level, box, at(tx + 4, gy + 1, tz + 1), Direction.WEST);
        // The flue runs from gy+2 up to gy+11, the ridge's height.
        FurniturePlacer.flue(level, box, tx + 4, tz + 1, gy + 2, gy + 11);

        BlockPos home = at(tx, gy + 1, tz);
        // Two common residents share the tavern centre as home.
        commoner(level, box, at(tx, gy + 1, tz + 1), home, HumanCommonerEntity.Wealth.COMMON);
        commoner(level, box, at(tx - 1, gy + 1, tz - 2), home, HumanCommonerEntity.Wealth.COMMON);
    }

    // =====================================================================
    // Houses and hovels
    // =====================================================================

    /** House-local ([i] right of the door, [j] behind it) to world coordinate. */
    private static BlockPos local(House h, Direction in, int i, int y, int j) {
        // "Right of the door" is the clockwise turn from the inward direction.
        Direction s = in.getClockWise();
        // Example: a centre at (100, 200) with the door on the south side has in = north and right
        // = east, so local(i 2, j 1) is x 102, z 199.
        return at(h.cx() + s.getStepX() * i + in.getStepX() * j, y,
                h.cz() + s.getStepZ() * i + in.getStepZ() * j);
    }

    private void house(WorldGenLevel level, BoundingBox box, House h, int gy, RandomSource rnd) {
        // A 7 by 7 house.
        final int half = 3;
        final int x0 = h.cx() - half, x1 = h.cx() + half, z0 = h.cz() - half, z1 = h.cz() + half;
        // a faction palette with house blocks builds in those; otherwise oak or spruce timber
        boolean fac = pal.houseWall != null;
        // Houses use the faction's blocks if the palette has them. Otherwise the spruce flag picks
        // between oak walls under a spruce roof and spruce walls under a dark-oak roof.
        Block planks = fac ? pal.houseWall : h.spruce() ? Blocks.SPRUCE_PLANKS : Blocks.OAK_PLANKS;
        Block log = fac ? pal.houseCorner : h.spruce() ? Blocks.SPRUCE_LOG : Blocks.OAK_LOG;
        Block roofStairs = fac ? pal.houseRoofStairs : h.spruce() ? Blocks.DARK_OAK_STAIRS : Blocks.SPRUCE_STAIRS;
        Block roofPlanks = fac ? pal.houseRidge : h.spruce() ? Blocks.DARK_OAK_PLANKS : Blocks.SPRUCE_PLANKS;
        Block base = fac ? pal.houseBase : Blocks.COBBLESTONE;
        Block beam = fac ? pal.houseBeam : planks;      //  the band under the eaves
        Block gable = fac ? pal.houseGable : planks;    //  the end triangles
        Block doorB = fac ? pal.houseDoor : Blocks.OAK_DOOR;
        // Furniture wood follows the spruce flag, even when the walls come from the palette.
        FurnitureWood w = h.spruce() ? FurnitureWood.SPRUCE : FurnitureWood.OAK;
        // The inward direction: the door sits on the h.door() side and faces in.
        Direction in = h.door().getOpposite();

        // footing and floor, then plinth course, corner posts and walls
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 10);
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                foundation(level, box, x, gy, z,
                        border ? base.defaultBlockState() : (fac ? Blocks.SPRUCE_PLANKS : planks).defaultBlockState(),
                        Blocks.COBBLESTONE.defaultBlockState());
            }
        // The middle of the left-hand wall, behind where the fireplace goes.
        BlockPos fireWall = local(h, in, -half, gy, 0);
        for (int y = gy + 1; y <= gy + 4; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) continue;
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    // Corner logs, a plinth course at gy+1, then wall blocks, with a beam course
                    // at gy+4 for faction houses.
                    BlockState s = corner ? log.defaultBlockState()
                            : y == gy + 1 ? base.defaultBlockState()
                            : (fac && y == gy + 4 ? beam.defaultBlockState() : planks.defaultBlockState());
                    // a window in the middle of each wall, except behind the fireplace
                    boolean mid = x == h.cx() || z == h.cz();
                    // Panes go in the middle column of each wall at gy+2 and gy+3, except the
                    // fireplace wall. On the door wall, the door is drawn later, takes the lower
                    // pane and leaves the upper one.
                    boolean fire = x == fireWall.getX() && z == fireWall.getZ();
                    if (!corner && mid && !fire && (y == gy + 2 || y == gy + 3))
                        s = pane(z == z0 || z == z1 ? Direction.Axis.X : Direction.Axis.Z);
                    put(level, box, x, y, z, s);
                }
        // the door, a step in front of it
        BlockPos d = local(h, in, 0, gy + 1, -half);
        door(level, box, d.getX(), d.getY(), d.getZ(), doorB, in);
        // The step sits one block outside the door, at ground level.
        BlockPos step = local(h, in, 0, gy, -half - 1);
        put(level, box, step.getX(), step.getY(), step.getZ(), base.defaultBlockState());
        // eave beams over the north and south walls, then the gable roof
        for (int x = x0; x <= x1; x++) {
            // Beams at gy+5 along the north and south walls fill the row between the first and
            // second stair courses. The ridge always runs east to west, whichever side the door is
            // on.
            put(level, box, x, gy + 5, z0, beam.defaultBlockState());
            put(level, box, x, gy + 5, z1, beam.defaultBlockState());
        }
        // Seven rows deep, the ridge sits four above gy+5, at gy+9.
        gableRoof(level, box, x0, z0, x1, z1, gy + 5, roofStairs,
                roofPlanks.defaultBlockState(), gable.defaultBlockState());

        // bed and cabinets at the back
        Direction s = in.getClockWise();
        // The bed head goes two right and two back, pointing right, so its foot is one right.
        bed(level, box, local(h, in, 2, gy + 1, 2), ModFurniture.BEDS.get(w).get(), s);
        FurniturePlacer.cabinet(level, box, local(h, in, 2, gy + 1, 1), w, s.getOpposite(), false,
                VillageLoot.SUNDRIES, rnd);
        // The loot cabinet stands back-left, facing right.
        FurniturePlacer.cabinet(level, box, local(h, in, -2, gy + 1, 2), w, s, true, HOUSE_LOOT, rnd);
        // the fireplace against the side wall, its flue through the roof
        FurniturePlacer.fireplace(level, box, local(h, in, -2, gy + 1, 0), s);
        // The flue runs from gy+2 to gy+10, one block above the ridge.
        BlockPos flue = local(h, in, -2, gy, 0);
        FurniturePlacer.flue(level, box, flue.getX(), flue.getZ(), gy + 2, gy + 10);
        // a table with two seats, and a cask or amphora by the door
        tableRun(level, box, local(h, in, 1, gy + 1, 0), s, 1, w, false);
        // Seats at the table: one on the door's centre line facing right, and one in front of the
        // table facing in.
        seat(level, box, local(h, in, 0, gy + 1, 0), w, s);
        seat(level, box, local(h, in, 1, gy + 1, -1), w, in);
        if (faction == Faction.BAHARUTH) {
            FurniturePlacer.facing(level, box, local(h, in, -2, gy + 1, -2),
                    ModFurniture.BAHARUTH_AMPHORA.get(), in, VillageLoot.STORES, rnd);
        } else {
            FurniturePlacer.cask(level, box, local(h, in, -2, gy + 1, -2), w);
        }
        // The crafting table takes the front-right corner by the door.
        BlockPos craft = local(h, in, 2, gy + 1, -2);
        put(level, box, craft.getX(), craft.getY(), craft.getZ(), Blocks.CRAFTING_TABLE.defaultBlockState());
        // a shelf of everyday goods on the back wall
        Item[][] goods = {
                {Items.BREAD, Items.BOOK, Items.APPLE}, {Items.CANDLE, Items.FLOWER_POT, Items.BREAD},
                {Items.BOOK, Items.WHEAT, Items.CARROT}, {Items.CLOCK, Items.CANDLE, Items.BOOK} };
        // Salt 53 at the house centre picks one of the four shelf sets.
        Item[] g = goods[hash(h.cx(), h.cz(), 53) % goods.length];
        FurniturePlacer.shelf(level, box, local(h, in, -1, gy + 3, 2),
                ModFurniture.WALL_SHELVES.get(w).get(), in.getOpposite(),
                new ItemStack(g[0]), new ItemStack(g[1]), new ItemStack(g[2]));
        // Hangs at gy+8, just under the ridge.
        FurniturePlacer.chandelier(level, box, at(h.cx(), gy + 8, h.cz()), false);
        // one resident, sometimes two
        BlockPos home = at(h.cx(), gy + 1, h.cz());
        // The first resident stands just inside the door.
        commoner(level, box, local(h, in, 0, gy + 1, -1), home, HumanCommonerEntity.Wealth.COMMON);
        // Salt 41 under 650 gives about 65% of houses a second resident.
        if (hash(h.cx(), h.cz(), 41) < 650)
            commoner(level, box, local(h, in, -1, gy + 1, 1), home, HumanCommonerEntity.Wealth.COMMON);
    }

    /** A hovel: patchwork walls, a hay roof, a dirt floor, straw bedding and a few sticks of furniture. */
    private void hovel(WorldGenLevel level, BoundingBox box, House h, int gy, RandomSource rnd) {
        // A 5 by 5 hut.
        final int half = 2;
        final int x0 = h.cx() - half, x1 = h.cx() + half, z0 = h.cz() - half, z1 = h.cz() + half;
        Direction in = h.door().getOpposite();
        Direction s = in.getClockWise();
        // Birch furniture unless the spruce flag is set.
        FurnitureWood w = h.spruce() ? FurnitureWood.SPRUCE : FurnitureWood.BIRCH;
        // The middle of the right-hand wall, left open at gy+2 as a window.
        BlockPos window = local(h, in, half, gy, 0); //  an open hole in the side wall

        // Clears up to gy+8, above the roof's peak at gy+7.
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 8);
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                foundation(level, box, x, gy, z, border ? Blocks.COBBLESTONE.defaultBlockState()
                                : Blocks.COARSE_DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState());
            }
        // walls: log corners, a cobble course, then a mix of mud, planks and dirt
        for (int y = gy + 1; y <= gy + 3; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) { put(level, box, x, y, z, Blocks.AIR.defaultBlockState()); continue; }
                    boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                    // Salt 43, with y folded into x; corners get stripped spruce logs.
                    int r = hash(x * 7 + y, z, 43);
                    // The plinth row is cobble or mossy cobble, evenly split. Above it, under 350
                    // gives packed mud, up to 649 mud bricks, up to 849 spruce planks, and the
                    // rest coarse dirt.
                    BlockState st = corner ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                            : y == gy + 1 ? (r < 500 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.MOSSY_COBBLESTONE.defaultBlockState())
                            : (r < 350 ? Blocks.PACKED_MUD.defaultBlockState()
                                    : r < 650 ? Blocks.MUD_BRICKS.defaultBlockState()
                                    : r < 850 ? Blocks.SPRUCE_PLANKS.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
                    if (x == window.getX() && z == window.getZ() && y == gy + 2)
                        st = Blocks.AIR.defaultBlockState();
                    put(level, box, x, y, z, st);
                }
        BlockPos d = local(h, in, 0, gy + 1, -half);
        // The door sits in the front wall and faces in.
        door(level, box, d.getX(), d.getY(), d.getZ(), Blocks.SPRUCE_DOOR, in);
        // the hay roof: squares shrinking one block per layer
        for (int k = 0; k <= half + 1; k++) {
            // Layer k is a square of radius 3-k: 7 wide at gy+4, one block past the walls, then 5,
            // then 3, then a single block at gy+7.
            int r = half + 1 - k;
            for (int x = h.cx() - r; x <= h.cx() + r; x++)
                for (int z = h.cz() - r; z <= h.cz() + r; z++)
                    put(level, box, x, gy + 4 + k, z, Blocks.HAY_BLOCK.defaultBlockState());
        }
        // straw bedding, head and foot
        BlockPos head = local(h, in, 1, gy + 1, 1);
        BlockPos foot = local(h, in, 1, gy + 1, 0);
        // Placed with put rather than bed(): head one right and one back, foot one right, pointing
        // in.
        BlockState bedding = ModBlocks.STRAW_BEDDING.get().defaultBlockState()
                .setValue(StrawBeddingBlock.FACING, in);
        put(level, box, head.getX(), head.getY(), head.getZ(), bedding.setValue(StrawBeddingBlock.PART, BedPart.HEAD));
        put(level, box, foot.getX(), foot.getY(), foot.getZ(), bedding.setValue(StrawBeddingBlock.PART, BedPart.FOOT));
        // a container, a cask, a small table and a seat
        if (faction == Faction.ARGLAND) {
            // Argland uses its basket, table and bench; other factions get a barrel, a wooden
            // table and a chair.
            FurniturePlacer.facing(level, box, local(h, in, 0, gy + 1, 1),
                    ModFurniture.ARGLAND_BASKET.get(), in.getOpposite(), HOVEL_LOOT, rnd);
            FurniturePlacer.cask(level, box, local(h, in, -1, gy + 1, 1), w);
            FurniturePlacer.tableRun(level, box, local(h, in, -1, gy + 1, 0), s, 1,
                    ModFurniture.ARGLAND_TABLE.get());
            FurniturePlacer.seat(level, box, local(h, in, -1, gy + 1, -1),
                    ModFurniture.ARGLAND_BENCH.get(), in);
        } else {
            putContainer(level, box, local(h, in, 0, gy + 1, 1), Blocks.BARREL.defaultBlockState(), HOVEL_LOOT, rnd);
            FurniturePlacer.cask(level, box, local(h, in, -1, gy + 1, 1), w);
            FurniturePlacer.tableRun(level, box, local(h, in, -1, gy + 1, 0), s, 1, w, true);
            FurniturePlacer.chair(level, box, local(h, in, -1, gy + 1, -1), w, in);
        }
        // Hangs at gy+3, under the roof's lowest layer.
        put(level, box, h.cx(), gy + 3, h.cz(), hangingLantern());

        // one resident, sometimes two
        BlockPos home = at(h.cx(), gy + 1, h.cz());
        // Argland hovels house its mixed peoples, chosen with salts 61 and 67.
        if (faction == Faction.ARGLAND) {
            dweller(level, box, local(h, in, 0, gy + 1, -1), home, hash(h.cx(), h.cz(), 61));
            // Salt 47 under 450 adds a second resident in about 45% of hovels; the same rule
            // applies in both branches.
            if (hash(h.cx(), h.cz(), 47) < 450)
                dweller(level, box, local(h, in, 0, gy + 1, 0), home, hash(h.cx(), h.cz(), 67));
            return;
        }
        commoner(level, box, local(h, in, 0, gy + 1, -1), home, HumanCommonerEntity.Wealth.POOR);
        if (hash(h.cx(), h.cz(), 47) < 450)
            commoner(level, box, local(h, in, 0, gy + 1, 0), home, HumanCommonerEntity.Wealth.POOR);
    }

    // =====================================================================
    // The city wall
    // =====================================================================

    /**
     * A square city wall around the village with towers at the corners and gates in
     * the south, west and east faces. The north face stops short where the castle stands.
     */
    private void cityWall(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        int w = CITY_WALL;
        // One loop lays all four faces at offset i, from -46 to 46.
        for (int i = -w; i <= w; i++) {
            // the two middle columns of each gated face stand over the gate
            boolean gateNS = i == -1 || i == 0;

            // The south face runs along X at z +46. The west and east faces run along Z at x ∓46
            // and share gateNS, so all three gates sit on offsets -1 and 0.
            wallColumn(level, box, cx + i, cz + w, gy, i, true, gateNS);
            wallColumn(level, box, cx - w, cz + i, gy, i, false, gateNS);
            wallColumn(level, box, cx + w, cz + i, gy, i, false, gateNS);
            // |i| > 17 skips x -17..17, the castle's width. Without that, the wall at z -46 would
            // cross the castle, which reaches from z -54 to -22.
            if (Math.abs(i) > 17) // the north face only beyond the castle
                wallColumn(level, box, cx + i, cz - w, gy, i, true, false);
        }
        // The towers go in after the columns and overwrite the wall at the corners; they are 5
        // wide and topped at gy+9.
        tower(level, box, cx - w, cz - w, 2, gy + 9, Direction.SOUTH);
        tower(level, box, cx + w, cz - w, 2, gy + 9, Direction.SOUTH);
        tower(level, box, cx - w, cz + w, 2, gy + 9, Direction.NORTH);
        tower(level, box, cx + w, cz + w, 2, gy + 9, Direction.NORTH);
        // Each gate spans a0..a1 = -2..1 around its road; the bars fill -1..0, the two lintel
        // columns.
        gate(level, box, cx - 2, cx + 1, cz + w, true, gy); //  south: the trunk road
        gate(level, box, cz - 2, cz + 1, cx - w, false, gy); //  west
        gate(level, box, cz - 2, cz + 1, cx + w, false, gy); //  east
    }

    /** One column of the city wall with its inner walkway; over a gate only the lintel. */
    private void wallColumn(WorldGenLevel level, BoundingBox box, int x, int z, int gy,
                            int i, boolean alongX, boolean gate) {
        BlockPos p = new BlockPos(x, gy, z);
        // Skips the whole column if its base lies outside this pass's box.
        if (!box.isInside(p)) return;
        // Clears eight blocks up and sets the column on stone bricks.
        clear(level, box, x, z, x, z, gy + 1, gy + 8);
        foundation(level, box, x, gy, z, Blocks.STONE_BRICKS.defaultBlockState(),
                Blocks.STONE_BRICKS.defaultBlockState());
        int cx = center.getX();
        int cz = center.getZ();
        // The walkway tile sits one block toward the centre, on the axis across the wall.
        int ix = alongX ? x : x + (x < cx ? 1 : -1);        //  one block inward
        int iz = alongX ? z + (z < cz ? 1 : -1) : z;
        // Over a gate, the opening stays cleared from gy+1 to gy+4; only the lintel at gy+5 and
        // gy+6 and the walkway slab go in.
        if (gate) {
            // the wall above the gate opening, and the walkway behind it
            for (int y = gy + 5; y <= gy + 6; y++) put(level, box, x, y, z, stoneWall(x, y, z));
            put(level, box, ix, gy + 4, iz, Blocks.STONE_BRICK_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
            return;
        }
        // The wall is five high. A top slab at gy+4 inside lets a walker stand at gy+5 behind it,
        // with merlons rising to gy+6.
        for (int y = gy + 1; y <= gy + 5; y++) put(level, box, x, y, z, stoneWall(x, y, z));
        if (Math.floorMod(i, 2) == 0) put(level, box, x, gy + 6, z, stoneWall(x, gy + 6, z)); //  merlon
        // the walkway: a top slab on the inside of the wall
        clear(level, box, ix, iz, ix, iz, gy + 1, gy + 7);
        put(level, box, ix, gy + 4, iz,
                Blocks.STONE_BRICK_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
        // Piers go on every third offset. For example, i 3 on the south face gets a pier at z +45
        // but no merlon, since 3 is odd.
        if (Math.floorMod(i, 3) == 0)  //  a pier under the walkway
            for (int y = gy + 1; y <= gy + 3; y++) put(level, box, ix, y, iz, stoneWall(ix, y, iz));
    }

    /**
     * A gate through the city wall between [a0] and [a1] at the wall's fixed coordinate:
     * a portcullis, pressure plates just outside and inside, and a stair up to the
     * walkway beside it.
     */
    private void gate(WorldGenLevel level, BoundingBox box, int a0, int a1, int fixed,
                      boolean southWall, int gy) {
        int cx = center.getX();
        // bars joined along the wall's line
        BlockState bars = ModBlocks.PORTCULLIS.get().defaultBlockState()
                .setValue(southWall ? PortcullisBlock.EAST : PortcullisBlock.NORTH, true)
                .setValue(southWall ? PortcullisBlock.WEST : PortcullisBlock.SOUTH, true);
        // the portcullis, four blocks high, its bottom row marked as the edge
        for (int a = a0 + 1; a <= a1 - 1; a++)
            for (int y = gy + 1; y <= gy + 4; y++) {
                // Bars fill a0+1..a1-1; for the south gate that is x -1..0.
                int x = southWall ? a : fixed;
                int z = southWall ? fixed : a;
                put(level, box, x, y, z, bars.setValue(PortcullisBlock.ROLE,
                        y == gy + 1 ? PortcullisBlock.Role.EDGE : PortcullisBlock.Role.FULL));
            }
        // The second of the two gate columns. For a centre at 0, a0 -2 and a1 1 give floorDiv(-1,
        // 2) + 1 = 0.
        int mid = Math.floorDiv(a0 + a1, 2) + 1;
        // Outside means away from the centre: +1 for the south wall; for side walls, +1 east of
        // centre and -1 west.
        int out = fixed + (southWall ? 1 : fixed > cx ? 1 : -1);
        int in = fixed - (southWall ? 1 : fixed > cx ? 1 : -1);
        // pressure plates one block outside and inside the bars
        put(level, box, southWall ? mid : out, gy + 1, southWall ? out : mid,
                Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        put(level, box, southWall ? mid : in, gy + 1, southWall ? in : mid,
                Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        // a stone stair up to the walkway, rising away from the gate
        int dir = -1;
        // Four steps beside the gate on the inner row, running away from it from a0-1. For the
        // south gate they stand at x -3, -4, -5 and -6, at heights gy+1 to gy+4.
        for (int k = 0; k < 4; k++) {
            int a = a0 - 1 + dir * k;
            int x = southWall ? a : in;
            int z = southWall ? in : a;
            // gate runs after every wallColumn, so this clear removes the walkway slab and any
            // pier in these columns before the steps go in.
            clear(level, box, x, z, x, z, gy + 1, gy + 5);
            // Each step stands on a solid column k blocks tall.
            for (int y = gy + 1; y <= gy + k; y++) put(level, box, x, y, z, stoneWall(x, y, z));
            Direction facing = southWall ? Direction.WEST
                    : (fixed > cx ? Direction.NORTH : Direction.NORTH);
            // The top step, k 3, sits at gy+4, level with the walkway slabs.
            put(level, box, x, gy + 1 + k, z, stairs(Blocks.STONE_BRICK_STAIRS, facing));
        }
    }

    // =====================================================================
    // Baharuth decor
    // =====================================================================

    private void romanDecor(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        // Square bounds as in plaza(). Columns go on x0 and x1 at z ±5, three blocks high under a
        // cap.
        int x0 = cx + PX0, x1 = cx + PX1, z0 = cz + PZ0, z1 = cz + PZ1;
        // quartz columns on the market square's west and east edges
        for (int[] c : new int[][] { {x0, cz - 5}, {x0, cz + 5}, {x1, cz - 5}, {x1, cz + 5} })
            column(level, box, c[0], gy + 1, c[1], 3);
        // statues on the square's north and south edges (yaw is the way they look)
        statue(level, box, at(cx - 4, gy + 1, z0), 0f);
        statue(level, box, at(cx + 4, gy + 1, z0), 0f);
        // Yaw 180 faces north, into the square; the two statues at yaw 0 on the north edge face
        // south, also into the square.
        statue(level, box, at(cx - 4, gy + 1, z1), 180f);
        statue(level, box, at(cx + 4, gy + 1, z1), 180f);
        // either side of the keep's entrance
        statue(level, box, at(cx - 3, gy + 1, cz + KZ1 + 3), 0f);
        // Either side of the keep entrance at z -33, three rows south of its wall, facing south
        // across the bailey.
        statue(level, box, at(cx + 3, gy + 1, cz + KZ1 + 3), 0f);
        // either side of the castle gate
        statue(level, box, at(cx - 3, gy + 1, cz + CZ1 + 3), 0f);
        // Outside the castle gate at z -19, facing south toward the square.
        statue(level, box, at(cx + 3, gy + 1, cz + CZ1 + 3), 0f);
    }

    /** A quartz pillar [h] high with a chiseled cap, clearing its column first. */
    private static void column(WorldGenLevel level, BoundingBox box, int x, int y, int z, int h) {
        // Clears the pillar and its cap, h+1 blocks up from y.
        clear(level, box, x, z, x, z, y, y + h);
        for (int k = 0; k < h; k++) put(level, box, x, y + k, z, Blocks.QUARTZ_PILLAR.defaultBlockState());
        put(level, box, x, y + h, z, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
    }

    /** An invulnerable armour stand in Baharuth knight armour with sword and shield, on a quartz plinth. */
    private static void statue(WorldGenLevel level, BoundingBox box, BlockPos pos, float yaw) {
        // Skips unless the base lies in this pass's box, so only one pass spawns the stand.
        if (!box.isInside(pos)) return;
        // Clears the plinth block and three above it for the stand.
        clear(level, box, pos.getX(), pos.getZ(), pos.getX(), pos.getZ(), pos.getY(), pos.getY() + 3);
        put(level, box, pos.getX(), pos.getY(), pos.getZ(), Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
        ArmorStand stand = new ArmorStand(level.getLevel(), pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // moveTo sets position and yaw. Body and head yaw are set separately so the whole model
        // faces the same way.
        stand.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yaw, 0f);
        stand.setYBodyRot(yaw);
        stand.setYHeadRot(yaw);
        stand.setShowArms(true);
        stand.setNoBasePlate(true);
        // A slot is filled only when ModItems.armor returns a piece; a null leaves that slot
        // empty.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            Item piece = ModItems.armor(ArmorSet.BAHARUTH_KNIGHT, slot);
            if (piece != null) stand.setItemSlot(slot, new ItemStack(piece));
        }
        stand.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BAHARUTH_SWORD.get()));
        stand.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        stand.setRightArmPose(new Rotations(-20f, 0f, 10f));
        stand.setLeftArmPose(new Rotations(-10f, 0f, -10f));
        // lock the stand's slots so players cannot take its gear
        CompoundTag tag = new CompoundTag();
        // The disabled-slot value is set by saving the stand's data to a tag, editing it, and
        // reading it back.
        stand.addAdditionalSaveData(tag);
        tag.putInt("DisabledSlots", 0x3F3F3F);   //  every slot, armour and hands
        stand.readAdditionalSaveData(tag);
        // Invulnerable, so the stand cannot be broken.
        stand.setInvulnerable(true);
        level.addFreshEntityWithPassengers(stand);
    }

    // =====================================================================
    // Argland
    // =====================================================================

    /**
     * Argland's village: hovels around a trampled plaza, a council hall to the north,
     * a palisade with three gates, and a mixed folk of humans, lizardmen, dwarves,
     * elves and tribesmen.
     */
    private void generateArgland(WorldGenLevel level, BoundingBox box) {
        // Seeded exactly like generate(), so the same draws are taken in the same order.
        RandomSource rnd = RandomSource.create(seed);
        List<House> houses = new ArrayList<>();
        // Huts take the house slots and hovels the hovel slots, with the same counts as layout().
        pick(houses, rnd, Kind.HUT, HOUSE_SLOTS, HOUSE_DOORS, 7 + rnd.nextInt(3));
        pick(houses, rnd, Kind.HOVEL, HOVEL_SLOTS, HOVEL_DOORS, 5 + rnd.nextInt(3));
        int gy = center.getY();
        int cx = center.getX();
        int cz = center.getZ();

        // roads to the three gates, and a lane to the hall
        path(level, box, cx - 10, cz - 1, cx - ARGLAND_WALL, cz - 1, gy);
        // With the line above, the roads run to the palisade at ±46 rather than ±42.
        path(level, box, cx + 10, cz - 1, cx + ARGLAND_WALL, cz - 1, gy);
        path(level, box, cx - 1, cz + 9, cx - 1, cz + ARGLAND_WALL, gy);
        // A lane north from the plaza at z -9 to z -18, where the totems stand two rows south of
        // the hall's door.
        path(level, box, cx - 1, cz - 9, cx - 1, cz + HALL_Z + 8, gy);
        for (House h : houses) {
            int[] seg = (h.kind() == Kind.HOVEL ? HOVEL_PATHS : HOUSE_PATHS)[h.index()];
            path(level, box, cx + seg[0], cz + seg[1], cx + seg[2], cz + seg[3], gy);
        }
        // All four fields are built; Argland has no arena check.
        for (int[] f : FIELDS) field(level, box, cx + f[0], cz + f[1], gy);
        arglandPlaza(level, box, cx, cz, gy);
        councilHall(level, box, cx, cz + HALL_Z, gy, rnd);
        // Every site, hut or hovel, is built by hovel().
        for (House h : houses) hovel(level, box, h, gy, rnd);
        // The palisade goes up after the buildings.
        palisade(level, box, cx, cz, gy);
        for (int[] l : LAMPS) lamp(level, box, cx + l[0], cz + l[1], gy);

        // the councillor at the head of the hall's table
        BlockPos councillor = at(cx - 3, gy + 1, cz + HALL_Z);
        // The councillor stands at the head of the table, beside the head bench at x -3.
        if (box.isInside(councillor)) HumanLordEntity.spawn(level, councillor, 90f, lineage(), Faction.ARGLAND);

        // one of each people about the hall's table
        lizard(level, box, at(cx - 1, gy + 1, cz + HALL_Z - 2), LizardmanEntity.Role.CIVILIAN);
        // Four of Argland's peoples sit around the table, two rows off its line on either side.
        dwarf(level, box, at(cx + 1, gy + 1, cz + HALL_Z - 2), DwarfEntity.Role.CIVILIAN, 6);
        elf(level, box, at(cx - 1, gy + 1, cz + HALL_Z + 2), ElfEntity.Role.CIVILIAN, 6);
        // The tribe is chosen by the hall's centre position.
        tribesman(level, box, at(cx + 1, gy + 1, cz + HALL_Z + 2), tribeAt(cx, cz + HALL_Z),
                TribesmanEntity.Role.CIVILIAN);

        // guards at the three gates and before the hall
        BlockPos village = at(cx, gy + 1, cz);
        // Gate guards stand three blocks inside the west, east and south gates.
        guard(level, box, village, at(cx - ARGLAND_WALL + 3, gy + 1, cz), 4);
        guard(level, box, village, at(cx + ARGLAND_WALL - 3, gy + 1, cz), 4);
        guard(level, box, village, at(cx, gy + 1, cz + ARGLAND_WALL - 3), 4);
        // One more guard stands before the hall's door.
        guard(level, box, village, at(cx + 3, gy + 1, cz + HALL_Z + 8), 6);

        // warriors and knights about the plaza
        lizard(level, box, at(cx - 6, gy + 1, cz - 5), LizardmanEntity.Role.WARRIOR);
        lizard(level, box, at(cx + 6, gy + 1, cz + 5), LizardmanEntity.Role.WARRIOR);
        tribesman(level, box, at(cx - 6, gy + 1, cz + 5), tribeAt(cx - 6, cz + 5),
                TribesmanEntity.Role.KNIGHT);
        tribesman(level, box, at(cx + 6, gy + 1, cz - 5), tribeAt(cx + 6, cz - 5),
                TribesmanEntity.Role.KNIGHT);

        // a dwarf warrior before the hall, elf archers east and west
        dwarf(level, box, at(cx - 3, gy + 1, cz + HALL_Z + 8), DwarfEntity.Role.WARRIOR, 24);
        // Elf archers patrol the east-west road at x ±25.
        elf(level, box, at(cx + 25, gy + 1, cz + 1), ElfEntity.Role.ARCHER, 30);
        elf(level, box, at(cx - 25, gy + 1, cz + 1), ElfEntity.Role.ARCHER, 30);
    }

    /** One of Argland's tribes, chosen by position. */
    private Tribe tribeAt(int x, int z) {
        Tribe[] all = Tribe.argland();
        // Salt 71 modulo the tribe count. For example, with three tribes a roll of 500 picks index
        // 2.
        return all[hash(x, z, 71) % all.length];
    }

    /** A hovel resident of one of Argland's peoples, chosen by [roll]. */
    private void dweller(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockPos home, int roll) {
        // roll % 5 picks the resident: 0 a poor human, 1 a lizardman, 2 a dwarf, 3 an elf, 4 a
        // tribesman. Roll 623 gives 3, an elf.
        switch (roll % 5) {
            case 0 -> commoner(level, box, pos, home, HumanCommonerEntity.Wealth.POOR);
            case 1 -> lizard(level, box, pos, LizardmanEntity.Role.CIVILIAN);
            case 2 -> dwarf(level, box, pos, DwarfEntity.Role.CIVILIAN, 12);
            case 3 -> elf(level, box, pos, ElfEntity.Role.CIVILIAN, 12);
            default -> tribesman(level, box, pos, tribeAt(pos.getX(), pos.getZ()),
                    TribesmanEntity.Role.CIVILIAN);
        }
    }

    private void lizard(WorldGenLevel level, BoundingBox box, BlockPos pos, LizardmanEntity.Role role) {
        if (!box.isInside(pos)) return;
        // If create returns null, the spawn is skipped.
        LizardmanEntity e = ModEntities.LIZARDMAN.get().create(level.getLevel());
        if (e == null) return;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        e.setRole(role);
        e.setFaction(Faction.ARGLAND);
        // Tied to the village centre itself, at ground level, not one block above.
        e.setVillageCenter(center);
        // Unlike guard(), this calls finalizeSpawn on the entity directly.
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
    }

    private void tribesman(WorldGenLevel level, BoundingBox box, BlockPos pos, Tribe tribe,
                           TribesmanEntity.Role role) {
        if (!box.isInside(pos)) return;
        // Each tribe has its own entity type.
        TribesmanEntity e = ModEntities.tribesman(tribe).create(level.getLevel());
        if (e == null) return;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        e.setRole(role);
        e.setFaction(Faction.ARGLAND);
        // The village centre doubles as the tribesman's camp centre.
        e.setCampCenter(center);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
    }

    private void dwarf(WorldGenLevel level, BoundingBox box, BlockPos pos,
                       DwarfEntity.Role role, int radius) {
        // Dwarves and elves use their own spawn helpers, homed at the village centre with the
        // given radius.
        if (box.isInside(pos)) DwarfEntity.spawn(level, pos, center, role, radius, null, Faction.ARGLAND);
    }

    private void elf(WorldGenLevel level, BoundingBox box, BlockPos pos,
                     ElfEntity.Role role, int radius) {
        if (box.isInside(pos)) ElfEntity.spawn(level, pos, center, role, radius, null, Faction.ARGLAND);
    }

    /** The plaza: trampled earth, a campfire at the centre, hay seats and totems. */
    private void arglandPlaza(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        // The same 19 by 17 square as the market.
        int x0 = cx - 9, x1 = cx + 9, z0 = cz - 8, z1 = cz + 8;
        clear(level, box, x0, z0, x1, z1, gy + 1, gy + 8);
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                // Salt 3: under 550 gives dirt path, up to 799 coarse dirt, up to 929 gravel, and
                // the rest cobblestone.
                int h = hash(x, z, 3);
                BlockState top = h < 550 ? Blocks.DIRT_PATH.defaultBlockState()
                        : h < 800 ? Blocks.COARSE_DIRT.defaultBlockState()
                        : h < 930 ? Blocks.GRAVEL.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState();
                foundation(level, box, x, gy, z, top, dirt);
            }
        // a campfire on cobble, hay bales around it
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                put(level, box, cx + dx, gy, cz + dz, Blocks.COBBLESTONE.defaultBlockState());
        // A campfire on a 3 by 3 cobble pad at ground level.
        put(level, box, cx, gy + 1, cz, Blocks.CAMPFIRE.defaultBlockState());
        // Hay seats on the four diagonals at distance 3, and north and south at distance 4.
        for (int[] s : new int[][] { {-3, -3}, {3, -3}, {-3, 3}, {3, 3}, {0, -4}, {0, 4} })
            put(level, box, cx + s[0], gy + 1, cz + s[1], Blocks.HAY_BLOCK.defaultBlockState());
        // lamp posts at the square's corners
        for (int[] c : new int[][] { {x0, z0}, {x1, z0}, {x0, z1}, {x1, z1} })
            lampPost(level, box, c[0], gy + 1, c[1]);
        // four totems around the fire
        totem(level, box, at(cx - 6, gy + 1, cz - 6), Direction.SOUTH);
        totem(level, box, at(cx + 6, gy + 1, cz - 6), Direction.SOUTH);
        // Totems on the diagonals at distance 6; the northern pair faces south and the southern
        // pair north.
        totem(level, box, at(cx - 6, gy + 1, cz + 6), Direction.NORTH);
        totem(level, box, at(cx + 6, gy + 1, cz + 6), Direction.NORTH);
    }

    /** The council hall: mud and timber walls under a hay roof, a long table with benches inside. */
    private void councilHall(WorldGenLevel level, BoundingBox box, int cx, int hz, int gy, RandomSource rnd) {
        // A 17 by 13 hall around hz, with walls four blocks high.
        int x0 = cx - 8, x1 = cx + 8, z0 = hz - 6, z1 = hz + 6, top = gy + 4;
        clear(level, box, x0 - 1, z0 - 1, x1 + 1, z1 + 1, gy + 1, gy + 14);
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                // Cobble under the walls, packed mud inside, dirt below.
                foundation(level, box, x, gy, z, border ? Blocks.COBBLESTONE.defaultBlockState()
                        : Blocks.PACKED_MUD.defaultBlockState(), Blocks.DIRT.defaultBlockState());
            }
        for (int y = gy + 1; y <= top; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                    if (!border) { put(level, box, x, y, z, Blocks.AIR.defaultBlockState()); continue; }
                    boolean alongX = z == z0 || z == z1;
                    int off = alongX ? x - x0 : z - z0;
                    // The sides are 17 and 13 long, so the end offsets (0 and 16, 0 and 12) are
                    // all multiples of 4 and every corner gets a post.
                    boolean post = off % 4 == 0;                  //  a post every fourth block
                    int r = hash(x * 7 + y, z, 43);
                    // Salt 43, as for hovel walls: under 400 gives mud bricks, up to 749 packed
                    // mud, and the rest planks.
                    BlockState s = post ? Blocks.SPRUCE_LOG.defaultBlockState()
                            : r < 400 ? Blocks.MUD_BRICKS.defaultBlockState()
                            : r < 750 ? Blocks.PACKED_MUD.defaultBlockState()
                            : Blocks.SPRUCE_PLANKS.defaultBlockState();
                    // window holes between the posts
                    if (!post && y == gy + 3 && off % 4 == 2) s = Blocks.AIR.defaultBlockState();
                    put(level, box, x, y, z, s);
                }
        // the doorway in the south wall, standing lanterns on fence posts either side
        for (int x = cx; x <= cx + 1; x++)
            for (int y = gy + 1; y <= gy + 2; y++) put(level, box, x, y, z1, Blocks.AIR.defaultBlockState());
        // Standing lanterns on fence posts at cx-1 and cx+2, flanking the two-wide doorway at
        // cx..cx+1.
        put(level, box, cx - 1, gy + 3, z1 + 1,
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
        put(level, box, cx - 1, gy + 2, z1 + 1, Blocks.SPRUCE_FENCE.defaultBlockState());
        put(level, box, cx + 2, gy + 3, z1 + 1,
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
        put(level, box, cx + 2, gy + 2, z1 + 1, Blocks.SPRUCE_FENCE.defaultBlockState());
        // The thatch starts at top+1, one block above the walls.
        thatchRoof(level, box, x0, z0, x1, z1, top + 1);
        // the long table with benches on both sides and one at the head
        FurnitureWood w = FurnitureWood.SPRUCE;
        // The table runs from cx-2 to cx+2 along hz.
        FurniturePlacer.tableRun(level, box, at(cx - 2, gy + 1, hz), Direction.EAST, 5,
                ModFurniture.ARGLAND_TABLE.get());
        // Benches at x -2, 0 and 2 on both long sides.
        for (int x = cx - 2; x <= cx + 2; x += 2) {
            FurniturePlacer.seat(level, box, at(x, gy + 1, hz - 1), ModFurniture.ARGLAND_BENCH.get(), Direction.SOUTH);
            FurniturePlacer.seat(level, box, at(x, gy + 1, hz + 1), ModFurniture.ARGLAND_BENCH.get(), Direction.NORTH);
        }
        FurniturePlacer.seat(level, box, at(cx - 3, gy + 1, hz), ModFurniture.ARGLAND_BENCH.get(), Direction.EAST); //  the councillor's seat at the head
        FurniturePlacer.candelabra(level, box, at(cx, gy + 2, hz));
        // A carpet from the table to the doorway.
        FurniturePlacer.carpet(level, box, cx - 1, hz + 2, cx + 2, z1 - 1, gy + 1);
        // green banners on the north wall
        for (int x = cx - 4; x <= cx + 4; x += 4) put(level, box, x, gy + 3, z0 + 1,
                Blocks.GREEN_WALL_BANNER.defaultBlockState().setValue(WallBannerBlock.FACING, Direction.SOUTH));
        // Lanterns hang at wall-top level, two blocks in from each corner.
        for (int[] c : new int[][] { {x0 + 2, z0 + 2}, {x1 - 2, z0 + 2}, {x0 + 2, z1 - 2}, {x1 - 2, z1 - 2} })
            put(level, box, c[0], top, c[1], hangingLantern());
        // The hall's basket holds the lord's loot.
        FurniturePlacer.facing(level, box, at(x1 - 1, gy + 1, z0 + 1), ModFurniture.ARGLAND_BASKET.get(),
                Direction.WEST, LORD_LOOT, rnd);
        FurniturePlacer.cask(level, box, at(x0 + 1, gy + 1, z0 + 1), w);
        FurniturePlacer.cask(level, box, at(x0 + 1, gy + 1, z0 + 2), w);
        // totems either side of the door
        totem(level, box, at(cx - 3, gy + 1, z1 + 2), Direction.SOUTH);
        // Totems at x -3 and +4, each 3.5 blocks from the middle of the doorway.
        totem(level, box, at(cx + 4, gy + 1, z1 + 2), Direction.SOUTH);
    }

    /** An Argland totem facing [facing], with room cleared above it. */
    private static void totem(WorldGenLevel level, BoundingBox box, BlockPos pos, Direction facing) {
        // Clears the totem's block and the two above it.
        clear(level, box, pos.getX(), pos.getZ(), pos.getX(), pos.getZ(), pos.getY(), pos.getY() + 2);
        // No loot: the loot table and random are both null.
        FurniturePlacer.facing(level, box, pos, ModFurniture.ARGLAND_TOTEM.get(), facing, null, null);
    }

    /**
     * Six-argument table: Re-Estize or Baharuth faction tables, otherwise a quartz table run using
     * the low flag.
     */
    private void tableRun(WorldGenLevel level, BoundingBox box, BlockPos start, Direction along,
                          int length, boolean low) {
        if (faction == Faction.RE_ESTIZE)
            FurniturePlacer.tableRun(level, box, start, along, length, ModFurniture.RE_ESTIZE_TABLE.get());
        else if (faction == Faction.BAHARUTH)
            FurniturePlacer.tableRun(level, box, start, along, length, ModFurniture.BAHARUTH_TABLE.get());
        else FurniturePlacer.quartzTableRun(level, box, start, along, length, low);
    }

    /** A wooden table, or the faction's own table for Re-Estize and Baharuth. */
    private void tableRun(WorldGenLevel level, BoundingBox box, BlockPos start, Direction along,
                          int length, FurnitureWood wood, boolean low) {
        // Seven-argument table: the two faction tables go through the overload above, where wood
        // and low have no effect; everyone else gets a wooden table in wood.
        if (faction == Faction.RE_ESTIZE || faction == Faction.BAHARUTH)
            tableRun(level, box, start, along, length, low);
        else FurniturePlacer.tableRun(level, box, start, along, length, wood, low);
    }

    /**
     * Seats by faction: Re-Estize chairs, Baharuth benches, otherwise wooden chairs in wood.
     */
    private void seat(WorldGenLevel level, BoundingBox box, BlockPos pos, FurnitureWood wood, Direction facing) {
        if (faction == Faction.RE_ESTIZE) FurniturePlacer.seat(level, box, pos, ModFurniture.RE_ESTIZE_CHAIR.get(), facing);
        else if (faction == Faction.BAHARUTH) FurniturePlacer.seat(level, box, pos, ModFurniture.BAHARUTH_BENCH.get(), facing);
        else FurniturePlacer.chair(level, box, pos, wood, facing);
    }

    /**
     * Re-Estize uses its own lantern; everyone else gets a standing vanilla lantern.
     */
    private void doorLantern(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        if (faction == Faction.RE_ESTIZE)
            FurniturePlacer.lantern(level, box, pos, ModFurniture.RE_ESTIZE_LANTERN.get(), false);
        else put(level, box, pos.getX(), pos.getY(), pos.getZ(),
                Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
    }

    /** A hay roof over [x0..x1]×[z0..z1]: hay rows climbing from north and south, plank gable ends. */
    private static void thatchRoof(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1, int baseY) {
        // Hay bales lie along X, the direction the rows run.
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
        for (int k = 0; ; k++) {
            int y = baseY + k, zn = z0 - 1 + k, zs = z1 + 1 - k;
            // The 13-row-deep council hall meets at k 7, a single hay row seven above baseY.
            if (zn > zs) return;
            for (int x = x0 - 1; x <= x1 + 1; x++) {
                put(level, box, x, y, zn, hay);
                // On the ridge row, only one hay row is written.
                if (zn != zs) put(level, box, x, y, zs, hay);
            }
            // Gable planks fill the rows strictly between the two hay rows, at x0 and x1.
            for (int z = zn + 1; z < zs; z++) { //  the gable ends
                put(level, box, x0, y, z, Blocks.SPRUCE_PLANKS.defaultBlockState());
                put(level, box, x1, y, z, Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }
    }

    /** The palisade: a fence ring with torch-topped log posts, gates in the south, west and east sides. */
    private void palisade(WorldGenLevel level, BoundingBox box, int cx, int cz, int gy) {
        int w = ARGLAND_WALL;
        // All four faces at offset i. Each corner comes up on two faces and is written twice the
        // same way.
        for (int i = -w; i <= w; i++) {
            palisadeColumn(level, box, cx, cz, cx + i, cz - w, gy);
            palisadeColumn(level, box, cx, cz, cx + i, cz + w, gy);
            palisadeColumn(level, box, cx, cz, cx - w, cz + i, gy);
            palisadeColumn(level, box, cx, cz, cx + w, cz + i, gy);
        }
    }

    /** Is this offset from the centre inside one of the palisade's gate openings? */
    private static boolean palisadeGate(int dx, int dz) {
        int w = ARGLAND_WALL;
        // On the south face, |dx + 0.5| < 2 allows dx -2 to 1, a four-wide opening centred on the
        // road at -1..0.
        if (dz == w && Math.abs(dx) <= w) return Math.abs(dx + 0.5) < 2.0;
        // The same test on dz for the west and east faces. The north face has no gate.
        if (Math.abs(dx) == w && Math.abs(dz) <= w) return Math.abs(dz + 0.5) < 2.0;
        return false;
    }

    /** Is this offset on the palisade ring, outside the gates? */
    private static boolean palisadeWall(int dx, int dz) {
        int w = ARGLAND_WALL;
        boolean ring = (Math.abs(dx) == w && Math.abs(dz) <= w) || (Math.abs(dz) == w && Math.abs(dx) <= w);
        return ring && !palisadeGate(dx, dz);
    }

    private void palisadeColumn(WorldGenLevel level, BoundingBox box, int cx, int cz, int x, int z, int gy) {
        BlockPos p = new BlockPos(x, gy, z);
        if (!box.isInside(p)) return;
        // Clears four blocks up and lays coarse dirt, even in the gate openings, which stay bare
        // ground.
        clear(level, box, x, z, x, z, gy + 1, gy + 4);
        foundation(level, box, x, gy, z,
                Blocks.COARSE_DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState());
        int dx = x - cx, dz = z - cz;
        int w = ARGLAND_WALL;
        if (palisadeGate(dx, dz)) return;                   //  the gate opening
        boolean corner = Math.abs(dx) == w && Math.abs(dz) == w;
        boolean alongX = Math.abs(dz) == w;
        // A jamb is a ring tile whose neighbour along the line lies in an opening; on the south
        // face, that is dx 2 and dx -3.
        boolean jamb = alongX ? palisadeGate(dx - 1, dz) || palisadeGate(dx + 1, dz)
                : palisadeGate(dx, dz - 1) || palisadeGate(dx, dz + 1);
        // Posts go at corners, at jambs, and on every sixth tile along the line. floorMod makes
        // negative offsets count the same way as positive ones.
        if (corner || jamb || Math.floorMod(alongX ? dx : dz, 6) == 0) {
            for (int y = gy + 1; y <= gy + 3; y++)          //  a log post with a torch on top
                put(level, box, x, y, z, Blocks.SPRUCE_LOG.defaultBlockState());
            put(level, box, x, gy + 4, z, Blocks.TORCH.defaultBlockState());
            return;
        }
        // Fence sides link to neighbouring ring tiles and are set by hand because flag-2 writes
        // skip neighbour updates. Sides facing a gate or off the ring stay open.
        BlockState fence = Blocks.SPRUCE_FENCE.defaultBlockState()
                .setValue(CrossCollisionBlock.EAST, palisadeWall(dx + 1, dz))
                .setValue(CrossCollisionBlock.WEST, palisadeWall(dx - 1, dz))
                .setValue(CrossCollisionBlock.NORTH, palisadeWall(dx, dz - 1))
                .setValue(CrossCollisionBlock.SOUTH, palisadeWall(dx, dz + 1));
        put(level, box, x, gy + 1, z, fence);
        put(level, box, x, gy + 2, z, fence);
    }

    /** A crop field: a log border, a water channel along the middle row, farmland and crops. */
    private void field(WorldGenLevel level, BoundingBox box, int fx, int fz, int gy) {
        // A 9 by 7 plot.
        int x0 = fx - 4, x1 = fx + 4, z0 = fz - 3, z1 = fz + 3;
        clear(level, box, x0, z0, x1, z1, gy + 1, gy + 6);
        Block[] crops = { Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES };
        // Salt 17 picks one crop for the whole field.
        Block crop = crops[hash(fx, fz, 17) % crops.length];
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) {
                boolean border = x == x0 || x == x1 || z == z0 || z == z1;
                if (border) {                               //  logs laid along the border
                    Direction.Axis axis = z == z0 || z == z1 ? Direction.Axis.X : Direction.Axis.Z;
                    foundation(level, box, x, gy, z,
                            Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), dirt);
                } else if (z == fz) {
                    // The channel row's footing starts one block lower, so the water at gy has
                    // dirt under it.
                    foundation(level, box, x, gy - 1, z, dirt, dirt);
                    put(level, box, x, gy, z, Blocks.WATER.defaultBlockState());
                } else {
                    // Every farmland tile is at most two rows from the channel, well within the
                    // four blocks that keep farmland moist, so moisture 7 holds.
                    foundation(level, box, x, gy, z,
                            Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7), dirt);
                    // 2 + roll % 6 gives ages 2 to 7; for example, roll 9 gives age 5.
                    int age = 2 + hash(x, z, 23) % 6;
                    put(level, box, x, gy + 1, z, crop.defaultBlockState().setValue(CropBlock.AGE, age));
                }
            }
    }
}
