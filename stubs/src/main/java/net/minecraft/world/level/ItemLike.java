// Stand-in for Minecraft's ItemLike (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
