// Stand-in for Minecraft's HoeItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

/**
 * There is no tilling on use, unlike Minecraft's hoe.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
