package com.zalvoro.elf.city;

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
 * The elf city. Finds a dry, fairly even stretch of land and places a central
 * tree with up to sixteen buildings around it. Every slot is surveyed, and at
 * least 4 of the 12 side slots must be buildable.
 */
public class ElfCityStructure extends Structure {

    public static final MapCodec<ElfCityStructure> CODEC = simpleCodec(ElfCityStructure::new);

    /** seventeen sample points of the city core, which must stay inside a 16-block height band */
    private static final int[][] CORE = {
            {0, 0}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}, {9, 9}, {-9, 9}, {9, -9}, {-9, -9},
            {22, 0}, {-22, 0}, {0, 22}, {0, -22}, {20, 20}, {-20, 20}, {20, -20}, {-20, -20}
    };
    /**
     * Seventeen heights may differ by at most 16 blocks; one dry-check failure anywhere rejects
     * the spot outright.
     */
    private static final int CORE_SLOPE = 16;
    /**
     * A slot sample may sit at most 10 blocks above or below the city's ground level.
     */
    private static final int SLOT_SLOPE = 10;
    private static final int MIN_BUILDINGS = 4;

    /**
     * Passed with TRIES to the biome grid; the loop below tries at most TRIES of the returned
     * spots, in list order.
     */
    private static final int SEARCH = 16;
    private static final int TRIES = 8;

    public ElfCityStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        SiteSurvey site = new SiteSurvey(ctx);
        ChunkPos cp = ctx.chunkPos();

        List<int[]> spots = site.biomeGrid(SEARCH, TRIES);
        // The first spot that yields a city wins; fewer spots than TRIES just means fewer
        // attempts.
        for (int i = 0; i < Math.min(TRIES, spots.size()); i++) {
            int x = cp.getMiddleBlockX() + spots.get(i)[0];
            int z = cp.getMiddleBlockZ() + spots.get(i)[1];
            Optional<GenerationStub> stub = cityAt(ctx, site, x, z);
            if (stub.isPresent()) return stub;
        }
        return Optional.empty();
    }

    private Optional<GenerationStub> cityAt(GenerationContext ctx, SiteSurvey site, int x, int z) {
        // the core must be dry and reasonably even end to end
        int[] heights = new int[CORE.length];
        for (int i = 0; i < CORE.length; i++) {
            int h = site.dry(x + CORE[i][0], z + CORE[i][1], 0);
            // A dry-check result of Integer.MIN_VALUE rejects the point, so it must be tested
            // before the value enters the slope check.
            if (h == Integer.MIN_VALUE) return Optional.empty();
            heights[i] = h;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int h : heights) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        if (max - min > CORE_SLOPE) return Optional.empty();

        // one ground level for the whole settlement: the median core height
        int[] sorted = heights.clone();
        Arrays.sort(sorted);
        // With 17 samples, index 8 is the true median, so one odd sample cannot drag the ground
        // level.
        int ground = sorted[sorted.length / 2];

        // each slot must be buildable where it lands; only side slots count toward the minimum
        boolean[] good = new boolean[16];
        int sides = 0;
        for (int i = 0; i < 16; i++) {
            int[] s = ElfCityPiece.slot(i);
            good[i] = fits(site, x + s[0], z + s[1], ground);
            // Indices 0 to 11 are side slots and 12 to 15 are corners; only side slots count
            // toward MIN_BUILDINGS.
            if (good[i] && i < 12) sides++;
        }
        if (sides < MIN_BUILDINGS) return Optional.empty();

        RandomSource rnd = ctx.random();
        // Drawn once here and given to every piece, so all pieces of one city share it.
        long seed = rnd.nextLong();

        // special buildings: the arcanist first, then the others in random order
        List<ElfCityPiece.Kind> specials = new ArrayList<>(List.of(
                ElfCityPiece.Kind.ALCHEMIST, ElfCityPiece.Kind.SMITH, ElfCityPiece.Kind.BARRACKS));
        shuffle(specials, rnd);
        // Inserted after the shuffle so the arcanist always takes the first good slot in the fill
        // order.
        specials.add(0, ElfCityPiece.Kind.ARCANIST);

        // slots 1, 4, 7 and 10 are filled first, then the other side slots in random order
        List<Integer> order = new ArrayList<>(List.of(1, 4, 7, 10));
        List<Integer> others = new ArrayList<>();
        // Keeps 0, 2, 3, 5, 6, 8, 9, 11, the side slots not already queued first.
        for (int i = 0; i < 12; i++) if (i % 3 != 1) others.add(i);
        shuffle(others, rnd);
        order.addAll(others);

        ElfCityPiece.Kind[] plan = new ElfCityPiece.Kind[16];
        int next = 0;
        for (int i : order) {
            if (!good[i]) continue;
            // Specials go to good slots in fill order; with fewer than four good slots the last
            // specials are dropped, and every further good slot becomes a house.
            plan[i] = next < specials.size() ? specials.get(next++) : ElfCityPiece.Kind.HOUSE;
        }
        // buildable corners become gardens; one of them becomes a practice range
        List<Integer> corners = new ArrayList<>();
        for (int i = 12; i < 16; i++) if (good[i]) corners.add(i);
        shuffle(corners, rnd);
        for (int k = 0; k < corners.size(); k++) {
            // Only the first corner after the shuffle becomes the range, so a city has at most
            // one.
            plan[corners.get(k)] = k == 0 ? ElfCityPiece.Kind.RANGE : ElfCityPiece.Kind.GARDEN;
        }

        BlockPos city = new BlockPos(x, ground, z);
        return Optional.of(new GenerationStub(city, builder -> {
            builder.addPiece(new ElfCityPiece(ElfCityPiece.Kind.TREE, city, Direction.SOUTH, city, seed, -1));
            for (int idx = 0; idx < 16; idx++) {
                // Slots left null were not buildable and get no piece.
                if (plan[idx] == null) continue;
                int[] off = ElfCityPiece.slot(idx);
                BlockPos origin = new BlockPos(x + off[0], ground, z + off[1]);
                builder.addPiece(new ElfCityPiece(plan[idx], origin,
                        Direction.from2DDataValue(off[2]), city, seed, idx));
            }
        }));
    }

    /** a slot fits when all 5 samples (center and four corners) are dry and within reach of the ground level */
    private static boolean fits(SiteSurvey site, int bx, int bz, int ground) {
        int r = 5;
        int[][] samples = {{0, 0}, {r, r}, {-r, r}, {r, -r}, {-r, -r}};
        for (int[] s : samples) {
            int h = site.dry(bx + s[0], bz + s[1], 0);
            if (h == Integer.MIN_VALUE) return false;
            // Measured against the settlement ground, not the slot's own samples, so every piece
            // can sit at one height.
            if (Math.abs(h - ground) > SLOT_SLOPE) return false;
        }
        return true;
    }

    private static <T> void shuffle(List<T> list, RandomSource rnd) {
        for (int i = list.size() - 1; i > 0; i--) {
            // Fisher-Yates: j ranges over 0..i inclusive, giving each ordering equal chance from
            // this random source.
            int j = rnd.nextInt(i + 1);
            T t = list.get(i);
            list.set(i, list.get(j));
            list.set(j, t);
        }
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ELF_CITY.get();
    }
}
