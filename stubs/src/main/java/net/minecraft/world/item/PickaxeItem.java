// Stand-in for Minecraft's PickaxeItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }
}
