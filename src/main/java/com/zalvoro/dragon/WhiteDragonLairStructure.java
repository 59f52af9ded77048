/*
 * Reuses the ice dragon lair and changes only its lord flag and the structure type it reports.
 */
package com.zalvoro.dragon;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModStructures;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** The White Dragon King's lair: an ice dragon lair marked as a lord's lair. */
public class WhiteDragonLairStructure extends IceDragonLairStructure {

    /**
     * Builds the structure from its settings alone, so there are no extra fields to encode.
     */
    public static final MapCodec<WhiteDragonLairStructure> CODEC =
            simpleCodec(WhiteDragonLairStructure::new);

    public WhiteDragonLairStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected boolean lord() {
        // Returning true is what sets this lair apart from a plain ice dragon lair.
        return true;
    }

    @Override
    public StructureType<?> type() {
        // Looks the type up in ModStructures on each call instead of holding it in a field.
        return ModStructures.WHITE_DRAGON_LAIR.get();
    }
}
