// Stand-in for Minecraft's Difficulty (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() { return ordinal(); }
}
