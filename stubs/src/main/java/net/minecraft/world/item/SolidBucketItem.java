// Stand-in for Minecraft's SolidBucketItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

/**
 * Unlike the game's, takes no block or place sound.
 */
public class SolidBucketItem extends Item {
    public SolidBucketItem(Properties properties) {
        super(properties);
    }
}
