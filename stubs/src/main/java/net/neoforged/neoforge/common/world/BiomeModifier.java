// Stand-in for NeoForge's BiomeModifier (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common.world;

public interface BiomeModifier {
}
