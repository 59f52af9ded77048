/*
 * Listens for post-damage events and, for direct hits by a living attacker, inflicts timed
 * elemental afflictions through Afflictions.apply. The public applyAuras wraps the work in
 * EffectScaling.withLevel using the main-hand weapon's item level. The private overload then picks
 * a source: a natural weapon element overrides all enchantments, and otherwise each recognised
 * enchantment applies its own affliction. Durations are TICKS_PER_LEVEL times the enchantment
 * level, capped at MAX_LEVEL.
 */
package com.zalvoro.combat;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.rpg.EffectScaling;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Melee hits apply elemental afflictions from the weapon's natural element or
 * from Fire Aspect, Smite and the two custom auras, provided the wielder
 * meets the weapon's item level.
 */
public final class ElementalEnchantments {
    private ElementalEnchantments() {}

    public static final ResourceKey<Enchantment> FROST_AURA = ResourceKey.create(Registries.ENCHANTMENT,
            ZalvoRo.id("frost_aura"));
    public static final ResourceKey<Enchantment> NEGATIVE_AURA = ResourceKey.create(Registries.ENCHANTMENT,
            ZalvoRo.id("negative_aura"));

    public static final int MAX_LEVEL = 2;
    /**
     * Example: a level 1 aura lasts 80 ticks, while level 2 and above are capped at 160.
     */
    public static final int TICKS_PER_LEVEL = 80;
    public static final float NORMAL_PER_SECOND = 1f;
    public static final float WEAK_PER_SECOND = 2f;

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        // Damage dealt through ElementalDamage.deal carries an element type and is skipped, so
        // afflictions never trigger further auras from their own hits.
        if (ElementalDamage.isElemental(event.getSource())
                || event.getSource().is(DamageTypes.THORNS)) return; // elemental and thorns damage never trigger auras
        // Requiring the direct entity to be the attacker excludes projectiles and damage the
        // attacker only caused indirectly.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && event.getSource().getDirectEntity() == attacker) { // direct hits only, no projectiles
            // Hits whose final damage was reduced to zero inflict nothing.
            if (event.getNewDamage() <= 0f) return;
            applyAuras(attacker, event.getEntity());
        }
    }

    public static void applyAuras(LivingEntity attacker, LivingEntity target) {
        if (!target.isAlive()) return;
        // afflictions scale with the weapon's item level
        ItemStack weapon = attacker.getMainHandItem();
        // The affliction work runs inside EffectScaling.withLevel, set to the item level of the
        // main-hand weapon for this attacker.
        EffectScaling.withLevel(EffectScaling.itemLevel(weapon, attacker),
                () -> applyAuras(attacker, target, weapon));
    }

    private static void applyAuras(LivingEntity attacker, LivingEntity target, ItemStack weapon) {
        // Only players holding an RpgWeaponItem are checked; mobs and non-RPG weapons always pass.
        if (attacker instanceof Player p && weapon.getItem() instanceof RpgWeaponItem
                && !ItemLevels.meetsRequirement(p, weapon)) return;

        ItemEnchantments enchantments = weapon.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        Element natural = NaturalEnchantments.naturalElement(weapon);
        if (enchantments.isEmpty() && natural == null) return; // nothing to inflict

        // Computed once and passed on, so every affliction from this hit shares the same piercing
        // decision.
        boolean ig = ElementalDamage.ignoresImmunities(attacker);
        // a natural element replaces the enchantment auras and lasts as long as a max-level aura
        if (natural == Element.FROST) {
            // A natural frost weapon always lasts 80 × 2 = 160 ticks, whatever its enchantments
            // are.
            Afflictions.apply(attacker, target, Element.FROST, TICKS_PER_LEVEL * MAX_LEVEL,
                    NORMAL_PER_SECOND, WEAK_PER_SECOND, ig);
            return;
        }
        if (natural == Element.FIRE) {
            // ignite unless immune; the fire affliction only hits weak targets,
            // or immune ones when immunities are ignored
            int ticks = TICKS_PER_LEVEL * MAX_LEVEL;
            ElementalDamage.Affinity a = ElementalDamage.affinity(target, Element.FIRE);
            if (a != ElementalDamage.Affinity.IMMUNE) {
                // Setting the fire to at least 160 ticks keeps a longer existing burn from being
                // shortened.
                target.igniteForTicks(Math.max(target.getRemainingFireTicks(), ticks));
            }
            // Targets with normal fire affinity are only set alight; the affliction itself is
            // reserved for weak targets and for pierced immunities.
            if (a == ElementalDamage.Affinity.WEAK || a == ElementalDamage.Affinity.IMMUNE && ig) {
                Afflictions.apply(attacker, target, Element.FIRE, ticks,
                        NORMAL_PER_SECOND, a == ElementalDamage.Affinity.IMMUNE ? NORMAL_PER_SECOND : NORMAL_PER_SECOND, ig);
            }
            return;
        }

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            Holder<Enchantment> ench = entry.getKey();
            // The level is capped, so an enchantment of level 5 still lasts 160 ticks.
            int ticks = TICKS_PER_LEVEL * Math.min(MAX_LEVEL, entry.getIntValue());

            // Fire Aspect adds no ignition here, since vanilla Fire Aspect already sets targets
            // alight; this only adds the affliction under the same weak-or-pierced rule.
            if (ench.is(Enchantments.FIRE_ASPECT)) {
                ElementalDamage.Affinity a = ElementalDamage.affinity(target, Element.FIRE);
                if (a == ElementalDamage.Affinity.WEAK || (a == ElementalDamage.Affinity.IMMUNE && ig)) {
                    Afflictions.apply(attacker, target, Element.FIRE, ticks,
                            NORMAL_PER_SECOND, NORMAL_PER_SECOND, ig);
                }
            } else if (ench.is(Enchantments.SMITE)) {
                // Smite applies holy afflictions to any target, leaving affinity to
                // Afflictions.apply. Enchantments not matched in this chain are ignored.
                Afflictions.apply(attacker, target, Element.HOLY, ticks,
                        NORMAL_PER_SECOND, WEAK_PER_SECOND, ig);
            } else if (ench.is(FROST_AURA)) {
                Afflictions.apply(attacker, target, Element.FROST, ticks,
                        NORMAL_PER_SECOND, WEAK_PER_SECOND, ig);
            } else if (ench.is(NEGATIVE_AURA)) {
                Afflictions.apply(attacker, target, Element.NEGATIVE, ticks,
                        NORMAL_PER_SECOND, WEAK_PER_SECOND, ig);
            }
        }
    }
}
