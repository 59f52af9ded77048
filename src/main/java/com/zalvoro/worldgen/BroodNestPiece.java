/*
 * Decorates an existing cavity around a fixed centre with webs, silk cocoons, bones, skulls and
 * carpet, then adds a loot chest at the heart and brood spider guards. The game calls postProcess
 * once per chunk the piece overlaps. Each call only writes inside that chunk's box. Every choice
 * comes from hash over the stored seed and world coordinates, so separate chunk calls agree on one
 * layout. Guard spots are worked out first so their surrounding columns stay bare. The chest and
 * the guards are placed after the block sweep.
 */
package com.zalvoro.worldgen;

import com.zalvoro.ZalvoRo;
import com.zalvoro.block.SilkCocoonBlock;
import com.zalvoro.block.SilkCocoonBlockEntity;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The brood nest layout: a chamber hung with cobwebs, cocoons, bones and skulls
 * around a loot chest at the heart, guarded by brood spiders.
 */
public class BroodNestPiece extends StructurePiece {

    /**
     * Loot table for the chest at the heart.
     */
    public static final ResourceKey<LootTable> LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/brood_nest"));
    /**
     * Loot table given to every cocoon, both standing and hanging.
     */
    public static final ResourceKey<LootTable> COCOON_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/brood_cocoon"));

    /**
     * The piece covers a 37 by 23 by 37 box: RADIUS each way horizontally, DOWN blocks below the
     * centre and UP blocks above it.
     */
    private static final int RADIUS = 18;
    private static final int DOWN = 6;
    private static final int UP = 16;

    /** Guard spiders placed around the heart. */
    private static final int GUARDS = 8;

    private final BlockPos center;
    /**
     * Feeds every hash, the cocoon loot seeds and the heart's random source, so regenerating a
     * chunk reproduces the same nest.
     */
    private final long seed;

    public BroodNestPiece(BlockPos center, long seed) {
        super(ModStructures.BROOD_NEST_PIECE.get(), 0, new BoundingBox(
                center.getX() - RADIUS, center.getY() - DOWN, center.getZ() - RADIUS,
                center.getX() + RADIUS, center.getY() + UP, center.getZ() + RADIUS));
        this.center = center;
        this.seed = seed;
    }

    /**
     * Rebuilds the piece from the keys written by addAdditionalSaveData. A missing Center falls
     * back to BlockPos.ZERO.
     */
    public BroodNestPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.BROOD_NEST_PIECE.get(), tag);
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
    }

    // ------------------------------------------------------------------
    // Per-position randomness
    // ------------------------------------------------------------------

    private int hash(int x, int y, int z, int salt) {
        // Mixes the seed, the coordinates and a salt into 64 bits. Different salts give
        // independent rolls at the same position.
        long h = seed + x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL
                + y * 0xD6E8FEB86659FD93L + salt * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // floorMod keeps the result in 0..999 even when h is negative, so callers compare it
        // against per-mille thresholds.
        return (int) Math.floorMod(h, 1000L);
    }

    // ------------------------------------------------------------------
    // Chunk build
    // ------------------------------------------------------------------

    private static boolean air(WorldGenLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Fluid-filled blocks do not count as air, so nothing is placed into water or lava.
        return s.isAir() && s.getFluidState().isEmpty();
    }

    private static boolean solid(WorldGenLevel level, BlockPos p) {
        return level.getBlockState(p).isFaceSturdy(level, p, Direction.UP);
    }

    private static void put(WorldGenLevel level, BoundingBox box, BlockPos p, BlockState s) {
        // Writes are dropped outside the current chunk's box, which keeps every postProcess call
        // inside its own chunk.
        if (box.isInside(p)) level.setBlock(p, s, Block.UPDATE_CLIENTS);
    }

    /** The highest air block resting on a sturdy floor, scanning down through the chamber. */
    @Nullable
    private BlockPos floor(WorldGenLevel level, int x, int z) {
        // Scans from centre.y + 6 down to centre.y - 5, so the block below reaches the bottom of
        // the box. The first hit is the highest air block standing on a sturdy top face. Returns
        // null if none is found.
        for (int y = center.getY() + DOWN; y >= center.getY() - DOWN + 1; y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (air(level, p) && solid(level, p.below())) return p;
        }
        return null;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        int cx = center.getX();
        int cz = center.getZ();

        // Only the chunk whose box contains the centre finds and builds the heart.
        BlockPos heart = box.isInside(center) ? floor(level, cx, cz) : null;
        List<BlockPos> spots = guardSpots(level, box);
        // Holds every block column within one block of this chunk's guard spots. Each column is
        // packed with ChunkPos.asLong as an x/z key, and the sweep skips these columns so guards
        // land on bare floor.
        Set<Long> keep = new HashSet<>();
        for (BlockPos s : spots)
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++)
                    keep.add(ChunkPos.asLong(s.getX() + dx, s.getZ() + dz));

        BlockState web = Blocks.COBWEB.defaultBlockState();

        for (int x = Math.max(box.minX(), cx - RADIUS); x <= Math.min(box.maxX(), cx + RADIUS); x++) {
            for (int z = Math.max(box.minZ(), cz - RADIUS); z <= Math.min(box.maxZ(), cz + RADIUS); z++) {

                // For example, a column 3 east and 4 south of the centre has d = 5.
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                if (d > RADIUS) continue;
                if (keep.contains(ChunkPos.asLong(x, z))) continue;

                BlockPos f = floor(level, x, z);
                if (f == null) continue;

                // Runs from 1 at the centre down to 0 at the rim. For example, d = 9 gives 0.5,
                // which raises every threshold below.
                double core = 1.0 - d / RADIUS;

                // Climbs through air until the last open block, capped at centre.y + 16. A column
                // that hits the cap is treated as unroofed. room counts the open blocks including
                // the floor, so a floor at 10 with air up to 14 gives ceil 14 and room 5.
                int ceil = f.getY();
                while (ceil < center.getY() + UP && air(level, new BlockPos(x, ceil + 1, z))) ceil++;
                boolean roofed = ceil < center.getY() + UP;
                int room = ceil - f.getY() + 1;

                // Threads to walls — dense by the heart.
                for (int y = f.getY(); y <= ceil && d >= 1.5; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (hash(x, y, z, 1) < 40 + 80 * core && touchesWall(level, p))
                        put(level, box, p, web);
                }

                // The floor gets a cocoon, bones, a skull, webs or carpet, or stays bare;
                // the area right around the heart is left alone.
                int h = hash(x, 0, z, 2);
                // Columns within 3.5 of the centre skip both floor dressing and ceiling webs,
                // leaving space for the heart.
                if (d < 3.5) continue;
                // All branches test the same h against rising thresholds, and a branch whose room
                // check fails falls through to the next one. At core 0.5 the cutoffs are 65 for a
                // standing cocoon, 105 for a hanging one, 130 for bone, 140 for a skull and 330
                // for web or carpet. Anything above that stays bare.
                if (h < 30 + 70 * core && room >= 3)
                    cocoon(level, box, f, false, hash(x, 3, z, 9));
                else if (h < 60 + 90 * core && roofed && room >= 6)
                    cocoon(level, box, new BlockPos(x, ceil, z), true, hash(x, 4, z, 9));
                else if (h < 80 + 100 * core)
                    put(level, box, f, Blocks.BONE_BLOCK.defaultBlockState());
                else if (h < 90 + 100 * core)
                    put(level, box, f, Blocks.SKELETON_SKULL.defaultBlockState()
                            .setValue(SkullBlock.ROTATION, hash(x, 1, z, 3) % 16));
                else if (h < 120 + 420 * core)
                    put(level, box, f, h % 3 == 0 ? web : Blocks.WHITE_CARPET.defaultBlockState());

                // Webs hang from roofed ceilings only.
                if (roofed && room >= 4 && hash(x, 2, z, 4) < 150 + 250 * core && air(level, new BlockPos(x, ceil, z)))
                    put(level, box, new BlockPos(x, ceil, z), web);
            }
        }

        // Runs after the sweep. The heart's web placements check for air first, so they never
        // overwrite earlier decoration.
        if (heart != null) heart(level, box, heart);

        // The brood: set back from the heart.
        for (int i = 0; i < spots.size(); i++) guard(level, spots.get(i), i);
    }

    /** Places a silk cocoon, standing or hanging, with its loot table. */
    private void cocoon(WorldGenLevel level, BoundingBox box, BlockPos at, boolean hanging, int h) {
        // Cocoons outside the current chunk are skipped entirely, including the web clearing.
        if (!box.isInside(at)) return;
        // Clear a cobweb on the open side of the cocoon.
        BlockPos spill = hanging ? at.below() : at.above();
        if (box.isInside(spill) && level.getBlockState(spill).is(Blocks.COBWEB))
            level.setBlock(spill, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Facing takes h modulo 4, one of the four horizontal directions.
        level.setBlock(at, ModBlocks.SILK_COCOON.get().defaultBlockState()
                .setValue(SilkCocoonBlock.HANGING, hanging)
                .setValue(SilkCocoonBlock.FACING, Direction.from2DDataValue(h % 4)), Block.UPDATE_CLIENTS);
        // XOR with the packed position gives each cocoon its own loot seed from the one nest seed.
        if (level.getBlockEntity(at) instanceof SilkCocoonBlockEntity sack)
            sack.setLootTable(COCOON_LOOT, seed ^ at.asLong());
    }

    private static boolean touchesWall(WorldGenLevel level, BlockPos p) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos n = p.relative(dir);
            // Fluids and non-full blocks do not count as walls, so webs only anchor to
            // solid-rendering neighbours.
            if (!level.getBlockState(n).isAir() && level.getFluidState(n).isEmpty()
                    && level.getBlockState(n).isSolidRender(level, n))
                return true;
        }
        return false;
    }

    /** The heart: the loot chest wrapped in webs, with cocoons around it. */
    private void heart(WorldGenLevel level, BoundingBox box, BlockPos chest) {
        // Seeded only from the nest seed, so the heart chest draws the same random sequence every
        // time.
        RandomSource rnd = RandomSource.create(seed);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.from2DDataValue(hash(0, 0, 0, 5) % 4)), Block.UPDATE_CLIENTS);
        FurniturePlacer.loot(level, rnd, chest, LOOT);
        // For each side, a web goes in the adjacent air block. A cocoon goes two blocks out and
        // one clockwise: north gives two north and one east. The cocoon needs two open blocks
        // above its floor.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos p = chest.relative(dir);
            if (box.isInside(p) && air(level, p)) level.setBlock(p, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
            BlockPos q = chest.relative(dir, 2).relative(dir.getClockWise());
            BlockPos g = floor(level, q.getX(), q.getZ());
            if (g != null && box.isInside(g) && box.isInside(g.above(2))
                    && air(level, g.above()) && air(level, g.above(2)))
                cocoon(level, box, g, false, hash(dir.get2DDataValue(), 5, 0, 9));
        }
        // A web on top of the chest.
        BlockPos top = chest.above();
        if (box.isInside(top) && air(level, top)) level.setBlock(top, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    // ------------------------------------------------------------------
    // The brood
    // ------------------------------------------------------------------

    private List<BlockPos> guardSpots(WorldGenLevel level, BoundingBox box) {
        // Spreads GUARDS angles 45 degrees apart, each pushed up to 39 degrees further, at
        // distances of 4 to 11. Positions outside this chunk's box are dropped, so each guard
        // spawns only in the chunk that holds it.
        List<BlockPos> out = new ArrayList<>();
        for (int i = 0; i < GUARDS; i++) {
            double a = Math.toRadians(i * (360.0 / GUARDS) + hash(i, 0, 0, 6) % 40);
            int dist = 4 + hash(i, 0, 0, 7) % 8;
            BlockPos at = new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * dist), center.getY(),
                    center.getZ() + (int) Math.round(Math.sin(a) * dist));
            if (!box.isInside(at)) continue;
            BlockPos ground = spot(level, at);
            if (ground != null) out.add(ground);
        }
        return out;
    }

    private void guard(WorldGenLevel level, BlockPos ground, int i) {
        if (ModEntities.BROOD_SPIDER.get().create(level.getLevel()) instanceof Mob spider) {
            // Scales the 0..999 roll by 0.36 to get a yaw from 0 to under 360 degrees. The index
            // is the guard's position in the spot list.
            spider.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, hash(i, 0, 0, 8) * 0.36f, 0);
            spider.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), MobSpawnType.STRUCTURE, null);
            // Persistence stops the guard from despawning. CampHome.settle then ties it to the
            // whole nest radius around the centre.
            spider.setPersistenceRequired();
            CampHome.settle(spider, center, RADIUS);
            level.addFreshEntityWithPassengers(spider);
        }
    }

    /** The nearest floor with headroom within two blocks, staying in the same chunk. */
    @Nullable
    private BlockPos spot(WorldGenLevel level, BlockPos at) {
        // The chunk coordinates of the target. Candidates in other chunks are skipped so the guard
        // stands in the chunk being generated.
        int chunkX = at.getX() >> 4;
        int chunkZ = at.getZ() >> 4;
        // Tries squares of half-width 0, 1 and 2 in turn, so nearer floors win. The first floor
        // with air above it is returned.
        for (int r = 0; r <= 2; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    int x = at.getX() + dx;
                    int z = at.getZ() + dz;
                    if ((x >> 4) != chunkX || (z >> 4) != chunkZ) continue;
                    BlockPos f = floor(level, x, z);
                    if (f != null && air(level, f.above()))
                        return f;
                }
        return null;
    }
}
