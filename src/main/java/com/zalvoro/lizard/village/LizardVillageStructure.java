package com.zalvoro.lizard.village;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Structure anchor for the lizard village; places a single {@link LizardVillagePiece}
 * at the chunk centre when the site passes the biome and height checks.
 */
public class LizardVillageStructure extends Structure {

    /**
     * Has no fields of its own beyond the common structure settings.
     */
    public static final MapCodec<LizardVillageStructure> CODEC = simpleCodec(LizardVillageStructure::new);

    public LizardVillageStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        ChunkPos cp = ctx.chunkPos();
        int x = cp.getMiddleBlockX(), z = cp.getMiddleBlockZ();
        int sea = ctx.chunkGenerator().getSeaLevel();
        SiteSurvey site = new SiteSurvey(ctx);
        // Sites whose biome check fails yield no stub, so nothing generates in this chunk.
        if (!site.biome(x, z)) return Optional.empty();

        // The site must lie close to sea level: surface at most 5 above it,
        // floor at most 7 below it.
        int surface = site.surface(x, z);
        int floor = site.floor(x, z);
        if (surface > sea + 5 || floor < sea - 7) return Optional.empty();
        // The floor sits two blocks above the higher of the surface and one below sea level; e.g.
        // with sea 63 and surface 60, floorY is 64.
        int floorY = Math.max(surface, sea - 1) + 2;

        // The seed is drawn here so the piece is rebuilt from a value fixed at placement rather
        // than from later random state.
        long seed = ctx.random().nextLong();
        BlockPos center = new BlockPos(x, floorY, z);
        return Optional.of(new GenerationStub(center,
                builder -> builder.addPiece(new LizardVillagePiece(center, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.LIZARD_VILLAGE.get();
    }
}
