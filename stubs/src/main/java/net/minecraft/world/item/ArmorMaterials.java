// Stand-in for Minecraft's ArmorMaterials (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = make("leather", 1, 2, 3, 1, 3, 15, 0.0F, 0.0F, () -> Items.LEATHER);
    public static final Holder<ArmorMaterial> CHAIN = make("chainmail", 1, 4, 5, 2, 4, 12, 0.0F, 0.0F, () -> Items.IRON_INGOT);
    public static final Holder<ArmorMaterial> IRON = make("iron", 2, 5, 6, 2, 5, 9, 0.0F, 0.0F, () -> Items.IRON_INGOT);
    public static final Holder<ArmorMaterial> GOLD = make("gold", 1, 3, 5, 2, 7, 25, 0.0F, 0.0F, () -> Items.GOLD_INGOT);
    public static final Holder<ArmorMaterial> DIAMOND = make("diamond", 3, 6, 8, 3, 11, 10, 2.0F, 0.0F, () -> Items.DIAMOND);
    /**
     * Unlike Minecraft, which repairs turtle shells with turtle scutes, this stub gives turtle
     * material Ingredient.EMPTY as its repair ingredient.
     */
    public static final Holder<ArmorMaterial> TURTLE = make("turtle", 2, 5, 6, 2, 5, 9, 0.0F, 0.0F, () -> null);
    public static final Holder<ArmorMaterial> NETHERITE = make("netherite", 3, 6, 8, 3, 11, 15, 3.0F, 0.1F, () -> Items.NETHERITE_INGOT);

    // Defense per piece (boots, leggings, chestplate, helmet, body); no equip sound is played here.
    private static Holder<ArmorMaterial> make(String name, int boots, int legs, int chest, int helmet, int body,
                                              int enchantment, float toughness, float knockback, Supplier<Item> repair) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, legs);
        defense.put(ArmorItem.Type.CHESTPLATE, chest);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        // Unlike Minecraft, every material gets a single non-dyeable layer here, so leather has
        // neither its dyeable layer nor its overlay layer.
        List<ArmorMaterial.Layer> layers = List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace(name)));
        ArmorMaterial material = new ArmorMaterial(defense, enchantment, null,
                () -> repair.get() == null ? Ingredient.EMPTY : Ingredient.of(repair.get()), layers, toughness, knockback);
        return BuiltInRegistries.ARMOR_MATERIAL.registerEntry(
                ResourceKey.create(Registries.ARMOR_MATERIAL, ResourceLocation.withDefaultNamespace(name)), material);
    }
}
