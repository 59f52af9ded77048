// Stand-in for Minecraft's MoverType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
