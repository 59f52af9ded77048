package com.zalvoro.guu;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Guu lair structure: picks a dry, fairly level site in a valid biome and places a single
 * {@link GuuLairPiece} centred on the chunk middle at the median sampled ground height.
 */
public class GuuLairStructure extends Structure {
    /**
     * The codec carries only the structure settings; this type has no extra parameters.
     */
    public static final MapCodec<GuuLairStructure> CODEC = simpleCodec(GuuLairStructure::new);
    /**
     * The Guu lair hill is 10 blocks tall and the chamber floor sits below the origin, so a larger
     * height spread would bury parts of it or leave them floating.
     */
    private static final int TOLERANCE = 6; // max dry-land height spread before the site is rejected

    public GuuLairStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int cx = cp.getMiddleBlockX();
        int cz = cp.getMiddleBlockZ();
        // SiteSurvey checks the biome and finds dry ground heights for this generation context.
        SiteSurvey site = new SiteSurvey(ctx);
        // Biome gate at the chunk centre.
        if (!site.biome(cx, cz)) {
            return Optional.empty();
        }
        // Sample a 3x3 grid, every 12 blocks, around the centre.
        int[] hs = new int[9];
        int i = 0;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // The samples fall at -12, 0 and +12 from the centre, inside the hill's 16-block radius.
        for (int dx = -12; dx <= 12; dx += 12) {
            for (int dz = -12; dz <= 12; dz += 12) {
                // Integer.MIN_VALUE means no dry ground was found at that sample; any such sample
                // rejects the whole site.
                int h = site.dry(cx + dx, cz + dz, 2);
                if (h == Integer.MIN_VALUE) {
                    return Optional.empty(); // no dry ground at this sample: reject the site
                }
                hs[i++] = h;
                min = Math.min(min, h);
                max = Math.max(max, h);
            }
        }
        if (max - min > TOLERANCE) {
            return Optional.empty(); // too uneven for the hill+chamber fit — place nothing
        }
        Arrays.sort(hs);
        // With nine sorted samples, index 4 is the median, so one high or low sample does not
        // shift the hill.
        int baseY = hs[hs.length / 2];

        BlockPos origin = new BlockPos(cx, baseY, cz);
        // The piece seed is drawn once here and stored in the piece, so every chunk of the lair
        // uses the same hash.
        long pieceSeed = ctx.random().nextLong();
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(new GuuLairPiece(origin, pieceSeed))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.GUU_LAIR.get();
    }
}
