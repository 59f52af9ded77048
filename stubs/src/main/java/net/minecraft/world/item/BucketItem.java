// Stand-in for Minecraft's BucketItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

/**
 * It holds no fluid and does nothing on use, unlike Minecraft's bucket.
 */
public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }
}
