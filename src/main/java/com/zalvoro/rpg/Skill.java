package com.zalvoro.rpg;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * The core skills. Each rank of a skill adds {@link #perPoint} to the stat it drives; the
 * derived bonuses are computed in {@link StatsManager}.
 */
public enum Skill {
    /**
     * Each value is the bonus per rank: 4 HP, 10 mana, 1.5% physical attack, 0.5% physical
     * defense, and so on. The three-rank skills (agility, resist, special) stop at rank 100.
     */
    HP("hp", 4.0), MP("mp", 10.0), PHY_ATK("phy_atk", 0.015), PHY_DEF("phy_def", 0.005),
    AGILITY("agility", 0.005), MAG_ATK("mag_atk", 0.02), MAG_DEF("mag_def", 0.006),
    RESIST("resist", 0.006), SPECIAL("special", 0.02);

    public static final int DEFENSIVE_CAP = 100;
    /**
     * MAX_REDUCTION caps the displayed defense reductions at 90%; 0.006 per rank reaches it only
     * at rank 150.
     */
    public static final double MAX_DODGE = 0.75, MAX_REDUCTION = 0.9;
    public static final double TOUGHNESS_PER_HP = 0.1, REGEN_PER_MP = 0.2, DODGE_PER_AGILITY = 0.0025,
            SPEED_PER_AGILITY = 0.01;
    public static final float MIN_DAMAGE = 1f;
    /** Share of the resist bonus shown as its second (immunity) line. */
    public static final double IMMUNITY_FACTOR = 1.0 / 3.0;

    public final String id;
    /**
     * Fraction for percentage skills, flat amount for HP and MP.
     */
    public final double perPoint; // bonus per rank

    Skill(String id, double perPoint) {
        this.id = id;
        this.perPoint = perPoint;
    }

    /** Highest rank a player may hold in this skill; agility, resist and special stop at 100. */
    public int maxRank() {
        // Uncapped skills return Integer.MAX_VALUE, so subtracting a rank from this never goes
        // negative for them.
        return switch (this) {
            case AGILITY, RESIST, SPECIAL -> 100;
            default -> Integer.MAX_VALUE;
        };
    }

    /** Rank cap for entities that aren't players. */
    public int creatureMaxRank() {
        return 100;
    }

    public Component displayName() {
        return Component.translatable("stat.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("stat.zalvoro." + id + ".desc");
    }

    /** Effect text for this skill at the given rank, with the derived values as translation arguments. */
    public Component effect(double rank) {
        String k = "stat.zalvoro." + id + ".effect";
        return switch (this) {
            // Second argument: 10 HP ranks give 1 toughness.
            case HP -> Component.translatable(k, fmt(rank * perPoint), fmt(rank * TOUGHNESS_PER_HP));
            case MP -> Component.translatable(k, fmt(rank * perPoint), fmt(rank * REGEN_PER_MP));
            // The second argument is a fixed 1 for every rank.
            case PHY_DEF -> Component.translatable(k, pct(Math.min(MAX_REDUCTION, rank * perPoint)), fmt(1.0));
            // Speed counts only the first 100 ranks: rank 150 shows "100" speed, "75" attack
            // speed, "37.5" dodge.
            case AGILITY -> Component.translatable(k, pct(Math.min(rank, DEFENSIVE_CAP) * SPEED_PER_AGILITY),
                    pct(rank * perPoint), pct(rank * DODGE_PER_AGILITY));
            case MAG_DEF -> Component.translatable(k, pct(Math.min(MAX_REDUCTION, rank * perPoint)));
            case RESIST -> Component.translatable(k, pct(rank * perPoint),
                    pct(rank * perPoint * IMMUNITY_FACTOR));
            default -> Component.translatable(k, pct(rank * perPoint));
        };
    }

    /**
     * Formats a value for tooltip display: rounded to one decimal, and printed without a decimal
     * part when the rounded value is whole.
     */
    public static String fmt(double v) {
        // Rounds half up to one decimal: 2.25 → 2.3, and 3.0 prints as "3", not "3.0".
        double r = Math.round(v * 10.0) / 10.0;
        // Locale.ROOT keeps the dot as separator in every client language.
        return r == Math.rint(r) ? String.valueOf((long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    private static String pct(double share) {
        // Converts a fraction to percent with one decimal before fmt: 0.123 → 12.3 → "12.3".
        return fmt(Math.round(share * 1000.0) / 10.0); // 0.0075 → "0.8"
    }

    /**
     * Returns null for an unknown id; callers must check.
     */
    @Nullable
    public static Skill byId(String id) {
        for (Skill s : values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }
}
