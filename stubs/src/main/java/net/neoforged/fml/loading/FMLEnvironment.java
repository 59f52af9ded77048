// Stand-in for NeoForge's mod loader (FML)'s FMLEnvironment (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // Set by the host before loading the mod (CLIENT when it runs integrated with the client side).
    public static Dist dist = Dist.CLIENT;
}
