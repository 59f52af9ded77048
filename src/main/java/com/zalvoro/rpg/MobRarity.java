/*
 * Defines five mob rarity tiers, each with a spawn weight and multipliers for health, damage, XP
 * and gold; roll draws a tier by weight, and byOrdinal turns a stored ordinal back into a tier.
 */
package com.zalvoro.rpg;

import net.minecraft.util.RandomSource;

public enum MobRarity {
    COMMON(700, 1.0, 1.0, 1.0, 1.0),
    UNCOMMON(180, 1.3, 1.15, 1.5, 1.5),
    RARE(80, 1.7, 1.35, 2.5, 3.0),
    EPIC(30, 2.5, 1.6, 5.0, 6.0),
    LEGENDARY(10, 4.0, 2.0, 10.0, 15.0);

    public final int weight;
    public final double healthMult;
    public final double damageMult;
    public final double xpMult;
    public final double goldMult;

    MobRarity(int weight, double healthMult, double damageMult, double xpMult, double goldMult) {
        this.weight = weight;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.xpMult = xpMult;
        this.goldMult = goldMult;
    }

    /** Weighted random rarity (common ~69%, ramping down to legendary ~1%). */
    public static MobRarity roll(RandomSource random) {
        int total = 0;
        for (MobRarity r : values()) {
            total += r.weight;
        }
        // The weights sum to 1000, so a pick of 850 passes COMMON (850-700=150) and stops at
        // UNCOMMON (150-180<0).
        int pick = random.nextInt(total);
        for (MobRarity r : values()) {
            pick -= r.weight;
            if (pick < 0) {
                return r;
            }
        }
        return COMMON;
    }

    /** Clamp-safe lookup by ordinal (an out-of-range value must not throw). */
    public static MobRarity byOrdinal(int i) {
        MobRarity[] v = values();
        // Out-of-range ordinals clamp to the ends: -3 gives COMMON and 9 gives LEGENDARY.
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }
}
