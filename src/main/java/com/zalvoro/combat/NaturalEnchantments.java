package com.zalvoro.combat;

import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Weapons with a natural frost or fire aura trait. Such weapons refuse elemental enchantments
 * (Fire Aspect, Smite, Frost Aura, Negative Aura), and any that are already present get stripped.
 */
public final class NaturalEnchantments {

    private NaturalEnchantments() {}

    /**
     * Enchantment level granted by the natural trait.
     */
    public static final int NATURAL_LEVEL = 2;

    /** The weapon's fixed element, or null for any other item. */
    @Nullable
    public static Element naturalElement(ItemStack stack) {
        if (!(stack.getItem() instanceof RpgWeaponItem w)) return null;
        // Frost is checked first, so a weapon with both traits counts as frost.
        if (w.getDef().traits().contains(WeaponDef.Trait.NATURAL_FROST_AURA)) return Element.FROST;
        if (w.getDef().traits().contains(WeaponDef.Trait.NATURAL_FIRE_AURA)) return Element.FIRE;
        return null;
    }

    public static boolean hasNaturalAura(ItemStack stack) { return naturalElement(stack) != null; }

    /** The four elemental enchantments this keeps off elemental weapons. */
    public static boolean isElemental(Holder<Enchantment> e) {
        return e.is(Enchantments.FIRE_ASPECT) || e.is(Enchantments.SMITE)
                || e.is(ElementalEnchantments.FROST_AURA) || e.is(ElementalEnchantments.NEGATIVE_AURA);
    }

    /** True if applying {@code enchantment} to this stack must be refused (natural-only rule). */
    public static boolean blocks(ItemStack stack, Holder<Enchantment> enchantment) {
        return hasNaturalAura(stack) && isElemental(enchantment);
    }

    /** Strip every elemental enchantment from a weapon with a natural aura. */
    public static void ensure(ItemStack stack) {
        // Weapons with no natural aura keep their enchantments untouched.
        if (!hasNaturalAura(stack)) return;
        ItemEnchantments current = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Any one elemental enchantment triggers a single update that removes all of them; return
        // stops further iteration over the changed map.
        for (Holder<Enchantment> e : current.keySet()) {
            if (isElemental(e)) {
                EnchantmentHelper.updateEnchantments(stack, mutable ->
                        mutable.removeIf(NaturalEnchantments::isElemental));
                return;
            }
        }
    }
}
