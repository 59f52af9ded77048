/*
 * Gives every spell a 0xRRGGBB tint. A table keyed by spell id picks the colour for the spells it
 * lists, and every other spell falls back to the colour its school carries. The named base colours
 * exist so that table entries can share them. SpellFx passes the result as the tint of the magic
 * circle spawned on each cast.
 */
package com.zalvoro.magic;

import java.util.Map;

/**
 * The colour of a spell's magic. Specific spells override their school's default.
 *
 * <p>RGB ints ({@code 0xRRGGBB}).
 */
public final class SpellColors {

    private SpellColors() {}

    // ── base colours ────────────────────────────────────────────────────────
    public static final int FIRE      = 0xFF6A1A;
    /**
     * Inside this class only the BY_ID table reads these base colours. of(School) never does, so a
     * school's default comes from the school itself and not from these constants.
     */
    public static final int FROST     = 0x62C8FF;
    public static final int LIGHTNING = 0xD8F4FF;
    public static final int HOLY      = 0xFFE070;
    public static final int SHADOW    = 0xB070FF;
    public static final int DEATH     = 0x70E0A0;
    public static final int BLOOD     = 0xC01830;
    public static final int POISON    = 0x5AC83A;
    public static final int NATURE    = 0x9ACD32;
    public static final int MUD       = 0x9A6A3A;
    public static final int SPACE     = 0x40E0D0;
    public static final int ARCANE    = 0x6FA8FF;
    public static final int MARTIAL   = 0xFF6050;
    public static final int MIND      = 0xFF80C8;
    public static final int ILLUSION  = 0xE0A0FF;

    /** School fallback — a per-spell override always wins. */
    public static int of(Spell spell) {
        // The lookup is by exact id string. Because BY_ID comes from Map.ofEntries, a null id
        // throws NullPointerException rather than returning null.
        Integer c = BY_ID.get(spell.id());
        // Example: "fireball" is in the table, so it returns FIRE (0xFF6A1A) whatever its school.
        // A spell id missing from the table gets its school's colour.
        return c != null ? c : of(spell.school());
    }

    public static int of(Spell.School school) {
        // Gives the school default with no per-spell override, for callers that have only a
        // school.
        return school.color;
    }

    /**
     * Map.ofEntries rejects duplicate keys with IllegalArgumentException while the class
     * initialises, so listing an id twice stops SpellColors from loading at all. The group
     * comments are loose, so trust each entry's value over them. For example, summon_itzamna sits
     * under "space & shadow" but maps to LIGHTNING.
     */
    private static final Map<String, Integer> BY_ID = Map.ofEntries(
            // fire
            Map.entry("fireball", FIRE),
            Map.entry("hellfire", FIRE),
            Map.entry("explosive_arrow", FIRE),
            Map.entry("fire_storm", FIRE),
            Map.entry("fallen_down", FIRE),
            // frost + lightning
            Map.entry("cold_wave", FROST),
            Map.entry("lightning", LIGHTNING),
            Map.entry("dragon_lightning", LIGHTNING),
            Map.entry("elemental_arrows", LIGHTNING),
            // space & shadow
            Map.entry("greater_teleportation", SPACE),
            Map.entry("reality_slash", SPACE),
            Map.entry("spatial_slash", SPACE),
            Map.entry("shadow_step", SPACE),
            Map.entry("fly", SPACE),
            Map.entry("summon_bicorn", SHADOW),
            Map.entry("summon_fenrir", SHADOW),
            Map.entry("fenrir_call", SHADOW),
            Map.entry("summon_itzamna", LIGHTNING),
            // vampirism & poison
            Map.entry("life_drain", BLOOD),
            Map.entry("blood_frenzy", BLOOD),
            Map.entry("energy_drain", BLOOD),
            Map.entry("vampiric_charm", BLOOD),
            Map.entry("minor_vampires", BLOOD),
            Map.entry("venom_blades", POISON),
            Map.entry("insect_swarm", POISON),
            Map.entry("deadly_trap", POISON),
            Map.entry("smoke_bomb", SHADOW),
            Map.entry("swamp_mist", POISON),
            // druid
            Map.entry("call_beasts", NATURE),
            Map.entry("war_bear", NATURE),
            Map.entry("war_beast", NATURE),
            Map.entry("beast_horde", NATURE),
            Map.entry("entangling_roots", NATURE),
            Map.entry("forest_mend", NATURE),
            Map.entry("call_of_the_pack", NATURE),
            Map.entry("druid_healing", NATURE),
            Map.entry("mud_elemental", MUD),
            // domination / illusion
            Map.entry("seductive_charm", MIND),
            Map.entry("mind_control", MIND),
            Map.entry("word_of_submission", MIND),
            Map.entry("subjugation", MIND),
            Map.entry("command_undead", DEATH),
            Map.entry("illusion", ILLUSION),
            Map.entry("faerie_fire", ILLUSION),
            // divine
            Map.entry("divine_awakening", HOLY),
            Map.entry("eternal_blessing", HOLY),
            Map.entry("ageless_sanctuary", HOLY),
            // martial
            Map.entry("perfect_warrior", MARTIAL),
            // arcane flair
            Map.entry("mana_barrier", ARCANE),
            Map.entry("magic_arrow", ARCANE),
            Map.entry("lightning_bird", LIGHTNING),
            Map.entry("lightning_bird_swarm", LIGHTNING),
            Map.entry("explosive_talisman", FIRE),
            Map.entry("breath_of_fly", POISON),
            Map.entry("call_of_the_brood", NATURE));
}
