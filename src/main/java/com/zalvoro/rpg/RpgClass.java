package com.zalvoro.rpg;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** A character class: per-level stat growth, race restrictions and passive stat shares. */
public enum RpgClass {
    // Health, damage, armor and mana gained per level.
    WARRIOR("warrior", 0xD04040, 0.9, 0.1, 0.02, 1, false),
    KNIGHT("knight", 0xF0E080, 1.2, 0.03, 0.08, 2, false),

    MAGE("mage", 0x6080FF, 0.3, 0.0, 0.0, 7, true),
    PRIEST("priest", 0xFFFFFF, 0.5, 0.01, 0.03, 6, true),
    ASSASSIN("assassin", 0x606060, 0.55, 0.07, 0.01, 3, false),
    NECROMANCER("necromancer", 0x60D0A0, 0.45, 0.0, 0.01, 5.5, true),
    RANGER("ranger", 0x7FBF4A, 0.6, 0.04, 0.02, 3, false),
    COMMANDER("commander", 0xC8963C, 0.4, 0.02, 0.01, 4.5, false),
    PALADIN("paladin", 0x7FC8FF, 0.85, 0.06, 0.05, 3.5, false),
    MONK("monk", 0xF09030, 0.7, 0.05, 0.01, 3, false),
    ILLUSIONIST("illusionist", 0xC890FF, 0.35, 0.0, 0.0, 6.5, true),
    /** Only for arachnoids and insectoids. */
    INSECT_TAMER("insect_tamer", 0x9A5AB8, 0.55, 0.05, 0.02, 4, false),
    // Valkyrie classes: the greater one is for non-humanoid races only.
    VALKYRIE("valkyrie", 0xEAE6FF, 0.95, 0.09, 0.05, 4, false),
    /** Lesser Valkyrie — the counterpart for humanoid and demi-human races. */
    LESSER_VALKYRIE("lesser_valkyrie", 0xC9C3E8, 0.85, 0.08, 0.04, 3.5, false);

    public final String id;
    /** Display color (RGB). */
    public final int color;
    public final double healthPerLevel, damagePerLevel, armorPerLevel, manaPerLevel;
    /** Whether this class casts spells; races that cannot use magic cannot take it. */
    public final boolean caster;

    RpgClass(String id, int color, double healthPerLevel, double damagePerLevel, double armorPerLevel,
             double manaPerLevel, boolean caster) {
        this.id = id;
        this.color = color;
        this.healthPerLevel = healthPerLevel;
        this.damagePerLevel = damagePerLevel;
        this.armorPerLevel = armorPerLevel;
        this.manaPerLevel = manaPerLevel;
        this.caster = caster;
    }

    /** Casters and rangers fight at range. */
    public boolean ranged() {
        return caster || this == RANGER;
    }

    public Component displayName() {
        return Component.translatable("class.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("class.zalvoro." + id + ".desc");
    }

    public Component passives() {
        return Component.translatable("class.zalvoro." + id + ".passives");
    }

    /** May a player of this race/sub-race take this class? With no race at all, every class is allowed. */
    public boolean allowedFor(@javax.annotation.Nullable Race race, @javax.annotation.Nullable SubRace sub) {
        // A sub-race decides the race.
        if (sub != null) race = sub.race;
        if (race == null) return true;
        // The overlord can only be a necromancer.
        if (sub == SubRace.OVERLORD) return this == NECROMANCER;
        if (this == INSECT_TAMER) return race == Race.ARACHNOID || race == Race.INSECTOID;
        // The magic ban comes before the valkyrie and paladin checks, so a caster is refused even
        // where those would allow it.
        if (!race.canUseMagic() && caster) return false;
        // Greater valkyries are for non-humanoid races, lesser ones for humanoids and demi-humans.
        if (greaterValkyrie()) return !race.isHumanoid() && !race.isDemiHuman();
        if (this == LESSER_VALKYRIE) return race.isHumanoid() || race.isDemiHuman();
        // Undead, vampires and demons cannot be paladins.
        if (this == PALADIN) return race != Race.UNDEAD && race != Race.VAMPIRE && race != Race.DEMON;
        // Elves and godkin cannot be necromancers.
        if (this == NECROMANCER) return race != Race.ELF && sub != SubRace.GODKIN;
        return true;
    }

    /** Classes whose passive growth goes to the magic stats (MP, magic attack/defense, resist). */
    public boolean magicGrowth() {
        return switch (this) {
            case MAGE, PRIEST, NECROMANCER, COMMANDER, ILLUSIONIST, INSECT_TAMER -> true;
            default -> false;
        };
    }

    /** Share of passive growth a skill gets: agility none; no class, paladins and valkyries split evenly;
     * other classes grow SPECIAL fully and either their magic or their other stats. */
    public static double passiveShare(@javax.annotation.Nullable RpgClass cls, Skill s) {
        if (s == Skill.AGILITY) return 0;
        // Split classes give every non-agility skill half, including SPECIAL.
        if (cls == null || cls == PALADIN || cls.valkyrie()) return 0.5;
        if (s == Skill.SPECIAL) return 1;
        boolean mind = s == Skill.MP || s == Skill.MAG_ATK || s == Skill.MAG_DEF || s == Skill.RESIST;
        // Magic classes grow only the four mind stats; the rest grow only the others. Example: a
        // warrior gets 1 for a non-mind skill and 0 for MP.
        return mind == cls.magicGrowth() ? 1 : 0;
    }

    /** Classes limited to particular races: the insect tamer and both valkyrie classes. */
    public boolean raceLocked() {
        return this == INSECT_TAMER || valkyrie();
    }

    /** Either valkyrie class. */
    public boolean valkyrie() {
        return greaterValkyrie() || this == LESSER_VALKYRIE;
    }

    /** The greater valkyrie class. */
    public boolean greaterValkyrie() {
        return this == VALKYRIE;
    }

    public Component flaws() {
        return Component.translatable("class.zalvoro." + id + ".flaws");
    }

    /** Looks a class up by id; ids starting with {@code valkyrie_} map to {@link #VALKYRIE}. */
    @Nullable
    public static RpgClass byId(String id) {
        for (var c : values()) if (c.id.equals(id)) return c;
        // Exact ids match first; a valkyrie_ prefix is the fallback, and a null id gives null.
        return id != null && id.startsWith("valkyrie_") ? VALKYRIE : null;
    }
}
