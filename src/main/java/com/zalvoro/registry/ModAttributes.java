/*
 * Registers ten clamped RPG attributes under the zalvoro namespace and adds them to entity types
 * when the attribute modification event fires. Each RangedAttribute takes a default, a minimum and
 * a maximum, and values outside that range are clamped. So cooldown reduction stays within 0 to
 * 0.8 and dodge chance within 0 to 0.75. All ten are marked syncable. onAttributeModification
 * gives players the full set and gives every living type the event reports only the six combat
 * ones.
 */
package com.zalvoro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** RPG attributes: all of them on {@code EntityType.PLAYER}, and a combat subset on every
 *  living entity type.
 */
public final class ModAttributes {
    private ModAttributes() {}

    public static final DeferredRegister<Attribute> ATTRIBUTES =
        DeferredRegister.create(Registries.ATTRIBUTE, "zalvoro");

    // Syncable so the client can read them.
    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
        () -> new RangedAttribute("attribute.zalvoro.max_mana", 50.0, 0.0, 1_000_000.0).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = ATTRIBUTES.register("mana_regen",
        () -> new RangedAttribute("attribute.zalvoro.mana_regen", 1.0, 0.0, 10_000.0).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = ATTRIBUTES.register("spell_power",
        () -> new RangedAttribute("attribute.zalvoro.spell_power", 1.0, 0.0, 1_000.0).setSyncable(true));

    /**
     * The 0.8 ceiling sits below 1, unlike the power attributes whose ceiling is 1,000; modifiers
     * that push it higher are clamped back to 0.8.
     */
    public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION = ATTRIBUTES.register("cooldown_reduction",
        () -> new RangedAttribute("attribute.zalvoro.cooldown_reduction", 0.0, 0.0, 0.8).setSyncable(true));

    /**
     * Resistances share a 0.9 ceiling, as do physical and status resistance below; a modifier
     * total of 1.2 would read back as 0.9.
     */
    public static final DeferredHolder<Attribute, Attribute> MAGIC_RESISTANCE = ATTRIBUTES.register("magic_resistance",
        () -> new RangedAttribute("attribute.zalvoro.magic_resistance", 0.0, 0.0, 0.9).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> PHYSICAL_POWER = ATTRIBUTES.register("physical_power",
        () -> new RangedAttribute("attribute.zalvoro.physical_power", 1.0, 0.0, 1_000.0).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> PHYSICAL_RESISTANCE = ATTRIBUTES.register("physical_resistance",
        () -> new RangedAttribute("attribute.zalvoro.physical_resistance", 0.0, 0.0, 0.9).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> DODGE_CHANCE = ATTRIBUTES.register("dodge_chance",
        () -> new RangedAttribute("attribute.zalvoro.dodge_chance", 0.0, 0.0, 0.75).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> STATUS_RESISTANCE = ATTRIBUTES.register("status_resistance",
        () -> new RangedAttribute("attribute.zalvoro.status_resistance", 0.0, 0.0, 0.9).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> SPECIAL_POWER = ATTRIBUTES.register("special_power",
        () -> new RangedAttribute("attribute.zalvoro.special_power", 1.0, 0.0, 1_000.0).setSyncable(true));

    /** Adds every RPG attribute to players, and the combat subset to each living entity type
     *  that doesn't have it yet. */
    public static void onAttributeModification(EntityAttributeModificationEvent event) {
        // Players get all ten first, so if the event lists the player type, the creature loop
        // below finds the six shared attributes already present there and skips them.
        event.add(EntityType.PLAYER, MAX_MANA);
        event.add(EntityType.PLAYER, MANA_REGEN);
        event.add(EntityType.PLAYER, SPELL_POWER);
        event.add(EntityType.PLAYER, COOLDOWN_REDUCTION);
        event.add(EntityType.PLAYER, MAGIC_RESISTANCE);
        event.add(EntityType.PLAYER, PHYSICAL_POWER);
        event.add(EntityType.PLAYER, PHYSICAL_RESISTANCE);
        event.add(EntityType.PLAYER, DODGE_CHANCE);
        event.add(EntityType.PLAYER, STATUS_RESISTANCE);
        event.add(EntityType.PLAYER, SPECIAL_POWER);

        // These are the six shared attributes; MAX_MANA, MANA_REGEN, COOLDOWN_REDUCTION and
        // PHYSICAL_POWER are left out and stay on players only.
        java.util.List<net.minecraft.core.Holder<Attribute>> creature = java.util.List.of(
            SPELL_POWER, MAGIC_RESISTANCE, PHYSICAL_RESISTANCE, DODGE_CHANCE,
            STATUS_RESISTANCE, SPECIAL_POWER);
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            for (net.minecraft.core.Holder<Attribute> attr : creature) {
                // Adding only where missing keeps one entry per attribute and type, whether the
                // attribute came from the player block above or was added to the type before this
                // loop.
                if (!event.has(type, attr)) event.add(type, attr);
            }
        }
    }
}
