/*
 * Turns a loaded chunk into a 32-byte summary of sixteen cells, each read from a single surface
 * column and stored as a class byte followed by a height byte. Cells are laid out row by row in z,
 * then x. In classify the first matching test wins: air, lava, water, ice and leaves are tested
 * first, then snow, paths, farmland, building materials, badlands, sand and stone or high ground.
 * Swamp and grass are the biome-based fallbacks.
 */
package com.zalvoro.map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

/** Per-chunk terrain summary the atlas keeps: a 4×4 grid of cells, each a terrain class byte and a
 *  height byte. */
public final class MapTerrain {

    private MapTerrain() {}

    // ── the classes ──────────────────────────────────────────────────────────────

    public static final byte NONE = 0;
    /**
     * Class codes are stored in atlas summaries and sent to clients as raw bytes. Renumbering one
     * would change how already-stored summaries read.
     */
    public static final byte DEEP_WATER = 1;
    public static final byte WATER = 2;
    public static final byte SAND = 3;
    public static final byte GRASS = 4;
    public static final byte FOREST = 5;
    public static final byte MOUNTAIN = 6;
    public static final byte SNOW = 7;
    public static final byte SWAMP = 8;
    public static final byte BUILDING = 9;
    public static final byte PATH = 10;
    public static final byte LAVA = 11;
    public static final byte ICE = 12;
    public static final byte FARM = 13;
    public static final byte BADLANDS = 14;
    public static final byte TAIGA = 15;

    /**
     * Ice counts as water here, alongside both water depths.
     */
    public static boolean isWater(byte terrain) {
        return terrain == DEEP_WATER || terrain == WATER || terrain == ICE;
    }

    // ── per-cell encoding: 1 class byte + 1 height byte ──

    /** Cells per chunk side. */
    public static final int CELLS = 4;

    /** Bytes per chunk summary: 4x4 cells × 2 bytes (class + height). */
    public static final int BYTES = 32;

    /** Quantize a surface block-y into one byte at two-block precision, clamped to 0..255. */
    public static byte encodeHeight(int y) {
        // Examples: y = 64 encodes to 64 and y = -64 to 0. y = 447 gives 255, and anything from
        // 448 up clamps to 255, as anything below -64 clamps to 0. Odd heights lose their low bit.
        return (byte) Math.max(0, Math.min(255, (y + 64) >> 1));
    }

    /** Inverse of {@link #encodeHeight}. */
    public static int decodeHeight(byte encoded) {
        // Masking with 0xFF reads the byte as unsigned. Stored byte -56 is 200, which decodes to
        // 400 - 64 = 336. An odd height like 63 comes back as 62.
        return ((encoded & 0xFF) << 1) - 64;
    }

    // ── scanning ──

    /** One cell per 4×4 blocks, sampled near the cell centre at the world-surface height of a loaded chunk. */
    public static byte[] summarize(ServerLevel level, LevelChunk chunk) {
        byte[] out = new byte[BYTES];
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int cz = 0; cz < CELLS; cz++) {
            for (int cx = 0; cx < CELLS; cx++) {
                // Sampling at offset 2 of each 4-block cell takes one column per cell. Cell (1,2)
                // reads local column (6,10).
                int lx = cx * 4 + 2;
                int lz = cz * 4 + 2;
                int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
                pos.set(x0 + lx, y, z0 + lz);
                BlockState top = chunk.getBlockState(pos);
                // Class and height sit side by side. Cell cx=1, cz=2 lands at (2 × 4 + 1) × 2 =
                // 18, with its height at 19.
                int i = (cz * CELLS + cx) * 2;
                out[i] = classify(level, chunk, pos, top, y);
                out[i + 1] = encodeHeight(y);
            }
        }
        return out;
    }

    private static byte classify(ServerLevel level, LevelChunk chunk, BlockPos.MutableBlockPos pos, BlockState top, int y) {
        if (top.isAir()) return NONE;
        if (top.getFluidState().is(FluidTags.LAVA)) return LAVA;
        // Waterlogged leaves carry a water fluid state, so they are excluded here and classified
        // as leaves below.
        if (top.getFluidState().is(FluidTags.WATER) && !top.is(BlockTags.LEAVES)) {
            // Depth decides deep vs shallow water — a cheap scan down the column.
            int depth = 0;
            BlockPos.MutableBlockPos walk = pos.mutable();
            // Counts water blocks down from the sampled block, stopping at 6. Five or more give
            // DEEP_WATER, so a 4-deep pond stays WATER.
            while (depth < 6 && chunk.getBlockState(walk).getFluidState().is(FluidTags.WATER)) {
                depth++;
                walk.move(0, -1, 0);
            }
            return depth >= 5 ? DEEP_WATER : WATER;
        }
        if (top.is(BlockTags.ICE)) return ICE;
        Holder<Biome> biome = level.getBiome(pos);
        // Leaves map to TAIGA in taiga or snowy biomes, and to FOREST elsewhere.
        if (top.is(BlockTags.LEAVES)) return biome.is(BiomeTags.IS_TAIGA) || biome.is(Tags.Biomes.IS_SNOWY) ? TAIGA : FOREST;
        if (top.is(Blocks.SNOW) || top.is(Blocks.SNOW_BLOCK) || top.is(Blocks.POWDER_SNOW)) return SNOW;
        if (top.is(Blocks.DIRT_PATH)) return PATH;
        if (top.is(Blocks.FARMLAND) || top.getBlock() instanceof CropBlock) return FARM;
        if (isBuilt(top)) return BUILDING;
        if (top.is(BlockTags.TERRACOTTA) || top.is(Blocks.RED_SAND) || top.is(Blocks.RED_SANDSTONE)) return BADLANDS;
        if (top.is(BlockTags.SAND) || top.is(Blocks.SANDSTONE)) return SAND;
        // The height test catches any remaining block at y 120 or above, such as grass on a high
        // peak, as MOUNTAIN.
        if (top.is(BlockTags.BASE_STONE_OVERWORLD) || top.is(Blocks.GRAVEL) || top.is(Blocks.CALCITE) || y >= 120) return MOUNTAIN;
        // The swamp biome is checked only after every block-based test has failed, so swamp water
        // or trees keep their own classes.
        if (biome.is(Tags.Biomes.IS_SWAMP)) return SWAMP;
        return GRASS;
    }

    /** Man-made building materials. */
    private static boolean isBuilt(BlockState state) {
        // && binds tighter than ||, so "logs and not leaves" is one alternative among the others.
        // Any log block on the surface counts as built.
        return state.is(BlockTags.PLANKS) || state.is(BlockTags.STAIRS) || state.is(BlockTags.SLABS)
                || state.is(BlockTags.WALLS) || state.is(BlockTags.FENCES) || state.is(BlockTags.WOOL)
                || state.is(BlockTags.BEDS) || state.is(BlockTags.DOORS) || state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.STONE_BRICKS)
                || state.is(Blocks.BRICKS) || state.is(Blocks.GLASS) || state.is(Blocks.GLASS_PANE) || state.is(Blocks.HAY_BLOCK)
                || state.is(Blocks.SMOOTH_STONE) || state.is(Blocks.POLISHED_ANDESITE);
    }
}
