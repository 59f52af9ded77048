// Stand-in for Minecraft's LootTable (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

// Loot table contents are data the stand-in does not load: a table rolls no items.
public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return new ObjectArrayList<>();
    }

    public void fill(Container container, LootParams params, long seed) {
        ObjectArrayList<ItemStack> items = getRandomItems(params);
        for (int i = 0; i < items.size() && i < container.getContainerSize(); i++) container.setItem(i, items.get(i));
    }
}
