/*
 * Builds one brute campsite around a campfire: it flattens and floors a disc, lays a cobbled
 * hearth, rings it with stools, places loot chests near the rim, and spawns the kind's mobs plus
 * one merchant. The center, seed and kind are the only saved state, and every position and block
 * choice comes from them through hash and angle, so separate postProcess calls for different
 * chunks agree on one layout. Each write and spawn is limited to the box passed in, so a block or
 * mob is produced only by the call whose box contains it.
 */
package com.zalvoro.monster.camp;

import com.zalvoro.ZalvoRo;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.monster.BruteMerchantEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.CampHome;
import com.zalvoro.worldgen.VegetationCleanup;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Campsite piece. The origin is the campfire center; every ring position and
 * ground pattern is derived from the stored seed.
 */
public class BruteCampPiece extends StructurePiece {
    /**
     * Campfire position; its Y is the floor level, and every ring position from angle sits one
     * block above it.
     */
    private final BlockPos center;
    /**
     * Source of all variation: mixed into every hash value and used to seed the chest
     * RandomSource.
     */
    private final long seed;
    private final BruteMerchantEntity.Kind kind;

    public BruteCampPiece(BlockPos center, long seed, BruteMerchantEntity.Kind kind) {
        super(ModStructures.BRUTE_CAMP_PIECE.get(), 0, bounds(center, kind));
        this.center = center;
        this.seed = seed;
        this.kind = kind;
    }

    /**
     * Restores a saved piece; a missing Center falls back to BlockPos.ZERO, and an unrecognised
     * Kind string becomes GOBLIN through BruteCampStructure.kind.
     */
    public BruteCampPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.BRUTE_CAMP_PIECE.get(), tag);
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
        this.kind = BruteCampStructure.kind(tag.getString("Kind"));
    }

    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
        // Stored lower-case; the reader matches names case-insensitively, so the kind survives the
        // round trip.
        tag.putString("Kind", kind.name().toLowerCase(Locale.ROOT));
    }

    /** Horizontal radius of a clearing for each kind (in blocks). */
    static int clearing(BruteMerchantEntity.Kind kind) {
        return switch (kind) {
            case GOBLIN -> 8;
            case OGRE -> 10;
            case TROLL -> 11;
        };
    }

    /**
     * Example for a goblin camp: r = 8 + 10 = 18, so the box spans 37 blocks on X and Z around the
     * center and runs from 10 below to 32 above the floor.
     */
    private static BoundingBox bounds(BlockPos c, BruteMerchantEntity.Kind kind) {
        // Margin matches the vegetation pruning radius around the clearing.
        int r = clearing(kind) + 10;
        return new BoundingBox(c.getX() - r, c.getY() - 10, c.getZ() - r,
                c.getX() + r, c.getY() + 32, c.getZ() + r);
    }

    /**
     * Resolves the chest table per kind; OGRE, for example, gives chests/ogre_camp in this mod's
     * namespace.
     */
    public static ResourceKey<LootTable> loot(BruteMerchantEntity.Kind kind) {
        return ResourceKey.create(Registries.LOOT_TABLE,
                ZalvoRo.id("chests/" + kind.name().toLowerCase(Locale.ROOT) + "_camp"));
    }

    /**
     * Deterministic per-column value in 0..999 from the seed, coordinates and a salt; the salts
     * used here (1 ground, 2 layout turn, 3 chest order, 7 hearth) keep those choices independent
     * for the same column. Multiply and xor-shift steps spread the bits, and floorMod keeps the
     * result non-negative even when h is negative.
     */
    private int hash(int x, int z, int salt) {
        long h = seed + x * -7046029254386353131L + z * -4417276706812531889L
                + salt * 1609587929392839161L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h ^= h >>> 31;
        return (int) Math.floorMod(h, 1000L);
    }

    /**
     * Writes only inside the box, so a call covering one chunk never touches blocks outside it;
     * flag 2 sends the change to clients without neighbour updates.
     */
    private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
        BlockPos p = new BlockPos(x, y, z);
        if (box.isInside(p)) level.setBlock(p, state, 2);
    }

    /**
     * Blocks the under-floor fill may overwrite: air, replaceable plants, anything holding fluid,
     * leaves and logs.
     */
    private static boolean replaceable(BlockState s) {
        return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
                || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }

    /** A position at integer distance from center along an angle in degrees. */
    private BlockPos angle(double deg, int dist) {
        // Example: deg 90 and dist 3 give cos 0 and sin 1, so the result is (cx, fy + 1, cz + 3);
        // rounding snaps diagonal points to the nearest block.
        double a = Math.toRadians(deg);
        return new BlockPos(center.getX() + (int) Math.round(Math.cos(a) * dist), center.getY() + 1,
                center.getZ() + (int) Math.round(Math.sin(a) * dist));
    }

    /** A direction pointing from a position toward the campfire. */
    private Direction toward(BlockPos from) {
        // The larger offset decides the axis, with ties going to X; from (cx, cz + 3) dx is 0 and
        // dz is -3, so the result is NORTH.
        int dx = center.getX() - from.getX(), dz = center.getZ() - from.getZ();
        return Math.abs(dx) >= Math.abs(dz)
                ? (dx > 0 ? Direction.EAST : Direction.WEST) : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    /** Decorative ground for the kind. */
    private BlockState ground(int x, int z) {
        int h = hash(x, z, 1);
        int dx = x - center.getX(), dz = z - center.getZ();
        // d2 <= 8 admits offsets up to (2, 2) but not (3, 0), so this is a 5x5 square of path
        // around the hearth.
        if (dx * dx + dz * dz <= 8) return Blocks.DIRT_PATH.defaultBlockState();  // trodden hearth yard
        if (kind == BruteMerchantEntity.Kind.TROLL) {
            // Hash bands give trolls roughly 35% coarse dirt, 25% gravel, 20% stone and 20%
            // podzol.
            return (h < 350 ? Blocks.COARSE_DIRT : h < 600 ? Blocks.GRAVEL
                    : h < 800 ? Blocks.STONE : Blocks.PODZOL).defaultBlockState();
        }
        // Other kinds get roughly 45% coarse dirt, 25% podzol, 10% path and 20% grass.
        return (h < 450 ? Blocks.COARSE_DIRT : h < 700 ? Blocks.PODZOL
                : h < 800 ? Blocks.DIRT_PATH : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Built fresh from the stored seed so every call starts the chest loot sequence from the
        // same point; the random passed in is ignored.
        RandomSource rnd = RandomSource.create(seed);
        int cx = center.getX(), cz = center.getZ(), fy = center.getY();
        int r = clearing(kind);

        // Must run before hearth: clear writes ground blocks over the whole disc floor and removes
        // everything above it, which would erase the cobblestone and campfire.
        clear(level, box, cx, cz, fy, r);
        hearth(level, box, cx, cz, fy);

        // ── seats: a ring around the fire ──
        int seats = switch (kind) {
            case GOBLIN -> 8;
            case OGRE -> 5;
            case TROLL -> 4;
        };
        // Goblins sit one block closer to the fire than ogres and trolls.
        int seatDist = kind == BruteMerchantEntity.Kind.GOBLIN ? 3 : 4;
        // hash is 0..999, so the whole seat, chest and merchant layout is rotated by 0 to 44
        // degrees.
        double turn = hash(cx, cz, 2) % 45;
        for (int i = 0; i < seats; i++) {
            // Example: a goblin camp with turn 10 gets stools at 10, 55, 100 and so on degrees,
            // three blocks out, each facing the fire.
            BlockPos p = angle(turn + 360.0 * i / seats, seatDist);
            FurniturePlacer.seat(level, box, p, ModFurniture.BONE_STOOL.get(), toward(p));
        }

        // ── loot: stowed against the rim, facing the fire ──
        int chests = kind == BruteMerchantEntity.Kind.GOBLIN ? 2 : 3;
        int chestDist = r - 2;
        for (int i = 0; i < chests; i++) {
            // Chests start 60 degrees past the first stool and are spread evenly: a goblin camp
            // gets two, 180 apart, at radius 6; a troll camp three, 120 apart, at radius 9.
            BlockPos p = angle(turn + 60 + 360.0 * i / chests, chestDist);
            // Alternates bone and hide chests, with the hash choosing which type comes first.
            Block block = (i + hash(cx, cz, 3)) % 2 == 0
                    ? ModFurniture.BONE_CHEST.get() : ModFurniture.HIDE_CHEST.get();
            FurniturePlacer.facing(level, box, p, block, toward(p), loot(kind), rnd);
        }

        // Mobs stand between stools and chests: near is two past the seat ring, far is three
        // inside the rim.
        inhabitants(level, box, seatDist + 2, r - 3);

        // The merchant stands halfway between the first two chests, just inside their ring.
        BlockPos trader = angle(turn + 60 + 180.0 / chests, chestDist - 1);
        // Only the call whose box contains this position spawns the merchant.
        if (box.isInside(trader)) {
            BruteMerchantEntity.spawn(level, trader, kind);
        }
    }

    /** Flatten a disc, fill beneath it, and strip trees around the rim. */
    private void clear(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, int r) {
        // Visits the square around the clearing but keeps only columns within r + 3; the inner
        // disc (d2 <= r * r) is fully reshaped while the three-block band outside it only loses
        // tree blocks.
        for (int x = cx - r - 3; x <= cx + r + 3; x++) {
            for (int z = cz - r - 3; z <= cz + r + 3; z++) {
                int d2 = (x - cx) * (x - cx) + (z - cz) * (z - cz);
                if (d2 > (r + 3) * (r + 3)) continue;
                boolean inside = d2 <= r * r;
                for (int y = fy + 1; y <= fy + 30; y++) {
                    BlockPos p = new BlockPos(x, y, z);

                    if (!box.isInside(p)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(p);
                    // Inside the disc every non-air block up to 30 above the floor is removed; in
                    // the rim band only logs and leaves go, leaving terrain intact.
                    if (!s.isAir() && (inside || s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
                if (inside) {
                    put(level, box, x, fy, z, ground(x, z));
                    // Fills at most eight blocks below the floor with stone for trolls or dirt
                    // otherwise, stopping at the first block that is not replaceable, so gaps
                    // under the floor are plugged without replacing solid ground.
                    for (int y = fy - 1; y > fy - 9; y--) {
                        BlockPos p = new BlockPos(x, y, z);

                        if (!box.isInside(p) || !replaceable(level.getBlockState(p))) {
                            break;
                        }
                        level.setBlock(p, (kind == BruteMerchantEntity.Kind.TROLL
                                ? Blocks.STONE : Blocks.DIRT).defaultBlockState(), 2);
                    }
                }
            }
        }
        // Prune radius r + 10 matches the margin used by bounds.
        VegetationCleanup.prune(level, box, cx, cz, r + 10, fy - 3, fy + 40);
    }

    /** A cobbled 3x3 with the fire lit on top. */
    private void hearth(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
        // Each of the nine hearth blocks turns mossy when its hash is below 400, about 40% of the
        // time.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                put(level, box, cx + dx, fy, cz + dz,
                        hash(cx + dx, cz + dz, 7) < 400
                                ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : Blocks.COBBLESTONE.defaultBlockState());
            }
        }
        put(level, box, cx, fy + 1, cz, Blocks.CAMPFIRE.defaultBlockState());
    }

    /** Spawn the kind's population around the fire, alternating near and far rings. */
    private void inhabitants(WorldGenLevel level, BoundingBox box, int near, int far) {
        int count = switch (kind) {
            case GOBLIN -> 10;
            case OGRE -> 5;
            case TROLL -> 3;
        };
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = switch (kind) {
                case GOBLIN -> ModEntities.GOBLIN.get();
                case OGRE -> ModEntities.OGRE.get();
                // Only the first troll is a war troll.
                case TROLL -> i == 0 ? ModEntities.WAR_TROLL.get() : ModEntities.TROLL.get();
            };
            // Even indices use the near ring and odd ones the far ring; for an ogre near is 6 and
            // far 7, while for a goblin both are 5, so every goblin shares one ring. max(0, ...)
            // keeps far from pulling mobs inside near.
            int dist = near + (i % 2) * Math.max(0, far - near);
            spawn(level, box, type, angle(25.0 + 360.0 * i / count, dist));
        }
    }

    private void spawn(WorldGenLevel level, BoundingBox box,
                       EntityType<? extends Mob> type, BlockPos p) {
        // Positions outside the box are left to the call whose box covers them.
        if (!box.isInside(p)) return;
        Mob mob = type.create(level.getLevel());
        // create can return null, in which case nothing is spawned.
        if (mob == null) return;
        mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null);
        // Marked persistent so the camp's population does not despawn.
        mob.setPersistenceRequired();
        // Passes a home radius four blocks beyond the clearing, for example 12 for goblins.
        CampHome.settle(mob, center, clearing(kind) + 4);
        level.addFreshEntityWithPassengers(mob);
    }
}
