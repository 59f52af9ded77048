package com.zalvoro.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Reads the ground under a structure site from the chunk generator rather than the living world, since nothing is generated yet
 * when a structure is placed.
 *
 * Two altitudes are kept per column: the first opaque block down the world-surface heightmap ({@link #surface}) and the first
 * opaque block down the ocean-floor heightmap ({@link #floor}). Where they differ, the column is open water. Both follow
 * {@link KatzeRelief} flattening where it applies.
 */
public final class SiteSurvey {

	/** The height biomes are sampled at. */
	public static final int SKY = 256;

	private final Structure.GenerationContext ctx;
	private final int sea;
	private final Map<Long, int[]> columns = new HashMap<>();
	private final KatzeRelief.Source relief;
	/** Whether the biome check uses the Katze lowland column test. */
	private final boolean lowlands;

	public SiteSurvey(Structure.GenerationContext ctx) {
		this(ctx, false);
	}

	/** A survey whose biome check, when {@code lowlands} is set, goes through {@link KatzePlains#column}. */
	public SiteSurvey(Structure.GenerationContext ctx, boolean lowlands) {
		this.ctx = ctx;
		this.sea = ctx.chunkGenerator().getSeaLevel();
		this.relief = new KatzeRelief.Source(ctx.chunkGenerator(), ctx.randomState(), ctx.heightAccessor());
		this.lowlands = lowlands;
	}

	public int seaLevel() { return sea; }

	/** Whether a column carries the structure's biome, sampled at {@link #SKY}. */
	public boolean biome(int x, int z) {
		if (lowlands) return KatzePlains.column(ctx.biomeSource(), ctx.randomState().sampler(), sea, x, z, ctx.validBiome());
		return ctx.validBiome().test(ctx.biomeSource().getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(SKY), QuartPos.fromBlock(z), ctx.randomState().sampler()));
	}

	/**
	 * The columns worth considering around the piece, centre-out, as {@code [dx, dz]} offsets: a {@code radius} window sampled
	 * every {@code step} blocks, kept where the structure's biome is present. Candidates arrive nearest-centre first.
	 */
	public List<int[]> biomeGrid(int radius, int step) {
		ChunkPos cp = ctx.chunkPos();
		int cx = cp.getMiddleBlockX(), cz = cp.getMiddleBlockZ();

		List<int[]> out = new ArrayList<>();
		for (int dx = -radius; dx <= radius; dx += step) {
			for (int dz = -radius; dz <= radius; dz += step) {
				if (biome(cx + dx, cz + dz)) out.add(new int[] { dx, dz });
			}
		}
		out.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
		return out;
	}

	/** {@code [surface, floor]} — populated lazily, once a column is asked for. */
	private int[] column(int x, int z) {
		// ChunkPos.asLong is used only as a packing of two ints here; the key is block x/z, not
		// chunk coordinates.
		return columns.computeIfAbsent(ChunkPos.asLong(x, z), k -> {
			NoiseColumn col =
				ctx.chunkGenerator().getBaseColumn(x, z, ctx.heightAccessor(), ctx.randomState());
			int min = ctx.heightAccessor().getMinBuildHeight();
			// min - 1 marks "not found"; a column with no opaque block keeps both values, which
			// makes it read as dry.
			int surface = min - 1, floor = min - 1;

			// One walk down: the surface is found first, the walk stops at the floor.
			for (int y = ctx.heightAccessor().getMaxBuildHeight() - 1; y >= min; y--) {
				BlockState s = col.getBlock(y);
				// Only the first match is kept; the check against min - 1 stops later blocks from
				// overwriting it.
				if (surface == min - 1 && Heightmap.Types.WORLD_SURFACE_WG.isOpaque().test(s)) surface = y;
				// The ocean-floor test stops the walk; water above it is opaque to the
				// world-surface heightmap but not to this one, and that gap is what water()
				// detects.
				if (Heightmap.Types.OCEAN_FLOOR_WG.isOpaque().test(s)) { floor = y; break; }
			}
			// Where the relief flattens the floor, the floor follows it; at or above sea level the surface does too.
			int flat = KatzeRelief.flatten(relief, x, z, floor);
			if (flat != floor) {
				floor = flat;
				// Below sea - 1 the surface keeps any water above the flattened floor; otherwise
				// the column becomes dry at the flat height.
				surface = flat < sea - 1 ? Math.max(surface, flat) : flat;
			}
			return new int[] { surface, floor };
		});
	}

	/** The surface altitude. */
	public int surface(int x, int z) { return column(x, z)[0]; }

	/** The structural floor, beneath any water. */
	public int floor(int x, int z) { return column(x, z)[1]; }

	/** Whether a column is open water: its surface and floor differ. */
	public boolean water(int x, int z) {
		int[] c = column(x, z);
		return c[0] != c[1];
	}

	/** The surface altitude of a dry column standing more than {@code aboveSea} above sea level, or {@link Integer#MIN_VALUE}. */
	public int dry(int x, int z, int aboveSea) {
		int[] c = column(x, z);
		// A strict comparison: a column exactly aboveSea above sea level is rejected.
		return c[0] == c[1] && c[0] > sea + aboveSea ? c[0] : Integer.MIN_VALUE;
	}
}
