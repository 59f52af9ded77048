/*
 * Decides where a tribe's camp goes in a chunk and hands the spot to a single TribeCampPiece,
 * together with a seed drawn from the generation random. Surface tribes need a suitable biome at
 * the chunk centre and nine dry ground samples whose spread fits the tribe's tolerance; the median
 * sample becomes the floor. Underground tribes get a random deep floor that must lie well below
 * the surface and outside the deep dark.
 */
package com.zalvoro.tribe.camp;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Places a {@link Tribe}'s camp, either on fairly level dry ground or, for underground tribes, deep below
 * the surface.
 */
public class TribeCampStructure extends Structure {
    /**
     * Decoding falls back to Tribe.ORC when the tribe id is not known; encoding writes the tribe's
     * id.
     */
    public static final MapCodec<TribeCampStructure> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    settingsCodec(instance),
                    Codec.STRING.fieldOf("tribe").forGetter(structure -> structure.tribe.id)
            ).apply(instance, (settings, id) ->
                    new TribeCampStructure(settings, Tribe.byId(id) == null ? Tribe.ORC : Tribe.byId(id))));

    private final Tribe tribe;
    /**
     * Lowest underground floor; the random offset lifts it by up to 12 blocks, giving floors from
     * -36 to -24.
     */
    private static final int DEEP_MIN = -36;

    public TribeCampStructure(Structure.StructureSettings settings, Tribe tribe) {
        super(settings);
        this.tribe = tribe;
    }

    /**
     * Largest height difference allowed between the sampled points; ferrat camps tolerate more.
     */
    private int tolerance() {
        // With 6, samples ranging from 64 to 70 pass but 64 to 71 fail; the ferrat allowance of 9
        // accepts up to 64 to 73.
        return tribe == Tribe.FERRAT ? 9 : 6;
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        ChunkPos chunk = ctx.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        SiteSurvey site = new SiteSurvey(ctx);

        if (tribe.underground()) {
            return underground(ctx, site, x, z);
        }

        if (!site.biome(x, z)) {
            return Optional.empty();
        }

        // Sample dry ground on a 3x3 grid around the chunk centre.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int[] heights = new int[9];
        int count = 0;
        // Offsets of -16, 0 and 16 on both axes give nine samples spanning 32 blocks. A sample
        // that SiteSurvey.dry reports as Integer.MIN_VALUE rejects the chunk at once.
        for (int dx = -16; dx <= 16; dx += 16) {
            for (int dz = -16; dz <= 16; dz += 16) {
                int height = site.dry(x + dx, z + dz, 0);
                if (height == Integer.MIN_VALUE) {
                    return Optional.empty();
                }
                heights[count++] = height;
                min = Math.min(min, height);
                max = Math.max(max, height);
            }
        }
        if (max - min > tolerance()) {
            return Optional.empty();
        }

        // The median height becomes the camp floor.
        Arrays.sort(heights);
        // Index 4 of the nine sorted heights is the median; for example, 63, 64, 64, 65, 65, 65,
        // 66, 67, 68 give a floor of 65.
        int floorY = heights[4];

        // The seed is drawn only after every check passes, so a rejected chunk never takes a value
        // from the random for it.
        long seed = ctx.random().nextLong();
        BlockPos centre = new BlockPos(x, floorY, z);
        return Optional.of(new Structure.GenerationStub(centre,
                builder -> builder.addPiece(new TribeCampPiece(centre, seed, tribe))));
    }

    private Optional<Structure.GenerationStub> underground(Structure.GenerationContext ctx, SiteSurvey site,
                                                           int x, int z) {
        // A random depth, with enough ground above the camp.
        int floorY = DEEP_MIN + ctx.random().nextInt(13);

        // The camp needs at least 24 blocks between its floor and the surface height; with floorY
        // -30 the surface must be -6 or higher. After that, the biome at the floor must not be the
        // deep dark. It is sampled in quart coordinates (block divided by four) at the centre
        // column only.
        int surface = site.floor(x, z);
        if (surface < floorY + 24) {
            return Optional.empty();
        }
        // Keep out of the deep dark.
        if (ctx.biomeSource().getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(floorY),
                QuartPos.fromBlock(z), ctx.randomState().sampler()).is(Biomes.DEEP_DARK)) {
            return Optional.empty();
        }

        long seed = ctx.random().nextLong();
        BlockPos centre = new BlockPos(x, floorY, z);
        return Optional.of(new Structure.GenerationStub(centre,
                builder -> builder.addPiece(new TribeCampPiece(centre, seed, tribe))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.TRIBE_CAMP.get();
    }
}
