/*
 * Builds every armor material of the mod and queues it in one deferred register, in three groups:
 * overlord sets, vanilla-tier kinds and faction materials. Static initializers run in textual
 * order, so set materials are queued first, then old-gear kinds, then the four faction holders.
 * For each set or kind, a per-slot defense map, an equip sound, a lazy repair ingredient and a
 * texture layer are combined into an ArmorMaterial supplier. The returned holders go into enum
 * maps that get and old read back. The holders only resolve once the register's entries have been
 * created.
 */
package com.zalvoro.registry;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.OldArmorKind;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armor materials for the overlord sets: defense, toughness and knockback resistance
 * come from {@link ArmorSet}, the equip sound and repair material follow the set's theme.
 * Also holds the vanilla-tier materials for {@link OldArmorKind} and the faction materials.
 */
public final class ModArmorMaterials {

    /**
     * Shared by all three groups, so every set id, kind id and faction name lands in the same
     * "zalvoro" namespace and must differ from the others.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "zalvoro");

    /**
     * Filled exactly once by the static block below, with one entry per ArmorSet constant.
     */
    private static final Map<ArmorSet, DeferredHolder<ArmorMaterial, ArmorMaterial>> BY_SET = new EnumMap<>(ArmorSet.class);

    static {
        // The sound and repair switches have no default branch. Adding an ArmorSet constant
        // without giving it a case in both is a compile error, not a runtime gap.
        for (ArmorSet s : ArmorSet.values()) {
            // The sound holder and the repair supplier are chosen here, at class initialization.
            // Only the ArmorMaterial itself is deferred.
            BY_SET.put(s, register(s, sound(s), repair(s)));
        }
    }

    /**
     * Builds the slot map from s.defense and registers a supplier under s.id. The array is read as
     * helmet, chestplate, leggings, boots at indices 0 to 3. An array shorter than four entries
     * throws during class initialization and aborts every registration in this class.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> register(
            ArmorSet s, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound,
            java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repair) {
        // The body slot uses the chestplate's defense.
        Map<ArmorItem.Type, Integer> prot = Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
            // For example, a set with defense {3, 8, 6, 3} gives helmet 3, chestplate 8, leggings
            // 6, boots 3 and body 8.
            m.put(ArmorItem.Type.HELMET, s.defense[0]);
            m.put(ArmorItem.Type.CHESTPLATE, s.defense[1]);
            m.put(ArmorItem.Type.LEGGINGS, s.defense[2]);
            m.put(ArmorItem.Type.BOOTS, s.defense[3]);
            m.put(ArmorItem.Type.BODY, s.defense[1]);
        });
        // The layer uses the set id as its texture name. Vanilla resolves it to
        // textures/models/armor/<id>_layer_1.png and _layer_2.png in the mod namespace.
        List<ArmorMaterial.Layer> layers = List.of(new ArmorMaterial.Layer(ZalvoRo.id(s.id)));
        // The map and layer list are captured by the lambda, and the ArmorMaterial is built only
        // when the register runs. Enchantability is 15 for every overlord set, while toughness and
        // knockback resistance come from the set.
        return MATERIALS.register(s.id, () -> new ArmorMaterial(prot, 15, sound, repair, layers,
                s.toughness, s.knockbackResistance));
    }

    /** Equip sound by set theme. */
    private static net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound(ArmorSet s) {
        // Sets are grouped by their look: plate sets get the netherite sound, scaled and chitin
        // sets turtle, mail chain, and cloth or robe sets leather. HOLY and the later gold group
        // both resolve to the gold sound.
        return switch (s) {
            case HOLY -> SoundEvents.ARMOR_EQUIP_GOLD;
            case DEATH_KNIGHT, DEATH_WARRIOR, DARK_KNIGHT, BLACK_SCRIPTURE_PLATE, WIND_GOD_PLATE,
                    DOOM_LORD, FROST_DRAGON, DWARVEN_PLATE, POWERED_SUIT, GAGARAN_PLATE, PLATINUM,
                    FACELESS_PLATE, GUARDIAN ->
                    SoundEvents.ARMOR_EQUIP_NETHERITE;
            case LIZARD_SCALE, INSECTOID_CHITIN, DRAGON_SCALE, VERMIAN_NACRE, ELYTRIAN_GLYPH, OPHIDIAN_HARNESS ->
                    SoundEvents.ARMOR_EQUIP_TURTLE;
            case FERRAT_QUILLPLATE, BULWARK_PLATE, ROYAL_GUARD, ORC_HORDE, MYTHRIL, BAFOLK_PLATE,
                    WORLD_WAR, BAHARUTH_KNIGHT, FOUR_KNIGHTS_PLATE, HOLY_PALADIN ->
                    SoundEvents.ARMOR_EQUIP_IRON;
            case TRIBAL_BONE, ELVEN, SCALE_MAIL, FELINE_ELEGANCE, ARGLAND_GUARD, SAMURAI ->
                    SoundEvents.ARMOR_EQUIP_CHAIN;
            case GOBLIN, ARCHMAGE, SHADOW, NECROMANCER, BRAIN_LIGHT, WILD_WARRIOR, KHAJIIT, IJANIYA,
                    WARDING_ROBE, GAMBESON, MAID, SQUIRE, SIMIAN_FUR, PTERIAN_WIND,
                    UNDYING_ROBE, SYLPHIDE, MATADOR, MONK_GARB, BAHARUTH_TOGA, FLUDER_ROBE, RIPPER_SUIT, SHINOBI,
                    RE_ESTIZE_SOLDIER, RE_ESTIZE_NOBLE, ARACHNE_SILK, CORPSE_BANDAGES ->
                    SoundEvents.ARMOR_EQUIP_LEATHER;
            case GILDED_TROLL, CLEMENTINE, LAKYUS, ARCHANGEL, OBSERVATION ->
                    SoundEvents.ARMOR_EQUIP_GOLD;
            case DWARVEN_MINER -> SoundEvents.ARMOR_EQUIP_IRON;
            case LIGHT_BONE -> SoundEvents.ARMOR_EQUIP_CHAIN;
        };
    }

    /** Repair material by set theme. */
    private static java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repair(ArmorSet s) {
        // Each branch returns a supplier rather than an Ingredient. This keeps ModItems holders
        // from being dereferenced while this class initializes, before the items exist; they are
        // read only when repair logic calls the supplier.
        return switch (s) {
            case NECROMANCER -> () -> Ingredient.of(Items.BONE);
            case SCALE_MAIL, BULWARK_PLATE, ROYAL_GUARD, BAHARUTH_KNIGHT -> () -> Ingredient.of(Items.IRON_INGOT);
            case DWARVEN_MINER -> () -> Ingredient.of(Items.IRON_INGOT);
            case WILD_WARRIOR, IJANIYA -> () -> Ingredient.of(Items.LEATHER);
            case KHAJIIT -> () -> Ingredient.of(Items.RED_WOOL);
            case POWERED_SUIT -> () -> Ingredient.of(Items.REDSTONE_BLOCK);
            // ModItems.LIZARD_SCALE.get() sits inside the lambda on purpose. Calling it eagerly
            // would fail, because the item is not registered when this switch runs.
            case LIZARD_SCALE -> () -> Ingredient.of(ModItems.LIZARD_SCALE.get());
            case BRAIN_LIGHT -> () -> Ingredient.of(Items.LEATHER);
            case GAGARAN_PLATE, DWARVEN_PLATE -> () -> Ingredient.of(Items.IRON_BLOCK);
            case FROST_DRAGON -> () -> Ingredient.of(ModItems.ICE_DRAGON_SCALE.get());
            case HOLY, CLEMENTINE, LAKYUS, ARCHANGEL -> () -> Ingredient.of(Items.GOLD_INGOT);
            case GILDED_TROLL -> () -> Ingredient.of(Items.GOLD_BLOCK);
            case PLATINUM -> () -> Ingredient.of(Items.IRON_BLOCK);
            case FACELESS_PLATE -> () -> Ingredient.of(Items.NETHERITE_INGOT);
            case DEATH_KNIGHT, DEATH_WARRIOR, DARK_KNIGHT -> () -> Ingredient.of(Items.NETHERITE_SCRAP);
            case SHADOW -> () -> Ingredient.of(Items.PHANTOM_MEMBRANE);
            case WARDING_ROBE -> () -> Ingredient.of(Items.LAPIS_LAZULI);
            case ARCHMAGE -> () -> Ingredient.of(Items.AMETHYST_SHARD);
            case ELYTRIAN_GLYPH -> () -> Ingredient.of(ModItems.ELYTRIAN_SHARD.get());
            case OPHIDIAN_HARNESS -> () -> Ingredient.of(ModItems.OPHIDIAN_FANG.get());
            case SIMIAN_FUR -> () -> Ingredient.of(ModItems.SIMIAN_PELT.get());
            case PTERIAN_WIND -> () -> Ingredient.of(ModItems.PTERIAN_MEMBRANE.get());
            case DRAGON_SCALE -> () -> Ingredient.of(ModItems.DRAGONOID_SCALE.get());
            case INSECTOID_CHITIN -> () -> Ingredient.of(ModItems.INSECTOID_CHITIN.get());
            case VERMIAN_NACRE -> () -> Ingredient.of(ModItems.VERMIAN_SLOUGH.get());
            case ORC_HORDE -> () -> Ingredient.of(ModItems.ORC_TUSK.get());
            case FERRAT_QUILLPLATE -> () -> Ingredient.of(ModItems.FERRAT_QUILL.get());
            case TRIBAL_BONE, LIGHT_BONE -> () -> Ingredient.of(Items.BONE);
            case DOOM_LORD -> () -> Ingredient.of(Items.NETHERITE_INGOT);
            case WORLD_WAR -> () -> Ingredient.of(Items.IRON_INGOT);
            case ARGLAND_GUARD -> () -> Ingredient.of(Items.IRON_INGOT);
            case BAHARUTH_TOGA, FLUDER_ROBE, CORPSE_BANDAGES -> () -> Ingredient.of(Items.WHITE_WOOL);
            case RE_ESTIZE_SOLDIER -> () -> Ingredient.of(Items.LEATHER);
            case RE_ESTIZE_NOBLE -> () -> Ingredient.of(Items.BLUE_WOOL);
            case HOLY_PALADIN, FOUR_KNIGHTS_PLATE -> () -> Ingredient.of(Items.IRON_INGOT);
            case UNDYING_ROBE, MONK_GARB, SYLPHIDE, MATADOR -> () -> Ingredient.of(Items.LEATHER);
            case ELVEN, MYTHRIL -> () -> Ingredient.of(Items.IRON_INGOT);
            case ARACHNE_SILK -> () -> Ingredient.of(ModItems.ARACHNOID_CHITIN.get());
            case RIPPER_SUIT -> () -> Ingredient.of(Items.BLUE_WOOL);
            case SHINOBI -> () -> Ingredient.of(Items.PURPLE_WOOL);
            // SAMURAI shares its repair item with INSECTOID_CHITIN, so both sets accept the same
            // chitin.
            case SAMURAI -> () -> Ingredient.of(ModItems.INSECTOID_CHITIN.get());
            case GUARDIAN -> () -> Ingredient.of(Items.DIAMOND);
            case BLACK_SCRIPTURE_PLATE, WIND_GOD_PLATE -> () -> Ingredient.of(Items.NETHERITE_INGOT);
            case GOBLIN -> () -> Ingredient.of(Items.IRON_NUGGET);
            case FELINE_ELEGANCE -> () -> Ingredient.of(Items.IRON_INGOT);
            case MAID -> () -> Ingredient.of(Items.BLACK_WOOL);
            case SQUIRE -> () -> Ingredient.of(Items.LEATHER);
            case OBSERVATION -> () -> Ingredient.of(Items.GOLD_INGOT);
            case BAFOLK_PLATE -> () -> Ingredient.of(ModItems.BAFOLK_HORN.get());
            case GAMBESON -> () -> Ingredient.of(Items.WHITE_WOOL);
        };
    }

    private ModArmorMaterials() {}

    /** Armor material for an overlord set. */
    public static net.minecraft.core.Holder<ArmorMaterial> get(ArmorSet s) {
        // Never returns null, because the static loop stores a holder for every ArmorSet value.
        // The DeferredHolder is exposed only through the plain Holder interface.
        return BY_SET.get(s);
    }

    // --- Vanilla tier armor ---------------------------------------------------------------------

    private static final Map<OldArmorKind, DeferredHolder<ArmorMaterial, ArmorMaterial>> BY_OLD = new EnumMap<>(OldArmorKind.class);

    static {
        // Runs after the set loop, so kind ids are queued after all set ids. Enchantability is
        // fixed at 5 for every old-gear kind.
        for (OldArmorKind k : OldArmorKind.values()) {
            Map<ArmorItem.Type, Integer> prot = Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                // Every ArmorItem.Type, BODY included, is filled from k.defense(t). The kind
                // itself decides the body value here, instead of copying the chestplate as the set
                // path does.
                for (ArmorItem.Type t : ArmorItem.Type.values()) {
                    m.put(t, k.defense(t));
                }
            });
            // The switch has no default and covers LEATHER, CHAINMAIL and PLATE. A new
            // OldArmorKind constant must be added here and in the repair switch.
            net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound = switch (k) {
                case LEATHER -> SoundEvents.ARMOR_EQUIP_LEATHER;
                case CHAINMAIL -> SoundEvents.ARMOR_EQUIP_CHAIN;
                case PLATE -> SoundEvents.ARMOR_EQUIP_IRON;
            };
            java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repair = switch (k) {
                case LEATHER -> () -> Ingredient.of(Items.LEATHER);
                // Chainmail and plate both repair with iron nuggets, so their repair cost per unit
                // is the same.
                case CHAINMAIL, PLATE -> () -> Ingredient.of(Items.IRON_NUGGET);
            };
            List<ArmorMaterial.Layer> layers = List.of(new ArmorMaterial.Layer(ZalvoRo.id(k.id)));
            // The locals sound, repair, layers and prot are fresh on each iteration. Each captured
            // supplier therefore builds its own kind's material rather than the last one's.
            BY_OLD.put(k, MATERIALS.register(k.id, () -> new ArmorMaterial(
                    prot, 5, sound, repair, layers, k.toughness, k.knockbackResistance)));
        }
    }

    /** Armor material for a vanilla-tier old-gear class. */
    public static net.minecraft.core.Holder<ArmorMaterial> old(OldArmorKind k) {
        // Never null for the same reason as get: the loop above fills every OldArmorKind.
        return BY_OLD.get(k);
    }

    // --- Faction materials -----------------------------------------------------------------------

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HERMES_TRISMEGISTUS =
            MATERIALS.register("hermes_trismegistus", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                        // Body matches the chestplate (11), the same rule the set path follows.
                        // Enchantability is 10, toughness 5.0 and knockback resistance 0.15, all
                        // fixed here rather than read from an enum.
                        m.put(ArmorItem.Type.HELMET, 5);
                        m.put(ArmorItem.Type.CHESTPLATE, 11);
                        m.put(ArmorItem.Type.LEGGINGS, 9);
                        m.put(ArmorItem.Type.BOOTS, 5);
                        m.put(ArmorItem.Type.BODY, 11);
                    }),
                    10, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(Items.NETHERITE_INGOT),
                    List.of(new ArmorMaterial.Layer(ZalvoRo.id("hermes_trismegistus"))),
                    5.0F, 0.15F));

    /**
     * Uses slots 4/10/8/4 with body 10, enchantability 15, toughness 4.0 and knockback resistance
     * 0.12, repaired with netherite ingots.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SHALLTEAR =
            MATERIALS.register("shalltear", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                        m.put(ArmorItem.Type.HELMET, 4);
                        m.put(ArmorItem.Type.CHESTPLATE, 10);
                        m.put(ArmorItem.Type.LEGGINGS, 8);
                        m.put(ArmorItem.Type.BOOTS, 4);
                        m.put(ArmorItem.Type.BODY, 10);
                    }),
                    15, SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(Items.NETHERITE_INGOT),
                    List.of(new ArmorMaterial.Layer(ZalvoRo.id("shalltear"))),
                    4.0F, 0.12F));

    /**
     * Uses lower slots of 3/8/6/3 with body 8 but the highest enchantability here, 25. It pairs
     * the leather equip sound with a netherite scrap repair.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ULTIMATE_NECROMANCER =
            MATERIALS.register("ultimate_necromancer", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                        m.put(ArmorItem.Type.HELMET, 3);
                        m.put(ArmorItem.Type.CHESTPLATE, 8);
                        m.put(ArmorItem.Type.LEGGINGS, 6);
                        m.put(ArmorItem.Type.BOOTS, 3);
                        m.put(ArmorItem.Type.BODY, 8);
                    }),
                    25, SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.NETHERITE_SCRAP),
                    List.of(new ArmorMaterial.Layer(ZalvoRo.id("ultimate_necromancer"))),
                    3.0F, 0.10F));

    /**
     * Built by a loop instead of literal puts, so any armor type gets a value.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ACTOR_UNIFORM =
            MATERIALS.register("actor_uniform", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), m -> {
                        for (ArmorItem.Type t : ArmorItem.Type.values()) {
                            // Chestplate gets 6, leggings 4, and every other type gets 2, that is
                            // helmet, boots and body. With toughness 1.0 and knockback resistance
                            // 0.0, it adds no knockback resistance at all.
                            m.put(t, t == ArmorItem.Type.CHESTPLATE ? 6
                                    : t == ArmorItem.Type.LEGGINGS ? 4 : 2);
                        }
                    }),
                    20, SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.YELLOW_WOOL),
                    List.of(new ArmorMaterial.Layer(ZalvoRo.id("actor_uniform"))),
                    1.0F, 0.0F));
}
