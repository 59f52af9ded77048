// Stand-in for NeoForge's RegisterClientExtensionsEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<Item, IClientItemExtensions> ITEMS = new ConcurrentHashMap<>();

    // Each posting is a fresh load: what an earlier load registered is dropped.
    public RegisterClientExtensionsEvent() {
        ITEMS.clear();
    }

    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike like : items) {
            Item item = like.asItem();
            if (ITEMS.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Duplicate item extensions registration for " + item);
        }
    }

    static IClientItemExtensions extensionsOf(Item item) {
        return ITEMS.getOrDefault(item, IClientItemExtensions.DEFAULT);
    }
}
