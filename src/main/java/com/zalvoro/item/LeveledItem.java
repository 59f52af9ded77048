package com.zalvoro.item;

/**
 * An item that can only be used at or above a player level. The check itself
 * lives in {@link ItemLevels}.
 */
public interface LeveledItem {

    /** The minimum player level to use this item. */
    int requiredLevel();
}
