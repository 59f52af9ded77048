// Stand-in for Minecraft's AttributeMap (the game can't be had here): an entity's attribute instances, kept plain.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    @Nullable
    private final AttributeSupplier supplier;

    public AttributeMap(@Nullable AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    // The type's supplier decides which attributes exist (null for others); a type without a supplier gets each
    // attribute on first use at its default value.
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), a -> {
            if (supplier == null) return new AttributeInstance(attribute, a.getDefaultValue());
            return supplier.createInstance(attribute);
        });
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value()) != null || supplier == null || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        // An attribute the supplier lacks gives its default value here and in getBaseValue, unlike
        // Minecraft, which throws.
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        return inst != null ? inst.getBaseValue() : attribute.value().getDefaultValue();
    }
}
