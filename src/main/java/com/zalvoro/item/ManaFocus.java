package com.zalvoro.item;

/**
 * An item that scales the mana cost of spells.
 */
public interface ManaFocus {

    /** Multiplier on spell mana costs. */
    float manaCostMultiplier();
}
