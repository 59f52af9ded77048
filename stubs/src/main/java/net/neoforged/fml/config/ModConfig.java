// Stand-in for NeoForge's mod loader (FML)'s ModConfig (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

// One registered config file of a mod: its type and spec.
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        /**
         * Only COMMON here; NeoForge also has CLIENT, SERVER and STARTUP.
         */
        COMMON
    }
}
