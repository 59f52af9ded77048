// Stand-in for NeoForge's mod loader (FML)'s ModList (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    // The host and the stand-ins present here: this mod and the mods it depends on.
    private static final ModList INSTANCE = new ModList(Set.of("minecraft", "neoforge", "zalvoro", "curios", "voicechat", "terrablender"));

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = loaded;
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
