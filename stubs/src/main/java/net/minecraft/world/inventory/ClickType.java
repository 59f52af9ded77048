// Stand-in for Minecraft's ClickType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
