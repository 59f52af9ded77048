package com.zalvoro.lycan;

/**
 * Implemented by entities that can shift into wolf form.
 */
public interface WolfShifter {

    /**
     * True while in wolf form, which switches sounds and turns off bow use.
     */
    boolean isWolf();
}
