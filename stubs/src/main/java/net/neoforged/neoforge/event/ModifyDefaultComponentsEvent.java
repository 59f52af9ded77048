// Stand-in for NeoForge's ModifyDefaultComponentsEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host passes every registered item and how to apply a patch builder to an item's default components.
public class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {
    private final Iterable<Item> items;
    private final BiConsumer<Item, Consumer<DataComponentPatch.Builder>> applier;

    public ModifyDefaultComponentsEvent(Iterable<Item> items, BiConsumer<Item, Consumer<DataComponentPatch.Builder>> applier) {
        this.items = items;
        this.applier = applier;
    }

    public void modify(ItemLike item, Consumer<DataComponentPatch.Builder> patch) {
        applier.accept(item.asItem(), patch);
    }

    public void modifyMatching(Predicate<? super Item> predicate, Consumer<DataComponentPatch.Builder> patch) {
        for (Item item : items) {
            if (predicate.test(item)) applier.accept(item, patch);
        }
    }
}
