// Stand-in for NeoForge's ItemAttributeModifierEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

// Posted when the host works out a stack's attribute modifiers; it adds the ones listeners added.
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final List<Entry> added = new ArrayList<>();

    public ItemAttributeModifierEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        added.add(new Entry(attribute, modifier, slot));
        return true;
    }

    public List<Entry> getAddedModifiers() {
        return Collections.unmodifiableList(added);
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }
}
