package com.zalvoro.human.village;

import com.mojang.serialization.MapCodec;
import com.zalvoro.colosseum.ColosseumPiece;
import com.zalvoro.human.Faction;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.jetbrains.annotations.Nullable;

/**
 * One procedurally-generated human village. Candidate spots in the chunk are tested against a pattern of sample points: most of them
 * must read as the wanted biome, and all of them must be dry and level within {@link #MAX_SLOPE}.
 *
 * A village may get a {@link Landmark}: an {@link ArchmageTowerPiece} or a {@link ColosseumPiece}, each its own piece at its own
 * level site a fixed distance south (+z) of the village centre. A failed landmark site demotes the village to the other landmark kind;
 * if both fail, the spot is rejected.
 */
public class HumanVillageStructure extends Structure {
    public static final MapCodec<HumanVillageStructure> CODEC = simpleCodec(HumanVillageStructure::new);

    /** Offsets sampled around the village centre for the biome and flatness tests. */
    private static final int[][] SAMPLES = {{0, 0}, {40, 0}, {-40, 0}, {0, 40}, {0, -38}, {0, -52}, {30, 30}, {-30, 30},
            {36, -18}, {-36, -18}, {16, -46}, {-16, -46}};

    /** Offsets sampled around an arena site for its flatness test. */
    private static final int[][] ARENA_SAMPLES = {{0, 0}, {30, 0}, {-30, 0}, {0, 30}, {0, -30}, {22, 22}, {-22, 22},
            {22, -22}, {-22, -22}};

    /** Offsets sampled around a tower site for its flatness test. */
    private static final int[][] TOWER_SAMPLES = {{0, 0}, {6, 0}, {-6, 0}, {0, 6}, {0, -6}};

    /** Largest spread of surface heights allowed across the village's (and an arena's) sample points. */
    private static final int MAX_SLOPE = 14;

    /** Minimum number of {@link #SAMPLES} points that must read as the wanted biome. */
    private static final int MIN_PLAINS = 9;

    /** Grid step of the candidate spots. */
    private static final int SEARCH = 24;

    /** Candidate spots fully tested per chunk before giving up. */
    private static final int TRIES = 6;

    public HumanVillageStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        SiteSurvey site = new SiteSurvey(ctx);
        ChunkPos here = ctx.chunkPos();
        // Candidate spots are on a grid with step SEARCH, taken in the order biomeGrid returns
        // them.
        List<int[]> cols = site.biomeGrid(SEARCH, 12);
        int tried = 0;
        // Only spots that pass the biome test count against TRIES; spots that fail it cost a few
        // biome lookups but don't use a try.
        for (int i = 0; i < cols.size() && tried < TRIES; i++) {
            int x = here.getMiddleBlockX() + cols.get(i)[0], z = here.getMiddleBlockZ() + cols.get(i)[1];
            int plains = 0;                                             // sample points in the wanted biome
            for (int[] s : SAMPLES) if (site.biome(x + s[0], z + s[1])) plains++;
            if (plains < MIN_PLAINS) continue;                          // not enough of the wanted biome, keep looking
            tried++;
            Optional<Structure.GenerationStub> village = villageAt(ctx, site, x, z);
            if (village.isPresent()) return village;
        }
        return Optional.empty();
    }

    /** Average surface height of the {@code samples} points around (x,z), or Integer.MIN_VALUE if any point isn't dry ground or the
     *  heights spread more than {@code maxSlope}. */
    private static int flat(SiteSurvey site, int x, int z, int[][] samples, int maxSlope) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, sum = 0;
        for (int[] s : samples) {
            int p = site.dry(x + s[0], z + s[1], 0);
            if (p == Integer.MIN_VALUE) return Integer.MIN_VALUE;
            min = Math.min(min, p);
            max = Math.max(max, p);
            sum += p;

        }
        // Height spread is max minus min. With min 64 and max 78 the spread is 14, which MAX_SLOPE
        // still allows; the result is the rounded mean.
        return (max - min) > maxSlope ? Integer.MIN_VALUE
                : Math.round((float) sum / samples.length);
    }


    /** The village centred at (x,z) on level ground, or empty. A rolled {@link Landmark} adds its piece at its own site; if neither
     *  landmark kind finds a site, no village is placed here. */
    private Optional<Structure.GenerationStub> villageAt(Structure.GenerationContext ctx, SiteSurvey site, int x, int z) {
        int y = flat(site, x, z, SAMPLES, MAX_SLOPE);
        if (y == Integer.MIN_VALUE) return Optional.empty();
        // One seed drives the faction, the landmark roll and the pieces, so the same chunk random
        // always produces the same village.
        long seed = ctx.random().nextLong();
        BlockPos center = new BlockPos(x, y, z);
        Faction faction = Faction.forVillage(seed, HumanVillagePiece.LAYOUT);
        Landmark mark = Landmark.roll(seed, faction);
        // If this landmark kind has no site, try the other kind; if that fails too, reject the spot rather than leave a landmark out.
        BlockPos spot = null;
        // Only one retry with the other kind is made. NONE never needs a site, so a plain village
        // needs only its own flat ground.
        if (mark != Landmark.NONE) {
            spot = landmarkSpot(site, x, z, mark);
            if (spot == null) {
                mark = mark.other();
                spot = landmarkSpot(site, x, z, mark);
                if (spot == null) return Optional.empty();
            }

        }
        final Landmark landmark = mark;
        final BlockPos at = spot;
        return Optional.of(new Structure.GenerationStub(center, builder -> {
            builder.addPiece(new HumanVillagePiece(center, seed, landmark));
            // The arena gets a seed derived by XOR so its layout doesn't follow the same random
            // sequence as the village.
            if (landmark == Landmark.ARENA)
                builder.addPiece(new ColosseumPiece(at, seed ^ 0x5a5a5a5aL));
            else if (landmark == Landmark.TOWER)
                builder.addPiece(new ArchmageTowerPiece(at, seed));
        }));
    }

    /** The landmark's site, {@link Landmark#ARENA_OFFSET} or {@link Landmark#TOWER_OFFSET} blocks south of the village centre, checked
     *  with {@code flat()}; null when the ground there isn't dry and level. */
    @Nullable
    private static BlockPos landmarkSpot(SiteSurvey site, int x, int z, Landmark mark) {
        int offset = mark == Landmark.ARENA ? Landmark.ARENA_OFFSET : Landmark.TOWER_OFFSET;
        // Towers use their own tighter slope limit of 6 over a small 5-point pattern; arenas use
        // the village limit over a wider pattern.
        int y = mark == Landmark.ARENA ? flat(site, x, z + offset, ARENA_SAMPLES, MAX_SLOPE)
                : flat(site, x, z + offset, TOWER_SAMPLES, 6);
        // The site lies straight south on the same x: z plus 74 for an arena, z plus 60 for a
        // tower.
        return y == Integer.MIN_VALUE ? null : new BlockPos(x, y, z + offset);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.HUMAN_VILLAGE.get();
    }

}
