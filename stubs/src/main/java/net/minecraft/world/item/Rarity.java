// Stand-in for Minecraft's Rarity (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
