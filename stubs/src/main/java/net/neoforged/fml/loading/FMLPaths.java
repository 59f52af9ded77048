// Stand-in for NeoForge's mod loader (FML)'s FMLPaths (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    // The game directory is the working directory, as for the real game.
    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
