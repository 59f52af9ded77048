package com.zalvoro.lycan.village;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The lycan village {@link Structure}, laid out on a fixed <b>village plan</b>.
 *
 * <p>The whole composition is chosen in code (which slots are built and what kind each is), then each piece is handed
 * only its own footprint and pose.
 *
 * <h2>Where it's allowed to exist</h2>
 * It looks for a centre where most of the core footprint lies in the village biome, is dry and is level, then lays the
 * slot plan from {@link LycanVillagePiece} and builds exactly the slots that fit.
 */
public class LycanVillageStructure extends Structure {

    public static final MapCodec<LycanVillageStructure> CODEC = simpleCodec(LycanVillageStructure::new);

    /** Core footprint probe offsets (block units): the centre plus rings at 12 and 26 blocks. */
    private static final int[][] CORE = { {0,0},{12,0},{-12,0},{0,12},{0,-12},{9,9},{-9,9},{9,-9},{-9,-9},
            {26,0},{-26,0},{0,26},{0,-26},{19,19},{-19,19},{19,-19},{-19,-19} };
    /** Max peak-to-trough across the core footprint (terrain flatness). */
    private static final int CORE_SLOPE = 12;
    /** Per-building flatness — how far a single building's footprint may vary in height. */
    private static final int SLOT_SLOPE = 8;
    /** A village is worth placing only with at least a handful of buildings on good ground. */
    private static final int MIN_BUILDINGS = 4;
    private static final int SEARCH = 16;   // grid step for candidate village centres
    private static final int TRIES = 8;     // village centres tried before giving up in this chunk

    public LycanVillageStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        SiteSurvey site = new SiteSurvey(ctx);
        ChunkPos cp = ctx.chunkPos();
        List<int[]> spots = site.biomeGrid(SEARCH, TRIES);
        // biomeGrid may return fewer than TRIES spots, so this stops at whichever limit is
        // smaller.
        for (int i = 0; i < Math.min(TRIES, spots.size()); i++) {
            Optional<Structure.GenerationStub> ok = villageAt(ctx, site,
                    cp.getMiddleBlockX() + spots.get(i)[0],
                    cp.getMiddleBlockZ() + spots.get(i)[1]);
            if (ok.isPresent()) return ok;
        }
        return Optional.empty();
    }

    /** A village centred at (x,z), built from the plan slots that fit this terrain. */
    private Optional<Structure.GenerationStub> villageAt(Structure.GenerationContext ctx, SiteSurvey site, int x, int z) {
        // ── 1. The core site must be dry, mostly in the biome, and level. ──
        int[] h = new int[CORE.length];
        int inBiome = 0;
        for (int i = 0; i < CORE.length; i++) {
            h[i] = site.dry(x + CORE[i][0], z + CORE[i][1], 0);
            // Integer.MIN_VALUE from dry() marks a probe that is not dry, and any single wet probe
            // rejects this centre.
            if (h[i] == Integer.MIN_VALUE) return Optional.empty();
            if (site.biome(x + CORE[i][0], z + CORE[i][1])) inBiome++;
        }
        // CORE has 17 probes, so 17 * 2 / 3 = 11 in integer math; at least 11 probes must lie in
        // the village biome.
        if (inBiome < CORE.length * 2 / 3) return Optional.empty();
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int v : h) { lo = Math.min(lo, v); hi = Math.max(hi, v); }
        if (hi - lo > CORE_SLOPE) return Optional.empty();
        int sorted[] = h.clone(); Arrays.sort(sorted);
        // Every piece is anchored at this median height, so one low or high probe cannot drag the
        // whole village up or down.
        int ground = sorted[sorted.length / 2];   // common ground floor = median

        // ── 2. Which slots can actually be built here? ──
        boolean[] good = new boolean[LycanVillagePiece.SLOT_COUNT];
        int count = 0;
        for (int i = 0; i < good.length; i++) {
            int[] s = LycanVillagePiece.slot(i);
            // Slots are judged against the village ground floor, not their own terrain, because
            // each piece is placed at that height.
            good[i] = fits(site, x + s[0], z + s[1], ground);
            if (good[i]) count++;
        }
        if (count < MIN_BUILDINGS) return Optional.empty();

        // ── 3. Plan: hand out a fixed set of kinds to the available slots, the rest become houses. ──
        RandomSource rnd = ctx.random();
        // This seed is drawn once and shared by every piece, so all of a village's pieces see the
        // same per-village randomness.
        long villageSeed = rnd.nextLong();
        // non-centre slots in random order, with the centre slot put first so it gets the first kind if it fits.
        List<Integer> order = new ArrayList<>(List.of(1, 2, 3, 4, 5, 6));
        shuffle(order, rnd);
        // The centre slot is added after shuffling so it always comes first and, if it fits,
        // always gets HALL.
        order.add(0, 0);
        List<LycanVillagePiece.Kind> kinds = new ArrayList<>(List.of(
                LycanVillagePiece.Kind.HALL, LycanVillagePiece.Kind.FURRIER, LycanVillagePiece.Kind.LODGE,
                LycanVillagePiece.Kind.SHRINE));
        LycanVillagePiece.Kind[] plan = new LycanVillagePiece.Kind[good.length];
        int next = 0, built = 0;
        for (int i : order) {
            if (!good[i]) continue;
            // Kinds are handed out in list order to the fitting slots as they come up, so a
            // shortage of good slots drops SHRINE first, then LODGE; every slot past the fourth
            // becomes a HOUSE.
            plan[i] = next < kinds.size() ? kinds.get(next++) : LycanVillagePiece.Kind.HOUSE;
            // Bit i set means slot i is built; the core piece carries this mask so it knows which
            // slots are occupied.
            built |= 1 << i;
        }
        BlockPos centre = new BlockPos(x, ground, z);
        final int mask = built;

        return Optional.of(new Structure.GenerationStub(centre, builder -> {
            // The core piece records which slots were built.
            builder.addPiece(new LycanVillagePiece(LycanVillagePiece.Kind.CORE, centre,
                    Direction.SOUTH, centre, villageSeed, -1, mask));
            // Unbuilt slots keep a null plan entry and get no piece.
            for (int k = 0; k < plan.length; k++) {
                if (plan[k] == null) continue;
                int[] s = LycanVillagePiece.slot(k);
                BlockPos anchor = new BlockPos(x + s[0], ground, z + s[1]);
                builder.addPiece(new LycanVillagePiece(plan[k], anchor,
                        Direction.from2DDataValue(s[2]), centre, villageSeed, k, mask));
            }
        }));
    }

    /** A building's footprint is usable if its centre and four corners are dry and within slope of the village's
     *  ground floor. */
    private static boolean fits(SiteSurvey site, int bx, int bz, int ground) {
        // Probes at (±5, ±5) plus the centre; each must be dry and within SLOT_SLOPE of ground,
        // e.g. with ground 70 a corner at 79 fails.
        int r = 5; // corner offset of the probe
        int[][] probe = { {0,0}, {r,r}, {-r,r}, {r,-r}, {-r,-r} };
        for (int[] p : probe) {
            int hh = site.dry(bx + p[0], bz + p[1], 0);
            if (hh == Integer.MIN_VALUE || Math.abs(hh - ground) > SLOT_SLOPE) return false;
        }
        return true;
    }

    /**
     * Fisher–Yates shuffle driven by the structure's own random source, so the layout depends only
     * on the generation seed.
     */
    private static <T> void shuffle(List<T> list, RandomSource rnd) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            T tmp = list.get(i); list.set(i, list.get(j)); list.set(j, tmp);
        }
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.LYCAN_VILLAGE.get();
    }
}
