package com.zalvoro.rpg;

import com.zalvoro.combat.Runes;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgWeaponItem;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * The non-passive class bonuses, one method per stat they affect.
 */
public final class ClassTraits {

    private ClassTraits() {}

    /** Flat health modifier applied to the +/-Health attribute. */
    public static double baseHealth(@Nullable RpgClass c) {
        // A null class adds nothing; every class not listed falls through to 0, so 0 means "no
        // change" for this stat.
        if (c == null) return 0;
        return switch (c) {
            case MAGE, COMMANDER, ILLUSIONIST -> -4.0;
            case ASSASSIN, INSECT_TAMER -> -2.0;
            case KNIGHT -> 6.0;
            case PALADIN -> 4.0;
            case MONK -> 2.0;
            case VALKYRIE -> 4.0;
            case LESSER_VALKYRIE -> 3.0;
            default -> 0;
        };
    }

    /** Flat armor points added in the armor stat's positive pool. */
    public static double baseArmor(@Nullable RpgClass c) {
        if (c == null) return 0;
        return switch (c) {
            case KNIGHT -> 4.0;
            case PALADIN, VALKYRIE -> 2.0;
            case LESSER_VALKYRIE -> 1.0;
            case PRIEST -> 3.0;
            default -> 0;
        };
    }

    /** Multiplicative modifier to the armor stat. */
    public static double armorMultiplier(@Nullable RpgClass c) {
        // Returns 0, not 1, for no class: this is a modifier added to the multiplicative pool, so
        // -0.30 takes 30% off the armor stat, not leaving 30% of it.
        if (c == null) return 0;
        return switch (c) {
            case MAGE, ILLUSIONIST -> -0.30;
            case COMMANDER -> -0.20;
            case WARRIOR -> -0.15;
            default -> 0;
        };
    }

    /** Multiplicative modifier to physical damage dealt. */
    public static double damageMultiplier(@Nullable RpgClass c) {
        // Negative values lower damage: a Knight at -0.30 deals 70% of the base, a Warrior at 0.25
        // deals 125%.
        if (c == null) return 0;
        return switch (c) {
            case KNIGHT -> -0.30;
            case WARRIOR -> 0.25;
            default -> 0;
        };
    }

    /** Multiplicative modifier to the attack speed. */
    public static double attackSpeedMultiplier(@Nullable RpgClass c) {
        // The == checks take null safely and return 0 for any class not named.
        if (c == RpgClass.MONK) return -0.40;
        if (c == RpgClass.WARRIOR) return 0.15;
        return 0;
    }

    /** Flat modifier to the move speed. */
    public static double speed(@Nullable RpgClass c) {
        if (c == RpgClass.ASSASSIN) return 0.20;
        if (c == RpgClass.INSECT_TAMER) return 0.05;
        if (c == RpgClass.KNIGHT) return -0.08;
        if (c == RpgClass.PALADIN) return -0.05;
        return 0;
    }

    /** Flat knockback resistance. */
    public static double knockbackResistance(@Nullable RpgClass c) {
        return c == RpgClass.KNIGHT ? 0.6 : 0;
    }

    /** Multiplicative modifiers to the casting pool and its regeneration. */
    public static double manaMultiplier(@Nullable RpgClass c) {
        if (c == RpgClass.ILLUSIONIST) return 0.25;
        return c == RpgClass.MAGE ? 0.5 : 0;
    }

    /**
     * The Paladin gets a regeneration penalty with no matching mana pool change; the Mage and
     * Illusionist get the same value here as in manaMultiplier.
     */
    public static double regenMultiplier(@Nullable RpgClass c) {
        if (c == RpgClass.PALADIN) return -0.25;
        if (c == RpgClass.ILLUSIONIST) return 0.25;
        return c == RpgClass.MAGE ? 0.5 : 0;
    }

    /** Bonus to the spell power stat. */
    public static double spellPower(@Nullable RpgClass c) {
        return c == RpgClass.MAGE ? 0.15 : 0;
    }

    /** Flat multiplier on spell mana cost. */
    public static float manaCostMultiplier(@Nullable RpgClass c) {
        // Unlike the other modifiers this is a direct factor, so the neutral value is 1.0 and the
        // Priest pays 1.5 times the cost.
        return c == RpgClass.PRIEST ? 1.5f : 1.0f;
    }

    /**
     * The class's bonus to a summoned minion, in the stat's multiplicative pool:
     * the Commander greater, the Insect Tamer some, the Necromancer for undead.
     */
    public static double minionBonus(@Nullable RpgClass c, boolean undead) {
        if (c == RpgClass.COMMANDER) return 0.5;
        if (c == RpgClass.INSECT_TAMER) return 0.3;
        // The Necromancer bonus applies only when the caller passes undead as true; the Commander
        // and Insect Tamer get theirs whatever the minion is.
        if (c == RpgClass.NECROMANCER && undead) return 0.3;
        return 0;
    }

    /** Flat bonus to RPG weapon levels. */
    public static int weaponLevelBonus(@Nullable RpgClass c) {
        return c == RpgClass.WARRIOR ? 10 : 0;
    }

    // --- shared gear queries ---

    /** Whether an item counts as heavy armour for a trained-with-heavy-armour class. */
    public static boolean isHeavyArmor(ItemStack stack) {
        // Anything that is not an ArmorItem is never heavy.
        if (!(stack.getItem() instanceof ArmorItem armor)) return false;
        // Lightened armour never counts as heavy.
        if (Runes.lightened(stack)) return false;
        if (armor instanceof RpgArmorItem rpg) {
            ArmorSet s = rpg.getSet();
            return s == ArmorSet.DARK_KNIGHT || s == ArmorSet.DEATH_KNIGHT
                    || s == ArmorSet.HOLY || s == ArmorSet.ROYAL_GUARD
                    || s == ArmorSet.DWARVEN_PLATE || s == ArmorSet.FROST_DRAGON
                    || s == ArmorSet.DEATH_WARRIOR || s == ArmorSet.BULWARK_PLATE
                    || s == ArmorSet.FACELESS_PLATE || s == ArmorSet.GILDED_TROLL
                    || s == ArmorSet.INSECTOID_CHITIN || s == ArmorSet.MYTHRIL
                    || s == ArmorSet.GUARDIAN || s == ArmorSet.GAGARAN_PLATE
                    || s == ArmorSet.LAKYUS || s == ArmorSet.PLATINUM
                    || s == ArmorSet.POWERED_SUIT;
        }
        // Older armour items carry their own heavy flag and skip the material test below.
        if (armor instanceof OldArmorItem old) return old.getKind().heavy();
        // A vanilla armour piece: heavy by what it's made of.
        Holder<ArmorMaterial> m = armor.getMaterial();
        return m.is(ArmorMaterials.IRON) || m.is(ArmorMaterials.DIAMOND)
                || m.is(ArmorMaterials.NETHERITE);
    }

    /** Whether an item counts as a melee weapon (a melee RPG weapon, sword, axe, trident or mace). */
    public static boolean isMeleeWeapon(ItemStack stack) {
        // RPG weapons decide by their definition, so a ranged RPG weapon is not melee even if it
        // subclasses a vanilla weapon type.
        if (stack.getItem() instanceof RpgWeaponItem w) return w.getDef().melee();
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof TridentItem || stack.getItem() instanceof MaceItem;
    }
}
