package com.zalvoro.worldgen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
  * The mouth of a cave entrance cut into a mountain face. The host structure supplies its opening silhouette as a
  * {@link Shape}; everything about <em>finding and owning</em> an opening is shared here:
  * <ul>
  *   <li>{@link #find} samples the biome area around the piece's chunk on a coarse grid and tries every direction at each
  *       sample, starting from a chunk-dependent one.</li>
  *   <li>Each face is checked for a dry apron at a height above sea level, for ground that rises into the mountain behind
  *       the floor, and for flanks high enough either side of the throat; passing faces are ranked.</li>
  *   <li>The best-ranked few are handed to a host-supplied {@link Cover} check, and the first that passes is returned.</li>
  * </ul>
  */
public final class MountainEntrance {

	private MountainEntrance() {}

	/** A grounded entrance candidate. {@code floorY} is the floor at the mouth itself; {@code x}/{@code z} its centre. {@code into}
	  * is the direction pointing into the mountain, toward which the ground rises. */
	public record Spot(int x, int z, int floorY, Direction into) {}

	/** The opening's silhouette, in blocks: the face's half-width; how much higher the ground must stand 6 and 12 blocks into the
	  * mountain; the apron's depth, half-width and how far its samples may lie below or above the floor; how high above sea level
	  * the floor must stand; and the search radius around the chunk. */
	public record Shape(int faceHalf, int riseNear, int riseFar, int apronDepth, int apronHalf, int apronDown, int apronUp,
			int aboveSea, int search) {}

	/** Whether mountain, not air, stands across the window ahead of a candidate. The geometry varies by host. */
	@FunctionalInterface
	public interface Cover { boolean ok(SiteSurvey site, int x, int z, int y, Direction into); }

	private static final Direction[] DIRS = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
	private static final int GRID = 12;
	// Rank the grid, but let only a few survive to the expensive cover walk, and hand the host the highest-ranked of those rather
	// than the first through the loop.
	private static final int COVER_TRIES = 6;
	private record Candidate(int x, int z, int y, Direction into, int score) {}

	/** Finds the best legal opening, or empty. */
	public static Optional<Spot> find(Structure.GenerationContext ctx, Shape s, Cover cover) {
		SiteSurvey site = new SiteSurvey(ctx);
		List<int[]> offsets = site.biomeGrid(s.search(), GRID);
		if (offsets.isEmpty()) return Optional.empty();
		ChunkPos cp = ctx.chunkPos();
		List<Candidate> order = new ArrayList<>();
		// The rotation only changes which face of a sample is tried first; since the sort is
		// stable, it breaks score ties between faces of one sample.
		int spin = Math.floorMod(cp.x * 7 + cp.z * 13, DIRS.length);

		for (int[] o : offsets) {
			int x = cp.getMiddleBlockX() + o[0];
			int z = cp.getMiddleBlockZ() + o[1];
			for (int i = 0; i < DIRS.length; i++) {
				Direction into = DIRS[(spin + i) % DIRS.length];
				Candidate c = candidate(site, s, x, z, into);
				if (c != null) order.add(c);
			}
		}
		// Sorted highest score first; the sort is stable, so equal scores keep grid order, nearest
		// the chunk centre first, then the spin order.
		order.sort(java.util.Comparator.comparingInt(Candidate::score).reversed());
		// Only the top COVER_TRIES candidates reach the cover check; a lower-ranked face that
		// would pass cover is never tried.
		for (int k = 0, n = Math.min(COVER_TRIES, order.size()); k < n; k++) {
			Candidate c = order.get(k);
			if (cover.ok(site, c.x(), c.z(), c.y(), c.into())) return Optional.of(new Spot(c.x(), c.z(), c.y(), c.into()));
		}
		return Optional.empty();
	}

	/**
	 * Ranks one face, or returns null when its apron is wet, too low or uneven, when the ground does not rise far enough into the
	 * mountain behind the floor, or when the flanks either side of the throat are too low or wet.
	 */
	private static Candidate candidate(SiteSurvey site, Shape s, int x, int z, Direction into) {
		int sea = site.seaLevel() + s.aboveSea();
		// The middle of the apron, in front of the face.
		int depth = s.apronDepth();
		// With apronDepth 8 this puts the mouth sample 4 blocks ahead of the face (v = -4), the
		// middle of the three apron rows.
		int iMouth = -2 - (depth - 4) / 2;
		if (water(site, x, z, into, 0, iMouth)) return null;
		int mouth = surface(site, x, z, into, 0, iMouth);
		if (mouth <= sea) return null;
		// The ground 6 blocks into the mountain.
		int near = surface(site, x, z, into, 0, 6);
		// And 12 blocks in: no ridge, no throat.
		int climb = surface(site, x, z, into, 0, 12);
		// A cheap early rejection against the mouth sample; the same rise is checked again at line
		// 117 against the median floor, which can differ.
		if (near < mouth + s.riseNear() || climb < mouth + s.riseFar()) return null;

		// The apron: three rows of three samples across its width.
		int[] apron = new int[9];
		int n = 0;
		for (int i = 0; i < 3; i++) {
			// Rows sit at v = -2, -2 - (depth-4)/2 and -2 - (depth-4); with depth 8 that is -2, -4
			// and -6, so the middle row matches iMouth.
			int ii = -2 - i * (depth - 4) / 2;
			for (int u : new int[] { -s.apronHalf(), 0, s.apronHalf() }) {
				if (water(site, x, z, into, u, ii)) return null;
				apron[n++] = surface(site, x, z, into, u, ii);
			}
		}
		int[] sorted = apron.clone();
		java.util.Arrays.sort(sorted);
		// With nine samples, index 4 is the median, so one stray high or low column cannot move
		// the floor.
		int floor = sorted[4]; // the median apron height is the floor
		if (floor <= sea) return null;

		for (int h : apron) if (h < floor - s.apronDown() || h > floor + s.apronUp()) return null;
		// Sum of absolute deviations from the median; each block of unevenness costs 2 points in
		// the score.
		int spread = 0; for (int h : apron) spread += Math.abs(h - floor);
		if (near < floor + s.riseNear() || climb < floor + s.riseFar()) return null;
		// The throat: a sample either side of the centre line must stand at least riseNear - 1 above the floor.
		int half = s.faceHalf() * 2 / 3;
		int left = surface(site, x, z, into, -half, 8), right = surface(site, x, z, into, half, 8);
		if (water(site, x, z, into, -half, 8) || water(site, x, z, into, half, 8)) return null;
		if (Math.min(left, right) < floor + s.riseNear() - 1) return null;

		// Rank by how much stands deep past the mouth and how much bank flanks it, minus how uneven the apron is.
		int foundation = Math.min(climb - floor, 24);
		int flank = Math.min(Math.min(left, right) - floor, 16);
		int score = foundation + flank - spread * 2;
		return new Candidate(x, z, floor, into, score);
	}

	/** The surface of the column {@code u} across the face and {@code v} ahead of its centre. */
	private static int surface(SiteSurvey site, int x, int z, Direction into, int u, int v) {
		// u runs to the right of the direction facing into the mountain, v runs into it; negative
		// v lies in front of the face.
		Direction right = into.getClockWise();
		return site.surface(x + right.getStepX() * u + into.getStepX() * v, z + right.getStepZ() * u + into.getStepZ() * v);
	}

	/** Whether the same column is open water. */
	private static boolean water(SiteSurvey site, int x, int z, Direction into, int u, int v) {
		Direction right = into.getClockWise();
		return site.water(x + right.getStepX() * u + into.getStepX() * v, z + right.getStepZ() * u + into.getStepZ() * v);
	}

	// ---- layer 2: mountain presence ------------------------------------------

	/**
	 * Whether enough of the window carries real rock: from (u0,v0) to (u1,v1), stepping by {@code step}. A column counts as rock
	 * when its structural floor reaches {@code minRock} for its {@code v}; at most {@code maxMissRatio} of the columns may miss.
	 */
	public static boolean covered(SiteSurvey site, int x, int z, Direction into, int u0, int u1, int v0, int v1, int step,
			IntUnaryOperator minRock, double maxMissRatio) {
		Direction right = into.getClockWise();
		int total = 0, miss = 0;
		for (int v = v0; v <= v1; v += step) {
			for (int u = u0; u <= u1; u += step) {
				int hx = x + right.getStepX() * u + into.getStepX() * v;
				int hz = z + right.getStepZ() * u + into.getStepZ() * v;
				total++;
				// Structural floor, not the surface it supports.
				if (site.floor(hx, hz) < minRock.applyAsInt(v)) miss++;
			}
		}
		// An empty window, when u0 > u1 or v0 > v1, counts as covered. With 20 columns and a ratio
		// of 0.25, up to 5 may miss.
		return total == 0 || miss <= total * maxMissRatio;
	}

	// ---- layer 3: the mouth ---------------------------------------------------

	/** The top block to fill down from in one column, or {@link Integer#MIN_VALUE} to leave the column alone. */
	@FunctionalInterface
	public interface Profile { int top(int u, int v); }

	/** The block to place at height {@code y} in the column at {@code u}, {@code v}. */
	@FunctionalInterface
	public interface Palette { BlockState at(int u, int y, int v); }

	/**
	 * Fills the mouth's columns: each column is filled downward from its profile top to {@code lowest}, stopping at the first
	 * block that is not fillable. Every write lands inside {@code box}.
	 */
	public static void mantle(WorldGenLevel level, BoundingBox box, BlockPos origin, Direction into, int u0, int u1, int v0, int v1,
			int lowest, Profile profile, Palette palette) {
		Direction right = into.getClockWise();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int u = u0; u <= u1; u++) {
			for (int v = v0; v <= v1; v++) {
				int x = origin.getX() + right.getStepX() * u + into.getStepX() * v;
				int z = origin.getZ() + right.getStepZ() * u + into.getStepZ() * v;
				// Columns outside the box are skipped, so the piece writes only within its own
				// bounds.
				if (x < box.minX() || x > box.maxX() || z < box.minZ() || z > box.maxZ()) continue;
				int top = profile.top(u, v);
				if (top == Integer.MIN_VALUE) continue;
				// Clamped to the box vertically as well; a top below max(lowest, box.minY) writes
				// nothing.
				for (int y = Math.min(top, box.maxY()); y >= Math.max(lowest, box.minY()); y--) {
					pos.set(x, y, z);
					if (!fillable(level.getBlockState(pos))) break; // reached solid ground: leave the raw wall
					// Flag 2 sends the change to clients without a neighbour update.
					level.setBlock(pos, palette.at(u, y, v), 2);
				}
			}
		}
	}

	/** Whether a block may be replaced in the fill: air, replaceable blocks, leaves, logs and fluids. */
	private static boolean fillable(BlockState s) {
		return s.isAir() || s.canBeReplaced() || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS) || !s.getFluidState().isEmpty();
	}
}
