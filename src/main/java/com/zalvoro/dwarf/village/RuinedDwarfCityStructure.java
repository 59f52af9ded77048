package com.zalvoro.dwarf.village;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Ruined edition of the Dwarven Hold: the same structure, generated with its ruined flag set.
 */
public class RuinedDwarfCityStructure extends DwarfHoldStructure {

    /**
     * A separate codec keeps this subclass's type when settings are decoded instead of falling
     * back to DwarfHoldStructure.
     */
    public static final MapCodec<RuinedDwarfCityStructure> CODEC = simpleCodec(RuinedDwarfCityStructure::new);

    public RuinedDwarfCityStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected boolean ruined() {
        // Everything else, including placement and coverage checks, is inherited unchanged.
        return true;
    }

    @Override
    public StructureType<?> type() {
        // Must return its own registered type, or the codec above would never be used.
        return ModStructures.RUINED_DWARF_CITY.get();
    }
}
