// Stand-in for Minecraft's ItemSupplier (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
