// Stand-in for Minecraft's InteractionHand (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
