// Stand-in for NeoForge's NeoForgeMod (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;

public class NeoForgeMod {
    // NeoForge's own attribute, in the attribute registry from the start.
    public static final DeferredHolder<Attribute, Attribute> SWIM_SPEED = DeferredHolder.createBound(
            ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed")),
            Registry.register(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("neoforge", "swim_speed"),
                    new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D)));

    public static final ResourceKey<DamageType> POISON_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("neoforge", "poison"));
}
