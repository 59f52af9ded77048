// Stand-in for Minecraft's MobEffectCategory (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
