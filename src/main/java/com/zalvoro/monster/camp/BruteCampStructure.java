/*
 * Decides whether a camp of one configured kind fits in a chunk and, if so, where its floor lies.
 * It checks the biome at the chunk middle, samples dry ground height on a 3x3 grid as wide as the
 * camp clearing, rejects sites that are not dry or too uneven, and hands a BruteCampPiece the
 * median height, the kind and a seed drawn from the generation random.
 */
package com.zalvoro.monster.camp;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalvoro.monster.BruteMerchantEntity;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Ambient brute camp. Trolls tolerate rougher ground than goblins and ogres.
 */
public class BruteCampStructure extends Structure {
    /**
     * The kind travels as a lower-case string; unknown strings become GOBLIN through kind.
     */
    public static final MapCodec<BruteCampStructure> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    settingsCodec(instance),
                    Codec.STRING.fieldOf("kind")
                            .forGetter(s -> s.kind.name().toLowerCase(Locale.ROOT))
            ).apply(instance, (settings, id) -> new BruteCampStructure(settings, kind(id)))
    );

    private final BruteMerchantEntity.Kind kind;

    public BruteCampStructure(StructureSettings settings, BruteMerchantEntity.Kind kind) {
        super(settings);
        this.kind = kind;
    }

    /**
     * Case-insensitive name lookup; anything unmatched, including null, falls back to GOBLIN.
     */
    static BruteMerchantEntity.Kind kind(String id) {
        for (BruteMerchantEntity.Kind k : BruteMerchantEntity.Kind.values()) {
            if (k.name().equalsIgnoreCase(id)) {
                return k;
            }
        }
        return BruteMerchantEntity.Kind.GOBLIN;
    }

    private int tolerance() {
        // Largest allowed height spread across the sampled grid.
        return kind == BruteMerchantEntity.Kind.TROLL ? 8 : 5;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX(), z = cp.getMiddleBlockZ();
        SiteSurvey site = new SiteSurvey(ctx);
        if (!site.biome(x, z)) {
            return Optional.empty();
        }
        int reach = BruteCampPiece.clearing(kind);
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        int[] heights = new int[9];
        int n = 0;
        // Steps -reach, 0 and +reach on each axis, giving nine samples; for a goblin reach is 8,
        // so the corners sit 8 blocks out on both axes.
        for (int dx = -reach; dx <= reach; dx += reach) {
            for (int dz = -reach; dz <= reach; dz += reach) {
                int h = site.dry(x + dx, z + dz, 0);
                // Integer.MIN_VALUE from dry rejects the whole site.
                if (h == Integer.MIN_VALUE) {
                    return Optional.empty();
                }
                heights[n++] = h;
                min = Math.min(min, h);
                max = Math.max(max, h);
            }
        }
        // Example: samples ranging 64..70 spread 6, rejected for goblins and ogres (limit 5) but
        // accepted for trolls (limit 8).
        if (max - min > tolerance()) {
            return Optional.empty();
        }
        Arrays.sort(heights);
        // The camp floor sits at the median of the nine samples.
        long seed = ctx.random().nextLong();
        BlockPos center = new BlockPos(x, heights[4], z);
        return Optional.of(new GenerationStub(center, builder ->
                builder.addPiece(new BruteCampPiece(center, seed, kind))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.BRUTE_CAMP.get();
    }
}
