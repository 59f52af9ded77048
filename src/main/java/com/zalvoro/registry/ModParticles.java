/*
 * Declares the mod's particle types as deferred entries, each a SimpleParticleType registered
 * under the zalvoro namespace and read back through its holder once registration has run.
 */
package com.zalvoro.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Particle types; the client gives each its sprite provider in ZalvoRoClient. */
public final class ModParticles {
    private ModParticles() {}

    /**
     * The string passed to each register call becomes the path of the particle id, as in
     * zalvoro:ember, and a holder's get() can be used only after this register has fired.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "zalvoro");

    /**
     * SimpleParticleType is its own particle options, so spawning one needs no extra data; the
     * false argument leaves the override-limiter flag off, so these particles follow the client's
     * particle setting like most vanilla ones.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ARCANE_SPARK =
        PARTICLES.register("arcane_spark", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HOLY_SPARK =
        PARTICLES.register("holy_spark", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NECROTIC_WISP =
        PARTICLES.register("necrotic_wisp", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHADOW_MOTE =
        PARTICLES.register("shadow_mote", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER =
        PARTICLES.register("ember", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUNE =
        PARTICLES.register("rune", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SWAMP_BUBBLE =
        PARTICLES.register("swamp_bubble", () -> new SimpleParticleType(false));

    /** Rising smoke from chimney flues; emitted on the client only. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHIMNEY_SMOKE =
        PARTICLES.register("chimney_smoke", () -> new SimpleParticleType(false));
}
