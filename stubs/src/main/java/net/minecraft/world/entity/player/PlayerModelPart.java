// Stand-in for Minecraft's PlayerModelPart (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.player;

/**
 * Minecraft's enum also has a CAPE constant, which this stub leaves out.
 */
public enum PlayerModelPart {
    JACKET,
    LEFT_SLEEVE,
    RIGHT_SLEEVE,
    LEFT_PANTS_LEG,
    RIGHT_PANTS_LEG,
    HAT
}
