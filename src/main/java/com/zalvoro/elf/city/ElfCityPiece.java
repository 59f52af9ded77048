package com.zalvoro.elf.city;

import com.zalvoro.ZalvoRo;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.elf.ElfMerchantEntity;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.SubRace;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * One piece of the elf city: either the central cherry tree with its plaza, or one building cell
 * around it.  Every block is clipped to the chunk being generated and to the piece's own bounds.
 */
public class ElfCityPiece extends StructurePiece {

    /** The kinds of piece a city is built from. */
    public enum Kind {
        TREE, ARCANIST, ALCHEMIST, SMITH, BARRACKS, HOUSE, GARDEN, RANGE
    }

    public static final ResourceKey<LootTable> HOUSE_LOOT = loot("elf_house");
    public static final ResourceKey<LootTable> LIBRARY_LOOT = loot("elf_library");
    public static final ResourceKey<LootTable> ALCHEMY_LOOT = loot("elf_alchemy");
    public static final ResourceKey<LootTable> ARMORY_LOOT = loot("elf_armory");
    public static final ResourceKey<LootTable> TREASURY_LOOT = loot("elf_treasury");

    /** Half-width of the square plaza pad — a 49×49 pad. */
    public static final int PLAZA_HALF = 24;
    /** Tree pieces build to this footprint radius (X/Z). */
    public static final int TREE_HALF = 30;
    /** Distance of the non-centre slots from the tree centre. */
    public static final int RING = 32;
    /** Building pieces' footprint half-width around their anchor. */
    public static final int HALF = 6;
    /** How many of {@link #SLOTS} are the three slots on each of the four sides. */
    public static final int SIDE_SLOTS = 12;
    /** Total non-centre slots: 12 side slots + 4 corner slots. */
    public static final int SLOTS = 16;

    /** Slot → offset along its side of the city. */
    private static final int[] SIDE_OFFSETS = {-17, 0, 17};

    /** Trunk top above the ground level. */
    private static final int TRUNK_TOP = 38;
    /** Top of the hall hollowed into the trunk base. */
    private static final int HALL_TOP = 7;
    /** Top of the narrow shaft hollowed above the hall. */
    private static final int SHAFT_TOP = 22;
    /** Height of the deck and the spiral's landing above ground. */
    private static final int DECK = 19;
    /** Number of crown branches. */
    private static final int BRANCHES = 8;

    /** Hollow radius of the hall in the trunk base. */
    private static final double HALL_R = 4.5;
    /** Hollow radius of the shaft above the hall. */
    private static final double SHAFT_R = 2.5;
    /** Outer radius of the deck. */
    private static final double DECK_R = 10.5;

    /** The eight cells around the central post, in the order the spiral stair climbs them. */
    private static final int[][] SPIRAL = {{0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}, {-1, 1}};
    /** Slab steps of the spiral, reaching up to the deck. */
    private static final int STEPS = 37;
    /** Spiral cells left open in the landing so the stair comes through. */
    private static final int[] STAIRWELL = {0, 1, 2, 3, 4, 7};

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WOOD = Blocks.CHERRY_WOOD.defaultBlockState();
    private static final BlockState STRIPPED = Blocks.STRIPPED_CHERRY_WOOD.defaultBlockState();
    /** Persistent so the leaves never decay. */
    private static final BlockState LEAVES = Blocks.CHERRY_LEAVES.defaultBlockState()
            .setValue(LeavesBlock.PERSISTENT, true);
    private static final BlockState GOLD = Blocks.HONEYCOMB_BLOCK.defaultBlockState();
    private static final BlockState COPPER = Blocks.WAXED_WEATHERED_CUT_COPPER.defaultBlockState();
    private static final BlockState SMOOTH_QUARTZ = Blocks.SMOOTH_QUARTZ.defaultBlockState();
    private static final BlockState QUARTZ_BRICKS = Blocks.QUARTZ_BRICKS.defaultBlockState();
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();

    private final Kind kind;
    /** The piece's anchor; building cells are laid out around it. */
    private final BlockPos origin;
    /** Direction from the door into the building. */
    private final Direction in;
    /** The city centre, where the tree stands. */
    private final BlockPos city;
    private final long seed;
    private final int index;

    public ElfCityPiece(Kind kind, BlockPos origin, Direction in, BlockPos city, long seed, int index) {
        super(ModStructures.ELF_CITY_PIECE.get(), 0, bounds(kind, origin, in));
        this.kind = kind;
        this.origin = origin;
        this.in = in;
        this.city = city;
        this.seed = seed;
        this.index = index;
    }

    public ElfCityPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.ELF_CITY_PIECE.get(), tag);
        Kind k;
        try {
            // An unknown or missing kind name throws IllegalArgumentException, and that case falls
            // back to GARDEN so an old save still loads.
            k = Kind.valueOf(tag.getString("Kind"));
        } catch (IllegalArgumentException e) {
            k = Kind.GARDEN;
        }
        this.kind = k;
        // A missing origin falls back to BlockPos.ZERO, and a missing city centre falls back to
        // the origin.
        this.origin = NbtUtils.readBlockPos(tag, "Origin").orElse(BlockPos.ZERO);
        this.city = NbtUtils.readBlockPos(tag, "City").orElse(this.origin);
        // Direction.from2DDataValue wraps its argument, so an absent or 0 "In" value reads as
        // south and never fails.
        this.in = Direction.from2DDataValue(tag.getInt("In"));
        this.seed = tag.getLong("Seed");
        this.index = tag.getInt("Index");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Kind", kind.name());
        tag.put("Origin", NbtUtils.writeBlockPos(origin));
        tag.put("City", NbtUtils.writeBlockPos(city));
        tag.putInt("In", in.get2DDataValue());
        tag.putLong("Seed", seed);
        tag.putInt("Index", index);
    }

    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/" + name));
    }

    // ─────────────────────────────────────── geometry helpers ───────────────────────────────────────

    /** City-relative (dx, dz, direction 2D value) for slot {@code slot}. */
    public static int[] slot(int slot) {
        // Slots 0–11 are the side slots: slot / 3 picks the side as a 2D data value and slot % 3
        // picks the offset along it. Slot 5 gives side 1 with offset index 2, so the anchor sits
        // 32 out on that side and 17 across it, clockwise.
        if (slot < SIDE_SLOTS) {
            Direction side = Direction.from2DDataValue(slot / 3);
            Direction across = side.getClockWise();
            int off = SIDE_OFFSETS[slot % 3];
            return new int[]{
                    side.getStepX() * RING + across.getStepX() * off,
                    side.getStepZ() * RING + across.getStepZ() * off,
                    side.get2DDataValue()
            };
        }
        // The four corner slots (12–15).
        int k = slot - SIDE_SLOTS;
        // Corner slots 12–15 take their two low bits as the X and Z signs. Slot 15 has k = 3,
        // which gives (+32, +32), and k = 0 gives (−32, −32).
        int dx = (k & 1) == 0 ? -RING : RING;
        int dz = (k & 2) == 0 ? -RING : RING;
        // A corner piece faces north when it lies on the north half of the city and south
        // otherwise, so east and west never occur for corners.
        return new int[]{dx, dz, (dz < 0 ? Direction.NORTH : Direction.SOUTH).get2DDataValue()};
    }

    /** The build height of {@code kind} above its anchor. */
    private static int height(Kind kind) {
        return switch (kind) {
            // The tree's height reaches 14 above the trunk top, which leaves room for the crown
            // blob at TRUNK_TOP + 3 with a vertical radius of 7, plus the lumpy margin.
            case TREE -> TRUNK_TOP + 14;
            case ARCANIST -> 31;
            case ALCHEMIST -> 19;
            case SMITH, BARRACKS, HOUSE -> 16;
            default -> 8;
        };
    }

    /**
     * The box is computed before any block is placed, and put() clips every write to it. A shape
     * that is enlarged must also be given room here, or it will be cut off.
     */
    private static BoundingBox bounds(Kind kind, BlockPos o, Direction in) {
        if (kind == Kind.TREE) {
            return new BoundingBox(o.getX() - TREE_HALF, o.getY() + 1, o.getZ() - TREE_HALF,
                    o.getX() + TREE_HALF, o.getY() + height(kind), o.getZ() + TREE_HALF);
        }
        // Buildings reach one block further out for their forecourt.
        int v0 = kind == Kind.GARDEN || kind == Kind.RANGE ? -HALF : -(HALF + 1);
        Direction r = in.getClockWise();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // The four corners of the footprint are rotated into world space and their extremes are
        // taken, so the box is correct for every value of in.
        for (int u : new int[]{-HALF, HALF}) {
            for (int v : new int[]{v0, HALF}) {
                int x = o.getX() + u * r.getStepX() + v * in.getStepX();
                int z = o.getZ() + u * r.getStepZ() + v * in.getStepZ();
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minZ = Math.min(minZ, z);
                maxZ = Math.max(maxZ, z);
            }
        }
        // The box starts one block above the anchor, so the ground layer itself is not part of it.
        // The ground-level blocks written by site() and by the floors are clipped only by their XZ
        // extent.
        return new BoundingBox(minX, o.getY() + 1, minZ, maxX, o.getY() + height(kind), maxZ);
    }

    private int hash(int x, int y, int z) {
        // Mixes the piece seed with the position and returns a stable value in 0–999. Equal inputs
        // always give the same value, whichever chunk asks for it, so features that cross chunk
        // borders stay consistent.
        long h = seed + x * -7046029254386353131L + z * -4417276706812531889L + y * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h ^= h >>> 31;
        // floorMod keeps the result in 0–999 even when h is negative, so every "h < N" test in
        // this class reads as an N-in-1000 chance.
        return (int) Math.floorMod(h, 1000L);
    }

    /**
     * Writes only where the position is inside the chunk box being generated and inside this
     * piece's own XZ footprint. Everything outside both is dropped without notice, so callers may
     * loop past either edge.
     */
    private void put(WorldGenLevel level, BoundingBox box, BlockPos p, BlockState s) {
        if (box.isInside(p)
                && p.getX() >= this.boundingBox.minX() && p.getX() <= this.boundingBox.maxX()
                && p.getZ() >= this.boundingBox.minZ() && p.getZ() <= this.boundingBox.maxZ()) {
            // Flag 2 sends the change to clients and skips block updates, so neighbours are not
            // notified while the structure is generated.
            level.setBlock(p, s, 2);
        }
    }

    /** City-centre-relative XZ at absolute height {@code y}. */
    private BlockPos at(int dx, int y, int dz) {
        return new BlockPos(city.getX() + dx, y, city.getZ() + dz);
    }

    // ─────────────────────────────────────── piece-local frame ───────────────────────────────────────

    private Direction right() {
        return in.getClockWise();
    }

    private Direction left() {
        return in.getCounterClockWise();
    }

    private Direction out() {
        return in.getOpposite();
    }

    /** Anchor-frame coordinates: u along {@link #right()}, v along {@link #in}. */
    private BlockPos pos(int u, int y, int v) {
        Direction r = right();
        return new BlockPos(origin.getX() + u * r.getStepX() + v * in.getStepX(),
                y, origin.getZ() + u * r.getStepZ() + v * in.getStepZ());
    }

    private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState s) {
        put(level, box, pos(u, y, v), s);
    }

    /** Air, replaceable plants, fluids, leaves and logs may be filled over; solid ground may not. */
    private static boolean replaceable(BlockState s) {
        // Logs and leaves count as replaceable so the fill can cut through natural trees under the
        // site. Anything else that is solid ends the fill.
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }

    /**
     * Fills downward below {@code ground} with {@code fill}, at most 12 blocks, until it meets
     * something solid or leaves the chunk.
     */
    private void foundation(WorldGenLevel level, BoundingBox box, BlockPos ground, BlockState fill) {
        // At most 12 blocks are filled, from ground−1 down to ground−12, so pieces on a cliff edge
        // get a skirt that is at most 12 tall and may still overhang below it.
        for (int y = ground.getY() - 1; y > ground.getY() - 13; y--) {
            BlockPos p = new BlockPos(ground.getX(), y, ground.getZ());
            // The fill stops at the first solid block or at the chunk border. It does not continue
            // below a block it cannot replace.
            if (!box.isInside(p) || !replaceable(level.getBlockState(p))) {
                return;
            }
            put(level, box, p, fill);
        }
    }

    /** Clears everything above {@code ground} up to {@code top}. */
    private void clearAbove(WorldGenLevel level, BoundingBox box, BlockPos ground, int top) {
        for (int y = ground.getY() + 1; y <= top; y++) {
            BlockPos p = new BlockPos(ground.getX(), y, ground.getZ());
            // Air cells are skipped, so clearing costs no write on open ground.
            if (box.isInside(p) && !level.getBlockState(p).isAir()) {
                put(level, box, p, AIR);
            }
        }
    }

    private static BlockState lantern(boolean hanging) {
        return ModFurniture.ELVEN_LANTERN.get().defaultBlockState()
                .setValue(LanternBlock.HANGING, hanging);
    }

    private static BlockState stairs(Block b, Direction facing) {
        return b.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    private static BlockState slab(Block b, SlabType type) {
        return b.defaultBlockState().setValue(SlabBlock.TYPE, type);
    }

    /** Pink petals with a hash-chosen direction, 1–4 layers. */
    private BlockState petals(int h) {
        // Takes AMOUNT 1–4 from h % 4 and the facing from the next two bits, (h / 4) % 4. With h =
        // 13 that gives 2 petals facing 2D value 3.
        return Blocks.PINK_PETALS.defaultBlockState()
                .setValue(PinkPetalsBlock.AMOUNT, 1 + h % 4)
                .setValue(PinkPetalsBlock.FACING, Direction.from2DDataValue((h / 4) % 4));
    }

    /** Mostly petals, some flowers, or nothing, chosen by a hash value. */
    private BlockState flower(int h) {
        // Cumulative thresholds out of 1000: 42% petals, 10% lily of the valley, 8% allium, 7%
        // azure bluet, 5% oxeye daisy, 4% flowering azalea, and the remaining 24% empty.
        if (h < 420) {
            return petals(h);
        }
        if (h < 520) {
            return Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
        }
        if (h < 600) {
            return Blocks.ALLIUM.defaultBlockState();
        }
        if (h < 670) {
            return Blocks.AZURE_BLUET.defaultBlockState();
        }
        if (h < 720) {
            return Blocks.OXEYE_DAISY.defaultBlockState();
        }
        return h < 760 ? Blocks.FLOWERING_AZALEA.defaultBlockState() : AIR;
    }

    private static ItemStack[] stacks(Item... items) {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            // Items.AIR stands for an empty slot, so shelves can keep gaps.
            out[i] = items[i] == Items.AIR ? ItemStack.EMPTY : new ItemStack(items[i]);
        }
        return out;
    }

    private static ItemStack potion(Holder<Potion> p) {
        return PotionContents.createItemStack(Items.POTION, p);
    }

    /** Hash-chosen lineage for the piece's elves, stable per anchor and salt. */
    private SubRace lineage(int salt) {
        // 60% wood elves and 40% dark elves. The choice is keyed on the anchor and a salt, so one
        // elf keeps the same lineage in every chunk it is checked from.
        return hash(origin.getX(), 9000 + salt, origin.getZ()) < 600 ? SubRace.WOOD_ELF : SubRace.DARK_ELF;
    }

    private BlockPos cityCenter() {
        return city.above();
    }

    private void elf(WorldGenLevel level, BoundingBox box, BlockPos p, ElfEntity.Role role, int radius,
                     int salt) {
        // Only spawn once, in the chunk that contains the position.
        if (box.isInside(p)) {
            ElfEntity.spawn(level, p, cityCenter(), role, radius, lineage(salt));
        }
    }

    // ───────────────────────────────────── dispatch ──────────────────────────────────────

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // The random source is seeded from the piece seed, the piece index and the chunk. Each
        // chunk of each piece therefore gets its own reproducible stream, and the same chunk
        // generates the same loot rolls every time.
        RandomSource rnd = RandomSource.create(seed ^ index * -7046029254386353131L ^ chunkPos.toLong());
        int gy = origin.getY();
        switch (kind) {
            case TREE -> tree(level, box, gy, rnd);
            case ARCANIST -> arcanist(level, box, gy, rnd);
            case ALCHEMIST -> alchemist(level, box, gy, rnd);
            case SMITH -> smith(level, box, gy, rnd);
            case BARRACKS -> barracks(level, box, gy, rnd);
            case HOUSE -> house(level, box, gy, rnd);
            case GARDEN -> garden(level, box, gy);
            case RANGE -> range(level, box, gy, rnd);
        }
    }

    // ═══════════════════════════════════════ THE WORLD TREE ═══════════════════════════════════════

    private void tree(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        int cx = city.getX(), cz = city.getZ();
        // Intersects the chunk box with the tree's 61×61 footprint. All the per-column loops below
        // stay within this intersection.
        int x0 = Math.max(box.minX(), cx - TREE_HALF), x1 = Math.min(box.maxX(), cx + TREE_HALF);
        int z0 = Math.max(box.minZ(), cz - TREE_HALF), z1 = Math.min(box.maxZ(), cz + TREE_HALF);
        if (x0 > x1 || z0 > z1) {
            return; // chunk doesn't touch the pad
        }

        // Order matters. The plaza clears 30 blocks above ground first, and then the trunk, roots
        // and crown fill in. The hall and spiral carve and furnish inside the trunk. The deck
        // comes last so it can test trunkR and overwrite the hollow edge.
        plaza(level, box, gy, x0, x1, z0, z1);
        trunk(level, box, gy, x0, x1, z0, z1);
        roots(level, box, gy, x0, x1, z0, z1);
        // The crown is not limited to x0..x1. tube and blob clip to the chunk box themselves.
        crown(level, box, gy);
        hall(level, box, gy, rnd);
        spiral(level, box, gy);
        deck(level, box, gy, x0, x1, z0, z1);

        // Lamp posts across the plaza.
        for (int[] p : new int[][]{{3, 18}, {-3, 18}, {3, -18}, {-3, -18}, {18, 3}, {18, -3}, {-18, 3}, {-18, -3},
                {21, 21}, {-21, 21}, {21, -21}, {-21, -21}, {8, 8}, {-8, 8}, {8, -8}, {-8, -8}, {3, 10}, {-3, 10}}) {
            lampPost(level, box, at(p[0], gy + 1, p[1]));
        }

        treeFolk(level, box, gy);
    }

    /** Plaza paving: brick border, gold ring and axes, a brick ring, calcite and diorite between. */
    private BlockState paving(int dx, int dz) {
        int adx = Math.abs(dx), adz = Math.abs(dz);
        // The outer edge at |d| = 24 is always brick, and this check comes before the rings and
        // axes.
        if (adx == PLAZA_HALF || adz == PLAZA_HALF) {
            return QUARTZ_BRICKS;
        }
        double d = Math.sqrt(dx * dx + dz * dz);
        // Beyond radius 12, the centre line of each axis is gold and the two flanking lines are
        // quartz. The centre is the one where dx or dz is 0.
        if (d >= 12 && (adx <= 1 || adz <= 1)) {
            return dx != 0 && dz != 0 ? SMOOTH_QUARTZ : GOLD; // gold axis lines edged with quartz
        }
        if (d >= 11 && d < 12) {
            return GOLD;
        }
        if (d >= 20.5 && d < 21.5) {
            return QUARTZ_BRICKS;
        }
        // About 56% calcite and 44% diorite, hashed per world column so the pattern matches across
        // chunk borders.
        return hash(city.getX() + dx, 0, city.getZ() + dz) < 560
                ? Blocks.CALCITE.defaultBlockState() : Blocks.POLISHED_DIORITE.defaultBlockState();
    }

    private void plaza(WorldGenLevel level, BoundingBox box, int gy, int x0, int x1, int z0, int z1) {
        int cx = city.getX(), cz = city.getZ();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int dx = x - cx, dz = z - cz;
                if (Math.abs(dx) > PLAZA_HALF || Math.abs(dz) > PLAZA_HALF) {
                    continue;
                }
                BlockPos g = new BlockPos(x, gy, z);
                // The clear reaches gy + 30 to remove terrain and trees above the pad. It runs
                // before the trunk and roots are built, so it does not remove them.
                clearAbove(level, box, g, gy + 30);
                foundation(level, box, g, Blocks.STONE.defaultBlockState()); // graded onto the slope, not hovering
                put(level, box, g, paving(dx, dz));
            }
        }

        // Four flower beds on the diagonals, ringed with slabs, each with a small cherry tree.
        for (int k = 0; k < 4; k++) {
            // The beds sit at 45°, 135°, 225° and 315°, 16 blocks out, which is about (±11.3,
            // ±11.3).
            double a = Math.toRadians(45 + 90 * k);
            double bx = 16 * Math.cos(a), bz = 16 * Math.sin(a);
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    double db = Math.hypot(x - cx - bx, z - cz - bz);
                    if (db >= 3.8) {
                        continue;
                    }
                    // Inside radius 3 the bed is grass and flowers. The band from 3.0 to 3.8
                    // becomes a slab kerb one block up.
                    if (db < 3.0) {
                        put(level, box, new BlockPos(x, gy, z), GRASS);
                        put(level, box, new BlockPos(x, gy + 1, z), flower(hash(x, gy + 1, z)));
                    } else {
                        put(level, box, new BlockPos(x, gy + 1, z),
                                slab(Blocks.SMOOTH_QUARTZ_SLAB, SlabType.BOTTOM));
                    }
                }
            }
            int tx = cx + (int) Math.round(bx), tz = cz + (int) Math.round(bz);
            for (int y = gy + 1; y <= gy + 3; y++) {
                put(level, box, new BlockPos(tx, y, tz), Blocks.CHERRY_LOG.defaultBlockState());
            }
            // The small tree's leaves have drips switched off, and blob fills only air, so the log
            // below is kept.
            blob(level, box, tx + 0.5, gy + 4.5, tz + 0.5, 2.2, 1.6, 2.2, false);
        }
    }

    /** Trunk outer radius at height {@code h} above ground: lobed, flaring at the base. */
    private static double trunkR(int h, double ang) {
        // The base radius is 7 below ground, flares from 8 at h = 0 to 6.95 at h = 3, and then
        // tapers from 6.6 at h = 4 by 0.095 per block. At h = 38 the trunk top is about 3.37
        // before lobing.
        double r = h < 0 ? 7.0 : h <= 3 ? 8.0 - 0.35 * h : 6.6 - (h - 4) * 0.095;
        // The two sine terms make three and five lobes that twist with height. The radius varies
        // by at most ±9%.
        return r * (1 + 0.06 * Math.sin(3 * ang + h * 0.21) + 0.03 * Math.sin(5 * ang - h * 0.13));
    }

    private void trunk(WorldGenLevel level, BoundingBox box, int gy, int x0, int x1, int z0, int z1) {
        int cx = city.getX(), cz = city.getZ();
        // ±9 covers the widest trunk. The base radius of 8 at the largest lobe factor of 1.09 is
        // about 8.7.
        for (int x = Math.max(x0, cx - 9); x <= Math.min(x1, cx + 9); x++) {
            for (int z = Math.max(z0, cz - 9); z <= Math.min(z1, cz + 9); z++) {
                int dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                double ang = Math.atan2(dz, dx);
                // The trunk starts 4 below ground, so it stays rooted on uneven terrain.
                for (int h = -4; h <= TRUNK_TOP; h++) {
                    if (d > trunkR(h, ang)) {
                        continue;
                    }
                    // Hollow: the hall up to HALL_TOP, then the narrow shaft up to SHAFT_TOP,
                    // each lined with stripped wood.
                    double hollow = h >= 1 && h <= HALL_TOP ? HALL_R : h > HALL_TOP && h <= SHAFT_TOP ? SHAFT_R : -1;
                    BlockState s = hollow < 0 ? WOOD : d <= hollow ? AIR : d <= hollow + 1 ? STRIPPED : WOOD;
                    put(level, box, new BlockPos(x, gy + h, z), s);
                }
            }
        }
    }

    /** Eight roots spreading out from the trunk base. */
    private void roots(WorldGenLevel level, BoundingBox box, int gy, int x0, int x1, int z0, int z1) {
        int cx = city.getX(), cz = city.getZ();
        for (int k = 0; k < 8; k++) {
            // Bearings are offset 22.5° from the axes, with a hashed jitter of −6..+6°, so no root
            // blocks the +z entrance or the axis paths.
            double a = Math.toRadians(22.5 + 45 * k + (hash(cx, 11 + k, cz) % 13 - 6));
            // Length is 11, 12 or 13.
            double len = 11 + hash(cx, 21 + k, cz) % 3;
            double ca = Math.cos(a), sa = Math.sin(a);
            int reach = (int) Math.ceil(len + 2);
            for (int x = Math.max(x0, cx - reach); x <= Math.min(x1, cx + reach); x++) {
                for (int z = Math.max(z0, cz - reach); z <= Math.min(z1, cz + reach); z++) {
                    int dx = x - cx, dz = z - cz;
                    double along = dx * ca + dz * sa;
                    // Roots begin 5 along their axis and outside radius 5.5, so they join the
                    // trunk flare without carving into the hall.
                    if (along < 5 || along > len + 1 || Math.sqrt(dx * dx + dz * dz) <= 5.5) {
                        continue;
                    }
                    // t runs from 0 at the trunk to 1 at the tip, and the root's width shrinks
                    // from 2.3 to 0.6 along it.
                    double t = Math.min(1.0, (along - 5) / (len - 5));
                    double lat = Math.abs(-dx * sa + dz * ca);
                    double rad = 1.7 * (1 - t) + 0.6;
                    if (lat > rad) {
                        continue;
                    }
                    double c = 2.6 * Math.pow(1 - t, 1.4) - 0.4; // crest height, highest near the trunk
                    double vh = 0.75 * rad + 0.3;
                    for (int h = -2; h <= 4; h++) {
                        // Fills every block from h = −2 up to the crest plus the vertical
                        // half-height. Near the trunk that is about c = 2.2 and vh = 2.0, so the
                        // root rises to about 4.
                        if (h - c <= vh) {
                            put(level, box, new BlockPos(x, gy + h, z), WOOD);
                        }
                    }
                }
            }
        }
    }

    /** Start, middle and end of a branch's spine in world coordinates, and its leaf radius. */
    private record Branch(double sx, double sy, double sz, double mx, double my, double mz,
                          double ex, double ey, double ez, double leaf) {
    }

    /**
     * Branch {@code k}: leaves the trunk at a hash-varied height and bearing and rises outward.
     */
    private Branch branch(int k, int gy) {
        int cx = city.getX(), cz = city.getZ();
        // Bearings are 45° apart, offset by 10°, with a jitter of −7..+7°.
        double a = Math.toRadians(k * 45 + 10 + (hash(cx, 31 + k, cz) % 15 - 7));
        // The branches leave the trunk in four tiers from 23 to 32 high, cycling with k % 4, plus
        // 0–1 from the hash.
        int hs = 23 + k % 4 * 3 + hash(cx, 41 + k, cz) % 2;
        // The branch starts 1.5 inside the trunk surface so the tube joins without a gap.
        double r0 = trunkR(hs, a) - 1.5;
        double len = 16 + hash(cx, 51 + k, cz) % 4;
        int he = hs + 5 + hash(cx, 61 + k, cz) % 4;
        double ca = Math.cos(a), sa = Math.sin(a);
        double ox = cx + 0.5, oz = cz + 0.5;
        return new Branch(
                ox + r0 * ca, gy + hs + 0.5, oz + r0 * sa,
                ox + 0.55 * len * ca, gy + hs + 2.0, oz + 0.55 * len * sa,
                ox + len * ca, gy + he + 0.5, oz + len * sa,
                7 + hash(cx, 71 + k, cz) % 2);
    }

    private void crown(WorldGenLevel level, BoundingBox box, int gy) {
        double ox = city.getX() + 0.5, oz = city.getZ() + 0.5;
        Branch[] branches = new Branch[BRANCHES];
        for (int k = 0; k < BRANCHES; k++) {
            // Every wood tube is placed before any leaves, because blob fills only air and would
            // otherwise block the branches.
            Branch b = branches[k] = branch(k, gy);
            tube(level, box, b.sx(), b.sy(), b.sz(), b.mx(), b.my(), b.mz(), 2.1, 1.5);
            tube(level, box, b.mx(), b.my(), b.mz(), b.ex(), b.ey(), b.ez(), 1.5, 1.0);
        }
        for (Branch b : branches) {
            // The tuft radius is 7–8 across and 4.5 high.
            blob(level, box, b.ex(), b.ey() + 1.5, b.ez(), b.leaf(), 4.5, b.leaf(), true); // branch tufts
            blob(level, box, b.mx(), b.my() + 2.2, b.mz(), 5.0, 3.2, 5.0, true);           // arc joints
        }
        // The crown: one large blob over the trunk top and four around it.
        blob(level, box, ox, gy + TRUNK_TOP + 3, oz, 11, 7, 11, true);
        for (int k = 0; k < 4; k++) {
            double a = Math.toRadians(45 + 90 * k);
            blob(level, box, ox + 8 * Math.cos(a), gy + TRUNK_TOP - 1, oz + 8 * Math.sin(a), 6.5, 4.0, 6.5, true);
        }
        // Lanterns hung under each branch's leaf tuft at five points.
        for (int k = 0; k < BRANCHES; k++) {
            Branch b = branches[k];
            for (int j = 0; j < 5; j++) {
                // Each branch turns its five lantern bearings by 29° so the lanterns do not line
                // up from branch to branch.
                double la = Math.toRadians(j * 72 + k * 29);
                int lx = (int) Math.floor(b.ex() + 0.5 * b.leaf() * Math.cos(la));
                int lz = (int) Math.floor(b.ez() + 0.5 * b.leaf() * Math.sin(la));
                // The chain length is 2–4, hashed per column.
                hangUnderLeaves(level, box, lx, (int) Math.floor(b.ey() + 1.5), lz, 2 + hash(lx, 5, lz) % 3);
            }
        }
    }

    /** Rasterises a tube from {@code (ax,..)} to {@code (bx,..)} with radius interpolating {@code ra}→{@code rb}. */
    private void tube(WorldGenLevel level, BoundingBox box, double ax, double ay, double az,
                      double bx, double by, double bz, double ra, double rb) {
        // Scans the segment's bounds padded by its larger radius plus 1, clipped to the chunk in
        // XZ only. Y is clipped by put().
        double r = Math.max(ra, rb) + 1;
        int minX = Math.max(box.minX(), (int) Math.floor(Math.min(ax, bx) - r));
        int maxX = Math.min(box.maxX(), (int) Math.ceil(Math.max(ax, bx) + r));
        int minZ = Math.max(box.minZ(), (int) Math.floor(Math.min(az, bz) - r));
        int maxZ = Math.min(box.maxZ(), (int) Math.ceil(Math.max(az, bz) + r));
        int minY = (int) Math.floor(Math.min(ay, by) - r);
        int maxY = (int) Math.ceil(Math.max(ay, by) + r);
        double vx = bx - ax, vy = by - ay, vz = bz - az;
        // The ends must differ, or len2 is 0 and the projection divides by zero. Every call here
        // passes two distinct branch points.
        double len2 = vx * vx + vy * vy + vz * vz;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    double px = x + 0.5 - ax, py = y + 0.5 - ay, pz = z + 0.5 - az;
                    // The nearest point on the segment is clamped to the endpoints, which gives
                    // rounded caps.
                    double t = Math.max(0, Math.min(1, (px * vx + py * vy + pz * vz) / len2));
                    double qx = px - t * vx, qy = py - t * vy, qz = pz - t * vz;
                    // The radius is interpolated linearly along the segment.
                    if (qx * qx + qy * qy + qz * qz <= Math.pow(ra + t * (rb - ra), 2)) {
                        put(level, box, new BlockPos(x, y, z), WOOD);
                    }
                }
            }
        }
    }

    /** A lumpy leaf ellipsoid that only fills air, with optional drips hanging from its underside. */
    private void blob(WorldGenLevel level, BoundingBox box, double cx, double cy, double cz,
                      double rx, double ry, double rz, boolean drips) {
        int minX = Math.max(box.minX(), (int) Math.floor(cx - rx)), maxX = Math.min(box.maxX(), (int) Math.ceil(cx + rx));
        int minZ = Math.max(box.minZ(), (int) Math.floor(cz - rz)), maxZ = Math.min(box.maxZ(), (int) Math.ceil(cz + rz));
        int minY = (int) Math.floor(cy - ry), maxY = (int) Math.ceil(cy + ry);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    double q = sq((x + 0.5 - cx) / rx) + sq((y + 0.5 - cy) / ry) + sq((z + 0.5 - cz) / rz);
                    int h = hash(x, y, z);
                    // The shell threshold is shrunk by up to 20% per block by the hash, so the
                    // edge is lumpy but the same in every chunk.
                    if (q > 1 - 0.2 * h / 1000.0) {
                        continue;
                    }
                    BlockPos p = new BlockPos(x, y, z);
                    // Only air is filled, so trunk, branch and earlier leaves are never
                    // overwritten. Order among blobs therefore does not change the result.
                    if (!box.isInside(p) || !level.getBlockState(p).isAir()) {
                        continue;
                    }
                    put(level, box, p, LEAVES);
                    double below = sq((x + 0.5 - cx) / rx) + sq((y - 0.5 - cy) / ry) + sq((z + 0.5 - cz) / rz);
                    // A drip hangs only from an underside block (the block below lies outside the
                    // ellipsoid), with one chance in 9, and is 1 or 2 long.
                    if (drips && below > 1 && h % 9 == 0) {
                        for (int d = 1; d <= 1 + h % 2; d++) {
                            BlockPos q2 = p.below(d);
                            if (box.isInside(q2) && level.getBlockState(q2).isAir()) {
                                put(level, box, q2, LEAVES);
                            }
                        }
                    }
                }
            }
        }
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Hangs a {@code len}-long chain + lantern under the leaf mass reached at {@code (x, fromY, z)}. */
    private void hangUnderLeaves(WorldGenLevel level, BoundingBox box, int x, int fromY, int z, int len) {
        // Skipped unless the starting column is in this chunk. A column lies wholly in one chunk,
        // so all reads below stay local.
        if (!box.isInside(new BlockPos(x, fromY, z))) {
            return; // outside this chunk
        }
        int low = Integer.MIN_VALUE;
        // Scans down up to 9 blocks for the lowest leaf of the first continuous leaf run it meets.
        for (int y = fromY; y >= fromY - 9; y--) {
            BlockState s = level.getBlockState(new BlockPos(x, y, z));
            if (s.is(Blocks.CHERRY_LEAVES)) {
                low = y;
            } else if (low != Integer.MIN_VALUE) {
                break;
            }
        }
        if (low == Integer.MIN_VALUE) {
            return; // no leaves to hang from
        }
        for (int i = 1; i <= len; i++) {
            // The whole chain and the lantern must fit into open air, or nothing is placed.
            if (!level.getBlockState(new BlockPos(x, low - i, z)).isAir()) {
                return; // the whole chain must hang in open air
            }
        }
        // len − 1 chain blocks, with the lantern as the len-th block.
        for (int i = 1; i < len; i++) {
            put(level, box, new BlockPos(x, low - i, z), Blocks.CHAIN.defaultBlockState());
        }
        put(level, box, new BlockPos(x, low - len, z), lantern(true));
    }

    /** The hall in the hollow trunk base: floor, entrance, furniture and lights. */
    private void hall(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        // Floor: planks with a quartz rim.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The floor disc has the hall's radius. The outer band from 3.2 to 4.5 is the quartz
                // rim.
                if (d <= HALL_R) {
                    put(level, box, at(dx, gy, dz), d > 3.2 ? SMOOTH_QUARTZ : Blocks.CHERRY_PLANKS.defaultBlockState());
                }
            }
        }
        // The entrance passage, three wide, out through the trunk toward +z.
        for (int dz = 4; dz <= 9; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // dz 4..9 cut through the trunk wall toward +z. The paved floor starts at dz 5,
                // because dz 4 is still on the planks.
                if (dz >= 5) {
                    put(level, box, at(dx, gy, dz), SMOOTH_QUARTZ);
                }
                for (int y = gy + 1; y <= gy + 3; y++) {
                    put(level, box, at(dx, y, dz), AIR);
                }
            }
            // The raised middle stops at dz 8 so the outer mouth stays 3 tall.
            if (dz <= 8) {
                put(level, box, at(0, gy + 4, dz), AIR); // one block higher in the middle
            }
        }
        // A chair at the back of the hall.
        FurniturePlacer.seat(level, box, at(0, gy + 1, -4), ModFurniture.ELVEN_CHAIR.get(), Direction.SOUTH);
        // Each side: lantern and treasury chest by the chair, bookshelves, a wall shelf and hanging lanterns.
        for (int side : new int[]{-1, 1}) {
            put(level, box, at(side, gy + 1, -4), lantern(false));
            FurniturePlacer.facing(level, box, at(side * 2, gy + 1, -4), ModFurniture.ELVEN_CHEST.get(),
                    Direction.SOUTH, TREASURY_LOOT, rnd);
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = gy + 1; y <= gy + 2; y++) {
                    put(level, box, at(side * 4, y, dz), ModFurniture.ELVEN_BOOKSHELF.get().defaultBlockState());
                }
            }
            // The shelves face inward from the east and west walls.
            FurniturePlacer.shelf(level, box, at(side * 4, gy + 3, 0), ModFurniture.ELVEN_WALL_SHELF.get(),
                    side > 0 ? Direction.WEST : Direction.EAST,
                    stacks(Items.BOOK, Items.LILY_OF_THE_VALLEY, Items.BOOK));
            for (int dz : new int[]{-2, 2}) {
                put(level, box, at(side * 3, gy + 7, dz), Blocks.CHAIN.defaultBlockState());
                put(level, box, at(side * 3, gy + 6, dz), lantern(true));
            }
        }
        // Cubby shelves either side of the entrance.
        FurniturePlacer.shelf(level, box, at(-3, gy + 1, 3), ModFurniture.ELVEN_CUBBY_SHELF.get(),
                Direction.NORTH, stacks(Items.EMERALD, Items.BOOK, ModItems.MANA_POTION.get(),
                        Items.AMETHYST_SHARD, Items.HONEY_BOTTLE, Items.CHERRY_SAPLING));
        FurniturePlacer.shelf(level, box, at(3, gy + 1, 3), ModFurniture.ELVEN_CUBBY_SHELF.get(),
                Direction.NORTH, stacks(Items.BOOK, Items.WRITABLE_BOOK, Items.LAPIS_LAZULI,
                        Items.FEATHER, Items.INK_SAC, Items.PAPER));
        // Froglights set into the shaft wall.
        for (int h : new int[]{10, 14, 18}) {
            for (int[] c : new int[][]{{2, 2}, {-2, 2}, {2, -2}, {-2, -2}}) {
                put(level, box, at(c[0], gy + h, c[1]), Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState());
            }
        }
    }

    /**
     * The spiral stair: a stripped post with slabs winding around it up to a landing at deck
     * height, and a walkway from the landing out through the trunk wall.
     */
    private void spiral(WorldGenLevel level, BoundingBox box, int gy) {
        // The post runs from 1 to DECK and carries the landing at DECK.
        for (int h = 1; h <= DECK; h++) {
            put(level, box, at(0, gy + h, 0), Blocks.STRIPPED_CHERRY_LOG.defaultBlockState());
        }
        for (int i = 0; i < STEPS; i++) {
            // Step i sits in cell i % 8 at height gy + 1 + i / 2, and alternates between bottom
            // and top slabs. Steps 0 and 1 make one block of rise, so 37 steps climb 18.5 blocks.
            int[] c = SPIRAL[i % 8];
            // Two steps per block of height: a bottom slab, then a top slab in the next cell.
            put(level, box, at(c[0], gy + 1 + i / 2, c[1]),
                    slab(Blocks.CHERRY_SLAB, i % 2 == 0 ? SlabType.BOTTOM : SlabType.TOP));
        }
        // The landing: top slabs around the post, leaving the stairwell cells open.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Within a radius of 2.5 around the post, leaving out the post itself.
                if (dx * dx + dz * dz > 6.25 || (dx == 0 && dz == 0)) {
                    continue;
                }
                boolean stairwell = false;
                // The stairwell cells 0–4 and 7 stay open so the last steps come through. Cells 5
                // and 6 are floored.
                for (int k : STAIRWELL) {
                    stairwell |= SPIRAL[k][0] == dx && SPIRAL[k][1] == dz;
                }
                if (!stairwell) {
                    put(level, box, at(dx, gy + DECK, dz), slab(Blocks.CHERRY_SLAB, SlabType.TOP));
                }
            }
        }
        // The walkway runs toward −x from the landing through the shaft lining, to the point where
        // the deck starts outside the trunk.
        for (int dx = -6; dx <= -3; dx++) {
            put(level, box, at(dx, gy + DECK, 0), Blocks.CHERRY_PLANKS.defaultBlockState());
            for (int h = 1; h <= 3; h++) {
                put(level, box, at(dx, gy + DECK + h, 0), AIR);
            }
        }
        // A lantern hanging in the shaft.
        put(level, box, at(0, gy + SHAFT_TOP, 2), lantern(true));
    }

    /** The rail ring at the deck's edge. */
    private static boolean rail(int dx, int dz) {
        double d = Math.sqrt(dx * dx + dz * dz);
        // The ring band from 9.5 to 10.5. Each fence connects to the neighbour cells that are also
        // on the ring.
        return d > DECK_R - 1 && d <= DECK_R;
    }

    /** The deck ring around the trunk, with rail, braces and lanterns. */
    private void deck(WorldGenLevel level, BoundingBox box, int gy, int x0, int x1, int z0, int z1) {
        int cx = city.getX(), cz = city.getZ();
        int y = gy + DECK;
        for (int x = Math.max(x0, cx - 11); x <= Math.min(x1, cx + 11); x++) {
            for (int z = Math.max(z0, cz - 11); z <= Math.min(z1, cz + 11); z++) {
                int dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells inside the trunk at deck height are skipped, so the deck does not cut into
                // the wood.
                if (d > DECK_R || d <= trunkR(DECK, Math.atan2(dz, dx))) {
                    continue; // outside the deck or inside the trunk
                }
                put(level, box, new BlockPos(x, y, z), Blocks.CHERRY_PLANKS.defaultBlockState());
                if (rail(dx, dz)) {
                    put(level, box, new BlockPos(x, y + 1, z), Blocks.CHERRY_FENCE.defaultBlockState()
                            .setValue(CrossCollisionBlock.NORTH, rail(dx, dz - 1))
                            .setValue(CrossCollisionBlock.SOUTH, rail(dx, dz + 1))
                            .setValue(CrossCollisionBlock.EAST, rail(dx + 1, dz))
                            .setValue(CrossCollisionBlock.WEST, rail(dx - 1, dz)));
                }
            }
        }
        // Eight braces rising from the trunk up under the deck.
        for (int k = 0; k < BRANCHES; k++) {
            double a = Math.toRadians(45 * k);
            double ca = Math.cos(a), sa = Math.sin(a);
            // Braces run from just inside the trunk at 6 below the deck out to radius 9. They rise
            // over 15 points from 13 to about 18.5, stopping under the deck at 19.
            double r0 = trunkR(DECK - 6, a) - 0.5;
            for (int i = 0; i <= 14; i++) {
                double t = i / 14.0;
                double r = r0 + t * (9.0 - r0);
                put(level, box, at((int) Math.round(r * ca), gy + 13 + (int) Math.round(t * 5.5), (int) Math.round(r * sa)),
                        WOOD);
            }
            // Between the braces: a lantern hung under the deck and one on the rail.
            double b = Math.toRadians(22.5 + 45 * k);
            int lx = (int) Math.round(8 * Math.cos(b)), lz = (int) Math.round(8 * Math.sin(b));
            put(level, box, at(lx, y - 1, lz), Blocks.CHAIN.defaultBlockState());
            put(level, box, at(lx, y - 2, lz), lantern(true));
            int rx = (int) Math.round(10 * Math.cos(b)), rz = (int) Math.round(10 * Math.sin(b));
            // The rail lantern is placed only when the rounded point lands on the ring, so there
            // are no floating lanterns.
            if (rail(rx, rz)) {
                put(level, box, at(rx, y + 2, rz), lantern(false));
            }
        }
    }

    /** A 4-tall post: quartz pillar, two fences and a lantern on top. */
    private void lampPost(WorldGenLevel level, BoundingBox box, BlockPos base) {
        put(level, box, base, Blocks.QUARTZ_PILLAR.defaultBlockState());
        put(level, box, base.above(), Blocks.CHERRY_FENCE.defaultBlockState());
        put(level, box, base.above(2), Blocks.CHERRY_FENCE.defaultBlockState());
        put(level, box, base.above(3), lantern(false));
    }

    /** The chief, six archers, two druids, two mages and four civilians around the tree. */
    private void treeFolk(WorldGenLevel level, BoundingBox box, int gy) {
        BlockPos chief = at(0, gy + 1, -3);
        if (box.isInside(chief)) {
            // The chief uses a 50/50 lineage hash with salt 777, which does not follow lineage().
            ElfChiefEntity.spawn(level, chief, 0, hash(city.getX(), 777, city.getZ()) < 500
                    ? SubRace.WOOD_ELF : SubRace.DARK_ELF);
        }
        int salt = 0;
        // Four archers on the deck.
        for (int[] c : new int[][]{{5, 5}, {-5, 5}, {5, -5}, {-5, -5}}) {
            // Each elf gets a distinct salt so lineages vary within the group.
            elf(level, box, at(c[0], gy + DECK + 1, c[1]), ElfEntity.Role.ARCHER, 3, salt++);
        }
        // Two archers at the hall entrance.
        for (int side : new int[]{-1, 1}) {
            elf(level, box, at(side * 2, gy + 1, 11), ElfEntity.Role.ARCHER, 6, salt++);
        }
        // Druids and mages about the plaza.
        elf(level, box, at(0, gy + 1, -14), ElfEntity.Role.DRUID, 16, salt++);
        elf(level, box, at(14, gy + 1, 0), ElfEntity.Role.DRUID, 16, salt++);
        elf(level, box, at(-14, gy + 1, 0), ElfEntity.Role.MAGE, 18, salt++);
        elf(level, box, at(0, gy + 1, 17), ElfEntity.Role.MAGE, 18, salt++);
        // Civilians about the plaza.
        for (int[] c : new int[][]{{19, 8}, {-19, -8}, {8, -19}, {-8, 19}}) {
            elf(level, box, at(c[0], gy + 1, c[1]), ElfEntity.Role.CIVILIAN, 22, salt++);
        }
    }

    // ═══════════════════════════════════════ THE SHELL ═══════════════════════════════════════

    /**
     * Shared site work: clears and grades the footprint into a paved plinth (round or square) with
     * grass and petals around it, and with a forecourt a quartz path and two lamp posts before the door.
     */
    private void site(WorldGenLevel level, BoundingBox box, int gy, int top, double plinth, boolean square,
                      boolean forecourt) {
        for (int u = -HALF; u <= HALF; u++) {
            // With a forecourt the scan reaches one row further out, to v = −7, which is the row
            // bounds() added.
            for (int v = forecourt ? -(HALF + 1) : -HALF; v <= HALF; v++) {
                BlockPos g = pos(u, gy, v);
                // Checked before clearing, so columns outside this chunk are skipped whole.
                if (!box.isInside(g)) {
                    continue;
                }
                clearAbove(level, box, g, top);
                boolean path = v == -(HALF + 1) && Math.abs(u) <= 1;
                // The path row is paved only at |u| ≤ 1. A plinth of −1 (gardens, ranges) makes
                // every other cell unpaved grass.
                boolean paved = path || v >= -HALF
                        && (square ? Math.max(Math.abs(u), Math.abs(v)) <= plinth : Math.sqrt(u * u + v * v) < plinth);
                foundation(level, box, g, paved ? Blocks.STONE.defaultBlockState() : Blocks.DIRT.defaultBlockState());
                put(level, box, g, path ? SMOOTH_QUARTZ
                        : paved ? Blocks.POLISHED_DIORITE.defaultBlockState() : GRASS);
                int h = hash(g.getX(), gy + 1, g.getZ());
                // 23% of the grass gets petals.
                if (!paved && h < 230) {
                    put(level, box, g.above(), petals(h));
                }
            }
        }
        if (forecourt) {
            lampPostLocal(level, box, -2, gy, -(HALF + 1));
            lampPostLocal(level, box, 2, gy, -(HALF + 1));
        }
    }

    /** {@link #lampPost} at piece-local coordinates. */
    private void lampPostLocal(WorldGenLevel level, BoundingBox box, int u, int gy, int v) {
        lampPost(level, box, pos(u, gy + 1, v));
    }

    /** One wall block at an anchor-frame position: mostly smooth quartz, some quartz bricks. */
    private BlockState wall(int u, int y, int v) {
        BlockPos p = pos(u, y, v);
        return hash(p.getX(), y, p.getZ()) < 150 ? QUARTZ_BRICKS : SMOOTH_QUARTZ;
    }

    /**
     * Round walls of radius {@code r}: floor inside, a quartz wall with gold bands at the given
     * heights and at the top, and a slab eave just outside.
     */
    private void roundWalls(WorldGenLevel level, BoundingBox box, int gy, int r, int top, BlockState floor, int... bands) {
        for (int u = -r - 1; u <= r + 1; u++) {
            for (int v = -r - 1; v <= r + 1; v++) {
                double d = Math.sqrt(u * u + v * v);
                // Inside r − 0.5 is floor, up to r + 0.5 is wall, and up to r + 1.5 is eave. With
                // r = 5 the wall sits at radius 4.5–5.5.
                if (d < r - 0.5) {
                    set(level, box, u, gy, v, floor);
                } else if (d < r + 0.5) {
                    set(level, box, u, gy, v, QUARTZ_BRICKS); // plinth band under every wall
                    for (int y = gy + 1; y <= top; y++) {
                        boolean band = y == top;
                        for (int b : bands) {
                            band |= y == b;
                        }
                        set(level, box, u, y, v, band ? GOLD : wall(u, y, v));
                    }
                } else if (d < r + 1.5) {
                    set(level, box, u, top, v, slab(Blocks.SMOOTH_QUARTZ_SLAB, SlabType.TOP)); // the eave shelf
                }
            }
        }
    }

    /** Glass window columns from {@code y0} to {@code y1} in the wall cell nearest each given bearing. */
    private void roundWindows(WorldGenLevel level, BoundingBox box, int r, int y0, int y1, int... degrees) {
        for (int deg : degrees) {
            double a = Math.toRadians(deg);
            double su = Math.sin(a), sv = Math.cos(a);
            int bu = 0, bv = r;
            // Picks the wall cell whose direction is closest to the bearing. u goes with sin and v
            // with cos, so 0° is the back (+v, into the building) and 180° is the door wall.
            double best = -2;
            for (int u = -r; u <= r; u++) {
                for (int v = -r; v <= r; v++) {
                    double d = Math.sqrt(u * u + v * v);
                    if (d < r - 0.5 || d >= r + 0.5) {
                        continue;
                    }
                    // A cosine dot in the range −1..1. best starts below that range so the first
                    // wall cell always wins.
                    double dot = (u * su + v * sv) / d;
                    if (dot > best) {
                        best = dot;
                        bu = u;
                        bv = v;
                    }
                }
            }
            for (int y = y0; y <= y1; y++) {
                set(level, box, bu, y, bv, Blocks.GLASS.defaultBlockState());
            }
        }
    }

    /** The cherry door (facing out), lower at {@code gy+1}, a gold block over it. */
    private void door(WorldGenLevel level, BoundingBox box, int gy, int v) {
        // Faces out(), with the two halves placed explicitly because only set() is used, not a
        // block-placement routine.
        BlockState d = Blocks.CHERRY_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out());
        set(level, box, 0, gy + 1, v, d.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        set(level, box, 0, gy + 2, v, d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        set(level, box, 0, gy + 3, v, GOLD);
    }

    /** Dome radius at layer {@code t} of {@code h}: rounded, narrowing to a point at the top. */
    private static double domeR(double r, int h, int t) {
        double s = t / (double) h;
        // The smaller of a quarter circle and a straight taper, so the dome ends in a point. With
        // t = h, s = 1 and the radius is 0.
        return r * Math.min(Math.sqrt(Math.max(0, 1 - s * s)), (1 - s) / 0.45);
    }

    /**
     * A cone or dome roof: copper shell, hollow inside, with a froglight under an end rod on top.
     */
    private void roof(WorldGenLevel level, BoundingBox box, int baseY, double r, int h, boolean cone) {
        // ext covers the widest ring.
        int ext = (int) Math.ceil(r + 0.5);
        for (int t = 0; t <= h; t++) {
            double rt = cone ? r * (1 - (double) t / h) : domeR(r, h, t);
            double rn = t < h ? (cone ? r * (1 - (double) (t + 1) / h) : domeR(r, h, t + 1)) : -1;
            for (int u = -ext; u <= ext; u++) {
                for (int v = -ext; v <= ext; v++) {
                    double d = Math.sqrt(u * u + v * v);
                    if (d > rt + 0.5) {
                        continue;
                    }
                    // A block is shell when it is on the outer edge of this layer, on the top
                    // layer, or outside the next layer's footprint, so the underside of each step
                    // is closed.
                    boolean shell = d > rt - 0.5 || t == h || d > rn + 0.5;
                    set(level, box, u, baseY + t, v, shell ? COPPER : AIR);
                }
            }
        }
        set(level, box, 0, baseY + h + 1, 0, Blocks.OCHRE_FROGLIGHT.defaultBlockState());
        set(level, box, 0, baseY + h + 2, 0, Blocks.END_ROD.defaultBlockState());
    }

    /** A hung lantern: chain from {@code fromY} down to a lantern at {@code lanternY}. */
    private void hang(WorldGenLevel level, BoundingBox box, int u, int v, int fromY, int lanternY) {
        // Chain from fromY down to just above the lantern. With fromY ≤ lanternY only the lantern
        // is placed.
        for (int y = fromY; y > lanternY; y--) {
            set(level, box, u, y, v, Blocks.CHAIN.defaultBlockState());
        }
        set(level, box, u, lanternY, v, lantern(true));
    }

    /** An 11×11 square hall with log corners, windows, a door and a stepped copper roof. */
    private void squareHall(WorldGenLevel level, BoundingBox box, int gy, BlockState floor) {
        int top = gy + 6;
        for (int u = -5; u <= 5; u++) {
            for (int v = -5; v <= 5; v++) {
                // Walls at |u| or |v| = 5, with stripped logs at the four corners.
                boolean wu = Math.abs(u) == 5, wv = Math.abs(v) == 5;
                if (!(wu || wv)) {
                    set(level, box, u, gy, v, floor);
                } else {
                    set(level, box, u, gy, v, QUARTZ_BRICKS);
                    for (int y = gy + 1; y <= top; y++) {
                        set(level, box, u, y, v, wu && wv ? Blocks.STRIPPED_CHERRY_LOG.defaultBlockState()
                                : y == top ? GOLD : wall(u, y, v));
                    }
                }
            }
        }
        for (int y = gy + 2; y <= gy + 4; y++) {
            for (int s : new int[]{-1, 1}) {
                for (int v : new int[]{-2, 2}) {
                    set(level, box, s * 5, y, v, Blocks.GLASS.defaultBlockState());
                }
                set(level, box, s * 3, y, 5, Blocks.GLASS.defaultBlockState());
                set(level, box, s * 3, y, -5, Blocks.GLASS.defaultBlockState());
            }
        }
        // The door at v = −5, in the wall facing the forecourt.
        door(level, box, gy, -5);
        // Stepped copper roof: shrinking rings of stairs with solid corners, up to a single block.
        Block st = Blocks.WAXED_WEATHERED_CUT_COPPER_STAIRS;
        int base = top + 1;
        // The roof has six rings of stairs, from radius 6 down to 1, with a single block at the
        // top. Stairs face outward from each edge (u = +h faces left()), so they slope down on
        // every side.
        for (int t = 0; t <= 6; t++) {
            int h = 6 - t, y = base + t;
            if (h == 0) {
                set(level, box, 0, y, 0, COPPER);
                break;
            }
            for (int u = -h; u <= h; u++) {
                for (int v = -h; v <= h; v++) {
                    if (Math.max(Math.abs(u), Math.abs(v)) != h) {
                        continue;
                    }
                    BlockState s = Math.abs(u) == h && Math.abs(v) == h ? COPPER
                            : u == h ? stairs(st, left()) : u == -h ? stairs(st, right())
                            : v == h ? stairs(st, out()) : stairs(st, in);
                    set(level, box, u, y, v, s);
                }
            }
        }
        set(level, box, 0, base + 7, 0, Blocks.OCHRE_FROGLIGHT.defaultBlockState());
        set(level, box, 0, base + 8, 0, Blocks.END_ROD.defaultBlockState());
        for (int[] c : new int[][]{{2, 2}, {-2, 2}, {2, -2}, {-2, -2}}) {
            // Chains run from the third roof step down to gy + 5.
            hang(level, box, c[0], c[1], base + 3, gy + 5);
        }
    }

    private void merchant(WorldGenLevel level, BoundingBox box, int u, int y, int v, MerchantType type) {
        BlockPos p = pos(u, y, v);
        if (box.isInside(p)) {
            // Merchants always use lineage salt 1.
            ElfMerchantEntity.spawn(level, p, type, 4, lineage(1));
        }
    }

    /** An elf at {@code (u, y, v)} in the piece frame. */
    private void elfAt(WorldGenLevel level, BoundingBox box, int u, int y, int v,
                       ElfEntity.Role role, int radius, int salt) {
        elf(level, box, pos(u, y, v), role, radius, salt);
    }

    // ═══════════════════════════════════ THE ARCANE TOWER ═══════════════════════════════════

    private void arcanist(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        int r = 5, top = gy + 16, h6 = gy + 6, h11 = gy + 11;
        site(level, box, gy, gy + height(Kind.ARCANIST), 6.5, false, true);
        roundWalls(level, box, gy, r, top, Blocks.CHERRY_PLANKS.defaultBlockState(), h6, h11);
        // Upper floors, with a gap for the ladder.
        BlockState planks = Blocks.CHERRY_PLANKS.defaultBlockState();
        for (int u = -4; u <= 4; u++) {
            for (int v = -4; v <= 4; v++) {
                // Floors at 6 and 11 fill the inside of the walls but leave (0, 4) open for the
                // ladder.
                if (u * u + v * v >= (r - 0.5) * (r - 0.5) || (u == 0 && v == 4)) {
                    continue;
                }
                set(level, box, u, h6, v, planks);
                set(level, box, u, h11, v, planks);
            }
        }
        // A ladder from 1 to 15 along the back wall, facing away from that wall into the room.
        for (int y = gy + 1; y <= gy + 15; y++) {
            set(level, box, 0, y, 4, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, out()));
        }
        // Windows at 135° and 225°, flanking the door side.
        roundWindows(level, box, r, gy + 2, gy + 4, 135, 225);  // ground: the two door-flanking slits
        roundWindows(level, box, r, gy + 7, gy + 9, 45, 135, 225, 315);
        roundWindows(level, box, r, gy + 12, gy + 14, 0, 60, 120, 180, 240, 300);
        door(level, box, gy, -r);
        // The cone roof sits on the gold rim at top + 1 and is 11 tall. That is 28 above gy,
        // within the ARCANIST height of 31 with the froglight and rod on top.
        roof(level, box, top + 1, 5.5, 11, true);

        // Ground floor: bookshelves, shelves, a lectern and two lanterns.
        Block bookshelf = ModFurniture.ELVEN_BOOKSHELF.get();
        for (int[] c : new int[][]{{-3, 2}, {-3, 3}, {3, 2}, {3, 3}}) {
            for (int y = gy + 1; y <= gy + 2; y++) {
                set(level, box, c[0], y, c[1], bookshelf.defaultBlockState());
            }
        }
        FurniturePlacer.shelf(level, box, pos(-4, gy + 2, 0), ModFurniture.ELVEN_WALL_SHELF.get(),
                right(), stacks(ModItems.BLANK_SCROLL.get(), Items.BOOK, Items.WRITABLE_BOOK));
        FurniturePlacer.shelf(level, box, pos(4, gy + 1, 0), ModFurniture.ELVEN_CUBBY_SHELF.get(),
                left(), stacks(ModItems.BLANK_SCROLL.get(), Items.LAPIS_LAZULI, Items.BOOK,
                        Items.AMETHYST_SHARD, Items.GLOW_INK_SAC, Items.EXPERIENCE_BOTTLE));
        set(level, box, -2, gy + 1, -3,
                Blocks.LECTERN.defaultBlockState().setValue(LecternBlock.FACING, right()));
        for (int s : new int[]{-1, 1}) {
            set(level, box, s * 2, gy + 5, -2, lantern(true));
        }

        // Second floor: enchanting table ringed with bookshelves.
        set(level, box, 0, gy + 7, 0, Blocks.ENCHANTING_TABLE.defaultBlockState());
        for (int u = -2; u <= 2; u++) {
            for (int v = -2; v <= 2; v++) {
                // A bookshelf ring at Chebyshev radius 2, with a gap at (0, 2) toward the ladder.
                if (Math.max(Math.abs(u), Math.abs(v)) == 2 && !(u == 0 && v == 2)) {
                    set(level, box, u, gy + 7, v, bookshelf.defaultBlockState());
                    set(level, box, u, gy + 8, v, bookshelf.defaultBlockState());
                }
            }
        }
        for (int s : new int[]{-1, 1}) {
            set(level, box, s * 3, gy + 10, -2, lantern(true));
        }

        // Top floor: table and chairs, bed, chest and shelf.
        FurniturePlacer.tableRun(level, box, pos(-1, h11 + 1, -1), right(), 2,
                ModFurniture.ELVEN_TABLE.get());
        for (int u : new int[]{-1, 0}) {
            FurniturePlacer.seat(level, box, pos(u, h11 + 1, -2), ModFurniture.ELVEN_CHAIR.get(), in);
        }
        FurniturePlacer.bed(level, box, pos(3, h11 + 1, 0), ModFurniture.ELVEN_BED.get(), in);
        FurniturePlacer.facing(level, box, pos(-3, h11 + 1, 1), ModFurniture.ELVEN_CHEST.get(),
                right(), LIBRARY_LOOT, rnd);
        FurniturePlacer.shelf(level, box, pos(2, h11 + 1, -3), ModFurniture.ELVEN_CUBBY_SHELF.get(),
                in, stacks(ModItems.MANA_POTION.get(), ModItems.GREATER_MANA_POTION.get(), Items.BOOK,
                        ModItems.BLANK_SCROLL.get(), Items.AMETHYST_SHARD, Items.LAPIS_LAZULI));
        hang(level, box, 0, 0, top + 11, h11 + 4);

        merchant(level, box, 0, gy + 1, -1, MerchantType.ELF_ARCANIST);
        // On the forecourt, one row past the door.
        elfAt(level, box, 1, gy + 1, -(HALF + 1), ElfEntity.Role.MAGE, 12, 2); // on the forecourt
    }

    // ═════════════════════════════════ THE ALCHEMIST'S TOWER ═════════════════════════════════

    private void alchemist(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        int r = 6, top = gy + 7;
        site(level, box, gy, gy + height(Kind.ALCHEMIST), 7.0, false, true);
        roundWalls(level, box, gy, r, top, Blocks.CHERRY_PLANKS.defaultBlockState());
        for (int u = -1; u <= 1; u++) {
            for (int v = -1; v <= 1; v++) {
                set(level, box, u, gy, v, SMOOTH_QUARTZ); // quartz floor in the centre
            }
        }
        roundWindows(level, box, r, gy + 2, gy + 5, 60, 120, 240, 300);
        door(level, box, gy, -r);
        // The dome is 8 tall on top of top + 1. That brings it to gy + 16, and the froglight and
        // rod reach gy + 18, within the ALCHEMIST height of 19.
        roof(level, box, top + 1, 6.0, 8, false);

        // Potion shelves on the back wall.
        Block cubby = ModFurniture.ELVEN_CUBBY_SHELF.get();
        FurniturePlacer.shelf(level, box, pos(-1, gy + 1, 5), cubby, out(),
                potion(Potions.HEALING), potion(Potions.REGENERATION), potion(Potions.SWIFTNESS),
                potion(Potions.NIGHT_VISION), potion(Potions.FIRE_RESISTANCE), potion(Potions.WATER_BREATHING));
        FurniturePlacer.shelf(level, box, pos(0, gy + 1, 5), cubby, out(),
                potion(Potions.STRENGTH), potion(Potions.LEAPING), potion(Potions.INVISIBILITY),
                potion(Potions.SLOW_FALLING), new ItemStack(Items.GLASS_BOTTLE), new ItemStack(Items.NETHER_WART));
        FurniturePlacer.shelf(level, box, pos(1, gy + 1, 5), cubby, out(),
                stacks(ModItems.MANA_POTION.get(), ModItems.GREATER_MANA_POTION.get(),
                        Items.GLISTERING_MELON_SLICE, Items.GOLDEN_CARROT, Items.SUGAR, Items.GLOWSTONE_DUST));
        // On each side: a table with a brewing stand, a cauldron and a lantern.
        for (int s : new int[]{-1, 1}) {
            FurniturePlacer.tableRun(level, box, pos(s * 3, gy + 1, -3), right(), 1,
                    ModFurniture.ELVEN_TABLE.get());
            set(level, box, s * 3, gy + 2, -3, Blocks.BREWING_STAND.defaultBlockState());
            set(level, box, s * 5, gy + 1, 0,
                    Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
            set(level, box, s * 4, gy + 1, -3, lantern(false));
        }
        // The work table with its brewing stand and chair, and the chest.
        FurniturePlacer.tableRun(level, box, pos(-1, gy + 1, 2), right(), 3,
                ModFurniture.ELVEN_TABLE.get());
        set(level, box, 0, gy + 2, 2, Blocks.BREWING_STAND.defaultBlockState());
        FurniturePlacer.seat(level, box, pos(0, gy + 1, 3), ModFurniture.ELVEN_CHAIR.get(), out());
        FurniturePlacer.facing(level, box, pos(-4, gy + 1, 3), ModFurniture.ELVEN_CHEST.get(),
                right(), ALCHEMY_LOOT, rnd);
        // A wall shelf and potted plants.
        FurniturePlacer.shelf(level, box, pos(3, gy + 3, 4), ModFurniture.ELVEN_WALL_SHELF.get(),
                out(), stacks(Items.GLASS_BOTTLE, Items.NETHER_WART, Items.GLOWSTONE_DUST));
        set(level, box, -2, gy + 1, 4, Blocks.POTTED_FLOWERING_AZALEA.defaultBlockState());
        set(level, box, 2, gy + 1, 4, Blocks.POTTED_ALLIUM.defaultBlockState());
        // Hangs from the dome's top at top + 8, which is the shell layer.
        hang(level, box, 0, 0, top + 8, gy + 6);

        merchant(level, box, 0, gy + 1, -2, MerchantType.ELF_ALCHEMIST);
        elfAt(level, box, -1, gy + 1, -(HALF + 1), ElfEntity.Role.DRUID, 12, 3);
    }

    // ══════════════════════════════════════ THE SMITHY ══════════════════════════════════════

    private void smith(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + height(Kind.SMITH), 6.0, true, true);
        squareHall(level, box, gy, Blocks.POLISHED_DIORITE.defaultBlockState());
        // Workshop: anvil, smithing table, two blast furnaces, cauldron and grindstone.
        set(level, box, -2, gy + 1, 1, Blocks.ANVIL.defaultBlockState().setValue(AnvilBlock.FACING, right()));
        set(level, box, 2, gy + 1, 1, Blocks.SMITHING_TABLE.defaultBlockState());
        for (int u : new int[]{-4, -3}) {
            set(level, box, u, gy + 1, 4,
                    Blocks.BLAST_FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, out()));
        }
        set(level, box, -4, gy + 1, 2,
                Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        set(level, box, 3, gy + 1, 3, Blocks.GRINDSTONE.defaultBlockState()
                .setValue(GrindstoneBlock.FACE, AttachFace.FLOOR).setValue(GrindstoneBlock.FACING, left()));
        // Armory chest and shelves.
        FurniturePlacer.facing(level, box, pos(4, gy + 1, 4), ModFurniture.ELVEN_CHEST.get(),
                out(), ARMORY_LOOT, rnd);
        Block wallShelf = ModFurniture.ELVEN_WALL_SHELF.get();
        Block cubby = ModFurniture.ELVEN_CUBBY_SHELF.get();
        FurniturePlacer.shelf(level, box, pos(0, gy + 3, 4), wallShelf, out(),
                stacks(Items.AMETHYST_SHARD, Items.IRON_INGOT, Items.GOLD_NUGGET));
        FurniturePlacer.shelf(level, box, pos(1, gy + 3, 4), wallShelf, out(),
                stacks(Items.BOW, Items.ARROW, Items.SHEARS));
        FurniturePlacer.shelf(level, box, pos(4, gy + 1, -2), cubby, left(),
                stacks(Items.IRON_SWORD, Items.BOW, Items.ARROW, Items.SHEARS, Items.IRON_AXE, Items.IRON_INGOT));
        FurniturePlacer.shelf(level, box, pos(4, gy + 1, -1), cubby, left(),
                stacks(Items.ARROW, Items.STRING, Items.FEATHER, Items.FLINT, Items.IRON_NUGGET, Items.LEATHER));

        merchant(level, box, 0, gy + 1, -1, MerchantType.ELF_SMITH);
    }

    // ══════════════════════════════════════ THE BARRACKS ══════════════════════════════════════

    private void barracks(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + height(Kind.BARRACKS), 6.0, true, true);
        squareHall(level, box, gy, Blocks.CHERRY_PLANKS.defaultBlockState());
        // Two beds along each side wall.
        Block bed = ModFurniture.ELVEN_BED.get();
        // Beds at v = −2 and v = 1 along each side.
        for (int v : new int[]{-2, 1}) {
            FurniturePlacer.bed(level, box, pos(-3, gy + 1, v), bed, left());
            FurniturePlacer.bed(level, box, pos(3, gy + 1, v), bed, right());
        }
        // On each side: an armory chest, a chair and a wall shelf.
        for (int s : new int[]{-1, 1}) {
            FurniturePlacer.facing(level, box, pos(s * 4, gy + 1, 4), ModFurniture.ELVEN_CHEST.get(),
                    out(), ARMORY_LOOT, rnd);
            FurniturePlacer.seat(level, box, pos(s, gy + 1, 2), ModFurniture.ELVEN_CHAIR.get(), in);
            FurniturePlacer.shelf(level, box, pos(s, gy + 3, 4), ModFurniture.ELVEN_WALL_SHELF.get(),
                    out(), s < 0 ? stacks(Items.BOW, Items.ARROW, Items.ARROW)
                            : stacks(Items.ARROW, Items.SPECTRAL_ARROW, Items.BOW));
        }
        FurniturePlacer.tableRun(level, box, pos(-1, gy + 1, 3), right(), 3,
                ModFurniture.ELVEN_TABLE.get());
        int salt = 10;
        for (int[] c : new int[][]{{0, -2}, {-2, 0}, {2, 0}}) {
            elfAt(level, box, c[0], gy + 1, c[1], ElfEntity.Role.ARCHER, 16, salt++);
        }
        // A mage among the archers.
        elfAt(level, box, 0, gy + 1, 0, ElfEntity.Role.MAGE, 16, salt);
    }

    // ══════════════════════════════════════════ A HOUSE ══════════════════════════════════════

    private void house(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        int r = 5, top = gy + 7;
        // Odd-indexed houses are couples, with a second bed, bed spacing changed, and a second
        // elf.
        boolean couple = index % 2 == 1;
        site(level, box, gy, gy + height(Kind.HOUSE), 6.5, false, true);
        roundWalls(level, box, gy, r, top, Blocks.CHERRY_PLANKS.defaultBlockState());
        // The bearings leave out 180°, so the door wall has no window.
        roundWindows(level, box, r, gy + 2, gy + 5, 45, 90, 135, 225, 270, 315); // sides and rear; door wall blank
        door(level, box, gy, -r);
        roof(level, box, top + 1, 5.0, 6, false);

        // One bed, a second one for a couple, and the chest.
        Block bed = ModFurniture.ELVEN_BED.get();
        FurniturePlacer.bed(level, box, pos(-3, gy + 1, 1), bed, in);
        if (couple) {
            FurniturePlacer.bed(level, box, pos(3, gy + 1, 1), bed, in);
        }
        FurniturePlacer.facing(level, box, pos(-3, gy + 1, -2), ModFurniture.ELVEN_CHEST.get(),
                right(), HOUSE_LOOT, rnd);
        // Bookshelves on the back wall.
        for (int u = -1; u <= 1; u++) {
            for (int y = gy + 1; y <= gy + 2; y++) {
                set(level, box, u, y, 4, ModFurniture.ELVEN_BOOKSHELF.get().defaultBlockState());
            }
        }
        FurniturePlacer.shelf(level, box, pos(-4, gy + 3, -2), ModFurniture.ELVEN_WALL_SHELF.get(),
                right(), stacks(Items.BOOK, Items.LILY_OF_THE_VALLEY, Items.HONEY_BOTTLE));
        // A table with a chair; a single elf gets more seats and a cubby shelf instead of the second bed.
        if (couple) {
            FurniturePlacer.tableRun(level, box, pos(2, gy + 1, -2), right(), 1,
                    ModFurniture.ELVEN_TABLE.get());
            FurniturePlacer.seat(level, box, pos(1, gy + 1, -2), ModFurniture.ELVEN_CHAIR.get(), right());
            set(level, box, 2, gy + 2, -2, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
        } else {
            FurniturePlacer.tableRun(level, box, pos(2, gy + 1, 1), right(), 1,
                    ModFurniture.ELVEN_TABLE.get());
            FurniturePlacer.seat(level, box, pos(2, gy + 1, 0), ModFurniture.ELVEN_CHAIR.get(), in);
            FurniturePlacer.seat(level, box, pos(3, gy + 1, 1), ModFurniture.ELVEN_CHAIR.get(), left());
            set(level, box, 2, gy + 2, 1, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
            FurniturePlacer.shelf(level, box, pos(4, gy + 1, -1), ModFurniture.ELVEN_CUBBY_SHELF.get(),
                    left(), stacks(Items.APPLE, Items.SWEET_BERRIES, Items.BREAD, Items.PAPER,
                            Items.STRING, Items.ARROW));
        }
        hang(level, box, 0, 0, top + 6, gy + 6);

        elfAt(level, box, 1, gy + 1, -2, ElfEntity.Role.CIVILIAN, 10, 20);
        if (couple) {
            elfAt(level, box, -1, gy + 1, 0, ElfEntity.Role.CIVILIAN, 10, 21);
        }
    }

    // ════════════════════════════════════════ A GARDEN ════════════════════════════════════════

    private void garden(WorldGenLevel level, BoundingBox box, int gy) {
        // A plinth of −1 with no forecourt gives a grass footprint with petals and no paving.
        site(level, box, gy, gy + 8, -1, false, false);
        for (int u = -HALF; u <= HALF; u++) {
            for (int v = -HALF; v <= HALF; v++) {
                double d = Math.sqrt(u * u + v * v);
                BlockPos g = pos(u, gy, v);
                // The hash uses gy + 7 as its y, which gives this pass its own stream, unlike the
                // gy + 1 used for petals in site().
                int h = hash(g.getX(), gy + 7, g.getZ());
                // A pool two deep over sand out to radius 3.2, with lily pads on 20% of it.
                if (d < 3.2) { // the pool
                    set(level, box, u, gy - 2, v, Blocks.SAND.defaultBlockState());
                    set(level, box, u, gy - 1, v, Blocks.WATER.defaultBlockState());
                    set(level, box, u, gy, v, Blocks.WATER.defaultBlockState());
                    set(level, box, u, gy + 1, v, h < 200 ? Blocks.LILY_PAD.defaultBlockState() : AIR);
                } else if (d < 4.2) { // the stone ring
                    set(level, box, u, gy, v, SMOOTH_QUARTZ);
                    set(level, box, u, gy + 1, v, AIR);
                } else {
                    set(level, box, u, gy + 1, v, flower(h));
                }
            }
        }
        // Four chairs around the pool, facing it.
        FurniturePlacer.seat(level, box, pos(0, gy + 1, -5), ModFurniture.ELVEN_CHAIR.get(), in);
        FurniturePlacer.seat(level, box, pos(0, gy + 1, 5), ModFurniture.ELVEN_CHAIR.get(), out());
        FurniturePlacer.seat(level, box, pos(-5, gy + 1, 0), ModFurniture.ELVEN_CHAIR.get(), right());
        FurniturePlacer.seat(level, box, pos(5, gy + 1, 0), ModFurniture.ELVEN_CHAIR.get(), left());
        // Two small cherry trees in opposite corners.
        for (int[] c : new int[][]{{5, 5}, {-5, -5}}) {
            for (int y = gy + 1; y <= gy + 3; y++) {
                set(level, box, c[0], y, c[1], Blocks.CHERRY_LOG.defaultBlockState());
            }
            BlockPos t = pos(c[0], gy + 4, c[1]);
            blob(level, box, t.getX() + 0.5, gy + 4.5, t.getZ() + 0.5, 1.8, 1.5, 1.8, false);
        }
        lampPostLocal(level, box, 5, gy, -5);
        lampPostLocal(level, box, -5, gy, 5);

        elfAt(level, box, 0, gy + 1, -4, ElfEntity.Role.DRUID, 10, 30);
    }

    // ════════════════════════════════════════ THE RANGE ══════════════════════════════════════

    private void range(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + 8, -1, false, false);
        // The shooting lane, with a quartz firing line.
        for (int u = -4; u <= 4; u++) {
            // The lane starts at v = −5 and the firing line is v = −4, so the archers spawn just
            // behind it.
            for (int v = -5; v <= 4; v++) {
                set(level, box, u, gy, v, v == -4 ? SMOOTH_QUARTZ : Blocks.DIRT_PATH.defaultBlockState());
                set(level, box, u, gy + 1, v, AIR);
            }
        }
        // Three targets on hay bales at the far end.
        for (int u : new int[]{-3, 0, 3}) {
            set(level, box, u, gy + 1, 5, Blocks.HAY_BLOCK.defaultBlockState());
            set(level, box, u, gy + 2, 5, Blocks.TARGET.defaultBlockState());
        }
        // Leafy screening along the range's rim.
        for (int u = -6; u <= 6; u++) {
            set(level, box, u, gy + 1, 6, LEAVES);
            set(level, box, u, gy + 2, 6, LEAVES);
        }
        // The side screens start at v = −1, leaving the front of the lane open.
        for (int v = -1; v < 6; v++) {
            set(level, box, -6, gy + 1, v, LEAVES);
            set(level, box, 6, gy + 1, v, LEAVES);
        }
        FurniturePlacer.facing(level, box, pos(-5, gy + 1, -5), ModFurniture.ELVEN_CHEST.get(),
                in, ARMORY_LOOT, rnd);
        lampPostLocal(level, box, 5, gy, -5);
        // Two archers at the firing line.
        elfAt(level, box, -2, gy + 1, -5, ElfEntity.Role.ARCHER, 8, 40);
        elfAt(level, box, 2, gy + 1, -5, ElfEntity.Role.ARCHER, 8, 41);
    }
}
