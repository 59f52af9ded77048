// Stand-in for Minecraft's AttributeSupplier (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

// The attributes a type of entity has, with their base values.
public class AttributeSupplier {
    private final Map<Attribute, Entry> instances;

    private AttributeSupplier(Map<Attribute, Entry> instances) {
        this.instances = Map.copyOf(instances);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute.value());
    }

    @Nullable
    AttributeInstance createInstance(Holder<Attribute> attribute) {
        Entry e = instances.get(attribute.value());
        return e == null ? null : new AttributeInstance(e.holder, e.base);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Entry e = instances.get(attribute.value());
        if (e == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return e.base;
    }

    private record Entry(Holder<Attribute> holder, double base) {}

    public static class Builder {
        private final Map<Attribute, Entry> instances = new LinkedHashMap<>();

        public Builder() {
        }

        // Seeded with a type's defaults, as the host does for EntityAttributeModificationEvent.
        public Builder(AttributeSupplier supplier) {
            instances.putAll(supplier.instances);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            instances.put(attribute.value(), new Entry(attribute, base));
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(instances);
        }
    }
}
