// Stand-in for Minecraft's DyeItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

/**
 * It does not dye sheep or signs, unlike Minecraft.
 */
public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() { return dyeColor; }
}
