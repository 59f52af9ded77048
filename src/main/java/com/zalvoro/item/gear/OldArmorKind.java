package com.zalvoro.item.gear;

import net.minecraft.world.item.ArmorItem;

/**
 * The three kinds of Old Armor - leather / chainmail / plate - each with its
 * own level requirement, defense per slot, toughness, knockback resistance
 * and movement speed modifier.
 */
public enum OldArmorKind {
    /**
     * Defense arrays are {helmet, chest, legs, boots} and must have exactly four entries.
     */
    LEATHER("old_leather", 1, new int[]{1, 3, 2, 1}, 0.0f, 0.0f, 0.0),
    CHAINMAIL("old_chainmail", 2, new int[]{2, 5, 4, 1}, 0.0f, 0.0f, 0.0),
    /**
     * PLATE is the only kind with toughness, knockback resistance or a speed modifier.
     */
    PLATE("old_plate", 3, new int[]{2, 6, 5, 2}, 0.5f, 0.05f, -0.02);

    public final String id;
    public final int level;
    /** defense by slot index {helmet, chest, legs, boots} */
    public final int[] defense;
    public final float toughness;
    public final float knockbackResistance;
    /** Move-speed modifier (multiply base) per piece - 0 = none */
    public final double speed;

    OldArmorKind(String id, int level, int[] defense, float toughness, float knockbackResistance, double speed) {
        this.id = id;
        this.level = level;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.speed = speed;
    }

    public boolean heavy() { return this == PLATE; }

    public int defense(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> defense[0];
            // BODY armor uses the chest value.
            case CHESTPLATE, BODY -> defense[1];
            case LEGGINGS -> defense[2];
            // Anything not listed above, which is boots, reads index 3.
            default -> defense[3];
        };
    }
}
