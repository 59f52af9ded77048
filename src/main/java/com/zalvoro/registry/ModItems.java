/*
 * Declares and registers the mod's items, block items and spawn eggs through one DeferredRegister.
 * Each registration is created while the class is initialised, but each Item is built only when
 * its supplier runs during item registration. Java runs field initialisers and static blocks in
 * the order they appear, so the EnumMap indexes WEAPONS, SHIELDS, ARMOR and OLD_ARMOR are created
 * before the helpers and loops that fill them. RUNE_TABLETS and TRIBE_SPAWN_EGGS are built by
 * methods that register one entry per enum constant. The lookups weapon, shield, armor, oldArmor
 * and trophy turn keys into items by calling get on a stored DeferredItem, so they give an item
 * only after registration; shields returns the holders themselves.
 */
package com.zalvoro.registry;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.Rune;
import com.zalvoro.guide.GuideBookItem;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionEggItem;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.item.AmplificationOrbItem;
import com.zalvoro.item.ArcheryCurioItem;
import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.item.ArtifactItem;
import com.zalvoro.item.BackpackItem;
import com.zalvoro.item.ConquestDecreeItem;
import com.zalvoro.item.CrownOfWisdomItem;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.DescribedItem;
import com.zalvoro.item.DownfallRobeItem;
import com.zalvoro.item.DrinkableItem;
import com.zalvoro.item.FireballWandItem;
import com.zalvoro.item.FireproofCapeItem;
import com.zalvoro.item.FloatingSwordsItem;
import com.zalvoro.item.GoldCoinItem;
import com.zalvoro.item.GuildRingItem;
import com.zalvoro.item.GuildStaffItem;
import com.zalvoro.item.InvisibilityCloakItem;
import com.zalvoro.item.JaldabaothMaskItem;
import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.MaskOfEnvyItem;
import com.zalvoro.item.MistHornItem;
import com.zalvoro.item.NpcTomeItem;
import com.zalvoro.item.ResurrectionWandItem;
import com.zalvoro.item.RingOfResurrectionItem;
import com.zalvoro.item.RipperGlovesItem;
import com.zalvoro.item.RipperMaskItem;
import com.zalvoro.item.RubyMaskItem;
import com.zalvoro.item.RuneTabletItem;
import com.zalvoro.item.SealingCrystalItem;
import com.zalvoro.item.ShizuRifleItem;
import com.zalvoro.item.ShootingStarRingItem;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SoulGauntletItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.TalismanItem;
import com.zalvoro.item.TrophyItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.DeathKnightShieldItem;
import com.zalvoro.item.gear.DragonBoneBowItem;
import com.zalvoro.item.gear.ElvenBowItem;
import com.zalvoro.item.gear.FirmamentBowItem;
import com.zalvoro.item.gear.GinnungagapItem;
import com.zalvoro.item.gear.HouyiBowItem;
import com.zalvoro.item.gear.LegendaryWeaponItem;
import com.zalvoro.item.gear.ObservationShieldItem;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.item.gear.OldBowItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgShieldItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.item.gear.SkySplitterItem;
import com.zalvoro.item.gear.SlingshotItem;
import com.zalvoro.item.gear.SukyuSlingItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Resurrection;
import com.zalvoro.tomb.ActorUniformItem;
import com.zalvoro.tomb.GreatTombSceptreItem;
import com.zalvoro.tomb.HermesArmorItem;
import com.zalvoro.tomb.ShalltearArmorItem;
import com.zalvoro.tomb.UltimateNecroArmorItem;
import com.zalvoro.tribe.Tribe;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Items, gear and spawn eggs. */
public final class ModItems {

    /**
     * Every item in this class is registered through this one DeferredRegister under the
     * "zalvoro" namespace. Each supplier runs later, when the item registry is built, not
     * while this class is initialised.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("zalvoro");

    // Saved elven ingots load as iron ingots.
    static {
        // A saved stack whose id is zalvoro:elven_ingot resolves to the vanilla iron ingot.
        // This lets old worlds keep those stacks. The alias only applies while no item named
        // elven_ingot is registered here.
        ITEMS.addAlias(ZalvoRo.id("elven_ingot"), ResourceLocation.withDefaultNamespace("iron_ingot"));
    }

    /**
     * registerItem hands the Item.Properties given as its third argument to GoldCoinItem::new when
     * the supplier runs, so the constructor must accept exactly one Item.Properties. The first
     * argument is only the path. The full id becomes zalvoro:gold_coin because ITEMS was created
     * for that namespace, and saved stacks and data files refer to that quoted string, not to the
     * field name.
     */
    public static final DeferredItem<Item> GOLD_COIN = ITEMS.registerItem("gold_coin", GoldCoinItem::new, new Item.Properties());

    /**
     * registerSimpleItem builds a plain Item with default Item.Properties, so lizard scales and
     * lizard fangs need neither a custom class nor a hand-written supplier.
     */
    public static final DeferredItem<Item> LIZARD_SCALE = ITEMS.registerSimpleItem("lizard_scale");
    public static final DeferredItem<Item> LIZARD_FANG = ITEMS.registerSimpleItem("lizard_fang");

    // Trophies taken from slain monsters.
    public static final DeferredItem<Item> GOBLIN_BLOOD_VIAL = ITEMS.register("goblin_blood_vial",
            () -> new TrophyItem(new Item.Properties(), 15L));
    /**
     * Each TrophyItem takes its own Item.Properties and a long, and the two are chosen
     * independently. The ogre ear keeps the default common rarity with 60, while the troll tooth
     * below is UNCOMMON with 150. Renaming a field is harmless, but changing a quoted name changes
     * the saved id, and existing stacks then no longer resolve unless an alias maps the old id, as
     * the elven_ingot alias does.
     */
    public static final DeferredItem<Item> OGRE_EAR = ITEMS.register("ogre_ear",
            () -> new TrophyItem(new Item.Properties(), 60L));
    public static final DeferredItem<Item> TROLL_TOOTH = ITEMS.register("troll_tooth",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 150L));
    public static final DeferredItem<Item> DEATH_KNIGHT_SOUL = ITEMS.register("death_knight_soul",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.RARE), 250L));
    public static final DeferredItem<Item> DEATH_WARRIOR_SOUL = ITEMS.register("death_warrior_soul",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.RARE), 300L));
    public static final DeferredItem<Item> LICH_PHYLACTERY = ITEMS.register("lich_phylactery",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.RARE), 280L));
    public static final DeferredItem<Item> NAGA_SKIN = ITEMS.register("naga_skin",
            () -> new TrophyItem(new Item.Properties(), 50L));
    public static final DeferredItem<Item> VENERABLE_TAIL = ITEMS.register("venerable_tail",
            () -> new TrophyItem(new Item.Properties(), 70L));
    public static final DeferredItem<Item> GRIFFIN_FEATHER = ITEMS.register("griffin_feather",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 90L));
    public static final DeferredItem<Item> BASILISK_EYE = ITEMS.register("basilisk_eye",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.RARE), 350L));
    /**
     * Ice dragon blood is the only TrophyItem in this class given Rarity.EPIC, and it carries the
     * largest long of any trophy here, 900.
     */
    public static final DeferredItem<Item> ICE_DRAGON_BLOOD = ITEMS.register("ice_dragon_blood",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.EPIC), 900L));

    /**
     * The ice dragon horn, tooth and scale and the insectoid chitin use DescribedItem rather than
     * TrophyItem, so they take only properties and no long value; rarity is all that sets them
     * apart in this class.
     */
    public static final DeferredItem<Item> ICE_DRAGON_HORN = ITEMS.register("ice_dragon_horn",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> ICE_DRAGON_TOOTH = ITEMS.register("ice_dragon_tooth",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> ICE_DRAGON_SCALE = ITEMS.register("ice_dragon_scale",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * trophy(Tribe.INSECTOID) also returns this chitin, so insectoid tribesmen share it instead of
     * having a tribe trophy of their own. Unlike the ten TrophyItem tribe trophies further down,
     * it carries no long value.
     */
    public static final DeferredItem<Item> INSECTOID_CHITIN = ITEMS.register("insectoid_chitin",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> IMP_WING = ITEMS.register("imp_wing",
            () -> new TrophyItem(new Item.Properties(), 80L));
    public static final DeferredItem<Item> EVIL_LORD_HORN = ITEMS.register("evil_lord_horn",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 220L));

    /**
     * registerSimpleBlockItem wraps the ModBlocks holder in a BlockItem with default properties.
     * The item path is the string given here, not something taken from the block, so renaming the
     * block in ModBlocks does not rename this item.
     */
    public static final DeferredItem<BlockItem> GUILD_QUEST_BOARD = ITEMS.registerSimpleBlockItem("guild_quest_board", ModBlocks.GUILD_QUEST_BOARD);

    /**
     * Both mana potions pass a positive float and a null effect supplier to DrinkableItem. The
     * elixirs below do the reverse: they pass 0f and an effect supplier. The greater potion's
     * float is four times the basic one, 400 against 100.
     */
    public static final DeferredItem<Item> MANA_POTION = ITEMS.register("mana_potion",
            () -> new DrinkableItem(new Item.Properties(), 100f, null));
    public static final DeferredItem<Item> GREATER_MANA_POTION = ITEMS.register("greater_mana_potion",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.UNCOMMON), 400f, null));

    // Long-lasting RPG buff elixirs.
    public static final DeferredItem<Item> ELIXIR_MEDITATION = ITEMS.register("elixir_meditation",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(ModEffects.MANA_REGENERATION, 3600, 0)));
    /**
     * MobEffectInstance takes the effect, a duration in ticks and an amplifier. 3600 ticks at 20
     * per second is 180 seconds, and amplifier 1 is level II, so this elixir gives Strength II for
     * three minutes. Because the effect is built inside a lambda, each call yields a fresh
     * MobEffectInstance rather than one shared instance whose remaining duration counts down.
     */
    public static final DeferredItem<Item> ELIXIR_STRENGTH = ITEMS.register("elixir_strength",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 3600, 1)));
    public static final DeferredItem<Item> ELIXIR_IRON_SKIN = ITEMS.register("elixir_iron_skin",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 3600, 0)));
    /**
     * 6000 ticks is 300 seconds, five minutes. Vitality, wisdom and strength are the only elixirs
     * with amplifier 1 (level II); every other elixir uses 0 (level I).
     */
    public static final DeferredItem<Item> ELIXIR_VITALITY = ITEMS.register("elixir_vitality",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(ModEffects.VITALITY, 6000, 1)));
    public static final DeferredItem<Item> ELIXIR_WISDOM = ITEMS.register("elixir_wisdom",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(ModEffects.WISDOM, 6000, 1)));
    /**
     * ModEffects.ARCANE_POWER is read inside the lambda, so its value is taken only when the
     * supplier is called, not while this class is being initialised.
     */
    public static final DeferredItem<Item> ELIXIR_ARCANA = ITEMS.register("elixir_arcana",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.UNCOMMON), 0f, () -> new MobEffectInstance(ModEffects.ARCANE_POWER, 3600, 0)));
    public static final DeferredItem<Item> ELIXIR_ANTI_PETRIFICATION = ITEMS.register("elixir_anti_petrification",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.UNCOMMON), 0f, () -> new MobEffectInstance(ModEffects.ANTI_PETRIFICATION, 6000, 0)));
    /**
     * Frost ward is the only RARE elixir. Anti-petrification, magic ward, physical ward and arcana
     * are UNCOMMON, and the others keep default rarity.
     */
    public static final DeferredItem<Item> ELIXIR_FROST_WARD = ITEMS.register("elixir_frost_ward",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.RARE), 0f, () -> new MobEffectInstance(ModEffects.FROST_WARD, 6000, 0)));
    public static final DeferredItem<Item> ELIXIR_MAGIC_WARD = ITEMS.register("elixir_magic_ward",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.UNCOMMON), 0f, () -> new MobEffectInstance(ModEffects.MAGIC_WARD, 3600, 0)));
    public static final DeferredItem<Item> ELIXIR_AGILITY = ITEMS.register("elixir_agility",
            () -> new DrinkableItem(new Item.Properties(), 0f, () -> new MobEffectInstance(ModEffects.AGILITY, 3600, 0)));
    public static final DeferredItem<Item> ELIXIR_PHYSICAL_WARD = ITEMS.register("elixir_physical_ward",
            () -> new DrinkableItem(new Item.Properties().rarity(Rarity.UNCOMMON), 0f, () -> new MobEffectInstance(ModEffects.PHYSICAL_WARD, 3600, 0)));

    // Magic.
    public static final DeferredItem<Item> SPELL_SCROLL = ITEMS.registerItem("spell_scroll",
            SpellScrollItem::new, new Item.Properties());
    public static final DeferredItem<Item> SKILL_BOOK = ITEMS.registerItem("skill_book",
            SkillBookItem::new, new Item.Properties());
    /**
     * register with a supplier that returns a bare Item does the same as registerSimpleItem, so
     * the blank scroll has no behaviour of its own.
     */
    public static final DeferredItem<Item> BLANK_SCROLL = ITEMS.register("blank_scroll",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<BlockItem> SPELL_TABLE = ITEMS.registerSimpleBlockItem("spell_table", ModBlocks.SPELL_TABLE);
    /**
     * Blank tablets keep default properties and so stack to the usual 64. The rune tablets built
     * below are capped at 16.
     */
    public static final DeferredItem<Item> BLANK_TABLET = ITEMS.register("blank_tablet",
            () -> new DescribedItem(new Item.Properties()));
    public static final DeferredItem<BlockItem> RUNE_TABLE = ITEMS.registerSimpleBlockItem("rune_table", ModBlocks.RUNE_TABLE);

    /**
     * Filled by runeTablets() during class initialisation, so one registration per Rune constant
     * exists before registration runs. The field must stay below ITEMS, which the builder uses.
     * The values keep the RuneTabletItem type, so callers need no cast.
     */
    public static final Map<Rune, DeferredItem<RuneTabletItem>> RUNE_TABLETS = runeTablets();

    /**
     * Registers a tablet for each Rune in declaration order, and the EnumMap iterates in that same
     * order. Every constant is put, so RUNE_TABLETS.get(rune) has an entry for any Rune value.
     */
    private static Map<Rune, DeferredItem<RuneTabletItem>> runeTablets() {
        Map<Rune, DeferredItem<RuneTabletItem>> map = new EnumMap<>(Rune.class);
        for (Rune rune : Rune.values()) {
            // The path is rune_tablet_ followed by the rune's id, so two runes sharing an id would
            // register the same name twice, and DeferredRegister rejects duplicate names. The
            // lambda captures this iteration's rune, giving each tablet its own Rune. Authentic
            // runes get UNCOMMON tablets and the rest COMMON, all stacking to 16.
            map.put(rune, ITEMS.registerItem("rune_tablet_" + rune.id, p -> new RuneTabletItem(p, rune),
                    new Item.Properties().stacksTo(16).rarity(rune.authentic ? Rarity.UNCOMMON : Rarity.COMMON)));
        }
        return map;
    }
    /**
     * FireballWandItem::new receives these UNCOMMON properties. The guild staff, creation tome and
     * guide book below follow the same registerItem pattern with their own rarities.
     */
    public static final DeferredItem<Item> FIREBALL_WAND = ITEMS.registerItem("fireball_wand",
            FireballWandItem::new, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> GUILD_STAFF = ITEMS.registerItem("guild_staff",
            GuildStaffItem::new, new Item.Properties());
    public static final DeferredItem<Item> NPC_CREATION_TOME = ITEMS.registerItem("npc_creation_tome",
            NpcTomeItem::new, new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> GUIDE_BOOK = ITEMS.registerItem("guide_book",
            GuideBookItem::new, new Item.Properties().rarity(Rarity.UNCOMMON));

    // Weapons, indexed by WeaponDef for lookup.
    private static final Map<WeaponDef, DeferredItem<Item>> WEAPONS = new EnumMap<>(WeaponDef.class);

    /**
     * First weapon(...) call. It stores into WEAPONS, so WEAPONS must be declared above every
     * weapon(...) initialiser. Java runs static initialisers top to bottom, and a call placed
     * above the map's declaration would find WEAPONS still null and throw during class
     * initialisation.
     */
    public static final DeferredItem<Item> ARCHMAGE_STAFF = weapon(WeaponDef.ARCHMAGE_STAFF, Rarity.RARE);
    public static final DeferredItem<Item> DARK_GREATSWORD = weapon(WeaponDef.DARK_GREATSWORD, Rarity.EPIC);
    public static final DeferredItem<Item> HOLY_MACE = weapon(WeaponDef.HOLY_MACE, Rarity.RARE);
    public static final DeferredItem<Item> SHADOW_DAGGER = weapon(WeaponDef.SHADOW_DAGGER, Rarity.RARE);
    public static final DeferredItem<Item> SOUL_SCYTHE = weapon(WeaponDef.SOUL_SCYTHE, Rarity.EPIC);
    /**
     * Rarity comes from each call, not from WeaponDef, so the bone spear is COMMON while the fang
     * club next to it is UNCOMMON. The chosen rarity is captured by the supplier and applied when
     * the RpgWeaponItem is built.
     */
    public static final DeferredItem<Item> BONE_SPEAR = weapon(WeaponDef.BONE_SPEAR, Rarity.COMMON);
    public static final DeferredItem<Item> FANG_CLUB = weapon(WeaponDef.FANG_CLUB, Rarity.UNCOMMON);
    public static final DeferredItem<Item> SWAMP_BLADE = weapon(WeaponDef.SWAMP_BLADE, Rarity.COMMON);
    public static final DeferredItem<Item> TOTEM_STAFF = weapon(WeaponDef.TOTEM_STAFF, Rarity.UNCOMMON);
    public static final DeferredItem<Item> KNIGHT_LONGSWORD = weapon(WeaponDef.KNIGHT_LONGSWORD, Rarity.UNCOMMON);
    public static final DeferredItem<Item> ROYAL_HALBERD = weapon(WeaponDef.ROYAL_HALBERD, Rarity.UNCOMMON);

    /**
     * The rusty weapons go through weapon(...) and can be looked up by WeaponDef, but the old bow
     * placed among them cannot.
     */
    public static final DeferredItem<Item> RUSTY_SWORD = weapon(WeaponDef.RUSTY_SWORD, Rarity.COMMON);
    public static final DeferredItem<Item> RUSTY_GREATSWORD = weapon(WeaponDef.RUSTY_GREATSWORD, Rarity.COMMON);
    public static final DeferredItem<Item> RUSTY_SPEAR = weapon(WeaponDef.RUSTY_SPEAR, Rarity.COMMON);
    /**
     * Registered directly as an OldBowItem, so it has no WeaponDef and no WEAPONS entry.
     * weapon(...) can never return it, and code that needs it must use OLD_BOW.
     */
    public static final DeferredItem<Item> OLD_BOW = ITEMS.register("old_bow",
            () -> new OldBowItem(new Item.Properties().rarity(Rarity.COMMON)));
    public static final DeferredItem<Item> GOBLIN_CLEAVER = weapon(WeaponDef.GOBLIN_CLEAVER, Rarity.COMMON);

    public static final DeferredItem<Item> ELVEN_DAGGER = weapon(WeaponDef.ELVEN_DAGGER, Rarity.RARE);
    /**
     * Like the old bow, the elven bow, sky splitter and houyi bow are their own classes outside
     * WEAPONS. The sky splitter and houyi bow pass properties with no rarity set here.
     */
    public static final DeferredItem<Item> ELVEN_BOW = ITEMS.register("elven_bow",
            () -> new ElvenBowItem(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> SKY_SPLITTER = ITEMS.register("sky_splitter",
            () -> new SkySplitterItem(new Item.Properties()));
    public static final DeferredItem<Item> HOUYI_BOW = ITEMS.register("houyi_bow",
            () -> new HouyiBowItem(new Item.Properties()));

    public static final DeferredItem<Item> GOBLIN_SPEAR = weapon(WeaponDef.GOBLIN_SPEAR, Rarity.COMMON);
    public static final DeferredItem<Item> FROST_PAIN = weapon(WeaponDef.FROST_PAIN, Rarity.RARE);
    public static final DeferredItem<Item> RAZOR_EDGE = weapon(WeaponDef.RAZOR_EDGE, Rarity.COMMON);
    public static final DeferredItem<Item> DEATH_KNIGHT_BLADE = weapon(WeaponDef.DEATH_KNIGHT_BLADE, Rarity.EPIC);
    public static final DeferredItem<Item> DEATH_WARRIOR_SABER = weapon(WeaponDef.DEATH_WARRIOR_SABER, Rarity.EPIC);
    public static final DeferredItem<Item> IRON_CRUSHER = weapon(WeaponDef.IRON_CRUSHER, Rarity.UNCOMMON);
    public static final DeferredItem<Item> COLOSSUS_GREATSWORD = weapon(WeaponDef.COLOSSUS_GREATSWORD, Rarity.EPIC);
    public static final DeferredItem<Item> HORDE_CLEAVER = weapon(WeaponDef.HORDE_CLEAVER, Rarity.UNCOMMON);
    public static final DeferredItem<Item> CONCH_SPEAR = weapon(WeaponDef.CONCH_SPEAR, Rarity.UNCOMMON);
    public static final DeferredItem<Item> SPIKED_CLUB = weapon(WeaponDef.SPIKED_CLUB, Rarity.UNCOMMON);
    public static final DeferredItem<Item> GNAW_PICK = weapon(WeaponDef.GNAW_PICK, Rarity.UNCOMMON);
    public static final DeferredItem<Item> TALON_DAGGER = weapon(WeaponDef.TALON_DAGGER, Rarity.UNCOMMON);
    public static final DeferredItem<Item> GLYPH_GLAIVE = weapon(WeaponDef.GLYPH_GLAIVE, Rarity.RARE);
    public static final DeferredItem<Item> VENOM_SPEAR = weapon(WeaponDef.VENOM_SPEAR, Rarity.UNCOMMON);
    public static final DeferredItem<Item> DRAGONFANG_SCIMITAR = weapon(WeaponDef.DRAGONFANG_SCIMITAR, Rarity.UNCOMMON);
    public static final DeferredItem<Item> BAFOLK_MAUL = weapon(WeaponDef.BAFOLK_MAUL, Rarity.UNCOMMON);
    public static final DeferredItem<Item> CHITIN_SICKLE = weapon(WeaponDef.CHITIN_SICKLE, Rarity.UNCOMMON);
    public static final DeferredItem<Item> FROST_KATANA = weapon(WeaponDef.FROST_KATANA, Rarity.UNCOMMON);
    public static final DeferredItem<Item> FROST_WAKIZASHI = weapon(WeaponDef.FROST_WAKIZASHI, Rarity.UNCOMMON);
    public static final DeferredItem<Item> FROST_NODACHI = weapon(WeaponDef.FROST_NODACHI, Rarity.UNCOMMON);
    public static final DeferredItem<Item> FROST_NAGINATA = weapon(WeaponDef.FROST_NAGINATA, Rarity.UNCOMMON);
    public static final DeferredItem<Item> URUMI = weapon(WeaponDef.URUMI, Rarity.RARE);
    public static final DeferredItem<Item> ROSE_THORN = weapon(WeaponDef.ROSE_THORN, Rarity.RARE);
    public static final DeferredItem<Item> MITHRIL_SWORD = weapon(WeaponDef.MITHRIL_SWORD, Rarity.RARE);
    public static final DeferredItem<Item> RE_ESTIZE_SWORD = weapon(WeaponDef.RE_ESTIZE_SWORD, Rarity.COMMON);
    public static final DeferredItem<Item> RE_ESTIZE_SPEAR = weapon(WeaponDef.RE_ESTIZE_SPEAR, Rarity.COMMON);
    public static final DeferredItem<Item> BAHARUTH_SWORD = weapon(WeaponDef.BAHARUTH_SWORD, Rarity.COMMON);
    public static final DeferredItem<Item> ARGLAND_GLAIVE = weapon(WeaponDef.ARGLAND_GLAIVE, Rarity.COMMON);
    public static final DeferredItem<Item> FLUDER_STAFF = weapon(WeaponDef.FLUDER_STAFF, Rarity.EPIC);
    public static final DeferredItem<Item> ADAMANTITE_BROADSWORD = weapon(WeaponDef.ADAMANTITE_BROADSWORD, Rarity.RARE);
    public static final DeferredItem<Item> LEINAS_SPEAR = weapon(WeaponDef.LEINAS_SPEAR, Rarity.RARE);
    public static final DeferredItem<Item> NIMBLE_LONGSWORD = weapon(WeaponDef.NIMBLE_LONGSWORD, Rarity.RARE);
    public static final DeferredItem<Item> BLACK_SCRIPTURE_SPEAR = weapon(WeaponDef.BLACK_SCRIPTURE_SPEAR, Rarity.EPIC);
    public static final DeferredItem<Item> CHARONS_GUIDANCE = weapon(WeaponDef.CHARONS_GUIDANCE, Rarity.EPIC);
    public static final DeferredItem<Item> HOLY_KINGDOM_SWORD = weapon(WeaponDef.HOLY_KINGDOM_SWORD, Rarity.UNCOMMON);
    public static final DeferredItem<Item> GILDED_TROLL_MACE = weapon(WeaponDef.GILDED_TROLL_MACE, Rarity.EPIC);
    public static final DeferredItem<Item> KHAJIIT_STAFF = weapon(WeaponDef.KHAJIIT_STAFF, Rarity.EPIC);
    public static final DeferredItem<Item> CLEMENTINE_STILETTO = weapon(WeaponDef.CLEMENTINE_STILETTO, Rarity.EPIC);
    public static final DeferredItem<Item> ARCHANGEL_FLAME_SWORD = weapon(WeaponDef.ARCHANGEL_FLAME_SWORD, Rarity.RARE);
    public static final DeferredItem<Item> DOMINION_TRIDENT = weapon(WeaponDef.DOMINION_TRIDENT, Rarity.EPIC);
    public static final DeferredItem<Item> DOOM_WAR_SCYTHE = weapon(WeaponDef.DOOM_WAR_SCYTHE, Rarity.EPIC);
    public static final DeferredItem<Item> IMP_PITCHFORK = weapon(WeaponDef.IMP_PITCHFORK, Rarity.COMMON);
    public static final DeferredItem<Item> WRATH_CLAWS = weapon(WeaponDef.WRATH_CLAWS, Rarity.EPIC);
    public static final DeferredItem<Item> GREED_WAR_SCYTHE = weapon(WeaponDef.GREED_WAR_SCYTHE, Rarity.EPIC);
    public static final DeferredItem<Item> PURIFYING_LANCE = weapon(WeaponDef.PURIFYING_LANCE, Rarity.EPIC);
    public static final DeferredItem<Item> GOD_SLAYING_BLADE = weapon(WeaponDef.GOD_SLAYING_BLADE, Rarity.EPIC);
    public static final DeferredItem<Item> GINNUNGAGAP_AXE = weapon(WeaponDef.GINNUNGAGAP_AXE, Rarity.EPIC);
    public static final DeferredItem<Item> BLOOD_DRINKER = weapon(WeaponDef.BLOOD_DRINKER, Rarity.EPIC);
    public static final DeferredItem<Item> KATANA = weapon(WeaponDef.KATANA, Rarity.RARE);
    public static final DeferredItem<Item> OBSERVATION_SCEPTER = weapon(WeaponDef.OBSERVATION_SCEPTER, Rarity.EPIC);
    public static final DeferredItem<Item> RAZOR_TAIL_SPEAR = weapon(WeaponDef.RAZOR_TAIL_SPEAR, Rarity.RARE);
    public static final DeferredItem<Item> SHASURYU_GREATSWORD = weapon(WeaponDef.SHASURYU_GREATSWORD, Rarity.RARE);
    public static final DeferredItem<Item> IJANIYA_DAGGER = weapon(WeaponDef.IJANIYA_DAGGER, Rarity.RARE);

    /**
     * All four platinum weapons are EPIC. As with every weapon(...) entry, their registry path is
     * def.id, so the saved id comes from WeaponDef and not from any string in this class.
     */
    public static final DeferredItem<Item> PLATINUM_SPEAR = weapon(WeaponDef.PLATINUM_SPEAR, Rarity.EPIC);
    public static final DeferredItem<Item> PLATINUM_HAMMER = weapon(WeaponDef.PLATINUM_HAMMER, Rarity.EPIC);
    public static final DeferredItem<Item> PLATINUM_SWORD = weapon(WeaponDef.PLATINUM_SWORD, Rarity.EPIC);
    public static final DeferredItem<Item> PLATINUM_KATANA = weapon(WeaponDef.PLATINUM_KATANA, Rarity.EPIC);

    // Guns and ammunition.
    public static final DeferredItem<Item> MACHINE_GUN = ITEMS.register("machine_gun",
            () -> new MachineGunItem(new Item.Properties()));
    /**
     * Both magazines stack to 16 instead of the default 64, and the piercing one differs only in
     * being UNCOMMON. Bullets keep the default stack size.
     */
    public static final DeferredItem<Item> GUN_MAGAZINE = ITEMS.register("gun_magazine",
            () -> new DescribedItem(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> PIERCING_MAGAZINE = ITEMS.register("piercing_magazine",
            () -> new DescribedItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> BULLET = ITEMS.register("bullet",
            () -> new DescribedItem(new Item.Properties()));

    // Entoma's talismans.
    public static final DeferredItem<Item> ENTOMA_TALISMAN_LIGHTNING = ITEMS.register("entoma_talisman_lightning",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "lightning"));
    /**
     * TalismanItem's second argument is a string key, separate from the item's path. This talisman
     * is registered as entoma_talisman_slash but passes spatial_slash. All six talismans are RARE.
     */
    public static final DeferredItem<Item> ENTOMA_TALISMAN_SLASH = ITEMS.register("entoma_talisman_slash",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "spatial_slash"));
    public static final DeferredItem<Item> ENTOMA_TALISMAN_BIRD = ITEMS.register("entoma_talisman_bird",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "lightning_bird"));
    public static final DeferredItem<Item> ENTOMA_TALISMAN_EXPLOSIVE = ITEMS.register("entoma_talisman_explosive",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "explosive_talisman"));
    public static final DeferredItem<Item> ENTOMA_TALISMAN_CUTTING = ITEMS.register("entoma_talisman_cutting",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "sharp_cutting_talisman"));
    public static final DeferredItem<Item> ENTOMA_TALISMAN_STRENGTHEN = ITEMS.register("entoma_talisman_strengthen",
            () -> new TalismanItem(new Item.Properties().rarity(Rarity.RARE), "strengthen_self"));

    public static final DeferredItem<Item> SHIZU_RIFLE = ITEMS.register("shizu_rifle",
            () -> new ShizuRifleItem(new Item.Properties()));
    /**
     * Sensory link scrolls are a DescribedItem capped at 16 per stack, the same limit as the
     * magazines.
     */
    public static final DeferredItem<Item> SENSORY_LINK_SCROLL = ITEMS.register("sensory_link_scroll",
            () -> new DescribedItem(new Item.Properties().stacksTo(16)));
    /**
     * This class passes no Item.Properties here, only a constructor reference, so
     * ObservationShieldItem decides its own properties. The death knight shield further down is
     * registered the same way.
     */
    public static final DeferredItem<Item> OBSERVATION_SHIELD = ITEMS.register("observation_shield",
            ObservationShieldItem::new);
    /**
     * Sealing crystals are the only entries here that are both EPIC and capped at 16 per stack.
     */
    public static final DeferredItem<Item> SEALING_CRYSTAL = ITEMS.register("sealing_crystal",
            () -> new SealingCrystalItem(
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));
    // Registered outside weapon(), so it is indexed by hand.
    public static final DeferredItem<Item> KILINEIRAM = ITEMS.register("kilineiram",
            () -> new LegendaryWeaponItem(WeaponDef.KILINEIRAM, new Item.Properties()));
    static {
        // Puts the already initialised KILINEIRAM holder into WEAPONS, so
        // weapon(WeaponDef.KILINEIRAM) resolves like any other def. The block must follow both the
        // WEAPONS declaration and the KILINEIRAM field; placed above the field, it would store
        // null and a later lookup would throw. The item itself is a LegendaryWeaponItem with
        // default rarity, not an RpgWeaponItem.
        WEAPONS.put(WeaponDef.KILINEIRAM, KILINEIRAM);
    }
    /**
     * Ordinary weapon(...) registrations resume here. They may appear anywhere below the WEAPONS
     * declaration, even much further down, as the frost giant club and crosier do.
     */
    public static final DeferredItem<Item> DWARVEN_DOUBLE_AXE = weapon(WeaponDef.DWARVEN_DOUBLE_AXE, Rarity.UNCOMMON);
    public static final DeferredItem<Item> HELL_HAMMER = weapon(WeaponDef.HELL_HAMMER, Rarity.EPIC);
    public static final DeferredItem<Item> MAGIC_GREATSWORD = weapon(WeaponDef.MAGIC_GREATSWORD, Rarity.RARE);
    public static final DeferredItem<Item> DRAGON_BONE_SWORD = weapon(WeaponDef.DRAGON_BONE_SWORD, Rarity.UNCOMMON);
    public static final DeferredItem<Item> DRAGON_BONE_SPEAR = weapon(WeaponDef.DRAGON_BONE_SPEAR, Rarity.UNCOMMON);
    public static final DeferredItem<Item> DRAGON_BONE_DOUBLE_AXE = weapon(WeaponDef.DRAGON_BONE_DOUBLE_AXE, Rarity.UNCOMMON);
    /**
     * The dragon bone bow has its own class, so unlike the three dragon bone melee weapons above
     * it has no WEAPONS entry. The dragon bone after it is a plain UNCOMMON DescribedItem.
     */
    public static final DeferredItem<Item> DRAGON_BONE_BOW = ITEMS.register("dragon_bone_bow",
            () -> new DragonBoneBowItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> DRAGON_BONE = ITEMS.register("dragon_bone",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> DEATH_ORB = ITEMS.register("death_orb",
            () -> new DeathOrbItem(new Item.Properties()));

    // Generic shields; rarity follows the ShieldDef level.
    private static final Map<ShieldDef, DeferredItem<Item>> SHIELDS =
            new EnumMap<>(ShieldDef.class);
    static {
        // Registers one RpgShieldItem per ShieldDef, in declaration order, under def.id. Every
        // ShieldDef constant therefore gets an entry, and shield(def) always finds its key.
        for (ShieldDef def : ShieldDef.values()) {
            // Rarity rises with level: 35 and up is RARE, 20 to 34 is UNCOMMON, below 20 is
            // COMMON. A level-35 shield is RARE, a level-34 one UNCOMMON and a level-19 one
            // COMMON. No generic shield reaches EPIC.
            Rarity r = def.level >= 35 ? Rarity.RARE : def.level >= 20 ? Rarity.UNCOMMON : Rarity.COMMON;
            // The shield is built from the def and the rarity alone, with no Item.Properties
            // passed from here. def and r are captured per iteration, so each supplier builds the
            // right shield even though it runs long after this loop.
            SHIELDS.put(def, ITEMS.register(def.id, () -> new RpgShieldItem(def, r)));
        }
    }
    /**
     * Resolves the stored holder to its Item. It can only return an item after item registration
     * has filled the holder.
     */
    public static Item shield(ShieldDef def) { return SHIELDS.get(def).get(); }
    /**
     * Returns the EnumMap's values view, which iterates in ShieldDef order. It hands out holders
     * rather than items, so callers may take it before registration and call get later.
     */
    public static Collection<DeferredItem<Item>> shields() { return SHIELDS.values(); }

    /**
     * Typed as DeathKnightShieldItem, so callers can reach its own methods without a cast. It is
     * not in SHIELDS, so shield(def) and shields() never include it.
     */
    public static final DeferredItem<DeathKnightShieldItem> DEATH_KNIGHT_SHIELD =
            ITEMS.register("death_knight_shield", DeathKnightShieldItem::new);
    /**
     * ModBlocks.ARMAGEDDON_EVIL.get() is called inside the supplier, so the block is looked up
     * when items are built, after blocks have been registered. Calling get() in the field
     * initialiser would run during class initialisation, before the block exists.
     */
    public static final DeferredItem<Item> ARMAGEDDON_EVIL = ITEMS.register("armageddon_evil",
            () -> new ArmageddonEvilItem(ModBlocks.ARMAGEDDON_EVIL.get(), new Item.Properties()));
    /**
     * A GinnungagapItem registered as ginnungagap. It is separate from the weapon(...) entry
     * GINNUNGAGAP_AXE, with a different path and class.
     */
    public static final DeferredItem<Item> GINNUNGAGAP =
            ITEMS.register("ginnungagap", () -> new GinnungagapItem(new Item.Properties()));

    /**
     * Registers a weapon under def.id, records its holder in WEAPONS and returns the same holder
     * for the public field. It is called from field initialisers, so WEAPONS must already exist.
     * Calling it twice with the same def would fail, because DeferredRegister names must be
     * unique.
     */
    private static DeferredItem<Item> weapon(WeaponDef def, Rarity rarity) {
        // The supplier captures def and rarity, and each run builds a fresh Item.Properties with
        // that rarity.
        DeferredItem<Item> item = ITEMS.register(def.id,
                () -> new RpgWeaponItem(def, new Item.Properties().rarity(rarity)));
        // Without this put, the item would be registered but weapon(WeaponDef) could not find it.
        WEAPONS.put(def, item);
        return item;
    }

    /**
     * Looks up the holder recorded for def and resolves it. The def must have an entry, made
     * either by weapon(def, rarity) or by the KILINEIRAM put. For a def with no entry the map
     * returns null and the chained get() throws a NullPointerException. Calls made before item
     * registration also fail, because the holder has no value yet.
     */
    public static Item weapon(WeaponDef def) {
        return WEAPONS.get(def).get();
    }

    // Armor sets; sets without a helmet skip that piece.
    private static final Map<ArmorSet, Map<ArmorItem.Type, DeferredItem<Item>>> ARMOR =
            new EnumMap<>(ArmorSet.class);

    static {
        // Each ArmorSet gets its own inner EnumMap, so ARMOR has a key for every set even when a
        // set registers fewer than four pieces.
        for (ArmorSet set : ArmorSet.values()) {
            Map<ArmorItem.Type, DeferredItem<Item>> pieces = new EnumMap<>(ArmorItem.Type.class);
            // Armor rarity is a level ladder: 35 and up is EPIC, 25 to 34 is RARE, anything lower
            // is UNCOMMON. A level-30 set is RARE and a level-24 set UNCOMMON. No set reaches
            // COMMON, and the thresholds differ from the shield ladder.
            Rarity rarity = set.level >= 35 ? Rarity.EPIC
                    : set.level >= 25 ? Rarity.RARE : Rarity.UNCOMMON;
            // Iterating this fixed array means only helmet, chestplate, leggings and boots are
            // ever registered, and always in that order.
            for (ArmorItem.Type type : new ArmorItem.Type[] {
                    ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS }) {
                // A set whose hasHelmet() is false skips only the helmet. Its inner map then lacks
                // the HELMET key, which armor(set, type) reports as null.
                if (type == ArmorItem.Type.HELMET && !set.hasHelmet()) continue;
                // The path is set.id, an underscore and the type's name, so a set with id x yields
                // x_helmet, x_chestplate, x_leggings and x_boots. The supplier captures set, type
                // and this set's rarity.
                pieces.put(type, ITEMS.register(set.id + "_" + type.getName(),
                        () -> new RpgArmorItem(set, type, new Item.Properties().rarity(rarity))));
            }
            // Stored once its pieces are registered, so ARMOR.get(set) is non-null for every
            // ArmorSet constant.
            ARMOR.put(set, pieces);
        }
    }

    /**
     * Returns the registered piece, or null when the set has no piece of that type. That happens
     * for the HELMET of a set without one, or for any type outside the four registered. A non-null
     * result also requires that item registration has run.
     */
    public static Item armor(ArmorSet set, ArmorItem.Type type) {
        DeferredItem<Item> piece = ARMOR.get(set).get(type);
        return piece == null ? null : piece.get();
    }

    // Old armor: all four pieces for every kind.
    private static final Map<OldArmorKind, Map<ArmorItem.Type, DeferredItem<Item>>> OLD_ARMOR =
            new EnumMap<>(OldArmorKind.class);

    static {
        // Every OldArmorKind registers all four pieces at COMMON rarity with no helmet check, so
        // each kind has a full inner map.
        for (var kind : OldArmorKind.values()) {
            Map<ArmorItem.Type, DeferredItem<Item>> pieces = new EnumMap<>(ArmorItem.Type.class);
            for (ArmorItem.Type type : new ArmorItem.Type[] {
                    ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS }) {
                // The paths follow the same id_type pattern as the RPG armor. An OldArmorKind id
                // therefore must not equal an ArmorSet id, or both loops would register the same
                // names and DeferredRegister would reject the second.
                pieces.put(type, ITEMS.register(kind.id + "_" + type.getName(),
                        () -> new OldArmorItem(
                                kind, type, new Item.Properties().rarity(Rarity.COMMON))));
            }
            OLD_ARMOR.put(kind, pieces);
        }
    }

    /**
     * Resolves a piece by type without checking for a missing entry. Unlike armor(set, type), a
     * type outside the four registered ones throws a NullPointerException instead of returning
     * null.
     */
    public static Item oldArmor(OldArmorKind kind,
                                ArmorItem.Type type) {
        return OLD_ARMOR.get(kind).get(type).get();
    }

    /**
     * Maps a slot to a piece type. HEAD, CHEST and LEGS become helmet, chestplate and leggings.
     * The default branch sends FEET and every other slot, MAINHAND and OFFHAND included, to boots,
     * so oldArmor(kind, MAINHAND) returns the kind's boots.
     */
    public static Item oldArmor(OldArmorKind kind, EquipmentSlot slot) {
        ArmorItem.Type type = switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            default -> ArmorItem.Type.BOOTS;
        };
        return oldArmor(kind, type);
    }

    /**
     * Uses the same slot mapping as oldArmor(kind, slot) but ends in armor(set, type). HEAD on a
     * set without a helmet therefore returns null rather than throwing.
     */
    public static Item armor(ArmorSet set, EquipmentSlot slot) {
        ArmorItem.Type type = switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            default -> ArmorItem.Type.BOOTS;
        };
        return armor(set, type);
    }

    // Accessories.
    public static final DeferredItem<Item> RING_OF_STRENGTH = ITEMS.register("ring_of_strength",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.RING_OF_STRENGTH, 15));
    /**
     * ArtifactItem takes properties, an ArtifactItem.Kind and an int, and each ring pairs its own
     * Kind with its own int. The int does not follow rarity: the UNCOMMON arcana ring passes 15
     * and the RARE sustenance ring passes 25.
     */
    public static final DeferredItem<Item> RING_OF_ARCANA = ITEMS.register("ring_of_arcana",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.RING_OF_ARCANA, 15));
    public static final DeferredItem<Item> RING_OF_SUSTENANCE = ITEMS.register("ring_of_sustenance",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.RING_OF_SUSTENANCE, 25));
    public static final DeferredItem<Item> RING_OF_HASTE = ITEMS.register("ring_of_haste",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.RING_OF_HASTE, 10));
    /**
     * The ring of transcendence is EPIC and fireResistant, so a dropped stack is not destroyed by
     * fire or lava. The amplification orb, fireproof cape and downfall robe further down also set
     * fireResistant.
     */
    public static final DeferredItem<Item> RING_OF_TRANSCENDENCE = ITEMS.register("ring_of_transcendence",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
                    ArtifactItem.Kind.RING_OF_TRANSCENDENCE, 40));

    public static final DeferredItem<Item> GUILD_RING = ITEMS.register("guild_ring",
            () -> new GuildRingItem(new Item.Properties().rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> AMULET_OF_WARDING = ITEMS.register("amulet_of_warding",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.AMULET_OF_WARDING, 30));
    public static final DeferredItem<Item> STAR_PENDANT = ITEMS.register("star_pendant",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.STAR_PENDANT, 20));
    public static final DeferredItem<Item> ENVY_NECKLACE = ITEMS.register("envy_necklace",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.ENVY_NECKLACE, 80));
    public static final DeferredItem<Item> GAUNTLETS_OF_ENDURANCE = ITEMS.register("gauntlets_of_endurance",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.GAUNTLETS_OF_ENDURANCE, 35));
    public static final DeferredItem<Item> UNDYING_TALISMAN = ITEMS.register("undying_talisman",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.UNDYING_TALISMAN, 35));

    public static final DeferredItem<Item> AVARICE_GENEROSITY = ITEMS.register("avarice_generosity",
            () -> new SoulGauntletItem(new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> SHOOTING_STAR_RING = ITEMS.register("shooting_star_ring",
            () -> new ShootingStarRingItem(new Item.Properties().rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> RING_OF_RESURRECTION = ITEMS.register("ring_of_resurrection",
            () -> new RingOfResurrectionItem(new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * Both resurrection wands use ResurrectionWandItem. They differ only in rarity, the
     * Resurrection.Rite passed and the trailing int, 5 here and 3 for the true resurrection wand.
     */
    public static final DeferredItem<Item> RESURRECTION_WAND = ITEMS.register("resurrection_wand",
            () -> new ResurrectionWandItem(
                    new Item.Properties().rarity(Rarity.RARE),
                    Resurrection.Rite.RESURRECTION, 5));
    public static final DeferredItem<Item> TRUE_RESURRECTION_WAND = ITEMS.register("true_resurrection_wand",
            () -> new ResurrectionWandItem(
                    new Item.Properties().rarity(Rarity.EPIC),
                    Resurrection.Rite.TRUE_RESURRECTION, 3));

    public static final DeferredItem<Item> JALDABAOTH_MASK = ITEMS.register("jaldabaoth_mask",
            () -> new JaldabaothMaskItem(new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> MASK_OF_ENVY = ITEMS.register("mask_of_envy",
            () -> new MaskOfEnvyItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<Item> CONQUEST_DECREE = ITEMS.register("conquest_decree",
            () -> new ConquestDecreeItem(new Item.Properties().rarity(Rarity.EPIC)));

    public static final DeferredItem<Item> JARNGREIPR = ITEMS.register("jarngreipr",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.JARNGREIPR, 85));

    public static final DeferredItem<Item> YURI_GAUNTLETS = ITEMS.register("yuri_gauntlets",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.YURI_GAUNTLETS, 51));

    public static final DeferredItem<Item> RUBY_MASK = ITEMS.register("ruby_mask",
            () -> new RubyMaskItem(new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> RIPPER_GLOVES = ITEMS.register("ripper_gloves",
            () -> new RipperGlovesItem(new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> RIPPER_MASK = ITEMS.register("ripper_mask",
            () -> new RipperMaskItem(new Item.Properties().rarity(Rarity.EPIC)));

    // Archery curios and bow.
    public static final DeferredItem<Item> MIRROR_VISOR = ITEMS.register("mirror_visor",
            () -> new ArcheryCurioItem(new Item.Properties().rarity(Rarity.EPIC), ArcheryCurioItem.Kind.MIRROR_VISOR, 35));
    /**
     * ArcheryCurioItem follows ArtifactItem's shape, properties then a Kind and an int, but its
     * Kind is ArcheryCurioItem.Kind, a different nested type from ArtifactItem.Kind.
     */
    public static final DeferredItem<Item> ARCHER_GAUNTLETS = ITEMS.register("archer_gauntlets",
            () -> new ArcheryCurioItem(new Item.Properties().rarity(Rarity.RARE), ArcheryCurioItem.Kind.ARCHER_GAUNTLETS, 30));
    public static final DeferredItem<Item> CARAPACE_CUIRASS = ITEMS.register("carapace_cuirass",
            () -> new ArcheryCurioItem(new Item.Properties().rarity(Rarity.EPIC), ArcheryCurioItem.Kind.CARAPACE_CUIRASS, 40));
    /**
     * The firmament bow passes bare properties and has no WeaponDef, so like the other bow classes
     * it sits outside WEAPONS.
     */
    public static final DeferredItem<Item> FIRMAMENT_BOW = ITEMS.register("firmament_bow",
            () -> new FirmamentBowItem(new Item.Properties()));

    // Jewelry.
    public static final DeferredItem<Item> WARRIOR_BRACELET = ITEMS.register("warrior_bracelet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.WARRIOR_BRACELET, 10));
    /**
     * The jewelry entries are more ArtifactItem kinds, each UNCOMMON or RARE; none of them is
     * EPIC.
     */
    public static final DeferredItem<Item> FANG_NECKLACE = ITEMS.register("fang_necklace",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.FANG_NECKLACE, 12));
    public static final DeferredItem<Item> SWAMP_BEAD_BRACELET = ITEMS.register("swamp_bead_bracelet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.SWAMP_BEAD_BRACELET, 8));
    public static final DeferredItem<Item> RUNIC_IRON_RING = ITEMS.register("runic_iron_ring",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.RUNIC_IRON_RING, 15));
    public static final DeferredItem<Item> EMBER_RUBY_RING = ITEMS.register("ember_ruby_ring",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.EMBER_RUBY_RING, 20));
    public static final DeferredItem<Item> CRYSTAL_AMULET = ITEMS.register("crystal_amulet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.CRYSTAL_AMULET, 25));
    public static final DeferredItem<Item> MINER_BRACELET = ITEMS.register("miner_bracelet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.MINER_BRACELET, 5));
    public static final DeferredItem<Item> GOLD_NUGGET_NECKLACE = ITEMS.register("gold_nugget_necklace",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON), ArtifactItem.Kind.GOLD_NUGGET_NECKLACE, 10));
    public static final DeferredItem<Item> OBSIDIAN_BRACELET = ITEMS.register("obsidian_bracelet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.OBSIDIAN_BRACELET, 25));

    /**
     * The floating swords use FloatingSwordsItem's one-argument constructor. The enchanted
     * scimitars further down reuse the class through a longer constructor with four extra numeric
     * arguments, and apart from those and the path the two registrations are alike.
     */
    public static final DeferredItem<Item> FLOATING_SWORDS = ITEMS.register("floating_swords",
            () -> new FloatingSwordsItem(new Item.Properties()));
    public static final DeferredItem<Item> CROWN_OF_WISDOM = ITEMS.register("crown_of_wisdom",
            () -> new CrownOfWisdomItem(new Item.Properties()));

    public static final DeferredItem<Item> INVISIBILITY_CLOAK = ITEMS.register("invisibility_cloak",
            () -> new InvisibilityCloakItem(new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredItem<Item> AMPLIFICATION_ORB = ITEMS.register("amplification_orb",
            () -> new AmplificationOrbItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<Item> FIREPROOF_CAPE = ITEMS.register("fireproof_cape",
            () -> new FireproofCapeItem(new Item.Properties().rarity(Rarity.RARE).fireResistant()));

    public static final DeferredItem<Item> RING_OF_DISPERSION = ITEMS.register("ring_of_dispersion",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.RING_OF_DISPERSION, 24));

    public static final DeferredItem<Item> GIANT_GAUNTLET = ITEMS.register("giant_gauntlet",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.GIANT_GAUNTLET, 27));

    // Floating-swords variant with its own tuning.
    public static final DeferredItem<Item> ENCHANTED_SCIMITARS = ITEMS.register("enchanted_scimitars",
            () -> new FloatingSwordsItem(new Item.Properties(), 4, 5.0, 3.0F, 26));

    public static final DeferredItem<Item> ENERGY_BOOST_RING = ITEMS.register("energy_boost_ring",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.RARE), ArtifactItem.Kind.ENERGY_BOOST_RING, 25));

    public static final DeferredItem<Item> BEAST_KING_BRACER = ITEMS.register("beast_king_bracer",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.BEAST_KING_BRACER, 29));

    public static final DeferredItem<Item> FLUDER_RINGS = ITEMS.register("fluder_rings",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.FLUDER_RINGS, 41));

    public static final DeferredItem<Item> YGGDRASIL_GRIMOIRE = ITEMS.register("yggdrasil_grimoire",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.EPIC), ArtifactItem.Kind.YGGDRASIL_GRIMOIRE, 41));

    public static final DeferredItem<Item> DOWNFALL_ROBE = ITEMS.register("downfall_robe",
            () -> new DownfallRobeItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    /**
     * The experience crystal is an UNCOMMON DescribedItem. The experience crystal blocks and buds
     * below are separate BlockItems bound to ModBlocks holders.
     */
    public static final DeferredItem<Item> EXPERIENCE_CRYSTAL = ITEMS.register("experience_crystal",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    // Block items.
    public static final DeferredItem<BlockItem> GOLD_COIN_PILE = ITEMS.registerSimpleBlockItem("gold_coin_pile", ModBlocks.GOLD_COIN_PILE);
    public static final DeferredItem<BlockItem> GREAT_TOMB_SEAL = ITEMS.registerSimpleBlockItem("great_tomb_seal", ModBlocks.GREAT_TOMB_SEAL);

    // Crystal blocks and buds.
    public static final DeferredItem<BlockItem> EXPERIENCE_CRYSTAL_BLOCK = ITEMS.registerSimpleBlockItem("experience_crystal_block", ModBlocks.EXPERIENCE_CRYSTAL_BLOCK);
    /**
     * Each crystal growth stage gets a BlockItem whose path is written out here to match its
     * block's name, from budding block and cluster down to the three bud sizes.
     */
    public static final DeferredItem<BlockItem> BUDDING_EXPERIENCE_CRYSTAL = ITEMS.registerSimpleBlockItem("budding_experience_crystal", ModBlocks.BUDDING_EXPERIENCE_CRYSTAL);
    public static final DeferredItem<BlockItem> EXPERIENCE_CRYSTAL_CLUSTER = ITEMS.registerSimpleBlockItem("experience_crystal_cluster", ModBlocks.EXPERIENCE_CRYSTAL_CLUSTER);
    public static final DeferredItem<BlockItem> LARGE_EXPERIENCE_BUD = ITEMS.registerSimpleBlockItem("large_experience_bud", ModBlocks.LARGE_EXPERIENCE_BUD);
    public static final DeferredItem<BlockItem> MEDIUM_EXPERIENCE_BUD = ITEMS.registerSimpleBlockItem("medium_experience_bud", ModBlocks.MEDIUM_EXPERIENCE_BUD);
    public static final DeferredItem<BlockItem> SMALL_EXPERIENCE_BUD = ITEMS.registerSimpleBlockItem("small_experience_bud", ModBlocks.SMALL_EXPERIENCE_BUD);

    /**
     * The skill crystal repeats the experience crystal layout: a RARE DescribedItem followed by
     * BlockItems for its block, budding block, cluster and three bud sizes.
     */
    public static final DeferredItem<Item> SKILL_CRYSTAL = ITEMS.register("skill_crystal",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<BlockItem> SKILL_CRYSTAL_BLOCK = ITEMS.registerSimpleBlockItem("skill_crystal_block", ModBlocks.SKILL_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> BUDDING_SKILL_CRYSTAL = ITEMS.registerSimpleBlockItem("budding_skill_crystal", ModBlocks.BUDDING_SKILL_CRYSTAL);
    public static final DeferredItem<BlockItem> SKILL_CRYSTAL_CLUSTER = ITEMS.registerSimpleBlockItem("skill_crystal_cluster", ModBlocks.SKILL_CRYSTAL_CLUSTER);
    public static final DeferredItem<BlockItem> LARGE_SKILL_BUD = ITEMS.registerSimpleBlockItem("large_skill_bud", ModBlocks.LARGE_SKILL_BUD);
    public static final DeferredItem<BlockItem> MEDIUM_SKILL_BUD = ITEMS.registerSimpleBlockItem("medium_skill_bud", ModBlocks.MEDIUM_SKILL_BUD);
    public static final DeferredItem<BlockItem> SMALL_SKILL_BUD = ITEMS.registerSimpleBlockItem("small_skill_bud", ModBlocks.SMALL_SKILL_BUD);

    public static final DeferredItem<BlockItem> DWARVEN_ANVIL = ITEMS.registerSimpleBlockItem("dwarven_anvil", ModBlocks.DWARVEN_ANVIL);
    public static final DeferredItem<BlockItem> TOMBSTONE = ITEMS.registerSimpleBlockItem("tombstone", ModBlocks.TOMBSTONE);
    public static final DeferredItem<BlockItem> COFFIN = ITEMS.registerSimpleBlockItem("coffin", ModBlocks.COFFIN);
    public static final DeferredItem<BlockItem> SILK_COCOON = ITEMS.registerSimpleBlockItem("silk_cocoon", ModBlocks.SILK_COCOON);

    /**
     * Both horns are EPIC and capped at one per stack. registerItem passes these properties to
     * MistHornItem::new, while the goblin war horn uses a lambda to reach the two-argument
     * constructor.
     */
    public static final DeferredItem<Item> MIST_HORN = ITEMS.registerItem("mist_horn", MistHornItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /** The mist horn with its alternate flag set. */
    public static final DeferredItem<Item> GOBLIN_WAR_HORN = ITEMS.registerItem("goblin_war_horn",
            p -> new MistHornItem(p, true), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /**
     * This overload of registerSimpleBlockItem takes explicit properties, which lets the
     * teleporter's BlockItem be EPIC; every other block item here uses default properties.
     */
    public static final DeferredItem<BlockItem> GUILD_TELEPORTER = ITEMS.registerSimpleBlockItem(
            "guild_teleporter", ModBlocks.GUILD_TELEPORTER, new Item.Properties().rarity(Rarity.EPIC));

    // Spawn eggs.
    public static final DeferredItem<Item> DWARF_SPAWN_EGG = ITEMS.register("dwarf_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DWARF, 0x8A5A32, 0xC9A060, new Item.Properties()));
    /**
     * DeferredSpawnEggItem receives the ModEntities holder itself rather than its value, so the
     * entity type is resolved later and not when the egg is constructed. The two ints are the
     * egg's base and spot colours. The dwarf, chief and merchant eggs share one base colour and
     * differ only in the second.
     */
    public static final DeferredItem<Item> DWARF_CHIEF_SPAWN_EGG = ITEMS.register("dwarf_chief_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DWARF_CHIEF, 0x8A5A32, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> DWARF_MERCHANT_SPAWN_EGG = ITEMS.register("dwarf_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DWARF_MERCHANT, 0x8A5A32, 0x5A6070, new Item.Properties()));

    public static final DeferredItem<Item> DEATH_KNIGHT_SPAWN_EGG = ITEMS.register("death_knight_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DEATH_KNIGHT, 0x2B2D36, 0x5FE0E8, new Item.Properties()));
    public static final DeferredItem<Item> DEATH_WARRIOR_SPAWN_EGG = ITEMS.register("death_warrior_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DEATH_WARRIOR, 0x1F1C26, 0xA6F0FF, new Item.Properties()));
    public static final DeferredItem<Item> JACK_THE_RIPPER_SPAWN_EGG = ITEMS.register("jack_the_ripper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JACK_THE_RIPPER, 0x232A55, 0x3FC9A0, new Item.Properties()));
    public static final DeferredItem<Item> CORPSE_COLLECTOR_SPAWN_EGG = ITEMS.register("corpse_collector_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CORPSE_COLLECTOR, 0x8E5A4A, 0xE8E4DA, new Item.Properties()));
    public static final DeferredItem<Item> HANZO_SPAWN_EGG = ITEMS.register("hanzo_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HANZO, 0x3A2350, 0xD8A934, new Item.Properties()));
    public static final DeferredItem<Item> LICH_SPAWN_EGG = ITEMS.register("lich_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LICH, 0x2A1F3D, 0x5FE8C8, new Item.Properties()));
    public static final DeferredItem<Item> SKELETON_WARRIOR_SPAWN_EGG = ITEMS.register("skeleton_warrior_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SKELETON_WARRIOR, 0xD9CFB4, 0x7A756C, new Item.Properties()));
    public static final DeferredItem<Item> REVENANT_SPAWN_EGG = ITEMS.register("revenant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.REVENANT, 0x7D8A7A, 0x2E3550, new Item.Properties()));
    public static final DeferredItem<Item> IMP_SPAWN_EGG = ITEMS.register("imp_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.IMP, 0xC0302A, 0xFFD23A, new Item.Properties()));
    public static final DeferredItem<Item> SHADOW_DEMON_SPAWN_EGG = ITEMS.register("shadow_demon_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SHADOW_DEMON, 0x0E0A14, 0xF2D23A, new Item.Properties()));
    public static final DeferredItem<Item> BROOD_SPIDER_SPAWN_EGG = ITEMS.register("brood_spider_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BROOD_SPIDER, 0x3A2E44, 0xD02A2A, new Item.Properties()));
    public static final DeferredItem<Item> FOREST_VENERABLE_SPAWN_EGG = ITEMS.register("forest_venerable_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FOREST_VENERABLE, 0xA99A84, 0x3F5A3A, new Item.Properties()));

    public static final DeferredItem<Item> GRIFFIN_SPAWN_EGG = ITEMS.register("griffin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GRIFFIN, 0xC8A050, 0xF2EFE6, new Item.Properties()));
    public static final DeferredItem<Item> NAGA_SPAWN_EGG = ITEMS.register("naga_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NAGA, 0x4F6B46, 0xA8B49A, new Item.Properties()));
    public static final DeferredItem<Item> BASILISK_SPAWN_EGG = ITEMS.register("basilisk_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BASILISK, 0x3F8F48, 0xA8346A, new Item.Properties()));
    public static final DeferredItem<Item> ICE_DRAGON_SPAWN_EGG = ITEMS.register("ice_dragon_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ICE_DRAGON, 0xE4ECF5, 0x6F86A8, new Item.Properties()));
    public static final DeferredItem<Item> SKELETON_DRAGON_SPAWN_EGG = ITEMS.register("skeleton_dragon_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SKELETON_DRAGON, 0xE6DCC4, 0x4A2238, new Item.Properties()));
    public static final DeferredItem<Item> BICORN_SPAWN_EGG = ITEMS.register("bicorn_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BICORN, 0x24222E, 0x6A3E9A, new Item.Properties()));

    public static final DeferredItem<Item> FENRIR_SPAWN_EGG = ITEMS.register("fenrir_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FENRIR, 0x1A1E1D, 0x1F4A36, new Item.Properties()));
    public static final DeferredItem<Item> ITZAMNA_SPAWN_EGG = ITEMS.register("itzamna_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ITZAMNA, 0x3F9A4A, 0xD8B440, new Item.Properties()));
    public static final DeferredItem<Item> HYDRA_SPAWN_EGG = ITEMS.register("hydra_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HYDRA, 0x5A2A2A, 0xE8D8B8, new Item.Properties()));
    public static final DeferredItem<Item> SOUL_EATER_SPAWN_EGG = ITEMS.register("soul_eater_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SOUL_EATER, 0xC89A30, 0xFFF08A, new Item.Properties()));

    /**
     * Filled by tribeEggs() during class initialisation, with one spawn egg holder per Tribe
     * constant.
     */
    public static final Map<Tribe, DeferredItem<Item>> TRIBE_SPAWN_EGGS = tribeEggs();
    /**
     * Registers an egg named after each tribe's id plus _tribesman_spawn_egg, taking its colours
     * from the row at the tribe's ordinal. The table has eleven rows, and the exhaustive switch in
     * trophy(Tribe) names eleven constants. A new Tribe needs a new row, or colors[t.ordinal()]
     * throws ArrayIndexOutOfBoundsException during class initialisation; reordering the Tribe
     * constants swaps egg colours.
     */
    private static Map<Tribe, DeferredItem<Item>> tribeEggs() {
        Map<Tribe, DeferredItem<Item>> map = new EnumMap<>(Tribe.class);
        // {base, spots} — one per tribe, in Tribe ordinal order.
        int[][] colors = {{0x5C5A68, 0xA08C94}, {0x4A7AC8, 0xE6DCC4}, {0x6E8CB0, 0xE8ECF0},
                {0x8A8E96, 0xC08880}, {0x8A7866, 0x8A3A2A}, {0xC4C0D4, 0x58E0F0},
                {0x5A6A8A, 0xC8B890}, {0xA8322A, 0xD8A84A}, {0xE8E6E0, 0x3A4A3A},
                {0x4A3A5A, 0xD02A30}, {0xBCD8EA, 0x3A6A9A}};
        for (Tribe t : Tribe.values()) {
            // c is final so the supplier can capture this row; each lambda keeps its own row and
            // tribe.
            final int[] c = colors[t.ordinal()];
            // ModEntities.TRIBESMEN.get(t) is evaluated inside the supplier, so the lookup happens
            // when the egg is built, not while this loop runs.
            map.put(t, ITEMS.register(t.id + "_tribesman_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.TRIBESMEN.get(t), c[0], c[1], new Item.Properties())));
        }
        return map;
    }
    /**
     * The tribe trader has one egg of its own, outside the per-tribe map.
     */
    public static final DeferredItem<Item> TRIBE_TRADER_SPAWN_EGG = ITEMS.register("tribe_trader_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TRIBE_TRADER, 0x7A5A3A, 0xC8B48A, new Item.Properties()));

    // Slings.
    public static final DeferredItem<Item> SLINGSHOT = ITEMS.register("slingshot",
            () -> new SlingshotItem(new Item.Properties()));
    /**
     * The sukyu sling is RARE and the plain slingshot keeps default rarity. Sling stones are a
     * DescribedItem with the default stack size.
     */
    public static final DeferredItem<Item> SUKYU_SLING = ITEMS.register("sukyu_sling",
            () -> new SukyuSlingItem(new Item.Properties().rarity(Rarity.RARE)));
    public static final DeferredItem<Item> SLING_STONE = ITEMS.register("sling_stone",
            () -> new DescribedItem(new Item.Properties()));

    /**
     * Backpacks stack to one, so two backpacks never merge into one stack.
     */
    public static final DeferredItem<Item> BACKPACK = ITEMS.register("backpack",
            () -> new BackpackItem(new Item.Properties().stacksTo(1)));

    // Tribe trophies; see trophy(Tribe).
    public static final DeferredItem<Item> ORC_TUSK = ITEMS.register("orc_tusk",
            () -> new TrophyItem(new Item.Properties(), 40L));
    /**
     * The tribe trophies are ordinary TrophyItem entries. trophy(Tribe) maps ten tribes to them
     * and INSECTOID to the earlier insectoid chitin. Only the elytrian shard and dragonoid scale
     * are UNCOMMON.
     */
    public static final DeferredItem<Item> VERMIAN_SLOUGH = ITEMS.register("vermian_slough",
            () -> new TrophyItem(new Item.Properties(), 40L));
    public static final DeferredItem<Item> SIMIAN_PELT = ITEMS.register("simian_pelt",
            () -> new TrophyItem(new Item.Properties(), 45L));
    public static final DeferredItem<Item> FERRAT_QUILL = ITEMS.register("ferrat_quill",
            () -> new TrophyItem(new Item.Properties(), 40L));
    public static final DeferredItem<Item> PTERIAN_MEMBRANE = ITEMS.register("pterian_membrane",
            () -> new TrophyItem(new Item.Properties(), 45L));
    public static final DeferredItem<Item> ELYTRIAN_SHARD = ITEMS.register("elytrian_shard",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 60L));
    public static final DeferredItem<Item> OPHIDIAN_FANG = ITEMS.register("ophidian_fang",
            () -> new TrophyItem(new Item.Properties(), 45L));
    public static final DeferredItem<Item> DRAGONOID_SCALE = ITEMS.register("dragonoid_scale",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 70L));
    public static final DeferredItem<Item> BAFOLK_HORN = ITEMS.register("bafolk_horn",
            () -> new TrophyItem(new Item.Properties(), 50L));
    public static final DeferredItem<Item> ARACHNOID_CHITIN = ITEMS.register("arachnoid_chitin",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.UNCOMMON), 55L));

    /**
     * Tanned hide has a full block, stairs and slab, each a simple BlockItem for its own ModBlocks
     * holder.
     */
    public static final DeferredItem<BlockItem> TANNED_HIDE = ITEMS.registerSimpleBlockItem("tanned_hide", ModBlocks.TANNED_HIDE);
    public static final DeferredItem<BlockItem> TANNED_HIDE_STAIRS = ITEMS.registerSimpleBlockItem("tanned_hide_stairs", ModBlocks.TANNED_HIDE_STAIRS);
    public static final DeferredItem<BlockItem> TANNED_HIDE_SLAB = ITEMS.registerSimpleBlockItem("tanned_hide_slab", ModBlocks.TANNED_HIDE_SLAB);
    public static final DeferredItem<BlockItem> PORTCULLIS = ITEMS.registerSimpleBlockItem("portcullis", ModBlocks.PORTCULLIS);
    public static final DeferredItem<BlockItem> STRAW_BEDDING = ITEMS.registerSimpleBlockItem("straw_bedding", ModBlocks.STRAW_BEDDING);

    public static final DeferredItem<Item> TALPIAN_SPAWN_EGG = ITEMS.register("talpian_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TALPIAN, 0x4A3426, 0x2A2420, new Item.Properties()));
    public static final DeferredItem<Item> PE_RIYURO_SPAWN_EGG = ITEMS.register("pe_riyuro_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PE_RIYURO, 0xE9C25A, 0xD2662A, new Item.Properties()));
    public static final DeferredItem<Item> WHITE_DRAGON_KING_SPAWN_EGG = ITEMS.register("white_dragon_king_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WHITE_DRAGON_KING, 0xE8ECF0, 0xA4A6DC, new Item.Properties()));
    public static final DeferredItem<Item> MERCHANT_SPAWN_EGG = ITEMS.register("merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MERCHANT, 0x7A4E2B, 0xF2C94C, new Item.Properties()));
    public static final DeferredItem<Item> MINOR_VAMPIRE_SPAWN_EGG = ITEMS.register("minor_vampire_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MINOR_VAMPIRE, 0x2A1F2E, 0xB02030, new Item.Properties()));
    public static final DeferredItem<Item> MUD_ELEMENTAL_SPAWN_EGG = ITEMS.register("mud_elemental_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MUD_ELEMENTAL, 0x5A4632, 0x8A7A5A, new Item.Properties()));
    public static final DeferredItem<Item> SKELETON_SERVANT_SPAWN_EGG = ITEMS.register("skeleton_servant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SKELETON_SERVANT, 0xD9CFB4, 0x3FE0A0, new Item.Properties()));
    public static final DeferredItem<Item> TROOP_GOBLIN_SPAWN_EGG = ITEMS.register("troop_goblin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TROOP_GOBLIN, 0x6F9A3C, 0xC9A060, new Item.Properties()));
    public static final DeferredItem<Item> TROOP_WOLF_SPAWN_EGG = ITEMS.register("troop_wolf_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TROOP_WOLF, 0x8A8A8A, 0x6F9A3C, new Item.Properties()));
    public static final DeferredItem<Item> LIZARDMAN_SPAWN_EGG = ITEMS.register("lizardman_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LIZARDMAN, 0x3F8A4A, 0xD9CFA0, new Item.Properties()));
    public static final DeferredItem<Item> LIZARDMAN_CHIEFTAIN_SPAWN_EGG = ITEMS.register("lizardman_chieftain_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LIZARDMAN_CHIEFTAIN, 0x2FA08A, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> LIZARD_TRADER_SPAWN_EGG = ITEMS.register("lizard_trader_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LIZARD_TRADER, 0xA08A50, 0x2F4F8F, new Item.Properties()));
    /**
     * The plain guard and commoner eggs spawn the base entity types. The faction eggs below reuse
     * these two types and pass a lambda that sets faction and role, or faction and wealth.
     */
    public static final DeferredItem<Item> HUMAN_GUARD_SPAWN_EGG = ITEMS.register("human_guard_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HUMAN_GUARD, 0xA7AEB8, 0x2B4A9A, new Item.Properties()));
    public static final DeferredItem<Item> HUMAN_COMMONER_SPAWN_EGG = ITEMS.register("human_commoner_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HUMAN_COMMONER, 0xE3B08E, 0x7A5A3A, new Item.Properties()));
    public static final DeferredItem<Item> HUMAN_LORD_SPAWN_EGG = ITEMS.register("human_lord_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HUMAN_LORD, 0x7A1C2C, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> VILLAGE_CHIEF_SPAWN_EGG = ITEMS.register("village_chief_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.VILLAGE_CHIEF, 0xE8E4DC, 0xB0242A, new Item.Properties()));

    // Faction variants of the human guard and commoner.
    public static final DeferredItem<Item> RE_ESTIZE_SOLDIER_SPAWN_EGG = ITEMS.register("re_estize_soldier_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_GUARD, g -> {
                // g is typed through FactionEggItem's inferred type argument, which lets the
                // lambda call setFaction and setRole on it.
                g.setFaction(Faction.RE_ESTIZE);
                // Every guard-type faction egg sets Role.GUARD, so the Re-Estize soldier, Baharuth
                // knight and holy paladin eggs differ only in faction and colours.
                g.setRole(HumanGuardEntity.Role.GUARD);
            }, 0xF2EEE4, 0x8A2A22, new Item.Properties()));
    public static final DeferredItem<Item> BAHARUTH_KNIGHT_SPAWN_EGG = ITEMS.register("baharuth_knight_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_GUARD, g -> {
                g.setFaction(Faction.BAHARUTH);
                g.setRole(HumanGuardEntity.Role.GUARD);
            }, 0xC8CED8, 0x2A4AA8, new Item.Properties()));
    public static final DeferredItem<Item> RE_ESTIZE_NOBLE_SPAWN_EGG = ITEMS.register("re_estize_noble_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_COMMONER, c -> {
                // The commoner-based eggs set a wealth instead of a role. All three noble eggs use
                // Wealth.NOBLE and differ only in faction and colours.
                c.setFaction(Faction.RE_ESTIZE);
                c.setWealth(HumanCommonerEntity.Wealth.NOBLE);
            }, 0x2A4AA8, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> BAHARUTH_NOBLE_SPAWN_EGG = ITEMS.register("baharuth_noble_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_COMMONER, c -> {
                c.setFaction(Faction.BAHARUTH);
                c.setWealth(HumanCommonerEntity.Wealth.NOBLE);
            }, 0xF4F0E8, 0x6A2878, new Item.Properties()));
    public static final DeferredItem<Item> HOLY_PALADIN_SPAWN_EGG = ITEMS.register("holy_paladin_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_GUARD, g -> {
                g.setFaction(Faction.HOLY_KINGDOM);
                g.setRole(HumanGuardEntity.Role.GUARD);
            }, 0xF4F4F0, 0x5AA8E0, new Item.Properties()));
    public static final DeferredItem<Item> HOLY_NOBLE_SPAWN_EGG = ITEMS.register("holy_noble_spawn_egg",
            () -> new FactionEggItem<>(ModEntities.HUMAN_COMMONER, c -> {
                c.setFaction(Faction.HOLY_KINGDOM);
                c.setWealth(HumanCommonerEntity.Wealth.NOBLE);
            }, 0xF4F4F0, 0xC8A040, new Item.Properties()));

    /**
     * Each merchant egg further down copies its race's base colour: goblin and goblin merchant
     * share one value, as do ogre and ogre merchant, and troll and troll merchant. All three
     * merchants use the same spot colour.
     */
    public static final DeferredItem<Item> GOBLIN_SPAWN_EGG = ITEMS.register("goblin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GOBLIN, 0x6F9A3C, 0x6B4A2B, new Item.Properties()));
    public static final DeferredItem<Item> OGRE_SPAWN_EGG = ITEMS.register("ogre_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.OGRE, 0xB98D5E, 0x5A3A24, new Item.Properties()));
    public static final DeferredItem<Item> TROLL_SPAWN_EGG = ITEMS.register("troll_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TROLL, 0x62804F, 0x4A3A2A, new Item.Properties()));
    public static final DeferredItem<Item> GORVAK_SPAWN_EGG = ITEMS.register("gorvak_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GORVAK, 0xD4A020, 0x5E6650, new Item.Properties()));
    public static final DeferredItem<Item> GUU_SPAWN_EGG = ITEMS.register("guu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GUU, 0x6E9A5A, 0x8A2020, new Item.Properties()));
    public static final DeferredItem<Item> WAR_TROLL_SPAWN_EGG = ITEMS.register("war_troll_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WAR_TROLL, 0x749A62, 0xB83030, new Item.Properties()));
    public static final DeferredItem<Item> GOBLIN_MERCHANT_SPAWN_EGG = ITEMS.register("goblin_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GOBLIN_MERCHANT, 0x6F9A3C, 0xC8A040, new Item.Properties()));
    public static final DeferredItem<Item> OGRE_MERCHANT_SPAWN_EGG = ITEMS.register("ogre_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.OGRE_MERCHANT, 0xB98D5E, 0xC8A040, new Item.Properties()));
    public static final DeferredItem<Item> TROLL_MERCHANT_SPAWN_EGG = ITEMS.register("troll_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TROLL_MERCHANT, 0x62804F, 0xC8A040, new Item.Properties()));
    public static final DeferredItem<Item> INSECTOID_SPAWN_EGG = ITEMS.register("insectoid_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.INSECTOID, 0xA9C6DE, 0x2C3B52, new Item.Properties()));
    public static final DeferredItem<Item> FROST_GIANT_SPAWN_EGG = ITEMS.register("frost_giant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FROST_GIANT, 0xB8CCD8, 0x3FD0C8, new Item.Properties()));

    /**
     * The frost giant crystal is a RARE TrophyItem. The club and crosier after it are ordinary
     * weapon(...) entries; registering them this late still works because WEAPONS was initialised
     * near the top.
     */
    public static final DeferredItem<Item> FROST_GIANT_CRYSTAL = ITEMS.register("frost_giant_crystal",
            () -> new TrophyItem(new Item.Properties().rarity(Rarity.RARE), 180L));
    public static final DeferredItem<Item> FROST_GIANT_CLUB = weapon(WeaponDef.FROST_GIANT_CLUB, Rarity.EPIC);
    public static final DeferredItem<Item> CROSIER = weapon(WeaponDef.CROSIER, Rarity.EPIC);

    public static final DeferredItem<Item> NARBERAL_SCEPTER = weapon(WeaponDef.NARBERAL_SCEPTER, Rarity.EPIC);

    public static final DeferredItem<Item> INSECT_SWORD = weapon(WeaponDef.INSECT_SWORD, Rarity.EPIC);

    /**
     * Writing a registration on one line changes nothing; only the quoted path and the constructor
     * arguments matter.
     */
    public static final DeferredItem<Item> DOPPELGANGER_SPAWN_EGG = ITEMS.register("doppelganger_spawn_egg", () -> new DeferredSpawnEggItem(ModEntities.DOPPELGANGER, 0xE2D4C2, 0x4A3A2A, new Item.Properties()));

    public static final DeferredItem<Item> KHAJIIT_SPAWN_EGG = ITEMS.register("khajiit_spawn_egg", () -> new DeferredSpawnEggItem(ModEntities.KHAJIIT, 0x8E1B1B, 0x9A58D8, new Item.Properties()));

    public static final DeferredItem<Item> CLEMENTINE_SPAWN_EGG = ITEMS.register("clementine_spawn_egg", () -> new DeferredSpawnEggItem(ModEntities.CLEMENTINE, 0xE8C040, 0xB8642C, new Item.Properties()));

    /**
     * This egg's path says evil lord, but it spawns ModEntities.WRATH. The greed and envy eggs
     * after it name their entity in the path.
     */
    public static final DeferredItem<Item> EVIL_LORD_SPAWN_EGG = ITEMS.register("evil_lord_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WRATH, 0x5A1A12, 0xFF6A1A, new Item.Properties()));
    public static final DeferredItem<Item> EVIL_LORD_GREED_SPAWN_EGG = ITEMS.register("evil_lord_greed_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GREED, 0x1C1A22, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> EVIL_LORD_ENVY_SPAWN_EGG = ITEMS.register("evil_lord_envy_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ENVY, 0x18161E, 0x4FC06A, new Item.Properties()));

    public static final DeferredItem<Item> ARCHANGEL_FLAME_SPAWN_EGG = ITEMS.register("archangel_flame_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ARCHANGEL_FLAME, 0xF2E6C8, 0xFF8A2A, new Item.Properties()));
    public static final DeferredItem<Item> DOMINION_AUTHORITY_SPAWN_EGG = ITEMS.register("dominion_authority_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DOMINION_AUTHORITY, 0xE8ECF5, 0xE3B52A, new Item.Properties()));
    public static final DeferredItem<Item> PRINCE_OBSERVATION_SPAWN_EGG = ITEMS.register("prince_observation_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PRINCE_OBSERVATION, 0xF5F0E0, 0xD84A1A, new Item.Properties()));
    public static final DeferredItem<Item> DOOM_LORD_SPAWN_EGG = ITEMS.register("doom_lord_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DOOM_LORD, 0x2A2230, 0x7A2AC8, new Item.Properties()));
    public static final DeferredItem<Item> EINHERJAR_SPAWN_EGG = ITEMS.register("einherjar_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.EINHERJAR, 0xF4F2EA, 0xD8C890, new Item.Properties()));

    public static final DeferredItem<Item> GREAT_TOMB_LORD_SPAWN_EGG = ITEMS.register("great_tomb_lord_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GREAT_TOMB_LORD, 0x2A1E3A, 0xD8B040, new Item.Properties()));
    public static final DeferredItem<Item> GEM_ELEMENTAL_SPAWN_EGG = ITEMS.register("gem_elemental_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GEM_ELEMENTAL, 0xE8C860, 0x5A2A9A, new Item.Properties()));
    /**
     * The great tomb sceptre is its own item class with bare properties, placed among the tomb
     * eggs.
     */
    public static final DeferredItem<Item> GREAT_TOMB_SCEPTRE = ITEMS.register("great_tomb_sceptre",
            () -> new GreatTombSceptreItem(new Item.Properties()));

    public static final DeferredItem<Item> SEBASTIAN_SPAWN_EGG = ITEMS.register("sebastian_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SEBASTIAN, 0x1A1A1E, 0xE8E8EE, new Item.Properties()));
    public static final DeferredItem<Item> SAKTEAR_SPAWN_EGG = ITEMS.register("saktear_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SAKTEAR, 0xB01830, 0xE8E8F4, new Item.Properties()));
    public static final DeferredItem<Item> COCOTUS_SPAWN_EGG = ITEMS.register("cocotus_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.COCOTUS, 0xA8D8EC, 0xD8B040, new Item.Properties()));
    public static final DeferredItem<Item> AURELLA_SPAWN_EGG = ITEMS.register("aurella_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.AURELLA, 0xF0F0EA, 0xE8C040, new Item.Properties()));
    public static final DeferredItem<Item> MARELLO_SPAWN_EGG = ITEMS.register("marello_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MARELLO, 0x2E7A3A, 0xF0F0EA, new Item.Properties()));
    public static final DeferredItem<Item> ARCHITECT_SPAWN_EGG = ITEMS.register("architect_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ARCHITECT, 0xC83A24, 0x5A4A7A, new Item.Properties()));

    public static final DeferredItem<Item> JALDABAOTH_SPAWN_EGG = ITEMS.register("jaldabaoth_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JALDABAOTH, 0xE06A2E, 0x2E8AB4, new Item.Properties()));
    public static final DeferredItem<Item> SCAPEGOAT_SPAWN_EGG = ITEMS.register("scapegoat_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SCAPEGOAT, 0xF0B8C0, 0xE8D070, new Item.Properties()));
    public static final DeferredItem<Item> SAKAARS_ACTOR_SPAWN_EGG = ITEMS.register("sakaars_actor_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SAKAARS_ACTOR, 0xE0B020, 0x8A6A3A, new Item.Properties()));
    public static final DeferredItem<Item> REFLECTANCE_SPAWN_EGG = ITEMS.register("reflectance_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.REFLECTANCE, 0x1A1420, 0x7A4AA8, new Item.Properties()));

    public static final DeferredItem<Item> YURI_SPAWN_EGG = ITEMS.register("yuri_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.YURI, 0x1A1A1E, 0x5AA050, new Item.Properties()));
    public static final DeferredItem<Item> LUPUSREGINA_SPAWN_EGG = ITEMS.register("lupusregina_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LUPUSREGINA, 0x1A1A1E, 0xC8502A, new Item.Properties()));
    public static final DeferredItem<Item> NARBERAL_SPAWN_EGG = ITEMS.register("narberal_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NARBERAL, 0x1A1A1E, 0x2E4A8A, new Item.Properties()));
    public static final DeferredItem<Item> SHIZU_SPAWN_EGG = ITEMS.register("shizu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SHIZU, 0x1A1A1E, 0xE89050, new Item.Properties()));
    public static final DeferredItem<Item> SOLUTION_SPAWN_EGG = ITEMS.register("solution_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SOLUTION, 0x1A1A1E, 0x4AA8E8, new Item.Properties()));
    public static final DeferredItem<Item> ENTOMA_SPAWN_EGG = ITEMS.register("entoma_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ENTOMA, 0x1A1A1E, 0xA03A5A, new Item.Properties()));
    public static final DeferredItem<Item> CLIMB_SPAWN_EGG = ITEMS.register("climb_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CLIMB, 0xE8ECF4, 0x8A68CC, new Item.Properties()));
    public static final DeferredItem<Item> BRAIN_SPAWN_EGG = ITEMS.register("brain_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BRAIN, 0x2C4FB0, 0x262C3E, new Item.Properties()));
    public static final DeferredItem<Item> STRONOFF_SPAWN_EGG = ITEMS.register("stronoff_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.STRONOFF, 0x8A3A26, 0xF0C860, new Item.Properties()));
    public static final DeferredItem<Item> TINA_SPAWN_EGG = ITEMS.register("tina_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TINA, 0xE8A040, 0xC82828, new Item.Properties()));
    public static final DeferredItem<Item> TIA_SPAWN_EGG = ITEMS.register("tia_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TIA, 0xE8A040, 0x2848C8, new Item.Properties()));
    public static final DeferredItem<Item> GAGARAN_SPAWN_EGG = ITEMS.register("gagaran_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GAGARAN, 0x8A2A5E, 0xE8C860, new Item.Properties()));
    public static final DeferredItem<Item> LAKYUS_SPAWN_EGG = ITEMS.register("lakyus_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LAKYUS, 0xF4F4F8, 0x3A6AE8, new Item.Properties()));
    public static final DeferredItem<Item> EVILEYE_SPAWN_EGG = ITEMS.register("evileye_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.EVILEYE, 0xF2EEE4, 0xC81830, new Item.Properties()));
    public static final DeferredItem<Item> PLATINUM_ARMOR_SPAWN_EGG = ITEMS.register("platinum_armor_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PLATINUM_ARMOR, 0xF2F4F8, 0x48C8FF, new Item.Properties()));
    public static final DeferredItem<Item> AZUTH_SPAWN_EGG = ITEMS.register("azuth_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.AZUTH, 0xC82828, 0x2A2A30, new Item.Properties()));

    public static final DeferredItem<Item> NIGUN_SPAWN_EGG = ITEMS.register("nigun_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NIGUN, 0x2C3242, 0xE8C860, new Item.Properties()));
    public static final DeferredItem<Item> SUNLIGHT_SCRIPTURE_SPAWN_EGG = ITEMS.register("sunlight_scripture_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SUNLIGHT_SCRIPTURE, 0x2C3242, 0x9A9EAA, new Item.Properties()));
    public static final DeferredItem<Item> NEIA_SPAWN_EGG = ITEMS.register("neia_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NEIA, 0x14141A, 0xE4B862, new Item.Properties()));
    public static final DeferredItem<Item> DAVERNOCH_SPAWN_EGG = ITEMS.register("davernoch_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DAVERNOCH, 0x1C1A1E, 0xC02028, new Item.Properties()));
    public static final DeferredItem<Item> PESHURIAN_SPAWN_EGG = ITEMS.register("peshurian_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PESHURIAN, 0x4A4E58, 0xD8B860, new Item.Properties()));
    public static final DeferredItem<Item> EDSTROM_SPAWN_EGG = ITEMS.register("edstrom_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.EDSTROM, 0x4A2A3A, 0xE8D070, new Item.Properties()));
    public static final DeferredItem<Item> MALMVIST_SPAWN_EGG = ITEMS.register("malmvist_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MALMVIST, 0x1A1618, 0xC02838, new Item.Properties()));
    public static final DeferredItem<Item> SUCCULENT_SPAWN_EGG = ITEMS.register("succulent_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SUCCULENT, 0x3E4A48, 0x7A5A38, new Item.Properties()));
    public static final DeferredItem<Item> ZERO_SPAWN_EGG = ITEMS.register("zero_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ZERO, 0x2A3A6A, 0xC89A70, new Item.Properties()));
    public static final DeferredItem<Item> FLUDER_SPAWN_EGG = ITEMS.register("fluder_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FLUDER, 0xEDE4CE, 0xC8A040, new Item.Properties()));
    public static final DeferredItem<Item> BAZIWOOD_SPAWN_EGG = ITEMS.register("baziwood_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BAZIWOOD, 0x2A2420, 0xE8C860, new Item.Properties()));
    public static final DeferredItem<Item> LEINAS_SPAWN_EGG = ITEMS.register("leinas_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LEINAS, 0x2A2420, 0xF0D878, new Item.Properties()));
    public static final DeferredItem<Item> NIMBLE_SPAWN_EGG = ITEMS.register("nimble_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NIMBLE, 0x2A2420, 0xE8E0D0, new Item.Properties()));

    public static final DeferredItem<Item> SCRIPTURE_CAPTAIN_SPAWN_EGG = ITEMS.register("scripture_captain_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SCRIPTURE_CAPTAIN, 0xF0F0F4, 0x1E2A4A, new Item.Properties()));
    public static final DeferredItem<Item> ZESSHI_SPAWN_EGG = ITEMS.register("zesshi_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ZESSHI, 0x1A1A1E, 0xE8E8EC, new Item.Properties()));
    public static final DeferredItem<Item> GODKIN_BOUNTY_SPAWN_EGG = ITEMS.register("godkin_bounty_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GODKIN_BOUNTY, 0xEDE6D2, 0xC9A23A, new Item.Properties()));

    public static final DeferredItem<Item> MOMONE_SPAWN_EGG = ITEMS.register("momone_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MOMONE, 0x171D30, 0xDAAE36, new Item.Properties()));
    public static final DeferredItem<Item> ZARYUSU_SPAWN_EGG = ITEMS.register("zaryusu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ZARYUSU, 0x3A2A22, 0x5A7A3A, new Item.Properties()));
    public static final DeferredItem<Item> SHASURYU_SPAWN_EGG = ITEMS.register("shasuryu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SHASURYU, 0x1E2420, 0xD8B84A, new Item.Properties()));
    public static final DeferredItem<Item> CRUSCH_SPAWN_EGG = ITEMS.register("crusch_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CRUSCH, 0xF2ECE4, 0xE03040, new Item.Properties()));
    public static final DeferredItem<Item> ZENBERU_SPAWN_EGG = ITEMS.register("zenberu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ZENBERU, 0x2A4A2E, 0xE8D8A8, new Item.Properties()));
    public static final DeferredItem<Item> KYUKU_SPAWN_EGG = ITEMS.register("kyuku_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.KYUKU, 0xE8E4DC, 0xC02A2A, new Item.Properties()));

    public static final DeferredItem<Item> SUKYU_SPAWN_EGG = ITEMS.register("sukyu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SUKYU, 0xC8A870, 0x8A6A3A, new Item.Properties()));

    // Unique armor sets.
    public static final DeferredItem<Item> HERMES_HELMET = ITEMS.register("hermes_trismegistus_helmet",
            () -> new HermesArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    /**
     * The Hermes set registers one HermesArmorItem per piece, each given its ArmorItem.Type. Like
     * the other named sets below, it is outside ARMOR, so armor(set, slot) never returns these
     * pieces.
     */
    public static final DeferredItem<Item> HERMES_CHESTPLATE = ITEMS.register("hermes_trismegistus_chestplate",
            () -> new HermesArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final DeferredItem<Item> HERMES_LEGGINGS = ITEMS.register("hermes_trismegistus_leggings",
            () -> new HermesArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final DeferredItem<Item> HERMES_BOOTS = ITEMS.register("hermes_trismegistus_boots",
            () -> new HermesArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * The Shalltear pieces follow the same one-item-per-type pattern, one line each.
     */
    public static final DeferredItem<Item> SHALLTEAR_HELMET = ITEMS.register("shalltear_helmet", () -> new ShalltearArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final DeferredItem<Item> SHALLTEAR_CHESTPLATE = ITEMS.register("shalltear_chestplate", () -> new ShalltearArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final DeferredItem<Item> SHALLTEAR_LEGGINGS = ITEMS.register("shalltear_leggings", () -> new ShalltearArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final DeferredItem<Item> SHALLTEAR_BOOTS = ITEMS.register("shalltear_boots", () -> new ShalltearArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));
    /**
     * The ultimate necromancer pieces repeat the pattern again: the class takes the piece type and
     * bare properties, and no rarity is set here.
     */
    public static final DeferredItem<Item> ULTIMATE_NECRO_HELMET = ITEMS.register("ultimate_necromancer_helmet",
            () -> new UltimateNecroArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final DeferredItem<Item> ULTIMATE_NECRO_CHESTPLATE = ITEMS.register("ultimate_necromancer_chestplate",
            () -> new UltimateNecroArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final DeferredItem<Item> ULTIMATE_NECRO_LEGGINGS = ITEMS.register("ultimate_necromancer_leggings",
            () -> new UltimateNecroArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final DeferredItem<Item> ULTIMATE_NECRO_BOOTS = ITEMS.register("ultimate_necromancer_boots",
            () -> new UltimateNecroArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * The actor uniform chestplate is registered as actor_uniform with no type suffix, unlike its
     * cap, trousers and boots. Each is an ActorUniformItem for the matching ArmorItem.Type.
     */
    public static final DeferredItem<Item> ACTOR_UNIFORM = ITEMS.register("actor_uniform",
            () -> new ActorUniformItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final DeferredItem<Item> ACTOR_UNIFORM_CAP = ITEMS.register("actor_uniform_cap",
            () -> new ActorUniformItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final DeferredItem<Item> ACTOR_UNIFORM_TROUSERS = ITEMS.register("actor_uniform_trousers",
            () -> new ActorUniformItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final DeferredItem<Item> ACTOR_UNIFORM_BOOTS = ITEMS.register("actor_uniform_boots",
            () -> new ActorUniformItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    public static final DeferredItem<Item> ELEMENTAL_SKULL_SPAWN_EGG = ITEMS.register("elemental_skull_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ELEMENTAL_SKULL, 0xE6DCC4, 0x3FA8E8, new Item.Properties()));

    public static final DeferredItem<Item> DARK_YOUNG_SPAWN_EGG = ITEMS.register("dark_young_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DARK_YOUNG, 0x16141A, 0x8A1424, new Item.Properties()));
    public static final DeferredItem<Item> ELF_SPAWN_EGG = ITEMS.register("elf_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ELF, 0x3F7A3A, 0xE8C860, new Item.Properties()));
    public static final DeferredItem<Item> ELF_MERCHANT_SPAWN_EGG = ITEMS.register("elf_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ELF_MERCHANT, 0x2A4A7A, 0xE8C860, new Item.Properties()));
    public static final DeferredItem<Item> ELF_CHIEF_SPAWN_EGG = ITEMS.register("elf_chief_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ELF_CHIEF, 0x2A1A40, 0xF0C850, new Item.Properties()));
    public static final DeferredItem<Item> LYCANTHROPE_SPAWN_EGG = ITEMS.register("lycanthrope_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LYCANTHROPE, 0x6E6A64, 0xC89A3A, new Item.Properties()));
    public static final DeferredItem<Item> LYCAN_MERCHANT_SPAWN_EGG = ITEMS.register("lycan_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LYCAN_MERCHANT, 0x5A3E26, 0xC89A3A, new Item.Properties()));
    public static final DeferredItem<Item> LYCAN_CHIEF_SPAWN_EGG = ITEMS.register("lycan_chief_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LYCAN_CHIEF, 0x26242A, 0xE0C060, new Item.Properties()));
    public static final DeferredItem<Item> VICTIM_ANGEL_SPAWN_EGG = ITEMS.register("victim_angel_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.VICTIM_ANGEL, 0xE07AB8, 0x3A3638, new Item.Properties()));

    /** The trophy item dropped by members of the given tribe. */
    public static Item trophy(Tribe tribe) {
        // A switch expression over an enum with no default must cover every constant, so this
        // method stops compiling until a new Tribe gets a case. Every branch resolves a holder, so
        // call it only after item registration.
        return switch (tribe) {
            case ORC -> ORC_TUSK.get();
            case VERMIAN -> VERMIAN_SLOUGH.get();
            case SIMIAN -> SIMIAN_PELT.get();
            case FERRAT -> FERRAT_QUILL.get();
            case PTERIAN -> PTERIAN_MEMBRANE.get();
            case ELYTRIAN -> ELYTRIAN_SHARD.get();
            case OPHIDIAN -> OPHIDIAN_FANG.get();
            case DRAGONOID -> DRAGONOID_SCALE.get();
            case BAFOLK -> BAFOLK_HORN.get();
            case ARACHNOID -> ARACHNOID_CHITIN.get();
            case INSECTOID -> INSECTOID_CHITIN.get();
        };
    }

    /**
     * Private constructor: ModItems only holds static registrations and lookups and is never
     * instantiated.
     */
    private ModItems() {
    }
}
