// Stand-in for NeoForge's EnchantmentLevelSetEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

// The enchanting table's level for one of its three rows.
public class EnchantmentLevelSetEvent extends Event {
    private final ItemStack itemStack;
    private int enchantLevel;

    public EnchantmentLevelSetEvent(ItemStack itemStack, int enchantLevel) {
        this.itemStack = itemStack;
        this.enchantLevel = enchantLevel;
    }

    public ItemStack getItem() {
        return itemStack;
    }

    public void setEnchantLevel(int level) {
        this.enchantLevel = level;
    }
}
