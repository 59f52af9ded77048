/*
 * Defines the fixed set of passive traits an armor piece can roll and, for each, an optional
 * single attribute modification plus the translation keys for its name and tooltip text. stat()
 * maps a constant to a newly built Stat record that holds an attribute supplier, an amount and a
 * vanilla AttributeModifier operation; a constant with no case there gets null. key() lowercases
 * the constant's name, and displayName() and description() build translatable components from that
 * key, so each constant name is also part of a language-file key. The enum has no fields of its
 * own, so its methods depend only on which constant they are called on and need no set order of
 * calls.
 */
package com.zalvoro.item.gear;

import com.zalvoro.registry.ModAttributes;

import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Passive abilities a specific armor piece can roll.
 */
public enum PieceTrait {
    /**
     * Declaration order sets ordinal() and the order of values(). Constants with no case in stat()
     * are listed among the others, so a loop over values() meets them too and must handle a null
     * stat. In this row only SWIFT_CASTING has a stat; ARCANE_SIGHT, MANA_WARD and FEATHER_STEP
     * fall to the default branch.
     */
    ARCANE_SIGHT, MANA_WARD, SWIFT_CASTING, FEATHER_STEP,
    /**
     * Only UNSTOPPABLE in this row has a stat() case; DREAD_AURA, IRON_REPRISAL and IRON_STRIDE
     * return null.
     */
    DREAD_AURA, IRON_REPRISAL, UNSTOPPABLE, IRON_STRIDE,
    /**
     * All four constants in this row fall to the default branch of stat(), so none of them grants
     * an attribute through that method.
     */
    PURE_MIND, BLESSED_HEALING, RIGHTEOUS_WARD, ANGEL_STEP,
    /**
     * PREDATOR_EYE and EVASION return null from stat(), while SILENT_STEPS and SOFT_LANDING have
     * stats.
     */
    PREDATOR_EYE, EVASION, SILENT_STEPS, SOFT_LANDING,
    /**
     * TOXIN_WARD is the only constant in this row without a stat() case.
     */
    DEEP_BREATH, TOXIN_WARD, SWAMP_SWIMMER, MUD_WALKER,
    /**
     * WAR_CRY and BONE_SPIKES return null from stat(); CLIMBER and HUNTER_PACE have stats.
     */
    WAR_CRY, BONE_SPIKES, CLIMBER, HUNTER_PACE,
    /**
     * Only DISCIPLINE in this row has a stat; SENTINEL_EYE, OATH_GUARD and BANNER_MARCH return
     * null.
     */
    SENTINEL_EYE, OATH_GUARD, DISCIPLINE, BANNER_MARCH,
    /**
     * KEEN_EARS returns null from stat(); the other three in this row have stats.
     */
    KEEN_EARS, SCRAP_PLATING, SKITTER, LIGHT_FEET,
    /**
     * All four constants in this row return null from stat().
     */
    GRAVE_SIGHT, SOUL_HARVEST, BONE_WARD, CRYPT_WALK,
    /**
     * HOLLOW_GAZE and DEATH_PACT return null from stat(); GRAVE_STRIDE and SOUL_TREAD have stats.
     */
    HOLLOW_GAZE, DEATH_PACT, GRAVE_STRIDE, SOUL_TREAD,
    /**
     * STEADFAST and STONEHEART return null from stat(); RUNIC_GREAVES and IRONSHOD have stats.
     */
    STEADFAST, STONEHEART, RUNIC_GREAVES, IRONSHOD,
    /**
     * LANTERN_HELM is the only constant in this row without a stat() case.
     */
    LANTERN_HELM, SURE_GRIP, KNEE_PADS, CAVE_STRIDER,
    /**
     * DRAGON_CROWN is the only constant in this row without a stat() case.
     */
    DRAGON_CROWN, DRAGON_HEART, DRAGON_STRIDE, ICE_TREAD,
    /**
     * From this row to the end almost every constant has a stat() case. The exceptions, which
     * return null, are SWORDSMAN_HEADBAND, SQUIRE_HOOD, MATADOR_HAT, MONK_HEADBAND, POWDERED_WIG,
     * LAUREL_WREATH, FLUDER_HOOD, SCRIPTURE_MASK and RIPPER_COLLAR.
     */
    WAR_VISOR, RIB_HARNESS, BLADE_DANCE, CHARNEL_STEP,
    SCALE_COIF, SCALE_HAUBERK, SCALE_SKIRT, SCALE_SABATONS,
    ARROW_VISOR, BULWARK_CUIRASS, BULWARK_TASSETS, BULWARK_GREAVES,
    PADDED_HOOD, QUILTED_COAT, PADDED_TROUSERS, FELT_BOOTS,
    WARD_HOOD, WARD_MANTLE, WARD_SKIRT, WARD_SLIPPERS,
    BLANK_VISAGE, TITAN_CUIRASS, IRON_FAULDS, MARCHING_SABATONS,
    BOAR_HELM, HORDE_HARNESS, TUSK_GREAVES, STOMP_BOOTS,
    NACRE_CIRCLET, NACRE_MANTLE, MIRE_SASH, PEARL_ANKLETS,
    MANE_HOOD, FROST_MANTLE, CLIMBER_WRAPS, GRIP_FEET,
    QUILL_HELM, QUILL_CUIRASS, QUILL_TASSETS, BURROW_BOOTS,
    CREST_HELM, FANG_HARNESS, WIND_KILT, TALON_WRAPS,
    GLYPH_CROWN, GLYPH_CARAPACE, GLYPH_SKIRT, GLYPH_TREADS,
    SCALE_HOOD, VENOM_HARNESS, SLITHER_KILT, SAND_WRAPS,
    GILDED_VISOR, REINFORCED_HIDE, GILDED_TASSETS, CHAMPION_STRIDE,
    CULT_HOOD, SKULL_CHAIN, CULTIST_SASH, GRAVE_SANDALS,
    TROPHY_CIRCLET, TROPHY_PLATES, TROPHY_TASSETS, SWIFT_GREAVES,
    CHITIN_CREST, CHITIN_CARAPACE, CHITIN_TASSETS, CHITIN_GREAVES,
    DRAGONSCALE_HORNS, DRAGONSCALE_HIDE, DRAGONSCALE_TASSETS, DRAGONSCALE_TREADS,
    HALO_HELM, FLAME_WINGS, CELESTIAL_TASSETS, CELESTIAL_GREAVES,
    DOOM_CROWN, DOOM_CUIRASS, DOOM_TASSETS, DOOM_SABATONS,
    WATCH_HELM, WATCH_CUIRASS, WATCH_TASSETS, WATCH_GREAVES,
    LEAF_CREST, LEAF_MANTLE, LEAF_TASSETS, WIND_STRIDE,
    MYTHRIL_CIRCLET, MYTHRIL_CUIRASS, MYTHRIL_TASSETS, MYTHRIL_GREAVES,
    GUARDIAN_HELM, GUARDIAN_CUIRASS, GUARDIAN_TASSETS, GUARDIAN_SABATONS,
    BONE_CREST, HOLLOW_RIBS, FEATHER_TASSETS, SWIFT_TALONS,
    WILD_FANGS, HIDE_MANTLE, STUDDED_BELT, TRACKER_WRAPS,
    SHINOBI_HOOD, FISHNET_VEST, SILENT_SASH, SOFT_SOLES,
    SPIKED_HELM, BRUTE_CUIRASS, STEEL_TASSETS, IRON_TREAD,
    THORN_DIADEM, SNOW_CUIRASS, BLESSED_TASSETS, PILGRIM_GREAVES,
    /**
     * SWORDSMAN_HEADBAND has no stat() case, so it is the only constant in this row that returns
     * null.
     */
    SWORDSMAN_HEADBAND, SWORDSMAN_HARNESS, STRAPPED_TROUSERS, LACED_BOOTS,
    PLATINUM_HORNS, DRAGON_MANTLE, PLATINUM_TASSETS, CLAWED_SABATONS,
    SUIT_VISOR, SUIT_FRAME, SUIT_THRUSTERS, SUIT_GREAVES,
    /**
     * SQUIRE_HOOD has no stat() case; the other three SQUIRE constants do.
     */
    SQUIRE_HOOD, SQUIRE_TUNIC, SQUIRE_TROUSERS, SQUIRE_BOOTS,
    MAID_HEADDRESS, MAID_DRESS, MAID_PETTICOAT, MAID_SHOES,
    BAFOLK_HORNS, BAFOLK_PLATES, BAFOLK_TASSETS, BAFOLK_HOOVES,
    UNDYING_HOOD, UNDYING_ROBE, UNDYING_SKIRT, UNDYING_SHOES,
    WAR_HELM, WAR_PLATES, WAR_TASSETS, WAR_GREAVES,
    DANCER_ROSE, DANCER_DRESS, DANCER_PETTICOAT, DANCER_HEELS,
    /**
     * MATADOR_HAT has no stat() case. MOVE_PLUS in this row does, with the largest movement-speed
     * value in the table, 0.06, which it shares with SWIFT_BOOTS and WIND_SABATONS.
     */
    MATADOR_HAT, MATADOR_JACKET, MATADOR_TROUSERS, MOVE_PLUS,
    STOP_LANCE_HOOD, FELINE_MAIL, FELINE_COAT, FELINE_BOOTS,
    MONK_HEADBAND, MONK_VEST, BLACK_BELT, SWIFT_BOOTS,
    LEATHER_CAP, STRAPPED_CUIRASS, FIELD_TROUSERS, MARCHING_BOOTS,
    IMPERIAL_VISOR, IMPERIAL_PAULDRONS, IMPERIAL_TASSETS, IMPERIAL_GREAVES,
    /**
     * POWDERED_WIG has no stat() case; COURT_COAT shares a combined case label with SENATOR_TOGA.
     */
    POWDERED_WIG, COURT_COAT, COURT_BREECHES, COURT_SHOES,
    /**
     * LAUREL_WREATH has no stat() case; SENATOR_TOGA and SENATOR_SANDALS are handled in combined
     * case labels with the COURT constants.
     */
    LAUREL_WREATH, SENATOR_TOGA, SENATOR_TUNIC, SENATOR_SANDALS,
    COUNCIL_COIF, COUNCIL_SCALES, COUNCIL_TASSETS, COUNCIL_BOOTS,
    /**
     * FLUDER_HOOD has no stat() case, while FLUDER_ROBES has the largest mana amount in the table.
     */
    FLUDER_HOOD, FLUDER_ROBES, FLUDER_TUNIC, FLUDER_SHOES,
    KNIGHTS_CIRCLET, KNIGHTS_CUIRASS, KNIGHTS_TASSETS, KNIGHTS_GREAVES,
    /**
     * SCRIPTURE_MASK has no stat() case; the other SCRIPTURE constants have some of the table's
     * largest amounts.
     */
    SCRIPTURE_MASK, SCRIPTURE_CUIRASS, SCRIPTURE_TASSETS, SCRIPTURE_SABATONS,
    WIND_HELM, WIND_CUIRASS, WIND_TASSETS, WIND_SABATONS,
    PALADIN_SALLET, PALADIN_CUIRASS, PALADIN_TASSETS, PALADIN_SABATONS,
    SILK_VEIL, SILK_WRAPS, SILK_SASH, SILK_STEPS,
    CORPSE_HEADWRAP, CORPSE_WRAPS, CORPSE_BELT, CORPSE_ANKLETS,
    /**
     * RIPPER_COLLAR has no stat() case; the other three RIPPER constants do.
     */
    RIPPER_COLLAR, RIPPER_BODYSUIT, RIPPER_STRAPS, RIPPER_PLATFORMS,
    SAMURAI_KABUTO, SAMURAI_DO, SAMURAI_HAIDATE, SAMURAI_SUNEATE,
    /**
     * The semicolon ends the constant list. A constant added here compiles without any stat() case
     * because the switch has a default branch, and it then silently gets null from stat().
     */
    HANZO_HOOD, HANZO_JACKET, HANZO_HAKAMA, HANZO_TABI;

    /** A single attribute modification this trait grants. */
    public record Stat(Supplier<Holder<Attribute>> attribute,
                       double amount,
                       AttributeModifier.Operation op) {}

    /** The concrete stat effect this trait grants, or null for traits without one. */
    @Nullable
    public Stat stat() {
        // Each call builds a new Stat, and the attribute is wrapped in a Supplier, so a static
        // field such as ModAttributes.COOLDOWN_REDUCTION is read only when the caller invokes
        // get(), not while this switch runs. How the amount applies depends on the operation. With
        // ADD_VALUE it is added to the attribute's value. With ADD_MULTIPLIED_BASE it is
        // multiplied by the attribute's base value and the product is added.
        return switch (this) {
            // Entries from ModAttributes are added flat with ADD_VALUE. COOLDOWN_REDUCTION gets
            // 0.10 here and 0.03 from WARD_SKIRT, GLYPH_SKIRT and CULTIST_SASH; two of those
            // pieces together add 0.10 + 0.03 = 0.13.
            case SWIFT_CASTING -> new Stat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.10, Operation.ADD_VALUE);
            // Vanilla's knockback resistance is limited to the range 0 to 1. Stacking this 0.15
            // with pieces such as DRAGON_STRIDE (0.15) and SCRIPTURE_TASSETS (0.15) sums to 0.45,
            // and any total above 1.0 gives no further effect.
            case UNSTOPPABLE -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, Operation.ADD_VALUE);
            // Because the operation is ADD_MULTIPLIED_BASE, 0.30 is a fraction of the base and not
            // an absolute speed. With vanilla's sneaking speed base of 0.3, this adds 0.3 × 0.30 =
            // 0.09, for a result of 0.39.
            case SILENT_STEPS -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.30, Operation.ADD_MULTIPLIED_BASE);
            // Safe fall distance is measured in blocks. With the vanilla base of 3.0, adding 4.0
            // lets the wearer fall 7 blocks before taking fall damage.
            case SOFT_LANDING -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 4.0, Operation.ADD_VALUE);
            // OXYGEN_BONUS is added flat, so this 3.0 goes straight onto the attribute's base
            // value.
            case DEEP_BREATH -> new Stat(() -> Attributes.OXYGEN_BONUS, 3.0, Operation.ADD_VALUE);
            // Water movement efficiency is limited to 0 to 1 in vanilla. This 0.33 plus
            // MIRE_SASH's 0.2 gives 0.53, which stays inside the range.
            case SWAMP_SWIMMER -> new Stat(() -> Attributes.WATER_MOVEMENT_EFFICIENCY, 0.33, Operation.ADD_VALUE);
            // MUD_WALKER and SOUL_TREAD both add 0.50 to movement efficiency. Worn together they
            // reach 1.0, the top of vanilla's range for this attribute.
            case MUD_WALKER -> new Stat(() -> Attributes.MOVEMENT_EFFICIENCY, 0.50, Operation.ADD_VALUE);
            // Step height is added in blocks. The player's vanilla base of 0.6 plus 0.5 gives 1.1,
            // which is enough to step up a full block without jumping.
            case CLIMBER -> new Stat(() -> Attributes.STEP_HEIGHT, 0.5, Operation.ADD_VALUE);
            // ADD_MULTIPLIED_BASE modifiers on the same attribute are summed before being scaled
            // by the base. With HUNTER_PACE (0.05) and SKITTER (0.04) and the player's
            // movement-speed base of 0.1, the gain is 0.1 × 0.09 = 0.009, for 0.109.
            case HUNTER_PACE -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            // DISCIPLINE, GRAVE_STRIDE, RUNIC_GREAVES and several other constants share this exact
            // Stat shape. The table has no shared constant for it, so a change to one of them does
            // not affect the others.
            case DISCIPLINE -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            // Armor toughness is added flat, in the same units as vanilla armor toughness. Compare
            // IRONSHOD and SCALE_COIF below, which give half as much.
            case SCRAP_PLATING -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case SKITTER -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.04, Operation.ADD_MULTIPLIED_BASE);
            case LIGHT_FEET -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case GRAVE_STRIDE -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case SOUL_TREAD -> new Stat(() -> Attributes.MOVEMENT_EFFICIENCY, 0.50, Operation.ADD_VALUE);
            case RUNIC_GREAVES -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case IRONSHOD -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 0.5, Operation.ADD_VALUE);
            // Mining efficiency is added flat to the attribute, so this 2.0 does not depend on the
            // base value the way the ADD_MULTIPLIED_BASE entries do.
            case SURE_GRIP -> new Stat(() -> Attributes.MINING_EFFICIENCY, 2.0, Operation.ADD_VALUE);
            case KNEE_PADS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case CAVE_STRIDER -> new Stat(() -> Attributes.STEP_HEIGHT, 0.5, Operation.ADD_VALUE);
            // Max health counts half-hearts. The player's base of 20 plus 4.0 gives 24, which is
            // two extra hearts.
            case DRAGON_HEART -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case DRAGON_STRIDE -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, Operation.ADD_VALUE);
            case ICE_TREAD -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 4.0, Operation.ADD_VALUE);
            // Attack speed uses ADD_MULTIPLIED_BASE. With the player's vanilla base of 4.0, 0.05
            // adds 0.2 attacks per second, for 4.2.
            case WAR_VISOR -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case RIB_HARNESS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case BLADE_DANCE -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.04, Operation.ADD_MULTIPLIED_BASE);
            case CHARNEL_STEP -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, Operation.ADD_VALUE);
            case SCALE_COIF -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 0.5, Operation.ADD_VALUE);
            case SCALE_HAUBERK -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case SCALE_SKIRT -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case SCALE_SABATONS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case ARROW_VISOR -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case BULWARK_CUIRASS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case BULWARK_TASSETS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case BULWARK_GREAVES -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case PADDED_HOOD -> new Stat(() -> Attributes.MAX_HEALTH, 1.0, Operation.ADD_VALUE);
            case QUILTED_COAT -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case PADDED_TROUSERS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case FELT_BOOTS -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.15, Operation.ADD_MULTIPLIED_BASE);
            // MAX_MANA amounts in this table range from 10.0 (COURT_COAT, SENATOR_TOGA) to 60.0
            // (FLUDER_ROBES). All of them are added flat with ADD_VALUE.
            case WARD_HOOD -> new Stat(() -> ModAttributes.MAX_MANA, 20.0, Operation.ADD_VALUE);
            // MANA_REGEN is added flat. Its amounts in this table run from 0.25 to 0.5.
            case WARD_MANTLE -> new Stat(() -> ModAttributes.MANA_REGEN, 0.3, Operation.ADD_VALUE);
            case WARD_SKIRT -> new Stat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.03, Operation.ADD_VALUE);
            case WARD_SLIPPERS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case BLANK_VISAGE -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case TITAN_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case IRON_FAULDS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case MARCHING_SABATONS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case BOAR_HELM -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 0.5, Operation.ADD_VALUE);
            case HORDE_HARNESS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case TUSK_GREAVES -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case STOMP_BOOTS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case NACRE_CIRCLET -> new Stat(() -> ModAttributes.MAX_MANA, 15.0, Operation.ADD_VALUE);
            case NACRE_MANTLE -> new Stat(() -> ModAttributes.MANA_REGEN, 0.3, Operation.ADD_VALUE);
            case MIRE_SASH -> new Stat(() -> Attributes.WATER_MOVEMENT_EFFICIENCY, 0.2, Operation.ADD_VALUE);
            case PEARL_ANKLETS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case MANE_HOOD -> new Stat(() -> Attributes.MAX_HEALTH, 1.0, Operation.ADD_VALUE);
            case FROST_MANTLE -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case CLIMBER_WRAPS -> new Stat(() -> Attributes.STEP_HEIGHT, 0.5, Operation.ADD_VALUE);
            case GRIP_FEET -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, Operation.ADD_VALUE);
            case QUILL_HELM -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case QUILL_CUIRASS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case QUILL_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case BURROW_BOOTS -> new Stat(() -> Attributes.MOVEMENT_EFFICIENCY, 0.3, Operation.ADD_VALUE);
            case CREST_HELM -> new Stat(() -> Attributes.ATTACK_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            // Attack damage is added flat in half-hearts. The player's vanilla base of 1.0 plus
            // 0.5 gives 1.5 before the held weapon's own modifiers are counted.
            case FANG_HARNESS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case WIND_KILT -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case TALON_WRAPS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, Operation.ADD_VALUE);
            case GLYPH_CROWN -> new Stat(() -> ModAttributes.MAX_MANA, 20.0, Operation.ADD_VALUE);
            case GLYPH_CARAPACE -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case GLYPH_SKIRT -> new Stat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.03, Operation.ADD_VALUE);
            case GLYPH_TREADS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case SCALE_HOOD -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.15, Operation.ADD_MULTIPLIED_BASE);
            case VENOM_HARNESS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case SLITHER_KILT -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case SAND_WRAPS -> new Stat(() -> Attributes.MOVEMENT_EFFICIENCY, 0.3, Operation.ADD_VALUE);
            case GILDED_VISOR -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case REINFORCED_HIDE -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case GILDED_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            // Attack knockback is added flat with ADD_VALUE. Only CHAMPION_STRIDE (0.25) and
            // SPIKED_HELM (0.20) use it.
            case CHAMPION_STRIDE -> new Stat(() -> Attributes.ATTACK_KNOCKBACK, 0.25, Operation.ADD_VALUE);
            case CULT_HOOD -> new Stat(() -> ModAttributes.MAX_MANA, 25.0, Operation.ADD_VALUE);
            // SPELL_POWER is added flat. It appears only here with 0.05 and on LEAF_CREST with
            // 0.03.
            case SKULL_CHAIN -> new Stat(() -> ModAttributes.SPELL_POWER, 0.05, Operation.ADD_VALUE);
            case CULTIST_SASH -> new Stat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.03, Operation.ADD_VALUE);
            case GRAVE_SANDALS -> new Stat(() -> ModAttributes.MANA_REGEN, 0.25, Operation.ADD_VALUE);
            case TROPHY_CIRCLET -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case TROPHY_PLATES -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case TROPHY_TASSETS -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case SWIFT_GREAVES -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.04, Operation.ADD_MULTIPLIED_BASE);
            case CHITIN_CREST -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case CHITIN_CARAPACE -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case CHITIN_TASSETS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case CHITIN_GREAVES -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case DRAGONSCALE_HORNS -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case DRAGONSCALE_HIDE -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case DRAGONSCALE_TASSETS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            // This is the only negative amount in the table. ADD_MULTIPLIED_BASE with -0.25
            // removes a quarter of the base, so a base of 1.0 becomes 0.75.
            case DRAGONSCALE_TREADS -> new Stat(() -> Attributes.BURNING_TIME, -0.25, Operation.ADD_MULTIPLIED_BASE);
            case HALO_HELM -> new Stat(() -> ModAttributes.MAX_MANA, 15.0, Operation.ADD_VALUE);
            case FLAME_WINGS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case CELESTIAL_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case CELESTIAL_GREAVES -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, Operation.ADD_VALUE);
            case DOOM_CROWN -> new Stat(() -> Attributes.ATTACK_DAMAGE, 1.0, Operation.ADD_VALUE);
            case DOOM_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case DOOM_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case DOOM_SABATONS -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case WATCH_HELM -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case WATCH_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case WATCH_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case WATCH_GREAVES -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case LEAF_CREST -> new Stat(() -> ModAttributes.SPELL_POWER, 0.03, Operation.ADD_VALUE);
            case LEAF_MANTLE -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case LEAF_TASSETS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case WIND_STRIDE -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case MYTHRIL_CIRCLET -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case MYTHRIL_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case MYTHRIL_TASSETS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case MYTHRIL_GREAVES -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case GUARDIAN_HELM -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case GUARDIAN_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case GUARDIAN_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case GUARDIAN_SABATONS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case BONE_CREST -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case HOLLOW_RIBS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case FEATHER_TASSETS -> new Stat(() -> Attributes.STEP_HEIGHT, 0.5, Operation.ADD_VALUE);
            case SWIFT_TALONS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case WILD_FANGS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case HIDE_MANTLE -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case STUDDED_BELT -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case TRACKER_WRAPS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            // DODGE_CHANCE amounts run from 0.02 (HANZO_HOOD) to 0.05 (WIND_TASSETS). They are
            // added flat, so three 0.03 pieces sum to 0.09.
            case SHINOBI_HOOD -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case FISHNET_VEST -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case SILENT_SASH -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case SOFT_SOLES -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case SPIKED_HELM -> new Stat(() -> Attributes.ATTACK_KNOCKBACK, 0.20, Operation.ADD_VALUE);
            case BRUTE_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case STEEL_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case IRON_TREAD -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case THORN_DIADEM -> new Stat(() -> ModAttributes.MAX_MANA, 20.0, Operation.ADD_VALUE);
            case SNOW_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            // MAGIC_RESISTANCE is added flat with 0.05 here and on UNDYING_HOOD, and 0.10 on
            // WIND_HELM.
            case BLESSED_TASSETS -> new Stat(() -> ModAttributes.MAGIC_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case PILGRIM_GREAVES -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case SWORDSMAN_HARNESS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case STRAPPED_TROUSERS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case LACED_BOOTS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case PLATINUM_HORNS -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case DRAGON_MANTLE -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case PLATINUM_TASSETS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case CLAWED_SABATONS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case SUIT_VISOR -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case SUIT_FRAME -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case SUIT_THRUSTERS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case SUIT_GREAVES -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 4.0, Operation.ADD_VALUE);
            // PHYSICAL_POWER is used only by SQUIRE_TUNIC in this table.
            case SQUIRE_TUNIC -> new Stat(() -> ModAttributes.PHYSICAL_POWER, 0.05, Operation.ADD_VALUE);
            case SQUIRE_TROUSERS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case SQUIRE_BOOTS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            // STATUS_RESISTANCE is added flat with 0.05 on most pieces that have it.
            // KNIGHTS_CIRCLET gives 0.10.
            case MAID_HEADDRESS -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case MAID_DRESS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case MAID_PETTICOAT -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case MAID_SHOES -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.15, Operation.ADD_MULTIPLIED_BASE);
            case BAFOLK_HORNS -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case BAFOLK_PLATES -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case BAFOLK_TASSETS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case BAFOLK_HOOVES -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case UNDYING_HOOD -> new Stat(() -> ModAttributes.MAGIC_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case UNDYING_ROBE -> new Stat(() -> ModAttributes.MAX_MANA, 20.0, Operation.ADD_VALUE);
            case UNDYING_SKIRT -> new Stat(() -> ModAttributes.MANA_REGEN, 0.3, Operation.ADD_VALUE);
            case UNDYING_SHOES -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case WAR_HELM -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case WAR_PLATES -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case WAR_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case WAR_GREAVES -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case DANCER_ROSE -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case DANCER_DRESS -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case DANCER_PETTICOAT -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 2.0, Operation.ADD_VALUE);
            case DANCER_HEELS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case MATADOR_JACKET -> new Stat(() -> Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_VALUE);
            case MATADOR_TROUSERS -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case MOVE_PLUS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.06, Operation.ADD_MULTIPLIED_BASE);
            // PHYSICAL_RESISTANCE is used only by STOP_LANCE_HOOD in this table.
            case STOP_LANCE_HOOD -> new Stat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case FELINE_MAIL -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case FELINE_COAT -> new Stat(() -> ModAttributes.MAX_MANA, 15.0, Operation.ADD_VALUE);
            case FELINE_BOOTS -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.15, Operation.ADD_MULTIPLIED_BASE);
            case MONK_VEST -> new Stat(() -> Attributes.MAX_HEALTH, 3.0, Operation.ADD_VALUE);
            case BLACK_BELT -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case SWIFT_BOOTS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.06, Operation.ADD_MULTIPLIED_BASE);
            case LEATHER_CAP -> new Stat(() -> Attributes.ARMOR, 0.5, Operation.ADD_VALUE);
            case STRAPPED_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 1.0, Operation.ADD_VALUE);
            case FIELD_TROUSERS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case MARCHING_BOOTS -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 1.0, Operation.ADD_VALUE);
            case IMPERIAL_VISOR -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case IMPERIAL_PAULDRONS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case IMPERIAL_TASSETS -> new Stat(() -> Attributes.MAX_HEALTH, 1.0, Operation.ADD_VALUE);
            case IMPERIAL_GREAVES -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 0.5, Operation.ADD_VALUE);
            // A case with two labels gives both constants the same attribute, amount and
            // operation. Changing this line changes COURT_COAT and SENATOR_TOGA together; to give
            // them different values, split the labels into separate cases.
            case COURT_COAT, SENATOR_TOGA -> new Stat(() -> ModAttributes.MAX_MANA, 10.0, Operation.ADD_VALUE);
            // COURT_BREECHES and SENATOR_SANDALS share this case, so both give the same 0.02
            // multiplied-base movement speed.
            case COURT_BREECHES, SENATOR_SANDALS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.02, Operation.ADD_MULTIPLIED_BASE);
            case COURT_SHOES -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.10, Operation.ADD_MULTIPLIED_BASE);
            case SENATOR_TUNIC -> new Stat(() -> ModAttributes.MANA_REGEN, 0.25, Operation.ADD_VALUE);
            case COUNCIL_COIF -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case COUNCIL_SCALES -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case COUNCIL_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case COUNCIL_BOOTS -> new Stat(() -> Attributes.STEP_HEIGHT, 0.5, Operation.ADD_VALUE);
            // FLUDER_ROBES gives 60.0 mana, the largest MAX_MANA amount in the table and three
            // times the common 20.0.
            case FLUDER_ROBES -> new Stat(() -> ModAttributes.MAX_MANA, 60.0, Operation.ADD_VALUE);
            case FLUDER_TUNIC -> new Stat(() -> ModAttributes.MANA_REGEN, 0.5, Operation.ADD_VALUE);
            case FLUDER_SHOES -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case KNIGHTS_CIRCLET -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case KNIGHTS_CUIRASS -> new Stat(() -> Attributes.ATTACK_DAMAGE, 1.0, Operation.ADD_VALUE);
            case KNIGHTS_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case KNIGHTS_GREAVES -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            // SCRIPTURE_CUIRASS and WIND_CUIRASS give 8.0 max health, the largest in the table.
            // The player's base of 20 plus 8.0 gives 28, which is four extra hearts.
            case SCRIPTURE_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 8.0, Operation.ADD_VALUE);
            case SCRIPTURE_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, Operation.ADD_VALUE);
            // SCRIPTURE_SABATONS gives 2.0 armor toughness, the largest toughness amount here,
            // twice the usual 1.0.
            case SCRIPTURE_SABATONS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, Operation.ADD_VALUE);
            case WIND_HELM -> new Stat(() -> ModAttributes.MAGIC_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case WIND_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 8.0, Operation.ADD_VALUE);
            case WIND_TASSETS -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.05, Operation.ADD_VALUE);
            case WIND_SABATONS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.06, Operation.ADD_MULTIPLIED_BASE);
            case PALADIN_SALLET -> new Stat(() -> Attributes.ARMOR, 1.0, Operation.ADD_VALUE);
            case PALADIN_CUIRASS -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case PALADIN_TASSETS -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case PALADIN_SABATONS -> new Stat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, Operation.ADD_VALUE);
            case SILK_VEIL -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case SILK_WRAPS -> new Stat(() -> Attributes.MAX_HEALTH, 2.0, Operation.ADD_VALUE);
            case SILK_SASH -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case SILK_STEPS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.03, Operation.ADD_MULTIPLIED_BASE);
            case CORPSE_HEADWRAP -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case CORPSE_WRAPS -> new Stat(() -> Attributes.MAX_HEALTH, 3.0, Operation.ADD_VALUE);
            case CORPSE_BELT -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.10, Operation.ADD_VALUE);
            case CORPSE_ANKLETS -> new Stat(() -> Attributes.MOVEMENT_SPEED, 0.04, Operation.ADD_MULTIPLIED_BASE);
            case RIPPER_BODYSUIT -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.03, Operation.ADD_VALUE);
            case RIPPER_STRAPS -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case RIPPER_PLATFORMS -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.20, Operation.ADD_MULTIPLIED_BASE);
            case SAMURAI_KABUTO -> new Stat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case SAMURAI_DO -> new Stat(() -> Attributes.MAX_HEALTH, 4.0, Operation.ADD_VALUE);
            case SAMURAI_HAIDATE -> new Stat(() -> Attributes.ATTACK_DAMAGE, 1.0, Operation.ADD_VALUE);
            case SAMURAI_SUNEATE -> new Stat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, Operation.ADD_VALUE);
            case HANZO_HOOD -> new Stat(() -> ModAttributes.DODGE_CHANCE, 0.02, Operation.ADD_VALUE);
            case HANZO_JACKET -> new Stat(() -> Attributes.ATTACK_SPEED, 0.05, Operation.ADD_MULTIPLIED_BASE);
            case HANZO_HAKAMA -> new Stat(() -> Attributes.SNEAKING_SPEED, 0.25, Operation.ADD_MULTIPLIED_BASE);
            case HANZO_TABI -> new Stat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, Operation.ADD_VALUE);
            // Any constant not named in a case reaches this branch, including every stat-less
            // constant and any new one, so callers must check for null before reading the
            // attribute, amount or operation.
            default -> null;
        };
    }

    /** datagen/translation key fragment: TRACKER_WRAPS -> "tracker_wraps". */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Translation key is "trait.zalvoro." plus key(), e.g. TRACKER_WRAPS gives
     * "trait.zalvoro.tracker_wraps". Renaming a constant changes this key, so the language
     * files must be updated to match or the raw key shows in game.
     */
    public Component displayName() {
        // Component.translatable keeps the key and resolves it against the active language when
        // the text is rendered. This method only builds the component on each call and does not
        // look up or cache the text itself.
        return Component.translatable("trait.zalvoro." + key());
    }

    /**
     * Same key as displayName with ".desc" appended, e.g. "trait.zalvoro.tracker_wraps.desc";
     * every constant needs both entries in the language files, including those with no stat.
     */
    public Component description() {
        // This method uses the same key() prefix as displayName, so the two keys always stay
        // paired for a constant. Like displayName, it builds a new untranslated component on each
        // call, and the text is looked up only when the component is rendered.
        return Component.translatable("trait.zalvoro." + key() + ".desc");
    }
}
