// Stand-in for Minecraft's AttackIndicatorStatus (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    OFF,
    CROSSHAIR,
    HOTBAR
}
