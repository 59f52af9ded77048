package com.zalvoro.rpg;

/**
 * A mob with an RPG class.
 */
public interface ClassedMob {

    /** The mob's RPG class. */
    RpgClass rpgClass();
}
