// Stand-in for Minecraft's Biome (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    // Plain temperature check, cooling with height above y 80 as in the game.
    public boolean coldEnoughToSnow(BlockPos pos) {
        float t = baseTemperature;
        if (pos.getY() > 80) t -= (pos.getY() - 80) * 0.05F / 40.0F;
        return t < 0.15F;
    }
}
