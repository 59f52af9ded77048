/*
 * Holds the fixed stats of each shield as one enum constant, read by callers through the public
 * final fields.
 */
package com.zalvoro.item.gear;

import javax.annotation.Nullable;

/**
 * Every shield: required level, armor, knockback resistance, the armor set it
 * belongs to, and whether it is spiked.
 */
public enum ShieldDef {
    /**
     * RUSTY is the only shield with no armor set.
     */
    RUSTY("rusty_shield", 1, 0.5, 0.00f, null, false),
    GOBLIN("goblin_shield", 5, 1.0, 0.00f, ArmorSet.GOBLIN, false),
    LIZARD_SCALE("lizard_scale_shield", 15, 1.0, 0.00f, ArmorSet.LIZARD_SCALE, false),
    TRIBAL_BONE("tribal_bone_shield", 20, 1.5, 0.05f, ArmorSet.TRIBAL_BONE, false),
    DWARVEN_PLATE("dwarven_plate_shield", 25, 2.0, 0.10f, ArmorSet.DWARVEN_PLATE, false),
    /**
     * Only ROYAL_GUARD, DARK_KNIGHT and BAHARUTH are spiked.
     */
    ROYAL_GUARD("royal_guard_shield", 30, 2.0, 0.05f, ArmorSet.ROYAL_GUARD, true),
    HOLY("holy_shield", 35, 2.0, 0.05f, ArmorSet.HOLY, false),
    DARK_KNIGHT("dark_knight_shield", 40, 2.5, 0.10f, ArmorSet.DARK_KNIGHT, true),
    /**
     * Declaration order is not level order: BULWARK at 35 follows DARK_KNIGHT at 40, so ordinal()
     * cannot rank shields by level.
     */
    BULWARK("bulwark_shield", 35, 2.0, 0.10f, ArmorSet.BULWARK_PLATE, false),

    BAHARUTH("baharuth_shield", 5, 1.5, 0.05f, ArmorSet.BAHARUTH_KNIGHT, true),
    ARGLAND("argland_shield", 10, 1.5, 0.05f, ArmorSet.ARGLAND_GUARD, false),
    HOLY_KINGDOM("holy_kingdom_shield", 20, 2.0, 0.05f, ArmorSet.HOLY_PALADIN, false);

    public final String id;
    public final int level;
    public final double armor;
    /**
     * Stored as a float, while armor is a double.
     */
    public final float knockbackResistance;
    /** the armor set this shield belongs to (nullable) */
    @Nullable
    public final ArmorSet set;
    public final boolean spiked;

    /**
     * kbr fills knockbackResistance, and set may be null.
     */
    ShieldDef(String id, int level, double armor, float kbr, @Nullable ArmorSet set, boolean spiked) {
        this.id = id;
        this.level = level;
        this.armor = armor;
        this.knockbackResistance = kbr;
        this.set = set;
        this.spiked = spiked;
    }
}
