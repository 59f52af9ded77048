// Stand-in for Minecraft's PotionItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

/**
 * Adds no drinking, unlike Minecraft's potion.
 */
public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }
}
