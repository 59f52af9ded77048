/*
 * Defines a fixed table of runes whose values are set once by the constructor and read directly as
 * public final fields. byId maps a stored id back to its constant. The rune's nameKey turns ids
 * into translation keys, and Kind.nameKey does the same for categories.
 */
package com.zalvoro.combat;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Runes, each with an id, a glyph, a colour, a mana cost, whether it is authentic, and its kind.
 * Translation keys follow {@code rune.zalvoro.<id>}.
 */
public enum Rune {

    /**
     * Authentic runes come first; their mana costs run from 60 to 120.
     */
    LAGUZ("laguz", "\u16da", 0x3A8FF0, 60, true, Kind.COMBAT),
    ANSUZ("ansuz", "\u16a8", 0xE0B030, 120, true, Kind.ANY),
    THURISAZ("thurisaz", "\u16a6", 0xF0E060, 90, true, Kind.COMBAT),
    URUZ("uruz", "\u16a2", 0xB8703A, 100, true, Kind.COMBAT),
    GEBO("gebo", "\u16b7", 0xA81C2C, 110, true, Kind.COMBAT),
    ALGIZ("algiz", "\u16c9", 0xB8F0C8, 100, true, Kind.COMBAT),
    RAIDO("raido", "\u16b1", 0xE05050, 100, true, Kind.RANGED),
    TIWAZ("tiwaz", "\u16cf", 0xC0C8E8, 90, true, Kind.RANGED),
    DAGAZ("dagaz", "\u16de", 0xFF5AA8, 120, true, Kind.MAGIC),
    JERA("jera", "\u16c3", 0x2FC0B0, 100, true, Kind.MAGIC),
    OTHALA("othala", "\u16df", 0x60A0A0, 120, true, Kind.MAGIC),
    INGWAZ("ingwaz", "\u16dc", 0xC8E040, 110, true, Kind.MAGIC),

    /**
     * Non-authentic runes follow, costing 40 to 80; they are COMBAT except WUNJO and the armour
     * runes EAR and AC.
     */
    KENAZ("kenaz", "\u16b2", 0xFF7A1A, 40, false, Kind.COMBAT),
    ISAZ("isaz", "\u16c1", 0x8FD8F0, 40, false, Kind.COMBAT),
    EIHWAZ("eihwaz", "\u16c7", 0x6AC040, 40, false, Kind.COMBAT),
    SOWILO("sowilo", "\u16cb", 0xFFD447, 60, false, Kind.COMBAT),
    HAGALAZ("hagalaz", "\u16ba", 0xA060FF, 80, false, Kind.COMBAT),
    FEHU("fehu", "\u16a0", 0xF8E890, 60, false, Kind.COMBAT),
    PERTHRO("perthro", "\u16c8", 0xD070E0, 60, false, Kind.COMBAT),
    MANNAZ("mannaz", "\u16d7", 0xE0B090, 50, false, Kind.COMBAT),
    IOR("ior", "\u16e1", 0x9AB050, 50, false, Kind.COMBAT),

    WUNJO("wunjo", "\u16b9", 0xFFC0A0, 70, false, Kind.MAGIC),

    /**
     * The ARMOR group mixes authentic and non-authentic runes, so kind and authenticity have to be
     * checked separately.
     */
    EHWAZ("ehwaz", "\u16d6", 0x6C8CB0, 100, true, Kind.ARMOR),
    NAUTHIZ("nauthiz", "\u16be", 0xE87830, 80, true, Kind.ARMOR),
    BERKANO("berkano", "\u16d2", 0xD8F8FF, 80, true, Kind.ARMOR),
    EAR("ear", "\u16e0", 0x7A7A9A, 70, false, Kind.ARMOR),
    AC("ac", "\u16aa", 0x3F7A3F, 70, false, Kind.ARMOR);

    /** Rune categories. */
    public enum Kind {
        COMBAT, MAGIC, ANY, RANGED, ARMOR;

        public String nameKey() {
            // Locale.ROOT keeps the lower-casing independent of the default locale; RANGED gives
            // rune_kind.zalvoro.ranged.
            return "rune_kind.zalvoro." + name().toLowerCase(Locale.ROOT);
        }
    }

    public final String id;
    public final String glyph;
    public final int color;
    public final int manaCost;
    public final boolean authentic;
    public final Kind kind;

    Rune(String id, String glyph, int color, int manaCost, boolean authentic, Kind kind) {
        this.id = id;
        this.glyph = glyph;
        this.color = color;
        this.manaCost = manaCost;
        this.authentic = authentic;
        this.kind = kind;
    }

    /** The rune with this id, or null. */
    public static @Nullable Rune byId(String id) {
        // Linear scan with case-sensitive equals: "gebo" finds GEBO, "GEBO" finds nothing, and a
        // null id also yields null because equals(null) is false.
        for (Rune r : values()) if (r.id.equals(id)) return r;
        return null;
    }

    /**
     * TIWAZ, for example, yields rune.zalvoro.tiwaz.
     */
    public String nameKey() {
        // Builds keys of the form rune.zalvoro.<id>, so renaming an id also changes its
        // translation key.
        return "rune." + "zalvoro" + "." + id;
    }
}
