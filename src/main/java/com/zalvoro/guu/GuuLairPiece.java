package com.zalvoro.guu;

import com.zalvoro.ZalvoRo;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Guu lair: an earthen chamber dug into a grassy hill, reached through a crawl-tunnel on the
 * +v side, furnished and populated with a Guu, trolls and ogres.
 *
 * <p>All geometry is deterministic block placement keyed to {@link #center} (the structure
 * origin) and the piece seed.</p>
 */
public class GuuLairPiece extends StructurePiece {
    /** Chief reward chest loot table (data/zalvoro/loot_table/chests/guu_lair.json). */
    public static final ResourceKey<LootTable> CHIEF_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ZalvoRo.id("chests/guu_lair"));

    /** Hill footprint radius (blocks) from the structure origin. */
    public static final int RADIUS = 16;
    /** Hill apex height above the origin (blocks). */
    public static final int HEIGHT = 10;

    // Internal chamber ("hall") ellipsoid, relative to the
    // centre: half-extents. The shell is the same ellipsoid inflated by 2 blocks.
    private static final double HALL_A = 10.0; // u half-extent
    /**
     * Half-heights are measured from hallCenterY(), so with HALL_B = 5 the interior runs from
     * center.Y - 3 to center.Y + 7 and the floor line at center.Y - 2 cuts off only the bottom
     * row.
     */
    private static final double HALL_B = 5.0;  // y half-extent
    /**
     * The v half-extent of 9 puts the chamber's +v edge at v = 9, past TUNNEL_V0 = 6, so the
     * tunnel cut overlaps the chamber and opens into it.
     */
    private static final double HALL_C = 9.0;  // v half-extent

    // Crawl-tunnel cut: along v in [TUNNEL_V0, 19], |u| <=
    // TUNNEL_HALF, its floor rising by up to 2 blocks toward the far end.
    private static final int TUNNEL_V0 = 6;
    /**
     * The tunnel spans u = -4..4, nine blocks wide, and the lining loop in tunnel() adds one more
     * column on each side.
     */
    private static final int TUNNEL_HALF = 4;
    /**
     * With rise capped at 2, the tunnel ceiling is at most floorY() + 8, which is center.Y + 6.
     */
    private static final int TUNNEL_HEIGHT = 6; // 6 interior air rows (floor excluded)

    private final BlockPos center;
    private final long seed;

    public GuuLairPiece(BlockPos center, long seed) {
        // The box reaches RADIUS + 3 past the origin, one block more on +z, and from center.Y - 8
        // to center.Y + HEIGHT + 4, which covers the hill, the shell and the cleared sky band.
        super(ModStructures.GUU_LAIR_PIECE.get(), 0,
                new BoundingBox(center.getX() - RADIUS - 3, center.getY() - 8,
                        center.getZ() - RADIUS - 3, center.getX() + RADIUS + 3,
                        center.getY() + HEIGHT + 4, center.getZ() + RADIUS + 4));
        this.center = center;
        this.seed = seed;
    }

    @SuppressWarnings("unused")
    public GuuLairPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.GUU_LAIR_PIECE.get(), tag);
        // A piece saved without "Center" rebuilds around BlockPos.ZERO, so its geometry no longer
        // matches the one it was saved from.
        this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
        this.seed = tag.getLong("Seed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // These two keys must match the names read in the loading constructor, or saved lairs
        // regenerate at a different place or with a different hash.
        tag.put("Center", NbtUtils.writeBlockPos(center));
        tag.putLong("Seed", seed);
    }

    /** Absolute floor Y of the living chamber (center.Y - 2). */
    private int floorY() {
        return center.getY() - 2;
    }

    /** Absolute Y of the chamber's horizontal centreline (center.Y + 2). */
    private int hallCenterY() {
        return center.getY() + 2;
    }

    /** Absolute block position from local (u,v) and an absolute Y. */
    private BlockPos pos(int u, int y, int v) {
        return new BlockPos(center.getX() + u, y, center.getZ() + v);
    }

    /** Places a block at local (u,y,v) if it lies inside the write box. */
    private void set(WorldGenLevel level, BoundingBox box, int u, int y, int v, BlockState state) {
        BlockPos p = pos(u, y, v);
        // postProcess runs once for each chunk the box touches, so every write is clipped to that
        // call's box and each column gets written exactly once across the calls.
        if (box.isInside(p)) {
            level.setBlock(p, state, 2);
        }
    }

    /** Deterministic 0..999 hash for a local block, keyed by the structure seed (stable across
     *  generation calls -> the lair materialises identically). Golden-ratio integer mix. */
    private int hash(int u, int y, int v) {
        long h = seed;
        // Each coordinate is multiplied by its own odd constant so that permuting u, v and y gives
        // different hashes; the mix steps below spread the bits before the reduction.
        h += (long) u * -7046029254386353131L; // 0x9e3779b97f4a7c15
        h += (long) v * -4417276706812531889L; // 0xc2b2ae3d27d4eb4f
        h += (long) y * 1609587929392839161L;  // 0x165667b19e3779f9
        h = (h ^ (h >>> 30)) * -4658895280553007687L; // 0xbf58476d1ce4e5b9
        h = (h ^ (h >>> 27)) * -7723592293110705685L; // 0x94d049bb133111eb
        h = h ^ (h >>> 31);
        // floorMod keeps the result in 0..999 even when h is negative; callers pick palettes by
        // comparing it with thresholds out of 1000.
        return (int) Math.floorMod(h, 1000L);
    }

    private static BlockState st(Block b) {
        return b.defaultBlockState();
    }

    /**
     * Hill surface height at (u,v): a smooth dome of radius {@link #RADIUS} and
     * apex {@link #HEIGHT}, returned as an ABSOLUTE Y. Returns {@link Integer#MIN_VALUE} if
     * (u,v) is outside the footprint.
     */
    private int hillTop(int u, int v) {
        // Widening to double before multiplying avoids int overflow, although u and v stay within
        // ±RADIUS here.
        double r = Math.sqrt((double) u * u + (double) v * v);
        if (r > RADIUS) {
            return Integer.MIN_VALUE;
        }
        double t = r / RADIUS;
        // This is a quarter-circle profile: at r = 0 the top is center.Y + 10, at r = 8 it is
        // round(10 * sqrt(0.75)) = 9, and at r = 16 it is center.Y.
        double h = HEIGHT * Math.sqrt(1.0 - t * t);
        return center.getY() + (int) Math.round(h);
    }

    /** True if (u,y,v) lies inside the internal chamber ellipsoid, the hall centreline offset to
     *  {@link #hallCenterY()}. {@code inflate} grows it for shell vs interior tests. */
    private boolean inHall(int u, int y, int v, double inflate) {
        double a = HALL_A + inflate;
        double b = HALL_B + inflate;
        double c = HALL_C + inflate;
        // Each axis is scaled by its half-extent, so a block counts as inside when the normalised
        // squares sum to at most 1; inflate widens all three axes by the same number of blocks.
        double dy = (y - hallCenterY()) / b;
        double du = u / a;
        double dv = v / c;
        return du * du + dy * dy + dv * dv <= 1.0;
    }

    /** Y of the crawl-tunnel floor at axial position v (a shallow rise toward the entrance). */
    private int tunnelFloor(int v) {
        int span = 11; // run over which the floor rises
        int t = (v - TUNNEL_V0);
        // The integer division steps the rise: t = 0..5 gives 0, t = 6..10 gives 1, and t = 11 or
        // more (v >= 17) gives 2. Negative t clamps to 0.
        int rise = Math.max(0, Math.min(2, t * 2 / Math.max(1, span)));
        return floorY() + rise;
    }

    /** True if (u,y,v) is inside the low crawl-tunnel cut (air). */
    private boolean inTunnel(int u, int y, int v) {
        // The upper bound 19 must stay equal to vMax in tunnel(), because hill() and hall() use
        // this test to leave tunnel cells open.
        if (v < TUNNEL_V0 || v > 19 || Math.abs(u) > TUNNEL_HALF) {
            return false;
        }
        int f = tunnelFloor(v);
        return y > f && y <= f + TUNNEL_HEIGHT;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource unused, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Order matters. Each later stage overwrites cells from the earlier ones: the hill skips
        // hall and tunnel cells, the hall shell yields to the tunnel, and furniture and mobs go in
        // last onto the finished floor.
        hill(level, box);
        hall(level, box);
        tunnel(level, box);
        furnish(level, box);
        inhabitants(level, box);
    }

    /* ------------------------------------------------------------------
     * WORLD SHAPING: the hill dome + grassy overburden.
     * ------------------------------------------------------------------ */

    private void hill(WorldGenLevel level, BoundingBox box) {
        // The fill starts 4 below the origin, below the chamber floor at center.Y - 2, so the
        // ground under the floor is solid even where the terrain was lower.
        int base = center.getY() - 4;
        for (int u = -RADIUS; u <= RADIUS; u++) {
            for (int v = -RADIUS; v <= RADIUS; v++) {
                int top = hillTop(u, v);
                if (top == Integer.MIN_VALUE) {
                    continue;
                }
                // SOLID HILL COLUMN under the dome: the chamber sits deep in the
                // overburden, only the tunnel breaking the side (all else stays closed).
                for (int y = base; y <= top; y++) {
                    // Cells that will be hollow are skipped here, so carving and filling never
                    // fight. hall() and tunnel() write those cells afterwards.
                    if (inHall(u, y, v, 0.0) || inTunnel(u, y, v)) {
                        continue;
                    }
                    int h = hash(u, y, v);
                    BlockState fill;
                    if (y == top) {
                        // turf: moss/podzol patches over grass
                        fill = (h < 120) ? st(Blocks.MOSS_BLOCK)
                                : (h < 200) ? st(Blocks.PODZOL) : st(Blocks.GRASS_BLOCK);
                    } else if (y >= top - 3) {
                        fill = (h < 200) ? st(Blocks.COARSE_DIRT) : st(Blocks.DIRT);
                    } else {
                        fill = (h < 200) ? st(Blocks.COBBLESTONE)
                                : (h < 300) ? st(Blocks.MOSSY_COBBLESTONE) : st(Blocks.STONE);
                    }
                    set(level, box, u, y, v, fill);
                }
                // CLEAR THE SKY: strip any natural canopy/flora over the hill so
                // nothing floats above the dome; re-grow sparse low turf in patches.
                for (int y = top + 1; y <= center.getY() + HEIGHT + 3; y++) {
                    BlockPos p = pos(u, y, v);
                    if (!box.isInside(p)) {
                        continue;
                    }
                    // The fixed y values 77 and 78 give each column its own hash rolls for the
                    // tuft chance and the tuft type, separate from the hashes used for the fill
                    // blocks.
                    if (y == top + 1 && hash(u, 77, v) < 180
                            && level.getBlockState(p.below()).is(Blocks.GRASS_BLOCK)) {
                        level.setBlock(p, hash(u, 78, v) < 500
                                ? st(Blocks.SHORT_GRASS) : st(Blocks.FERN), 2);
                    } else if (!level.getBlockState(p).isAir()) {
                        level.setBlock(p, st(Blocks.AIR), 2);
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------
     * THE LIVING CHAMBER (hollowed ellipsoid + 2-block inflated stone wall).
     * ------------------------------------------------------------------ */

    private void hall(WorldGenLevel level, BoundingBox box) {
        int fy = floorY();
        int cy = hallCenterY();
        // scan the inflated bounds; carve interior bottom-up, ring the shell.
        for (int u = (int) -HALL_A - 3; u <= HALL_A + 3; u++) {
            for (int v = (int) -HALL_C - 3; v <= HALL_C + 3; v++) {
                for (int y = cy - (int) HALL_B - 3; y <= cy + (int) HALL_B + 3; y++) {
                    // The interior test comes first, so an interior cell is never overwritten by
                    // the shell branch.
                    if (inHall(u, y, v, 0.0)) {
                        // interior: rough gravel/dirt floor at/below fy, air above.
                        BlockState s = (y <= fy) ? floor(u, y, v) : st(Blocks.AIR);
                        set(level, box, u, y, v, s);
                    } else if (inHall(u, y, v, 2.0) && !inTunnel(u, y, v)) {
                        // 2-block-thick rough stone SHELL, floor material below the floor line.
                        set(level, box, u, y, v, (y <= fy) ? floor(u, y, v) : wall(u, y, v));
                    }
                }
            }
        }
    }

    /**
     * Carved irregular floor: cracked earth/gravel mix so the standing area reads
     * crude rather than flat. Deterministic per block (seeded hash).
     */
    private BlockState floor(int u, int y, int v) {
        int h = hash(u, y, v);
        if (h < 500) {
            return st(Blocks.COARSE_DIRT);
        }
        if (h < 750) {
            return st(Blocks.DIRT);
        }
        if (h < 900) {
            return st(Blocks.GRAVEL);
        }
        return st(Blocks.ROOTED_DIRT);
    }

    /** Rough stone/earth shell palette with moss + bone accents. */
    private BlockState wall(int u, int y, int v) {
        int h = hash(u, y, v);
        if (h < 420) {
            return st(Blocks.STONE);
        }
        if (h < 640) {
            return st(Blocks.COBBLESTONE);
        }
        if (h < 800) {
            return st(Blocks.MOSSY_COBBLESTONE);
        }
        if (h < 920) {
            return st(Blocks.DIRT);
        }
        if (h < 965) {
            return st(Blocks.BONE_BLOCK);
        }
        return st(Blocks.MOSS_BLOCK);
    }

    /* ------------------------------------------------------------------
     * SIDE-ENTRANCE CRAWL-TUNNEL (dug into the +v side of the hill).
     * ------------------------------------------------------------------ */

    private void tunnel(WorldGenLevel level, BoundingBox box) {
        int vMax = 19; // far end of the tunnel
        for (int v = TUNNEL_V0; v <= vMax; v++) {
            int f = tunnelFloor(v);
            for (int u = -TUNNEL_HALF - 1; u <= TUNNEL_HALF + 1; u++) {
                for (int y = f - 1; y <= f + TUNNEL_HEIGHT + 1; y++) {
                    // Cells inside the chamber are handled only by hall(), so the tunnel lining
                    // never builds a wall inside the room.
                    if (inHall(u, y, v, 0.0)) {
                        continue; // the chamber owns these cells
                    }
                    boolean interior = inTunnel(u, y, v);
                    if (interior) {
                        set(level, box, u, y, v, st(Blocks.AIR));
                    } else if (v <= 16) {
                        // rough cut stone lining (floor below, walls around).
                        set(level, box, u, y, v, (y <= f) ? floor(u, y, v) : wall(u, y, v));
                    } else if (y == f) {
                        // mouth: only the floor is laid at the entrance.
                        set(level, box, u, y, v, st(Blocks.COARSE_DIRT));
                    }
                }
            }
            // wall-torches every 5 cells along the lined part.
            if (v % 5 == 0 && v < 16) {
                set(level, box, -TUNNEL_HALF, f + 2, v, Blocks.WALL_TORCH.defaultBlockState()
                        .setValue(WallTorchBlock.FACING, Direction.EAST));
            }
        }
        // skull totems flanking the entrance mouth.
        int mouthY = tunnelFloor(17);
        // The totems stand at u = ±6, just outside the lined walls at ±5, and at v = 17, where the
        // floor has its full 2-block rise.
        for (int side : new int[]{-1, 1}) {
            int u = side * (TUNNEL_HALF + 2);
            set(level, box, u, mouthY + 1, 17, st(Blocks.BONE_BLOCK));
            set(level, box, u, mouthY + 2, 17, st(Blocks.OAK_FENCE));
            set(level, box, u, mouthY + 3, 17,
                    Blocks.SKELETON_SKULL.defaultBlockState().setValue(SkullBlock.ROTATION, 0));
        }
    }

    /* ------------------------------------------------------------------
     * INTERIOR DRESSING (floor-relative so it sits flush on the dirt floor).
     * ------------------------------------------------------------------ */

    private void furnish(WorldGenLevel level, BoundingBox box) {
        // The floor surface is fy, so every piece of furniture goes at fy + 1 or higher.
        int fy = floorY(); // local stand Y
        // Campfire hearth near the centre.
        set(level, box, 0, fy + 1, 2, st(Blocks.CAMPFIRE));
        // bone-block pillars of given heights.
        for (int[] bp : new int[][]{{-6, -4, 2}, {6, 5, 1}, {7, -3, 1}}) {
            for (int h = 0; h < bp[2]; h++) {
                set(level, box, bp[0], fy + 1 + h, bp[1], st(Blocks.BONE_BLOCK));
            }
        }
        // a skull on a fence post.
        set(level, box, -7, fy + 1, 3, st(Blocks.OAK_FENCE));
        set(level, box, -7, fy + 2, 3, Blocks.SKELETON_SKULL.defaultBlockState()
                .setValue(SkullBlock.ROTATION, 8));

        // hay beds.
        for (int[] hp : new int[][]{{7, -1}, {8, -1}, {-7, -2}, {-8, -1}, {5, 6}}) {
            set(level, box, hp[0], fy + 1, hp[1], st(Blocks.HAY_BLOCK));
        }
        // standing torches around the chamber.
        for (int[] tp : new int[][]{{-8, 0}, {8, 2}, {-4, 7}, {4, 7}}) {
            set(level, box, tp[0], fy + 1, tp[1], st(Blocks.TORCH));
        }
        // chief's reward chest at the north end.
        BlockPos chest = pos(0, fy + 1, -7);
        // The chest and its loot table are set only in the call whose box contains the chest, so
        // the table is attached exactly once.
        if (box.isInside(chest)) {
            level.setBlock(chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH), 2);
            // The loot seed comes from the piece seed XOR a constant, so the chest contents repeat
            // for the same lair while staying separate from the block hashes.
            RandomizableContainer.setBlockEntityLootTable(level, RandomSource.create(seed ^ 0x6a5L), chest, CHIEF_LOOT);
        }
        // barrels beside the chest; gravel patches on the floor.
        set(level, box, -2, fy + 1, -7, st(Blocks.BARREL));
        set(level, box, 2, fy + 1, -7, st(Blocks.BARREL));
        for (int[] g : new int[][]{{-3, -5}, {3, -5}, {-5, 1}, {5, -2}}) {
            set(level, box, g[0], fy + 1, g[1], st(Blocks.GRAVEL));
        }
    }

    /* ------------------------------------------------------------------
     * INHABITANTS: the Guu + two trolls + three ogres (fixed pack).
     * ------------------------------------------------------------------ */

    private void inhabitants(WorldGenLevel level, BoundingBox box) {
        // Each mob goes in only by the call whose box holds its spot, so a mob is never added
        // twice across chunks.
        int fy = floorY();
        // The Guu near the hearth.
        spawn(level, box, ModEntities.GUU.get().create(level.getLevel()), pos(0, fy + 1, -3), 0f);

        // Two trolls flanking the hearth, turned slightly inward.
        spawn(level, box, ModEntities.TROLL.get().create(level.getLevel()), pos(-5, fy + 1, 1), 30f)
                ;
        // The yaw values ±30 turn the two trolls toward each other across the hearth.
        spawn(level, box, ModEntities.TROLL.get().create(level.getLevel()), pos(6, fy + 1, -1), -30f);

        // Two ogres at the inner end of the tunnel, on the chamber floor.
        spawn(level, box, ModEntities.OGRE.get().create(level.getLevel()), pos(-3, fy + 1, 6), 0f);
        spawn(level, box, ModEntities.OGRE.get().create(level.getLevel()), pos(3, fy + 1, 6), 0f);

        // A third ogre standing in the crawl-tunnel.
        spawn(level, box, ModEntities.OGRE.get().create(level.getLevel()), pos(0, tunnelFloor(12) + 1, 12), 0f);
    }

    /** Positions and finalizes a mob, leashes all but the Guu to the lair centre, and adds it. */
    private void spawn(WorldGenLevel level, BoundingBox box, Mob mob, BlockPos p, float yaw) {
        // Create can return null; a position outside the box means another chunk's call owns this
        // spawn.
        if (mob == null || !box.isInside(p)) {
            return;
        }
        // The +0.5 offsets centre the mob on its block.
        mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0F);
        mob.setYBodyRot(yaw);
        mob.setYHeadRot(yaw);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null);
        mob.setPersistenceRequired();
        if (!(mob instanceof GuuEntity)) {
            // All mobs except the Guu are held within 24 blocks of the origin, which keeps them
            // around the chamber.
            mob.restrictTo(center, 24);
        }
        // Trolls and ogres are marked persistent as well.
        if (mob instanceof TrollEntity || mob instanceof OgreEntity) {
            mob.setPersistenceRequired();
        }
        level.addFreshEntityWithPassengers(mob);
    }
}
