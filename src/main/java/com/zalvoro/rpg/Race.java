/*
 * Lists the playable races, each carrying a display colour and a fixed set of stat modifiers,
 * along with predicates that group races for rule checks. Each id doubles as the suffix of the
 * race.zalvoro translation keys and is resolved back to a constant by byId, which returns null for
 * unknown ids.
 */
package com.zalvoro.rpg;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** RPG races. */
public enum Race {
    //                 color       hp  dmg  armor tough speed    mana  regen xp
    HUMAN("human", 0xE0C090, 0, 0, 0, 0, 0.0, 1.0, 1.0, 1.15),
    /**
     * Columns follow the header: health, damage, armor and toughness, then speed, then the mana,
     * regen and xp multipliers. Int literals are widened to double by the constructor, and only
     * HUMAN has an xp multiplier other than 1.0.
     */
    ELF("elf", 0x7FD67F, -2, 0, 0, 0, 0.1, 1.2, 1.1, 1.0),
    DWARF("dwarf", 0xC08040, 4, 0, 2, 1, -0.05, 0.9, 1.0, 1.0),
    LIZARDMAN("lizardman", 0x4FA05A, 4, 1, 1, 0, 0.0, 0.9, 1.0, 1.0),
    UNDEAD("undead", 0xB0B0D0, 0, 0, 0, 0, 0.0, 1.3, 1.5, 1.0),
    VAMPIRE("vampire", 0xB02030, 2, 1, 0, 0, 0.05, 1.1, 1.0, 1.0),
    DEMON("demon", 0x8030C0, 2, 2, 0, 0, 0.0, 1.1, 1.0, 1.0),
    SLIME("slime", 0x6FD86A, 4, 0, 0, 0, -0.05, 1.0, 1.1, 1.0),
    ORC("orc", 0x7A8A5A, 4, 2, 1, 0, 0.0, 0.7, 0.8, 1.0),
    VERMIAN("vermian", 0x5A8AC8, 2, 0, 3, 0, -0.05, 1.15, 1.1, 1.0),
    SIMIAN("simian", 0x8AA0B8, 4, 1.5, 0, 0, 0.05, 0.9, 1.0, 1.0),
    FERRAT("ferrat", 0x8A8E96, 2, 1, 8, 2, -0.03, 0.0, 1.0, 1.0),
    PTERIAN("pterian", 0x9A6A5A, 0, 1, 0, 0, 0.05, 1.0, 1.0, 1.0),
    TALPIAN("talpian", 0xC8BEA8, 4, 1.5, 6, 2, -0.02, 0.0, 0.8, 1.0),
    ELYTRIAN("elytrian", 0xC4C0D4, 0, 0.5, 4, 1, 0.0, 1.25, 1.15, 1.0),
    OPHIDIAN("ophidian", 0x5A6A8A, 2, 1, 2, 0, 0.03, 0.9, 1.0, 1.0),
    INSECTOID("insectoid", 0xBCD8EA, 6, 1, 8, 3, -0.03, 1.0, 1.0, 1.0),
    DRAGONOID("dragonoid", 0xA8322A, 4, 2.5, 0, 0, 0.0, 1.0, 1.0, 1.0),
    DOPPELGANGER("doppelganger", 0xD8CCB8, -6, -1.5, 0, 0, -0.05, 0.75, 0.75, 1.0),
    GOBLIN("goblin", 0xA2BA4C, -4, 0, 0, 0, 0.1, 0.9, 1.0, 1.0),
    OGRE("ogre", 0x8C6848, 20, 4, 2, 1, -0.05, 0.6, 0.8, 1.0),
    TROLL("troll", 0x86A2C0, 30, 5, 3, 2, -0.05, 0.5, 0.7, 1.0),
    /**
     * FERRAT and TALPIAN also have a mana multiplier of 0, and these three are exactly the races
     * canUseMagic excludes.
     */
    AUTOMATON("automaton", 0x9AA4B0, 6, 1, 6, 3, 0.0, 0.0, 0.0, 1.0), // mana-less
    LYCANTHROPE("lycanthrope", 0x8A7A66, 4, 1, 0, 0, 0.05, 0.9, 1.2, 1.0),
    BAFOLK("bafolk", 0xD8D4CC, 6, 1.5, 1, 0, 0.03, 0.85, 1.0, 1.0),
    ARACHNOID("arachnoid", 0x6A4E7E, 4, 1, 2, 0, 0.04, 1.1, 1.0, 1.0);

    public final String id;
    public final int color;
    public final double health, damage, armor, toughness, speed, manaMult, regenMult, xpMult;

    Race(String id, int color, double health, double damage, double armor, double toughness,
         double speed, double manaMult, double regenMult, double xpMult) {
        this.id = id;
        this.color = color;
        this.health = health;
        this.damage = damage;
        this.armor = armor;
        this.toughness = toughness;
        this.speed = speed;
        this.manaMult = manaMult;
        this.regenMult = regenMult;
        this.xpMult = xpMult;
    }

    public Component displayName() {
        return Component.translatable("race.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("race.zalvoro." + id + ".desc");
    }

    public boolean isUndeadLike() {
        return this == UNDEAD || this == VAMPIRE;
    }

    /** The demi-human races. */
    public boolean isDemiHuman() {
        // Fourteen races count as demi-human, including the three brutes but none of the
        // humanoids.
        return this == LIZARDMAN || this == ORC || this == VERMIAN || this == SIMIAN
                || this == FERRAT || this == PTERIAN || this == TALPIAN || this == ELYTRIAN
                || this == OPHIDIAN || this == GOBLIN || this == OGRE || this == TROLL
                || this == LYCANTHROPE || this == BAFOLK;
    }

    /** Goblin, Ogre and Troll. */
    public boolean isBrute() {
        return this == GOBLIN || this == OGRE || this == TROLL;
    }

    /** Human, Elf and Dwarf. */
    public boolean isHumanoid() { return this == HUMAN || this == ELF || this == DWARF; }

    /** Stat points gained per level. */
    public int statPointsPerLevel() {
        // For example, ELF gets 1, ORC 2, and DEMON, DOPPELGANGER or AUTOMATON 3, since any race
        // that is neither humanoid nor demi-human falls to the last branch.
        return isHumanoid() ? 1 : (isDemiHuman() ? 2 : 3); // humanoids 1, demi-humans 2, others 3
    }

    /** Talpians, Ferrats and Automata cannot use magic. */
    public boolean canUseMagic() {
        return this != TALPIAN && this != FERRAT && this != AUTOMATON;
    }

    /** Races weak to holy damage. */
    public boolean weakToHoly() {
        return this == UNDEAD || this == VAMPIRE || this == DEMON;
    }

    @Nullable
    public static Race byId(String id) {
        // A linear, case-sensitive match on id. No race has an empty id, so an unset "" resolves
        // to null.
        for (Race r : values())
            if (r.id.equals(id)) return r;
        return null;
    }
}
