package com.zalvoro.dragon;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.MountainEntrance;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** Places an ice dragon's lair into a mountainside found by {@link MountainEntrance}, building it from a single
 *  {@link IceDragonLairPiece}. */
public class IceDragonLairStructure extends Structure {
    public static final MapCodec<IceDragonLairStructure> CODEC = simpleCodec(IceDragonLairStructure::new);

    /** New lairs always use the wide layout, so placement is judged against its dimensions. */
    private static final IceDragonLairPiece.Dims D = IceDragonLairPiece.WIDE;
    /**
     * Opening widths follow the WIDE tunnel half-width plus 3, matching the cleared apron and arch
     * frame.
     */
    private static final MountainEntrance.Shape SHAPE = new MountainEntrance.Shape(
            D.tunnelHalf() + 3, 3, 7, 8, D.tunnelHalf() + 3, 6, 6, 10, 12);

    public IceDragonLairStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        return MountainEntrance.find(ctx, SHAPE, IceDragonLairStructure::covered)
                .map(spot -> {
                    BlockPos mouth = new BlockPos(spot.x(), spot.floorY(), spot.z());
                    // Drawn once per lair and stored in the piece, so materials, loot and dragon
                    // count stay stable across chunks and reloads.
                    long seed = ctx.random().nextLong();
                    return new GenerationStub(mouth, builder -> builder.addPiece(
                            new IceDragonLairPiece(mouth, spot.into(), seed, lord())));
                });
    }

    /** Whether this places the lord's keep; subclasses may override. */
    protected boolean lord() {
        return false;
    }

    /** Requires enough terrain over the hall's roof, judged with a 1/8 slack. */
    private static boolean covered(SiteSurvey site, int x, int z, int floorY, Direction into) {
        // Target height: the top of the hall's ellipsoid plus 3, measured from the mouth floor.
        // With WIDE: floorY - 19 + 14 + 3 = floorY - 2.
        int vault = floorY - D.drop() + D.b() + 3;
        return MountainEntrance.covered(site, x, z, into,
                -(D.a() - 6), D.a() - 6,
                D.hallV() - D.c() + 6, D.hallV() + D.c() - 6,
                9, v -> vault, 0.125);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.ICE_DRAGON_LAIR.get();
    }
}
