package com.zalvoro.dwarf.village;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.worldgen.MountainEntrance;
import com.zalvoro.worldgen.SiteSurvey;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Dwarven Hold: a fortress carved into a mountainside, entered through a gate placed by
 * {@link MountainEntrance}.
 */
public class DwarfHoldStructure extends Structure {

    public static final MapCodec<DwarfHoldStructure> CODEC = simpleCodec(DwarfHoldStructure::new);

    private static final MountainEntrance.Shape SHAPE =
            new MountainEntrance.Shape(14, 3, 7, 10, 12, 7, 7, 2, 24);

    public DwarfHoldStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        // Only a spot that MountainEntrance.find accepts, including the covered check, yields a
        // stub; an empty result means no hold at this start.
        return MountainEntrance.find(ctx, SHAPE, DwarfHoldStructure::covered).map(spot -> {
            BlockPos gate = new BlockPos(spot.x(), spot.floorY(), spot.z());
            // The piece seed is drawn once here, so the piece built later in the lambda is
            // reproducible from the structure's own random.
            long seed = ctx.random().nextLong();
            // ruined() is called at stub creation, so a subclass override decides the flag for
            // every piece of this structure.
            return new GenerationStub(gate, builder -> builder.addPiece(new DwarfHoldPiece(
                    gate, spot.into(), seed, ruined())));
        });
    }

    /** Ruined editions override this to true. */
    protected boolean ruined() {
        return false;
    }

    /**
     * Checks that the mountain covers the hold: a narrower near band and a wider far band behind
     * the gate, each against its own height and tolerance.
     */
    private static boolean covered(SiteSurvey site, int x, int z, int floorY, Direction into) {
        // Both bands are pushed dv blocks further behind the gate: 14..56 becomes 44..86 and
        // 24..46 becomes 54..76.
        final int dv = 30;
        // The hold body sits 24 below the gate floor; with floorY 80, hy is 56, the near band
        // needs ground at 76 and the far band at 68.
        final int hy = floorY - 24;
        // Near band: sideways offset -24..24, step 12, terrain must reach hy + 20 with tolerance
        // 0.12.
        if (!MountainEntrance.covered(site, x, z, into, -24, 24, 14 + dv, 56 + dv, 12,
                v -> hy + 16 + 4, 0.12)) {
            return false;
        }
        // Far band runs wider sideways (-63..63) at a coarser step of 16, a lower height hy + 12
        // and a looser tolerance of 0.15.
        return MountainEntrance.covered(site, x, z, into, -63, 63, 24 + dv, 46 + dv, 16,
                v -> hy + 12, 0.15);
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.DWARF_HOLD.get();
    }
}
