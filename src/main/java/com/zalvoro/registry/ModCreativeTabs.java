/*
 * Defines two creative inventory tabs through a NeoForge deferred register: a main tab of mod
 * items laid out in a fixed category order, and a furniture tab listing ModFurniture.ITEMS.
 * Whenever the main tab's contents are built, a fresh MainTab runs its category methods in
 * sequence. Each category funnels items through one add method that records every Item it has
 * placed, so an item shows up once, in the earliest category that names it. A final sweep over
 * ModItems.ITEMS appends whatever no category claimed, skipping furniture and the plain spell
 * scroll and skill book. The furniture tab is positioned after the main tab by referencing MAIN's
 * id.
 */
package com.zalvoro.registry;

import com.zalvoro.item.RuneTabletItem;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.item.gear.RpgShieldItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.tribe.Tribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Creative inventory tabs. */
public final class ModCreativeTabs {

    /**
     * Registers the tabs under the zalvoro namespace. The mod's event bus must register this
     * for MAIN and FURNITURE to exist.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zalvoro");

    /**
     * Slot order used for every armor set below, so each set appears as helmet, chestplate,
     * leggings, boots. Both the old-armor loop and the ArmorSet loop iterate this array, so
     * reordering it changes the layout of every set at once.
     */
    private static final ArmorItem.Type[] PIECES = {
            ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS
    };

    /** The main tab, grouped by theme then by level. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.zalvoro"))
                    .icon(() -> new ItemStack(ModItems.GUILD_STAFF.get()))
                    .withSearchBar()
                    .displayItems((params, output) -> new MainTab(output).fill())
                    .build());

    /** Furniture, on its own tab. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FURNITURE =
            TABS.register("furniture", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.zalvoro.furniture"))
                    .icon(() -> new ItemStack(ModFurniture.WOODEN_THRONE.get()))
                    .withTabsBefore(new ResourceLocation[]{MAIN.getId()})
                    .withSearchBar()
                    .displayItems((params, output) -> {
                        // Furniture items are accepted straight into the output in the iteration
                        // order of ModFurniture.ITEMS, with no duplicate check. This tab shares
                        // nothing with MainTab's placed set, so an item can appear here and also
                        // in the main tab if a main category adds it explicitly.
                        for (DeferredItem<? extends Item> item : ModFurniture.ITEMS) {
                            output.accept(item.get());
                        }
                    })
                    .build());

    /** Assembles the main tab category by category. */
    private static final class MainTab {

        /**
         * Sink for the main tab's contents; every item the tab shows is accepted through this
         * object.
         */
        private final CreativeModeTab.Output out;
        /**
         * Items already emitted during this build. A new MainTab, and therefore an empty set, is
         * created on every displayItems call, so the deduplication never carries over between
         * rebuilds of the tab.
         */
        private final Set<Item> placed = new HashSet<>();

        MainTab(CreativeModeTab.Output out) {
            this.out = out;
        }

        /**
         * Category order is significant: because add skips anything already placed, an item named
         * by two categories lands in the earlier one. rest() must stay last, since it adds every
         * registered item not yet placed and would otherwise pull items out of their intended
         * categories.
         */
        void fill() {
            weapons();
            armors();
            artifacts();
            remains();
            potions();
            magic();
            guild();
            blocks();
            eggs();
            rest();
        }

        /** Adds an item once, in the first category that claims it. */
        private void add(ItemLike like) {
            // Deduplication works on the Item rather than on the holder, so two different holders
            // or references to the same Item still count as one.
            Item item = like.asItem();
            // Set.add returns false when the item is already present, so a repeated call does
            // nothing and the first position wins.
            if (placed.add(item)) out.accept(item);
        }

        /**
         * Convenience overload that applies the single-item add to each argument in order, so an
         * item repeated within one call is also emitted only once.
         */
        private void add(ItemLike... likes) {
            for (ItemLike l : likes) add(l);
        }

        /**
         * Every registered item of one type, ordered by its level rating.
         * Items of equal level keep their registration order.
         */
        private <T extends Item> List<T> byLevel(Class<T> type, Comparator<T> level) {
            // Collects matching items by scanning the whole item register rather than a dedicated
            // list, so any newly registered item of the type is picked up with no edit here.
            List<T> list = new ArrayList<>();
            for (DeferredHolder<Item, ? extends Item> h : ModItems.ITEMS.getEntries()) {
                // isInstance also matches subclasses, so subtypes of the requested class are
                // included and sorted alongside it.
                if (type.isInstance(h.get())) list.add(type.cast(h.get()));
            }
            // List.sort is stable, which is what keeps equal levels in registration order. For
            // example, weapons registered as A(level 3), B(level 1), C(level 3) come out B, A, C.
            list.sort(level);
            return list;
        }

        /** Weapons: RPG weapons, bows, throwing, guns, talismans, staffs, shields. */
        private void weapons() {
            // RPG weapons, lowest level first.
            byLevel(RpgWeaponItem.class, Comparator.comparingInt((RpgWeaponItem w) -> w.getDef().level))
                    .forEach(this::add);
            // Bows.
            add(ModItems.OLD_BOW, ModItems.ELVEN_BOW, ModItems.DRAGON_BONE_BOW,
                    ModItems.SKY_SPLITTER, ModItems.FIRMAMENT_BOW, ModItems.HOUYI_BOW);
            // Throwing.
            add(ModItems.SLINGSHOT, ModItems.SUKYU_SLING, ModItems.SLING_STONE);
            // Guns, ammunition after the guns.
            add(ModItems.MACHINE_GUN, ModItems.SHIZU_RIFLE, ModItems.GUN_MAGAZINE,
                    ModItems.PIERCING_MAGAZINE, ModItems.BULLET);
            // Talismans.
            add(ModItems.ENTOMA_TALISMAN_LIGHTNING, ModItems.ENTOMA_TALISMAN_SLASH,
                    ModItems.ENTOMA_TALISMAN_BIRD, ModItems.ENTOMA_TALISMAN_EXPLOSIVE,
                    ModItems.ENTOMA_TALISMAN_CUTTING, ModItems.ENTOMA_TALISMAN_STRENGTHEN);
            // Staffs.
            add(ModItems.FIREBALL_WAND, ModItems.AMPLIFICATION_ORB,
                    ModItems.DEATH_ORB, ModItems.GREAT_TOMB_SCEPTRE);
            // Shields, lowest level first, then the two named shields.
            byLevel(RpgShieldItem.class, Comparator.comparingInt((RpgShieldItem s) -> s.getDef().level))
                    .forEach(this::add);
            // Added after the level-sorted shields. If either of these is itself an RpgShieldItem,
            // byLevel has already placed it and this call leaves it where the sort put it.
            add(ModItems.DEATH_KNIGHT_SHIELD, ModItems.OBSERVATION_SHIELD);
        }

        /**
         * Emits the old armor kinds, then every ArmorSet sorted by level, then the hand-listed
         * named armor sets, each set laid out in PIECES order.
         */
        private void armors() {
            // Old armor kinds first, in declaration order.
            for (OldArmorKind kind : OldArmorKind.values()) {
                // No null check is applied here, so ModItems.oldArmor is expected to return an
                // item for every kind and slot combination.
                for (ArmorItem.Type piece : PIECES) add(ModItems.oldArmor(kind, piece));
            }
            // Then the ArmorSets in level order.
            List<ArmorSet> sets = new ArrayList<>(List.of(ArmorSet.values()));
            // The enum values are copied into an ArrayList because List.of returns an immutable
            // list that cannot be sorted in place. The stable sort keeps sets with the same level
            // in declaration order.
            sets.sort(Comparator.comparingInt((ArmorSet s) -> s.level));
            for (ArmorSet set : sets) {
                for (ArmorItem.Type piece : PIECES) {
                    // ModItems.armor may return null for a slot a set does not have. The check
                    // skips that slot, since add would otherwise call asItem on null. For example,
                    // a set with no helmet contributes just its chestplate, leggings and boots.
                    Item item = ModItems.armor(set, piece);
                    if (item != null) add(item);
                }
            }
            // Named armors close the section.
            add(ModItems.ACTOR_UNIFORM_CAP, ModItems.ACTOR_UNIFORM,
                    ModItems.ACTOR_UNIFORM_TROUSERS, ModItems.ACTOR_UNIFORM_BOOTS);
            // Each named set is listed in the same helmet, chestplate, leggings, boots order that
            // PIECES gives the generated sets.
            add(ModItems.SHALLTEAR_HELMET, ModItems.SHALLTEAR_CHESTPLATE,
                    ModItems.SHALLTEAR_LEGGINGS, ModItems.SHALLTEAR_BOOTS);
            add(ModItems.HERMES_HELMET, ModItems.HERMES_CHESTPLATE,
                    ModItems.HERMES_LEGGINGS, ModItems.HERMES_BOOTS);
            add(ModItems.ULTIMATE_NECRO_HELMET, ModItems.ULTIMATE_NECRO_CHESTPLATE,
                    ModItems.ULTIMATE_NECRO_LEGGINGS, ModItems.ULTIMATE_NECRO_BOOTS);
        }

        /**
         * Accessories grouped by kind: rings, then books and robes, necklaces, bracelets,
         * gauntlets, masks, body and back pieces, horns and crystals, and finally resurrection
         * wands.
         */
        private void artifacts() {
            add(ModItems.RING_OF_HASTE, ModItems.RUNIC_IRON_RING, ModItems.RING_OF_STRENGTH,
                    ModItems.RING_OF_ARCANA, ModItems.EMBER_RUBY_RING, ModItems.RING_OF_SUSTENANCE,
                    ModItems.RING_OF_TRANSCENDENCE, ModItems.SHOOTING_STAR_RING,
                    ModItems.GUILD_RING, ModItems.RING_OF_DISPERSION, ModItems.ENERGY_BOOST_RING,
                    ModItems.FLUDER_RINGS, ModItems.RING_OF_RESURRECTION);
            add(ModItems.YGGDRASIL_GRIMOIRE, ModItems.DOWNFALL_ROBE);
            add(ModItems.GOLD_NUGGET_NECKLACE, ModItems.FANG_NECKLACE, ModItems.STAR_PENDANT,
                    ModItems.CRYSTAL_AMULET, ModItems.AMULET_OF_WARDING, ModItems.UNDYING_TALISMAN,
                    ModItems.ENVY_NECKLACE);
            add(ModItems.MINER_BRACELET, ModItems.SWAMP_BEAD_BRACELET, ModItems.WARRIOR_BRACELET,
                    ModItems.OBSIDIAN_BRACELET, ModItems.BEAST_KING_BRACER);
            add(ModItems.ARCHER_GAUNTLETS, ModItems.GAUNTLETS_OF_ENDURANCE, ModItems.AVARICE_GENEROSITY,
                    ModItems.JARNGREIPR, ModItems.YURI_GAUNTLETS, ModItems.GIANT_GAUNTLET,
                    ModItems.RIPPER_GLOVES);
            add(ModItems.MASK_OF_ENVY, ModItems.MIRROR_VISOR, ModItems.JALDABAOTH_MASK,
                    ModItems.RUBY_MASK, ModItems.RIPPER_MASK, ModItems.CROWN_OF_WISDOM);
            add(ModItems.CARAPACE_CUIRASS, ModItems.INVISIBILITY_CLOAK, ModItems.FIREPROOF_CAPE,
                    ModItems.FLOATING_SWORDS, ModItems.ENCHANTED_SCIMITARS, ModItems.BACKPACK);
            add(ModItems.GINNUNGAGAP, ModItems.ARMAGEDDON_EVIL, ModItems.MIST_HORN,
                    ModItems.GOBLIN_WAR_HORN, ModItems.SEALING_CRYSTAL);
            // This item comes from ModFurniture but is claimed here, so it appears in the main tab
            // under artifacts. Because it is placed at this point, rest() never reaches its
            // furniture check for it.
            add(ModFurniture.REMOTE_MIRROR_ITEM);
            add(ModItems.RESURRECTION_WAND, ModItems.TRUE_RESURRECTION_WAND);
        }

        /**
         * Monster drops, with one trophy per Tribe emitted between the humanoid drops and the
         * beast drops.
         */
        private void remains() {
            add(ModItems.LIZARD_SCALE, ModItems.LIZARD_FANG);
            add(ModItems.GOBLIN_BLOOD_VIAL, ModItems.OGRE_EAR, ModItems.TROLL_TOOTH);
            // Trophies follow Tribe declaration order, so adding a tribe constant automatically
            // adds its trophy at this position.
            for (Tribe t : Tribe.values()) add(ModItems.trophy(t));
            add(ModItems.NAGA_SKIN, ModItems.VENERABLE_TAIL, ModItems.GRIFFIN_FEATHER,
                    ModItems.BASILISK_EYE, ModItems.ICE_DRAGON_BLOOD, ModItems.ICE_DRAGON_HORN,
                    ModItems.ICE_DRAGON_TOOTH, ModItems.ICE_DRAGON_SCALE, ModItems.DRAGON_BONE,
                    ModItems.INSECTOID_CHITIN);
            add(ModItems.FROST_GIANT_CRYSTAL);
            add(ModItems.IMP_WING, ModItems.EVIL_LORD_HORN);
            add(ModItems.DEATH_KNIGHT_SOUL, ModItems.DEATH_WARRIOR_SOUL, ModItems.LICH_PHYLACTERY);
        }

        /**
         * Mana potions first, then the elixirs.
         */
        private void potions() {
            add(ModItems.MANA_POTION, ModItems.GREATER_MANA_POTION,
                    ModItems.ELIXIR_MEDITATION, ModItems.ELIXIR_ARCANA, ModItems.ELIXIR_WISDOM,
                    ModItems.ELIXIR_STRENGTH, ModItems.ELIXIR_AGILITY, ModItems.ELIXIR_IRON_SKIN,
                    ModItems.ELIXIR_VITALITY, ModItems.ELIXIR_PHYSICAL_WARD,
                    ModItems.ELIXIR_MAGIC_WARD, ModItems.ELIXIR_FROST_WARD,
                    ModItems.ELIXIR_ANTI_PETRIFICATION);
        }

        /**
         * The spell table and blank scroll come first, then per-spell scrolls and books, then the
         * rune table, blank tablet and every rune tablet.
         */
        private void magic() {
            add(ModItems.SPELL_TABLE, ModItems.BLANK_SCROLL);
            // A scroll for each scroll spell, a book for each spell that has one.
            for (Spell spell : Spells.scrolls()) out.accept(SpellScrollItem.of(spell.id()));
            // These entries go straight to out and bypass add and the placed set, so they are not
            // deduplicated by Item and each spell yields its own entry. The plain scroll and book
            // items therefore never enter placed, which is why rest() excludes them by identity.
            for (Spell spell : Spells.all()) {
                // Books are emitted for every spell in Spells.all() except those Spells.noBook
                // flags, whereas scrolls come only from Spells.scrolls().
                if (!Spells.noBook(spell)) out.accept(SkillBookItem.of(spell.id()));
            }
            add(ModItems.RUNE_TABLE, ModItems.BLANK_TABLET);
            // Tablets follow the iteration order of the RUNE_TABLETS map's values.
            for (DeferredItem<RuneTabletItem> tablet : ModItems.RUNE_TABLETS.values()) add(tablet);
        }

        /**
         * The guide book leads the section, followed by the currency and the guild tools.
         */
        private void guild() {
            add(ModItems.GUIDE_BOOK);
            add(ModItems.GOLD_COIN, ModItems.GUILD_STAFF, ModItems.GUILD_QUEST_BOARD,
                    ModItems.GUILD_TELEPORTER, ModItems.NPC_CREATION_TOME,
                    ModItems.SENSORY_LINK_SCROLL, ModItems.CONQUEST_DECREE);
        }

        /**
         * Placeable blocks: utility blocks first, then the experience and skill crystal growth
         * families listed from block to cluster, then the hide building blocks.
         */
        private void blocks() {
            add(ModItems.DWARVEN_ANVIL, ModItems.TOMBSTONE, ModItems.COFFIN,
                    ModItems.SILK_COCOON, ModItems.GOLD_COIN_PILE, ModItems.GREAT_TOMB_SEAL);
            add(ModItems.EXPERIENCE_CRYSTAL, ModItems.EXPERIENCE_CRYSTAL_BLOCK,
                    ModItems.BUDDING_EXPERIENCE_CRYSTAL, ModItems.SMALL_EXPERIENCE_BUD,
                    ModItems.MEDIUM_EXPERIENCE_BUD, ModItems.LARGE_EXPERIENCE_BUD,
                    ModItems.EXPERIENCE_CRYSTAL_CLUSTER);
            add(ModItems.SKILL_CRYSTAL, ModItems.SKILL_CRYSTAL_BLOCK,
                    ModItems.BUDDING_SKILL_CRYSTAL, ModItems.SMALL_SKILL_BUD,
                    ModItems.MEDIUM_SKILL_BUD, ModItems.LARGE_SKILL_BUD,
                    ModItems.SKILL_CRYSTAL_CLUSTER);
            add(ModItems.TANNED_HIDE, ModItems.TANNED_HIDE_STAIRS, ModItems.TANNED_HIDE_SLAB,
                    ModItems.STRAW_BEDDING, ModItems.PORTCULLIS);
        }

        private void eggs() {
            add(ModItems.HUMAN_COMMONER_SPAWN_EGG, ModItems.HUMAN_GUARD_SPAWN_EGG,
                    ModItems.HUMAN_LORD_SPAWN_EGG, ModItems.VILLAGE_CHIEF_SPAWN_EGG,
                    ModItems.MERCHANT_SPAWN_EGG, ModItems.RE_ESTIZE_SOLDIER_SPAWN_EGG,
                    ModItems.RE_ESTIZE_NOBLE_SPAWN_EGG, ModItems.BAHARUTH_KNIGHT_SPAWN_EGG,
                    ModItems.BAHARUTH_NOBLE_SPAWN_EGG, ModItems.HOLY_PALADIN_SPAWN_EGG,
                    ModItems.HOLY_NOBLE_SPAWN_EGG, ModItems.DWARF_SPAWN_EGG,
                    ModItems.DWARF_CHIEF_SPAWN_EGG, ModItems.DWARF_MERCHANT_SPAWN_EGG,
                    ModItems.ELF_SPAWN_EGG, ModItems.ELF_CHIEF_SPAWN_EGG,
                    ModItems.ELF_MERCHANT_SPAWN_EGG, ModItems.LYCANTHROPE_SPAWN_EGG,
                    ModItems.LYCAN_CHIEF_SPAWN_EGG, ModItems.LYCAN_MERCHANT_SPAWN_EGG,
                    ModItems.LIZARDMAN_SPAWN_EGG, ModItems.LIZARDMAN_CHIEFTAIN_SPAWN_EGG,
                    ModItems.LIZARD_TRADER_SPAWN_EGG);
            // Tribe spawn eggs are inserted here, in the map's value order, between the lizardfolk
            // eggs and the tribe trader.
            for (DeferredItem<Item> egg : ModItems.TRIBE_SPAWN_EGGS.values()) add(egg);
            // Remaining eggs are grouped by faction: monsters, beasts and elementals, undead,
            // demons and angels, named characters, then the two final groups of named characters.
            add(ModItems.TRIBE_TRADER_SPAWN_EGG, ModItems.TALPIAN_SPAWN_EGG,
                    ModItems.PE_RIYURO_SPAWN_EGG);
            add(ModItems.GOBLIN_SPAWN_EGG, ModItems.TROOP_GOBLIN_SPAWN_EGG,
                    ModItems.TROOP_WOLF_SPAWN_EGG, ModItems.OGRE_SPAWN_EGG,
                    ModItems.TROLL_SPAWN_EGG, ModItems.GORVAK_SPAWN_EGG,
                    ModItems.GUU_SPAWN_EGG, ModItems.WAR_TROLL_SPAWN_EGG,
                    ModItems.GOBLIN_MERCHANT_SPAWN_EGG, ModItems.OGRE_MERCHANT_SPAWN_EGG,
                    ModItems.TROLL_MERCHANT_SPAWN_EGG, ModItems.INSECTOID_SPAWN_EGG,
                    ModItems.DOPPELGANGER_SPAWN_EGG, ModItems.BROOD_SPIDER_SPAWN_EGG);
            add(ModItems.FOREST_VENERABLE_SPAWN_EGG, ModItems.GRIFFIN_SPAWN_EGG,
                    ModItems.NAGA_SPAWN_EGG, ModItems.BASILISK_SPAWN_EGG,
                    ModItems.HYDRA_SPAWN_EGG, ModItems.SOUL_EATER_SPAWN_EGG,
                    ModItems.BICORN_SPAWN_EGG, ModItems.FENRIR_SPAWN_EGG,
                    ModItems.ITZAMNA_SPAWN_EGG, ModItems.ICE_DRAGON_SPAWN_EGG,
                    ModItems.WHITE_DRAGON_KING_SPAWN_EGG, ModItems.SKELETON_DRAGON_SPAWN_EGG,
                    ModItems.FROST_GIANT_SPAWN_EGG, ModItems.DARK_YOUNG_SPAWN_EGG,
                    ModItems.MUD_ELEMENTAL_SPAWN_EGG, ModItems.GEM_ELEMENTAL_SPAWN_EGG,
                    ModItems.ELEMENTAL_SKULL_SPAWN_EGG);
            add(ModItems.SKELETON_WARRIOR_SPAWN_EGG, ModItems.SKELETON_SERVANT_SPAWN_EGG,
                    ModItems.REVENANT_SPAWN_EGG, ModItems.MINOR_VAMPIRE_SPAWN_EGG,
                    ModItems.DEATH_KNIGHT_SPAWN_EGG, ModItems.DEATH_WARRIOR_SPAWN_EGG,
                    ModItems.LICH_SPAWN_EGG, ModItems.JACK_THE_RIPPER_SPAWN_EGG,
                    ModItems.CORPSE_COLLECTOR_SPAWN_EGG, ModItems.HANZO_SPAWN_EGG);
            add(ModItems.IMP_SPAWN_EGG, ModItems.SHADOW_DEMON_SPAWN_EGG,
                    ModItems.EVIL_LORD_SPAWN_EGG, ModItems.EVIL_LORD_GREED_SPAWN_EGG,
                    ModItems.EVIL_LORD_ENVY_SPAWN_EGG, ModItems.DOOM_LORD_SPAWN_EGG,
                    ModItems.EINHERJAR_SPAWN_EGG, ModItems.JALDABAOTH_SPAWN_EGG,
                    ModItems.VICTIM_ANGEL_SPAWN_EGG, ModItems.ARCHANGEL_FLAME_SPAWN_EGG,
                    ModItems.DOMINION_AUTHORITY_SPAWN_EGG, ModItems.PRINCE_OBSERVATION_SPAWN_EGG);
            add(ModItems.KHAJIIT_SPAWN_EGG, ModItems.CLEMENTINE_SPAWN_EGG,
                    ModItems.NIGUN_SPAWN_EGG, ModItems.SUNLIGHT_SCRIPTURE_SPAWN_EGG,
                    ModItems.CLIMB_SPAWN_EGG, ModItems.BRAIN_SPAWN_EGG,
                    ModItems.STRONOFF_SPAWN_EGG, ModItems.NEIA_SPAWN_EGG,
                    ModItems.DAVERNOCH_SPAWN_EGG, ModItems.PESHURIAN_SPAWN_EGG,
                    ModItems.EDSTROM_SPAWN_EGG, ModItems.MALMVIST_SPAWN_EGG,
                    ModItems.SUCCULENT_SPAWN_EGG, ModItems.ZERO_SPAWN_EGG,
                    ModItems.FLUDER_SPAWN_EGG, ModItems.BAZIWOOD_SPAWN_EGG,
                    ModItems.LEINAS_SPAWN_EGG, ModItems.NIMBLE_SPAWN_EGG,
                    ModItems.SCRIPTURE_CAPTAIN_SPAWN_EGG, ModItems.ZESSHI_SPAWN_EGG,
                    ModItems.GODKIN_BOUNTY_SPAWN_EGG, ModItems.TINA_SPAWN_EGG,
                    ModItems.TIA_SPAWN_EGG, ModItems.GAGARAN_SPAWN_EGG,
                    ModItems.LAKYUS_SPAWN_EGG, ModItems.EVILEYE_SPAWN_EGG,
                    ModItems.MOMONE_SPAWN_EGG, ModItems.PLATINUM_ARMOR_SPAWN_EGG,
                    ModItems.AZUTH_SPAWN_EGG, ModItems.ZARYUSU_SPAWN_EGG,
                    ModItems.SHASURYU_SPAWN_EGG, ModItems.CRUSCH_SPAWN_EGG,
                    ModItems.ZENBERU_SPAWN_EGG, ModItems.KYUKU_SPAWN_EGG,
                    ModItems.SUKYU_SPAWN_EGG);
            add(ModItems.YURI_SPAWN_EGG, ModItems.LUPUSREGINA_SPAWN_EGG,
                    ModItems.NARBERAL_SPAWN_EGG, ModItems.SHIZU_SPAWN_EGG,
                    ModItems.SOLUTION_SPAWN_EGG, ModItems.ENTOMA_SPAWN_EGG);
            add(ModItems.SEBASTIAN_SPAWN_EGG, ModItems.SAKTEAR_SPAWN_EGG,
                    ModItems.COCOTUS_SPAWN_EGG, ModItems.AURELLA_SPAWN_EGG,
                    ModItems.MARELLO_SPAWN_EGG, ModItems.ARCHITECT_SPAWN_EGG,
                    ModItems.SCAPEGOAT_SPAWN_EGG, ModItems.SAKAARS_ACTOR_SPAWN_EGG,
                    ModItems.REFLECTANCE_SPAWN_EGG, ModItems.GREAT_TOMB_LORD_SPAWN_EGG);
        }

        /** Anything registered but not yet in any category, except furniture. */
        private void rest() {
            // The plain scroll and book are skipped; magic() adds their per-spell stacks.
            Item scroll = ModItems.SPELL_SCROLL.get();
            // Both plain items are compared by identity in the loop below.
            Item book = ModItems.SKILL_BOOK.get();
            // The set is rebuilt on every call from ModFurniture.ITEMS, so it always matches the
            // furniture tab's current list.
            Set<Item> furniture = new HashSet<>();
            for (DeferredItem<? extends Item> f : ModFurniture.ITEMS) furniture.add(f.get());

            // Walks the register in registration order, so leftovers appear at the end of the tab
            // in the order they were registered.
            for (DeferredHolder<Item, ? extends Item> h : ModItems.ITEMS.getEntries()) {
                Item item = h.get();
                // Skipped items never reach add, so furniture stays off the main tab unless an
                // earlier category named it explicitly. Everything else goes through add, which
                // ignores whatever the categories already placed.
                if (item == scroll || item == book || furniture.contains(item)) continue;
                add(item);
            }
        }
    }

    /**
     * Prevents instantiation; the class only holds the static register, the two tab holders and
     * the nested builder.
     */
    private ModCreativeTabs() {}
}
