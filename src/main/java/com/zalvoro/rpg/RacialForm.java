package com.zalvoro.rpg;

/** Alternate racial bodies a player can take; {@link #NONE} is the normal body. */
public enum RacialForm {
    NONE(""), BAT("bat"), DEMON("demon"), DRAGON("dragon"), WOLF("wolf"), MASK("mask"), SPIDER("spider");

    public final String id;

    RacialForm(String id) { this.id = id; }

    public static RacialForm byId(@javax.annotation.Nullable String id) {
        // Unknown or null ids fall back to the normal body; the empty id also maps to NONE.
        if (id != null) for (var f : values()) if (f.id.equals(id)) return f;
        return NONE;
    }
}
