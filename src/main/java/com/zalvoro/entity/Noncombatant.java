package com.zalvoro.entity;

/**
 * A creature that may be marked as not taking part in fights.
 */
public interface Noncombatant {
    /** whether this creature is a noncombatant */
    boolean noncombatant();
}
