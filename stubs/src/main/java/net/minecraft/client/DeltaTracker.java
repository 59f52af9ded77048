// Stand-in for Minecraft's DeltaTracker (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
