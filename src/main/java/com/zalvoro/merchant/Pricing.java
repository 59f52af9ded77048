package com.zalvoro.merchant;

import com.zalvoro.item.ItemGrade;
import com.zalvoro.magic.Spell;

import java.util.Set;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/**
 * Pure pricing maths; nothing here touches the game. All prices are worked in {@code double} and
 * rounded to a "nice" number at the end.
 */
public final class Pricing {

    /**
     * Static helpers only; never instantiated.
     */
    private Pricing() {}

    /** Coin value of one tier of spell scroll; index = tier - 1. */
    private static final long[] SCROLL = {40, 90, 160, 300, 550, 1_000, 2_000, 4_000, 8_000, 16_000};

    /** Summon scrolls cost this much more than a plain scroll at the same tier. */
    public static final double SUMMON_FACTOR = 1.6;

    /** Unique gear list-price multiplier. */
    public static final double UNIQUE_FACTOR = 4.0;

    /** Spell ids that summon a creature. */
    private static final Set<String> SUMMONS = Set.of(
            "skeleton_servants", "death_knight", "legion_of_the_dead", "archangel_flame",
            "doom_lord", "elemental_skull",
            "summon_wrath", "summon_greed", "summon_envy", "prince_observation");

    /** Multiplier by grade. */
    public static double gradeFactor(ItemGrade grade) {
        // The switch has no default, so a new ItemGrade constant will not compile until it is
        // given a factor here.
        return switch (grade) {
            case LOW -> 1.0;
            case MIDDLE -> 1.8;
            case HIGH -> 3.5;
            case TOP -> 7.0;
            case RELIC -> 14.0;
            case LEGEND -> 30.0;
            case DIVINE -> 70.0;
            case WORLD -> 200.0;
        };
    }

    /** Base price that everything scales off: grows fast with the item's level. */
    public static double levelBase(int level) {
        // Levels below 1 are priced as level 1. For example, level 1 gives 12 * 1.1^2.2 ≈ 14.8,
        // and level 10 gives 12 * 2^2.2 ≈ 55.1.
        return 12.0 * Math.pow(1 + Math.max(1, level) / 10.0, 2.2);
    }

    /** Multiplier by worn armor slot; anything that isn't armor counts as 1. */
    public static double slotFactor(Item item) {
        if (item instanceof ArmorItem armor) {
            // The switch has no default, so every armor type must be listed here.
            return switch (armor.getType()) {
                case HELMET -> 1.0;
                case CHESTPLATE, BODY -> 1.6;
                case LEGGINGS -> 1.4;
                case BOOTS -> 0.9;
            };
        }
        return 1.0;
    }

    /** List price of a generic rolled gear piece at this level + grade. */
    public static long gear(Item item, int level, ItemGrade grade) {
        // Level 10 MIDDLE boots: 55.1 * 1.8 * 0.9 ≈ 89.3, which nice() turns into 90.
        return nice(levelBase(level) * gradeFactor(grade) * slotFactor(item));
    }

    /** List price of a unique gear piece: the gear price marked up by {@link #UNIQUE_FACTOR}. */
    public static long unique(Item item, int level, ItemGrade grade) {
        // This repeats the gear() product before rounding, so the unique price is not a rounded
        // gear price times 4.
        return nice(levelBase(level) * gradeFactor(grade) * slotFactor(item) * UNIQUE_FACTOR);
    }

    /** Whether a spell id is a summon scroll (priced at the {@link #SUMMON_FACTOR} markup). */
    public static boolean isSummon(String spellId) {
        return SUMMONS.contains(spellId);
    }

    /** List price of one scroll of a spell. */
    public static long scroll(Spell spell) {
        // Tiers outside 1..10 are clamped to the nearest end of the table, so any tier indexes
        // safely.
        long base = SCROLL[Math.max(1, Math.min(10, spell.tier())) - 1];
        // Only summons are re-rounded. Tier 1 gives 40 * 1.6 = 64, which becomes 65; plain scrolls
        // keep the table value exactly.
        return isSummon(spell.id()) ? nice(base * SUMMON_FACTOR) : base;
    }

    /** Round a computed value to a human number at a magnitude-appropriate step, never below the step. */
    public static long nice(double value) {
        // The step grows with magnitude: 5 below 100, then 10, 50 and 500, and 1000 from 100000
        // up.
        long step = value < 100 ? 5 : value < 1_000 ? 10 : value < 10_000 ? 50 : value < 100_000 ? 500 : 1_000;
        // Zero, negative or tiny values return the step itself, so nothing is priced below 5. 1234
        // has a step of 50, and 24.68 rounds to 25, giving 1250.
        return Math.max(step, Math.round(value / step) * step);
    }
}
