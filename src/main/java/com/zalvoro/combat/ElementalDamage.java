/*
 * Decides how an element affects a creature and deals elemental damage through one path. affinity
 * checks entity-specific special cases in a fixed order, where the first match wins, and otherwise
 * falls back to a race table. resistance collects further multiplicative reductions. deal combines
 * the two: it drops immune hits unless immunities are pierced, picks the normal or weak amount,
 * scales it by resistance, and hurts the target with its invulnerability frames temporarily
 * cleared. isFire and isElemental classify damage sources, and holds checks weapon traits in
 * either hand.
 */
package com.zalvoro.combat;

import com.zalvoro.dragon.WhiteDragonKingEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.FireproofCapeItem;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.monster.FrostGiantEntity;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SacredArmor;
import com.zalvoro.rpg.SlimeForms;
import com.zalvoro.sixarms.DavernochEntity;
import com.zalvoro.tomb.GreatTombMagic;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

/**
 * Elemental affinities and resistances, and the single path through which
 * elemental damage is dealt.
 */
public final class ElementalDamage {

    /** Damage multiplier against targets weak to an element. */
    public static final float WEAK_MULTIPLIER = 2f;

    private ElementalDamage() {}

    /** How a creature reacts to an element. */
    public enum Affinity { IMMUNE, NORMAL, WEAK }

    public static boolean isFire(DamageSource source) {
        // Any one of these is enough. The last clause reads SpellHelper's current casting colour,
        // so plain magic damage counts as fire only while that shared value matches.
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(Element.FIRE.damageType)
                // fireballs
                || source.getDirectEntity() instanceof SpellProjectile sp
                        && sp.getKind() == SpellProjectile.Kind.FIREBALL
                // explosions caused by burning arrows
                || source.is(DamageTypeTags.IS_EXPLOSION)
                        && source.getDirectEntity() instanceof AbstractArrow ball
                        && ball.isOnFire()
                // magic damage while a spell with the fire casting colour is active
                || (Integer.valueOf(16738842).equals(SpellHelper.castingColor())
                        && (source.is(DamageTypes.MAGIC)
                        || source.is(DamageTypes.INDIRECT_MAGIC)));
    }

    public static Affinity affinity(LivingEntity target, Element element) {
        // Rules are tested top to bottom and the first match wins, so the holy immunity and
        // slime-shield checks override the special weaknesses further down.
        if (element == Element.HOLY && SpellHelper.immuneToHoly(target)) {
            return Affinity.IMMUNE;
        }
        if (element == Element.FIRE && target instanceof DavernochEntity
                || element == Element.FIRE && FireproofCapeItem.wearing(target)) {
            return Affinity.IMMUNE;
        }
        if (SlimeForms.shields(target, element)) {
            return Affinity.IMMUNE;
        }
        // A DoomLord takes normal rather than race-based holy damage here, but resistance() still
        // cuts holy damage against it to a quarter.
        if (element == Element.HOLY && target instanceof DoomLordEntity) {
            return Affinity.NORMAL;
        }
        if ((element == Element.FIRE || element == Element.FROST)
                && target instanceof ElementalSkullEntity) {
            return Affinity.IMMUNE;
        }
        if (element == Element.FIRE && target instanceof WhiteDragonKingEntity k) {
            // A warded White Dragon King loses its fire weakness but never becomes immune through
            // this rule.
            return k.warded() ? Affinity.NORMAL : Affinity.WEAK;
        }
        // An ice dragon is weak to frost and takes normal damage from every other element, fire
        // included.
        if (target instanceof BeastEntity b && b.kind() == BeastEntity.Kind.ICE_DRAGON) {
            return element == Element.FROST ? Affinity.WEAK : Affinity.NORMAL;
        }
        if (element == Element.FIRE && target instanceof FrostGiantEntity) {
            return Affinity.WEAK;
        }
        // The fireImmune flag also counts the Fire Resistance effect. That effect is passed again
        // as fireResistance so it grants fire immunity even to creatures that have a race.
        return affinity(CreatureRace.of(target), element,
                target.fireImmune() || target.hasEffect(MobEffects.FIRE_RESISTANCE),
                target.getType().is(EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES),
                target.hasEffect(MobEffects.FIRE_RESISTANCE));
    }

    /** The affinity table by race; creatures without a race fall back on their vanilla immunities. */
    public static Affinity affinity(@Nullable Race race, Element element, boolean fireImmune,
                                    boolean freezeImmune, boolean fireResistance) {
        // Undead and vampires share the same entries throughout the table.
        boolean deep = race == Race.UNDEAD || race == Race.VAMPIRE;
        return switch (element) {
            // Demons and fire-resisted creatures are immune to fire. Deep races, slimes and
            // insectoids are weak. Vanilla fire immunity counts only for creatures without a race,
            // so a raced fire-immune mob takes normal fire damage.
            case FIRE -> race == Race.DEMON || fireResistance
                    ? Affinity.IMMUNE
                    : (deep || race == Race.SLIME || race == Race.INSECTOID
                            ? Affinity.WEAK
                            : (race == null && fireImmune ? Affinity.IMMUNE
                            : Affinity.NORMAL));
            // Elves are immune to holy damage, while deep races and demons are weak to it.
            case HOLY -> race == Race.ELF ? Affinity.IMMUNE
                    : (deep || race == Race.DEMON ? Affinity.WEAK : Affinity.NORMAL);
            case FROST -> {
                // Vanilla freeze immunity, like fire immunity, applies only when the race is null.
                yield deep || race == Race.INSECTOID ? Affinity.IMMUNE
                        : race == Race.LIZARDMAN || race == Race.OPHIDIAN
                                || race == Race.SLIME || race == Race.ARACHNOID
                                ? Affinity.WEAK
                                : (race == null && freezeImmune ? Affinity.IMMUNE
                            : Affinity.NORMAL);
            }
            // Weakness is the default here: every race not listed, and creatures with no race,
            // take weak negative damage.
            case NEGATIVE -> deep || race == Race.AUTOMATON ? Affinity.IMMUNE
                    : (race == Race.DEMON ? Affinity.NORMAL : Affinity.WEAK);
        };
    }

    /** Whether the attacker holds a weapon that ignores immunities. */
    public static boolean ignoresImmunities(@Nullable LivingEntity attacker) {
        return attacker != null && holds(attacker, WeaponDef.Trait.IGNORE_IMMUNITY);
    }

    /** Whether either hand holds a weapon with the trait; players must meet its item level. */
    public static boolean holds(LivingEntity e, WeaponDef.Trait trait) {
        // The main hand is checked before the off hand. Non-players skip the item-level
        // requirement, so a mob counts as holding the trait whatever the weapon's level.
        for (ItemStack stack : new ItemStack[]{e.getMainHandItem(), e.getOffhandItem()}) {
            if (stack.getItem() instanceof RpgWeaponItem w && w.getDef().traits().contains(trait)
                    && (!(e instanceof Player p)
                        || ItemLevels.meetsRequirement(p, stack))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target's resistance to an element, as a multiplier on incoming
     * damage; individual resistances stack multiplicatively.
     */
    public static float resistance(LivingEntity target, Element element) {
        // Worked example for frost: a cold-resistance weapon, two frost dragon pieces and
        // FROST_WARD give 0.5 × 0.8 × 0.5 = 0.2 of the damage.
        float r = 1f;
        if (element == Element.FROST && holds(target, WeaponDef.Trait.COLD_RESISTANCE)) r *= 0.5f;
        // For a DoomLord that also wears the doom set and has HOLY_WARD, holy damage is 0.25 × 0.5
        // × 0.5 = 0.0625.
        if (element == Element.HOLY && target instanceof DoomLordEntity) r *= 0.25f;
        if (element == Element.HOLY && SacredArmor.doomSet(target)) r *= 0.5f;
        if (element == Element.HOLY && SlimeForms.has(target, SlimeForms.Gift.HOLY_WARD)) r *= 0.5f;
        if (element == Element.FROST) {
            // 10% less per worn frost dragon piece
            r *= 1f - 0.10f * RpgArmorItem.countPieces(target, ArmorSet.FROST_DRAGON);
            if (target.hasEffect(ModEffects.FROST_WARD)) r *= 0.5f;
        }
        return r;
    }

    /** Whether the hit carries one of the elemental damage types. */
    public static boolean isElemental(DamageSource source) {
        for (Element e : Element.values()) {
            if (source.is(e.damageType)) return true;
        }
        return false;
    }

    /** Deals elemental damage, doubled against weak targets. */
    public static boolean deal(@Nullable LivingEntity attacker, LivingEntity target, float amount, Element element) {
        return deal(attacker, target, element, amount, amount * WEAK_MULTIPLIER);
    }

    /** As above, but a weak creature takes exactly {@code weak}. */
    public static boolean deal(@Nullable LivingEntity attacker, LivingEntity target, Element element,
                               float normal, float weak) {
        // Immunity piercing is decided from the attacker's held weapons, including the item-level
        // rule in holds.
        return deal(attacker, target, element, normal, weak, ignoresImmunities(attacker));
    }

    /**
     * As above, with immunity piercing decided by the caller. Returns whether
     * the hit landed.
     */
    public static boolean deal(@Nullable LivingEntity attacker, LivingEntity target, Element element,
                               float normal, float weak, boolean ignoreImmunities) {
        // The attacker is swapped for GreatTombMagic's actor before use, and that result is what
        // the damage source credits.
        attacker = GreatTombMagic.actor(attacker);
        if (!target.isAlive()) return false;
        Affinity a = affinity(target, element);
        // A pierced immunity becomes NORMAL, so an immune target never takes the weak amount.
        if (a == Affinity.IMMUNE) {
            if (!ignoreImmunities) return false;
            a = Affinity.NORMAL;
        }
        float resist = resistance(target, element);
        if (ignoreImmunities) {
            resist = RazorEdge.weaknessOnly(resist);
        }
        // Example: a weak target hit with normal 17 and weak 34 at resistance 0.5 takes 17.
        float amount = (a == Affinity.WEAK ? weak : normal) * resist;
        // A zero or negative result, for example when the resistances multiply to zero, returns
        // false without calling hurt.
        if (amount <= 0f) return false;

        // With no attacker, the hit is an unattributed source of the element's damage type.
        DamageSource source = attacker == null
                ? target.damageSources().source(element.damageType)
                : attributed(target, element, attacker);
        // clear invulnerability frames so the elemental hit always applies
        int frames = target.invulnerableTime;
        // Frames are restored afterwards, so this hit neither blocks nor is blocked by the
        // target's usual hurt cooldown for other damage.
        target.invulnerableTime = 0;
        // Piercing hits go through RazorEdge.hurtPiercing instead of the normal hurt call.
        boolean hurt = ignoreImmunities ? RazorEdge.hurtPiercing(target, source, amount) : target.hurt(source, amount);
        target.invulnerableTime = frames;
        return hurt;
    }

    /** A damage source of the element credited to the attacker. */
    private static DamageSource attributed(LivingEntity target, Element element, LivingEntity attacker) {
        // Throws if the element's damage type is missing from the registry.
        Holder<DamageType> type = target.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(element.damageType);
        // No direct entity is set and the attacker is the causing entity, so kill credit goes to
        // the attacker.
        return new DamageSource(type, null, attacker, attacker.position());
    }
}
