// Stand-in for Minecraft's Enchantments (the game can't be had here): the keys of the vanilla enchantments this mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> FROST_WALKER = key("frost_walker");
    public static final ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    public static final ResourceKey<Enchantment> SWIFT_SNEAK = key("swift_sneak");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = key("luck_of_the_sea");
    public static final ResourceKey<Enchantment> LURE = key("lure");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");
    public static final ResourceKey<Enchantment> IMPALING = key("impaling");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling");
    public static final ResourceKey<Enchantment> MULTISHOT = key("multishot");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    public static final ResourceKey<Enchantment> PIERCING = key("piercing");
    public static final ResourceKey<Enchantment> DENSITY = key("density");
    public static final ResourceKey<Enchantment> BREACH = key("breach");
    public static final ResourceKey<Enchantment> WIND_BURST = key("wind_burst");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    // Enchantments are data in the game; the host puts these into its enchantment registry with this.
    public static void bootstrap(Registry<Enchantment> registry) {
        register(registry, PROTECTION, 4);
        register(registry, FIRE_PROTECTION, 4);
        register(registry, FEATHER_FALLING, 4);
        register(registry, BLAST_PROTECTION, 4);
        register(registry, PROJECTILE_PROTECTION, 4);
        register(registry, RESPIRATION, 3);
        register(registry, AQUA_AFFINITY, 1);
        register(registry, THORNS, 3);
        register(registry, DEPTH_STRIDER, 3);
        register(registry, FROST_WALKER, 2);
        register(registry, SOUL_SPEED, 3);
        register(registry, SWIFT_SNEAK, 3);
        register(registry, SHARPNESS, 5);
        register(registry, SMITE, 5);
        register(registry, BANE_OF_ARTHROPODS, 5);
        register(registry, KNOCKBACK, 2);
        register(registry, FIRE_ASPECT, 2);
        register(registry, LOOTING, 3);
        register(registry, SWEEPING_EDGE, 3);
        register(registry, EFFICIENCY, 5);
        register(registry, SILK_TOUCH, 1);
        register(registry, UNBREAKING, 3);
        register(registry, FORTUNE, 3);
        register(registry, POWER, 5);
        register(registry, PUNCH, 2);
        register(registry, FLAME, 1);
        register(registry, INFINITY, 1);
        register(registry, LUCK_OF_THE_SEA, 3);
        register(registry, LURE, 3);
        register(registry, LOYALTY, 3);
        register(registry, IMPALING, 5);
        register(registry, RIPTIDE, 3);
        register(registry, CHANNELING, 1);
        register(registry, MULTISHOT, 1);
        register(registry, QUICK_CHARGE, 3);
        register(registry, PIERCING, 4);
        register(registry, DENSITY, 5);
        register(registry, BREACH, 4);
        register(registry, WIND_BURST, 3);
        register(registry, MENDING, 1);
    }

    /**
     * Only a name and a max level are kept here; the game's enchantments also carry supported
     * items, weight, costs, slots and effects, so those are not there to read. A key already in
     * the registry is left as it is.
     */
    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel) {
        if (registry.getHolder(key).isEmpty()) {
            registry.registerEntry(key, new Enchantment(Component.translatable("enchantment.minecraft." + key.location().getPath()), maxLevel));
        }
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
