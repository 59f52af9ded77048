/*
 * Defines a fixed catalogue of weapons as enum constants. Each constant passes an id string, a
 * level requirement, a vanilla tool tier, a base damage, a speed value and a mana-cost multiplier
 * to the constructor, which stores them in final fields. Every other property is derived per
 * constant, either by an exhaustive switch expression or by identity checks: a Style with its
 * two-handed flag, a set of Trait values, a list of HitEffect riders, a list of HeldStat attribute
 * modifiers, and boolean flags for drop source, crafting, rarity and melee use. The records hold
 * suppliers, so the registry holders they name are read only when a caller invokes get(). No field
 * changes after construction, and no method depends on the order of calls.
 */
package com.zalvoro.item.gear;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;

/**
 * Weapon definitions. Each weapon carries its id, level requirement, tier,
 * base damage, attack speed, and mana cost multiplier.
 */
public enum WeaponDef {
    /**
     * Arguments follow the constructor order: id, level, tier, damage, speed, then mana-cost
     * multiplier. Here that is id "archmage_staff", level 30, Tiers.DIAMOND, damage 7 (an int
     * literal widened to 7.0), speed 1.6 and multiplier 0.85f. Declaration order fixes ordinal()
     * and the order that values() returns, so inserting or reordering constants shifts both.
     */
    ARCHMAGE_STAFF("archmage_staff", 30, Tiers.DIAMOND, 7, 1.6, 0.85f),
    DARK_GREATSWORD("dark_greatsword", 40, Tiers.NETHERITE, 12, 1.0, 1f),
    HOLY_MACE("holy_mace", 35, Tiers.DIAMOND, 9, 1.3, 1f),
    SHADOW_DAGGER("shadow_dagger", 25, Tiers.DIAMOND, 7, 2.0, 1f),
    SOUL_SCYTHE("soul_scythe", 45, Tiers.NETHERITE, 11, 1.1, 1f),
    /**
     * Constants are not sorted by level or tier. BONE_SPEAR at level 10 follows SOUL_SCYTHE at 45,
     * so any code that needs weapons in level order must sort them itself.
     */
    BONE_SPEAR("bone_spear", 10, Tiers.DIAMOND, 7, 1.6, 1f),
    FANG_CLUB("fang_club", 20, Tiers.DIAMOND, 10, 1.15, 1f),
    SWAMP_BLADE("swamp_blade", 15, Tiers.DIAMOND, 7.5, 1.6, 1f),
    TOTEM_STAFF("totem_staff", 20, Tiers.DIAMOND, 7, 1.6, 0.9f),

    KNIGHT_LONGSWORD("knight_longsword", 30, Tiers.DIAMOND, 8.5, 1.4, 1f),
    ROYAL_HALBERD("royal_halberd", 32, Tiers.DIAMOND, 10.5, 1.1, 1f),
    /**
     * RUSTY_SWORD and IMP_PITCHFORK share the lowest level in the table, 1. Tiers.IRON appears
     * only on low-level entries, the highest of which is ARGLAND_GLAIVE at level 10.
     */
    RUSTY_SWORD("rusty_sword", 1, Tiers.IRON, 5, 1.6, 1f),
    RUSTY_GREATSWORD("rusty_greatsword", 3, Tiers.IRON, 7.5, 1.0, 1f),
    RUSTY_SPEAR("rusty_spear", 2, Tiers.IRON, 5.5, 1.5, 1f),
    GOBLIN_CLEAVER("goblin_cleaver", 5, Tiers.DIAMOND, 7, 1.6, 1f),
    GOBLIN_SPEAR("goblin_spear", 7, Tiers.DIAMOND, 7, 1.6, 1f),
    FROST_PAIN("frost_pain", 15, Tiers.DIAMOND, 8, 1.5, 1f),
    RAZOR_EDGE("razor_edge", 10, Tiers.DIAMOND, 8.5, 1.5, 1f),
    DEATH_KNIGHT_BLADE("death_knight_blade", 35, Tiers.NETHERITE, 11.5, 1.1, 1f),
    DWARVEN_DOUBLE_AXE("dwarven_double_axe", 20, Tiers.DIAMOND, 10.5, 1.1, 1f),
    HELL_HAMMER("hell_hammer", 25, Tiers.NETHERITE, 12, 0.95, 1f),

    MAGIC_GREATSWORD("magic_greatsword", 30, Tiers.NETHERITE, 12, 1.0, 1f),
    /**
     * The three DRAGON_BONE constants are the only ones for which craftOnly() is true, and
     * bossDrop() lists none of them. All three carry DRAGON_SLAYER in traits().
     */
    DRAGON_BONE_SWORD("dragon_bone_sword", 40, Tiers.DIAMOND, 9, 1.5, 1f),
    DRAGON_BONE_SPEAR("dragon_bone_spear", 40, Tiers.DIAMOND, 10.5, 1.3, 1f),
    DRAGON_BONE_DOUBLE_AXE("dragon_bone_double_axe", 40, Tiers.DIAMOND, 13, 1.0, 1f),
    DEATH_WARRIOR_SABER("death_warrior_saber", 45, Tiers.NETHERITE, 9.5, 1.5, 1f),
    IRON_CRUSHER("iron_crusher", 35, Tiers.DIAMOND, 12, 0.95, 1f),
    /**
     * KILINEIRAM has the highest level, 100, and is the only constant for which legendary() is
     * true. It is also listed in bossDrop(), so the flag methods overlap rather than split the
     * table into separate groups.
     */
    KILINEIRAM("kilineiram", 100, Tiers.NETHERITE, 16, 1.0, 1f),
    /**
     * COLOSSUS_GREATSWORD is the only constant for which guildOnly() is true, and bossDrop() does
     * not list it.
     */
    COLOSSUS_GREATSWORD("colossus_greatsword", 55, Tiers.NETHERITE, 14, 0.9, 1f),
    HORDE_CLEAVER("horde_cleaver", 15, Tiers.DIAMOND, 9, 1.3, 1f),
    CONCH_SPEAR("conch_spear", 14, Tiers.DIAMOND, 8, 1.4, 0.9f),
    SPIKED_CLUB("spiked_club", 18, Tiers.DIAMOND, 10.5, 1.1, 1f),
    GNAW_PICK("gnaw_pick", 16, Tiers.DIAMOND, 10, 1.15, 1f),
    TALON_DAGGER("talon_dagger", 14, Tiers.DIAMOND, 7, 2.0, 1f),
    GLYPH_GLAIVE("glyph_glaive", 22, Tiers.DIAMOND, 9.5, 1.2, 0.85f),
    VENOM_SPEAR("venom_spear", 15, Tiers.DIAMOND, 8, 1.4, 1f),
    DRAGONFANG_SCIMITAR("dragonfang_scimitar", 24, Tiers.DIAMOND, 9.5, 1.4, 1f),
    BAFOLK_MAUL("bafolk_maul", 24, Tiers.DIAMOND, 12.5, 0.9, 1f),

    URUMI("urumi", 27, Tiers.DIAMOND, 7.5, 1.6, 1f),
    ROSE_THORN("rose_thorn", 23, Tiers.DIAMOND, 6.5, 2.0, 1f),
    MITHRIL_SWORD("mithril_sword", 25, Tiers.DIAMOND, 8, 1.6, 1f),
    GILDED_TROLL_MACE("gilded_troll_mace", 35, Tiers.NETHERITE, 13.5, 0.9, 1f),
    /**
     * KHAJIIT_STAFF has a base damage of 1, the lowest in the table. melee() is false for it, and
     * all three of its held stats come from ModAttributes.
     */
    KHAJIIT_STAFF("khajiit_staff", 22, Tiers.DIAMOND, 1, 1.6, 0.85f),
    CLEMENTINE_STILETTO("clementine_stiletto", 30, Tiers.NETHERITE, 7.5, 2.0, 1f),

    ARCHANGEL_FLAME_SWORD("archangel_flame_sword", 25, Tiers.DIAMOND, 8.5, 1.5, 1f),
    DOMINION_TRIDENT("dominion_trident", 40, Tiers.NETHERITE, 11, 1.1, 1f),
    DOOM_WAR_SCYTHE("doom_war_scythe", 70, Tiers.NETHERITE, 18, 0.9, 1f),
    IMP_PITCHFORK("imp_pitchfork", 1, Tiers.IRON, 4, 1.6, 1f),

    WRATH_CLAWS("wrath_claws", 80, Tiers.NETHERITE, 10, 1.9, 1f),
    GREED_WAR_SCYTHE("greed_war_scythe", 80, Tiers.NETHERITE, 17, 0.95, 1f),
    OBSERVATION_SCEPTER("observation_scepter", 38, Tiers.DIAMOND, 10, 1.2, 1f),
    ELVEN_DAGGER("elven_dagger", 30, Tiers.DIAMOND, 7, 2.1, 1f),
    PURIFYING_LANCE("purifying_lance", 90, Tiers.NETHERITE, 16, 1.1, 1f),
    /**
     * The id string is written out rather than derived from the constant name. This constant's id
     * is "god_slaying_emperor_blade", so any mapping between ids and constants has to go through
     * the id field, not name().toLowerCase().
     */
    GOD_SLAYING_BLADE("god_slaying_emperor_blade", 95, Tiers.NETHERITE, 22, 0.95, 1f),

    GINNUNGAGAP_AXE("ginnungagap_axe", 95, Tiers.NETHERITE, 22, 0.85, 1f),
    /**
     * BLOOD_DRINKER has both the highest damage in the table, 25, and the lowest speed, 0.7. Its
     * only trait, UNBALANCED, is one of the three traits for which isDrawback() is true.
     */
    BLOOD_DRINKER("blood_drinker", 90, Tiers.NETHERITE, 25, 0.7, 1f),
    KATANA("katana", 28, Tiers.DIAMOND, 8, 1.6, 1f),
    RAZOR_TAIL_SPEAR("razor_tail_spear", 18, Tiers.DIAMOND, 8.5, 1.4, 1f),
    SHASURYU_GREATSWORD("shasuryu_greatsword", 22, Tiers.DIAMOND, 11, 1.0, 1f),
    /**
     * IJANIYA_DAGGER has the highest speed value in the table, 2.2, and is the only weapon
     * carrying the THROWING trait.
     */
    IJANIYA_DAGGER("ijaniya_dagger", 27, Tiers.DIAMOND, 6.5, 2.2, 1f),
    PLATINUM_SPEAR("platinum_spear", 90, Tiers.NETHERITE, 13, 1.3, 1f),
    PLATINUM_HAMMER("platinum_hammer", 90, Tiers.NETHERITE, 19, 0.85, 1f),
    PLATINUM_SWORD("platinum_sword", 90, Tiers.NETHERITE, 15, 1.05, 1f),
    PLATINUM_KATANA("platinum_katana", 90, Tiers.NETHERITE, 10, 1.7, 1f),
    FROST_GIANT_CLUB("frost_giant_club", 35, Tiers.NETHERITE, 13.5, 0.85, 1f),
    /**
     * CROSIER returns the same trait set as DOMINION_TRIDENT (DIVINE_JUDGMENT, UNDEAD_BANE,
     * REJECTS_IMPIOUS) and has a 0.85f mana-cost multiplier.
     */
    CROSIER("crosier", 59, Tiers.NETHERITE, 14, 1.0, 0.85f),
    /**
     * NARBERAL_SCEPTER has the smallest mana-cost multiplier in the table, 0.75f. Only eight
     * constants pass a value below 1f, and all the rest pass exactly 1f.
     */
    NARBERAL_SCEPTER("narberal_scepter", 63, Tiers.NETHERITE, 8, 1.4, 0.75f),
    INSECT_SWORD("insect_sword", 51, Tiers.NETHERITE, 9.5, 1.5, 1f),

    RE_ESTIZE_SWORD("re_estize_sword", 5, Tiers.IRON, 6.5, 1.6, 1f),
    RE_ESTIZE_SPEAR("re_estize_spear", 5, Tiers.IRON, 7, 1.4, 1f),
    BAHARUTH_SWORD("baharuth_sword", 5, Tiers.IRON, 7, 1.5, 1f),
    ARGLAND_GLAIVE("argland_glaive", 10, Tiers.IRON, 7, 1.6, 1f),
    FLUDER_STAFF("fluder_staff", 41, Tiers.DIAMOND, 7, 1.6, 0.8f),
    ADAMANTITE_BROADSWORD("adamantite_broadsword", 27, Tiers.NETHERITE, 11, 1.1, 1f),
    LEINAS_SPEAR("leinas_spear", 27, Tiers.DIAMOND, 8.5, 1.4, 1f),
    NIMBLE_LONGSWORD("nimble_longsword", 27, Tiers.DIAMOND, 8, 1.5, 1f),
    BLACK_SCRIPTURE_SPEAR("black_scripture_spear", 70, Tiers.NETHERITE, 13, 1.3, 1f),
    CHARONS_GUIDANCE("charons_guidance", 88, Tiers.NETHERITE, 16, 1.0, 1f),

    HOLY_KINGDOM_SWORD("holy_kingdom_sword", 20, Tiers.DIAMOND, 7.5, 1.5, 1f),
    CHITIN_SICKLE("chitin_sickle", 22, Tiers.DIAMOND, 7, 1.7, 1f),

    /**
     * The four FROST_ constants from here down share one COLD_RESISTANCE case in traits(), yet
     * they map to four different styles: KATANA, SWORD, CLAYMORE and HALBERD. bossDrop() lists
     * none of them.
     */
    FROST_KATANA("frost_katana", 38, Tiers.DIAMOND, 7.8, 1.6, 1f),
    /**
     * FROST_WAKIZASHI maps to Style.SWORD, so twoHanded() is false for it. Its three FROST_
     * siblings all have two-handed styles.
     */
    FROST_WAKIZASHI("frost_wakizashi", 36, Tiers.DIAMOND, 7.5, 1.9, 1f),
    FROST_NODACHI("frost_nodachi", 40, Tiers.DIAMOND, 12.5, 1.0, 1f),
    FROST_NAGINATA("frost_naginata", 40, Tiers.DIAMOND, 11, 1.15, 1f),
    /**
     * The lone semicolon ends the constant list. Each constant line above ends with a comma, so a
     * new weapon can be added directly before this line without editing its neighbour.
     */
    ;

    /**
     * What kind of weapon this is. Derived — read it with {@link #style()}.
     */
    public enum Style {
        // onehanded
        SWORD(false), CUTLASS(false), DAGGER(false),
        // twohanded
        CLAYMORE(true), HAMMER(true), MACE(true), DOUBLE_AXE(true), SPEAR(true), HALBERD(true), SCYTHE(true),
        /**
         * STAFF is flagged two-handed, so every staff-styled weapon reports twoHanded() as true,
         * whether or not melee() counts it.
         */
        STAFF(true),
        /**
         * WAR_MACE is declared after the two-handed group but passes false, so it counts as
         * one-handed. The grouping comments above are only layout; twoHanded() reads nothing but
         * this constructor flag.
         */
        KATANA(true), WAR_MACE(false);
        /**
         * Set once per style by the constructor and read by WeaponDef.twoHanded(). Because it is
         * public and final, callers can also read it straight from a Style.
         */
        public final boolean twoHanded;
        Style(boolean twoHanded) { this.twoHanded = twoHanded; }
    }

    /** The weapon's archetype. */
    public Style style() {
        // A switch expression over this enum with no default must name every WeaponDef constant.
        // Adding a weapon without a case here is therefore a compile error, not a silent fallback,
        // and the same holds for traits(), hitEffects() and heldStats().
        return switch (this) {
            // Six constants map to STAFF, including the scepter NARBERAL_SCEPTER.
            // OBSERVATION_SCEPTER maps to WAR_MACE instead.
            case ARCHMAGE_STAFF, TOTEM_STAFF, KHAJIIT_STAFF, CROSIER, NARBERAL_SCEPTER, FLUDER_STAFF -> Style.STAFF;
            // PLATINUM_SWORD and ADAMANTITE_BROADSWORD map to CLAYMORE and so are two-handed.
            // Three more constants reach CLAYMORE through the single cases further down.
            case DARK_GREATSWORD, RUSTY_GREATSWORD, MAGIC_GREATSWORD, KILINEIRAM, COLOSSUS_GREATSWORD, SHASURYU_GREATSWORD, PLATINUM_SWORD, ADAMANTITE_BROADSWORD -> Style.CLAYMORE;
            case HOLY_MACE, FANG_CLUB, SPIKED_CLUB, GILDED_TROLL_MACE -> Style.MACE;
            // WRATH_CLAWS is grouped with the daggers, so twoHanded() is false for it.
            case SHADOW_DAGGER, TALON_DAGGER, CLEMENTINE_STILETTO, WRATH_CLAWS, ELVEN_DAGGER, IJANIYA_DAGGER -> Style.DAGGER;
            case SOUL_SCYTHE, DOOM_WAR_SCYTHE, GREED_WAR_SCYTHE, CHARONS_GUIDANCE -> Style.SCYTHE;
            // DOMINION_TRIDENT and IMP_PITCHFORK count as SPEAR here. PURIFYING_LANCE reaches
            // SPEAR through its own case further down.
            case BONE_SPEAR, RUSTY_SPEAR, GOBLIN_SPEAR, DRAGON_BONE_SPEAR, CONCH_SPEAR, VENOM_SPEAR,
                 DOMINION_TRIDENT, IMP_PITCHFORK, RAZOR_TAIL_SPEAR, PLATINUM_SPEAR,
                 RE_ESTIZE_SPEAR, LEINAS_SPEAR, BLACK_SCRIPTURE_SPEAR -> Style.SPEAR;
            // ARGLAND_GLAIVE maps to SWORD rather than HALBERD, so it is one-handed while
            // GLYPH_GLAIVE is two-handed.
            case SWAMP_BLADE, KNIGHT_LONGSWORD, RUSTY_SWORD, FROST_PAIN, RAZOR_EDGE, DEATH_KNIGHT_BLADE,
                 DRAGON_BONE_SWORD, URUMI, ROSE_THORN, MITHRIL_SWORD, ARCHANGEL_FLAME_SWORD,
                 INSECT_SWORD, RE_ESTIZE_SWORD, BAHARUTH_SWORD, ARGLAND_GLAIVE,
                 NIMBLE_LONGSWORD, HOLY_KINGDOM_SWORD -> Style.SWORD;
            case ROYAL_HALBERD, GLYPH_GLAIVE, FROST_NAGINATA -> Style.HALBERD;
            // CUTLASS covers two cleavers, a saber, a scimitar and CHITIN_SICKLE, and every one of
            // them is one-handed.
            case GOBLIN_CLEAVER, DEATH_WARRIOR_SABER, HORDE_CLEAVER, DRAGONFANG_SCIMITAR, CHITIN_SICKLE -> Style.CUTLASS;
            case DWARVEN_DOUBLE_AXE, DRAGON_BONE_DOUBLE_AXE, GINNUNGAGAP_AXE, BLOOD_DRINKER -> Style.DOUBLE_AXE;
            // GNAW_PICK and FROST_GIANT_CLUB map to HAMMER, whereas FANG_CLUB and SPIKED_CLUB map
            // to MACE. Both styles are two-handed, so the split matters only to code that reads
            // style() itself.
            case HELL_HAMMER, IRON_CRUSHER, GNAW_PICK, BAFOLK_MAUL, PLATINUM_HAMMER, FROST_GIANT_CLUB -> Style.HAMMER;
            // OBSERVATION_SCEPTER is the only WAR_MACE, which makes it the one one-handed weapon
            // outside the SWORD, CUTLASS and DAGGER styles.
            case OBSERVATION_SCEPTER -> Style.WAR_MACE;
            // The single cases from here to the end add no new styles. Each result is also
            // produced by one of the grouped cases above, so moving a constant into the matching
            // group would change nothing.
            case PURIFYING_LANCE -> Style.SPEAR;
            case GOD_SLAYING_BLADE -> Style.CLAYMORE;
            case KATANA, PLATINUM_KATANA, FROST_KATANA -> Style.KATANA;
            case FROST_WAKIZASHI -> Style.SWORD;
            case FROST_NODACHI -> Style.CLAYMORE;
        };
    }

    /** Whether this weapon's style is two-handed. */
    public boolean twoHanded() { return style().twoHanded; }

    /** Special combat traits a weapon can carry. Some are marked as drawbacks. */
    public enum Trait {
        /**
         * Trait ordinals fix the iteration order of every EnumSet that traits() returns, whatever
         * order the arguments are passed to EnumSet.of. Reordering these constants changes that
         * order.
         */
        BACKSTAB,
        UNDEAD_BANE,         // bonus vs. undead
        LIFESTEAL,
        MANA_ON_KILL,        // restore mana on kill
        WET_BONUS,
        /**
         * The DRAWBACK marker is only a comment. isDrawback() is the method that decides, so any
         * new drawback has to be added there as well.
         */
        HUNGER,              // DRAWBACK
        REJECTS_IMPIOUS,     // DRAWBACK
        SWAMP_SPIRIT,
        GUARD_STANCE,
        BRACE,
        NATURAL_FROST_AURA,
        FROST_BURST,
        COLD_RESISTANCE,
        IGNORE_IMMUNITY,
        SOUL_REAP,
        CLEAVE,
        NATURAL_FIRE_AURA,
        FIRE_BURST,
        DRAGON_SLAYER,       // bonus vs. dragons
        TWIN_BLADES,
        ARMOR_CRUSHER,
        DARK_WAVE,
        COLOSSUS,
        NECROMANCY,
        SPELL_STILETTO,
        RAISE_DEAD,
        DIVINE_JUDGMENT,
        WRATH,
        GREED,
        PURIFYING_DRAIN,
        GOD_SLAYER,
        VOID_ANNIHILATION,
        UNBALANCED,          // DRAWBACK
        /**
         * Only IJANIYA_DAGGER carries THROWING.
         */
        THROWING;
        /** Whether this trait is a drawback rather than a bonus. */
        public boolean isDrawback() {
            // Identity checks against three constants. Any trait not named here, including any
            // added later, counts as a bonus. HUNGER is carried only by SOUL_SCYTHE, UNBALANCED
            // only by BLOOD_DRINKER, and REJECTS_IMPIOUS by six weapons.
            return this == HUNGER || this == REJECTS_IMPIOUS || this == UNBALANCED;
        }
    }

    /**
     * Pairs a supplier of an effect holder with a duration and an amplifier. The lambda delays
     * reading the effect field until get() is called, so building a list reads no registry field.
     * The units come from whatever consumes the record. If the values are passed to a vanilla
     * MobEffectInstance, duration is in game ticks (60 is 3 seconds at 20 ticks per second) and
     * amplifier counts from zero (0 is level I).
     */
    public record HitEffect(java.util.function.Supplier<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> effect,
                            int duration, int amplifier) {}

    /**
     * Pairs a supplier of an attribute holder with an amount and a vanilla modifier operation. As
     * with HitEffect, the holder is read only when get() runs. ADD_VALUE adds the amount as a flat
     * number; ADD_MULTIPLIED_BASE adds the amount times the attribute's base, after flat
     * additions.
     */
    public record HeldStat(java.util.function.Supplier<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>> attribute,
                           double amount,
                           net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation op) {}

    /**
     * Every constant has a different id in the table. It is not always equal to the lowercased
     * constant name, as GOD_SLAYING_BLADE shows.
     */
    public final String id;
    /**
     * Level requirement. Values in the table run from 1 to 100 and do not follow declaration
     * order.
     */
    public final int level;
    /**
     * Every constant passes Tiers.IRON, Tiers.DIAMOND or Tiers.NETHERITE. This enum only stores
     * the tier; what it governs depends on the code that reads it.
     */
    public final Tier tier;
    /**
     * A double, so fractional steps such as 7.5 or 7.8 fit. Int literals in the table widen to
     * double.
     */
    public final double damage;
    /**
     * Table values run from 0.7 to 2.2. The ATTACK_SPEED modifiers in heldStats() are separate
     * from this field and do not read it.
     */
    public final double speed;
    /**
     * Stored as given. Where a cost is multiplied by it, 1f leaves the cost unchanged and 0.75f
     * turns 40 into 30. Eight constants pass less than 1f, and none passes more.
     */
    public final float manaCostMultiplier;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialisation. Each argument is stored unchanged with no range check, so whether a value is
     * valid depends only on the table above.
     */
    WeaponDef(String id, int level, Tier tier, double damage, double speed, float manaCostMultiplier) {
        this.id = id;
        this.level = level;
        this.tier = tier;
        this.damage = damage;
        this.speed = speed;
        this.manaCostMultiplier = manaCostMultiplier;
    }

    /** True for weapons obtained as boss or story drops. */
    public boolean bossDrop() {
        // A chain of identity tests, not a switch, so the compiler does not force a decision for
        // new constants: any constant not listed returns false. KILINEIRAM appears here and in
        // legendary(), and FROST_PAIN is listed but the four later FROST_ weapons are not.
        return this == FROST_PAIN || this == RAZOR_EDGE || this == DEATH_KNIGHT_BLADE
                || this == HELL_HAMMER || this == MAGIC_GREATSWORD || this == DEATH_WARRIOR_SABER
                || this == GILDED_TROLL_MACE || this == KHAJIIT_STAFF || this == CLEMENTINE_STILETTO
                || this == ARCHANGEL_FLAME_SWORD || this == DOMINION_TRIDENT || this == DOOM_WAR_SCYTHE || this == IMP_PITCHFORK
                || this == WRATH_CLAWS || this == GREED_WAR_SCYTHE || this == OBSERVATION_SCEPTER
                || this == PURIFYING_LANCE || this == GOD_SLAYING_BLADE || this == GINNUNGAGAP_AXE
                || this == BLOOD_DRINKER || this == KATANA || this == RAZOR_TAIL_SPEAR || this == SHASURYU_GREATSWORD || this == IJANIYA_DAGGER
                || this == IRON_CRUSHER || this == KILINEIRAM
                || this == PLATINUM_SPEAR || this == PLATINUM_HAMMER || this == PLATINUM_SWORD || this == PLATINUM_KATANA
                || this == FROST_GIANT_CLUB || this == CROSIER || this == NARBERAL_SCEPTER || this == INSECT_SWORD
                || this == RE_ESTIZE_SWORD || this == RE_ESTIZE_SPEAR || this == BAHARUTH_SWORD || this == ARGLAND_GLAIVE
                || this == FLUDER_STAFF || this == ADAMANTITE_BROADSWORD || this == LEINAS_SPEAR || this == NIMBLE_LONGSWORD
                || this == BLACK_SCRIPTURE_SPEAR || this == CHARONS_GUIDANCE || this == HOLY_KINGDOM_SWORD;
    }

    /** True for the dragon-bone weapons, which are obtained only by crafting. */
    public boolean craftOnly() {
        // True for exactly these three constants, false for all others. Like the other flag
        // methods, it silently returns false for any constant added later.
        return this == DRAGON_BONE_SWORD || this == DRAGON_BONE_SPEAR || this == DRAGON_BONE_DOUBLE_AXE;
    }

    /** True for the legendary weapon. */
    public boolean legendary() {
        // KILINEIRAM alone; bossDrop() also returns true for it.
        return this == KILINEIRAM;
    }

    /** True for the guild-only weapon. */
    public boolean guildOnly() {
        // A single identity test. Any other constant, including one added later, gets false.
        return this == COLOSSUS_GREATSWORD;
    }

    /**
     * Whether this weapon deals melee hits. The listed staves and the Narberal
     * scepter are excluded.
     */
    public boolean melee() {
        // Uses inverted identity tests, so the default is true: any constant not named, including
        // one added later, counts as melee. Five constants are excluded. CROSIER is styled STAFF
        // but is not among them, so melee() returns true for it.
        return this != ARCHMAGE_STAFF && this != TOTEM_STAFF && this != KHAJIIT_STAFF
                && this != NARBERAL_SCEPTER && this != FLUDER_STAFF;
    }

    /** Special traits this weapon carries. */
    public java.util.Set<Trait> traits() {
        // Builds a new EnumSet on every call, so a caller can add or remove traits without
        // changing what the next call returns. Every case returns a non-null set, either empty or
        // filled.
        return switch (this) {
            // noneOf gives an empty set that can still be changed. Callers can test isEmpty() or
            // iterate with no null check.
            case ARCHMAGE_STAFF -> java.util.EnumSet.noneOf(Trait.class);
            case DARK_GREATSWORD -> java.util.EnumSet.noneOf(Trait.class);
            case HOLY_MACE -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.REJECTS_IMPIOUS);
            case SHADOW_DAGGER -> java.util.EnumSet.of(Trait.BACKSTAB);
            // SOUL_SCYTHE is the only weapon with HUNGER, alongside LIFESTEAL and MANA_ON_KILL.
            // anyMatch(Trait::isDrawback) over this set is therefore true.
            case SOUL_SCYTHE -> java.util.EnumSet.of(Trait.LIFESTEAL, Trait.MANA_ON_KILL, Trait.HUNGER);
            case BONE_SPEAR -> java.util.EnumSet.noneOf(Trait.class);
            case FANG_CLUB -> java.util.EnumSet.noneOf(Trait.class);
            case SWAMP_BLADE -> java.util.EnumSet.of(Trait.WET_BONUS);
            case TOTEM_STAFF -> java.util.EnumSet.of(Trait.SWAMP_SPIRIT);
            case KNIGHT_LONGSWORD -> java.util.EnumSet.of(Trait.GUARD_STANCE);
            case ROYAL_HALBERD -> java.util.EnumSet.of(Trait.BRACE);
            // A case with several labels shares one expression, but each call still builds a
            // separate set for the caller.
            case RUSTY_SWORD, RUSTY_GREATSWORD, RUSTY_SPEAR -> java.util.EnumSet.noneOf(Trait.class);
            case GOBLIN_CLEAVER, GOBLIN_SPEAR -> java.util.EnumSet.noneOf(Trait.class);
            case FROST_PAIN -> java.util.EnumSet.of(Trait.NATURAL_FROST_AURA, Trait.FROST_BURST, Trait.COLD_RESISTANCE);
            case RAZOR_EDGE -> java.util.EnumSet.of(Trait.IGNORE_IMMUNITY);
            case DEATH_KNIGHT_BLADE -> java.util.EnumSet.of(Trait.SOUL_REAP);
            case DWARVEN_DOUBLE_AXE -> java.util.EnumSet.of(Trait.CLEAVE);
            case HELL_HAMMER -> java.util.EnumSet.of(Trait.NATURAL_FIRE_AURA, Trait.FIRE_BURST);
            case MAGIC_GREATSWORD -> java.util.EnumSet.noneOf(Trait.class);
            case DRAGON_BONE_SWORD, DRAGON_BONE_SPEAR -> java.util.EnumSet.of(Trait.DRAGON_SLAYER);
            // The double axe combines DRAGON_SLAYER with CLEAVE, so it needs its own case,
            // separate from the sword and spear on the line above.
            case DRAGON_BONE_DOUBLE_AXE -> java.util.EnumSet.of(Trait.DRAGON_SLAYER, Trait.CLEAVE);
            case DEATH_WARRIOR_SABER -> java.util.EnumSet.of(Trait.TWIN_BLADES, Trait.SOUL_REAP);
            case IRON_CRUSHER -> java.util.EnumSet.of(Trait.ARMOR_CRUSHER);
            case KILINEIRAM -> java.util.EnumSet.of(Trait.DARK_WAVE);
            case COLOSSUS_GREATSWORD -> java.util.EnumSet.of(Trait.COLOSSUS);
            case HORDE_CLEAVER, SPIKED_CLUB, GNAW_PICK, BAFOLK_MAUL -> java.util.EnumSet.noneOf(Trait.class);
            case CONCH_SPEAR -> java.util.EnumSet.of(Trait.WET_BONUS);
            case TALON_DAGGER -> java.util.EnumSet.of(Trait.TWIN_BLADES);
            case GLYPH_GLAIVE -> java.util.EnumSet.noneOf(Trait.class);
            case VENOM_SPEAR, DRAGONFANG_SCIMITAR -> java.util.EnumSet.noneOf(Trait.class);
            case URUMI, ROSE_THORN -> java.util.EnumSet.noneOf(Trait.class);
            case MITHRIL_SWORD -> java.util.EnumSet.noneOf(Trait.class);
            case GILDED_TROLL_MACE -> java.util.EnumSet.noneOf(Trait.class);
            case KHAJIIT_STAFF -> java.util.EnumSet.of(Trait.RAISE_DEAD, Trait.NECROMANCY);
            // The arguments are passed as TWIN_BLADES, BACKSTAB, SPELL_STILETTO, but the set
            // iterates BACKSTAB first, because BACKSTAB is declared first in Trait.
            case CLEMENTINE_STILETTO -> java.util.EnumSet.of(Trait.TWIN_BLADES, Trait.BACKSTAB, Trait.SPELL_STILETTO);
            case ARCHANGEL_FLAME_SWORD -> java.util.EnumSet.of(Trait.NATURAL_FIRE_AURA, Trait.UNDEAD_BANE, Trait.REJECTS_IMPIOUS);
            case DOMINION_TRIDENT -> java.util.EnumSet.of(Trait.DIVINE_JUDGMENT, Trait.UNDEAD_BANE, Trait.REJECTS_IMPIOUS);
            case DOOM_WAR_SCYTHE -> java.util.EnumSet.of(Trait.CLEAVE, Trait.SOUL_REAP);
            case WRATH_CLAWS -> java.util.EnumSet.of(Trait.TWIN_BLADES, Trait.NATURAL_FIRE_AURA, Trait.WRATH);
            case IMP_PITCHFORK -> java.util.EnumSet.noneOf(Trait.class);
            case GREED_WAR_SCYTHE -> java.util.EnumSet.of(Trait.CLEAVE, Trait.GREED);
            case OBSERVATION_SCEPTER -> java.util.EnumSet.of(Trait.REJECTS_IMPIOUS);
            case ELVEN_DAGGER -> java.util.EnumSet.of(Trait.TWIN_BLADES);
            case PURIFYING_LANCE -> java.util.EnumSet.of(Trait.PURIFYING_DRAIN);
            case GOD_SLAYING_BLADE -> java.util.EnumSet.of(Trait.GOD_SLAYER);
            case GINNUNGAGAP_AXE -> java.util.EnumSet.of(Trait.VOID_ANNIHILATION);
            // BLOOD_DRINKER's only trait is a drawback, so its set holds no bonus at all.
            case BLOOD_DRINKER -> java.util.EnumSet.of(Trait.UNBALANCED);
            case KATANA -> java.util.EnumSet.noneOf(Trait.class);
            case RAZOR_TAIL_SPEAR -> java.util.EnumSet.of(Trait.BRACE);
            case SHASURYU_GREATSWORD -> java.util.EnumSet.of(Trait.CLEAVE);
            case IJANIYA_DAGGER -> java.util.EnumSet.of(Trait.TWIN_BLADES, Trait.BACKSTAB, Trait.THROWING);
            case PLATINUM_SPEAR -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.BRACE);
            case PLATINUM_HAMMER -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.ARMOR_CRUSHER);
            case PLATINUM_SWORD -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.CLEAVE);
            case PLATINUM_KATANA -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.BACKSTAB);
            case FROST_GIANT_CLUB -> java.util.EnumSet.of(Trait.NATURAL_FROST_AURA, Trait.COLD_RESISTANCE);
            case CROSIER -> java.util.EnumSet.of(Trait.DIVINE_JUDGMENT, Trait.UNDEAD_BANE, Trait.REJECTS_IMPIOUS);
            case NARBERAL_SCEPTER -> java.util.EnumSet.of(Trait.MANA_ON_KILL);
            case INSECT_SWORD -> java.util.EnumSet.noneOf(Trait.class);
            case NIMBLE_LONGSWORD -> java.util.EnumSet.of(Trait.GUARD_STANCE);
            case RE_ESTIZE_SPEAR, LEINAS_SPEAR -> java.util.EnumSet.of(Trait.BRACE);
            case BAHARUTH_SWORD -> java.util.EnumSet.of(Trait.GUARD_STANCE);
            case RE_ESTIZE_SWORD, ARGLAND_GLAIVE -> java.util.EnumSet.noneOf(Trait.class);
            case FLUDER_STAFF -> java.util.EnumSet.noneOf(Trait.class);
            case ADAMANTITE_BROADSWORD -> java.util.EnumSet.noneOf(Trait.class);
            case BLACK_SCRIPTURE_SPEAR -> java.util.EnumSet.of(Trait.IGNORE_IMMUNITY, Trait.BRACE);
            case CHARONS_GUIDANCE -> java.util.EnumSet.of(Trait.CLEAVE, Trait.SOUL_REAP, Trait.IGNORE_IMMUNITY);
            case HOLY_KINGDOM_SWORD -> java.util.EnumSet.of(Trait.UNDEAD_BANE, Trait.REJECTS_IMPIOUS);
            case CHITIN_SICKLE -> java.util.EnumSet.noneOf(Trait.class);
            // A single case covers all four FROST_ variants.
            case FROST_KATANA, FROST_WAKIZASHI, FROST_NODACHI, FROST_NAGINATA -> java.util.EnumSet.of(Trait.COLD_RESISTANCE);
        };
    }

    /** Mob-effect riders applied to the target on hit. */
    public List<HitEffect> hitEffects() {
        // Returns an immutable List.of that keeps the written order, so consumers see the effects
        // in that order and any attempt to change the list throws UnsupportedOperationException.
        // Each call creates new HitEffect records, but the suppliers inside run only when get() is
        // called.
        return switch (this) {
            // ModEffects entries use the same supplier shape as vanilla MobEffects, so both have
            // to be Holder<MobEffect> for these lambdas to compile.
            case ARCHMAGE_STAFF -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.ARCANE_SILENCE, 60, 0));
            case DARK_GREATSWORD -> List.of(new HitEffect(() -> MobEffects.WITHER, 60, 0),
                    new HitEffect(() -> com.zalvoro.registry.ModEffects.ARMOR_BREAK, 100, 0));
            case HOLY_MACE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.HOLY_FIRE, 80, 0),
                    new HitEffect(() -> MobEffects.GLOWING, 100, 0));
            case SHADOW_DAGGER -> List.of(new HitEffect(() -> MobEffects.POISON, 60, 0),
                    new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 0));
            case SOUL_SCYTHE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.SOUL_MARK, 100, 0));
            // Amplifier 1, where most entries use 0. Counted from zero, as vanilla effect levels
            // are, this is the second level of slowness.
            case BONE_SPEAR -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            case FANG_CLUB -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 80, 0),
                    new HitEffect(() -> MobEffects.WEAKNESS, 60, 0));
            case SWAMP_BLADE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.SWAMP_VENOM, 80, 0));
            // TOTEM_STAFF and GILDED_TROLL_MACE are the two entries with amplifier 2, the highest
            // in the table.
            case TOTEM_STAFF -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
            // Weapons with no riders return an empty list, never null, so callers can iterate
            // without a check.
            case KNIGHT_LONGSWORD -> List.of();
            case ROYAL_HALBERD -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
            case RUSTY_SWORD, RUSTY_GREATSWORD -> List.of();
            // RUSTY_SPEAR's duration of 20 is the shortest in the table. The longest is 100.
            case RUSTY_SPEAR -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 20, 0));
            case GOBLIN_CLEAVER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case GOBLIN_SPEAR -> List.of(new HitEffect(() -> MobEffects.POISON, 40, 0));
            case FROST_PAIN, RAZOR_EDGE -> List.of();
            case DEATH_KNIGHT_BLADE -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 30, 0),
                    new HitEffect(() -> MobEffects.WEAKNESS, 60, 0));
            case DWARVEN_DOUBLE_AXE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.ARMOR_BREAK, 60, 0));
            case HELL_HAMMER -> List.of();
            case MAGIC_GREATSWORD -> List.of(new HitEffect(() -> MobEffects.POISON, 100, 1));
            case DRAGON_BONE_SWORD -> List.of();
            case DRAGON_BONE_SPEAR -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
            case DRAGON_BONE_DOUBLE_AXE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.ARMOR_BREAK, 60, 0));
            case DEATH_WARRIOR_SABER -> List.of(new HitEffect(() -> MobEffects.WEAKNESS, 40, 0));
            case IRON_CRUSHER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.ARMOR_BREAK, 80, 0));
            case KILINEIRAM -> List.of(new HitEffect(() -> MobEffects.WITHER, 60, 0),
                    new HitEffect(() -> MobEffects.WEAKNESS, 60, 0));
            case COLOSSUS_GREATSWORD -> List.of();
            case HORDE_CLEAVER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 0));
            case CONCH_SPEAR -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            case SPIKED_CLUB -> List.of(new HitEffect(() -> MobEffects.WEAKNESS, 60, 0),
                    new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case GNAW_PICK -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.ARMOR_BREAK, 60, 0));
            case TALON_DAGGER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case GLYPH_GLAIVE -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
            case VENOM_SPEAR -> List.of(new HitEffect(() -> MobEffects.POISON, 80, 1));
            case DRAGONFANG_SCIMITAR -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 0));
            case BAFOLK_MAUL -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 50, 1));
            case URUMI -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 80, 0));
            // ROSE_THORN has four riders, more than any other weapon, with durations from 60 to
            // 100.
            case ROSE_THORN -> List.of(new HitEffect(() -> MobEffects.POISON, 100, 1), new HitEffect(() -> MobEffects.WITHER, 60, 0),
                    new HitEffect(() -> MobEffects.WEAKNESS, 80, 0), new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
            case MITHRIL_SWORD -> List.of();
            case GILDED_TROLL_MACE -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 2),
                    new HitEffect(() -> MobEffects.WEAKNESS, 40, 0));
            case KHAJIIT_STAFF -> List.of();
            case CLEMENTINE_STILETTO -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case ARCHANGEL_FLAME_SWORD, DOMINION_TRIDENT -> List.of();
            case DOOM_WAR_SCYTHE -> List.of(new HitEffect(() -> MobEffects.WITHER, 60, 0));
            case IMP_PITCHFORK -> List.of();
            case WRATH_CLAWS -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 0));
            case GREED_WAR_SCYTHE -> List.of(new HitEffect(() -> MobEffects.WEAKNESS, 60, 0));
            case OBSERVATION_SCEPTER -> List.of();
            case ELVEN_DAGGER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case PURIFYING_LANCE -> List.of();
            case GOD_SLAYING_BLADE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 1));
            case GINNUNGAGAP_AXE -> List.of(new HitEffect(() -> MobEffects.WITHER, 60, 1));
            case BLOOD_DRINKER -> List.of();
            case KATANA -> List.of();
            case RAZOR_TAIL_SPEAR -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case SHASURYU_GREATSWORD -> List.of();
            case IJANIYA_DAGGER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case PLATINUM_SPEAR, PLATINUM_SWORD -> List.of();
            case PLATINUM_HAMMER -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            case PLATINUM_KATANA -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 1));
            case FROST_GIANT_CLUB -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            case CROSIER -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.HOLY_FIRE, 60, 0));
            case NARBERAL_SCEPTER -> List.of();
            case INSECT_SWORD -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 60, 0),
                    new HitEffect(() -> MobEffects.POISON, 60, 0));
            // Nine constants share this empty-list case. Giving one of them a rider means moving
            // it into its own case.
            case RE_ESTIZE_SWORD, RE_ESTIZE_SPEAR, BAHARUTH_SWORD, ARGLAND_GLAIVE, FLUDER_STAFF, LEINAS_SPEAR, NIMBLE_LONGSWORD, BLACK_SCRIPTURE_SPEAR, HOLY_KINGDOM_SWORD -> List.of();
            case ADAMANTITE_BROADSWORD -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            case CHARONS_GUIDANCE -> List.of(new HitEffect(() -> MobEffects.WITHER, 80, 1));
            case CHITIN_SICKLE -> List.of(new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0),
                    new HitEffect(() -> MobEffects.POISON, 40, 0));
            // FROST_KATANA and FROST_NAGINATA get the same rider through one case. FROST_WAKIZASHI
            // and FROST_NODACHI each have their own case.
            case FROST_KATANA, FROST_NAGINATA -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
            case FROST_WAKIZASHI -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 30, 0),
                    new HitEffect(() -> com.zalvoro.registry.ModEffects.BLEEDING, 40, 0));
            case FROST_NODACHI -> List.of(new HitEffect(() -> MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        };
    }

    /** Attribute modifiers granted while the weapon is held. */
    public List<HeldStat> heldStats() {
        // Returns an immutable list of attribute modifiers, built new on every call, never null.
        // Negative amounts are penalties. ADD_VALUE entries shift an attribute by a flat amount,
        // and ADD_MULTIPLIED_BASE entries scale its base.
        return switch (this) {
            // Amounts for ModAttributes entries are passed as given. Whether 0.25 spell power is a
            // fraction or a point count depends on how those attributes are defined.
            case ARCHMAGE_STAFF -> List.of(
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 60, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // With a player base movement speed of 0.1 and no flat modifiers, −0.10 under
            // ADD_MULTIPLIED_BASE gives 0.1 + 0.1 × (−0.10) = 0.09.
            case DARK_GREATSWORD -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case HOLY_MACE -> List.of(new HeldStat(() -> Attributes.ARMOR, 2, AttributeModifier.Operation.ADD_VALUE));
            // Bonuses and penalties can share one list, here +10% movement with −2 armor. The
            // vanilla armor attribute cannot fall below zero, so the penalty never produces
            // negative armor.
            case SHADOW_DAGGER -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new HeldStat(() -> Attributes.ARMOR, -2, AttributeModifier.Operation.ADD_VALUE));
            case SOUL_SCYTHE -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE));
            // ENTITY_INTERACTION_RANGE amounts are flat blocks: a player's base of 3.0 plus 1.0
            // gives 4.0.
            case BONE_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FANG_CLUB -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case SWAMP_BLADE -> List.of(new HeldStat(() -> Attributes.ARMOR, -1, AttributeModifier.Operation.ADD_VALUE));
            // TOTEM_STAFF is the only entry that lowers MAX_HEALTH. On the player base of 20, −2
            // leaves 18, one heart fewer.
            case TOTEM_STAFF -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 30, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MAX_HEALTH, -2, AttributeModifier.Operation.ADD_VALUE));
            case KNIGHT_LONGSWORD -> List.of(new HeldStat(() -> Attributes.ARMOR, 1, AttributeModifier.Operation.ADD_VALUE));
            case ROYAL_HALBERD -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // An empty list means the weapon grants no modifiers while held.
            case RUSTY_SWORD -> List.of();
            case RUSTY_GREATSWORD -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case RUSTY_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.75, AttributeModifier.Operation.ADD_VALUE));
            case GOBLIN_CLEAVER -> List.of();
            case GOBLIN_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.75, AttributeModifier.Operation.ADD_VALUE));
            case FROST_PAIN -> List.of();
            case RAZOR_EDGE -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DEATH_KNIGHT_BLADE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DWARVEN_DOUBLE_AXE -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case HELL_HAMMER -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.6, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case MAGIC_GREATSWORD -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.10, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DRAGON_BONE_SWORD -> List.of();
            case DRAGON_BONE_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DRAGON_BONE_DOUBLE_AXE -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DEATH_WARRIOR_SABER -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case IRON_CRUSHER -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.4, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case KILINEIRAM -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case COLOSSUS_GREATSWORD -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.6, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case HORDE_CLEAVER -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case CONCH_SPEAR -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.10, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.75, AttributeModifier.Operation.ADD_VALUE));
            case SPIKED_CLUB -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GNAW_PICK -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.2, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case TALON_DAGGER -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GLYPH_GLAIVE -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 30, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case VENOM_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DRAGONFANG_SCIMITAR -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case BAFOLK_MAUL -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // URUMI's 2.0 is the largest reach bonus in the table. Most other reach bonuses fall
            // between 0.5 and 1.5.
            case URUMI -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case ROSE_THORN -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // ATTACK_SPEED under ADD_MULTIPLIED_BASE: on a player base of 4.0, 0.05 adds 0.2. This
            // changes the attribute and is separate from this enum's speed field.
            case MITHRIL_SWORD -> List.of(new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new HeldStat(() -> Attributes.ARMOR, 1, AttributeModifier.Operation.ADD_VALUE));
            case GILDED_TROLL_MACE -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.8, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case KHAJIIT_STAFF -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.20, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 40, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MANA_REGEN, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case CLEMENTINE_STILETTO -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ARCHANGEL_FLAME_SWORD, DOMINION_TRIDENT, DOOM_WAR_SCYTHE -> List.of();
            case IMP_PITCHFORK -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case WRATH_CLAWS -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GREED_WAR_SCYTHE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.75, AttributeModifier.Operation.ADD_VALUE));
            case OBSERVATION_SCEPTER -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.10, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case ELVEN_DAGGER -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case PURIFYING_LANCE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE));
            case GOD_SLAYING_BLADE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.25, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GINNUNGAGAP_AXE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case BLOOD_DRINKER -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case KATANA -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case RAZOR_TAIL_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case SHASURYU_GREATSWORD -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case IJANIYA_DAGGER -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case PLATINUM_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE));
            case PLATINUM_HAMMER -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.6, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case PLATINUM_SWORD -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.75, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case PLATINUM_KATANA -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FROST_GIANT_CLUB -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.7, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case CROSIER -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MANA_REGEN, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.ARMOR, 2, AttributeModifier.Operation.ADD_VALUE));
            case NARBERAL_SCEPTER -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.30, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 80, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case INSECT_SWORD -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case RE_ESTIZE_SWORD, BAHARUTH_SWORD, ARGLAND_GLAIVE -> List.of();
            case RE_ESTIZE_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // FLUDER_STAFF has four held stats, more than any other weapon, and is the only entry
            // that touches COOLDOWN_REDUCTION.
            case FLUDER_STAFF -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.30, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MAX_MANA, 80, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.COOLDOWN_REDUCTION, 0.10, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case ADAMANTITE_BROADSWORD -> List.of(new HeldStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // LEINAS_SPEAR is the only SPEAR-styled entry whose movement-speed modifier is
            // positive; the others have a penalty or none.
            case LEINAS_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case NIMBLE_LONGSWORD -> List.of(new HeldStat(() -> Attributes.MOVEMENT_SPEED, 0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // BLACK_SCRIPTURE_SPEAR is the only entry that uses PHYSICAL_POWER.
            case BLACK_SCRIPTURE_SPEAR -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.PHYSICAL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE));
            case CHARONS_GUIDANCE -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.5, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> com.zalvoro.registry.ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new HeldStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case HOLY_KINGDOM_SWORD -> List.of(new HeldStat(() -> Attributes.ARMOR, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case CHITIN_SICKLE -> List.of(new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FROST_KATANA -> List.of(new HeldStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // FROST_WAKIZASHI is the only entry that uses DODGE_CHANCE, adding 0.03 as a flat
            // amount.
            case FROST_WAKIZASHI -> List.of(new HeldStat(() -> com.zalvoro.registry.ModAttributes.DODGE_CHANCE, 0.03, AttributeModifier.Operation.ADD_VALUE));
            case FROST_NODACHI -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE));
            // FROST_NAGINATA gains reach like the other HALBERD-styled entries, ROYAL_HALBERD at
            // 1.5 and GLYPH_GLAIVE at 1.0.
            case FROST_NAGINATA -> List.of(new HeldStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
        };
    }
}
