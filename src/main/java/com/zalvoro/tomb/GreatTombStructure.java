package com.zalvoro.tomb;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Great Tomb. The world is cut into a lattice of {@link #CELL}-chunk cells; each cell has one
 * candidate chunk, and the tomb rises there only in the middle of a large Katze plain, on dry and
 * level lowland, and only if no better-ranked tomb of a neighbouring cell would overlap it.
 */
public class GreatTombStructure extends Structure {

    public static final MapCodec<GreatTombStructure> CODEC = simpleCodec(GreatTombStructure::new);

    /** Lattice cell size, in chunks (192 blocks). */
    public static final int CELL = 12;
    /** Candidates keep this many chunks off each cell border, so neighbouring candidates stay apart. */
    private static final int MARGIN = 3;
    /** Salt of the candidate lattice, apart from other structures' placements. */
    private static final long SALT = 0x6A4E5F3D2C1BL;

    /** Half-width of the window searched for a site around the candidate chunk, and its step. */
    private static final int SEARCH = 64;
    private static final int STEP = 32;
    /** Sites fully tested per candidate. */
    private static final int TRIES = 4;
    /** Plain test: points on two rings around the site, of which this many must be Katze. */
    private static final int[] RINGS = {48, 96};
    private static final int RING_POINTS = 8;
    private static final int MIN_PLAIN = 14;
    /** Ground test: dry samples on a grid this far apart, whose heights may spread this much. */
    private static final int GROUND = 60;
    private static final int MAX_SLOPE = 12;
    /** Two tombs closer than this (blocks) would overlap their graded grounds. */
    private static final int MIN_GAP = 240;

    public GreatTombStructure(StructureSettings settings) {
        super(settings);
    }

    /** The one candidate chunk of lattice cell (gx, gz). */
    public static ChunkPos candidate(long seed, int gx, int gz) {
        // gx and gz widen to long before multiplying, so neighbouring cells hash to unrelated
        // values.
        long h = mix(seed ^ SALT ^ gx * 341873128712L ^ gz * 132897987541L);
        // 12 - 2 × 3 = 6 possible offsets per axis.
        int span = CELL - 2 * MARGIN;
        // floorMod keeps the offset in 0..5 even for negative hashes, so the candidate lies in
        // chunks 3..8 of the cell. For gx = 1 that is chunks 15..20.
        int ox = MARGIN + (int) Math.floorMod(h, (long) span);
        // The upper 32 bits feed z, so the x and z offsets come from different bits.
        int oz = MARGIN + (int) Math.floorMod(h >>> 32, (long) span);
        return new ChunkPos(gx * CELL + ox, gz * CELL + oz);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        BlockPos center = locate(ctx, null);
        if (center == null) return Optional.empty();
        // Drawn from the generation random, so the layout is the same for this placement.
        long seed = ctx.random().nextLong();
        return Optional.of(new GenerationStub(center, builder -> builder.addPiece(new GreatTombPiece(center, seed))));
    }

    /**
     * The site the tomb would take in this context's chunk, or null; each rejection adds one to its
     * reason in {@code why} ("cell", "biome", "plain", "water", "slope", "neighbour").
     */
    @Nullable
    public BlockPos diagnose(GenerationContext ctx, Map<String, Integer> why) {
        return locate(ctx, why);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.GREAT_TOMB.get();
    }

    @Nullable
    private static BlockPos locate(GenerationContext ctx, @Nullable Map<String, Integer> why) {
        ChunkPos cp = ctx.chunkPos();
        long seed = ctx.seed();
        int gx = Math.floorDiv(cp.x, CELL), gz = Math.floorDiv(cp.z, CELL);
        // Only the cell's single candidate chunk goes on. Every other chunk is rejected at once.
        if (!candidate(seed, gx, gz).equals(cp)) return reject(why, "cell");
        SiteSurvey survey = new SiteSurvey(ctx, true);
        // Passes the rejection reason out of site().
        String[] reason = {"biome"};
        BlockPos site = site(survey, cp, reason);
        if (site == null) return reject(why, reason[0]);
        // A better-ranked neighbour close enough to overlap takes precedence.
        long rank = mix(seed ^ gx * 0x9E3779B97F4A7C15L ^ gz);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                ChunkPos other = candidate(seed, gx + dx, gz + dz);
                double gap = Math.hypot(other.getMiddleBlockX() - site.getX(), other.getMiddleBlockZ() - site.getZ());
                // A rival site lies at most 64·√2 ≈ 91 blocks from its candidate's middle. From
                // 240 + 128 = 368 blocks away it cannot come within MIN_GAP, so the costly survey
                // is skipped.
                if (gap >= MIN_GAP + 2 * SEARCH) continue;
                long otherRank = mix(seed ^ (gx + dx) * 0x9E3779B97F4A7C15L ^ (gz + dz));
                // Only strictly higher-ranked neighbours can push this site out.
                if (otherRank <= rank) continue;
                // The rival's rejection reason is not wanted, so it goes to a scratch array.
                BlockPos rival = site(survey, other, new String[1]);
                if (rival != null && Math.hypot(rival.getX() - site.getX(), rival.getZ() - site.getZ()) < MIN_GAP) {
                    return reject(why, "neighbour");
                }
            }
        return site;
    }

    /**
     * The first site around the chunk, centre-out, standing amid a large Katze plain on dry, level
     * ground; null when none, with the reason of the site that came closest in {@code reason[0]}.
     */
    @Nullable
    private static BlockPos site(SiteSurvey survey, ChunkPos cp, String[] reason) {
        int cx = cp.getMiddleBlockX(), cz = cp.getMiddleBlockZ();
        List<int[]> spots = new ArrayList<>();
        // -64..64 in steps of 32 gives 5 × 5 = 25 spots around the chunk middle.
        for (int dx = -SEARCH; dx <= SEARCH; dx += STEP)
            for (int dz = -SEARCH; dz <= SEARCH; dz += STEP)
                spots.add(new int[] {dx, dz});
        // Nearest spots come first. The sort is stable, so equally distant spots keep their loop
        // order.
        spots.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        int tried = 0, progress = 0;
        for (int[] s : spots) {
            // At most TRIES spots that pass the biome test get the costlier plain and ground
            // tests.
            if (tried >= TRIES) break;
            int x = cx + s[0], z = cz + s[1];
            // Spots outside the biome are skipped without using up a try.
            if (!survey.biome(x, z)) continue;
            tried++;
            if (!plain(survey, x, z)) {
                progress = Math.max(progress, 1);
                continue;
            }
            // A 3 × 3 grid at offsets -60, 0 and +60 gives 9 heights.
            int[] heights = new int[9];
            int n = 0;
            boolean dry = true;
            // The outer condition and the inner break together stop both loops at the first wet
            // sample.
            for (int ax = -GROUND; ax <= GROUND && dry; ax += GROUND)
                for (int az = -GROUND; az <= GROUND; az += GROUND) {
                    int h = survey.dry(x + ax, z + az, 0);
                    // Integer.MIN_VALUE is how the survey marks a sample that is not dry ground.
                    if (h == Integer.MIN_VALUE) { dry = false; break; }
                    heights[n++] = h;
                }
            if (!dry) {
                progress = Math.max(progress, 2);
                continue;
            }
            Arrays.sort(heights);
            // The spread from lowest to highest of the 9 samples may be at most 12 blocks. For
            // example, heights 64..76 pass and 64..77 fail.
            if (heights[8] - heights[0] > MAX_SLOPE) {
                // Slope is the last stage, so it needs no max.
                progress = 3;
                continue;
            }
            // The median height; the piece sinks its floor below it.
            return new BlockPos(x, heights[4], z);
        }
        // progress is the furthest stage any tried spot reached. 0 means no spot was in the biome.
        reason[0] = switch (progress) {
            case 0 -> "biome";
            case 1 -> "plain";
            case 2 -> "water";
            default -> "slope";
        };
        return null;
    }

    /** Whether enough of the two rings around (x, z) lies in the plains. */
    private static boolean plain(SiteSurvey survey, int x, int z) {
        int katze = 0;
        for (int r : RINGS)
            for (int i = 0; i < RING_POINTS; i++) {
                // 8 points 45° apart on each of the two rings make 16 points, of which 14 must
                // pass.
                double a = Math.PI * 2 * i / RING_POINTS;
                if (survey.biome(x + (int) Math.round(Math.cos(a) * r), z + (int) Math.round(Math.sin(a) * r))) katze++;
            }
        return katze >= MIN_PLAIN;
    }

    @Nullable
    private static BlockPos reject(@Nullable Map<String, Integer> why, String reason) {
        // Counts rejections per reason, starting a new reason at 1.
        if (why != null) why.merge(reason, 1, Integer::sum);
        return null;
    }

    /** A 64-bit finaliser (SplitMix64): spreads nearby inputs over unrelated outputs. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
