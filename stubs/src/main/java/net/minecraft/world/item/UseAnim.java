// Stand-in for Minecraft's UseAnim (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
