package com.zalvoro.lycan.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.lycan.LycanthropeChiefEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.lycan.LycanthropeMerchantEntity;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.EventHooks;

/**
 * One piece of a lycan village: either the <b>core</b> or one of the cabins
 * around it.
 *
 * <p>The core covers the whole village ground: a palisade ring, a paved plaza
 * with a moon circle at the centre, paths out to each standing building, a
 * gate with two watchtowers, a wolf kennel, drying racks, lamp posts and the
 * villagers who live outside. Every other piece is a log cabin whose door faces
 * the core.
 *
 * <p>Each piece stores the village seed and the set of standing buildings and
 * derives every block and entity from those in {@code postProcess}, which runs
 * once per overlapping chunk.
 */
public class LycanVillagePiece extends StructurePiece {

    public static final ResourceKey<LootTable> HALL_LOOT = loot("lycan_hall");
    public static final ResourceKey<LootTable> HUNTER_LOOT = loot("lycan_hunter");
    public static final ResourceKey<LootTable> FURRIER_LOOT = loot("lycan_furrier");
    public static final ResourceKey<LootTable> SHRINE_LOOT = loot("lycan_shrine");
    public static final ResourceKey<LootTable> HOUSE_LOOT = loot("lycan_house");

    /** Layout revision saved into every piece. */
    public static final int LAYOUT = 1;

    public enum Kind { CORE, HALL, LODGE, FURRIER, SHRINE, HOUSE }

    private final Kind kind;
    private final BlockPos origin;
    private final Direction in;
    private final BlockPos village;
    private final long seed;
    private final int index;
    /** Bit mask of the slots that hold a standing building. */
    private final int built;
    private final int layout;

    /// ------------------------------------------------------------------
    /// Layout. Building coordinates are relative to {@code origin}: u runs to
    /// the right, v along {@code in}, from the door into the building.
    /// ------------------------------------------------------------------

    /** Radius of the core's palisade ring. */
    public static final int R = 33;
    /** Height above the ground that the core clears. */
    public static final int CLEAR = 30;
    /** Radius of the paved plaza. */
    private static final double PLAZA = 8.5;
    /** Half-width of a building site. */
    public static final int HALF = 6;
    /** Buildings around the core: x, z of the centre relative to the village, and the 2D data value of {@code in}. */
    private static final int[][] SLOTS = {
            {0, -21, 2},
            {21, 0, 3},
            {-21, 0, 1},
            {15, -15, 2},
            {-15, -15, 2},
            {15, 15, 0},
            {-15, 15, 0},
    };
    public static final int SLOT_COUNT = SLOTS.length;

    /// Palette of the camp's own structures.
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState LOG = Blocks.DARK_OAK_LOG.defaultBlockState();
    private static final BlockState STRIPPED = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
    private static final BlockState PLANKS = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    private static final BlockState SPRUCE = Blocks.SPRUCE_PLANKS.defaultBlockState();
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState PATH = Blocks.DIRT_PATH.defaultBlockState();
    private static final FurnitureWood WOOD = FurnitureWood.DARK_OAK;

    public LycanVillagePiece(Kind kind, BlockPos origin, Direction in, BlockPos village,
                             long seed, int index, int built) {
        // The bounding box is computed once from kind, origin and in, and saved through the super
        // constructor. It must agree with where postProcess writes, because put() clips every
        // block to it.
        super(ModStructures.LYCAN_VILLAGE_PIECE.get(), 0,
                bounds(kind, origin, in));
        this.kind = kind;
        this.origin = origin;
        this.in = in;
        this.village = village;
        this.seed = seed;
        this.index = index;
        this.built = built;
        this.layout = LAYOUT;
    }

    public LycanVillagePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.LYCAN_VILLAGE_PIECE.get(), tag);
        Kind k;
        try {
            // An unreadable kind name falls back to HOUSE rather than failing to load the chunk.
            // Such a piece then rebuilds as a house inside its saved box.
            k = Kind.valueOf(tag.getString("Kind"));
        } catch (IllegalArgumentException e) {
            // Unknown kind name: fall back to a plain house.
            k = Kind.HOUSE;
        }
        this.kind = k;
        // A missing Origin becomes BlockPos.ZERO, and a missing Village falls back to the origin.
        // This only keeps loading from throwing.
        this.origin = NbtUtils.readBlockPos(tag, "Origin").orElse(BlockPos.ZERO);
        this.village = NbtUtils.readBlockPos(tag, "Village").orElse(origin);
        // This is the same 2D data value that the SLOTS table uses in its third column (0 south, 1
        // west, 2 north, 3 east).
        this.in = Direction.from2DDataValue(tag.getInt("In"));
        this.seed = tag.getLong("Seed");
        this.index = tag.getInt("Index");
        this.built = tag.getInt("Built");
        // Pieces saved without a Layout value are read as layout 1, the first revision.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : 1;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Kind", kind.name());
        tag.put("Origin", NbtUtils.writeBlockPos(origin));
        tag.put("Village", NbtUtils.writeBlockPos(village));
        tag.putInt("In", in.get2DDataValue());
        tag.putLong("Seed", seed);
        tag.putInt("Index", index);
        tag.putInt("Built", built);
        tag.putInt("Layout", layout);
    }

    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/" + name));
    }

    /** Where a building stands: {x, z, facing}. */
    public static int[] slot(int i) {
        return SLOTS[i];
    }

    private static int height(Kind kind) {
        return switch (kind) {
            case CORE -> CLEAR;
            case HALL -> 16;
            default -> 14;
        };
    }

    private static BoundingBox bounds(Kind kind, BlockPos o, Direction in) {
        if (kind == Kind.CORE) {
            // The core box reaches two blocks past the palisade radius. That leaves room for the
            // ring, which reaches R + 0.5, and its foundation. With R = 33 the box spans 71 x 71
            // columns.
            int r = R + 2;
            // The box starts one above the ground origin. Foundation and floor writes at gy or
            // lower therefore rely on the chunk box alone; the footprint check in put() tests only
            // x and z.
            return new BoundingBox(o.getX() - r, o.getY() + 1, o.getZ() - r,
                    o.getX() + r, o.getY() + height(kind), o.getZ() + r);
        }
        // The building site, including the path strip in front of the door.
        Direction right = in.getClockWise();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // v runs from -HALF - 1 so the box also covers the one-block path strip in front of the
        // door. With HALF = 6 a cabin site is 13 by 14 columns, rotated to match in.
        for (int u : new int[]{-HALF, HALF}) for (int v : new int[]{-HALF - 1, HALF}) {
            // This maps (u, v) into world x and z the same way pos() does. The box corners
            // therefore match the blocks the cabin writes for any facing.
            int x = o.getX() + u * right.getStepX() + v * in.getStepX();
            int z = o.getZ() + u * right.getStepZ() + v * in.getStepZ();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }
        return new BoundingBox(minX, o.getY() + 1, minZ, maxX, o.getY() + height(kind), maxZ);
    }

    /// Deterministic per-column value in [0, 1000), keyed on the village seed,
    /// so it comes out the same whichever chunk is being generated.
    private int hash(int x, int y, int z) {
        // Each coordinate is multiplied by its own 64-bit odd constant and the sum goes through a
        // mix-and-multiply finaliser, so neighbouring columns give values that look unrelated. The
        // result depends only on the seed and x, y, z. Callers use y as a salt to get independent
        // choices for the same column (1 floor, 2 undergrowth, 3 plaza, 4 path, 5 palisade and so
        // on).
        long h = seed + (long) x * -7046029254386353131L + (long) z * 0xC2B2AE3D27D4EB4FL
                + (long) y * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // floorMod keeps the result in [0, 1000) even when h is negative, so callers can compare
        // it against thresholds such as "< 600" as per-mille chances.
        return (int) Math.floorMod(h, 1000L);
    }

    private void put(WorldGenLevel level, BoundingBox box, BlockPos p, BlockState s) {
        // Only inside both the chunk's box and this piece's own footprint.
        if (box.isInside(p) && p.getX() >= boundingBox.minX() && p.getX() <= boundingBox.maxX()
                && p.getZ() >= boundingBox.minZ() && p.getZ() <= boundingBox.maxZ()) {
            // Flag 2 sends the change to clients without block updates. Neighbours therefore
            // aren't re-evaluated while the piece is half built.
            level.setBlock(p, s, 2);
        }
    }

    /** Places a container and fills it from a loot table if it landed. */
    private void stored(WorldGenLevel level, BoundingBox box, BlockPos p, BlockState s,
                        ResourceKey<LootTable> loot, RandomSource rnd) {
        put(level, box, p, s);
        // Loot is rolled only if the container really landed. If put() skipped the position
        // because it lies outside the footprint, or something else now stands there, this avoids
        // filling a block that isn't the container.
        if (box.isInside(p) && level.getBlockState(p).is(s.getBlock())) {
            FurniturePlacer.loot(level, rnd, p, loot);
        }
    }

    private BlockPos at(int dx, int y, int dz) {
        return new BlockPos(village.getX() + dx, y, village.getZ() + dz);
    }

    private Direction right() {
        return in.getClockWise();
    }

    private Direction left() {
        return in.getCounterClockWise();
    }

    private Direction out() {
        return in.getOpposite();
    }

    /** {@code u} to the right, {@code v} along {@code in}, both from the building's centre. */
    private BlockPos pos(int u, int y, int v) {
        Direction r = right();
        return new BlockPos(origin.getX() + u * r.getStepX() + v * in.getStepX(), y,
                origin.getZ() + u * r.getStepZ() + v * in.getStepZ());
    }

    private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState s) {
        put(level, box, pos(u, y, v), s);
    }

    /// ------------------------------------------------------------------
    /// Ground
    /// ------------------------------------------------------------------

    /** Blocks the foundation may fill over: air, replaceables, fluids, trees and huge mushrooms. */
    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS)
                || s.is(Blocks.BROWN_MUSHROOM_BLOCK) || s.is(Blocks.RED_MUSHROOM_BLOCK)
                || s.is(Blocks.MUSHROOM_STEM);
    }

    /** Fills below the ground down to the first solid block, at most twelve deep. */
    private void foundation(WorldGenLevel level, BoundingBox box, BlockPos ground, BlockState fill) {
        for (int y = ground.getY() - 1; y > ground.getY() - 13; y--) {
            BlockPos p = new BlockPos(ground.getX(), y, ground.getZ());
            if (!box.isInside(p) || !replaceable(level.getBlockState(p))) {
                return;
            }
            put(level, box, p, fill);
        }
    }

    /** Clears the column above the ground up to {@code top}. */
    private void clearAbove(WorldGenLevel level, BoundingBox box, BlockPos ground, int top) {
        for (int y = ground.getY() + 1; y <= top; y++) {
            BlockPos p = new BlockPos(ground.getX(), y, ground.getZ());
            if (box.isInside(p) && !level.getBlockState(p).isAir()) {
                put(level, box, p, AIR);
            }
        }
    }

    private static BlockState stairs(Block b, Direction facing) {
        return b.defaultBlockState().setValue(StairBlock.FACING, facing);
    }

    private static BlockState log(Block b, Direction.Axis axis) {
        return b.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    private static BlockState cross(Block b, Direction... sides) {
        BlockState s = b.defaultBlockState();
        for (Direction d : sides) {
            s = s.setValue(switch (d) {
                case NORTH -> CrossCollisionBlock.NORTH;
                case SOUTH -> CrossCollisionBlock.SOUTH;
                case EAST -> CrossCollisionBlock.EAST;
                default -> CrossCollisionBlock.WEST;
            }, true);
        }
        return s;
    }

    private static BlockState lantern(boolean hanging) {
        return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, hanging);
    }

    private static BlockState candles(int n) {
        return Blocks.WHITE_CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, n).setValue(CandleBlock.LIT, true);
    }

    private static ItemStack[] stacks(Item... items) {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            out[i] = items[i] == Items.AIR ? ItemStack.EMPTY : new ItemStack(items[i]);
        }
        return out;
    }

    /// ------------------------------------------------------------------
    /// The ground between the buildings: forest floor, not a flat yard.
    /// ------------------------------------------------------------------

    private BlockState forestFloor(int x, int z) {
        int h = hash(x, 1, z);
        if (h < 600) return GRASS;
        if (h < 750) return Blocks.PODZOL.defaultBlockState();
        if (h < 850) return Blocks.COARSE_DIRT.defaultBlockState();
        if (h < 950) return Blocks.MOSS_BLOCK.defaultBlockState();
        return Blocks.ROOTED_DIRT.defaultBlockState();
    }

    /** Small undergrowth on the forest floor: moss carpet, grass, ferns, mushrooms and the odd flower. */
    private BlockState undergrowth(BlockState ground, int x, int z) {
        int h = hash(x, 2, z);
        if (ground.is(Blocks.MOSS_BLOCK)) {
            return h < 400 ? Blocks.MOSS_CARPET.defaultBlockState() : AIR;
        }
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.PODZOL)) {
            return AIR;
        }
        if (h < 120) return Blocks.SHORT_GRASS.defaultBlockState();
        if (h < 190) return Blocks.FERN.defaultBlockState();
        if (h < 205) return Blocks.BROWN_MUSHROOM.defaultBlockState();
        if (h < 212) return Blocks.RED_MUSHROOM.defaultBlockState();
        if (h < 222) return Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
        return AIR;
    }

    /// ------------------------------------------------------------------
    /// People at the camp
    /// ------------------------------------------------------------------

    /**
     * The lineage of one villager: usually the camp's main lineage, picked from
     * the seed, sometimes one of the other two.
     */
    private SubRace building(int salt) {
        SubRace[] clans = {SubRace.GREY_WEREWOLF, SubRace.BLACK_WEREWOLF, SubRace.RUSSET_WEREWOLF};
        // The main lineage comes from the seed alone, so every villager in one village shares it.
        // The per-villager roll then keeps it 60% of the time, picks the next lineage 20% and the
        // one after that 20%.
        int main = Math.floorMod((int) (seed >>> 17), 3);
        // The roll is keyed on the village centre plus the salt, not on the villager's own
        // position. The same salt always gives the same lineage, so every caller passes a distinct
        // salt per villager.
        int h = hash(village.getX(), 7000 + salt, village.getZ());
        if (h < 600) {
            return clans[main];
        }
        return h < 800 ? clans[(main + 1) % 3] : clans[(main + 2) % 3];
    }

    private BlockPos villageCenter() {
        return village.above();
    }

    private void folk(WorldGenLevel level, BoundingBox box, BlockPos p,
                      LycanthropeEntity.Role role, int radius, int salt) {
        if (box.isInside(p)) {
            LycanthropeEntity.spawn(level, p, villageCenter(), role, radius, building(salt));
        }
    }

    private void folkAt(WorldGenLevel level, BoundingBox box, int u, int y, int v,
                        LycanthropeEntity.Role role, int radius, int salt) {
        folk(level, box, pos(u, y, v), role, radius, salt);
    }

    /// ------------------------------------------------------------------
    /// Build
    /// ------------------------------------------------------------------

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused, BoundingBox box,
                            ChunkPos chunkPos, BlockPos pivot) {
        // Seeded from the village seed, the piece index and the chunk, so a chunk regenerated for
        // this piece gets the same rolls. The RandomSource passed in is ignored. Two pieces in the
        // same chunk still draw different values because the index is mixed in.
        RandomSource rnd = RandomSource.create(seed ^ (long) index * -7046029254386353131L ^ chunkPos.toLong());
        int gy = origin.getY();
        switch (kind) {
            case CORE -> core(level, box, gy, rnd);
            case HALL -> hall(level, box, gy, rnd);
            case LODGE -> lodge(level, box, gy, rnd);
            case FURRIER -> furrier(level, box, gy, rnd);
            case SHRINE -> shrine(level, box, gy, rnd);
            case HOUSE -> house(level, box, gy, rnd);
        }
    }

    /// ==================================================================
    /// THE CORE: the ring and the ground inside it.
    /// ==================================================================

    /** The end of a building's path, just outside its door, relative to the village centre. */
    private static int[] door(int i) {
        // The path end lies 7 blocks from the building centre, back along in. That is one block
        // beyond the door strip at v = -HALF - 1 = -7. For slot 0 {0, -21, north} it gives {0,
        // -14}.
        int[] s = SLOTS[i];
        Direction d = Direction.from2DDataValue(s[2]);
        return new int[]{s[0] - 7 * d.getStepX(), s[1] - 7 * d.getStepZ()};
    }

    /** Whether a column, relative to the village centre, lies on the site of a standing building. */
    private boolean inBuilding(int dx, int dz) {
        for (int i = 0; i < SLOTS.length; i++) {
            // Only slots whose bit is set in built count. Slot i maps to bit 1 << i, so at most
            // SLOT_COUNT low bits matter.
            if ((built & (1 << i)) == 0) continue;
            int[] s = SLOTS[i];
            Direction d = Direction.from2DDataValue(s[2]);
            Direction r = d.getClockWise();
            int ox = dx - s[0], oz = dz - s[1];
            // This projects the column onto the building's own right/in axes. It uses the same
            // site rectangle as bounds() and site(): |u| <= HALF and -HALF - 1 <= v <= HALF.
            int u = ox * r.getStepX() + oz * r.getStepZ();
            int v = ox * d.getStepX() + oz * d.getStepZ();
            if (Math.abs(u) <= HALF && v >= -HALF - 1 && v <= HALF) {
                return true;
            }
        }
        return false;
    }

    /** Distance from point p to the segment a-b. */
    private static double segment(double px, double pz, double ax, double az, double bx, double bz) {
        double vx = bx - ax, vz = bz - az;
        double len2 = vx * vx + vz * vz;
        // For a zero-length segment, t = 0 avoids dividing by zero, and the result is just the
        // distance to a.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * vx + (pz - az) * vz) / len2));
        double qx = ax + t * vx - px, qz = az + t * vz - pz;
        return Math.sqrt(qx * qx + qz * qz);
    }

    /** The gate road running south, or a path from the plaza's edge to a standing building's door. */
    private boolean onPath(int dx, int dz) {
        // The gate road is the three columns |dx| <= 1 running south (dz > 0) from the centre. The
        // plaza stone laid earlier in core() takes precedence where it overlaps.
        if (Math.abs(dx) <= 1 && dz > 0) {
            return true;
        }
        for (int i = 0; i < SLOTS.length; i++) {
            if ((built & (1 << i)) == 0) continue;
            int[] d = door(i);
            // Each path runs from the point where the door's direction meets the plaza edge
            // (radius 8.5) to the door end. For door {0, -14} it starts at {0, -8.5}. A door end
            // at the exact centre would divide by zero, and none of the SLOTS do that.
            double len = Math.sqrt(d[0] * d[0] + d[1] * d[1]);
            double sx = d[0] / len * PLAZA, sz = d[1] / len * PLAZA;
            // A half-width of 1.2 gives paths about three columns wide, the same as the gate road.
            if (segment(dx, dz, sx, sz, d[0], d[1]) <= 1.2) {
                return true;
            }
        }
        return false;
    }

    /** Distance from a point at angle {@code a} and radius {@code r} to the nearest road or path line. */
    private double clearance(double a, double r) {
        double px = r * Math.cos(a), pz = r * Math.sin(a);
        // The gate road is measured from the palisade (0, R) to the plaza edge. Building paths are
        // measured from the centre, which is slightly longer than the paths onPath() draws.
        double best = segment(px, pz, 0, R, 0, PLAZA);
        for (int i = 0; i < SLOTS.length; i++) {
            if ((built & (1 << i)) == 0) continue;
            int[] d = door(i);
            best = Math.min(best, segment(px, pz, 0, 0, d[0], d[1]));
        }
        return best;
    }

    private BlockState plazaStone(int x, int z) {
        int h = hash(x, 3, z);
        if (h < 380) return Blocks.STONE_BRICKS.defaultBlockState();
        if (h < 680) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (h < 780) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (h < 900) return Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        return Blocks.COBBLESTONE.defaultBlockState();
    }

    private void core(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        int cx = village.getX(), cz = village.getZ();
        // Only the part of the ring inside this chunk's box.
        int x0 = Math.max(box.minX(), cx - R - 1), x1 = Math.min(box.maxX(), cx + R + 1);
        int z0 = Math.max(box.minZ(), cz - R - 1), z1 = Math.min(box.maxZ(), cz + R + 1);
        if (x0 > x1 || z0 > z1) {
            return;
        }

        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                int dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Columns at distance R + 0.5 or more lie outside the ring and are left untouched.
                // The band from R - 0.5 up to R + 0.5 is the one-column-thick palisade.
                if (d >= R + 0.5) {
                    continue;
                }
                BlockPos g = new BlockPos(x, gy, z);
                // The whole interior is cleared CLEAR blocks up before anything is laid. Trees and
                // terrain inside the ring would otherwise bury the plaza and buildings.
                clearAbove(level, box, g, gy + CLEAR);
                if (d >= R - 0.5) {
                    palisade(level, box, g, dx, dz);
                    continue;
                }
                foundation(level, box, g, Blocks.DIRT.defaultBlockState());
                BlockState ground;
                // This chain runs from the centre outward: the stone base up to radius 2, plaza
                // stone to 8.5, a one-block cobble rim to 9.5, then path or forest floor.
                if (d <= 2) {
                    ground = Blocks.CHISELED_STONE_BRICKS.defaultBlockState();           // under the standing stone
                } else if (d <= PLAZA) {
                    ground = plazaStone(x, z);                                           // the plaza
                } else if (d <= PLAZA + 1) {
                    ground = Blocks.COBBLESTONE.defaultBlockState();                     // the plaza's rim
                } else if (onPath(dx, dz)) {
                    ground = hash(x, 4, z) < 150 ? Blocks.COARSE_DIRT.defaultBlockState() : PATH;
                } else {
                    ground = forestFloor(x, z);
                }
                put(level, box, g, ground);
                // Undergrowth stays off the plaza, the paths and building sites. This keeps grass
                // and flowers out of cabin floors and walkways.
                if (d > PLAZA + 1 && !onPath(dx, dz) && !inBuilding(dx, dz)) {
                    put(level, box, g.above(), undergrowth(ground, x, z));
                }
            }
        }

        // The features come after the ground loop so they overwrite the undergrowth and floor
        // blocks placed there.
        moonCircle(level, box, gy);
        gate(level, box, gy);
        for (int side : new int[]{-1, 1}) {
            // The towers stand at x = ±5, z = HALF * 5 = 30, just inside the ring on either side
            // of the gate road.
            tower(level, box, gy, side * 5, HALF * 5);
        }
        kennel(level, box, gy);
        dryingRacks(level, box, gy);
        lampPosts(level, box, gy);
        coreFolk(level, box, gy);
    }

    private void palisade(WorldGenLevel level, BoundingBox box, BlockPos g, int dx, int dz) {
        // Left open where the gate road passes through.
        if (Math.abs(dx) <= 1 && dz > 0) {
            put(level, box, g, PATH);
            foundation(level, box, g, Blocks.DIRT.defaultBlockState());
            return;
        }
        foundation(level, box, g, LOG);
        // About a third of the posts (hash < 330) stand one block taller, giving the top of the
        // palisade a ragged line.
        int top = g.getY() + 4 + (hash(g.getX(), 5, g.getZ()) < 330 ? 1 : 0);
        for (int y = g.getY(); y <= top; y++) {
            put(level, box, new BlockPos(g.getX(), y, g.getZ()), LOG);
        }
        put(level, box, new BlockPos(g.getX(), top + 1, g.getZ()), Blocks.DARK_OAK_FENCE.defaultBlockState());
    }

    /** The south gate: two log posts with skull lanterns, a lintel and a hanging lantern. */
    private void gate(WorldGenLevel level, BoundingBox box, int gy) {
        // The gate sits on the ring itself at z = R, straddling the gap the palisade leaves at
        // |dx| <= 1.
        int at = R;
        for (int side : new int[]{-2, 2}) {
            for (int y = gy; y <= gy + 6; y++) {
                put(level, box, at(side, y, at), STRIPPED);
            }
            FurniturePlacer.skullLantern(level, box, at(side, gy + 7, at), Direction.SOUTH, false);
        }
        for (int x = -2; x <= 2; x++) {
            put(level, box, at(x, gy + 6, at), log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.X));
        }
        put(level, box, at(0, gy + 5, at), Blocks.CHAIN.defaultBlockState());
        put(level, box, at(0, gy + 4, at), lantern(true));
    }

    /**
     * A watchtower: four log legs, a plank deck with a fence rail, a slab roof,
     * a ladder on its north side and a hanging lantern.
     */
    private void tower(WorldGenLevel level, BoundingBox box, int gy, int tx, int tz) {
        int deck = gy + 6;
        for (int x = tx - 1; x <= tx + 1; x++) {
            for (int z = tz - 1; z <= tz + 1; z++) {
                // Corner cells hold the log legs. The north middle cell holds the spruce the
                // ladder hangs on. Every other cell is hollowed out under the deck.
                boolean corner = x != tx && z != tz;
                BlockPos g = at(x, gy, z);
                put(level, box, g, Blocks.COBBLESTONE.defaultBlockState());
                for (int y = gy + 1; y < deck; y++) {
                    if (corner) {
                        put(level, box, at(x, y, z), STRIPPED);
                    } else if (x == tx && z == tz - 1) {
                        put(level, box, at(x, y, z), SPRUCE);         // the ladder side
                    } else {
                        put(level, box, at(x, y, z), AIR);
                    }
                }
                put(level, box, at(x, deck, z), PLANKS);
                if (corner) {
                    // Corner posts rise to carry the roof.
                    put(level, box, at(x, deck + 1, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
                    put(level, box, at(x, deck + 2, z), Blocks.DARK_OAK_FENCE.defaultBlockState());
                } else if ((x != tx || z != tz) && (x != tx || z != tz - 1)) {
                    Direction a = x == tx ? Direction.EAST : Direction.NORTH;
                    put(level, box, at(x, deck + 1, z), cross(Blocks.DARK_OAK_FENCE, a, a.getOpposite()));
                }
                put(level, box, at(x, deck + 3, z), Blocks.DARK_OAK_SLAB.defaultBlockState());
            }
        }
        for (int y = gy + 1; y <= deck; y++) {
            // The ladder sits one column further north (tz - 2) and faces north, which keeps it
            // against the spruce backing at tz - 1.
            put(level, box, at(tx, y, tz - 2), Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, Direction.NORTH));
        }
        put(level, box, at(tx, deck + 2, tz), lantern(true));
    }

    private void moonCircle(WorldGenLevel level, BoundingBox box, int gy) {
        // The standing stone, topped with a froglight.
        put(level, box, at(0, gy + 1, 0), Blocks.CALCITE.defaultBlockState());
        put(level, box, at(0, gy + 2, 0), Blocks.CALCITE.defaultBlockState());
        put(level, box, at(0, gy + 3, 0), Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState());

        // Candles around the stone.
        for (int[] c : new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) {
            // hash % 3 + 1 gives 1 to 3 candles, the count that CandleBlock.CANDLES allows.
            put(level, box, at(c[0], gy + 1, c[1]), candles(1 + hash(c[0], 6, c[1]) % 3));
        }
        // Four campfires on the diagonals, each with two log benches.
        for (int[] c : new int[][]{{5, 5}, {-5, 5}, {5, -5}, {-5, -5}}) {
            put(level, box, at(c[0], gy + 1, c[1]),
                    Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.SIGNAL_FIRE, false));
            int sx = Integer.signum(c[0]), sz = Integer.signum(c[1]);
            put(level, box, at(3 * sx, gy + 1, 5 * sz), log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.Z));
            put(level, box, at(5 * sx, gy + 1, 3 * sz), log(Blocks.STRIPPED_DARK_OAK_LOG, Direction.Axis.X));
        }
        // A ring of stone cairns with skull lanterns around the plaza, left out
        // where one would stand on or beside a path.
        for (int k = 0; k < 16; k++) {
            // The cairns sit at 16 angles offset by half a step (11.25 degrees), so none falls
            // exactly on an axis where the gate road or an axis-aligned path runs.
            double a = Math.toRadians(k * 22.5 + 11.25);
            // A cairn is skipped when its spot lies within 2.6 blocks of any road or path line.
            // That keeps it from standing on or against a walkway.
            if (clearance(a, PLAZA + 2) < 2.6) {
                continue;
            }
            int sx = (int) Math.round((PLAZA + 2) * Math.cos(a));
            int sz = (int) Math.round((PLAZA + 2) * Math.sin(a));
            put(level, box, at(sx, gy + 1, sz), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
            put(level, box, at(sx, gy + 2, sz), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
            put(level, box, at(sx, gy + 3, sz), Blocks.COBBLESTONE.defaultBlockState());
            // The lantern faces away from the plaza, toward the nearer axis, so it looks outward.
            Direction face = Math.abs(sx) > Math.abs(sz)
                    ? (sx > 0 ? Direction.WEST : Direction.EAST)
                    : (sz > 0 ? Direction.NORTH : Direction.SOUTH);
            FurniturePlacer.skullLantern(level, box, at(sx, gy + 4, sz), face, false);
        }
    }

    /** A fenced wolf pen with a gate on its east side, hay, a water cauldron and a bone block. */
    private void kennel(WorldGenLevel level, BoundingBox box, int gy) {
        // The pen spans x -9..-4 and z 22..27 (HALF * 3 = 18 plus 4 and 9). The hay, cauldron,
        // bone block and wolves below are given as fixed coordinates inside that range.
        int xa = -9, xb = -4, za = HALF * 3 + 4, zb = HALF * 3 + 9;
        Block fence = Blocks.DARK_OAK_FENCE;
        for (int x = xa; x <= xb; x++) {
            for (int z = za; z <= zb; z++) {
                boolean edgeX = x == xa || x == xb, edgeZ = z == za || z == zb;
                // Podzol inside, coarse dirt under the fence.
                put(level, box, at(x, gy, z), !edgeX && !edgeZ
                        ? Blocks.PODZOL.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
                put(level, box, at(x, gy + 1, z), AIR);
                if (edgeX || edgeZ) {
                    // The gate stands on the east fence at z = 24 and faces east.
                    if (x == xb && z == za + 2) {
                        put(level, box, at(x, gy + 1, z), Blocks.DARK_OAK_FENCE_GATE.defaultBlockState()
                                .setValue(FenceGateBlock.FACING, Direction.EAST));
                    } else {
                        // Connect each fence only to its neighbours along the pen's edge.
                        List<Direction> sides = new ArrayList<>();
                        if (edgeX) {
                            if (z > za) sides.add(Direction.NORTH);
                            if (z < zb) sides.add(Direction.SOUTH);
                        }
                        if (edgeZ) {
                            if (x > xa) sides.add(Direction.WEST);
                            if (x < xb) sides.add(Direction.EAST);
                        }
                        put(level, box, at(x, gy + 1, z),
                                cross(fence, sides.toArray(new Direction[0])));
                    }
                }
            }
        }
        put(level, box, at(-8, gy + 1, 26), Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, at(-8, gy + 1, 25), Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, at(-8, gy + 2, 26), Blocks.HAY_BLOCK.defaultBlockState());
        put(level, box, at(-5, gy + 1, 26),
                Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        put(level, box, at(-8, gy + 1, 23), Blocks.BONE_BLOCK.defaultBlockState());
    }

    /**
     * Two fence-frame drying racks hung with hides, with store barrels, a smoker
     * and a pile of logs beside them.
     */
    private void dryingRacks(WorldGenLevel level, BoundingBox box, int gy) {
        Block fence = Blocks.DARK_OAK_FENCE;
        int za = 22, zb = za + 4;
        for (int rx : new int[]{5, 8}) {
            for (int z = za; z <= zb; z++) {
                boolean post = z == za || z == zb;
                if (post) {
                    put(level, box, at(rx, gy + 1, z), cross(fence));
                    put(level, box, at(rx, gy + 2, z), cross(fence));
                }
                List<Direction> sides = new ArrayList<>();
                if (z > za) sides.add(Direction.NORTH);
                if (z < zb) sides.add(Direction.SOUTH);
                put(level, box, at(rx, gy + 3, z), cross(fence, sides.toArray(new Direction[0])));
                if (!post) {
                    put(level, box, at(rx, gy + 4, z), (hash(rx, 8, z) < 500
                            ? Blocks.BROWN_CARPET : Blocks.LIGHT_GRAY_CARPET).defaultBlockState());
                }
            }
        }
        // These barrels roll loot from the level's random source, not from rnd. Their contents
        // therefore aren't reproducible from the seed.
        stored(level, box, at(4, gy + 1, 27), Blocks.BARREL.defaultBlockState(), VillageLoot.STORES, level.getRandom());
        stored(level, box, at(9, gy + 1, 27), Blocks.BARREL.defaultBlockState(), VillageLoot.STORES, level.getRandom());
        put(level, box, at(6, gy + 1, 27), Blocks.SMOKER.defaultBlockState()
                .setValue(FurnaceBlock.FACING, Direction.NORTH));
        // A small pile of logs.
        for (int x = 10; x <= 11; x++) {
            put(level, box, at(x, gy + 1, 22), log(Blocks.DARK_OAK_LOG, Direction.Axis.Z));
            put(level, box, at(x, gy + 1, 23), log(Blocks.DARK_OAK_LOG, Direction.Axis.Z));
        }
        put(level, box, at(11, gy + 2, 22), log(Blocks.DARK_OAK_LOG, Direction.Axis.Z));
    }

    /** Lamp posts either side of the gate road and of each building's path, just beyond the plaza. */
    private void lampPosts(WorldGenLevel level, BoundingBox box, int gy) {
        List<int[]> ends = new ArrayList<>();
        ends.add(new int[]{0, R});
        for (int i = 0; i < SLOTS.length; i++) {
            if ((built & (1 << i)) != 0) ends.add(door(i));
        }
        for (int[] e : ends) {
            double len = Math.sqrt(e[0] * e[0] + e[1] * e[1]);
            double ux = e[0] / len, uz = e[1] / len;
            for (int side : new int[]{-1, 1}) {
                // Each post sits 12 blocks out along the road's direction and 2.6 blocks to either
                // side of it, which rounds to about 3.
                int px = (int) Math.round(ux * 12.0 - uz * 2.6 * side);
                int pz = (int) Math.round(uz * 12.0 + ux * 2.6 * side);
                // Never on a path or a building site.
                if (onPath(px, pz) || inBuilding(px, pz)) continue;
                put(level, box, at(px, gy + 1, pz), Blocks.DARK_OAK_FENCE.defaultBlockState());
                put(level, box, at(px, gy + 2, pz), Blocks.DARK_OAK_FENCE.defaultBlockState());
                // This is the perpendicular pointing away from the road on that side, snapped to
                // the nearer cardinal. The lantern therefore faces away from the road.
                double fx = side * uz, fz = -side * ux;
                Direction face = Math.abs(fx) > Math.abs(fz)
                        ? (fx > 0 ? Direction.EAST : Direction.WEST) : (fz > 0 ? Direction.SOUTH : Direction.NORTH);
                FurniturePlacer.skullLantern(level, box, at(px, gy + 3, pz), face, false);
            }
        }
    }

    private void coreFolk(WorldGenLevel level, BoundingBox box, int gy) {
        // Each core villager takes the next salt, from 20 upward. That gives each one its own
        // lineage roll and keeps clear of the salts the buildings use (0, 3, 28 to 32, 40 and up).
        int salt = 20;
        // Villagers about the plaza.
        for (int[] c : new int[][]{{2, -7}, {-7, 2}, {7, 2}}) {
            folk(level, box, at(c[0], gy + 1, c[1]), LycanthropeEntity.Role.CIVILIAN, 16, salt++);
        }
        // Gate guards.
        for (int side : new int[]{-2, 2}) {
            folk(level, box, at(side, gy + 1, 20), LycanthropeEntity.Role.WARRIOR, 12, salt++);
        }
        folk(level, box, at(0, gy + 1, -6), LycanthropeEntity.Role.HUNTER, 14, salt++);
        // Lookouts on the watchtower decks.
        for (int side : new int[]{-1, 1}) {
            // The lookouts stand on the tower decks at gy + 7 with a wander radius of 1, which
            // keeps them on their platforms.
            folk(level, box, at(side * 5, gy + 7, HALF * 5), LycanthropeEntity.Role.HUNTER, 1, salt++);
        }
        // Three wolves in the kennel.
        for (int k = 0; k < 3; k++) {
            BlockPos p = at(-7 + (k % 2), gy + 1, 23 + k);
            // Entities are spawned only from the chunk whose box holds their spot. Every chunk
            // runs postProcess, so this check keeps each wolf from being spawned once per
            // overlapping chunk.
            if (box.isInside(p)) {
                Wolf wolf = EntityType.WOLF.create(level.getLevel());
                if (wolf != null) {
                    wolf.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0);
                    // Persistence stops the wolves from despawning once the player leaves.
                    wolf.setPersistenceRequired();
                    EventHooks.finalizeMobSpawn(wolf, level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null);
                    level.addFreshEntityWithPassengers(wolf);
                }
            }
        }
    }

    /// ==================================================================
    /// THE BUILDINGS
    /// ==================================================================

    /**
     * Clears and grounds a building's site: cobblestone under the cabin, dirt
     * around it, forest floor around the walls and a path to the door.
     */
    private void site(WorldGenLevel level, BoundingBox box, int gy, int top) {
        for (int u = -HALF; u <= HALF; u++) {
            for (int v = -HALF - 1; v <= HALF; v++) {
                BlockPos g = pos(u, gy, v);
                if (!box.isInside(g)) continue;
                clearAbove(level, box, g, top);
                // wall covers the cabin's footprint (|u|, |v| <= 5). Under it the fill is
                // cobblestone and the surface is left for cabin() to pave. Around it the fill is
                // dirt under forest floor or path.
                boolean wall = Math.abs(u) <= HALF - 1 && Math.abs(v) <= HALF - 1;
                foundation(level, box, g, wall ? Blocks.COBBLESTONE.defaultBlockState()
                        : Blocks.DIRT.defaultBlockState());
                // The path strip is three wide and runs along the front rows (v = -6, -7) leading
                // to the door.
                boolean path = v <= -HALF && Math.abs(u) <= 1;
                if (!wall) {
                    put(level, box, g, path ? PATH : forestFloor(g.getX(), g.getZ()));
                }
            }
        }
    }

    /**
     * Builds the floor, walls, windows and door and returns the height the roof
     * starts at.
     */
    private int cabin(WorldGenLevel level, BoundingBox box, int gy, int wallH) {
        int top = gy + wallH;
        // Plank floor inside a cobblestone sill; the walls stand on the sill:
        // stripped-log posts at the corners and along the walls, spruce between,
        // a log beam along the top.
        for (int u = -HALF + 1; u <= HALF - 1; u++) {
            for (int v = -HALF + 1; v <= HALF - 1; v++) {
                boolean wu = Math.abs(u) == HALF - 1, wv = Math.abs(v) == HALF - 1;
                if (!wu && !wv) {
                    set(level, box, u, gy, v, PLANKS);
                    continue;
                }
                set(level, box, u, gy, v, hash(pos(u, gy, v).getX(), gy, pos(u, gy, v).getZ()) < 400
                        ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
                // Posts stand at the four corners, at the middle of each side wall and at u = ±3
                // on the front and back walls. Other wall columns are spruce capped by a log beam
                // along the wall.
                boolean post = (wu && wv) || (wu && v == 0) || (wv && Math.abs(u) == 3);
                Direction.Axis along = wu ? in.getAxis() : right().getAxis();
                for (int y = gy + 1; y <= top; y++) {
                    BlockState s = post ? STRIPPED
                            : (y == top ? log(Blocks.STRIPPED_DARK_OAK_LOG, along) : SPRUCE);
                    set(level, box, u, y, v, s);
                }
            }
        }
        // Windows on the two side walls and the back wall.
        for (int y = gy + 2; y <= gy + 3; y++) {
            for (int side : new int[]{-HALF + 1, HALF - 1}) {
                for (int v : new int[]{-2, 2}) {
                    set(level, box, side, y, v, cross(Blocks.GLASS_PANE, in, out()));
                }
            }
            set(level, box, 0, y, HALF - 1, cross(Blocks.GLASS_PANE, right(), left()));
        }
        // The door, in the middle of the front wall, with a skull lantern on a post either side.
        BlockState d = Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, out());
        set(level, box, 0, gy + 1, -HALF + 1, d.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        set(level, box, 0, gy + 2, -HALF + 1, d.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        for (int side : new int[]{-2, 2}) {
            set(level, box, side, gy + 1, -HALF, Blocks.DARK_OAK_FENCE.defaultBlockState());
            set(level, box, side, gy + 2, -HALF, Blocks.DARK_OAK_FENCE.defaultBlockState());
            // The door posts stand on the path strip outside the front wall (v = -HALF). Their
            // lanterns face out along the path.
            FurniturePlacer.skullLantern(level, box, pos(side, gy + 3, -HALF), out(), false);
        }
        return top;
    }

    /** A gable roof: two dark oak stair slopes meeting in a plank ridge, with spruce gable ends. */
    private void roof(WorldGenLevel level, BoundingBox box, int top) {
        Block st = Blocks.DARK_OAK_STAIRS;
        // Each step k rises one block and moves the slopes one block inward. At k = HALF the two
        // sides meet in the plank ridge at u = 0, top + HALF.
        for (int k = 0; k <= HALF; k++) {
            int y = top + k;
            int edge = HALF - k;
            for (int v = -HALF; v <= HALF; v++) {
                if (edge == 0) {
                    set(level, box, 0, y, v, PLANKS);
                } else {
                    set(level, box, -edge, y, v, stairs(st, right()));
                    set(level, box, edge, y, v, stairs(st, left()));
                    if (k == 0) {
                        // Upside-down stairs under the lowest row form the eaves.
                        BlockState eave = stairs(st, left()).setValue(StairBlock.HALF, Half.TOP);
                        if (Math.abs(v) <= HALF - 1) {
                            set(level, box, -HALF, y - 1, v, stairs(st, right()).setValue(StairBlock.HALF, Half.TOP));
                            set(level, box, HALF, y - 1, v, eave);
                        }
                    }
                }
            }
            // Gable ends fill the area under the slopes at the front and back walls. k = 0 is
            // skipped because that row is the wall top cabin() already built.
            for (int u = -(edge - 1); u <= edge - 1 && k > 0; u++) {
                for (int v : new int[]{-HALF + 1, HALF - 1}) {
                    set(level, box, u, y, v, SPRUCE);
                }
            }
        }
        // One window in the front gable.
        set(level, box, 0, top + 2, -HALF + 1, cross(Blocks.GLASS_PANE, right(), left()));
    }

    /** A flue from above the fireplace up through the roof slope. */
    private void chimney(WorldGenLevel level, BoundingBox box, int u, int v, int gy, int top) {
        BlockPos at = pos(u, gy, v);
        // The flue rises to one block above the roof slope at that u. The slope height there is
        // top + HALF - |u|.
        FurniturePlacer.flue(level, box, at.getX(), at.getZ(), gy + 2, top + HALF - Math.abs(u) + 1);
    }

    /** A chain down from the ridge with a lantern on it. */
    private void hang(WorldGenLevel level, BoundingBox box, int u, int v, int fromY, int lanternY) {
        for (int y = fromY; y > lanternY; y--) {
            set(level, box, u, y, v, Blocks.CHAIN.defaultBlockState());
        }
        set(level, box, u, lanternY, v, lantern(true));
    }

    /**
     * THE HALL: the chief's bone throne on a raised dais at the back, long
     * tables with chairs down both sides, fireplaces and bone shelves.
     */
    private void hall(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + 16);
        // The hall's walls are one block taller than the other cabins (5 against 4). That matches
        // its larger height() of 16.
        int top = cabin(level, box, gy, 5);
        roof(level, box, top);
        // The dais: a step in front, planks behind.
        for (int u = -2; u <= 2; u++) {
            for (int v = 2; v <= 4; v++) {
                set(level, box, u, gy + 1, v,
                        v == 2 ? stairs(Blocks.DARK_OAK_STAIRS, in) : PLANKS);
            }
        }
        // The throne stands on the raised dais (gy + 2) facing the door.
        FurniturePlacer.seat(level, box, pos(0, gy + 2, 4), ModFurniture.BONE_THRONE.get(), out());
        for (int side : new int[]{-1, 1}) {
            // Chests and skull lanterns either side of the throne.
            FurniturePlacer.facing(level, box, pos(side * 2, gy + 2, 4),
                    ModFurniture.HIDE_CHEST.get(), out(), HALL_LOOT, rnd);
            FurniturePlacer.skullLantern(level, box, pos(side * 2, gy + 2, 3), out(), false);
            // A long table with a row of chairs facing it.
            Direction toward = side < 0 ? left() : right();
            FurniturePlacer.tableRun(level, box, pos(side * 3, gy + 1, -3), in, 4, WOOD, false);
            for (int v = -3; v <= 0; v++) {
                FurniturePlacer.chair(level, box, pos(side * 2, gy + 1, v), WOOD, toward);
            }
            // A fireplace and a bone shelf on each side wall.
            FurniturePlacer.fireplace(level, box, pos(side * 4, gy + 1, 2), side < 0 ? right() : left());
            chimney(level, box, side * 4, 2, gy, top);
            FurniturePlacer.shelf(level, box, pos(side * 4, gy + 3, -2),
                    ModFurniture.BONE_WALL_SHELF.get(), side < 0 ? right() : left(),
                    stacks(Items.BONE, Items.RABBIT_FOOT, Items.BONE));
        }
        // A black runner with grey borders up the aisle.
        for (int v = -4; v <= 1; v++) {
            set(level, box, 0, gy + 1, v, Blocks.BLACK_CARPET.defaultBlockState());
            for (int side : new int[]{-1, 1}) {
                set(level, box, side, gy + 1, v, Blocks.GRAY_CARPET.defaultBlockState());
            }
        }
        for (int v : new int[]{-3, 0, 3}) {
            hang(level, box, 0, v, top + 5, gy + 5);
        }

        // The chief on the throne, and two guards by the door.
        BlockPos throne = pos(0, gy + 2, 3);
        if (box.isInside(throne)) {
            float yaw = out().toYRot();
            LycanthropeChiefEntity.spawn(level, throne, yaw, building(0));
        }
        for (int side : new int[]{-2, 2}) {
            // The salts here come out as 28 and 32.
            folkAt(level, box, side, gy + 1, -4, LycanthropeEntity.Role.WARRIOR, 10, 30 + side);
        }
    }

    /**
     * THE HUNTER'S LODGE: four beds, hide chests and bow shelves on the back
     * wall, a table with chairs, a smoker and a cask.
     */
    private void lodge(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + 14);
        int top = cabin(level, box, gy, 4);
        roof(level, box, top);
        Block bed = ModFurniture.BEDS.get(WOOD).get();
        for (int v : new int[]{-3, 1}) {
            FurniturePlacer.bed(level, box, pos(-3, gy + 1, v), bed, left());
            FurniturePlacer.bed(level, box, pos(3, gy + 1, v), bed, right());
        }
        for (int side : new int[]{-1, 1}) {
            FurniturePlacer.facing(level, box, pos(side * 4, gy + 1, 4),
                    ModFurniture.HIDE_CHEST.get(), out(), HUNTER_LOOT, rnd);
            FurniturePlacer.shelf(level, box, pos(side * 2, gy + 3, 4),
                    ModFurniture.BONE_WALL_SHELF.get(), out(),
                    side < 0 ? stacks(Items.BOW, Items.ARROW, Items.ARROW)
                            : stacks(Items.ARROW, Items.RABBIT_HIDE, Items.LEATHER));
        }
        FurniturePlacer.tableRun(level, box, pos(-1, gy + 1, 2), right(), 3, WOOD, false);
        for (int u = -1; u <= 1; u++) {
            FurniturePlacer.chair(level, box, pos(u, gy + 1, 1), WOOD, in);
        }
        set(level, box, 0, gy + 1, 4, Blocks.SMOKER.defaultBlockState().setValue(FurnaceBlock.FACING, out()));
        FurniturePlacer.cask(level, box, pos(-2, gy + 1, 4), WOOD);
        hang(level, box, 0, -1, top + 5, gy + 4);

        folkAt(level, box, -1, gy + 1, -2, LycanthropeEntity.Role.HUNTER, 14, 40);
        folkAt(level, box, 1, gy + 1, -2, LycanthropeEntity.Role.HUNTER, 14, 41);
        folkAt(level, box, 0, gy + 1, -1, LycanthropeEntity.Role.WARRIOR, 14, 42);
    }

    /**
     * THE FURRIER'S: a counter across the room with stocked shelves, stores
     * behind it, hides scattered on the floor and the merchant at the counter.
     */
    private void furrier(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + 14);
        int top = cabin(level, box, gy, 4);
        roof(level, box, top);
        FurniturePlacer.tableRun(level, box, pos(-3, gy + 1, 1), right(), 7, WOOD, false);
        Block cubby = ModFurniture.CUBBY_SHELVES.get(WOOD).get();
        FurniturePlacer.shelf(level, box, pos(-4, gy + 1, 3), cubby, right(),
                stacks(Items.LEATHER, Items.RABBIT_HIDE, Items.LEATHER, Items.BONE, Items.STRING, Items.FEATHER));
        FurniturePlacer.shelf(level, box, pos(HALF - 2, gy + 1, 3), cubby, left(),
                stacks(Items.COOKED_BEEF, Items.COOKED_MUTTON, Items.COOKED_RABBIT,
                        Items.RABBIT_STEW, Items.ARROW, Items.BOW));
        FurniturePlacer.facing(level, box, pos(-4, gy + 1, HALF - 2),
                ModFurniture.HIDE_CHEST.get(), out(), FURRIER_LOOT, rnd);
        FurniturePlacer.cask(level, box, pos(HALF - 2, gy + 1, HALF - 2), WOOD);
        stored(level, box, pos(2, gy + 1, HALF - 2), Blocks.BARREL.defaultBlockState(), VillageLoot.STORES, rnd);
        FurniturePlacer.shelf(level, box, pos(0, gy + 3, HALF - 2), ModFurniture.WALL_SHELVES.get(WOOD).get(), out(),
                stacks(Items.RABBIT_HIDE, Items.LEATHER, Items.RABBIT_HIDE));

        // Hides scattered on the floor in front of the counter.
        for (int u = -3; u <= 3; u++) {
            for (int v = -4; v <= -1; v++) {
                int h = hash(pos(u, gy, v).getX(), 9, pos(u, gy, v).getZ());
                if (h < 260) {
                    set(level, box, u, gy + 1, v, (h < 130
                            ? Blocks.BROWN_CARPET : Blocks.WHITE_CARPET).defaultBlockState());
                }
            }
        }
        hang(level, box, 0, -1, top + 5, gy + 4);

        // The merchant behind the counter.
        BlockPos m = pos(0, gy + 1, HALF - 3);
        if (box.isInside(m)) {
            // HALF - 3 gives the merchant's radius of 3. That keeps him close to the counter.
            LycanthropeMerchantEntity.spawn(level, m, HALF - 3, building(3));
        }
        folkAt(level, box, 2, gy + 1, -3, LycanthropeEntity.Role.CIVILIAN, 12, 50);
    }

    /**
     * THE SHRINE: a water cauldron between candles at the back, a brewing
     * table, bookshelves, a bed, a cabinet and potted plants, kept by the shaman.
     */
    private void shrine(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        site(level, box, gy, gy + 14);
        int top = cabin(level, box, gy, 4);
        roof(level, box, top);

        set(level, box, 0, gy + 1, 3,
                Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        for (int side : new int[]{-1, 1}) {
            set(level, box, side, gy + 1, 4, candles(3));
        }
        // The brewing table.
        FurniturePlacer.tableRun(level, box, pos(-HALF + 2, gy + 1, 1), in, 2, WOOD, false);
        set(level, box, -HALF + 2, gy + 2, 1, Blocks.BREWING_STAND.defaultBlockState());
        set(level, box, -HALF + 2, gy + 2, 2, candles(2));
        // Bookshelves, two high.
        for (int v = -2; v <= -1; v++) {
            set(level, box, -HALF + 2, gy + 1, v, Blocks.BOOKSHELF.defaultBlockState());
            set(level, box, -HALF + 2, gy + 2, v, Blocks.BOOKSHELF.defaultBlockState());
        }
        FurniturePlacer.bed(level, box, pos(HALF - 3, gy + 1, HALF - 4),
                ModFurniture.BEDS.get(WOOD).get(), in);
        FurniturePlacer.cabinet(level, box, pos(HALF - 2, gy + 1, -1), WOOD,
                left(), true, SHRINE_LOOT, rnd);
        // Potted plants and an amethyst cluster.
        set(level, box, HALF - 2, gy + 1, -3, Blocks.POTTED_FERN.defaultBlockState());
        set(level, box, -2, gy + 1, 4, Blocks.POTTED_RED_MUSHROOM.defaultBlockState());
        set(level, box, 2, gy + 1, 4, Blocks.POTTED_BROWN_MUSHROOM.defaultBlockState());
        set(level, box, 3, gy + 1, 4, Blocks.AMETHYST_CLUSTER.defaultBlockState());

        hang(level, box, 0, 0, top + 5, gy + 4);
        folkAt(level, box, 0, gy + 1, 1, LycanthropeEntity.Role.SHAMAN, 10, 60);
        folkAt(level, box, 1, gy + 1, -3, LycanthropeEntity.Role.CIVILIAN, 12, 61);
    }

    /**
     * A HOUSE: one bed, or two for a couple on odd indices, cabinets, a
     * fireplace, a small table and chair, a cask and a shelf.
     */
    private void house(WorldGenLevel level, BoundingBox box, int gy, RandomSource rnd) {
        // Odd indices get a second bed and a second villager.
        boolean couple = index % 2 == 1;
        site(level, box, gy, gy + 14);
        int top = cabin(level, box, gy, 4);
        roof(level, box, top);

        Block bed = ModFurniture.BEDS.get(WOOD).get();
        FurniturePlacer.bed(level, box, pos(-3, gy + 1, 2), bed, in);
        if (couple) {
            FurniturePlacer.bed(level, box, pos(-1, gy + 1, 2), bed, in);
        }
        FurniturePlacer.cabinet(level, box, pos(-4, gy + 1, -2), WOOD,
                right(), true, HOUSE_LOOT, rnd);
        FurniturePlacer.cabinet(level, box, pos(-4, gy + 1, 4), WOOD,
                right(), false, VillageLoot.SUNDRIES, rnd);
        FurniturePlacer.fireplace(level, box, pos(HALF - 2, gy + 1, HALF - 5), left());
        chimney(level, box, HALF - 2, HALF - 5, gy, top);
        FurniturePlacer.tableRun(level, box, pos(2, gy + 1, -2), in, 1, WOOD, false);
        FurniturePlacer.chair(level, box, pos(1, gy + 1, -2), WOOD, right());
        FurniturePlacer.cask(level, box, pos(4, gy + 1, -3), WOOD);
        FurniturePlacer.shelf(level, box, pos(4, gy + 3, -1), ModFurniture.WALL_SHELVES.get(WOOD).get(), left(),
                stacks(Items.BREAD, Items.COOKED_MUTTON, Items.CANDLE));
        set(level, box, 2, gy + 1, 4, Blocks.BROWN_CARPET.defaultBlockState());
        hang(level, box, 0, 0, top + 5, gy + 4);

        // The salts add the piece index, so houses with different indices roll separate lineages.
        folkAt(level, box, 1, gy + 1, 1, LycanthropeEntity.Role.CIVILIAN, 12, 70 + index);
        if (couple) {
            folkAt(level, box, -1, gy + 1, -1, LycanthropeEntity.Role.CIVILIAN, 12, 80 + index);
        }
    }

}
