/*
 * Defines a fixed catalogue of armor sets as enum constants, each holding a string id, a level,
 * per-slot defense points, toughness, knockback resistance and two line counts, all set once by
 * the constructor when the class loads. Per-piece and full-set attribute modifiers are not kept in
 * fields. Exhaustive switch expressions build them on each call and return fresh unmodifiable
 * lists of PieceStat records, whose attributes are supplied lazily. Piece count and required
 * pieces both come from the helmet check, and requiredPieces also consults the wearer's body
 * through VermianBody. Piece traits are looked up in PieceTrait by position, and tribal tests an
 * ordinal range, so the declaration order of the constants matters. The remaining boolean
 * predicates classify sets by identity and share no state.
 */
package com.zalvoro.item.gear;

import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.VermianBody;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * All armor set archetypes.
 * Each set defines its base defense points by piece,
 * toughness/KB resist values, and its piece and set stats.
 */
public enum ArmorSet {
    /**
     * Arguments follow the constructor order: id, level, the four defense values, toughness,
     * knockback resistance, bonus lines, malus lines. Here that gives id "archmage", level 30,
     * defense 3+8+6+3 = 20 points over a full set, toughness 2 per piece, no knockback resistance,
     * 3 bonus lines and 1 malus line. Toughness is written as an int literal on some rows and a
     * float on others, and both widen to the float parameter.
     */
    ARCHMAGE("archmage", 30, new int[]{3, 8, 6, 3}, 2, 0f,
            3, 1),
    /**
     * The {4, 9, 7, 4} array totals 24 points, against 20 for the common {3, 8, 6, 3}. With
     * ordinal 1, this set's traits take PieceTrait indexes 4 to 7, so its chestplate trait is at 1
     * * 4 + 1 = 5.
     */
    DARK_KNIGHT("dark_knight", 40, new int[]{4, 9, 7, 4}, 3, 0.1f,
            2, 2),
    HOLY("holy", 35, new int[]{3, 8, 6, 3}, 2.5f, 0f,
            2, 2),
    SHADOW("shadow", 25, new int[]{3, 8, 6, 3}, 2, 0f,
            2, 1),
    LIZARD_SCALE("lizard_scale", 15, new int[]{3, 8, 6, 3}, 2, 0f,
            2, 1),
    TRIBAL_BONE("tribal_bone", 20, new int[]{3, 8, 6, 3}, 2, 0.05f,
            2, 1),
    ROYAL_GUARD("royal_guard", 30, new int[]{3, 8, 6, 3}, 2.5f, 0.05f,
            2, 1),
    GOBLIN("goblin", 5, new int[]{3, 8, 6, 3}, 2, 0f,
            1, 1),
    NECROMANCER("necromancer", 30, new int[]{3, 8, 6, 3}, 2, 0f,
            2, 2),
    DEATH_KNIGHT("death_knight", 40, new int[]{4, 9, 7, 4}, 3, 0.1f,
            2, 1),
    DWARVEN_PLATE("dwarven_plate", 25, new int[]{4, 9, 7, 4}, 3, 0.1f,
            2, 1),
    DWARVEN_MINER("dwarven_miner", 15, new int[]{3, 8, 6, 3}, 2, 0f,
            2, 1),
    /**
     * One of the two sets craftOnly returns true for, alongside INSECTOID_CHITIN. Its knockback
     * resistance of 0.2 per piece is stored here, separate from the 0.3 that setStats lists for
     * the full set.
     */
    FROST_DRAGON("frost_dragon", 50, new int[]{4, 10, 8, 4}, 4, 0.2f,
            3, 1),
    DEATH_WARRIOR("death_warrior", 50, new int[]{3, 8, 6, 3}, 2.5f, 0.05f,
            2, 1),
    SCALE_MAIL("scale_mail", 25, new int[]{3, 7, 6, 2}, 1.5f, 0f,
            2, 1),
    BULWARK_PLATE("bulwark_plate", 35, new int[]{4, 9, 7, 3}, 2.5f, 0.1f,
            2, 2),
    GAMBESON("gambeson", 15, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    WARDING_ROBE("warding_robe", 30, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    /**
     * The one set requiredPieces never reduces for a legless wearer, and the only one guildOnly
     * returns true for, so renaming or removing it affects both checks.
     */
    FACELESS_PLATE("faceless_plate", 60, new int[]{4, 9, 7, 4}, 3, 0.15f,
            2, 1),
    /**
     * tribal treats every constant whose ordinal lies from here through OPHIDIAN_HARNESS as
     * tribal, which is seven sets as declared. A constant inserted anywhere in this block becomes
     * tribal without any edit to that method.
     */
    ORC_HORDE("orc_horde", 16, new int[]{3, 7, 6, 2}, 1.5f, 0.05f,
            2, 1),
    VERMIAN_NACRE("vermian_nacre", 14, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    SIMIAN_FUR("simian_fur", 18, new int[]{3, 7, 6, 3}, 1.5f, 0f,
            2, 1),
    FERRAT_QUILLPLATE("ferrat_quillplate", 16, new int[]{3, 8, 6, 3}, 2, 0.05f,
            2, 1),
    PTERIAN_WIND("pterian_wind", 14, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    ELYTRIAN_GLYPH("elytrian_glyph", 22, new int[]{3, 7, 6, 3}, 1.5f, 0f,
            2, 1),
    /**
     * Upper bound of the ordinal range in tribal. Moving this constant above ORC_HORDE would leave
     * that range empty.
     */
    OPHIDIAN_HARNESS("ophidian_harness", 15, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    GILDED_TROLL("gilded_troll", 35, new int[]{4, 9, 7, 4}, 3, 0.15f,
            2, 1),
    KHAJIIT("khajiit", 22, new int[]{2, 6, 5, 2}, 1, 0f,
            3, 1),
    CLEMENTINE("clementine", 30, new int[]{2, 7, 5, 2}, 1.5f, 0f,
            3, 1),
    INSECTOID_CHITIN("insectoid_chitin", 40, new int[]{4, 9, 7, 4}, 3, 0.1f,
            2, 1),
    DRAGON_SCALE("dragon_scale", 26, new int[]{3, 8, 6, 3}, 2, 0.05f,
            2, 1),
    ARCHANGEL("archangel", 25, new int[]{3, 8, 6, 3}, 2, 0.05f,
            2, 2),
    DOOM_LORD("doom_lord", 70, new int[]{4, 10, 8, 4}, 4, 0.2f,
            2, 2),
    OBSERVATION("observation", 38, new int[]{4, 10, 8, 4}, 3, 0.15f,
            2, 2),
    ELVEN("elven", 35, new int[]{4, 9, 7, 4}, 3, 0.05f,
            2, 1),
    /**
     * Rows may pass 0 malus lines, as this one does, while bonusLines is never 0 anywhere in the
     * table.
     */
    MYTHRIL("mythril", 20, new int[]{3, 8, 6, 3}, 2.5f, 0.05f,
            2, 0),
    GUARDIAN("guardian", 35, new int[]{4, 10, 8, 4}, 3.5f, 0.15f,
            2, 1),
    LIGHT_BONE("light_bone", 18, new int[]{3, 7, 6, 3}, 2, 0.05f,
            2, 0),
    WILD_WARRIOR("wild_warrior", 30, new int[]{3, 8, 6, 3}, 2, 0.1f,
            2, 1),
    IJANIYA("ijaniya", 27, new int[]{2, 6, 4, 2}, 1, 0f,
            2, 1),
    GAGARAN_PLATE("gagaran_plate", 29, new int[]{4, 9, 7, 4}, 3.5f, 0.2f,
            2, 1),
    LAKYUS("lakyus", 30, new int[]{3, 8, 6, 3}, 2.5f, 0.1f,
            2, 0),
    /**
     * First of the eight sets hasHelmet excludes, and its defense[0] is 0 to match. The same holds
     * for every helmetless set here, so a new helmetless set needs both the 0 and an entry in
     * hasHelmet.
     */
    BRAIN_LIGHT("brain_light", 30, new int[]{0, 6, 5, 2}, 1.5f, 0f,
            2, 1),
    /**
     * Largest defense array in the table, 5+11+9+5 = 30 points, shared only with WIND_GOD_PLATE.
     * It also has the highest level (90), toughness 5 and knockback resistance 0.3 per piece.
     */
    PLATINUM("platinum", 90, new int[]{5, 11, 9, 5}, 5, 0.3f,
            2, 1),
    POWERED_SUIT("powered_suit", 55, new int[]{4, 10, 8, 4}, 4, 0.2f,
            3, 1),
    SQUIRE("squire", 23, new int[]{0, 5, 4, 2}, 1, 0f,
            2, 1),
    MAID("maid", 50, new int[]{4, 9, 7, 4}, 3, 0.1f,
            2, 0),
    BAFOLK_PLATE("bafolk_plate", 24, new int[]{3, 8, 6, 3}, 2.5f, 0.1f,
            2, 1),
    UNDYING_ROBE("undying_robe", 24, new int[]{2, 5, 4, 2}, 1, 0f,
            2, 0),
    WORLD_WAR("world_war", 27, new int[]{4, 9, 7, 4}, 3, 0.15f,
            2, 1),
    SYLPHIDE("sylphide", 26, new int[]{2, 6, 4, 2}, 1, 0f,
            2, 0),
    MATADOR("matador", 23, new int[]{0, 6, 5, 2}, 1.5f, 0f,
            2, 0),
    FELINE_ELEGANCE("feline_elegance", 25, new int[]{3, 7, 5, 3}, 2, 0.05f,
            2, 0),
    MONK_GARB("monk_garb", 29, new int[]{0, 6, 5, 3}, 2, 0.1f,
            2, 0),
    RE_ESTIZE_SOLDIER("re_estize_soldier", 5, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 0),
    BAHARUTH_KNIGHT("baharuth_knight", 5, new int[]{3, 7, 6, 3}, 2, 0.05f,
            2, 1),
    /**
     * RE_ESTIZE_NOBLE and BAHARUTH_TOGA pass identical arguments and share a single case in both
     * pieceStats and setStats, so they differ only by id and ordinal. Toughness 0 means these
     * pieces grant no toughness of their own.
     */
    RE_ESTIZE_NOBLE("re_estize_noble", 5, new int[]{0, 3, 2, 1}, 0, 0f,
            2, 0),
    BAHARUTH_TOGA("baharuth_toga", 5, new int[]{0, 3, 2, 1}, 0, 0f,
            2, 0),
    ARGLAND_GUARD("argland_guard", 10, new int[]{3, 7, 6, 3}, 2, 0.05f,
            2, 0),
    FLUDER_ROBE("fluder_robe", 41, new int[]{0, 6, 4, 2}, 2, 0f,
            3, 0),
    FOUR_KNIGHTS_PLATE("four_knights_plate", 27, new int[]{3, 8, 6, 3}, 2.5f, 0.1f,
            3, 1),
    BLACK_SCRIPTURE_PLATE("black_scripture_plate", 70, new int[]{4, 10, 8, 4}, 3, 0.2f,
            3, 1),
    /**
     * Same {5, 11, 9, 5} array as PLATINUM but with toughness 3.5 instead of 5, and no malus
     * lines.
     */
    WIND_GOD_PLATE("wind_god_plate", 88, new int[]{5, 11, 9, 5}, 3.5f, 0.2f,
            3, 0),
    HOLY_PALADIN("holy_paladin", 20, new int[]{3, 8, 6, 3}, 2.5f, 0.05f,
            2, 1),
    ARACHNE_SILK("arachne_silk", 22, new int[]{2, 6, 5, 2}, 1, 0f,
            2, 1),
    CORPSE_BANDAGES("corpse_bandages", 40, new int[]{2, 6, 5, 2}, 2, 0.1f,
            2, 0),
    RIPPER_SUIT("ripper_suit", 40, new int[]{0, 7, 5, 3}, 1.5f, 0f,
            2, 1),
    SAMURAI("samurai", 40, new int[]{3, 8, 6, 3}, 2.5f, 0.05f,
            2, 1),
    /**
     * Last constant, ordinal 68 of 69. trait() can therefore reach PieceTrait index 68 * 4 + 3 =
     * 275, so PieceTrait must hold at least 276 constants in matching order.
     */
    SHINOBI("shinobi", 80, new int[]{3, 8, 6, 3}, 2.5f, 0f,
            2, 1);

    /**
     * Taken straight from the second constructor argument. Values run from 5, shared by five sets,
     * up to 90 for PLATINUM.
     */
    public final int level;
    /** Defense points per slot: [helmet, chest, legs, feet] */
    public final int[] defense;
    /**
     * Per-piece armor toughness, from 0 for the two sets that share one case up to 5 for PLATINUM.
     * It is a float so half steps such as 2.5 are kept.
     */
    public final float toughness;
    /**
     * Per-piece knockback resistance on the 0 to 1 scale Minecraft uses, where 1 cancels
     * knockback; values here run from 0 to 0.3. Set bonuses in setStats can add more of the same
     * attribute, e.g. DARK_KNIGHT has 0.1 here and 0.2 there.
     */
    public final float knockbackResistance;
    /**
     * Lowercase identifier, equal to the constant name in lowercase on each row, e.g. DARK_KNIGHT
     * gives "dark_knight".
     */
    public final String id;
    /**
     * Sixth constructor argument, 1, 2 or 3 across the table. 1 appears only on GOBLIN, and 3 on
     * ARCHMAGE, FROST_DRAGON, KHAJIIT, CLEMENTINE, POWERED_SUIT, FLUDER_ROBE, FOUR_KNIGHTS_PLATE,
     * BLACK_SCRIPTURE_PLATE and WIND_GOD_PLATE.
     */
    public final int bonusLines;
    /**
     * Seventh constructor argument, 0, 1 or 2. The value 2 appears on DARK_KNIGHT, HOLY,
     * NECROMANCER, BULWARK_PLATE, ARCHANGEL, DOOM_LORD and OBSERVATION.
     */
    public final int malusLines;

    /**
     * Stores each argument as given, with no range or length checks. The defense array is kept by
     * reference, so final fixes only the field and not its elements. Every row passes four
     * entries, which the helmet/chest/legs/feet layout and trait's slot indexes 0 to 3 assume.
     */
    ArmorSet(String id, int level, int[] defense, float toughness,
             float knockbackResistance, int bonusLines, int malusLines) {
        this.id = id;
        this.level = level;
        this.defense = defense;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.bonusLines = bonusLines;
        this.malusLines = malusLines;
    }

    /**
     * Returns false for exactly eight sets, and each of them also has defense[0] of 0; every other
     * set counts as having four pieces. pieceCount and requiredPieces both rely on this list and
     * those zero entries staying in step.
     */
    public boolean hasHelmet() {
        return this != BRAIN_LIGHT && this != SQUIRE && this != MATADOR && this != MONK_GARB
                && this != RE_ESTIZE_NOBLE && this != BAHARUTH_TOGA
                && this != FLUDER_ROBE && this != RIPPER_SUIT;
    }

    /** How many pieces this set has. */
    public int pieceCount() {
        // Either 4 or 3, straight from hasHelmet; e.g. ARCHMAGE gives 4 and MATADOR gives 3.
        return hasHelmet() ? 4 : 3;
    }

    /**
     * Pieces needed for the set effects. Normally every piece; on a legless
     * body (except for the Faceless Plate) only 2, or 1 for sets without a helmet.
     */
    public int requiredPieces(@Nullable LivingEntity wearer) {
        // The null check comes first so VermianBody.legless is never called with null, and the
        // FACELESS_PLATE check skips that call entirely for that set. A null wearer falls through
        // to the full piece count.
        if (wearer != null && this != FACELESS_PLATE && VermianBody.legless(wearer)) {
            // Legless case: DARK_KNIGHT needs 2 instead of 4 and MATADOR 1 instead of 3, so the
            // count drops by two either way.
            return hasHelmet() ? 2 : 1;
        }
        // Default path, also taken for FACELESS_PLATE on any body; FACELESS_PLATE worn by a
        // legless entity still needs 4.
        return pieceCount();
    }

    /**
     * The trait on this set's piece in the given slot. Traits are laid out four
     * per set: helmet, chestplate, leggings, boots.
     */
    public PieceTrait trait(ArmorItem.Type type) {
        // Maps the piece type to its position in the four-per-set trait layout, in the same order
        // as the defense array.
        int slotIndex = switch (type) {
            case HELMET -> 0;
            case CHESTPLATE -> 1;
            case LEGGINGS -> 2;
            // BOOTS and any other type constant land here, so an unexpected type reads the boots
            // trait instead of failing.
            default -> 3;
        };
        // The index is ordinal * 4 + slot, so PieceTrait must list traits in the same order as
        // these constants, four each, with helmetless sets still taking four slots. For example,
        // LIZARD_SCALE has ordinal 4, so its leggings trait is index 4 * 4 + 2 = 18. Reordering,
        // inserting or removing a constant shifts the trait every later set reads. If PieceTrait
        // has fewer than 276 constants, the last sets throw ArrayIndexOutOfBoundsException.
        // values() copies the array on each call.
        return PieceTrait.values()[ordinal() * 4 + slotIndex];
    }

    /** One attribute modifier: attribute, amount and operation. */
    public record PieceStat(Supplier<Holder<Attribute>> attribute, double amount,
                            AttributeModifier.Operation op) {
    }

    /** Modifiers granted by each worn piece. */
    public List<PieceStat> pieceStats() {
        // Switch expression with no default, so every constant must have a case or the enum does
        // not compile; a new set therefore needs an entry here and in setStats. Each call builds a
        // new unmodifiable List.of with new PieceStat records, and the attribute lambdas read
        // their fields only when a caller invokes get(). ADD_VALUE amounts add directly to the
        // attribute, while ADD_MULTIPLIED_BASE amounts are fractions of the attribute's base
        // value.
        return switch (this) {
            // Trade-off row: 40 mana and 0.05 spell power per piece against 2 health, i.e. one
            // heart. If each of the four pieces applies this list, a full set gives 160 mana, 0.2
            // spell power and minus 8 health.
            case ARCHMAGE -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 40.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.05, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -2.0, AttributeModifier.Operation.ADD_VALUE));
            // Movement speed uses ADD_MULTIPLIED_BASE. With the player base of 0.1, one piece
            // lowers speed by 0.004, and four pieces summed give 0.1 * (1 - 0.16) = 0.084.
            case DARK_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, -0.25, AttributeModifier.Operation.ADD_VALUE));
            case HOLY -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case SHADOW -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -2.0, AttributeModifier.Operation.ADD_VALUE));
            // SWIM_SPEED comes from NeoForgeMod, not vanilla Attributes. At 0.15 of base per
            // piece, four pieces add 0.6, and the set's own 0.25 in setStats would bring the total
            // to 0.85 of base.
            case LIZARD_SCALE -> List.of(
                    new PieceStat(() -> NeoForgeMod.SWIM_SPEED, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case TRIBAL_BONE -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAX_MANA, -15.0, AttributeModifier.Operation.ADD_VALUE));
            // Only two entries here. Lists run from one to four entries, so callers should not
            // assume a fixed size or a fixed position for any attribute.
            case ROYAL_GUARD -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GOBLIN -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case NECROMANCER -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 35.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.04, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -2.0, AttributeModifier.Operation.ADD_VALUE));
            case DEATH_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DWARVEN_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // BLOCK_BREAK_SPEED also scales by base. Four pieces add 0.2 of base, the same amount
            // setStats grants again for the full set.
            case DWARVEN_MINER -> List.of(
                    new PieceStat(() -> Attributes.BLOCK_BREAK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAX_MANA, -10.0, AttributeModifier.Operation.ADD_VALUE));
            case FROST_DRAGON -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.06, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DEATH_WARRIOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case SCALE_MAIL -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case BULWARK_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case GAMBESON -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case WARDING_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 20.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case FACELESS_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ORC_HORDE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAX_MANA, -10.0, AttributeModifier.Operation.ADD_VALUE));
            // A caster-style row with mana and spell power paid for with 1 health. Its set bonus
            // in setStats adds swim speed, which none of its pieces give.
            case VERMIAN_NACRE -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 20.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.03, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case SIMIAN_FUR -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FERRAT_QUILLPLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case PTERIAN_WIND -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case ELYTRIAN_GLYPH -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 25.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.04, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case OPHIDIAN_HARNESS -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case GILDED_TROLL -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case KHAJIIT -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 25.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.04, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case CLEMENTINE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case INSECTOID_CHITIN -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DRAGON_SCALE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ARCHANGEL -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case DOOM_LORD -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Adds armor points as a modifier on top of the defense array, so each piece counts
            // 0.5 more. Four pieces add 2 beyond the 4+10+8+4 = 26 from the array.
            case OBSERVATION -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ELVEN -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 20.0, AttributeModifier.Operation.ADD_VALUE));
            case MYTHRIL -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case GUARDIAN -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case LIGHT_BONE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case WILD_WARRIOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case IJANIYA -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case GAGARAN_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case LAKYUS -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.05, AttributeModifier.Operation.ADD_VALUE));
            case BRAIN_LIGHT -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case PLATINUM -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.05, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // This toughness adds to the 4 per piece from the constructor, giving 4.5 per piece if
            // both apply.
            case POWERED_SUIT -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case SQUIRE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case MAID -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // One of the few four-entry lists. Its 0.05 knockback resistance per piece stacks with
            // the 0.1 knockbackResistance field, so each piece contributes 0.15 if both apply.
            case BAFOLK_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.05, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case UNDYING_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 15.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.04, AttributeModifier.Operation.ADD_VALUE));
            case WORLD_WAR -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.25, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case SYLPHIDE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.02, AttributeModifier.Operation.ADD_VALUE));
            case MATADOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FELINE_ELEGANCE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.03, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.02, AttributeModifier.Operation.ADD_VALUE));
            case MONK_GARB -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.03, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case RE_ESTIZE_SOLDIER -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case BAHARUTH_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Two constants share one arm, so both sets get the same list. Splitting them means
            // giving each its own case, or the switch stops being exhaustive.
            case RE_ESTIZE_NOBLE, BAHARUTH_TOGA -> List.of(
                    new PieceStat(() -> ModAttributes.MAX_MANA, 5.0, AttributeModifier.Operation.ADD_VALUE));
            case ARGLAND_GUARD -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.STATUS_RESISTANCE, 0.02, AttributeModifier.Operation.ADD_VALUE));
            case FLUDER_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.08, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.06, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAX_MANA, 40.0, AttributeModifier.Operation.ADD_VALUE));
            case FOUR_KNIGHTS_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.04, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.STATUS_RESISTANCE, 0.04, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case BLACK_SCRIPTURE_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case WIND_GOD_PLATE -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.03, AttributeModifier.Operation.ADD_VALUE));
            case HOLY_PALADIN -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ARACHNE_SILK -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.01, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case CORPSE_BANDAGES -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.03, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // Four entries for a set with no helmet. If each worn piece applies this list, the
            // three pieces give 0.09 of base speed, 0.09 of base attack speed, 0.06 dodge chance
            // and minus 3 health.
            case RIPPER_SUIT -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.02, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
            case SAMURAI -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, -0.01, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Last arm. The order of arms does not change any result; what matters is that each
            // constant appears exactly once, since a label listed twice does not compile.
            case SHINOBI -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.03, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.03, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, -1.0, AttributeModifier.Operation.ADD_VALUE));
        };
    }

    /** Fully equipped bonuses. */
    public List<PieceStat> setStats() {
        // Same exhaustive, no-default switch as pieceStats. These are single lists per set, not
        // per piece, so the amounts are totals: HOLY adds 4 health once, on top of 2 per piece
        // from pieceStats.
        return switch (this) {
            // Three set effects, all ADD_VALUE. The 0.2 spell power matches what four pieces at
            // 0.05 give, and mana regeneration and cooldown reduction come from no single piece.
            case ARCHMAGE -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.2, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.1, AttributeModifier.Operation.ADD_VALUE));
            // Set knockback resistance of 0.2 adds to the constructor's 0.1 per piece. If four
            // pieces and the set all sum, the total is 0.6.
            case DARK_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case HOLY -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE));
            case SHADOW -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // The set adds 0.25 of base swim speed once, beside the 0.15 per piece listed in
            // pieceStats.
            case LIZARD_SCALE -> List.of(
                    new PieceStat(() -> NeoForgeMod.SWIM_SPEED, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case TRIBAL_BONE -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case ROYAL_GUARD -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case GOBLIN -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case NECROMANCER -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.5, AttributeModifier.Operation.ADD_VALUE));
            case DEATH_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE));
            case DWARVEN_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case DWARVEN_MINER -> List.of(
                    new PieceStat(() -> Attributes.BLOCK_BREAK_SPEED, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FROST_DRAGON -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case DEATH_WARRIOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case SCALE_MAIL -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case BULWARK_PLATE -> List.of(
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case GAMBESON -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE));
            case WARDING_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            // Only toughness here. Because requiredPieces never reduces the count for this set,
            // the full four pieces always stand behind it.
            case FACELESS_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case ORC_HORDE -> List.of(
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case VERMIAN_NACRE -> List.of(
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> NeoForgeMod.SWIM_SPEED, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case SIMIAN_FUR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case FERRAT_QUILLPLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            // FALL_DAMAGE_MULTIPLIER has a base of 1, so adding -0.5 halves fall damage for the
            // wearer of the full set.
            case PTERIAN_WIND -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.FALL_DAMAGE_MULTIPLIER, -0.5, AttributeModifier.Operation.ADD_VALUE));
            case ELYTRIAN_GLYPH -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.5, AttributeModifier.Operation.ADD_VALUE));
            case OPHIDIAN_HARNESS -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ENTITY_INTERACTION_RANGE, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case GILDED_TROLL -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case KHAJIIT -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case CLEMENTINE -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case INSECTOID_CHITIN -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, AttributeModifier.Operation.ADD_VALUE));
            // BURNING_TIME scales by base, so -0.5 of base halves how long the wearer stays on
            // fire.
            case DRAGON_SCALE -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.BURNING_TIME, -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case ARCHANGEL -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case DOOM_LORD -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case OBSERVATION -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE));
            case ELVEN -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.1, AttributeModifier.Operation.ADD_VALUE));
            case MYTHRIL -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case GUARDIAN -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            // Adds 3 blocks to the fall distance allowed before damage, whose player default is 3,
            // making it 6. The 0.08 speed is a fraction of base, so with base 0.1 it adds 0.008.
            case LIGHT_BONE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.SAFE_FALL_DISTANCE, 3.0, AttributeModifier.Operation.ADD_VALUE));
            case WILD_WARRIOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_KNOCKBACK, 0.3, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            case IJANIYA -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Set armor of 4 comes on top of the 4+9+7+4 = 24 from defense. The 0.3 knockback
            // resistance plus 0.2 per piece would reach 1.1, above the attribute's cap of 1.
            case GAGARAN_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 4.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case LAKYUS -> List.of(
                    new PieceStat(() -> Attributes.MAX_HEALTH, 4.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.0, AttributeModifier.Operation.ADD_VALUE));
            case BRAIN_LIGHT -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // The 0.5 set knockback resistance plus 0.3 per piece from the constructor would total
            // 1.7 over four pieces. The attribute caps at 1, so the wearer would take no
            // knockback.
            case PLATINUM -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 4.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.5, AttributeModifier.Operation.ADD_VALUE));
            // Each entry uses its own operation: flying speed rises by half its base, movement
            // speed by a tenth of base, and knockback resistance by a flat 0.3.
            case POWERED_SUIT -> List.of(
                    new PieceStat(() -> Attributes.FLYING_SPEED, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case SQUIRE -> List.of(
                    new PieceStat(() -> ModAttributes.PHYSICAL_POWER, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case MAID -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.15, AttributeModifier.Operation.ADD_VALUE));
            // STEP_HEIGHT defaults to 0.6 for players, so adding 0.5 gives 1.1, enough to walk up
            // a full block.
            case BAFOLK_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_KNOCKBACK, 0.5, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.STEP_HEIGHT, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case UNDYING_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case WORLD_WAR -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.3, AttributeModifier.Operation.ADD_VALUE));
            // DODGE_CHANCE is a ModAttributes entry added flat. The 0.08 here plus 0.02 for each
            // of four pieces gives 0.16 if all apply.
            case SYLPHIDE -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.08, AttributeModifier.Operation.ADD_VALUE));
            case MATADOR -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.07, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case FELINE_ELEGANCE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            case MONK_GARB -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            case RE_ESTIZE_SOLDIER -> List.of(
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> Attributes.MAX_HEALTH, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case BAHARUTH_KNIGHT -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            // Shared arm again. The two constants must stay together here or each get its own
            // case, just as in pieceStats.
            case RE_ESTIZE_NOBLE, BAHARUTH_TOGA -> List.of(
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 0.5, AttributeModifier.Operation.ADD_VALUE));
            case ARGLAND_GUARD -> List.of(
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.STATUS_RESISTANCE, 0.05, AttributeModifier.Operation.ADD_VALUE));
            case FLUDER_ROBE -> List.of(
                    new PieceStat(() -> ModAttributes.SPELL_POWER, 0.15, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.COOLDOWN_REDUCTION, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MANA_REGEN, 1.5, AttributeModifier.Operation.ADD_VALUE));
            case FOUR_KNIGHTS_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 1.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            case BLACK_SCRIPTURE_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 4.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ARMOR_TOUGHNESS, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE));
            // Flat 3 armor, a tenth of base movement speed and 0.15 magic resistance. With
            // pieceStats' 0.03 of base speed per piece, four pieces plus this set total 0.22 of
            // base.
            case WIND_GOD_PLATE -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 3.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.MOVEMENT_SPEED, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.15, AttributeModifier.Operation.ADD_VALUE));
            case HOLY_PALADIN -> List.of(
                    new PieceStat(() -> Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.MAGIC_RESISTANCE, 0.05, AttributeModifier.Operation.ADD_VALUE));
            case ARACHNE_SILK -> List.of(
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.05, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_SPEED, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            case CORPSE_BANDAGES -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.3, AttributeModifier.Operation.ADD_VALUE));
            case RIPPER_SUIT -> List.of(
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.08, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 2.0, AttributeModifier.Operation.ADD_VALUE));
            case SAMURAI -> List.of(
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 2.0, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> ModAttributes.PHYSICAL_RESISTANCE, 0.06, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.KNOCKBACK_RESISTANCE, 0.2, AttributeModifier.Operation.ADD_VALUE));
            // Last arm. SHINOBI's set adds a flat 3 attack damage, the largest set damage in this
            // list, on top of 1 per piece from pieceStats.
            case SHINOBI -> List.of(
                    new PieceStat(() -> ModAttributes.DODGE_CHANCE, 0.1, AttributeModifier.Operation.ADD_VALUE),
                    new PieceStat(() -> Attributes.ATTACK_DAMAGE, 3.0, AttributeModifier.Operation.ADD_VALUE));
        };
    }

    /** Only acquirable through looting. */
    public boolean lootOnly() {
        // Identity checks joined by ||, true for 33 constants; any set not named falls through to
        // false. The list shares no set with craftOnly or guildOnly, so each set is at most one of
        // the three.
        return this == DEATH_KNIGHT || this == DEATH_WARRIOR || this == GILDED_TROLL || this == KHAJIIT
                || this == CLEMENTINE || this == ARCHANGEL || this == DOOM_LORD || this == OBSERVATION
                || this == MYTHRIL || this == GUARDIAN || this == LIGHT_BONE || this == WILD_WARRIOR
                || this == IJANIYA || this == GAGARAN_PLATE || this == LAKYUS || this == BRAIN_LIGHT
                || this == PLATINUM || this == POWERED_SUIT || this == SQUIRE || this == MAID
                || this == RE_ESTIZE_SOLDIER || this == BAHARUTH_KNIGHT || this == RE_ESTIZE_NOBLE
                || this == BAHARUTH_TOGA || this == ARGLAND_GUARD || this == FLUDER_ROBE
                || this == FOUR_KNIGHTS_PLATE || this == BLACK_SCRIPTURE_PLATE || this == WIND_GOD_PLATE
                || this == HOLY_PALADIN || this == CORPSE_BANDAGES || this == RIPPER_SUIT || this == SHINOBI;
    }

    public boolean weightlessForMonks() {
        // True only for CORPSE_BANDAGES, which metal() returns false for.
        return this == CORPSE_BANDAGES;
    }

    public boolean openFace() {
        // Eight sets, and each has a helmet according to hasHelmet, so this flag only ever
        // concerns sets with a head piece.
        return this == BAFOLK_PLATE || this == MAID || this == SYLPHIDE || this == RE_ESTIZE_SOLDIER
                || this == ARGLAND_GUARD || this == FOUR_KNIGHTS_PLATE || this == HOLY_PALADIN
                || this == SAMURAI;
    }

    public boolean guildOnly() {
        // Only FACELESS_PLATE, the same set requiredPieces exempts from the legless reduction.
        return this == FACELESS_PLATE;
    }

    public boolean tribal() {
        // Combines an ordinal range with four named sets: ORC_HORDE through OPHIDIAN_HARNESS gives
        // seven, plus DRAGON_SCALE, BAFOLK_PLATE, ARACHNE_SILK and SAMURAI, eleven in total.
        // Because the range compares ordinals, the result depends on declaration order as well as
        // identity.
        return (ordinal() >= ORC_HORDE.ordinal() && ordinal() <= OPHIDIAN_HARNESS.ordinal())
                || this == DRAGON_SCALE || this == BAFOLK_PLATE || this == ARACHNE_SILK
                || this == SAMURAI;
    }

    public boolean metal() {
        // A switch with a default arm, so unlike pieceStats a new constant still compiles and
        // counts as non-metal until it is listed here.
        return switch (this) {
            case DARK_KNIGHT, HOLY, ROYAL_GUARD, GOBLIN, DEATH_KNIGHT, DWARVEN_PLATE, DEATH_WARRIOR, SCALE_MAIL,
                 BULWARK_PLATE, FACELESS_PLATE, ORC_HORDE, FERRAT_QUILLPLATE, GILDED_TROLL, ARCHANGEL,
                 DOOM_LORD, OBSERVATION, ELVEN, MYTHRIL, GUARDIAN, GAGARAN_PLATE, LAKYUS, PLATINUM,
                 POWERED_SUIT, BAHARUTH_KNIGHT, ARGLAND_GUARD, FOUR_KNIGHTS_PLATE, BLACK_SCRIPTURE_PLATE,
                 WIND_GOD_PLATE, HOLY_PALADIN -> true;
            // Every set not named above returns false, including all eight helmetless sets and
            // CORPSE_BANDAGES.
            default -> false;
        };
    }

    public boolean craftOnly() {
        // True for two sets, and neither is named by lootOnly or guildOnly.
        return this == FROST_DRAGON || this == INSECTOID_CHITIN;
    }
}
