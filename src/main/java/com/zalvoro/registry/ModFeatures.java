package com.zalvoro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * World-generation features. The mod's terrain work is done by its structures and pieces, so the
 * register holds no entries yet; it is attached to the mod bus with the others so that a feature
 * added here is registered in the right order.
 */
public final class ModFeatures {
    private ModFeatures() {}

    /**
     * The register is empty but still attached, so any feature added later registers as
     * zalvoro:<name> with no further wiring.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
        DeferredRegister.create(Registries.FEATURE, "zalvoro");
}
