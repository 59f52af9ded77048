/*
 * Builds the Guild's sale catalog, a per-offer managers-only flag list and a buyback table from
 * the mod item registry and the village merchant catalogs. The first call to offers, managersOnly
 * or buybacks runs build, which fills all three lists together. Build first scans every village
 * offer for the cheapest lot of each mod item and each spell scroll. It then filters the registry
 * down to Guild tools and treasures, prices each one from the village lot with the markup or from
 * basePrice, and sorts by category and then price. Buybacks reuse the same village maps, and the
 * flag at index i belongs to offers().get(i).
 */
package com.zalvoro.guild;

import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.item.CrownOfWisdomItem;
import com.zalvoro.item.DrinkableItem;
import com.zalvoro.item.FireballWandItem;
import com.zalvoro.item.GuildStaffItem;
import com.zalvoro.item.ItemGrade;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.TalismanItem;
import com.zalvoro.item.TrophyItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.DragonBoneBowItem;
import com.zalvoro.item.gear.FirmamentBowItem;
import com.zalvoro.item.gear.GinnungagapItem;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.OldBowItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgShieldItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.merchant.Pricing;
import com.zalvoro.merchant.ShopOffers;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Guild's wares. Sale prices anchor to what the village merchants charge,
 * marked up 10%; items no village stocks are priced by {@link #basePrice}.
 * Buybacks pay 90% of the best merchant buyback where one exists, otherwise a
 * fraction of the village unit price or base price (10% for crafted goods,
 * 30% for everything else).
 */
public final class GuildShop {

    /** Markup on village prices for items the Guild sells. */
    public static final double VILLAGE_MARKUP = 1.1;

    /** The Guild pays 90% of the best merchant buyback price. */
    public static final double MERCHANT_DISCOUNT = 0.9;

    /** Non-crafted items sell to the Guild at 30%, crafted ones at 10%. */
    public static final double RESALE = 0.3;

    /**
     * Fraction for crafted goods: anything crafted() accepts, and every spell scroll buyback
     * whatever its source price.
     */
    public static final double CRAFTED_RESALE = 0.1;

    /**
     * basePrice returns this for the mask, which treasure() lists, when no village lot prices it.
     */
    public static final long MASK_OF_ENVY_PRICE = 100;

    /**
     * All three lists stay null until build runs, which sets them together, so a null check on any
     * one of them suffices; offers and managersOnly have the same length and order.
     */
    private static List<ShopOffers.Offer> offers;
    private static List<Boolean> managersOnly;
    private static List<ShopOffers.Buyback> buybacks;

    private GuildShop() {
    }

    /** The Guild's own tools. */
    public static boolean guildItem(Item item) {
        // Identity comparisons against registered instances, true for exactly eight items; banners
        // are compared through their block's item form.
        return item == ModItems.GUILD_RING.get()
                || item == ModItems.GUILD_STAFF.get()
                || item == ModItems.GUILD_TELEPORTER.get()
                || item == ModItems.NPC_CREATION_TOME.get()
                || item == ModItems.GUILD_QUEST_BOARD.get()
                || item == ModFurniture.GUILD_BANNER.get().asItem()
                || item == ModFurniture.HANGING_GUILD_BANNER.get().asItem()
                || item == ModItems.SENSORY_LINK_SCROLL.get();
    }

    /** Mod treasures the Guild sells alongside its own tools. */
    public static boolean treasure(Item item) {
        // Only legendary weapons that are not boss drops count, along with furniture whose
        // registry path ends in "_throne" and three named items.
        return (item instanceof RpgWeaponItem w
                && w.getDef().legendary() && !w.getDef().bossDrop())
                || (ModFurniture.isFurniture(item)
                && BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("_throne"))
                || item == ModFurniture.REMOTE_MIRROR_ITEM.get()
                || item == ModItems.MASK_OF_ENVY.get()
                || item == ModItems.CONQUEST_DECREE.get();
    }

    /**
     * Lazy: the first call builds offers, flags and buybacks at once.
     */
    public static List<ShopOffers.Offer> offers() {
        if (offers == null) {
            build();
        }
        return offers;
    }

    /**
     * An index below zero or at or past the end yields false instead of throwing, so a stale index
     * reads as unrestricted.
     */
    public static boolean managersOnly(int index) {
        if (managersOnly == null) {
            build();
        }
        return index >= 0 && index < managersOnly.size() && managersOnly.get(index);
    }

    public static List<ShopOffers.Buyback> buybacks() {
        if (buybacks == null) {
            build();
        }
        return buybacks;
    }

    /** Cheapest village lot for one item: its stack size and price. */
    private record VillageOffer(int count, long price) {
        /**
         * Count is clamped to at least 1, so a zero-count lot does not divide by zero; a lot of 3
         * for 10 gives a unit price of 3.33.
         */
        double unit() {
            return price / (double) Math.max(1, count);
        }
    }

    /**
     * Both maps are filled before any pricing, because offers and buybacks both look up the
     * cheapest village lot.
     */
    private static void build() {
        // One pass over the village catalogs, keeping the cheapest offer seen
        // per mod item and per spell scroll.
        Map<Item, VillageOffer> village = new HashMap<>();
        // Scrolls share one Item and differ only by spell, so they are keyed by spell id; merge
        // with Math::min keeps the lowest lot price.
        Map<String, Long> villageScrolls = new HashMap<>();
        for (MerchantType type : ShopOffers.ALL_VILLAGE) {
            for (ShopOffers.Offer o : ShopOffers.get(type)) {
                // The offer's stack is built to read its item, count and spell.
                ItemStack s = o.create();
                // Vanilla items are skipped, so only mod items get village anchors.
                if (!isModItem(s.getItem())) {
                    continue;
                }
                var spell = SpellScrollItem.spellOf(s);
                if (spell != null) {
                    villageScrolls.merge(spell.id(), o.price(), Math::min);
                } else {
                    // Lots are compared by total price, not unit price, and strict less-than keeps
                    // the first lot seen on a tie; the count stored is that of the winning lot.
                    VillageOffer cur = village.get(s.getItem());
                    if (cur == null || o.price() < cur.price()) {
                        village.put(s.getItem(), new VillageOffer(s.getCount(), o.price()));
                    }
                }
            }
        }

        List<ShopOffers.Offer> list = new ArrayList<>();
        List<Boolean> restricted = new ArrayList<>();
        // Registry order decides the order of equal-priced offers in a category, since the sort
        // below is stable.
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            Item item = holder.get();
            // Spawn eggs, trophies and the gold coin are never offered, even when they would pass
            // the checks below.
            if (item instanceof SpawnEggItem || item instanceof TrophyItem
                    || item == ModItems.GOLD_COIN.get()) {
                continue;
            }
            if (!guildItem(item) && !treasure(item)) {
                continue;
            }
            // Even a Guild tool or treasure is dropped from sale when it matches one of these:
            // boss-drop or craft-only weapons, dwarven-exclusive or mined-only items, talismans,
            // loot-only or craft-only armor sets, and the listed named items.
            if (item == ModItems.SKILL_BOOK.get()
                    || (item instanceof RpgWeaponItem w
                    && (w.getDef().bossDrop() || w.getDef().craftOnly()))
                    || item instanceof DragonBoneBowItem
                    || ShopOffers.dwarvenExclusive(item)
                    || ShopOffers.minedOnly(item)
                    || item == ModItems.MIST_HORN.get()
                    || item == ModItems.GOBLIN_WAR_HORN.get()
                    || item == ModItems.ENVY_NECKLACE.get()
                    || item == ModItems.AVARICE_GENEROSITY.get()
                    || item == ModItems.SHOOTING_STAR_RING.get()
                    || item == ModItems.JALDABAOTH_MASK.get()
                    || item == ModItems.JARNGREIPR.get()
                    || item == ModItems.YURI_GAUNTLETS.get()
                    || item == ModItems.SHIZU_RIFLE.get()
                    || item instanceof TalismanItem
                    || (item instanceof RpgArmorItem armor
                    && (armor.getSet().lootOnly() || armor.getSet().craftOnly()))
                    || item == ModItems.DEATH_KNIGHT_SHIELD.get()
                    || item == ModItems.OBSERVATION_SHIELD.get()) {
                continue;
            }
            if (item == ModItems.SPELL_SCROLL.get()) {
                for (Spell spell : Spells.scrolls()) {
                    if (Spells.meleeBook(spell)) {
                        continue;
                    }
                    Long v = villageScrolls.get(spell.id());
                    long price = v != null ? Pricing.nice(v * VILLAGE_MARKUP)
                            : Pricing.scroll(spell);
                    String id = spell.id();
                    list.add(new ShopOffers.Offer(() -> SpellScrollItem.of(id), price, "scrolls"));
                    restricted.add(false);
                }
                continue;
            }
            // The Guild sells the same lot size the village does. For example, a lot of 4 for 100
            // keeps count 4, and 110.0 is passed to Pricing.nice; without a village lot the count
            // is 1 and the price is basePrice.
            VillageOffer v = village.get(item);
            int count = v != null ? v.count() : 1;
            long price = v != null ? Pricing.nice(v.price() * VILLAGE_MARKUP)
                    : basePrice(item);
            list.add(new ShopOffers.Offer(() -> new ItemStack(item, count), price, category(item)));
            // Appended in step with list, so restricted.get(i) always describes list.get(i); four
            // items are limited to managers.
            restricted.add(item == ModItems.NPC_CREATION_TOME.get()
                    || item == ModItems.GUILD_TELEPORTER.get()
                    || item == ModFurniture.REMOTE_MIRROR_ITEM.get()
                    || item == ModItems.CONQUEST_DECREE.get());
        }

        // category() returns only these seven names, so indexOf never yields -1 here.
        List<String> order = List.of("weapons", "armor", "artifacts", "potions",
                "scrolls", "furniture", "misc");
        // An index list is sorted rather than the offers themselves, so that the restricted flags
        // can be reordered by the same permutation.
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            idx.add(i);
        }
        // Category rank first, then ascending price. For example, two weapons at 500 and 200 come
        // out 200 first, and a weapon always precedes any armor whatever the price.
        idx.sort((a, b) -> {
            int c = Integer.compare(order.indexOf(list.get(a).category()),
                    order.indexOf(list.get(b).category()));
            return c != 0 ? c
                    : Long.compare(list.get(a).price(), list.get(b).price());
        });
        List<ShopOffers.Offer> sorted = new ArrayList<>();
        List<Boolean> sortedRestricted = new ArrayList<>();
        for (int i : idx) {
            sorted.add(list.get(i));
            sortedRestricted.add(restricted.get(i));
        }
        // List.copyOf makes all three results unmodifiable; buybacks are derived last from the
        // same village maps.
        offers = List.copyOf(sorted);
        managersOnly = List.copyOf(sortedRestricted);
        buybacks = List.copyOf(buildBuybacks(village, villageScrolls));
    }

    /** Buyback entries for every mod item except spawn eggs, gold coins and skill books. */
    private static List<ShopOffers.Buyback> buildBuybacks(
            Map<Item, VillageOffer> village, Map<String, Long> villageScrolls) {
        // Unlike offers, trophies are not skipped here, so they get a buyback entry.
        List<ShopOffers.Buyback> out = new ArrayList<>();
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            Item item = holder.get();
            if (item instanceof SpawnEggItem || item == ModItems.GOLD_COIN.get()
                    || item == ModItems.SKILL_BOOK.get()) {
                continue;
            }
            // One entry per spell from Spells.scrolls, with no melee-book check. The matcher
            // compares the spell read from the stack by identity, so a scroll of another spell
            // never matches.
            if (item == ModItems.SPELL_SCROLL.get()) {
                for (Spell spell : Spells.scrolls()) {
                    // The unit is the cheapest village lot price for that spell, not divided by
                    // count, or Pricing.scroll if none exists. For example, 200 times 0.1 gives
                    // 20.
                    Long v = villageScrolls.get(spell.id());
                    double unit = v != null ? v : Pricing.scroll(spell);
                    String id = spell.id();
                    out.add(new ShopOffers.Buyback(() -> SpellScrollItem.of(id),
                            s -> s.is(ModItems.SPELL_SCROLL.get())
                                    && spell == SpellScrollItem.spellOf(s),
                            resale(unit, CRAFTED_RESALE), true));
                }
                continue;
            }
            // Where a merchant buys the item, pay a share of the best merchant price.
            long merchant = ShopOffers.bestBuyback(new ItemStack(item));
            if (merchant > 0) {
                out.add(new ShopOffers.Buyback(() -> new ItemStack(item), s -> s.is(item),
                        Math.max(1, (long) Math.floor(merchant * MERCHANT_DISCOUNT)),
                        item instanceof LeveledItem));
                continue;
            }
            // Gear ignores village prices and falls back to its base price.
            VillageOffer v = item instanceof RpgWeaponItem || item instanceof RpgArmorItem
                    || item instanceof RpgShieldItem || item instanceof OldArmorItem
                    || item instanceof OldBowItem || item instanceof DragonBoneBowItem
                    ? null : village.get(item);
            // Non-gear items use the village unit price, falling back to basePrice; the fraction
            // is 0.1 if crafted() holds and 0.3 otherwise.
            double unit = v != null ? v.unit() : basePrice(item);
            out.add(new ShopOffers.Buyback(() -> new ItemStack(item), s -> s.is(item),
                    resale(unit, crafted(item) ? CRAFTED_RESALE : RESALE), true));
        }
        return out;
    }

    /**
     * Values under 100 are floored and larger ones go through Pricing.nice, with a floor of 1. For
     * example, a unit of 250 at 0.3 gives 75; a unit of 5 at 0.1 gives 0.5, which floors to 0 and
     * is raised to 1; 1000 at 0.3 passes 300.0 to Pricing.nice.
     */
    private static long resale(double unit, double fraction) {
        double v = unit * fraction;
        return Math.max(1, v < 100 ? (long) Math.floor(v) : Pricing.nice(v));
    }

    /**
     * Drinkables, blank scrolls and the spell table are the crafted goods that get the lower
     * resale fraction.
     */
    private static boolean crafted(Item item) {
        return item instanceof DrinkableItem || item == ModItems.BLANK_SCROLL.get()
                || item == ModItems.SPELL_TABLE.get();
    }

    /**
     * Mod items are recognised by the "zalvoro" registry namespace.
     */
    private static boolean isModItem(Item item) {
        return "zalvoro".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace());
    }

    /**
     * Branches are checked in order and the first match wins, so the weapon and armor types are
     * placed before the curio test.
     */
    private static String category(Item item) {
        if (item instanceof RpgWeaponItem || item instanceof FireballWandItem
                || item instanceof GuildStaffItem
                || item instanceof OldBowItem || item instanceof DragonBoneBowItem
                || item instanceof FirmamentBowItem) {
            return "weapons";
        } else if (item instanceof RpgArmorItem || item instanceof RpgShieldItem
                || item instanceof OldArmorItem) {
            return "armor";
        } else if (item instanceof ICurioItem
                || item instanceof GinnungagapItem
                || item instanceof ArmageddonEvilItem
                || item == ModItems.DEATH_ORB.get()
                || item == ModItems.SEALING_CRYSTAL.get()) {
            return "artifacts";
        } else if (item instanceof DrinkableItem) {
            return "potions";
        } else if (item instanceof SpellScrollItem || item == ModItems.BLANK_SCROLL.get()) {
            return "scrolls";
        } else if (ModFurniture.isFurniture(item)) {
            return "furniture";
        } else {
            return "misc";
        }
    }

    /** Price for an item that no village offer covers. */
    public static long basePrice(Item item) {
        // The first matching branch wins. Three artifacts are priced before the furniture lookup.
        // Any positive ModFurniture.shopPrice then overrides every later rule. Legendary weapons
        // are checked before level-based weapon pricing, so a legendary weapon costs 200,000
        // whatever its level.
        if (item instanceof GinnungagapItem) {
            return 60_000;
        } else if (item instanceof ArmageddonEvilItem) {
            return 120_000;
        } else if (item == ModItems.DEATH_ORB.get()) {
            return 80_000;
        }
        long furniture = ModFurniture.shopPrice(item);
        if (furniture > 0) {
            return furniture;
        } else if (item instanceof CrownOfWisdomItem) {
            return 150_000;
        }
        // Legendary weapons first, then gear priced by level.
        else if (item instanceof RpgWeaponItem lw && lw.getDef().legendary()) {
            return 200_000;
        } else if (item instanceof FirmamentBowItem) {
            return 200_000;
        } else if (item instanceof RpgWeaponItem w) {
            return Pricing.unique(item, w.getDef().level, ItemGrade.LOW);
        } else if (item instanceof RpgArmorItem a) {
            return Pricing.unique(item, a.getSet().level, ItemGrade.LOW);
        } else if (item instanceof RpgShieldItem sh) {
            return Pricing.unique(item, sh.getDef().level, ItemGrade.LOW);
        } else if (item instanceof OldArmorItem old) {
            return Pricing.gear(item, old.getKind().level, ItemGrade.LOW);
        } else if (item instanceof OldBowItem) {
            return Pricing.gear(item, 1, ItemGrade.LOW);
        } else if (item instanceof DragonBoneBowItem) {
            return Pricing.gear(item, 40, ItemGrade.LOW);
        } else if (item == ModItems.DEATH_KNIGHT_SHIELD.get()) {
            return Pricing.unique(item, ArmorSet.DEATH_KNIGHT.level, ItemGrade.LOW);
        } else if (item == ModItems.NPC_CREATION_TOME.get()) {
            return 3_000;
        } else if (item == ModItems.SENSORY_LINK_SCROLL.get()) {
            return 500;
        } else if (item == ModItems.MASK_OF_ENVY.get()) {
            return MASK_OF_ENVY_PRICE;
        } else if (item == ModItems.CONQUEST_DECREE.get()) {
            return ConquestDecrees.PRICE;
        } else if (item == ModItems.GUILD_QUEST_BOARD.get()) {
            return 300;
        } else if (item == ModItems.GUILD_TELEPORTER.get()) {
            return 5_000;
        } else if (item == ModItems.MIST_HORN.get()) {
            return 20_000;
        } else if (item == ModItems.GOBLIN_WAR_HORN.get()) {
            return 60_000;
        } else if (item == ModItems.SEALING_CRYSTAL.get()) {
            return 40_000;
        } else if (item == ModItems.BLANK_SCROLL.get()) {
            return 15;
        } else if (item == ModItems.SPELL_TABLE.get()) {
            return 2_500;
        }
        // Anything else: blocks, damageable items, the rest
        else if (item instanceof BlockItem) {
            return 200;
        } else if (item.components().has(DataComponents.MAX_DAMAGE)) {
            return 800;
        } else {
            return 500;
        }
    }
}
