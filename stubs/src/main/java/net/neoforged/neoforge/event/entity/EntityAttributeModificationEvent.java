// Stand-in for NeoForge's EntityAttributeModificationEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host passes one builder per living entity type (seeded with that type's defaults) and the attributes each
// already has; add() extends the builder, and the host builds them afterwards.
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders;
    private final Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> present = new HashMap<>();

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders,
            Map<EntityType<? extends LivingEntity>, Set<Holder<Attribute>>> existing) {
        this.builders = builders;
        existing.forEach((type, attrs) -> present.put(type, new HashSet<>(attrs)));
    }

    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        AttributeSupplier.Builder builder = builders.get(entityType);
        if (builder == null) throw new IllegalArgumentException("No default attributes for " + entityType);
        builder.add(attribute);
        present.computeIfAbsent(entityType, t -> new HashSet<>()).add(attribute);
    }

    public boolean has(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        Set<Holder<Attribute>> attrs = present.get(entityType);
        return attrs != null && attrs.contains(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return new ArrayList<>(builders.keySet());
    }
}
