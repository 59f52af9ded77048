/*
 * Generates a dwarven hold as one structure piece, addressing every block in a gate-relative (u,
 * v) frame that pos() maps to the world and writing it through set(). set() clips the write to the
 * chunk box being filled, applies the lineage block swap and, for ruined holds, the decay of
 * ruin(). postProcess brackets generation with LineageTraits.begin/end, and generate() then lays
 * the forecourt, mountain mantle, facade and gate tunnel. After those it builds either a single
 * hall at gate level or the stairwell and a deeper city hall, both through the inner Hall class,
 * which shifts v by its offset. postProcess runs once for each chunk the piece touches, so most
 * variety comes from hash() and a Random reseeded from the hold seed, and every call rebuilds the
 * same hold while writing only its own slice. The gate, facing, seed, layout and ruined flag
 * round-trip through the save tag.
 */
package com.zalvoro.dwarf.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.GoldCoinPileBlock;
import com.zalvoro.dwarf.DwarfChiefEntity;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.dwarf.DwarfMerchantEntity;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.monster.PeRiyuroEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.worldgen.CampHome;
import com.zalvoro.worldgen.MountainEntrance;
import com.zalvoro.worldgen.VillageLoot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A dwarven hold cut into a mountain at {@link #gate}. It is laid out in a {@code (u, v)} frame
 * with {@code u} to the right and {@code v = 0} at the gate, growing inward toward {@code v > 0}:
 * a paved forecourt, a carved facade and gate tunnel, and on deep layouts a great stairwell down
 * to the main hall with its throne dais, forge, alchemy wing, dining tables, streets of houses,
 * tavern and workshop rooms and a mine below. Ruined holds decay their blocks, fill with
 * {@link TalpianEntity} instead of dwarves and seat a {@link PeRiyuroEntity} before the throne.
 */
public class DwarfHoldPiece extends StructurePiece {

    /**
     * Loot for an intact hold's house strongboxes, street-house cabinets, the smith-house
     * strongbox and the tavern strongbox, all reached through houseLoot().
     */
    public static final ResourceKey<LootTable> HOUSE_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/dwarf_house"));
    /**
     * Forge loot stocks the forge strongbox, the forge and workshop weapon racks, the smith-house
     * racks and the workshop strongbox; ruined holds keep it unchanged.
     */
    public static final ResourceKey<LootTable> FORGE_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/dwarf_forge"));
    /**
     * Used only by the two strongboxes beside the throne while the hold is intact; treasuryLoot()
     * swaps it for CLAN_LORD_HOARD once ruined.
     */
    public static final ResourceKey<LootTable> TREASURY_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/dwarf_treasury"));
    /**
     * Takes the place of HOUSE_LOOT in every call that goes through houseLoot() when the hold is
     * ruined.
     */
    public static final ResourceKey<LootTable> RUINED_HOUSE_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/ruined_dwarf_house"));
    /**
     * A ruined hold fills both throne strongboxes from this table, and also the extra chest set at
     * u = ±5 beside the dais.
     */
    public static final ResourceKey<LootTable> CLAN_LORD_HOARD =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/pe_riyuro_hoard"));

    /** Outer edge of the forecourt, in front of the gate. */
    public static final int COURT_V0 = -10;
    /**
     * The forecourt spans u = -12..12, 25 columns, over rows v = -10..-1 in front of the gate.
     */
    public static final int COURT_HALF = 12;
    /**
     * The gate opening covers |u| <= 5, eleven blocks wide; trim and tunnel walls sit at |u| = 6,
     * the pilasters at 7 and the statues at 10.
     */
    public static final int GATE_HALF = 5;
    /**
     * This is the arch crown above the gate floor at the centreline; archDrop lowers it toward the
     * jambs, and the tunnel ceiling sits one higher, at gy + 15.
     */
    public static final int GATE_HEIGHT = 14;
    /** Height of the facade above the gate floor. */
    public static final int FACADE_HEIGHT = 20;
    /**
     * The facade runs u = -14..14, and its outer columns with |u| >= 12 are quoins; the mantle
     * leaves this width bare on rows v <= 1.
     */
    public static final int FACADE_HALF = 14;
    /**
     * The tunnel starts right behind the facade, which is two blocks thick on rows v = 0..1.
     */
    public static final int TUNNEL_V0 = 2;
    /**
     * The last tunnel row coincides with the single hall's front wall row (HALL_V0 - 1); hall()
     * runs later and reopens it to the gate's width.
     */
    public static final int TUNNEL_V1 = 13;
    /**
     * Hall interior rows are hall-local: walls stand one outside, at 13 and 57, and a city hall
     * adds DV to every one of them.
     */
    public static final int HALL_V0 = 14;
    public static final int HALL_V1 = 56;
    /**
     * The hall interior reaches |u| <= 22 with walls at ±23; alcove-house doors and street arches
     * are cut into those walls.
     */
    public static final int HALL_HALF = 22;
    /**
     * The ceiling is laid at gy + 17, one above this height, and the piers rise to gy + 16 beneath
     * it.
     */
    public static final int HALL_HEIGHT = 16;
    /** Alcove houses of the single-level hall. */
    private static final int HOUSE_U0 = 24;
    /**
     * This is the back column of an alcove house, so a house spans u = 24..29 and uses the hall
     * wall at 23 as its front.
     */
    private static final int HOUSE_U1 = 29;
    /**
     * Each alcove house spans cv - 3..cv + 3 around these centres, giving rows 29..35 and 39..45
     * on each side.
     */
    private static final int[] HOUSE_V = {32, 42};
    /**
     * The mine gallery interior is hall-local, u = -21..-13 and v = 43..56, with its floor
     * MINE_DEPTH below the hall floor; a ten-row stair cut into the hall floor reaches it.
     */
    private static final int MINE_U0 = -21, MINE_U1 = -13, MINE_V0 = 43, MINE_V1 = 56, MINE_DEPTH = 9;
    /**
     * Pier rows: each pier is a 3×3 column centred on u = ±12 and one of these v values, ten piers
     * in all.
     */
    private static final int[] PILLAR_V = {20, 28, 36, 44, 52};
    /** Layout newly generated holds are built with. */
    public static final int LAYOUT = 3;
    /** Half-width of the mountain mantle raised around the facade. */
    private static final int MANTLE_HALF = 47;
    /**
     * The mantle covers rows from the facade, v = 0, out to this row.
     */
    private static final int MANTLE_V1 = 44;
    /** How far the deep hall lies below the gate. */
    public static final int DESCENT = 24;
    /** V offset of the deep hall. */
    public static final int DV = 30;
    /**
     * The stairwell covers rows 14..42 with an interior of |u| <= 6 and side walls at ±7.
     * descentDrop reaches DESCENT exactly at v = 42, and the deep hall's front wall lies next, at
     * 43 = HALL_V0 - 1 + DV.
     */
    public static final int DESCENT_V0 = 14, DESCENT_V1 = 42, DESCENT_HALF = 6;
    /**
     * The street corridor is hall-local: its front walls lie one outside these rows (31 and 39),
     * rows 32..38 are walkable with the centre line at 35, and it runs out from u = 24 to 50 on
     * each side.
     */
    private static final int STREET_V0 = 32, STREET_V1 = 38, STREET_U1 = 50;
    /**
     * These are the column offsets a of the three street houses per row. Each house spans a - 1..a
     * + 7, so neighbours share walls at 34 and 42, and the last one ends at STREET_U1.
     */
    private static final int[] HOUSE_K = {27, 35, 43};
    // side rooms at the street ends: tavern and workshop
    private static final int ROOM_U0 = 51, ROOM_U1 = 63, ROOM_V0 = 26, ROOM_V1 = 44;
    /** Half-width of the city layout's footprint. */
    public static final int CITY_HALF = HOUSE_U1 + 37; // covers the rooms at u = ±63

    /**
     * Frame origin: u = 0 and v = 0 map here, and its y is the gate floor height gy that the outer
     * stages build from.
     */
    private final BlockPos gate;
    /**
     * Direction of +v; +u is its clockwise neighbour, so the frame keeps the same handedness for
     * every facing.
     */
    private final Direction into;
    /**
     * Feeds hash(), lineage() and the Random in generate(), so a hold rebuilds identically from
     * its saved tag.
     */
    private final long seed;
    /**
     * Layout 1 builds the single gate-level hall, 2 and up add the stairwell and deep city hall,
     * and 3 and up also raise the mantle.
     */
    private final int layout;
    /**
     * When set, loot tables switch, every block passes through ruin(), Talpians replace the
     * dwarves, and a PeRiyuro replaces the chief.
     */
    private final boolean ruined;

    /**
     * A fresh hold always takes LAYOUT, and its bounding box is computed for that same layout;
     * that box decides which chunks call postProcess, so it must cover everything generate()
     * builds.
     */
    public DwarfHoldPiece(BlockPos gate, Direction into, long seed, boolean ruined) {
        super(ModStructures.DWARF_HOLD_PIECE.get(), 0, bounds(gate, into, LAYOUT));
        this.gate = gate;
        this.into = into;
        this.seed = seed;
        this.layout = LAYOUT;
        this.ruined = ruined;
    }

    /**
     * Rebuilds a piece from its save tag, and the superclass constructor reads the stored bounding
     * box. A missing Gate becomes BlockPos.ZERO, and a tag without Layout reads as layout 1, the
     * single-level hall.
     */
    public DwarfHoldPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.DWARF_HOLD_PIECE.get(), tag);
        this.gate = NbtUtils.readBlockPos(tag, "Gate").orElse(BlockPos.ZERO);
        // The facing is stored as its 2D data value, 0..3, which from2DDataValue maps back to a
        // horizontal direction.
        this.into = Direction.from2DDataValue(tag.getInt("Into"));
        this.seed = tag.getLong("Seed");
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
        this.ruined = tag.getBoolean("Ruined");
    }

    /** The gate position this hold is laid out from. */
    public BlockPos gate() {
        return gate;
    }

    /**
     * Writes the five fields under the same keys the tag constructor reads; a key renamed on one
     * side only would reset that field on load.
     */
    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Gate", NbtUtils.writeBlockPos(gate));
        tag.putInt("Into", into.get2DDataValue());
        tag.putLong("Seed", seed);
        tag.putInt("Layout", layout);
        tag.putBoolean("Ruined", ruined);
    }

    /** World-space box around all four corners of the layout's (u, v) footprint. */
    private static BoundingBox bounds(BlockPos gate, Direction into, int layout) {
        var right = into.getClockWise();
        boolean city = layout >= 2; // layouts 2 and up dig the deep city hall
        // The city half-width of 66 (CITY_HALF) reaches past the side rooms at |u| = 63, and 30
        // covers the single hall's alcove houses, which reach |u| = 29.
        int half = city ? CITY_HALF : 30;
        int u0 = -half, u1 = half;
        // For a city the far edge is 89, covering the deep hall's lava casing at hall-local 58,
        // which DV shifts to 88. The single hall stops at 58, its casing row HALL_V1 + 2.
        int v0 = COURT_V0, v1 = city ? MINE_V1 + 33 : HALL_V1 + 2;
        // Only the four frame corners are mapped, because a quarter-turn sends the rectangle to an
        // axis-aligned one whose extremes they give. With into = SOUTH and right = WEST, the
        // corner (u = 66, v = -10) lands at x = gx - 66, z = gz - 10.
        int[][] corners = {{u0, v0}, {u1, v0}, {u0, v1}, {u1, v1}};
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] c : corners) {
            int x = gate.getX() + c[0] * right.getStepX() + c[1] * into.getStepX();
            int z = gate.getZ() + c[0] * right.getStepZ() + c[1] * into.getStepZ();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }

        // For a city the bottom is gy - 35, two below the deep mine floor at gy - 24 - 9. The top,
        // gy + 24, clears the facade cap at gy + 20 and the forecourt clearance that peaks at gy +
        // 22.
        int bottom = gate.getY() - (city ? DESCENT : 0) - MINE_DEPTH - 2;
        return new BoundingBox(minX, bottom, minZ, maxX, gate.getY() + FACADE_HEIGHT + 4, maxZ);
    }

    /**
     * Floor drop below the gate along the stairwell: flush up to its start, then two eight-step
     * flights separated by two-block landings, and a last flight down to {@link #DESCENT}.
     */
    public static int descentDrop(int v) {
        // Each flight drops one block per row: v = 15..22 gives 1..8, the landing at 23..24 stays
        // at 8, v = 25..32 gives 9..16, the landing at 33..34 stays at 16, and v = 35..42 gives
        // 17..24. For example, v = 30 returns 30 - 16 = 14, and v = 42 returns min(24, 24) = 24,
        // the cap for anything deeper.
        if (v <= DESCENT_V0) return 0;
        if (v <= DESCENT_V0 + 8) return v - DESCENT_V0;
        if (v <= DESCENT_V0 + 10) return 8;
        if (v <= DESCENT_V0 + 18) return v - (DESCENT_V0 + 2);
        if (v <= DESCENT_V0 + 20) return 16;
        return Math.min(DESCENT, v - (DESCENT_V0 + 4));
    }

    private Direction fwd() {
        return into;
    }

    private Direction back() {
        return into.getOpposite();
    }

    private Direction right() {
        return into.getClockWise();
    }

    private Direction left() {
        return into.getCounterClockWise();
    }

    /**
     * Points away from the centreline on the given side: right for side > 0, left otherwise.
     */
    private Direction outward(int side) {
        return side > 0 ? right() : left();
    }

    /**
     * Points from the given side back toward the centreline; room and house furniture against the
     * outer walls uses it to face into the room.
     */
    private Direction inward(int side) {
        return side > 0 ? left() : right();
    }

    /** World position of frame coordinates (u, v) at absolute height y. */
    private BlockPos pos(int u, int y, int v) {
        // Rotates the frame into world axes. With into = SOUTH and right = WEST, pos(3, y, 5) is
        // (gx - 3, y, gz + 5); all frame drawing, the Hall's offset version included, comes
        // through here.
        var r = right();
        return new BlockPos(
                gate.getX() + u * r.getStepX() + v * into.getStepX(),
                y,
                gate.getZ() + u * r.getStepZ() + v * into.getStepZ()
        );
    }

    private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState state) {
        var p = pos(u, y, v);
        // Writes outside the current chunk's box are dropped; this is what lets each postProcess
        // call run the whole generation yet change only its own part.
        if (!box.isInside(p)) {
            return;
        }
        // The lineage swap runs first, so ruin() decays the swapped block rather than the
        // requested one.
        var s = LineageTraits.swap(state);
        // UPDATE_CLIENTS alone sends the change to clients without the neighbour-update flag.
        level.setBlock(p, ruined ? ruin(u, y, v, s) : s, Block.UPDATE_CLIENTS);
    }

    /**
     * Decays a block for a ruined hold: masonry cracks and crumbles, lights go out, chains, doors,
     * banners and glass fall. Keyed on a position hash, so the result is deterministic. Runs
     * after the lineage swap.
     */
    private BlockState ruin(int u, int y, int v, BlockState s) {
        // Coordinates are scrambled before hashing so the decay pattern does not line up with
        // wall()'s own hash of the same cell. Thresholds are out of 1000; deepslate bricks, for
        // example, crack for h < 350 (35%) and turn cobbled for 350..429 (8%).
        int h = hash(u * 31 + 7, y * 17 + 3, v * 13 + 11);
        var b = s.getBlock();
        // Air is tested first since no masonry rule applies to it; about 1.2% of air cells become
        // cobwebs, and never on rows v < 2, the forecourt and facade.
        if (s.isAir()) {
            // a few cobwebs inside the hold
            return h < 12 && v >= TUNNEL_V0 ? st(Blocks.COBWEB) : s;
        }
        if (b == Blocks.DEEPSLATE_BRICKS) return h < 350 ? st(Blocks.CRACKED_DEEPSLATE_BRICKS)
                : h < 430 ? st(Blocks.COBBLED_DEEPSLATE) : s;
        if (b == Blocks.DEEPSLATE_TILES) return h < 300 ? st(Blocks.CRACKED_DEEPSLATE_TILES)
                : h < 360 ? st(Blocks.COBBLED_DEEPSLATE) : s;
        if (b == Blocks.POLISHED_DEEPSLATE) return h < 200 ? st(Blocks.COBBLED_DEEPSLATE) : s;
        if (b == Blocks.STONE_BRICKS) return h < 300 ? st(Blocks.CRACKED_STONE_BRICKS)
                : h < 420 ? st(Blocks.MOSSY_STONE_BRICKS) : h < 470 ? st(Blocks.COBBLESTONE) : s;
        if (b == Blocks.POLISHED_BLACKSTONE_BRICKS) return h < 300 ? st(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS) : s;
        if (b == Blocks.POLISHED_TUFF || b == Blocks.TUFF_BRICKS) return h < 220 ? st(Blocks.TUFF) : s;
        if (b == Blocks.LANTERN || b == Blocks.SOUL_LANTERN || b == Blocks.TORCH || b == Blocks.WALL_TORCH
                || b == Blocks.SHROOMLIGHT || b == Blocks.GLOWSTONE || b == Blocks.CAMPFIRE
                || b == Blocks.SOUL_CAMPFIRE || b instanceof CandleBlock) {
            // most lights go out; light blocks set into the ceiling become plain tiles
            return b == Blocks.SHROOMLIGHT || b == Blocks.GLOWSTONE ? (h < 850 ? st(Blocks.DEEPSLATE_TILES) : s)
                    : h < 850 ? st(Blocks.AIR) : s;
        }
        // Chains drop for h < 400, so about 60% of them still hang.
        if (b == Blocks.CHAIN) return h < 400 ? st(Blocks.AIR) : s;
        // Doors hash with a fixed y of 3 instead of their own height, so the lower and upper
        // halves get the same value and vanish or stay together, 70% vanishing.
        if (b instanceof DoorBlock) return hash(u * 31 + 7, 3, v * 13 + 11) < 700 ? st(Blocks.AIR) : s;
        if (b instanceof BannerBlock || b instanceof WallBannerBlock)
            return h < 600 ? st(Blocks.AIR) : s;
        // && binds tighter than ||, so every TransparentBlock can fall, and so can every
        // IronBarsBlock except plain iron bars, which stay in the windows and in front of the
        // lava.
        if (b instanceof TransparentBlock || b instanceof IronBarsBlock && b != Blocks.IRON_BARS)
            return h < 450 ? st(Blocks.AIR) : s; // glass and other bar blocks fall; plain iron bars hold
        return s;
    }

    private ResourceKey<LootTable> houseLoot() {
        // Intact and ruined holds share every container position, and only the table behind it
        // changes.
        return ruined ? RUINED_HOUSE_LOOT : HOUSE_LOOT;
    }

    private ResourceKey<LootTable> treasuryLoot() {
        return ruined ? CLAN_LORD_HOARD : TREASURY_LOOT;
    }

    /** This hold's lineage, derived from its seed. */
    public SubRace lineage() {
        // The same seed yields the same SubRace on every call, so the block swap, the furniture
        // wood and the spawned dwarves agree across chunks.
        return LineageTraits.forVillage(Race.DWARF, seed);
    }

    private void fill(WorldGenLevel level, BoundingBox box, int u0, int y0, int v0,
                      int u1, int y1, int v1, BlockState state) {
        // The box is inclusive and in frame coordinates; every cell goes through set(), so
        // clipping, the swap and decay all apply.
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                for (int y = y0; y <= y1; y++) {
                    set(level, box, u, y, v, state);
                }
            }
        }
    }

    /** Deterministic value in [0, 1000) for a frame position and this hold's seed. */
    private int hash(int u, int y, int v) {
        // Adds the seed to each coordinate times a large odd constant, then spreads the bits with
        // xor-shift and multiply rounds; floorMod keeps the result in 0..999 even when h is
        // negative.
        long h = seed + u * -7046029254386353131L + v * -4417276706812531889L + y * 1609587929392839161L;
        h = (h ^ h >>> 30) * -4658895280553007687L;
        h = (h ^ h >>> 27) * -7723592293110705685L;
        h ^= h >>> 31;
        return (int) Math.floorMod(h, 1000L);
    }

    private static BlockState st(Block b) {
        return b.defaultBlockState();
    }

    /** Deepslate brick wall with a scatter of cracked bricks and tiles. */
    private BlockState wall(int u, int y, int v) {
        // Thresholds out of 1000: 9% cracked bricks, 5% tiles, and plain bricks for the rest.
        int h = hash(u, y, v);
        if (h < 90) return st(Blocks.CRACKED_DEEPSLATE_BRICKS);
        if (h < 140) return st(Blocks.DEEPSLATE_TILES);
        return st(Blocks.DEEPSLATE_BRICKS);
    }

    /** Floor: a tuff path down the middle, checkered deepslate either side. */
    private BlockState floor(int u, int v) {
        // The floor is symmetric about u = 0: a five-wide polished tuff path with tuff-brick
        // borders at |u| = 3, and a checker by the parity of u + v beyond. The checker still
        // alternates for negative sums, since Java's % keeps the sign (-1 % 2 is -1, not 0).
        if (Math.abs(u) <= 2) return st(Blocks.POLISHED_TUFF);
        if (Math.abs(u) == 3) return st(Blocks.TUFF_BRICKS);
        return (u + v) % 2 == 0 ? st(Blocks.POLISHED_DEEPSLATE) : st(Blocks.DEEPSLATE_TILES);
    }

    private BlockState stairs(Block b, Direction facing) {
        return b.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    private static BlockState hangingLantern() {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
    }

    private static BooleanProperty side(Direction d) {
        // Maps a horizontal direction to its connection property; only horizontal directions reach
        // this, and the default arm stands for WEST.
        return switch (d) {
            case NORTH -> CrossCollisionBlock.NORTH;
            case SOUTH -> CrossCollisionBlock.SOUTH;
            case EAST -> CrossCollisionBlock.EAST;
            default -> CrossCollisionBlock.WEST;
        };
    }

    /** Iron bars connected along the given axis. */
    private static BlockState bars(Direction along) {
        // Setting both opposite sides makes a lone bar block show as a straight span; the
        // street-house windows use bars(right()), which connects along u.
        return Blocks.IRON_BARS.defaultBlockState().setValue(side(along), true)
                .setValue(side(along.getOpposite()), true);
    }

    /** One stack per item; {@link Items#AIR} leaves an empty slot. */
    private static ItemStack[] stacks(Item... items) {
        // Items.AIR marks a slot to leave empty, as on the second alchemy shelf and the third
        // workshop shelf.
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            out[i] = items[i] == Items.AIR ? ItemStack.EMPTY : new ItemStack(items[i]);
        }
        return out;
    }

    /**
     * Runs once for each chunk the piece's box overlaps; the random passed in is ignored in favour
     * of the seed-derived one built in generate().
     */
    @Override
    public void postProcess(
            WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot
    ) {
        // begin/end bracket the lineage that LineageTraits.swap uses inside set(), and the finally
        // keeps them paired even when generation throws.
        LineageTraits.begin(lineage());
        try {
            generate(level, box);
        } finally {
            LineageTraits.end();
        }

    }

    private void generate(WorldGenLevel level, BoundingBox box) {
        // Recreated from the seed on every call, so each chunk's pass draws from the same sequence
        // instead of a per-chunk one.
        var rnd = RandomSource.create(seed);
        int gy = gate.getY();
        courtyard(level, box, gy);
        // Only layout 3 and up raise the mantle; lower layouts go straight to the facade.
        if (layout >= 3) {
            mantle(level, box, gy);
        }
        // The facade follows the mantle and the tunnel follows the facade, so each later stage
        // carves through the rock or wall an earlier one placed.
        facade(level, box, gy);
        tunnel(level, box, gy);
        // Layouts below 2 build only the single hall at gate level, with the hall floor and the
        // gate floor both gy.
        if (layout < 2) {
            new Hall(0, false).build(level, box, gy, gy, rnd);
            return;
        }
        // The stairwell comes before the deep hall, whose front-wall opening at v = 43 meets its
        // last row. The hall floor sits DESCENT below the gate, and gy is still passed as gateY
        // for the forecourt and landing guards.
        descent(level, box, gy);
        new Hall(DV, true).build(level, box, gy - DESCENT, gy, rnd);
    }

    /** Paved forecourt before the gate: stone fill beneath it down to solid ground, air cleared
     *  above it, and a campfire on a blackstone post either side of the path. */
    private void courtyard(WorldGenLevel level, BoundingBox box, int gy) {
        for (int u = -COURT_HALF; u <= COURT_HALF; u++) {
            for (int v = COURT_V0; v <= -1; v++) {
                // The path, |u| <= 2, matches the tunnel's central tuff strip; elsewhere about 30%
                // of the surface is cobblestone among stone bricks.
                var top = Math.abs(u) <= 2
                        ? st(Blocks.POLISHED_TUFF) // the flagstone path
                        : hash(u, gy, v) < 300
                        ? st(Blocks.COBBLESTONE)
                        : st(Blocks.STONE_BRICKS);
                set(level, box, u, gy, v, top);
                // support: fill down to solid ground, at most eight blocks
                for (int y = gy - 1; y > gy - 9; y--) {
                    // These writes call level.setBlock directly, so the support stone is never
                    // lineage-swapped or decayed; the explicit box check still ends the column at
                    // the chunk edge.
                    var p = pos(u, y, v);
                    if (!box.isInside(p)) break;
                    var s = level.getBlockState(p);
                    // The column stops at the first solid, non-replaceable, fluid-free block, so
                    // air, replaceable plants and fluids are all filled and a forecourt over water
                    // gets a stone footing.
                    if (!s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty()) break;
                    level.setBlock(p, st(Blocks.STONE), Block.UPDATE_CLIENTS);
                }

                // head clearance, higher toward the facade
                int clear = gy + FACADE_HEIGHT + 2 - (-v - 1);
                for (int y = gy + 1; y <= clear; y++) {
                    set(level, box, u, y, v, st(Blocks.AIR));
                }
            }
        }

        // campfire on a blackstone post either side of the path
        for (int side : new int[]{-1, 1}) {
            set(level, box, side * 6, gy + 1, COURT_V0 + 4, st(Blocks.POLISHED_BLACKSTONE));
            set(level, box, side * 6, gy + 2, COURT_V0 + 4, st(Blocks.CAMPFIRE));
        }
    }


    private void mantle(WorldGenLevel level, BoundingBox box, int gy) {
        // Hands the mantle to MountainEntrance.mantle with two lambdas: one giving a top height
        // for each (u, v), the other picking the rock for each cell.
        MountainEntrance.mantle(level, box, gate, into, -MANTLE_HALF, MANTLE_HALF, 0, MANTLE_V1,
                gy - 12, (u, v) -> {
                    int au = Math.abs(u);
                    // leave the facade itself uncovered
                    if (v <= 1 && au <= FACADE_HALF) return Integer.MIN_VALUE;
                    // The ridge stands at gy + 21 up to v = 2, sinks to gy + 17 by v = 6, holds
                    // there through v = 16, then falls a block per row, so v = 20 gives gy + 13.
                    int top = gy + FACADE_HEIGHT + 1 - Math.max(0, Math.min(v, 6) - 2) - Math.max(0, v - 16);
                    // The full-height crest spans 14 columns each side up to v = 6 and narrows a
                    // column per row to 9 from v = 11; outside it the top drops one per column, so
                    // u = 20 at v = 0 gives gy + 21 - 6 = gy + 15.
                    int half = Math.max(FACADE_HALF - 5, FACADE_HALF - Math.max(0, v - 6));
                    return top - Math.max(0, au - half);
                }, (u, y, v) -> {
                    // Mantle rock: 14% andesite, 8% cobblestone, 4% tuff and 74% stone.
                    int h = hash(u, y, v);
                    return h < 140 ? st(Blocks.ANDESITE)
                            : h < 220 ? st(Blocks.COBBLESTONE)
                            : h < 260 ? st(Blocks.TUFF) : st(Blocks.STONE);
                });

    }

    /** How far the arch's crown drops at distance {@code au} from the centerline. */
    private static int archDrop(int au) {
        // With GATE_HALF = 5, the crown sits at gy + 14 for |u| <= 2, then at gy + 13, gy + 12 and
        // gy + 10 for |u| = 3, 4 and 5; |u| = 6, the trim column, also takes the drop of 4.
        return au <= GATE_HALF - 3 ? 0 : au == GATE_HALF - 2 ? 1 : au == GATE_HALF - 1 ? 2 : 4;
    }

    /** Gate facade: a deepslate wall with an arched opening and chiseled trim, a carved crown over
     *  the arch, blackstone pilasters, and a tuff statue with a fenced post on each side. */
    private void facade(WorldGenLevel level, BoundingBox box, int gy) {
        // Every facade column is two blocks deep, v = 0..1, and rises from the gate floor to the
        // cap at gy + 20, with the opening and trim following archDrop's profile.
        for (int u = -FACADE_HALF; u <= FACADE_HALF; u++) {
            int au = Math.abs(u);
            int top = gy + GATE_HEIGHT - archDrop(au);
            for (int v = 0; v <= 1; v++) {
                for (int y = gy; y <= gy + FACADE_HEIGHT; y++) {
                    boolean opening = au <= GATE_HALF && y >= gy + 1 && y <= top;
                    // Cells inside the arch profile are cleared and skipped before any other rule,
                    // so no trim or wall can fill the opening.
                    if (opening) {
                        set(level, box, u, y, v, st(Blocks.AIR));
                        continue;
                    }

                    // chiseled trim around the arch
                    boolean trim = au == GATE_HALF + 1 && y <= top + 1
                            || au <= GATE_HALF && y == top + 1; // one course over the arch
                    // The chain is ordered: threshold row, then trim, cap, the chiseled band on
                    // even |u| at gy + 19, the string course at gy + 18, the quoins and plain
                    // wall. The first match wins, so the threshold runs under the quoins and the
                    // trim cuts through the upper courses.
                    var s = y == gy ? st(Blocks.POLISHED_DEEPSLATE)               // stone threshold

                    : trim ? st(Blocks.CHISELED_DEEPSLATE)

                    : y == gy + FACADE_HEIGHT ? st(Blocks.POLISHED_DEEPSLATE)          // crown cap

                    : y == gy + FACADE_HEIGHT - 1 && au % 2 == 0 ? st(Blocks.CHISELED_TUFF_BRICKS)

                    : y == gy + FACADE_HEIGHT - 2 ? st(Blocks.POLISHED_DEEPSLATE)     // string course

                    : au >= FACADE_HALF - 2 ? st(Blocks.POLISHED_DEEPSLATE)           // quoins
                            : wall(u, y, v);
                    set(level, box, u, y, v, s);
                }
            }
        }

        // The carved crown is five blocks on the outer face (v = 0) at gy + 16, directly on the
        // trim course at gy + 15, with one more chiseled tuff block centred on top at gy + 17.
        for (int u = -2; u <= 2; u++) {
            set(level, box, u, gy + GATE_HEIGHT + 2, 0, st(u == 0 ? Blocks.CHISELED_TUFF : Blocks.CHISELED_TUFF_BRICKS));
        }
        set(level, box, 0, gy + GATE_HEIGHT + 3, 0, st(Blocks.CHISELED_TUFF));

        for (int side : new int[]{-1, 1}) {
            // Pilasters stand at u = ±7, one row in front of the facade (v = -1), from gy + 1 to
            // gy + 17, just clear of the trim at ±6.
            int u = side * (GATE_HALF + 2);
            for (int y = gy + 1; y <= gy + FACADE_HEIGHT - 3; y++) {
                // blackstone pilasters flanking the arch: chiseled base and top, brick shaft
                boolean cap = y == gy + 1 || y == gy + FACADE_HEIGHT - 3;
                set(level, box, u, y, -1,
                        cap ? st(Blocks.CHISELED_POLISHED_BLACKSTONE) : st(Blocks.POLISHED_BLACKSTONE_BRICKS));
            }
        }

        // a tuff statue on a deepslate plinth and a fenced blackstone post, each side of the gate
        for (int side : new int[]{-1, 1}) {
            // Statues stand at u = ±10 on a 3×3 plinth over rows -3..-1; the fenced post goes two
            // columns toward the gate, at u = ±8 on row -3.
            int u = side * (GATE_HALF + 5);
            fill(level, box, u - 1, gy + 1, -3, u + 1, gy + 1, -1, st(Blocks.POLISHED_DEEPSLATE));
            // The body column rises to gy + 8 across rows -2 and -1, and the three-wide block at
            // gy + 5..7 on row -2 widens its upper part.
            fill(level, box, u, gy + 2, -2, u, gy + 8, -1, st(Blocks.TUFF_BRICKS));
            fill(level, box, u - 1, gy + 5, -2, u + 1, gy + 7, -2, st(Blocks.TUFF_BRICKS));
            set(level, box, u, gy + 9, -2, st(Blocks.CHISELED_TUFF));
            set(level, box, u, gy + 9, -1, st(Blocks.CHISELED_TUFF));
            set(level, box, u, gy + 10, -2, st(Blocks.POLISHED_TUFF));
            set(level, box, u, gy + 8, -3, stairs(Blocks.TUFF_BRICK_STAIRS, fwd()));
            set(level, box, u, gy + 7, -3, st(Blocks.TUFF_BRICK_WALL));
            // The post's fence runs from gy + 1 to gy + 8, then takes a wall cap at gy + 9 and a
            // three-block blackstone bar at gy + 10 across rows -4..-2.
            for (int y = gy + 1; y <= gy + 8; y++) {
                set(level, box, u - side * 2, y, -3, st(Blocks.DARK_OAK_FENCE));
            }
            // post cap: wall block under a blackstone cross
            set(level, box, u - side * 2, gy + 9, -3, st(Blocks.POLISHED_BLACKSTONE_WALL));
            set(level, box, u - side * 2, gy + 10, -3, st(Blocks.POLISHED_BLACKSTONE));
            set(level, box, u - side * 2, gy + 10, -2, st(Blocks.POLISHED_BLACKSTONE));
            set(level, box, u - side * 2, gy + 10, -4, st(Blocks.POLISHED_BLACKSTONE));
        }
    }

    /** Straight gate tunnel behind the facade, with dark oak panelling banded in blackstone near
     *  the mouth and two hanging lanterns. */
    private void tunnel(WorldGenLevel level, BoundingBox box, int gy) {
        // Rebuilds the whole tunnel cross-section: floor() at gy, wall() in the side columns |u| =
        // 6 and on the ceiling at gy + 15, and air between, replacing whatever mantle rock was
        // there.
        for (int v = TUNNEL_V0; v <= TUNNEL_V1; v++) {
            for (int u = -GATE_HALF - 1; u <= GATE_HALF + 1; u++) {
                for (int y = gy; y <= gy + GATE_HEIGHT + 1; y++) {
                    BlockState s;
                    if (y == gy) s = floor(u, v);
                    else if (Math.abs(u) == GATE_HALF + 1 || y == gy + GATE_HEIGHT + 1) s = wall(u, y, v);
                    else s = st(Blocks.AIR);
                    set(level, box, u, y, v, s);
                }
            }
        }

        // The panelling fills the outermost air column, |u| = 5, on rows 3..7 up to gy + 13,
        // narrowing the walkway there to |u| <= 4.
        for (int side : new int[]{-1, 1}) {
            int u = side * GATE_HALF;
            for (int v = TUNNEL_V0 + 1; v <= TUNNEL_V0 + 5; v++) {
                for (int y = gy + 1; y <= gy + GATE_HEIGHT - 1; y++) {
                    // Blackstone bands run at three heights and along all of the first panelled
                    // row, framing the wood.
                    boolean band = y == gy + 3 || y == gy + 8 || y == gy + 12
                            || v == TUNNEL_V0 + 1;
                    set(level, box, u, y, v, band ? st(Blocks.CHISELED_POLISHED_BLACKSTONE) : st(Blocks.DARK_OAK_PLANKS));
                }
            }
        }

        // Lanterns hang at v = 7 and 11 from a chain at gy + 14, directly under the ceiling at gy
        // + 15.
        for (int v : new int[]{7, 11}) {
            set(level, box, 0, gy + GATE_HEIGHT, v, st(Blocks.CHAIN));
            set(level, box, 0, gy + GATE_HEIGHT - 1, v, hangingLantern());
        }
    }

    /** The great stairwell from the tunnel down to the deep hall: a ribbed, vaulted flight
     *  following {@link #descentDrop}, with braziers on the landings and rune lanterns overhead. */
    private void descent(WorldGenLevel level, BoundingBox box, int gy) {
        for (int v = DESCENT_V0; v <= DESCENT_V1; v++) {
            // fy is the floor block for this row, and comparing descentDrop with the previous
            // row's value finds where the floor has just dropped.
            int fy = gy - descentDrop(v);
            boolean step = descentDrop(v) > descentDrop(v - 1); // the floor drops here
            int walk = step ? fy + 1 : fy; // walking height: on top of the stair step
            // Ribs fall on every fourth row from the top (v = 14, 18, ..., 42), in both the walls
            // and the vault.
            boolean rib = (v - DESCENT_V0) % 4 == 0;
            for (int u = -DESCENT_HALF - 1; u <= DESCENT_HALF + 1; u++) {
                int au = Math.abs(u);
                // Each row's side wall runs from one below its floor to walk + 10, so the walls
                // step down with the flight.
                if (au == DESCENT_HALF + 1) {
                    // side walls follow the flight down
                    for (int y = fy - 1; y <= walk + 10; y++) {
                        set(level, box, u, y, v, rib ? st(Blocks.POLISHED_BLACKSTONE_BRICKS) : wall(u, y, v));
                    }
                    continue;
                }

                // vaulted ceiling, lower toward the walls
                int top = walk + (au <= DESCENT_HALF - 2 ? GATE_HEIGHT - 3 : au == DESCENT_HALF - 1 ? GATE_HEIGHT - 4 : GATE_HEIGHT - 5);
                set(level, box, u, fy - 1, v, st(Blocks.DEEPSLATE_BRICKS));

                // On a step row the stair sits on a brick at fy and faces back(), so climbing
                // leads toward the gate. At v = 15 (drop 1), for example, fy is gy - 1 and the
                // stair is at gy, level with the floor of the row before.
                if (step) {
                    // a stair step where the floor drops
                    set(level, box, u, fy, v, st(Blocks.DEEPSLATE_BRICKS));
                    set(level, box, u, walk, v, stairs(Blocks.DEEPSLATE_BRICK_STAIRS, back()));
                } else {
                    set(level, box, u, fy, v, floor(u, v));
                }
                // Clears from above the walking block up to the vault, removing the mantle rock
                // cut by the flight.
                for (int y = walk + 1; y < top; y++) {
                    set(level, box, u, y, v, st(Blocks.AIR));
                }

                set(level, box, u, top, v, rib ? st(Blocks.POLISHED_BLACKSTONE_BRICKS) : st(Blocks.DEEPSLATE_TILES));
                // Only the outermost interior columns, |u| = 6, of a rib row get the upside-down
                // stair under the vault edge.
                if (rib && au == DESCENT_HALF) {
                    // upside-down blackstone stair corbelling each rib
                    set(level, box, u, top - 1, v, stairs(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, u < 0 ? left() : right())
                            .setValue(StairBlock.HALF, Half.TOP));
                }
            }
        }

        // braziers at the top and on both landings
        for (int v : new int[]{DESCENT_V0, DESCENT_V0 + 10, DESCENT_V0 + 20}) {
            // Braziers go on the flat rows 14, 24 and 34, the top of the flight and the two
            // landings (drops 0, 8 and 16), at u = ±5.
            int fy = gy - descentDrop(v);
            for (int side : new int[]{-1, 1}) {
                FurniturePlacer.block(level, box, pos(side * (DESCENT_HALF - 1), fy + 1, v),
                        ModFurniture.DWARVEN_BRAZIER.get());
            }
        }

        // rune lanterns down the middle of the flight
        for (int v : new int[]{DESCENT_V0 + 4, DESCENT_V0 + 14, DESCENT_V0 + 24}) {
            // Rows 18, 28 and 38 are all step rows, so gy - drop + 1 is their walking height, and
            // walk + 10 puts each lantern one below the central vault crown at walk + 11.
            int walk = gy - descentDrop(v) + 1;
            FurniturePlacer.lantern(level, box, pos(0, walk + 10, v),
                    ModFurniture.RUNE_LANTERN.get(), true);
        }
    }

    // --- furniture materials, keyed on each hold's seeded lineage ---

    private FurnitureWood wood() {
        var s = lineage();
        // Dark dwarves get dark oak, hill dwarves oak, and every other lineage spruce; it supplies
        // the house furniture and the single hall's wooden tables.
        return s == SubRace.DARK_DWARF ? FurnitureWood.DARK_OAK : s == SubRace.HILL_DWARF ? FurnitureWood.OAK : FurnitureWood.SPRUCE;
    }

    /** Mine rock: deepslate and tuff with scattered deepslate ores. */
    private BlockState ore(int u, int y, int v) {
        // Thresholds out of 1000: iron 4.5%, coal 2.5%, gold 1.2%, copper 0.6%, lapis 0.2%, tuff
        // 11%, and deepslate for the remaining 80%.
        int h = hash(u, y, v);

        return h < 45 ? st(Blocks.DEEPSLATE_IRON_ORE)
                : h < 70 ? st(Blocks.DEEPSLATE_COAL_ORE)
                : h < 82 ? st(Blocks.DEEPSLATE_GOLD_ORE)
                : h < 88 ? st(Blocks.DEEPSLATE_COPPER_ORE)
                : h < 90 ? st(Blocks.DEEPSLATE_LAPIS_ORE)
                : h < 200 ? st(Blocks.TUFF)
                : st(Blocks.DEEPSLATE);
    }

    /** One great hall with its wings, offset {@code dv} blocks inward from the gate frame. A city
     *  hall gets streets, a tavern and a workshop in place of the alcove houses. */
    private final class Hall {
        /** Inward offset of this hall. */
        private final int dv;
        /** Whether the streets and side rooms are built. */
        private final boolean city;

        /**
         * generate() uses this class for both holds: dv = 0 without the city parts for the single
         * hall, and dv = DV with them for the deep one.
         */
        Hall(int dv, boolean city) {
            this.dv = dv;
            this.city = city;
        }

        private BlockPos pos(int u, int y, int v) {
            // Adds dv before the outer mapping, so every Hall coordinate is hall-local; positions
            // meant for the gate frame, the forecourt and landing guards, call the outer pos()
            // instead.
            return DwarfHoldPiece.this.pos(u, y, v + dv);
        }

        private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState state) {
            // Adds dv the same way, so the outer set() and ruin() see absolute v, and cobweb
            // placement and decay hashes follow the gate frame.
            DwarfHoldPiece.this.set(level, box, u, y, v + dv, state);
        }

        private void fill(WorldGenLevel level, BoundingBox box, int u0, int y0, int v0,
                          int u1, int y1, int v1, BlockState state) {
            // Shadows the outer fill so its cells go through the offset set() above.
            for (int u = u0; u <= u1; u++) {
                for (int v = v0; v <= v1; v++) {
                    for (int y = y0; y <= y1; y++) {
                        set(level, box, u, y, v, state);
                    }
                }
            }
        }

        void build(WorldGenLevel level, BoundingBox box, int gy, int gateY, RandomSource rnd) {
            // The stages run in a fixed order: hall() lays floor, walls and ceiling first and
            // later stages place blocks and furniture inside that shell. gy is this hall's floor
            // and gateY the gate floor, passed on for the guards placed in the gate frame.
            hall(level, box, gy);
            throne(level, box, gy, rnd);
            forge(level, box, gy, rnd);
            alchemy(level, box, gy);
            tables(level, box, gy);
            if (city) {
                streets(level, box, gy, rnd);
                for (int side : new int[]{-1, 1}) {
                    room(level, box, gy, side);
                }

                // The tavern takes the left room (side = -1) and the workshop the right, both
                // after room() has walled and floored each side.
                tavern(level, box, gy, -1, rnd);
                workshop(level, box, gy, 1, rnd);
            } else {
                for (int side : new int[]{-1, 1}) {
                    // A non-city hall gets four alcove houses instead, two per side at the HOUSE_V
                    // centres.
                    for (int hv : HOUSE_V) {
                        house(level, box, gy, side, hv, rnd);
                    }
                }
            }
            // The mine stair digs down through the hall floor at u = -18..-16, v = 33..42, so it
            // runs after the hall and its furnishings; inhabitants come last, onto finished
            // floors.
            mine(level, box, gy);
            inhabitants(level, box, gy, gateY);
        }

        // --- the hall: deepslate walls, blackstone piers, chains and shroomlight stars ---

        private void hall(WorldGenLevel level, BoundingBox box, int gy) {
            int ceil = gy + HALL_HEIGHT + 1;
            for (int u = -HALL_HALF - 1; u <= HALL_HALF + 1; u++) {
                int au = Math.abs(u);
                for (int v = HALL_V0 - 1; v <= HALL_V1 + 1; v++) {
                    // Edge cells form the wall ring, and at floor level they take wall() instead
                    // of floor(), so the ring has a solid base.
                    boolean edge = au == HALL_HALF + 1 || v == HALL_V0 - 1 || v == HALL_V1 + 1;
                    for (int y = gy; y <= ceil; y++) {
                        BlockState s;
                        // Ceiling lights follow u % 6 == 0 and v % 6 == 0 in hall-local
                        // coordinates, for example u = -18..18 in steps of 6 on rows 18, 24, ...,
                        // 54; % on a negative multiple of 6 still yields 0.
                        if (y == gy) {
                            s = edge ? wall(u, y, v) : floor(u, v);
                        } else if (y == ceil) {
                            // shroomlight set into the ceiling on a six-block grid
                            s = u % 6 == 0 && v % 6 == 0 && !edge
                                    ? st(Blocks.SHROOMLIGHT) : st(Blocks.DEEPSLATE_TILES);
                        } else if (edge) {
                            // the tunnel or stairwell mouth, and in a city the street arches either side
                            boolean tunnelOpening = v == HALL_V0 - 1
                                    && (city ? au <= DESCENT_HALF && y <= gy + GATE_HEIGHT - 5
                                    : au <= GATE_HALF && y <= gy + GATE_HEIGHT);
                            // Street arches are five rows wide (v = 33..37) and reach gy + 6,
                            // inside the seven walkable rows of the street.
                            boolean streetOpening = city && au == HALL_HALF + 1
                                    && v > STREET_V0 && v < STREET_V1 && y <= gy + 6;

                            // The chiseled lintel course at gy + 7 spans the full street width,
                            // rows 32..38, over the arch.
                            boolean lintel = city && au == HALL_HALF + 1
                                    && v >= STREET_V0 && v <= STREET_V1 && y == gy + 7;
                            // In the single hall the mouth matches the tunnel bore, |u| <= 5 up to
                            // gy + 14; in a city it spans the stairwell's |u| <= 6 and reaches
                            // only gy + 9.
                            s = tunnelOpening || streetOpening ? st(Blocks.AIR)
                                    : lintel ? st(Blocks.CHISELED_DEEPSLATE) : wall(u, y, v);
                        } else {
                            s = st(Blocks.AIR);
                        }

                        set(level, box, u, y, v, s);
                    }
                }
            }
            // blackstone piers with a plain base and chiseled capitals
            for (int pu : new int[]{-12, 12}) {
                // Each pier is built course by course as a 3×3 fill around its centre.
                for (int pv : PILLAR_V) {
                    for (int y = gy + 1; y <= gy + HALL_HEIGHT; y++) {
                        // The base course at gy + 1 is plain polished blackstone, and the top two
                        // courses, gy + 15 and gy + 16, are chiseled, just under the ceiling.
                        BlockState s = y == gy + 1 ? st(Blocks.POLISHED_BLACKSTONE)
                                : y >= gy + HALL_HEIGHT - 1 ? st(Blocks.CHISELED_POLISHED_BLACKSTONE)
                                : st(Blocks.POLISHED_BLACKSTONE_BRICKS);
                        fill(level, box, pu - 1, y, pv - 1, pu + 1, y, pv + 1, s);
                    }
                }
            }
            // Chains hang at u = ±6 and ±18 on rows 18, 26, 34, 42 and 50, twenty drops running
            // from gy + 12 to gy + 16.
            for (int lu : new int[]{-18, -6, 6, 18}) {
                for (int lv = 18; lv <= 50; lv += 8) {
                    for (int y = gy + HALL_HEIGHT - 4; y <= gy + HALL_HEIGHT; y++) {
                        set(level, box, lu, y, lv, st(Blocks.CHAIN));
                    }
                    // chandeliers over the middle of the hall, hanging lanterns elsewhere
                    if (Math.abs(lu) == 6 && lv >= 26 && lv <= 42) {
                        // Six chandeliers hang from the inner columns on rows 26, 34 and 42; the
                        // other fourteen drops carry a lantern at gy + 11, one below the chain.
                        FurniturePlacer.chandelier(level, box, pos(lu, gy + HALL_HEIGHT - 5, lv), true);
                    } else {
                        set(level, box, lu, gy + HALL_HEIGHT - 5, lv, hangingLantern());
                    }
                }
            }
        }

        // --- throne dais ---

        private void throne(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
            // blackstone platform at the head of the hall
            fill(level, box, -6, gy + 1, HALL_V1 - 8, 6, gy + 1, HALL_V1, st(Blocks.POLISHED_BLACKSTONE));

            // two steps up to the raised dais
            for (int u = -6; u <= 6; u++) {
                set(level, box, u, gy + 1, HALL_V1 - 9, stairs(Blocks.POLISHED_BLACKSTONE_STAIRS, fwd()));
            }
            // The raised dais covers u = -4..4, v = 51..56 at gy + 2, on top of the platform
            // spanning u = -6..6, v = 48..56 at gy + 1. Each level has a stair row in front (v =
            // 47 and 50) facing fwd(), climbed going deeper into the hall.
            fill(level, box, -4, gy + 2, HALL_V1 - 5, 4, gy + 2, HALL_V1, st(Blocks.POLISHED_BLACKSTONE_BRICKS));
            for (int u = -4; u <= 4; u++) {
                set(level, box, u, gy + 2, HALL_V1 - 6, stairs(Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS, fwd()));
            }

            // the throne
            FurniturePlacer.seat(level, box, pos(0, gy + 3, HALL_V1 - 2),
                    ModFurniture.BLACKSTONE_THRONE.get(), back());

            // carved panel behind the seat with a tuff crown, and blackstone armrests
            fill(level, box, -1, gy + 3, HALL_V1 - 1, 1, gy + 6, HALL_V1 - 1, st(Blocks.CHISELED_POLISHED_BLACKSTONE));
            set(level, box, 0, gy + 7, HALL_V1 - 1, st(Blocks.CHISELED_TUFF));
            set(level, box, -1, gy + 3, HALL_V1 - 2, st(Blocks.POLISHED_BLACKSTONE_WALL));
            set(level, box, 1, gy + 3, HALL_V1 - 2, st(Blocks.POLISHED_BLACKSTONE_WALL));

            // treasury strongboxes either side of the throne; a ruined hold adds the clan lord's
            // hoard chests and piles of gold coins on the dais
            for (int side : new int[]{-1, 1}) {
                // Strongboxes sit at u = ±3, v = 55, on the dais beside the carved panel, facing
                // the gate.
                FurniturePlacer.facing(level, box, pos(side * 3, gy + 3, HALL_V1 - 1),
                        ModFurniture.DWARVEN_STRONGBOX.get(), back(), treasuryLoot(), rnd);
                // The ruined extras are written with level.setBlock directly, bypassing set(): no
                // lineage swap, no decay, and the box check done here by hand.
                if (ruined) {
                    var chest = pos(side * 5, gy + 2, HALL_V1 - 1);
                    if (box.isInside(chest)) {
                        level.setBlock(chest, Blocks.CHEST.defaultBlockState().setValue(
                                ChestBlock.FACING, back()), Block.UPDATE_CLIENTS);
                        // Each side's chest gets its own random from seed ^ (side * 977), so the
                        // two hoards differ from each other but stay fixed for a given hold.
                        RandomizableContainer.setBlockEntityLootTable(level,
                                RandomSource.create(seed ^ side * 977L), chest, CLAN_LORD_HOARD);
                    }

                    // Coin piles go on the platform around the dais at (5, 49), (6, 52), (5, 52)
                    // and (2, 48), mirrored by side; a cell that is not air is skipped rather than
                    // overwritten.
                    for (int[] c : new int[][]{{5, HALL_V1 - 7}, {6, HALL_V1 - 4}, {5, HALL_V1 - 4}, {2, HALL_V1 - 8}}) {
                        var pile = pos(side * c[0], gy + 2, c[1]);
                        if (!box.isInside(pile) || !level.getBlockState(pile).isAir()) {
                            continue;
                        }
                        // hash gives 0..999, so layers runs from 2 to 6; y is fixed at 41, so the
                        // count depends only on the pile's column.
                        int layers = 2 + hash(side * c[0], 41, c[1]) % 5;

                        level.setBlock(pile,
                                ModBlocks.GOLD_COIN_PILE.get().defaultBlockState()
                                        .setValue(GoldCoinPileBlock.LAYERS, layers),
                                Block.UPDATE_CLIENTS);
                    }
                }

            }

            // lava columns behind iron bars flanking the throne, cased in deepslate
            for (int side : new int[]{-1, 1}) {
                // Each lava column stands at u = ±6 in the hall's back wall row (v = 57) from gy +
                // 1 to gy + 14, cased behind at 58 and at u ± 1. Plain iron bars screen it at v =
                // 56, and ruin() never removes plain bars.
                int u = side * 6;
                for (int y = gy + 1; y <= gy + HALL_HEIGHT - 2; y++) {
                    set(level, box, u, y, HALL_V1 + 1, st(Blocks.LAVA));
                    set(level, box, u, y, HALL_V1 + 2, st(Blocks.DEEPSLATE_BRICKS));

                    set(level, box, u - 1, y, HALL_V1 + 1, st(Blocks.DEEPSLATE_BRICKS));

                    set(level, box, u + 1, y, HALL_V1 + 1, st(Blocks.DEEPSLATE_BRICKS));
                    set(level, box, u, y, HALL_V1, st(Blocks.IRON_BARS));
                }

                set(level, box, u, gy + HALL_HEIGHT - 1, HALL_V1 + 1, st(Blocks.DEEPSLATE_BRICKS));
            }

        }

        // --- forge wing: lava pool and the anvil band ---

        private void forge(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
            // The forge sits against the hall's left wall, u = -22, over rows 18..27.
            int u0 = -HALL_HALF;
            // lava pool: stone rim, living heart
            fill(level, box, u0, gy + 1, HALL_V0 + 4, u0 + 2, gy + 1, HALL_V0 + 12, st(Blocks.STONE_BRICKS));
            // Lava fills only the middle column u = -21 on rows 19..25, so the stone-brick rim
            // encloses it on every side.
            fill(level, box, u0 + 1, gy + 1, HALL_V0 + 5, u0 + 1, gy + 1, HALL_V0 + 11, st(Blocks.LAVA));

            // anvil band beside the pool
            set(level, box, u0 + 4, gy + 1, HALL_V0 + 6, st(Blocks.ANVIL));
            set(level, box, u0 + 4, gy + 1, HALL_V0 + 8,
                    Blocks.BLAST_FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, right()));
            set(level, box, u0 + 4, gy + 1, HALL_V0 + 10, st(Blocks.SMITHING_TABLE));
            set(level, box, u0 + 6, gy + 1, HALL_V0 + 5, st(Blocks.GRINDSTONE));
            set(level, box, u0 + 6, gy + 1, HALL_V0 + 11, st(Blocks.CHIPPED_ANVIL));

            // strongbox, and a blackstone backing wall behind the pool
            FurniturePlacer.facing(level, box, pos(u0 + 3, gy + 1, HALL_V0 + 13), ModFurniture.DWARVEN_STRONGBOX.get(),
                    right(), FORGE_LOOT, rnd);
            // The backing wall rises from gy + 2 to gy + 5 on the pool's outer column, u = -22,
            // over the rim's full length.
            fill(level, box, u0, gy + 2, HALL_V0 + 4, u0, gy + 5, HALL_V0 + 12, st(Blocks.POLISHED_BLACKSTONE_BRICKS));

            // Only a city hall adds the weapon racks at u = -22, v = 28 and 29, and the ore cart
            // at u = -14, v = 32.
            if (city) {
                for (int v : new int[]{28, 29}) {
                    FurniturePlacer.facing(level, box, pos(u0, gy + 1, v), ModFurniture.DWARVEN_WEAPON_RACK.get(), right(), FORGE_LOOT, rnd);
                }
                // an ore cart by the forge
                FurniturePlacer.facing(level, box, pos(u0 + 8, gy + 1, HALL_V0 + 18), ModFurniture.ORE_CART.get(), back(), VillageLoot.ORE, rnd);
            }
        }

        // --- alchemy wing ---

        private void alchemy(WorldGenLevel level, BoundingBox box, int gy) {
            // The alchemy wing mirrors the forge on the right wall, u = 22, over rows 18..26.
            int u1 = HALL_HALF;
            // barrel wall of stocks
            for (int v = HALL_V0 + 4; v <= HALL_V0 + 12; v++) {
                // These barrels draw on level.getRandom() rather than the seeded rnd, so unlike
                // the other containers their roll is not tied to the hold seed.
                VillageLoot.container(level, box, pos(u1, gy + 1, v), st(Blocks.BARREL),
                        VillageLoot.ALCHEMY, level.getRandom());
            }
            // Bookshelves stand on every other barrel, rows 18, 20, 22, 24 and 26, at gy + 2.
            for (int v = HALL_V0 + 4; v <= HALL_V0 + 12; v += 2) {
                set(level, box, u1, gy + 2, v, st(Blocks.BOOKSHELF));
            }

            // brewing stands on pedestals, a filled water cauldron and an unlit campfire
            set(level, box, u1 - 2, gy + 1, HALL_V0 + 5, st(Blocks.POLISHED_DEEPSLATE));
            set(level, box, u1 - 2, gy + 2, HALL_V0 + 5, st(Blocks.BREWING_STAND));
            set(level, box, u1 - 2, gy + 1, HALL_V0 + 9, st(Blocks.POLISHED_DEEPSLATE));
            set(level, box, u1 - 2, gy + 2, HALL_V0 + 9, st(Blocks.BREWING_STAND));
            set(level, box, u1 - 2, gy + 1, HALL_V0 + 7, st(Blocks.WATER_CAULDRON)
                    .setValue(LayeredCauldronBlock.LEVEL, 3));
            set(level, box, u1 - 2, gy + 1, HALL_V0 + 11,
                    st(Blocks.CAMPFIRE).setValue(CampfireBlock.LIT, false));

            // cubby shelves of potions and brewing ingredients
            if (city) {
                // The two cubby shelves stand just past the barrel wall at v = 27 and 28, facing
                // left() into the hall; the AIR slot in the second stays empty.
                var cubby = ModFurniture.DWARVEN_CUBBY_SHELF.get();
                FurniturePlacer.shelf(level, box, pos(u1, gy + 1, HALL_V0 + 13), cubby, left(),
                        PotionContents.createItemStack(Items.POTION, Potions.HEALING),
                        new ItemStack(Items.GLASS_BOTTLE),
                        PotionContents.createItemStack(Items.POTION, Potions.FIRE_RESISTANCE),
                        new ItemStack(Items.NETHER_WART),
                        new ItemStack(Items.BLAZE_POWDER),
                        new ItemStack(Items.GLOWSTONE_DUST)
                );
                FurniturePlacer.shelf(level, box, pos(u1, gy + 1, HALL_V0 + 14), cubby, left(),
                        stacks(Items.REDSTONE, Items.SPIDER_EYE, Items.GLASS_BOTTLE,
                                Items.MAGMA_CREAM, Items.AIR, Items.GLISTERING_MELON_SLICE));
            }

        }

        // --- dining runs: long tables, benches, candelabras, plates ---

        private void tables(WorldGenLevel level, BoundingBox box, int gy) {
            for (int side : new int[]{-1, 1}) {
                // The two long tables stand at u = ±7, flanking the middle aisle with its tuff
                // path.
                int u = side * 7;
                // a long table either side of the middle aisle
                if (city) {
                    // Both runs start at v = 29 with length 15 along fwd(): stone tables in a
                    // city, and lineage-wood tables in the single hall.
                    FurniturePlacer.tableRun(level, box, pos(u, gy + 1, HALL_V0 + 15), fwd(), 15,
                            ModFurniture.DWARVEN_STONE_TABLE.get());
                } else {
                    FurniturePlacer.tableRun(level, box, pos(u, gy + 1, HALL_V0 + 15), fwd(), 15, wood(), false);
                }

                // Rows 29..43 line the tables. Rows where v % 3 == 0 (30, 33, 36, 39, 42) get no
                // benches, and v % 5 puts candelabras on 30, 35 and 40, plates on 32, 37 and 42,
                // and mugs on 33, 38 and 43.
                for (int v = HALL_V0 + 15; v <= HALL_V1 - 13; v++) {
                    if (v % 3 != 0) {
                        if (city) {
                            // Benches at u - 1 face right() and at u + 1 face left(), both toward
                            // the table between them.
                            FurniturePlacer.seat(level, box, pos(u - 1, gy + 1, v), ModFurniture.DWARVEN_BENCH.get(), right());

                            FurniturePlacer.seat(level, box, pos(u + 1, gy + 1, v), ModFurniture.DWARVEN_BENCH.get(), left());
                        } else {
                            set(level, box, u - 1, gy + 1, v, stairs(Blocks.SPRUCE_STAIRS, right()));

                            set(level, box, u + 1, gy + 1, v, stairs(Blocks.SPRUCE_STAIRS, left()));
                        }
                    }
                    if (v % 5 == 0) {
                        FurniturePlacer.candelabra(level, box, pos(u, gy + 2, v));
                    } else if (v % 5 == 2) {
                        FurniturePlacer.plate(level, box, pos(u, gy + 2, v));
                    } else if (v % 5 == 3) {
                        FurniturePlacer.beerMug(level, box, pos(u, gy + 2, v));
                    }

                }

            }

        }

        // --- alcove houses of the single-level hall ---

        private void house(WorldGenLevel level, BoundingBox box, int gy, int side, int cv, RandomSource rnd) {
            // six deep and seven wide behind the hall wall, entered by a door in it
            int uWall = side * (HALL_HALF + 1);
            // The shell covers u = 24..29, mirrored by side, over rows cv - 3..cv + 3, with a
            // spruce floor and a wall-block roof at gy + 5. Its hall-side column has no wall of
            // its own because the hall wall at ±23 closes it.
            for (int k = HOUSE_U0; k <= HOUSE_U1; k++) {
                int u = side * k;
                for (int v = cv - 3; v <= cv + 3; v++) {
                    boolean edge = k == HOUSE_U1 || Math.abs(v - cv) == 3;
                    for (int y = gy; y <= gy + 5; y++) {
                        BlockState s;
                        if (y == gy) s = st(Blocks.SPRUCE_PLANKS);
                        else if (y == gy + 5 || edge) s = wall(u, y, v);
                        else s = st(Blocks.AIR);
                        set(level, box, u, y, v, s);
                    }
                }
            }
            // The door and its keystone are cut into the hall wall at (±23, cv), which hall() has
            // already built by the time houses run.
            var out = side > 0 ? left() : right(); // the door faces the hall
            set(level, box, uWall, gy + 1, cv,
                    Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            set(level, box, uWall, gy + 2, cv,
                    Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            set(level, box, uWall, gy + 3, cv, st(Blocks.CHISELED_DEEPSLATE)); // keystone

            // bed along the back wall
            int far = side * (HOUSE_U1 - 1);
            set(level, box, far, gy + 1, cv + 1, Blocks.RED_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, fwd()).setValue(BedBlock.PART, BedPart.FOOT));

            set(level, box, far, gy + 1, cv + 2, Blocks.RED_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, fwd()).setValue(BedBlock.PART, BedPart.HEAD));

            // strongbox, workbench and cask
            FurniturePlacer.facing(level, box, pos(far, gy + 1, cv - 2), ModFurniture.DWARVEN_STRONGBOX.get(), fwd(), houseLoot(), rnd);
            set(level, box, side * (HOUSE_U0 + 1), gy + 1, cv - 2, st(Blocks.CRAFTING_TABLE));
            FurniturePlacer.cask(level, box, pos(side * (HOUSE_U0 + 1), gy + 1, cv + 2), wood());
            // cabinet at the back wall, between bed and strongbox
            FurniturePlacer.cabinet(level, box, pos(far, gy + 1, cv), wood(), out, false, VillageLoot.SUNDRIES, rnd);

            // A one-block table at u = ±26, row cv - 2, gets its chair one row over facing back()
            // toward it, and a chandelier hangs over the house centre at gy + 4, one below the
            // roof.
            FurniturePlacer.tableRun(level, box, pos(side * (HOUSE_U0 + 2), gy + 1, cv - 2), fwd(), 1, wood(), false);
            FurniturePlacer.chair(level, box, pos(side * (HOUSE_U0 + 2), gy + 1, cv - 1), wood(), back());
            FurniturePlacer.chandelier(level, box, pos(side * (HOUSE_U0 + 2), gy + 4, cv), false);
        }

        /** v of row {@code d} of a street house, counted from its street front. */
        private int houseV(boolean north, int d) {
            // d counts rows away from the street. The north row starts at v = 31, the street's low
            // front wall, and reaches 24 at d = 7; the other starts at 39 and reaches 46, so d = 0
            // is always the shared street front.
            return north ? HALL_V0 + 17 - d : HALL_V0 + 25 + d;
        }

        // --- streets: rows of houses out from both hall walls ---

        private void streets(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
            for (int side : new int[]{-1, 1}) {
                // The corridor runs from k = 24 out to 50 from each hall wall, and ribs fall where
                // k is divisible by 6: 24, 30, 36, 42 and 48.
                for (int k = HOUSE_U0; k <= STREET_U1; k++) {
                    int u = side * k;
                    boolean rib = k % 6 == 0;
                    for (int v = STREET_V0 - 1; v <= STREET_V1 + 1; v++) {
                        // The front rows, 31 and 39, are the walls that the houses' d = 0 rows
                        // share.
                        boolean front = v == STREET_V0 - 1 || v == STREET_V1 + 1;
                        for (int y = gy; y <= gy + 9; y++) {
                            BlockState s;
                            // Paving is polished tuff on the centre row 35, tuff bricks on 34 and
                            // 36, and a checker by k + v elsewhere; the front rows take wall() at
                            // floor level.
                            if (y == gy) {
                                // paved street with a tuff path down the middle
                                s = front ? wall(u, y, v)
                                        : v == (STREET_V0 + STREET_V1) / 2 ? st(Blocks.POLISHED_TUFF)
                                        : Math.abs(v - (STREET_V0 + STREET_V1) / 2) == 1 ? st(Blocks.TUFF_BRICKS)
                                        : (k + v) % 2 == 0 ? st(Blocks.POLISHED_DEEPSLATE) : st(Blocks.DEEPSLATE_TILES);
                            } else if (y == gy + 9) {
                                // The ceiling is at gy + 9, with blackstone ribs across it on the
                                // rib columns.
                                s = rib ? st(Blocks.POLISHED_BLACKSTONE_BRICKS) : st(Blocks.DEEPSLATE_TILES);
                            } else if (front) {
                                s = rib ? st(Blocks.POLISHED_BLACKSTONE_BRICKS) : wall(u, y, v);
                            } else {
                                s = st(Blocks.AIR);
                            }
                            set(level, box, u, y, v, s);
                        }
                    }
                }

                // Both houses of a column are built before the next column. The lantern then hangs
                // at u = ±(a + 3), row 35, midway between the two facing doors, at gy + 8, one
                // under the street ceiling.
                for (int i = 0; i < HOUSE_K.length; i++) {
                    streetHouse(level, box, gy, side, true, i, rnd);
                    streetHouse(level, box, gy, side, false, i, rnd);
                    // a rune lantern over the street between each pair of doors
                    FurniturePlacer.lantern(level, box, pos(side * (HOUSE_K[i] + 3), gy + 8, STREET_V0 + 3),
                            ModFurniture.RUNE_LANTERN.get(), true);
                }

                // benches along both street fronts
                for (int k : new int[]{34, 42}) {
                    // Benches sit at k = 34 and 42, the shared house-wall columns, on the first
                    // walkable rows 32 and 38, facing the street's centre.
                    FurniturePlacer.seat(level, box, pos(side * k, gy + 1, STREET_V0), ModFurniture.DWARVEN_BENCH.get(), fwd());
                    FurniturePlacer.seat(level, box, pos(side * k, gy + 1, STREET_V1), ModFurniture.DWARVEN_BENCH.get(), back());
                }
            }
        }

        /** One house off the street: a barred-window front with a door, a bed, cabinet, cask and
         *  workbench, a stone table with benches, and craft decor picked by hash. */
        private void streetHouse(WorldGenLevel level, BoundingBox box, int gy, int side, boolean north, int i, RandomSource rnd) {
            int a = HOUSE_K[i];
            // vFront is the street wall row (d = 0), where the door and windows go.
            int vFront = houseV(north, 0), vBack = houseV(north, 7);
            var in = north ? back() : fwd(); // from the street into the house
            var out = in.getOpposite();
            // The shell covers columns a - 1..a + 7 and rows d = 0..7, with a spruce floor and a
            // roof at gy + 6. It runs after the street, so row d = 0 rewrites the street's front
            // wall up to gy + 6, and the blackstone ribs there (k = 30, 36, 42, 48) remain only at
            // gy + 7 and gy + 8.
            for (int k = a - 1; k <= a + 7; k++) {
                int u = side * k;
                for (int d = 0; d <= 7; d++) {
                    int v = houseV(north, d);
                    boolean edge = k == a - 1 || k == a + 7 || d == 0 || d == 7;
                    for (int y = gy; y <= gy + 6; y++) {
                        BlockState s;
                        if (y == gy) s = edge ? wall(u, y, v) : st(Blocks.SPRUCE_PLANKS);
                        else if (y == gy + 6 || edge) s = wall(u, y, v);
                        else s = st(Blocks.AIR);
                        set(level, box, u, y, v, s);
                    }
                }
            }

            // The door is in the middle of the front, u = ±(a + 3); for a = 27 that is ±30 on row
            // 31 or 39.
            int door = side * (a + 3);

            set(level, box, door, gy + 1, vFront,
                    Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));

            set(level, box, door, gy + 2, vFront,
                    Blocks.SPRUCE_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out)
                            .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));

            set(level, box, door, gy + 3, vFront, st(Blocks.CHISELED_DEEPSLATE));
            // Windows at a + 1 and a + 5 are two bars high (gy + 2..3) under a blackstone lintel
            // at gy + 4, symmetric about the door.
            for (int w : new int[]{a + 1, a + 5}) {
                set(level, box, side * w, gy + 2, vFront, bars(right()));
                set(level, box, side * w, gy + 3, vFront, bars(right()));
                set(level, box, side * w, gy + 4, vFront, st(Blocks.POLISHED_BLACKSTONE_BRICKS));
            }

            // The bed at column a, row d = 5, is given the street-to-back direction, toward the
            // back wall at d = 7.
            var toBack = in;

            // bed toward the back of the house
            FurniturePlacer.bed(level, box, pos(side * a, gy + 1, houseV(north, 5)),
                    ModFurniture.DWARVEN_BED.get(), toBack);

            // The cabinet at a + 1 on row 6 faces out toward the street, while the crafting table
            // and cask line column a at rows 3 and 1.
            FurniturePlacer.cabinet(level, box, pos(side * (a + 1), gy + 1, houseV(north, 6)), wood(), out, false, houseLoot(), rnd);

            set(level, box, side * a, gy + 1, houseV(north, 3), st(Blocks.CRAFTING_TABLE));
            FurniturePlacer.cask(level, box, pos(side * a, gy + 1, houseV(north, 1)), wood());


            // a short stone table with benches either side
            FurniturePlacer.tableRun(level, box, pos(side * (a + 4), gy + 1, houseV(north, 3)),
                    outward(side), 2, ModFurniture.DWARVEN_STONE_TABLE.get());

            // The stone table runs outward from a + 4 on row 3 with length 2; benches on row 2
            // face in and on row 4 face out, so both face the table.
            for (int c : new int[]{a + 4, a + 5}) {
                FurniturePlacer.seat(level, box, pos(side * c, gy + 1, houseV(north, 2)), ModFurniture.DWARVEN_BENCH.get(), in);
                FurniturePlacer.seat(level, box, pos(side * c, gy + 1, houseV(north, 4)), ModFurniture.DWARVEN_BENCH.get(), out);
            }
            // The mug and plate sit on the table top at gy + 2, and the lantern hangs at gy + 5
            // over row 4, one under the roof.
            FurniturePlacer.beerMug(level,box, pos(side * (a + 4), gy + 2, houseV(north, 3)));
            FurniturePlacer.plate(level, box, pos(side * (a + 5), gy + 2, houseV(north, 3)));
            FurniturePlacer.lantern(level, box, pos(side * (a + 3), gy + 5, houseV(north, 4)), ModFurniture.RUNE_LANTERN.get(), true);


            // craft decor: brewer, smith or miner
            int craft = Math.floorMod(hash(side, i, north ? 1 : 2), 3);
            var wallShelf = ModFurniture.DWARVEN_WALL_SHELF.get();
            // Every trade puts its wall shelf on the far column a + 6 at gy + 3, row 2, facing
            // inward(side) into the room.
            var shelf = pos(side * (a + 6), gy + 3, houseV(north, 2));
            var face = inward(side);
            switch (craft) {
                // The brewer gets two ale kegs on rows 6 and 5, placed with a null loot table.
                case 0 -> {
                    FurniturePlacer.facing(level, box, pos(side * (a + 6), gy + 1, houseV(north, 6)),
                            ModFurniture.DWARVEN_ALE_KEG.get(), face, null, rnd);
                    FurniturePlacer.facing(level, box, pos(side * (a + 6), gy + 1, houseV(north, 5)),
                            ModFurniture.DWARVEN_ALE_KEG.get(), face, null, rnd);
                    FurniturePlacer.shelf(level, box, shelf, wallShelf, face,
                            new ItemStack(ModFurniture.BEER_MUG_ITEM.get()), new ItemStack(Items.BREAD),
                            new ItemStack(ModFurniture.BEER_MUG_ITEM.get()));
                }
                // The smith gets a weapon rack on forge loot and a strongbox on house loot, so a
                // ruined smith house draws ruined house loot for the box.
                case 1 -> {
                    FurniturePlacer.facing(level, box, pos(side * (a + 6), gy + 1, houseV(north, 6)),
                            ModFurniture.DWARVEN_WEAPON_RACK.get(), face, FORGE_LOOT, rnd);
                    FurniturePlacer.facing(level, box, pos(side * (a + 6), gy + 1, houseV(north, 5)),
                            ModFurniture.DWARVEN_STRONGBOX.get(), face, houseLoot(), rnd);
                    FurniturePlacer.shelf(level, box, shelf, wallShelf, face,
                            stacks(Items.IRON_INGOT, Items.IRON_PICKAXE, Items.GOLD_INGOT));
                }
                // The miner gets an ore cart, a cubby shelf of ores and tools, and the wall shelf.
                default -> {
                    FurniturePlacer.facing(level, box, pos(side * (a + 6), gy + 1, houseV(north, 6)),
                            ModFurniture.ORE_CART.get(), face, VillageLoot.ORE, rnd);
                    FurniturePlacer.shelf(level, box, pos(side * (a + 6), gy + 1, houseV(north, 5)),
                            ModFurniture.DWARVEN_CUBBY_SHELF.get(), face,
                            stacks(Items.RAW_IRON, Items.COAL, Items.RAW_GOLD, Items.LANTERN,
                                    Items.IRON_SHOVEL, Items.RAW_COPPER));
                    FurniturePlacer.shelf(level, box, shelf, wallShelf, face,
                            stacks(Items.AMETHYST_SHARD, Items.LANTERN, Items.EMERALD));
                }
            }
        }

        // --- side rooms at the street ends ---

        private void room(WorldGenLevel level, BoundingBox box, int gy, int side) {
            // a walled room past the end of the street, entered through an arch from it
            for (int k = ROOM_U0; k <= ROOM_U1; k++) {
                // Each room spans u = ±51..±63 and v = 26..44 with its ceiling at gy + 8; the
                // tavern side (side < 0) is floored in spruce and the workshop side in a checker.
                int u = side * k;
                for (int v = ROOM_V0; v <= ROOM_V1; v++) {
                    boolean edge = k == ROOM_U0 || k == ROOM_U1 || v == ROOM_V0 || v == ROOM_V1;
                    for (int y = gy; y <= gy + 8; y++) {
                        BlockState s;
                        if (y == gy) s = edge ? wall(u, y, v) : side < 0 ? st(Blocks.SPRUCE_PLANKS)
                                : (k + v) % 2 == 0
                                    ? st(Blocks.POLISHED_DEEPSLATE)
                                    : st(Blocks.DEEPSLATE_TILES);
                        else if (y == gy + 8) s = (k - ROOM_U0) % 4 == 0 && !edge
                                ? st(Blocks.POLISHED_BLACKSTONE_BRICKS) : st(Blocks.DEEPSLATE_TILES);
                        else if (edge) {
                            // archway from the street
                            boolean arch = k == ROOM_U0 && v > (STREET_V0 + STREET_V1) / 2 - 3
                                    && v < (STREET_V0 + STREET_V1) / 2 + 3 && y <= gy + 6;
                           // The arch at k = 51 covers rows 33..37 up to gy + 6, lining up with
                           // the street arches in the hall wall, and its lintel at gy + 7 spans
                           // rows 32..38.
                           boolean lintel = k == ROOM_U0 && v >= STREET_V0
                                && v <= STREET_V1 && y == gy + 7;

                            s = arch ? st(Blocks.AIR)
                                    : lintel ? st(Blocks.CHISELED_DEEPSLATE) : wall(u, y, v);
                        } else s = st(Blocks.AIR);
                        set(level, box, u, y, v, s);
                    }
                }
            }
            // braziers at both ends of the entrance wall
            for (int v : new int[]{26, 44}) {
                // Braziers stand at k = 52 on rows 26 and 44, the lines of the room's end walls,
                // one column in from the arch wall.
                FurniturePlacer.block(level, box, pos(side * (ROOM_U0 + 1), gy + 1, v),
                        ModFurniture.DWARVEN_BRAZIER.get());
            }
        }

        /** Tavern room: a long stone bar with ale kegs and shelves along the outer wall, stores,
         *  two drinking tables with benches, and a chandelier. */
        private void tavern(WorldGenLevel level, BoundingBox box, int gy, int side, RandomSource rnd) {
            // With side = -1, in is right(), pointing back toward the hall, and out is left(),
            // toward the outer wall.
            var in = inward(side);
            var out = outward(side);

            // the bar
            FurniturePlacer.tableRun(level, box, pos(side * (ROOM_U1 - 4), gy + 1, ROOM_V0 + 5),
                    fwd(), 9, ModFurniture.DWARVEN_STONE_TABLE.get());

            // The bar is at u = -59, nine long along fwd() from v = 31; mugs on rows 32, 35 and 38
            // and a plate on 34 sit on it at gy + 2.
            for (int v : new int[]{ROOM_V0 + 6, ROOM_V0 + 9, ROOM_V0 + 12}) {
                FurniturePlacer.beerMug(level, box, pos(side * (ROOM_U1 - 4), gy + 2, v));
            }
            FurniturePlacer.plate(level, box, pos(side * (ROOM_U1 - 4), gy + 2, ROOM_V0 + 8));

            // Kegs on every other row from 29 to 41 stand at u = -62, between the bar and the
            // outer wall, facing in; the three wall shelves hang above them at gy + 3 on rows 30,
            // 35 and 40.
            for (int v = ROOM_V0 + 3; v <= ROOM_V1 - 3; v += 2) {
                FurniturePlacer.facing(level, box, pos(side * (ROOM_U1 - 1), gy + 1, v),
                        ModFurniture.DWARVEN_ALE_KEG.get(), in, null, rnd);
            }
            var wallShelf = ModFurniture.DWARVEN_WALL_SHELF.get();
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 1), gy + 3, ROOM_V0 + 4), wallShelf, in,
                    new ItemStack(ModFurniture.BEER_MUG_ITEM.get()), new ItemStack(Items.BREAD),
                    new ItemStack(Items.HONEY_BOTTLE));
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 1), gy + 3, ROOM_V0 + 9), wallShelf, in,
                    new ItemStack(ModFurniture.BEER_MUG_ITEM.get()), new ItemStack(ModFurniture.BEER_MUG_ITEM.get()),
                    new ItemStack(ModFurniture.BEER_MUG_ITEM.get()));
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 1), gy + 3, ROOM_V0 + 14), wallShelf, in,
                    stacks(Items.GLASS_BOTTLE, Items.COOKED_MUTTON, Items.HONEY_BOTTLE));


            // strongbox and store barrels in the corners
            FurniturePlacer.facing(level, box, pos(side * (ROOM_U1 - 2), gy + 1, ROOM_V0 + 1),
                    ModFurniture.DWARVEN_STRONGBOX.get(), in, houseLoot(), rnd);
            // Store barrels take the corners at u = -62 on rows 27 and 43, beside the strongbox at
            // u = -61, v = 27.
            VillageLoot.container(level, box, pos(side * (ROOM_U1 - 1), gy + 1, ROOM_V0 + 1),
                    st(Blocks.BARREL), VillageLoot.STORES, rnd);
            VillageLoot.container(level, box, pos(side * (ROOM_U1 - 1), gy + 1, ROOM_V1 - 1),
                    st(Blocks.BARREL), VillageLoot.STORES, rnd);

            // Two drinking tables at u = -55 start on rows 28 and 40 and run three long. Benches
            // at u = -54 face out and those at u = -56 face in, both toward the table.
            for (int v0 : new int[]{ROOM_V0 + 2, ROOM_V1 - 4}) {
                FurniturePlacer.tableRun(level, box, pos(side * (ROOM_U1 - 8), gy + 1, v0), fwd(), 3,
                        ModFurniture.DWARVEN_STONE_TABLE.get());

                for (int v = v0; v <= v0 + 2; v++) {
                    FurniturePlacer.seat(level, box, pos(side * (ROOM_U1 - 9), gy + 1, v), ModFurniture.DWARVEN_BENCH.get(), out);
                    FurniturePlacer.seat(level, box, pos(side * (ROOM_U1 - 7), gy + 1, v), ModFurniture.DWARVEN_BENCH.get(), in);
                }
                FurniturePlacer.beerMug(level, box, pos(side * (ROOM_U1 - 8), gy + 2, v0));
                FurniturePlacer.candelabra(level, box, pos(side * (ROOM_U1 - 8), gy + 2, v0 + 1));
                FurniturePlacer.beerMug(level, box, pos(side * (ROOM_U1 - 8), gy + 2, v0 + 2));
                FurniturePlacer.lantern(level, box, pos(side * (ROOM_U1 - 8), gy + 7, v0 + 1),
                        ModFurniture.RUNE_LANTERN.get(), true);
            }

            // The chandelier hangs at u = -57, v = 35, at gy + 7 near the room's middle, one below
            // the ceiling.
            FurniturePlacer.chandelier(level, box, pos(side * (ROOM_U1 - 6), gy + 7, ROOM_V0 + 9), true);
        }

        /** Workshop room: anvils, smithing table, grindstone, stonecutter, blast furnaces and a
         *  brazier, weapon racks, ore carts, and shelves of metal, tools and gear. */
        private void workshop(WorldGenLevel level, BoundingBox box, int gy, int side, RandomSource rnd) {
            // With side = 1, in is left(), so the furnaces and stonecutter face back toward the
            // hall.
            var in = inward(side);

            // Anvils stand at u = 56 on rows 30 and 40; the anvil is a mod block placed through
            // FurniturePlacer.facing with no loot table.
            for (int v : new int[]{ROOM_V0 + 4, ROOM_V1 - 4}) {
                FurniturePlacer.facing(level, box, pos(side * (ROOM_U1 - 7), gy + 1, v),
                        ModBlocks.DWARVEN_ANVIL.get(), fwd(), null, rnd);
            }

            set(level, box, side * (ROOM_U1 - 5), gy + 1, ROOM_V0 + 4, st(Blocks.SMITHING_TABLE));
            set(level, box, side * (ROOM_U1 - 5), gy + 1, ROOM_V1 - 4,
                    st(Blocks.GRINDSTONE).setValue(GrindstoneBlock.FACING, fwd())
                            .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR));
            set(level, box, side * (ROOM_U1 - 9), gy + 1, ROOM_V0 + 9,
                    st(Blocks.STONECUTTER).setValue(StonecutterBlock.FACING, in));
            // Blast furnaces at u = 62 on rows 33 and 37 flank the brazier on row 35 against the
            // outer wall.
            for (int v : new int[]{ROOM_V0 + 7, ROOM_V0 + 11}) {
                set(level, box, side * (ROOM_U1 - 1), gy + 1, v,
                        st(Blocks.BLAST_FURNACE).setValue(FurnaceBlock.FACING, in));
            }

            FurniturePlacer.block(level, box, pos(side * (ROOM_U1 - 1), gy + 1, ROOM_V0 + 9),
                    ModFurniture.DWARVEN_BRAZIER.get());
            // Weapon racks line the outer wall on rows 29, 31, 39 and 41, on either side of the
            // furnace group.
            for (int v : new int[]{ROOM_V0 + 3, ROOM_V0 + 5, ROOM_V0 + 13, ROOM_V0 + 15}) {
                FurniturePlacer.facing(level, box, pos(side * (ROOM_U1 - 1), gy + 1, v),
                        ModFurniture.DWARVEN_WEAPON_RACK.get(), in, FORGE_LOOT, rnd);
            }
            // The strongbox stands at u = 61, v = 27 by the first end wall; the ore carts stand at
            // u = 58 and 60 on row 43 by the far one.
            FurniturePlacer.facing(level, box, pos(side * (ROOM_U1 - 2), gy + 1, ROOM_V0 + 1), ModFurniture.DWARVEN_STRONGBOX.get(), fwd(), FORGE_LOOT, rnd);
            for (int u : new int[]{ROOM_U1 - 5, ROOM_U1 - 3}) {
                FurniturePlacer.facing(level, box, pos(side * u, gy + 1, ROOM_V1 - 1),
                        ModFurniture.ORE_CART.get(), back(), VillageLoot.ORE, rnd);
            }
            // cubby shelves of metal, tools and armour along the first end wall
            var cubby = ModFurniture.DWARVEN_CUBBY_SHELF.get();
            // The three cubby shelves stand in a row at u = 54, 55 and 56 on row 27, facing fwd()
            // into the room.
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 9), gy + 1, ROOM_V0 + 1), cubby, fwd(),
                    stacks(Items.IRON_INGOT, Items.GOLD_INGOT, Items.COPPER_INGOT,
                          Items.IRON_AXE, Items.IRON_PICKAXE, Items.SHEARS));
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 8), gy + 1, ROOM_V0 + 1), cubby, fwd(),
                    stacks(Items.COAL, Items.RAW_IRON, Items.CHAIN,
                           Items.IRON_NUGGET, Items.GOLD_NUGGET, Items.FLINT));
            FurniturePlacer.shelf(level, box, pos(side * (ROOM_U1 - 7), gy + 1, ROOM_V0 + 1), cubby, fwd(),
                    stacks(Items.IRON_HELMET, Items.AIR, Items.IRON_BOOTS,
                           Items.BUCKET, Items.LANTERN, Items.SHIELD));
            // wall shelves on the far end wall
            for (int u : new int[]{ROOM_U1 - 9, ROOM_U1 - 8, ROOM_U1 - 7}) {
                // The wall shelves hang at gy + 3 on row 43 over columns 54..56, facing back()
                // into the room.
                FurniturePlacer.shelf(level, box, pos(side * u, gy + 3, ROOM_V1 - 1),
                        ModFurniture.DWARVEN_WALL_SHELF.get(), back(),
                        stacks(Items.LANTERN, Items.CHAIN, Items.IRON_NUGGET));
            }

            // Rune lanterns hang at gy + 7, one under the ceiling, at (55, 32), (55, 38) and (60,
            // 35).
            for (int[] l : new int[][]{{ROOM_U1 - 8, ROOM_V0 + 6}, {ROOM_U1 - 8, ROOM_V1 - 6}, {ROOM_U1 - 3, ROOM_V0 + 9}}) {
                FurniturePlacer.lantern(level, box, pos(side * l[0], gy + 7, l[1]),
                        ModFurniture.RUNE_LANTERN.get(), true);
            }
        }

        /** Stairs down from the hall floor to a timbered mine gallery with a rail and ore-studded walls. */
        private void mine(WorldGenLevel level, BoundingBox box, int gy) {
            int floorY = gy - MINE_DEPTH;
            // Ten stair rows, i = 0..9, run at v = 33 + i, each one lower: stepY = gy - i, so row
            // i = 9 (v = 42) reaches the gallery floor.
            for (int i = 0; i <= MINE_DEPTH; i++) {
                int v = STREET_V1 - 5 + i;
                var step = stairs(Blocks.DEEPSLATE_BRICK_STAIRS, back());
                int stepY = gy - i;
                for (int u = MINE_U0 + 3; u <= MINE_U0 + 5; u++) {
                    set(level, box, u, stepY, v, i == 0 ? floor(u, v) : step);
                    // headroom above the step, no higher than the hall floor
                    for (int y = stepY + 1; y <= stepY + 4 && y <= gy + HALL_HEIGHT; y++) {
                        // Only cells at or below the hall floor are cleared, so nothing above the
                        // floor changes; for i = 1 this opens the hall floor itself at y = gy.
                        if (y <= gy) set(level, box, u, y, v, st(Blocks.AIR));
                    }
                    set(level, box, u, stepY - 1, v, st(Blocks.DEEPSLATE_BRICKS));
                }

                // The side walls at u = -19 and -15 rise from the step to four above it, never
                // past the hall floor.
                for (int y = stepY; y <= Math.min(gy, stepY + 4); y++) {
                    set(level, box, MINE_U0 + 2, y, v, wall(MINE_U0 + 2, y, v));
                    set(level, box, MINE_U0 + 6, y, v, wall(MINE_U0 + 6, y, v));
                }

                // A ceiling row is laid only from i = 5 on, where stepY + 5 is at or below gy; the
                // earlier rows stay open to the hall above.
                if (stepY + 5 <= gy) {
                    fill(level, box, MINE_U0 + 3, stepY + 5, v, MINE_U0 + 5, stepY + 5, v, st(Blocks.DEEPSLATE_TILES));
                }
            }

            // The gallery shell spans u = -22..-12 and v = 42..57 from floorY to floorY + 5, with
            // a deepslate floor and ore() rock for its walls and ceiling.
            for (int u = MINE_U0 - 1; u <= MINE_U1 + 1; u++) {
                for (int v = MINE_V0 - 1; v <= MINE_V1 + 1; v++) {
                    boolean edge = u == MINE_U0 - 1 || u == MINE_U1 + 1 || v == MINE_V0 - 1 || v == MINE_V1 + 1;
                    for (int y = floorY; y <= floorY + 5; y++) {
                        // where the stairs come in through the gallery wall
                        boolean stairsOpening = v == MINE_V0 - 1
                                && u >= MINE_U0 + 3 && u <= MINE_U0 + 5
                                && y > floorY && y <= floorY + 4;
                        BlockState s;
                        if (y == floorY) s = st(Blocks.DEEPSLATE);
                        else if (y == floorY + 5 || edge && (!stairsOpening)) s = ore(u, y, v);
                        else s = st(Blocks.AIR);
                        set(level, box, u, y, v, s);
                    }
                }
            }

            // rail down the gallery, with timber frames and lanterns every fourth block
            for (int v = MINE_V0; v <= MINE_V1; v++) {
                set(level, box, MINE_U1 - 2, floorY + 1, v, st(Blocks.RAIL)
                        .setValue(RailBlock.SHAPE, into.getAxis() == Direction.Axis.Z
                                ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST));
                // The rail at u = -15 runs along v, so its shape follows the axis of into. Every
                // fourth row from 43 (43, 47, 51, 55) gets a frame: spruce logs at u = -21 and -13
                // up to floorY + 3, a plank beam across at floorY + 4, and a lantern hung under it
                // at u = -17.
                if ((v - MINE_V0) % 4 == 0) {
                    for (int y = floorY + 1; y <= floorY + 3; y++) {
                        set(level, box, MINE_U0, y, v, st(Blocks.SPRUCE_LOG));
                        set(level, box, MINE_U1, y, v, st(Blocks.SPRUCE_LOG));
                    }

                    for (int u = MINE_U0; u <= MINE_U1; u++) {
                        set(level, box, u, floorY + 4, v, st(Blocks.SPRUCE_PLANKS));
                    }
                    set(level, box, MINE_U1 - 4, floorY + 3, v, hangingLantern());
                }
            }
        }

        // --- the crowd ---

        private void inhabitants(WorldGenLevel level, BoundingBox box, int gy, int gateY) {
            // Every dwarf is tethered to this point in the hall.
            var heart = pos(0, gy + 1, HALL_V0 + 21);
            // The chief stands on row 53 at gy + 3, on the dais one row in front of the throne
            // seat at row 54.
            var chief = pos(0, gy + 3, HALL_V1 - 3); // in front of the throne
            if (ruined) {
                // the clan lord holds the throne of a ruined hold
                if (box.isInside(chief) && ModEntities.PE_RIYURO.get().create(level.getLevel()) instanceof PeRiyuroEntity lord) {
                    // The lord faces back(), toward the gate, is finalized as a structure spawn,
                    // and is handed the hall heart with radius 24 through CampHome.settle before
                    // it is added.
                    lord.moveTo(chief.getX() + 0.5, chief.getY(), chief.getZ() + 0.5, back().toYRot(), 0);
                    lord.finalizeSpawn(level, level.getCurrentDifficultyAt(chief), MobSpawnType.STRUCTURE, null);
                    CampHome.settle(lord, heart, 24);
                    level.addFreshEntityWithPassengers(lord);
                }
            } else {
                // Spawns happen only where the position is inside the box, which ties each entity
                // to the single postProcess call whose chunk holds it.
                if (box.isInside(chief)) {
                    DwarfChiefEntity.spawn(level, chief, back().toYRot(), lineage());
                }

                // merchants by the forge and by the alchemy wing
                var smith = pos(-HALL_HALF + 6, gy + 1, HALL_V0 + 8);
                // The smith stands at u = -16, v = 22, beside the forge's anvil band.
                if (box.isInside(smith)) {
                    DwarfMerchantEntity.spawn(level, smith, MerchantType.DWARF_SMITH, 5, lineage());
                }

                // The alchemist stands at u = 18, v = 22, beside the brewing stands.
                var alchemist = pos(HALL_HALF - 4, gy + 1, HALL_V0 + 8);
                if (box.isInside(alchemist)) {
                    DwarfMerchantEntity.spawn(level, alchemist, MerchantType.DWARF_ALCHEMIST, 5, lineage());
                }

            }
            // gate guards in the forecourt
            dwarf(level, box, heart, DwarfHoldPiece.this.pos(-2, gateY + 1, -2), DwarfEntity.Role.WARRIOR, 4);
            // Gate guards use the outer pos() and gateY, so they stand in the forecourt at v = -2
            // even when the hall lies DV further in and DESCENT lower; the hall-local overload
            // would push them by dv.
            dwarf(level, box, heart, DwarfHoldPiece.this.pos(2, gateY + 1, -2), DwarfEntity.Role.WARRIOR, 4);

            // hall guards
            dwarf(level, box, heart, -10, gy + 1, HALL_V0 + 16, DwarfEntity.Role.WARRIOR, 18);
            // From here on positions are hall-local, and the last argument is the radius passed
            // along with heart.
            dwarf(level, box, heart, 10, gy + 1, HALL_V0 + 26, DwarfEntity.Role.WARRIOR, 18);
            // guards on the dais
            dwarf(level, box, heart, -3, gy + 2, HALL_V1 - 7, DwarfEntity.Role.WARRIOR, 6);
            // Dais guards stand at gy + 2 on the platform, one row before the dais step at v = 50.
            dwarf(level, box, heart, 3, gy + 2, HALL_V1 - 7, DwarfEntity.Role.WARRIOR, 6);
            // miners in the hall
            dwarf(level, box, heart, -8, gy + 1, HALL_V0 + 8, DwarfEntity.Role.MINER, 16);
            dwarf(level, box, heart, 8, gy + 1, HALL_V0 + 32, DwarfEntity.Role.MINER, 16);
            // miners down in the mine
            dwarf(level, box, heart, -17, gy - MINE_DEPTH + 1, MINE_V0 + 5, DwarfEntity.Role.MINER, 6);
            // The mine miners stand on the gallery floor at rows 48 and 53, u = -17 and -18, clear
            // of the rail at -15.
            dwarf(level, box, heart, -18, gy - MINE_DEPTH + 1, MINE_V0 + 10, DwarfEntity.Role.MINER, 6);
            // priest and mages
            dwarf(level, box, heart, 0, gy + 1, HALL_V0 + 20, DwarfEntity.Role.PRIEST, 16);
            dwarf(level, box, heart, -4, gy + 1, HALL_V0 + 26, DwarfEntity.Role.MAGE, 14);
            dwarf(level, box, heart, 6, gy + 1, HALL_V0 + 12, DwarfEntity.Role.MAGE, 14);

            // The single hall stops here; the landings, streets and rooms below exist only in a
            // city.
            if (!city) {
                return;
            }

            // guards on the stairwell landings
            for (int v : new int[]{DESCENT_V0 + 10, DESCENT_V0 + 20}) {
                // Landing guards at v = 24 and 34 use the gate frame: y is the landing floor,
                // gateY - 8 or gateY - 16, plus one.
                int y = gateY - descentDrop(v) + 1;
                dwarf(level, box, heart, DwarfHoldPiece.this.pos(-3, y, v), DwarfEntity.Role.WARRIOR, 5);
                dwarf(level, box, heart, DwarfHoldPiece.this.pos(3, y, v), DwarfEntity.Role.WARRIOR, 5);
            }

            // a watchman on each street
            for (int side : new int[]{-1, 1}) {
                // One watchman per street stands at u = ±38 on the centre row 35.
                dwarf(level, box, heart, side * 38, gy + 1, (STREET_V0 + STREET_V1) / 2, DwarfEntity.Role.WARRIOR, 14);
            }

            for (int side : new int[]{-1, 1}) {
                // Twelve houses in all: three columns by two rows by two sides. The first resident
                // stands at a + 2 on row d = 4, and the second at a + 3 on row 2 when its hash is
                // under 450, about 45% of houses.
                for (int i = 0; i < HOUSE_K.length; i++) {
                    for (boolean north : new boolean[]{true, false}) {
                        int a = HOUSE_K[i];
                        // one resident in every house
                        dwarf(level, box, heart, side * (a + 2), gy + 1, houseV(north, 4), DwarfEntity.Role.CIVILIAN, 5);
                        // and a second one in some
                        if (hash(side, i, north ? 3 : 4) < 450) {
                            dwarf(level, box, heart, side * (a + 3), gy + 1, houseV(north, 2), DwarfEntity.Role.CIVILIAN, 5);
                        }

                    }
                }

                // passers-by in the street
                dwarf(level, box, heart, side * (STREET_U1 - 20), gy + 1, STREET_V0 + 2,
                        DwarfEntity.Role.CIVILIAN, 16);

                // Passers-by stand at u = ±30 on row 34 and at u = ±45 on row 36.
                dwarf(level, box, heart, side * (STREET_U1 - 5), gy + 1, STREET_V1 - 2, DwarfEntity.Role.CIVILIAN, 16);
            }

            // the tavern keeper behind the bar
            dwarf(level, box, heart, -(ROOM_U1 - 2), gy + 1, (ROOM_V0 + ROOM_V1) / 2, DwarfEntity.Role.CIVILIAN, 3);
            // tavern patrons
            for (int[] p : new int[][]{{53, 29}, {57, 41}, {57, 33}, {57, 37}}) {
                // Negated u puts the patrons on the tavern side, at the drinking tables and the
                // bar front; the keeper at u = -61, v = 35 stands between the bar (-59) and the
                // kegs (-62).
                dwarf(level, box, heart, -p[0], gy + 1, p[1], DwarfEntity.Role.CIVILIAN, 6);
            }

            // smiths in the workshop
            for (int[] p : new int[][]{{57, 35}, {59, 31}, {59, 39}}) {
                // Positive u puts the smiths on the workshop side, among its anvils, stonecutter
                // and furnaces.
                dwarf(level, box, heart, p[0], gy + 1, p[1], DwarfEntity.Role.CIVILIAN, 6);
            }
        }

        private void dwarf(WorldGenLevel level, BoundingBox box, BlockPos heart, int u, int y, int v,
                           DwarfEntity.Role role, int radius) {
            // Converts hall-local coordinates through the Hall's pos(), which adds dv.
            dwarf(level, box, heart, pos(u, y, v), role, radius);
        }

        /** Spawns a dwarf tethered to {@code heart}; in a ruined hold a {@link TalpianEntity} takes
         *  its place, red-coated for about half of the warrior slots and blue otherwise. */
        private void dwarf(WorldGenLevel level, BoundingBox box, BlockPos heart, BlockPos p,
                           DwarfEntity.Role role, int radius) {
            // Positions outside the box are skipped, so each figure comes from the one call whose
            // chunk contains it.
            if (!box.isInside(p)) return;
            if (!ruined) {
                DwarfEntity.spawn(level, p, heart, role, radius, lineage());
            } else {
                // Only warrior slots can be red, when the hash of the world position is under 500,
                // roughly half of them; every other role gets blue.
                var red = role == DwarfEntity.Role.WARRIOR && hash(p.getX(), p.getY(), p.getZ()) < 500;
                // The radius is raised to at least 8, and the last argument scales the column's
                // 0..999 hash into 0..359.64.
                TalpianEntity.place(level, box, p, red
                        ? TalpianEntity.Coat.RED : TalpianEntity.Coat.BLUE, p, Math.max(radius, 8),
                        hash(p.getX(), 1, p.getZ()) * 0.36f);
            }
        }
    }

}
