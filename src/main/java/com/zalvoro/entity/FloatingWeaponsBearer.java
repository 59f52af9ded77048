package com.zalvoro.entity;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A mob that shows weapons floating around itself.
 */
public interface FloatingWeaponsBearer {

    /** The weapons to hover about this mob. */
    List<ItemStack> floatingWeapons();

    /**
     * How the hover ring is arranged: a {@link Formation#CRESCENT crescent} or a
     * full {@link Formation#ORBIT orbit}.
     */
    enum Formation {
        /** Weapons arranged in a crescent. */
        CRESCENT,
        /** Weapons arranged in a full circle. */
        ORBIT,
    }

    /** The formation; crescent by default. */
    default Formation floatingFormation() {
        // Implementers override only when they want the full ring.
        return Formation.CRESCENT;
    }

    /** Scale of the hover ring; 1 by default. */
    default float floatingScale() {
        // A multiplier on the ring's size, so 1 leaves it unchanged.
        return 1f;
    }
}
