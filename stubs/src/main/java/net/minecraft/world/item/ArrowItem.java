// Stand-in for Minecraft's ArrowItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }
}
