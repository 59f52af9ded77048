/*
 * Builds an underground village as one structure piece: a round carved plaza, seven burrow houses
 * on a ring 14 blocks out, and a larger chief's hall to the north, each linked to the plaza by a
 * tunnel and then furnished and populated. postProcess calls generate once per chunk, and every
 * write goes through put, carve or free, so only blocks and entities inside the box passed in are
 * touched. Block choices come from hash of the seed and coordinates rather than from a random
 * stream, so pieces written from different chunks join up. The nullable tribe picks tribesmen,
 * straw bedding and tribe loot over wild talpians, hay and den loot. Center, seed, layout and
 * tribe id round-trip through NBT.
 */
package com.zalvoro.worldgen;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribeTraderEntity;
import com.zalvoro.tribe.TribesmanEntity;
import com.zalvoro.tribe.camp.TribeCampPiece;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * An underground quagoa village: a carved plaza ringed by burrow houses, with the
 * chief's hall on the north side.
 */
public class QuagoaVillagePiece extends StructurePiece {

    /**
     * Loot for house barrels in a wild warren; a tribe village uses the tent loot instead.
     */
    public static final ResourceKey<LootTable> DEN_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/quagoa_den"));
    /**
     * Loot for the chief's chest in a wild warren; a tribe village uses the tribe's chief loot
     * instead.
     */
    public static final ResourceKey<LootTable> HOARD_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/quagoa_hoard"));

    /* One warren plan. */
    private static final int LAYOUT = 1;
    /**
     * Plaza radius in blocks; corridors also stop once they come within PLAZA - 1 of the centre.
     */
    private static final int PLAZA = 9;
    /**
     * Distance from the plaza centre to each ring house's centre; the chief's hall sits one block
     * further out.
     */
    private static final int HOUSE_DIST = 14;
    private static final int HALF = 3;        // footprint spans 2*HALF+1 blocks
    private static final int CHIEF_HALF = 4;
    /**
     * Horizontal half-size of the bounding box: the chief's hall reaches cz - 19, and the 23
     * leaves some margin.
     */
    private static final int RADIUS = 23;
    /**
     * Passed to CampHome.settle for each talpian created here.
     */
    private static final int HOME = 20;

    /**
     * Plaza centre; gy = center.getY() is the floor level for the whole village.
     */
    private final BlockPos center;
    /**
     * Feeds hash, the per-chunk random, the lineage and the chief's tribe name, so one seed gives
     * the same village each time it is generated.
     */
    private final long seed;
    private final int layout;
    /**
     * The tribe living here, or null for a wild talpian warren.
     */
    @Nullable private final Tribe people;

    /**
     * The box covers 47 x 18 x 47 blocks, from five below the floor to twelve above it.
     */
    public QuagoaVillagePiece(BlockPos center, long seed, @Nullable Tribe people) {
        super(ModStructures.QUAGOA_VILLAGE_PIECE.get(), 0, new BoundingBox(
                center.getX() - RADIUS, center.getY() - 5, center.getZ() - RADIUS,
                center.getX() + RADIUS, center.getY() + 12, center.getZ() + RADIUS));
        this.center = center;
        this.seed = seed;
        this.layout = LAYOUT;
        this.people = people;
    }

    public QuagoaVillagePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.QUAGOA_VILLAGE_PIECE.get(), tag);
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        // Pieces saved without a Layout key fall back to LAYOUT.
        this.layout = tag.contains("Layout") ? tag.getInt("Layout") : LAYOUT;
        this.people = Tribe.byId(tag.getString("People"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        tag.putInt("Layout", layout);
        // No People key is written for a wild warren.
        if (people != null) tag.putString("People", people.id);
    }

    /** Sub-race of this village's tribe; only valid when there is a tribe. */
    private SubRace lineage() { return LineageTraits.forVillage(people.race, seed); }

    /**
     * Two-block bed: hay for a wild warren, straw bedding for a tribe.
     */
    private void nest(WorldGenLevel level, BoundingBox box, int x, int y, int z, int fx, int fz, Direction facing) {
        // A wild warren ignores facing and just lays two hay blocks at the head and foot
        // positions.
        if (people == null) {
            put(level, box, x, y, z, Blocks.HAY_BLOCK.defaultBlockState());
            put(level, box, fx, y, fz, Blocks.HAY_BLOCK.defaultBlockState());
            return;
        }

        // Head goes at (x, z) and foot at (fx, fz), so callers must pass foot as the neighbour of
        // the head in the facing direction's opposite.
        BlockState bed = ModBlocks.STRAW_BEDDING.get().defaultBlockState().setValue(StrawBeddingBlock.FACING, facing);
        put(level, box, x, y, z, bed.setValue(StrawBeddingBlock.PART, BedPart.HEAD));
        put(level, box, fx, y, fz, bed.setValue(StrawBeddingBlock.PART, BedPart.FOOT));
    }

    /**
     * Deterministic value in 0..999 from the seed, a block position and a salt; different salts
     * keep separate uses (rock, ground, floor, roles, yaw) from giving matching results.
     */
    private int hash(int x, int y, int z, int salt) {
        long h = seed
                + x * 0x9E3779B97F4A7C15L
                + z * 0xC2B2AE3D27D4EB4FL
                + y * 0xD6E8FEB86659FD93L
                + salt * 0x165667B19E3779F9L;
        // Shift-xor-multiply rounds mix the high bits down so nearby coordinates give unrelated
        // results.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= (h >>> 31);
        // floorMod keeps the value non-negative even when h is negative.
        return (int) Math.floorMod(h, 1000L);
    }

    private BlockState rock(int x, int y, int z) {
        int h = hash(x, y, z, 1);
        // Below y 0 the split is 70% deepslate, 20% cobbled deepslate, 10% tuff; at or above it
        // 65% stone, 20% andesite, 15% cobblestone.
        if (y < 0) {
            return h < 700 ? Blocks.DEEPSLATE.defaultBlockState()
                    : h < 900 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                    : Blocks.TUFF.defaultBlockState();
        }
        return h < 650 ? Blocks.STONE.defaultBlockState()
                : h < 850 ? Blocks.ANDESITE.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
    }

    private BlockState ground(int x, int y, int z) {
        // y is fixed at 0 in the hash so the choice depends only on the column: 55% cobble, 20%
        // gravel, 15% coarse dirt, and the last 10% defers to rock at the real height.
        int h = hash(x, 0, z, 2);
        if (h < 550) return y < 0 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
        if (h < 750) return Blocks.GRAVEL.defaultBlockState();
        if (h < 900) return Blocks.COARSE_DIRT.defaultBlockState();
        return rock(x, y, z);
    }

    private BlockState floor(int x, int z) {
        // House floors: 50% packed mud, 35% coarse dirt, 15% gravel.
        int h = hash(x, 0, z, 3);
        return h < 500 ? Blocks.PACKED_MUD.defaultBlockState()
                : h < 850 ? Blocks.COARSE_DIRT.defaultBlockState()
                : Blocks.GRAVEL.defaultBlockState();
    }

    /* ------------------------------------------------------------------ */
    /*  Placement                                                          */
    /* ------------------------------------------------------------------ */

    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState s) {
        BlockPos p = new BlockPos(x, y, z);
        // Writes outside the box are dropped; flag 2 sends the change to clients without neighbour
        // updates.
        if (box.isInside(p)) level.setBlock(p, s, 2);
    }

    /**
     * Cut air, and seal off any fluid next to it with rock.
     */
    private void carve(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        if (!box.isInside(p)) return;
        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);

        // Every one of the six neighbours is checked, including above and below, so water over a
        // ceiling is plugged too; fluid just outside the box is left alone.
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            if (box.isInside(n) && !level.getFluidState(n).isEmpty()) {
                // Plug the fluid so it cannot flow into the cut.
                level.setBlock(n, rock(n.getX(), n.getY(), n.getZ()), 2);
            }
        }
    }

    /** Set the surface block and fill up to three blocks of air or fluid below it with rock. */
    private void groundAt(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState top) {
        put(level, box, x, y, z, top);
        for (int k = 1; k <= 3; k++) {
            BlockPos p = new BlockPos(x, y - k, z);
            if (!box.isInside(p)) break;
            BlockState s = level.getBlockState(p);
            // Stops at the first solid, non-fluid block, so on a normal floor only the surface
            // changes; over a gap up to three blocks are filled.
            if (!s.isAir() && s.getFluidState().isEmpty()) break;
            level.setBlock(p, rock(x, y - k, z), 2);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  postProcess                                                        */
    /* ------------------------------------------------------------------ */

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource unused,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Without a tribe there is no lineage to set, and lineage() would fail on the null tribe.
        if (people == null) { generate(level, box, chunkPos); return; }
        LineageTraits.begin(lineage());
        // end runs in finally so the lineage set by begin is cleared even if generation throws.
        try { generate(level, box, chunkPos); } finally { LineageTraits.end(); }
    }

    private void generate(WorldGenLevel level, BoundingBox box, ChunkPos chunkPos) {
        int cx = center.getX(), gy = center.getY(), cz = center.getZ();
        // Mixing in the chunk position gives each chunk's pass its own sequence; this stream only
        // drives loot rolls, not block choices.
        RandomSource rnd = RandomSource.create(seed ^ chunkPos.toLong());

        // The plaza is carved first, so houses and corridors dug later can overwrite its edge.
        plaza(level, box, cx, gy, cz);

        // Seven houses on a ring around the plaza; the north point is left for the chief.
        for (int k = 1; k < 8; k++) {
            // Angles step by 45 degrees from -90 (north); k starts at 1, so the north slot k = 0
            // is left for the chief. Example k = 1: -45 degrees gives round(9.9) = 10 and
            // round(-9.9) = -10, so the house sits at (cx + 10, cz - 10).
            double a = Math.toRadians(-90 + k * 45);
            int hx = cx + (int) Math.round(Math.cos(a) * HOUSE_DIST);
            int hz = cz + (int) Math.round(Math.sin(a) * HOUSE_DIST);

            // Door on the side facing the plaza.
            Direction door = toward(hx - cx, hz - cz, k);

            // Height 5 gives a three-block-high room from gy + 1 to gy + 3.
            house(level, box, hx, gy, hz, HALF, 5, door);
            // The corridor starts one block outside the door wall. Example k = 2: the house is at
            // cx + 14 with door WEST, so the tunnel starts at cx + 10 and runs toward the centre.
            corridor(level, box, hx + door.getStepX() * (HALF + 1), gy, hz + door.getStepZ() * (HALF + 1), cx, cz);
            furnishHouse(level, box, hx, gy, hz, door, k, rnd);
        }

        // One block further out than the ring houses to make room for the wider CHIEF_HALF
        // footprint.
        int chiefZ = cz - HOUSE_DIST - 1;
        house(level, box, cx, gy, chiefZ, CHIEF_HALF, 6, Direction.SOUTH);
        // Starts just south of the hall's south wall, where its door is.
        corridor(level, box, cx, gy, chiefZ + CHIEF_HALF + 1, cx, cz);
        furnishChief(level, box, cx, gy, chiefZ, rnd);

        // Decor goes in after all digging so later carving does not erase it.
        plazaDecor(level, box, cx, gy, cz, rnd);

        // This is chiefZ - 1, two blocks south of the seat, on the carpet; carpet does not render
        // as solid, so free accepts the spot.
        chief(level, box, new BlockPos(cx, gy + 1, chiefZ - CHIEF_HALF + 3));

        // Two guards by the chief, then one or two dwellers per house.
        for (int i = 0; i < 2; i++)
            dweller(level, box, new BlockPos(cx + (i == 0 ? -2 : 2), gy + 1, chiefZ + CHIEF_HALF - 1), true, 100 + i);

        // Recomputes the same ring positions as the first loop; each dweller stands at its house
        // centre, clear of the furniture placed around the walls.
        for (int k = 1; k < 8; k++) {
            double a = Math.toRadians(-90 + k * 45);
            int hx = cx + (int) Math.round(Math.cos(a) * HOUSE_DIST);
            int hz = cz + (int) Math.round(Math.sin(a) * HOUSE_DIST);
            dweller(level, box, new BlockPos(hx, gy + 1, hz), false, k);
            // About half of the houses get a second dweller one block diagonal from the centre;
            // salts k + 10 keep its yaw and role separate from the first.
            if (hash(hx, 0, hz, 40) < 500)
                dweller(level, box, new BlockPos(hx + 1, gy + 1, hz - 1), false, k + 10);
        }

        // Three more around the plaza.
        for (int i = 0; i < 3; i++) {
            // Angles 30, 150 and 270 at radius 5 give offsets (4, 3), (-4, 3) and (0, -5), since
            // Math.round(2.5) is 3.
            double a = Math.toRadians(30 + i * 120);
            dweller(level, box, new BlockPos(cx + (int) Math.round(Math.cos(a) * 5),
                    gy + 1, cz + (int) Math.round(Math.sin(a) * 5)), false, 50 + i);
        }

        // A tribe also gets a trader and a stock barrel on the plaza.
        if (people != null) {
            BlockPos trader = new BlockPos(cx - 5, gy + 1, cz);
            // Spawns only in the chunk whose box holds the spot, and only if the spot is still air
            // after decor.
            if (box.isInside(trader) && level.getBlockState(trader).isAir())
                TribeTraderEntity.spawn(level, trader, people, lineage());

            BlockPos stock = new BlockPos(cx - 6, gy + 1, cz + 1);
            if (box.isInside(stock) && level.getBlockState(stock).isAir()) {
                level.setBlock(stock, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP), 2);
                // Seeded from the village seed alone rather than the per-chunk stream.
                FurniturePlacer.loot(level, RandomSource.create(seed ^ 0x5eedL), stock, TribeCampPiece.TENT_LOOT);
            }
        }
    }

    /** The side of a house facing the plaza; diagonal houses alternate axis by index. */
    private static Direction toward(int dx, int dz, int k) {
        // Ties (|dx| == |dz|) take the x axis only for even k; the diagonal slots in the loop are
        // k = 1, 3, 5, 7, so they resolve along z. Example k = 1 at (10, -10): z axis, dz < 0,
        // door SOUTH.
        boolean xAxis = Math.abs(dx) > Math.abs(dz)
                || (Math.abs(dx) == Math.abs(dz) && k % 2 == 0);
        // The door is on the side facing back toward the centre, so a house with dx > 0 gets WEST.
        return xAxis ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
    }

    /** The plaza: a round cavern carved out of the rock. */
    private void plaza(WorldGenLevel level, BoundingBox box, int cx, int gy, int cz) {
        // The loop is clipped to the box up front, so each chunk only walks its own columns.
        for (int x = Math.max(box.minX(), cx - PLAZA); x <= Math.min(box.maxX(), cx + PLAZA); x++) {
            for (int z = Math.max(box.minZ(), cz - PLAZA); z <= Math.min(box.maxZ(), cz + PLAZA); z++) {
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                // The 0.3 slack rounds out the circle's edge; for 9 < d <= 9.3 the square root
                // term goes negative, Math.max clamps it, and h is 4.
                if (d > PLAZA + 0.3) continue;

                // Ceiling is highest at the middle.
                int h = 4 + (int) Math.round(3.0 * Math.sqrt(Math.max(0, 1.0 - (d / PLAZA) * (d / PLAZA))));
                groundAt(level, box, x, gy, z, ground(x, gy, z));

                for (int y = gy + 1; y <= gy + h; y++) carve(level, box, x, y, z);
            }
        }
    }

    /**
     * Dig a burrow house: a floored chamber with rock walls and a stepped roof,
     * and a door on the given side.
     */
    private void house(WorldGenLevel level, BoundingBox box, int hx, int gy, int hz,
                       int half, int height, Direction door) {
        // The house body reaches gy + height; rows above top - 2 are rock, forming the roof.
        int top = gy + height;

        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                // Corner columns are skipped entirely, including the floor, which rounds the
                // footprint.
                if (Math.abs(dx) == half && Math.abs(dz) == half) continue;
                int x = hx + dx, z = hz + dz;

                // Interior cells get a floor block; the perimeter ring gets rock as its wall base.
                boolean inside = Math.abs(dx) < half && Math.abs(dz) < half;
                groundAt(level, box, x, gy, z, inside ? floor(x, z) : rock(x, gy, z));

                for (int y = gy + 1; y <= top; y++) {
                    // inset is 0 on the row just under the top and 1 on the top row. With half =
                    // 3, row top - 1 drops the wall ring, and the top row keeps only the 3 x 3
                    // centre, giving the stepped roof.
                    int inset = y - (top - 1);
                    if (inset > 0 && (Math.abs(dx) > half - 1 - inset || Math.abs(dz) > half - 1 - inset))
                        continue;
                    if (inset == 0 && (Math.abs(dx) == half || Math.abs(dz) == half)) continue;

                    // Only interior cells up to top - 2 are hollowed; everything else in the shape
                    // is filled with rock.
                    boolean room = inside && y <= top - 2;
                    if (room) carve(level, box, x, y, z);
                    else put(level, box, x, y, z, rock(x, y, z));
                }
            }
        }

        // Door: three wide, three high in the middle and two at the sides.
        int px = -door.getStepZ(), pz = door.getStepX();
        // (px, pz) is the door direction rotated a quarter turn, so t walks along the wall; for
        // WEST (-1, 0) it is (0, -1).
        for (int t = -1; t <= 1; t++) {
            int x = hx + door.getStepX() * half + px * t;
            int z = hz + door.getStepZ() * half + pz * t;
            // The doorway floor is replaced with a floor block directly, without filling below it.
            put(level, box, x, gy, z, floor(x, z));
            for (int y = gy + 1; y <= gy + (t == 0 ? 3 : 2); y++) carve(level, box, x, y, z);
        }
    }

    /** A three-wide tunnel from a door toward the plaza, stopping near its edge. */
    private void corridor(WorldGenLevel level, BoundingBox box, int x0, int gy, int z0, int cx, int cz) {
        double dx = cx - x0, dz = cz - z0;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Guards against dividing by a zero length when the start is on the centre.
        if (len < 1) return;
        double ux = dx / len, uz = dz / len;

        // Half-block steps make sure every block along a diagonal path is hit after rounding.
        for (double s = 0; s <= len; s += 0.5) {
            double x = x0 + ux * s, z = z0 + uz * s;
            // Stops once inside the plaza's radius minus one, because the plaza has already been
            // carved there. Example: from cx + 10 it carves about two blocks before reaching 8.
            if (Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz)) < PLAZA - 1) break;

            for (int t = -1; t <= 1; t++) {
                // (-uz, ux) is the sideways unit vector, giving a three-wide tunnel with a
                // three-high middle and two-high sides, like the doors.
                int bx = (int) Math.round(x - uz * t);
                int bz = (int) Math.round(z + ux * t);
                groundAt(level, box, bx, gy, bz, ground(bx, gy, bz));
                for (int y = gy + 1; y <= gy + (t == 0 ? 3 : 2); y++) carve(level, box, bx, y, bz);
            }
        }
    }

    /** Bedding, a supply barrel, a raw ore block and lichen. */
    private void furnishHouse(WorldGenLevel level, BoundingBox box, int hx, int gy, int hz,
                              Direction door, int k, RandomSource rnd) {
        Direction back = door.getOpposite();
        // Same sideways vector as in house; for door WEST it points north.
        int px = -door.getStepZ(), pz = door.getStepX();

        // Bedding against the back wall.
        int bx = hx + back.getStepX() * (HALF - 1), bz = hz + back.getStepZ() * (HALF - 1);
        nest(level, box, bx, gy + 1, bz, bx - px, bz - pz, Direction.fromDelta(px, 0, pz) == null
                ? Direction.NORTH : Direction.fromDelta(px, 0, pz));

        // Supply barrel beside the bedding.
        BlockPos barrel = new BlockPos(bx + px * (HALF - 1), gy + 1, bz + pz * (HALF - 1));
        if (box.isInside(barrel)) {
            level.setBlock(barrel, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP), 2);
            FurniturePlacer.loot(level, rnd, barrel, people == null ? DEN_LOOT : TribeCampPiece.TENT_LOOT);
        }

        // Raw copper or iron block near the door.
        int fx = hx + door.getStepX() * (HALF - 1) - px * (HALF - 1);
        int fz = hz + door.getStepZ() * (HALF - 1) - pz * (HALF - 1);
        // Split 60/40 by a per-house hash, so a house keeps the same ore in every chunk pass.
        put(level, box, fx, gy + 1, fz,
                hash(hx, 1, hz, 41) < 600 ? Blocks.RAW_COPPER_BLOCK.defaultBlockState()
                : Blocks.RAW_IRON_BLOCK.defaultBlockState());

        // Glow lichen on a side wall.
        int lx = hx + px * (HALF - 1), lz = hz + pz * (HALF - 1);
        Direction wall = Direction.fromDelta(px, 0, pz);
        if (wall != null) put(level, box, lx, gy + 2, lz, lichen(wall));
    }

    /**
     * The chief's hall: a polished seat between raw gold, a carpet to the door,
     * the hoard chest, bedding, ore and lichen.
     */
    private void furnishChief(WorldGenLevel level, BoundingBox box, int hx, int gy, int hz, RandomSource rnd) {
        // Back row of the interior, three blocks north of the hall's centre.
        int backZ = hz - CHIEF_HALF + 1;
        // Below y 0 the hall uses deepslate trim to match the deepslate rock there.
        boolean deep = gy < 0;
        BlockState seat = (deep ? Blocks.POLISHED_DEEPSLATE_STAIRS : Blocks.POLISHED_ANDESITE_STAIRS)
                .defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH);
        BlockState polished = (deep ? Blocks.POLISHED_DEEPSLATE : Blocks.POLISHED_ANDESITE).defaultBlockState();

        // Seat stairs face north, centred on the back row with raw gold on either side and a
        // two-high polished column above.
        put(level, box, hx, gy + 1, backZ, seat);
        put(level, box, hx - 1, gy + 1, backZ, Blocks.RAW_GOLD_BLOCK.defaultBlockState());
        put(level, box, hx + 1, gy + 1, backZ, Blocks.RAW_GOLD_BLOCK.defaultBlockState());
        for (int y = gy + 2; y <= gy + 3; y++) put(level, box, hx, y, backZ, polished);

        BlockState carpet = (people == null ? Blocks.YELLOW_CARPET : Blocks.GRAY_CARPET).defaultBlockState();
        // Carpet runs from just south of the seat to the door row at hz + 4.
        for (int z = backZ + 1; z <= hz + CHIEF_HALF; z++) {
            put(level, box, hx, gy + 1, z, carpet);
        }

        // The chest is two blocks east of the seat and faces south into the hall.
        BlockPos hoard = new BlockPos(hx + 2, gy + 1, backZ);
        if (box.isInside(hoard)) {
            level.setBlock(hoard, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.FACING, Direction.SOUTH), 2);
            FurniturePlacer.loot(level, rnd, hoard, people == null ? HOARD_LOOT : TribeCampPiece.chiefLoot(people));
        }

        // Bedding in the back west corner, head on the back row and foot one block south.
        nest(level, box, hx - CHIEF_HALF + 1, gy + 1, backZ, hx - CHIEF_HALF + 1, backZ + 1, Direction.NORTH);
        put(level, box, hx + CHIEF_HALF - 1, gy + 1, hz + 1, Blocks.RAW_IRON_BLOCK.defaultBlockState());
        put(level, box, hx + CHIEF_HALF - 1, gy + 1, hz + 2, Blocks.RAW_COPPER_BLOCK.defaultBlockState());

        // Lichen on the side walls.
        put(level, box, hx - CHIEF_HALF + 1, gy + 3, hz, lichen(Direction.WEST));
        put(level, box, hx + CHIEF_HALF - 1, gy + 3, hz - 1, lichen(Direction.EAST));
    }

    /** The plaza's decor: a campfire on a stone ring, an ore pile, and lichen around the edge. */
    private void plazaDecor(WorldGenLevel level, BoundingBox box, int cx, int gy, int cz, RandomSource rnd) {
        // The ring replaces the 3 x 3 of floor under the campfire, matching the deepslate or stone
        // band.
        BlockState ring = gy < 0 ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                : Blocks.COBBLESTONE.defaultBlockState();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                put(level, box, cx + dx, gy, cz + dz, ring);

        put(level, box, cx, gy + 1, cz, Blocks.CAMPFIRE.defaultBlockState());

        // The ore pile sits three blocks in from the plaza's south edge: copper, iron, copper,
        // gravel behind, and iron stacked on top.
        int hz = cz + PLAZA - 3;
        put(level, box, cx - 1, gy + 1, hz, Blocks.RAW_COPPER_BLOCK.defaultBlockState());
        put(level, box, cx, gy + 1, hz, Blocks.RAW_IRON_BLOCK.defaultBlockState());
        put(level, box, cx + 1, gy + 1, hz, Blocks.RAW_COPPER_BLOCK.defaultBlockState());
        put(level, box, cx, gy + 1, hz + 1, Blocks.GRAVEL.defaultBlockState());
        put(level, box, cx, gy + 2, hz, Blocks.RAW_IRON_BLOCK.defaultBlockState());

        // Floor lichen at eight points near the plaza's edge, where there is air.
        for (int i = 0; i < 8; i++) {
            // Offsets of 22.5 degrees put the points between the house directions, 7.5 blocks out.
            double a = Math.toRadians(22.5 + i * 45);
            int x = cx + (int) Math.round(Math.cos(a) * (PLAZA - 1.5));
            int z = cz + (int) Math.round(Math.sin(a) * (PLAZA - 1.5));
            BlockPos p = new BlockPos(x, gy + 1, z);
            // The air check keeps lichen off ore, corridors' rock or other decor.
            if (box.isInside(p) && level.getBlockState(p).isAir())
                level.setBlock(p, lichen(Direction.DOWN), 2);
        }
    }

    private static BlockState lichen(Direction face) {
        // Glow lichen with a single face set, so it clings to the given side of its block.
        return Blocks.GLOW_LICHEN.defaultBlockState()
                .setValue(MultifaceBlock.getFaceProperty(face), true);
    }

    /* ------------------------------------------------------------------ */
    /*  Entities                                                           */
    /* ------------------------------------------------------------------ */

    private void chief(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        // Facing 180 degrees; a tribe chief is a tribesman, not a talpian.
        if (people != null) {
            tribesman(level, box, pos, 180f, TribesmanEntity.Role.CHIEF);
            return;
        }

        // create returns null when the spot is outside the box or blocked, so the chief spawns
        // only in the chunk that holds it.
        TalpianEntity t = create(level, box, pos, 180f);
        if (t == null) return;
        t.makeChief();
        level.addFreshEntityWithPassengers(t);
    }

    private void dweller(WorldGenLevel level, BoundingBox box, BlockPos pos, boolean guard, int salt) {
        if (people != null) {
            // h splits non-guards 35% civilian, 35% knight, 30% berserker; guards are knights.
            int h = hash(pos.getX(), salt, pos.getZ(), 44);
            TribesmanEntity.Role role = guard ? TribesmanEntity.Role.KNIGHT
                    : h < 350 ? TribesmanEntity.Role.CIVILIAN
                    : h < 700 ? TribesmanEntity.Role.KNIGHT : TribesmanEntity.Role.BERSERKER;
            // hash * 0.36 maps 0..999 to a yaw of 0 up to 359.64 degrees.
            tribesman(level, box, pos, hash(salt, 0, 0, 43) * 0.36f, role);
            return;
        }

        TalpianEntity t = create(level, box, pos, hash(salt, 0, 0, 43) * 0.36f);
        if (t == null) return;

        int h = hash(pos.getX(), salt, pos.getZ(), 44);
        // Guards always get the blue coat; others get it at 20% odds below y 0 and 10% above.
        boolean strong = guard || h < (center.getY() < 0 ? 200 : 100);
        t.setCoat(strong ? TalpianEntity.Coat.BLUE
                : TalpianEntity.Coat.COMMONS[h % TalpianEntity.Coat.COMMONS.length]);
        t.equipArmor(level.getRandom());
        t.setPersistenceRequired();
        level.addFreshEntityWithPassengers(t);
    }

    private void tribesman(WorldGenLevel level, BoundingBox box, BlockPos pos, float yaw, TribesmanEntity.Role role) {
        // Entities are placed once, by the chunk whose box holds the position, which keeps them
        // from being duplicated across passes.
        if (!free(level, box, pos)) return;

        TribesmanEntity e = ModEntities.tribesman(people).create(level.getLevel());
        if (e == null) return;

        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        e.setRole(role);
        // Only reached when people is non-null, so lineage() has a tribe.
        e.setLineage(lineage());
        e.setCampCenter(center);

        if (role == TribesmanEntity.Role.CHIEF) {
            String[] names = people.tribeNames();
            // floorMod keeps the index non-negative for negative seeds, so one village's chief
            // always gets the same name.
            e.setTribeName(names[(int) Math.floorMod(seed, (long) names.length)]);
        }
        // Spawn is finalized before it is added, as a structure spawn.
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
    }

    private static boolean free(WorldGenLevel level, BoundingBox box, BlockPos pos) {
        // Outside the box, getBlockState is never called and the spot counts as not free.
        BlockState at = box.isInside(pos) ? level.getBlockState(pos) : null;
        // Non-solid blocks such as carpet or lichen still count as free; fluid does not.
        return at != null && !at.isSolidRender(level, pos) && at.getFluidState().isEmpty();
    }

    @Nullable
    private TalpianEntity create(WorldGenLevel level, BoundingBox box, BlockPos pos, float yaw) {
        // Same placement rule as tribesmen: inside the box, not solid, no fluid.
        if (!free(level, box, pos)) return null;

        TalpianEntity t = ModEntities.TALPIAN.get().create(level.getLevel());
        if (t == null) return null;

        t.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        t.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        // Ties the talpian to the village centre; callers still add it to the level themselves.
        CampHome.settle(t, center, HOME);
        return t;
    }
}
