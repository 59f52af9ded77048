/*
 * Builds two static tables keyed by merchant type on the first call to get, buybacks or
 * bestBuyback: the offers each shop sells, and the buyback lines it pays coin for. build()
 * assembles each shop's offers from small helpers that pair a stack created on demand with a price
 * fixed at build time. It then sorts each list into category tabs with sorted(). Buyback lines are
 * derived from those offers by buybacksFromOffers, keyed by kindKey so that counts and grades
 * collapse into one line per kind. Some shops also get extra gear families and trophies. Both
 * tables are shared by all callers and are built only while null.
 */
package com.zalvoro.merchant;

import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.item.ItemGrade;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.TrophyItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.DragonBoneBowItem;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.OldBowItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgShieldItem;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.tribe.Tribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Per-merchant shop catalogue: what each {@link MerchantType} sells, grouped into category tabs and priced by
 * {@link Pricing}, and what it buys back. Built lazily on first use.
 */
public final class ShopOffers {
    /**
     * Null until build() runs. Afterwards each list is the immutable result of sorted(), and a
     * type with no entry gets an empty list from get().
     */
    private static Map<MerchantType, List<Offer>> offers;
    /**
     * Filled by the same build() call, only for the types in ALL_VILLAGE. The goblin, ogre and
     * troll traders have offers but no buyback lines.
     */
    private static Map<MerchantType, List<Buyback>> buybacks;

    private ShopOffers() {}

    /** One shop line: item creator, coin price, and the category tab it sits under. */
    public record Offer(Supplier<ItemStack> stack, long price, String category) {
        /**
         * Runs the supplier on every call, so each purchase or sample gets its own stack. Registry
         * items and books are looked up then, not when the catalogue is built.
         */
        public ItemStack create() { return stack.get(); }

        /**
         * Copy with only the tab changed; the supplier and the price carry over as they are. Used
         * to file a helper's uncategorised offer under an explicit tab.
         */
        Offer in(String newCategory) { return new Offer(stack, price, newCategory); }
    }

    /** One sellable line a shopkeeper will take, with its resale price. */
    public record Buyback(Supplier<ItemStack> display, Predicate<ItemStack> matches, long price, boolean graded) {
        /** Most an inscribed stack fetches. */
        public static final long INSCRIBED_VALUE = 1L;

        /**
         * Ungraded line that matches any stack of the item, whatever its count or components, and
         * displays a single plain stack.
         */
        public static Buyback of(Supplier<? extends Item> item, long price) {
            return new Buyback(() -> new ItemStack(item.get()), s -> s.is(item.get()), price, false);
        }

        /** The price paid for this stack: inscribed stacks fetch next to nothing, graded gear scales with grade. */
        public long priceOf(ItemStack stack) {
            // Inscription is checked before grade, so inscribed graded gear still fetches at most
            // one coin. A line whose price is already 0 stays 0.
            if (Boolean.TRUE.equals(stack.get(ModDataComponents.INSCRIBED.get()))) {
                return Math.min(price, INSCRIBED_VALUE);
            }
            // Ungraded lines pay their flat price whatever the stack carries.
            if (!graded) return price;
            // Example: a graded line priced 40, with a grade factor of 2.5, pays 100. The rounding
            // and the floor of 1 stop a small factor from yielding 0.
            double v = price * Pricing.gradeFactor(ItemLevels.getGrade(stack));
            return Math.max(1, Math.round(v));
        }
    }

    /**
     * The first call from any entry point builds both tables.
     */
    public static List<Offer> get(MerchantType type) {
        if (offers == null) build();
        return offers.getOrDefault(type, List.of());
    }

    /**
     * Triggers the same build as get(); types outside ALL_VILLAGE get an empty list.
     */
    public static List<Buyback> buybacks(MerchantType type) {
        if (buybacks == null) build();
        return buybacks.getOrDefault(type, List.of());
    }

    // ── index builders ───────────────────────────────────────────────────────

    private static Offer weapon(WeaponDef def, ItemGrade grade) {
        // The price is fixed here, but the stack is only made when the offer is created. LOW-grade
        // stacks stay plain through graded().
        Item item = ModItems.weapon(def);
        return new Offer(() -> graded(new ItemStack(item), def.level, grade), Pricing.unique(item, def.level, grade),
                "");
    }

    /** A weapon at the given level, never below the weapon's own. */
    private static Offer weaponAt(WeaponDef def, int level, ItemGrade grade) {
        Item item = ModItems.weapon(def);
        // Example: weaponAt(KNIGHT_LONGSWORD, 45, TOP) asks for level 45. If the sword's own level
        // were higher, that level would be used for both the stack and the price.
        int lvl = Math.max(level, def.level);
        // Unlike weapon(), level info is written into the stack even at LOW grade.
        return new Offer(() -> ItemLevels.withInfo(new ItemStack(item), lvl, grade), Pricing.unique(item, lvl, grade),
                "");
    }

    /** Every piece of an armor set at the given level, never below the set's own. */
    private static void addSetAt(List<Offer> list, ArmorSet set, int level, ItemGrade grade) {
        int lvl = Math.max(level, set.level);
        // Fixed helmet-to-boots order, so a set's pieces sit together before sorting.
        for (ArmorItem.Type type : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
            Item item = ModItems.armor(set, type);
            // A slot the set has no item for is skipped, so one call can add fewer than four
            // offers.
            if (item != null) {
                list.add(new Offer(() -> ItemLevels.withInfo(new ItemStack(item), lvl, grade),
                        Pricing.unique(item, lvl, grade), ""));
            }
        }
    }

    /**
     * Like addSetAt, but at the set's own level and with LOW-grade pieces left plain.
     */
    private static void addSet(List<Offer> list, ArmorSet set, ItemGrade grade) {
        for (ArmorItem.Type type : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
            Item item = ModItems.armor(set, type);
            if (item != null) {
                list.add(new Offer(() -> graded(new ItemStack(item), set.level, grade),
                        Pricing.unique(item, set.level, grade), ""));
            }
        }
    }

    /** Low-grade stacks stay plain; higher grades carry level info. */
    private static ItemStack graded(ItemStack stack, int level, ItemGrade grade) {
        // Only LOW skips ItemLevels; every other grade gets its level and grade written into the
        // stack.
        return grade == ItemGrade.LOW ? stack : ItemLevels.withInfo(stack, level, grade);
    }

    private static Offer shield(ShieldDef def) {
        Item item = ModItems.shield(def);
        // Shields are always priced as LOW grade and built as plain stacks, so they carry no level
        // info.
        return new Offer(() -> new ItemStack(item), Pricing.unique(item, def.level, ItemGrade.LOW), "");
    }

    private static Offer item(Supplier<? extends Item> item, int count, long price) {
        // The item supplier is only called when a stack is created, and the whole count goes into
        // one stack, so the price covers all of it.
        return new Offer(() -> new ItemStack(item.get(), count), price, "");
    }

    private static Offer vanilla(Item item, int count, long price) {
        // The price covers the whole stack of count items, not one unit.
        return new Offer(() -> new ItemStack(item, count), price, "");
    }

    private static Offer potion(net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion,
            long price) {
        // Always a drinkable potion item carrying the given potion.
        return new Offer(() -> net.minecraft.world.item.alchemy.PotionContents.createItemStack(
                Items.POTION, potion), price, "");
    }

    private static Offer scroll(String spellId) {
        Spell spell = Spells.get(spellId);
        // A spell id that Spells.get does not know still gets an offer, at a flat 100 coins.
        long price = spell == null ? 100 : Pricing.scroll(spell);
        // Scrolls file themselves under the scrolls tab, so a shop's default tab never applies to
        // them.
        return new Offer(() -> SpellScrollItem.of(spellId), price, "scrolls");
    }

    private static Buyback trophy(Supplier<? extends Item> item) {
        // item.get() runs at build time here. A trophy item supplies its own value; anything else
        // is priced at 10.
        return Buyback.of(item, item.get() instanceof TrophyItem t ? t.value() : 10);
    }

    /** The best price any village shop would pay for this stack. */
    public static long bestBuyback(ItemStack stack) {
        // Scans every village shop's buyback lines, building the tables if needed. Returns 0 when
        // no line matches, otherwise the highest priceOf among the matches.
        long best = 0;
        for (MerchantType type : ALL_VILLAGE) {
            for (Buyback b : buybacks(type)) {
                if (b.matches().test(stack)) best = Math.max(best, b.priceOf(stack));
            }
        }
        return best;
    }

    /** Give every uncategorised card {@code def}, then sort by category (first-seen order) and price. */
    private static List<Offer> sorted(List<Offer> list, String def) {
        // Categories in the order they are first seen after the default is applied; a category's
        // index is the primary sort key.
        List<String> order = new ArrayList<>();
        List<Offer> out = new ArrayList<>();
        for (Offer o : list) {
            // Example: the arcanist's list begins with scrolls, then a staff in weapons, robes in
            // armor and uncategorised artifacts. Its tabs come out scrolls, weapons, armor,
            // artifacts.
            Offer c = o.category().isEmpty() ? o.in(def) : o;
            if (!order.contains(c.category())) order.add(c.category());
            out.add(c);
        }
        // List.sort is stable, so offers with equal prices in one tab keep the order they were
        // added in.
        out.sort(Comparator.comparingInt((Offer o) -> order.indexOf(o.category())).thenComparingLong(Offer::price));
        // Immutable copy, so callers of get() cannot reorder or alter a shop's catalogue.
        return List.copyOf(out);
    }

    /** Enchanted books sold by the elven arcanist, in the "books" category. */
    private static void elvenBooks(List<Offer> out) {
        // Each row is enchantment key, book level and price. The loop casts by position, so rows
        // must keep that shape, and each price needs the L suffix because the cast unboxes a Long.
        Object[][] books = {
            {Enchantments.MENDING, 1, 6_000L}, {Enchantments.UNBREAKING, 3, 2_500L},
            {Enchantments.SHARPNESS, 5, 5_000L}, {Enchantments.SMITE, 5, 2_500L},
            {Enchantments.BANE_OF_ARTHROPODS, 5, 1_500L}, {Enchantments.KNOCKBACK, 2, 1_200L},
            {Enchantments.FIRE_ASPECT, 2, 2_500L}, {Enchantments.LOOTING, 3, 5_000L},
            {Enchantments.SWEEPING_EDGE, 3, 2_500L}, {Enchantments.EFFICIENCY, 5, 3_500L},
            {Enchantments.SILK_TOUCH, 1, 3_000L}, {Enchantments.FORTUNE, 3, 6_000L},
            {Enchantments.POWER, 5, 4_500L}, {Enchantments.PUNCH, 2, 1_500L},
            {Enchantments.FLAME, 1, 2_500L}, {Enchantments.INFINITY, 1, 4_000L},
            {Enchantments.PROTECTION, 4, 4_000L}, {Enchantments.FIRE_PROTECTION, 4, 2_000L},
            {Enchantments.BLAST_PROTECTION, 4, 2_000L}, {Enchantments.PROJECTILE_PROTECTION, 4, 2_000L},
            {Enchantments.FEATHER_FALLING, 4, 2_000L}, {Enchantments.RESPIRATION, 3, 1_500L},
            {Enchantments.AQUA_AFFINITY, 1, 1_000L}, {Enchantments.THORNS, 3, 3_000L},
            {Enchantments.DEPTH_STRIDER, 3, 2_000L}, {Enchantments.FROST_WALKER, 2, 2_000L},
            {Enchantments.SOUL_SPEED, 3, 2_500L}, {Enchantments.SWIFT_SNEAK, 3, 5_000L},
            {Enchantments.LOYALTY, 3, 2_000L}, {Enchantments.IMPALING, 5, 3_000L},
            {Enchantments.RIPTIDE, 3, 2_500L}, {Enchantments.CHANNELING, 1, 3_000L},
            {Enchantments.MULTISHOT, 1, 2_500L}, {Enchantments.QUICK_CHARGE, 3, 2_500L},
            {Enchantments.PIERCING, 4, 2_500L}, {Enchantments.LUCK_OF_THE_SEA, 3, 1_500L},
            {Enchantments.LURE, 3, 1_500L}, {Enchantments.DENSITY, 5, 3_000L},
            {Enchantments.BREACH, 4, 3_500L}, {Enchantments.WIND_BURST, 3, 4_000L}
        };
        for (Object[] b : books) {
            net.minecraft.resources.ResourceKey<Enchantment> key = (net.minecraft.resources.ResourceKey<Enchantment>) b[0];
            int level = (int) b[1];
            // The book is resolved when the offer is created, not here, so registries need not be
            // ready while the catalogue is built.
            out.add(new Offer(() -> enchantedBook(key, level), (long) b[2], "books"));
        }
    }

    /** A real enchanted book, resolved from the server's registries or, on a client, the synced ones; a plain
     *  book when neither is available or the enchantment is unknown. */
    public static ItemStack enchantedBook(net.minecraft.resources.ResourceKey<Enchantment> key, int level) {
        net.minecraft.core.HolderLookup.Provider regs = null;
        // A running server's registries take priority. The client's synced ones are used only when
        // there is no server and the code runs on the client distribution.
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) regs = server.registryAccess();
        else if (net.neoforged.fml.loading.FMLEnvironment.dist.isClient()) {
            regs = com.zalvoro.client.ClientRegistries.access();
        }
        // With no registries available, a bare enchanted book with nothing stored is returned
        // rather than failing.
        if (regs == null) return new ItemStack(Items.ENCHANTED_BOOK);
        // lookupOrThrow throws only if the enchantment registry itself is absent; an unknown key
        // just gives an empty Optional.
        java.util.Optional<net.minecraft.core.Holder.Reference<Enchantment>> h =
                regs.lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(key);
        if (h.isEmpty()) return new ItemStack(Items.ENCHANTED_BOOK);
        // The resulting book stores exactly one enchantment at the requested level.
        return net.minecraft.world.item.EnchantedBookItem.createForEnchantment(
                new net.minecraft.world.item.enchantment.EnchantmentInstance(h.get(), level));
    }

    /** The shared potion catalogue several merchants carry. */
    private static List<Offer> potions() {
        // A fresh list on each call, so shops that append apples or totems, or take a slice, never
        // touch each other's lists.
        List<Offer> p = new ArrayList<>();
        // Indices 0–1 are the mana potions, 2–14 the vanilla potions, and 15 onward the elixirs.
        // Tribes and the furrier slice this list by those positions, so new entries belong at the
        // end.
        p.add(item(ModItems.MANA_POTION, 1, 25));
        p.add(item(ModItems.GREATER_MANA_POTION, 1, 90));
        p.add(potion(Potions.HEALING, 30));
        p.add(potion(Potions.STRONG_HEALING, 80));
        p.add(potion(Potions.REGENERATION, 60));
        p.add(potion(Potions.LONG_REGENERATION, 110));
        p.add(potion(Potions.STRONG_REGENERATION, 200));
        p.add(potion(Potions.SWIFTNESS, 60));
        p.add(potion(Potions.STRONG_SWIFTNESS, 150));
        p.add(potion(Potions.STRENGTH, 90));
        p.add(potion(Potions.STRONG_STRENGTH, 220));
        p.add(potion(Potions.FIRE_RESISTANCE, 120));
        p.add(potion(Potions.LONG_FIRE_RESISTANCE, 200));
        p.add(potion(Potions.NIGHT_VISION, 50));
        p.add(potion(Potions.WATER_BREATHING, 60));
        p.add(item(ModItems.ELIXIR_MEDITATION, 1, 120));
        p.add(item(ModItems.ELIXIR_STRENGTH, 1, 150));
        p.add(item(ModItems.ELIXIR_IRON_SKIN, 1, 150));
        p.add(item(ModItems.ELIXIR_VITALITY, 1, 250));
        p.add(item(ModItems.ELIXIR_WISDOM, 1, 250));
        p.add(item(ModItems.ELIXIR_ARCANA, 1, 400));
        return p;
    }

    /**
     * The shops that get buyback tables and that bestBuyback scans. Merchant types absent here may
     * sell, but they never buy.
     */
    public static final MerchantType[] ALL_VILLAGE = {
            MerchantType.WEAPONSMITH, MerchantType.ARMORER, MerchantType.ALCHEMIST, MerchantType.ARCANIST,
            MerchantType.TRIBAL, MerchantType.DWARF_SMITH, MerchantType.DWARF_ALCHEMIST,
            MerchantType.ORC_TRIBE, MerchantType.VERMIAN_TRIBE, MerchantType.SIMIAN_TRIBE,
            MerchantType.FERRAT_TRIBE, MerchantType.PTERIAN_TRIBE, MerchantType.ELYTRIAN_TRIBE,
            MerchantType.OPHIDIAN_TRIBE, MerchantType.DRAGONOID_TRIBE, MerchantType.ELF_ARCANIST,
            MerchantType.ELF_ALCHEMIST, MerchantType.ELF_SMITH, MerchantType.BAFOLK_TRIBE,
            MerchantType.LYCAN_FURRIER, MerchantType.ARACHNOID_TRIBE, MerchantType.INSECTOID_TRIBE
    };

    /** What a merchant pays per coin of asking price when you sell. */
    public static final double MERCHANT_RESALE = 0.3;

    /** Mined crystals and buds: never bought back from a shop's own offers. */
    public static boolean minedOnly(Item item) {
        // Identity checks against the registered items. buybacksFromOffers skips these even when a
        // shop sells them.
        return item == ModItems.EXPERIENCE_CRYSTAL.get() || item == ModItems.EXPERIENCE_CRYSTAL_BLOCK.get()
                || item == ModItems.BUDDING_EXPERIENCE_CRYSTAL.get() || item == ModItems.EXPERIENCE_CRYSTAL_CLUSTER.get()
                || item == ModItems.LARGE_EXPERIENCE_BUD.get() || item == ModItems.MEDIUM_EXPERIENCE_BUD.get()
                || item == ModItems.SMALL_EXPERIENCE_BUD.get()
                || item == ModItems.SKILL_CRYSTAL.get() || item == ModItems.SKILL_CRYSTAL_BLOCK.get()
                || item == ModItems.BUDDING_SKILL_CRYSTAL.get() || item == ModItems.SKILL_CRYSTAL_CLUSTER.get()
                || item == ModItems.LARGE_SKILL_BUD.get() || item == ModItems.MEDIUM_SKILL_BUD.get()
                || item == ModItems.SMALL_SKILL_BUD.get();
    }

    /** The anvil and artifacts only the dwarven smith stocks. */
    public static boolean dwarvenExclusive(Item item) {
        // Identity checks, as in minedOnly. Each of these items is among the dwarven smith's
        // offers in build().
        return item == ModItems.DWARVEN_ANVIL.get() || item == ModItems.RUNIC_IRON_RING.get()
                || item == ModItems.EMBER_RUBY_RING.get() || item == ModItems.CRYSTAL_AMULET.get()
                || item == ModItems.MINER_BRACELET.get() || item == ModItems.GOLD_NUGGET_NECKLACE.get()
                || item == ModItems.OBSIDIAN_BRACELET.get() || item == ModItems.FLOATING_SWORDS.get();
    }

    private static void build() {
        // EnumMap keyed by merchant type. It is filled one shop at a time and published to offers
        // only once every shop is in.
        Map<MerchantType, List<Offer>> map = new EnumMap<>(MerchantType.class);

        List<Offer> w = new ArrayList<>();
        // Arrows come 32 to a stack for 15 coins, which falls below the resale cutoff, so the
        // weaponsmith never buys them back.
        w.add(vanilla(Items.ARROW, 32, 15));
        w.add(weapon(WeaponDef.KNIGHT_LONGSWORD, ItemGrade.LOW));
        // The same weapon at several grades and levels sells as separate offers, but collapses
        // into one buyback line because kindKey ignores grade.
        w.add(weapon(WeaponDef.KNIGHT_LONGSWORD, ItemGrade.HIGH));
        w.add(weapon(WeaponDef.ROYAL_HALBERD, ItemGrade.LOW));
        w.add(weapon(WeaponDef.ROYAL_HALBERD, ItemGrade.HIGH));
        w.add(weaponAt(WeaponDef.KNIGHT_LONGSWORD, 45, ItemGrade.TOP));
        w.add(weaponAt(WeaponDef.ROYAL_HALBERD, 50, ItemGrade.TOP));
        w.add(weaponAt(WeaponDef.KNIGHT_LONGSWORD, 60, ItemGrade.RELIC));
        w.add(weaponAt(WeaponDef.ROYAL_HALBERD, 70, ItemGrade.RELIC));
        w.add(weaponAt(WeaponDef.KNIGHT_LONGSWORD, 75, ItemGrade.LEGEND));
        w.add(weaponAt(WeaponDef.KNIGHT_LONGSWORD, 90, ItemGrade.DIVINE));
        w.add(weapon(WeaponDef.SHADOW_DAGGER, ItemGrade.LOW));
        w.add(weapon(WeaponDef.HOLY_MACE, ItemGrade.MIDDLE));
        w.add(weapon(WeaponDef.DARK_GREATSWORD, ItemGrade.HIGH));
        w.add(weapon(WeaponDef.SOUL_SCYTHE, ItemGrade.HIGH));
        // Every offer here is uncategorised, so the whole shop is one weapons tab sorted by price.
        map.put(MerchantType.WEAPONSMITH, sorted(w, "weapons"));

        List<Offer> a = new ArrayList<>();
        // Each addSet or addSetAt call adds one offer per existing piece, so the Royal Guard set
        // is sold at five grades.
        addSet(a, ArmorSet.ROYAL_GUARD, ItemGrade.LOW);
        addSet(a, ArmorSet.ROYAL_GUARD, ItemGrade.HIGH);
        addSetAt(a, ArmorSet.ROYAL_GUARD, 45, ItemGrade.TOP);
        addSetAt(a, ArmorSet.ROYAL_GUARD, 60, ItemGrade.RELIC);
        addSetAt(a, ArmorSet.ROYAL_GUARD, 80, ItemGrade.LEGEND);
        addSet(a, ArmorSet.SHADOW, ItemGrade.LOW);
        addSet(a, ArmorSet.ARCHMAGE, ItemGrade.LOW);
        addSet(a, ArmorSet.NECROMANCER, ItemGrade.LOW);
        addSet(a, ArmorSet.HOLY, ItemGrade.LOW);
        addSet(a, ArmorSet.DARK_KNIGHT, ItemGrade.LOW);
        addSet(a, ArmorSet.SCALE_MAIL, ItemGrade.LOW);
        addSet(a, ArmorSet.BULWARK_PLATE, ItemGrade.LOW);
        addSet(a, ArmorSet.GAMBESON, ItemGrade.LOW);
        // Shields and the cuirass also fall into the default armor tab.
        a.add(shield(ShieldDef.ROYAL_GUARD));
        a.add(shield(ShieldDef.HOLY));
        a.add(shield(ShieldDef.DARK_KNIGHT));
        a.add(shield(ShieldDef.BULWARK));
        a.add(item(ModItems.CARAPACE_CUIRASS, 1, 40000));
        map.put(MerchantType.ARMORER, sorted(a, "armor"));

        // Copy of the shared potions plus three extras, all uncategorised, so the alchemist has a
        // single potions tab.
        List<Offer> p = new ArrayList<>(potions());
        p.add(vanilla(Items.GOLDEN_APPLE, 1, 500));
        p.add(vanilla(Items.ENCHANTED_GOLDEN_APPLE, 1, 15000));
        p.add(vanilla(Items.TOTEM_OF_UNDYING, 1, 25000));
        map.put(MerchantType.ALCHEMIST, sorted(p, "potions"));

        List<Offer> m = new ArrayList<>();
        // Melee spell books are left out; every other scroll spell is sold, in the order
        // Spells.scrolls() yields them before sorting.
        for (Spell spell : Spells.scrolls()) {
            if (!Spells.meleeBook(spell)) m.add(scroll(spell.id()));
        }
        // Four blank scrolls for 50 coins, in the scrolls tab.
        m.add(new Offer(() -> new ItemStack(ModItems.BLANK_SCROLL.get(), 4), 50, "scrolls"));
        m.add(weapon(WeaponDef.ARCHMAGE_STAFF, ItemGrade.LOW).in("weapons"));
        // addSet cannot set a tab, so the robe pieces go through a scratch list and are re-filed
        // under armor.
        List<Offer> robe = new ArrayList<>();
        addSet(robe, ArmorSet.WARDING_ROBE, ItemGrade.LOW);
        for (Offer o : robe) m.add(o.in("armor"));
        // Accessories are uncategorised and so land in the default artifacts tab.
        m.add(item(ModItems.RING_OF_HASTE, 1, 1500));
        m.add(item(ModItems.WARRIOR_BRACELET, 1, 1500));
        m.add(item(ModItems.FIREBALL_WAND, 1, 2000));
        m.add(item(ModItems.RING_OF_STRENGTH, 1, 2500));
        m.add(item(ModItems.RING_OF_ARCANA, 1, 2500));
        m.add(item(ModItems.AMULET_OF_WARDING, 1, 4000));
        m.add(item(ModItems.STAR_PENDANT, 1, 6000));
        m.add(item(ModItems.ARCHER_GAUNTLETS, 1, 18000));
        m.add(item(ModItems.MIRROR_VISOR, 1, 35000));
        m.add(item(ModItems.RING_OF_SUSTENANCE, 1, 6000));
        m.add(item(ModItems.GUILD_RING, 1, 20000));
        m.add(item(ModItems.RING_OF_TRANSCENDENCE, 1, 250000));
        m.add(item(ModItems.GUILD_STAFF, 1, 500000));
        map.put(MerchantType.ARCANIST, sorted(m, "artifacts"));

        List<Offer> t = new ArrayList<>();
        // Cooked cod at 20 for 8 is 2.5 per unit, only 0.75 after the share, so this line gets no
        // buyback.
        t.add(vanilla(Items.COOKED_COD, 8, 20));
        // Example resale: 30 coins for 4 scales is 7.5 per unit, 2.25 after the 0.3 share, floored
        // to 2 coins each.
        t.add(item(ModItems.LIZARD_SCALE, 4, 30));
        t.add(item(ModItems.LIZARD_FANG, 2, 30));
        // The full potion list, mana potions and elixirs included, is re-filed under potions.
        for (Offer o : potions()) t.add(o.in("potions"));
        t.add(weapon(WeaponDef.BONE_SPEAR, ItemGrade.LOW));
        t.add(weapon(WeaponDef.SWAMP_BLADE, ItemGrade.LOW));
        t.add(weapon(WeaponDef.FANG_CLUB, ItemGrade.LOW));
        t.add(weapon(WeaponDef.TOTEM_STAFF, ItemGrade.LOW));
        t.add(item(ModItems.SWAMP_BEAD_BRACELET, 1, 600));
        t.add(item(ModItems.FANG_NECKLACE, 1, 1200));
        // Armor sets, shields and weapons stay uncategorised here and share the goods tab with the
        // food.
        addSet(t, ArmorSet.LIZARD_SCALE, ItemGrade.LOW);
        addSet(t, ArmorSet.TRIBAL_BONE, ItemGrade.LOW);
        t.add(shield(ShieldDef.LIZARD_SCALE));
        t.add(shield(ShieldDef.TRIBAL_BONE));
        map.put(MerchantType.TRIBAL, sorted(t, "goods"));

        List<Offer> d = new ArrayList<>();
        // Every dwarf smith line names its tab, so the weapons default never applies; tabs run
        // weapons, armor, artifacts, misc.
        d.add(weapon(WeaponDef.DWARVEN_DOUBLE_AXE, ItemGrade.LOW).in("weapons"));
        d.add(weapon(WeaponDef.DWARVEN_DOUBLE_AXE, ItemGrade.HIGH).in("weapons"));
        d.add(weaponAt(WeaponDef.DWARVEN_DOUBLE_AXE, 30, ItemGrade.MIDDLE).in("weapons"));
        d.add(weaponAt(WeaponDef.DWARVEN_DOUBLE_AXE, 40, ItemGrade.HIGH).in("weapons"));
        d.add(weaponAt(WeaponDef.DWARVEN_DOUBLE_AXE, 55, ItemGrade.TOP).in("weapons"));
        d.add(weaponAt(WeaponDef.DWARVEN_DOUBLE_AXE, 70, ItemGrade.RELIC).in("weapons"));
        // Scratch list again, so the whole armor block, shield included, can be re-filed in one
        // loop.
        List<Offer> dArmor = new ArrayList<>();
        addSet(dArmor, ArmorSet.DWARVEN_MINER, ItemGrade.LOW);
        addSet(dArmor, ArmorSet.DWARVEN_PLATE, ItemGrade.LOW);
        addSet(dArmor, ArmorSet.DWARVEN_PLATE, ItemGrade.HIGH);
        addSetAt(dArmor, ArmorSet.DWARVEN_PLATE, 40, ItemGrade.TOP);
        dArmor.add(shield(ShieldDef.DWARVEN_PLATE));
        for (Offer o : dArmor) d.add(o.in("armor"));
        d.add(item(ModItems.MINER_BRACELET, 1, 700).in("artifacts"));
        d.add(item(ModItems.GOLD_NUGGET_NECKLACE, 1, 1100).in("artifacts"));
        d.add(item(ModItems.RUNIC_IRON_RING, 1, 1400).in("artifacts"));
        d.add(item(ModItems.EMBER_RUBY_RING, 1, 2200).in("artifacts"));
        d.add(item(ModItems.OBSIDIAN_BRACELET, 1, 2600).in("artifacts"));
        d.add(item(ModItems.CRYSTAL_AMULET, 1, 3200).in("artifacts"));
        d.add(item(ModItems.FLOATING_SWORDS, 1, 25000).in("artifacts"));
        d.add(item(ModItems.DWARVEN_ANVIL, 1, 6000).in("misc"));
        map.put(MerchantType.DWARF_SMITH, sorted(d, "weapons"));

        // Plain potion catalogue with nothing added.
        map.put(MerchantType.DWARF_ALCHEMIST, sorted(new ArrayList<>(potions()), "potions"));

        List<Offer> ea = new ArrayList<>();
        for (Spell spell : Spells.scrolls()) {
            if (!Spells.meleeBook(spell)) ea.add(scroll(spell.id()));
        }
        // Eight blank scrolls for 90, where the human arcanist sells four for 50.
        ea.add(new Offer(() -> new ItemStack(ModItems.BLANK_SCROLL.get(), 8), 90, "scrolls"));
        // Books get their own tab, which sorts after scrolls because scrolls are seen first.
        elvenBooks(ea);
        ea.add(weapon(WeaponDef.ARCHMAGE_STAFF, ItemGrade.MIDDLE).in("weapons"));
        map.put(MerchantType.ELF_ARCANIST, sorted(ea, "scrolls"));

        List<Offer> ep = new ArrayList<>(potions());
        ep.add(vanilla(Items.GOLDEN_APPLE, 1, 450));
        ep.add(vanilla(Items.ENCHANTED_GOLDEN_APPLE, 1, 13000));
        // Eight bottles for 120 is 15 per unit, 4.5 after the share, so resale floors it to 4.
        ep.add(vanilla(Items.EXPERIENCE_BOTTLE, 8, 120));
        map.put(MerchantType.ELF_ALCHEMIST, sorted(ep, "potions"));

        List<Offer> es = new ArrayList<>();
        es.add(weapon(WeaponDef.ELVEN_DAGGER, ItemGrade.LOW).in("weapons"));
        es.add(weapon(WeaponDef.ELVEN_DAGGER, ItemGrade.HIGH).in("weapons"));
        es.add(weaponAt(WeaponDef.ELVEN_DAGGER, 45, ItemGrade.TOP).in("weapons"));
        // The bow is a plain item offer, so it carries no grade or level.
        es.add(item(ModItems.ELVEN_BOW, 1, 9000).in("weapons"));
        List<Offer> eArmor = new ArrayList<>();
        addSet(eArmor, ArmorSet.ELVEN, ItemGrade.LOW);
        addSet(eArmor, ArmorSet.ELVEN, ItemGrade.HIGH);
        addSetAt(eArmor, ArmorSet.ELVEN, 50, ItemGrade.TOP);
        for (Offer o : eArmor) es.add(o.in("armor"));
        // Furniture suppliers resolve the block's item only when a stack is made.
        es.add(item(() -> ModFurniture.ELVEN_CHAIR.get().asItem(), 1, 450).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_TABLE.get().asItem(), 1, 600).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_LANTERN.get().asItem(), 2, 350).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_CHEST.get().asItem(), 1, 800).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_BOOKSHELF.get().asItem(), 1, 500).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_WALL_SHELF.get().asItem(), 2, 250).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_CUBBY_SHELF.get().asItem(), 1, 550).in("furniture"));
        es.add(item(() -> ModFurniture.ELVEN_BED.get().asItem(), 1, 900).in("furniture"));
        map.put(MerchantType.ELF_SMITH, sorted(es, "weapons"));

        // Each tribe: shared staples, its own foods, its weapon(s) and armor, and brews.
        for (Tribe tribe : Tribe.values()) {
            List<Offer> tr = new ArrayList<>();
            // Staples shared by every tribe. They are uncategorised and open the goods tab; the
            // sling stones (0.5 per unit) fall under the resale cutoff.
            tr.add(item(ModItems.SLING_STONE, 16, 8));
            tr.add(item(ModItems.TANNED_HIDE, 4, 20));
            tr.add(item(ModItems.STRAW_BEDDING, 1, 8));
            // Tribe-specific food and materials; a tribe with no case here adds nothing.
            switch (tribe) {
                case ORC:
                    tr.add(vanilla(Items.COOKED_PORKCHOP, 8, 20));
                    break;
                case VERMIAN:
                    tr.add(vanilla(Items.COOKED_SALMON, 8, 20));
                    break;
                case SIMIAN:
                    tr.add(vanilla(Items.SWEET_BERRIES, 16, 10));
                    tr.add(vanilla(Items.COOKED_MUTTON, 8, 20));
                    break;
                case FERRAT:
                    tr.add(vanilla(Items.IRON_INGOT, 4, 60));
                    break;
                case PTERIAN:
                    tr.add(vanilla(Items.COOKED_CHICKEN, 8, 20));
                    tr.add(vanilla(Items.FEATHER, 16, 12));
                    break;
                case ELYTRIAN:
                    tr.add(vanilla(Items.HONEYCOMB, 4, 20));
                    break;
                case OPHIDIAN:
                    tr.add(vanilla(Items.COOKED_RABBIT, 8, 20));
                    break;
                case DRAGONOID:
                    tr.add(vanilla(Items.COOKED_BEEF, 8, 20));
                    tr.add(vanilla(Items.MAGMA_CREAM, 4, 30));
                    break;
                case BAFOLK:
                    tr.add(vanilla(Items.COOKED_MUTTON, 8, 20));
                    tr.add(vanilla(Items.WHITE_WOOL, 8, 12));
                    tr.add(vanilla(Items.FLINT, 16, 8));
                    break;
                case ARACHNOID:
                    tr.add(vanilla(Items.STRING, 16, 10));
                    tr.add(vanilla(Items.COBWEB, 4, 30));
                    tr.add(vanilla(Items.SPIDER_EYE, 8, 14));
                    tr.add(vanilla(Items.COOKED_BEEF, 8, 20));
                    break;
                case INSECTOID:
                    tr.add(vanilla(Items.PACKED_ICE, 8, 16));
                    tr.add(vanilla(Items.BLUE_ICE, 2, 40));
                    tr.add(vanilla(Items.COOKED_COD, 8, 18));
                    tr.add(vanilla(Items.COOKED_RABBIT, 8, 20));
                    break;
                default:
                    break;
            }
            // Insectoids get no slingshot.
            if (tribe != Tribe.INSECTOID) tr.add(item(ModItems.SLINGSHOT, 1, 60).in("weapons"));
            // Insectoids sell four frost weapons; every other tribe sells only its tribe.weapon().
            for (WeaponDef tw : tribe == Tribe.INSECTOID
                    ? new WeaponDef[]{WeaponDef.FROST_KATANA, WeaponDef.FROST_WAKIZASHI, WeaponDef.FROST_NODACHI,
                    WeaponDef.FROST_NAGINATA} : new WeaponDef[]{tribe.weapon()}) {
                tr.add(weapon(tw, ItemGrade.LOW).in("weapons"));
                tr.add(weapon(tw, ItemGrade.HIGH).in("weapons"));
                // TOP copies sit at level 30 or the weapon's own level, whichever is higher.
                // Example: a level-20 weapon is sold at 30, a level-42 one at 42.
                tr.add(weaponAt(tw, Math.max(30, tw.level), ItemGrade.TOP).in("weapons"));
            }
            // Only LOW and HIGH copies of the tribe's armor; there is no TOP tier as there is for
            // weapons.
            List<Offer> trArmor = new ArrayList<>();
            addSet(trArmor, tribe.armor(), ItemGrade.LOW);
            addSet(trArmor, tribe.armor(), ItemGrade.HIGH);
            for (Offer o : trArmor) tr.add(o.in("armor"));
            // Non-magical tribes carry only the vanilla potions.
            List<Offer> brews = tribe.magical() ? potions() : potions().subList(2, 15);
            for (Offer o : brews) tr.add(o.in("potions"));
            // Stored under the tribe's merchant type. Every tribe's tabs run goods, weapons,
            // armor, potions.
            map.put(tribe.merchant(), sorted(tr, "goods"));
        }

        List<Offer> gob = new ArrayList<>();
        gob.add(vanilla(Items.COOKED_RABBIT, 8, 18));
        gob.add(vanilla(Items.COOKED_CHICKEN, 8, 18));
        gob.add(vanilla(Items.RABBIT, 8, 10));
        gob.add(vanilla(Items.BONE, 16, 8));
        gob.add(vanilla(Items.LEATHER, 4, 16));
        gob.add(weapon(WeaponDef.GOBLIN_CLEAVER, ItemGrade.LOW).in("weapons"));
        gob.add(weapon(WeaponDef.GOBLIN_CLEAVER, ItemGrade.HIGH).in("weapons"));
        gob.add(weapon(WeaponDef.GOBLIN_SPEAR, ItemGrade.LOW).in("weapons"));
        gob.add(weapon(WeaponDef.GOBLIN_SPEAR, ItemGrade.HIGH).in("weapons"));
        // The goblin shield is filed with the weapons rather than the armor.
        gob.add(shield(ShieldDef.GOBLIN).in("weapons"));
        List<Offer> gobArmor = new ArrayList<>();
        addSet(gobArmor, ArmorSet.GOBLIN, ItemGrade.LOW);
        addSet(gobArmor, ArmorSet.GOBLIN, ItemGrade.HIGH);
        for (Offer o : gobArmor) gob.add(o.in("armor"));
        // GOBLIN_TRADER is not in ALL_VILLAGE, so these offers yield no buyback lines; the same
        // holds for the ogre and troll traders below.
        map.put(MerchantType.GOBLIN_TRADER, sorted(gob, "goods"));

        List<Offer> ogre = new ArrayList<>();
        ogre.add(vanilla(Items.COOKED_BEEF, 8, 20));
        ogre.add(vanilla(Items.COOKED_PORKCHOP, 8, 20));
        ogre.add(vanilla(Items.BEEF, 8, 12));
        ogre.add(vanilla(Items.PORKCHOP, 8, 12));
        ogre.add(vanilla(Items.BONE, 16, 8));
        ogre.add(vanilla(Items.LEATHER, 8, 16));
        ogre.add(item(ModItems.TANNED_HIDE, 4, 20));
        map.put(MerchantType.OGRE_TRADER, sorted(ogre, "goods"));

        List<Offer> troll = new ArrayList<>();
        troll.add(vanilla(Items.COOKED_MUTTON, 8, 20));
        troll.add(vanilla(Items.COOKED_BEEF, 8, 20));
        troll.add(vanilla(Items.MUTTON, 8, 12));
        troll.add(vanilla(Items.BEEF, 8, 12));
        troll.add(vanilla(Items.BONE, 16, 8));
        troll.add(vanilla(Items.BONE_BLOCK, 4, 30));
        troll.add(vanilla(Items.LEATHER, 8, 16));
        map.put(MerchantType.TROLL_TRADER, sorted(troll, "goods"));

        List<Offer> lf = new ArrayList<>();
        lf.add(item(ModItems.TANNED_HIDE, 4, 20));
        lf.add(vanilla(Items.LEATHER, 4, 24));
        lf.add(vanilla(Items.RABBIT_HIDE, 4, 10));
        lf.add(vanilla(Items.COOKED_BEEF, 8, 20));
        lf.add(vanilla(Items.COOKED_MUTTON, 8, 20));
        lf.add(vanilla(Items.COOKED_RABBIT, 8, 20));
        lf.add(vanilla(Items.BONE, 8, 10));
        lf.add(item(ModItems.STRAW_BEDDING, 1, 8));
        // Vanilla bow and arrows go under weapons. The 16 arrows for 20 are 1.25 per unit, 0.375
        // after the share, so they get no buyback line.
        lf.add(vanilla(Items.BOW, 1, 120).in("weapons"));
        lf.add(vanilla(Items.ARROW, 16, 20).in("weapons"));
        lf.add(vanilla(Items.SPECTRAL_ARROW, 8, 60).in("weapons"));
        lf.add(weapon(WeaponDef.BONE_SPEAR, ItemGrade.LOW).in("weapons"));
        // Same index range as the tribes: the thirteen vanilla potions only. It depends on the order
        // kept in potions().
        for (Offer o : potions().subList(2, 15)) lf.add(o.in("potions"));
        // Dark-oak pieces are looked up in the furniture maps only when a stack is created.
        FurnitureWood darkOak = FurnitureWood.DARK_OAK;
        lf.add(item(() -> ModFurniture.TABLES.get(darkOak).get().asItem(), 1, 300).in("furniture"));
        lf.add(item(() -> ModFurniture.CHAIRS.get(darkOak).get().asItem(), 1, 200).in("furniture"));
        lf.add(item(() -> ModFurniture.BEDS.get(darkOak).get().asItem(), 1, 500).in("furniture"));
        lf.add(item(() -> ModFurniture.HIDE_CHEST.get().asItem(), 1, 400).in("furniture"));
        lf.add(item(() -> ModFurniture.SKULL_LANTERN.get().asItem(), 2, 150).in("furniture"));
        map.put(MerchantType.LYCAN_FURRIER, sorted(lf, "goods"));

        // Offers are published before the buyback tables are built; the loop below reads the local
        // map rather than calling get().
        offers = map;

        // Coin buyback: every village shop takes back what it sells, at a share of the asking price.
        Map<MerchantType, List<Buyback>> buy = new EnumMap<>(MerchantType.class);
        // One shared list of trophy lines; the same Buyback objects go into each qualifying shop,
        // and trophy() reads each item now.
        List<Buyback> trophies = List.of(trophy(ModItems.GOBLIN_BLOOD_VIAL), trophy(ModItems.OGRE_EAR),
                trophy(ModItems.TROLL_TOOTH), trophy(ModItems.DEATH_KNIGHT_SOUL), trophy(ModItems.DEATH_WARRIOR_SOUL),
                trophy(ModItems.LICH_PHYLACTERY), trophy(ModItems.NAGA_SKIN), trophy(ModItems.VENERABLE_TAIL),
                trophy(ModItems.GRIFFIN_FEATHER), trophy(ModItems.BASILISK_EYE), trophy(ModItems.IMP_WING),
                trophy(ModItems.EVIL_LORD_HORN), trophy(ModItems.ICE_DRAGON_BLOOD),
                trophy(ModItems.FROST_GIANT_CRYSTAL), trophy(ModItems.ORC_TUSK), trophy(ModItems.VERMIAN_SLOUGH),
                trophy(ModItems.SIMIAN_PELT), trophy(ModItems.FERRAT_QUILL), trophy(ModItems.PTERIAN_MEMBRANE),
                trophy(ModItems.ELYTRIAN_SHARD), trophy(ModItems.OPHIDIAN_FANG), trophy(ModItems.DRAGONOID_SCALE),
                trophy(ModItems.BAFOLK_HORN), trophy(ModItems.ARACHNOID_CHITIN));
        for (MerchantType type : ALL_VILLAGE) {
            // Starts from the shop's own offers; a type with no offers contributes nothing here.
            List<Buyback> list = new ArrayList<>(buybacksFromOffers(map.getOrDefault(type, List.of())));
            // Smiths also take back same-family gear they don't stock.
            if (type == MerchantType.WEAPONSMITH) addGearBuybacks(list,
                    it -> it instanceof RpgWeaponItem || it instanceof RpgShieldItem || it instanceof OldBowItem
                            || it instanceof DragonBoneBowItem || it == ModItems.DEATH_KNIGHT_SHIELD.get());
            if (type == MerchantType.ARMORER) addGearBuybacks(list,
                    it -> it instanceof RpgArmorItem || it instanceof OldArmorItem);
            // Trophies sell at the alchemist, the tribal trader and the tribes.
            if (type == MerchantType.ALCHEMIST || type == MerchantType.TRIBAL || type.tribe()) {
                list.addAll(trophies);
            }
            // Each shop's buyback list is made immutable.
            buy.put(type, List.copyOf(list));
        }
        // Once assigned, buybacks() no longer starts a build.
        buybacks = buy;
    }

    /** A resale share of a price: floored below 100 coins, rounded to a nice figure above, never under 1. */
    private static long resale(double ask) {
        // Example: an ask of 30 gives 9.0, floored to 9; an ask of 3 gives 0.9, floored to 0 and
        // raised to 1. An ask of 500 gives 150, which goes through Pricing.nice instead.
        double v = ask * MERCHANT_RESALE;
        return Math.max(1, v < 100 ? (long) Math.floor(v) : Pricing.nice(v));
    }

    /** Buyback lines from a shop's own offers: one per kind of item, at a share of the cheapest per-unit asking
     *  price (graded gear at its base grade). Mined-only items are skipped. */
    private static List<Buyback> buybacksFromOffers(List<Offer> offers) {
        // LinkedHashMap keeps a kind at the position where it first appeared, even when a cheaper
        // later offer replaces its line.
        Map<String, Buyback> out = new LinkedHashMap<>();
        // Cheapest per-unit price seen so far for each kind.
        Map<String, Double> unit = new HashMap<>();
        for (Offer o : offers) {
            // A sample stack is created for every offer to read its item, count and components.
            ItemStack sample = o.create();
            Item item = sample.getItem();
            if (minedOnly(item)) continue;
            String key = kindKey(sample);
            // Example: 32 arrows for 15 coins is about 0.47 per unit.
            double perUnit = (double) o.price() / Math.max(1, sample.getCount());
            // Graded gear is keyed at its base price; Buyback.priceOf scales it back up by grade.
            boolean graded = item instanceof com.zalvoro.item.LeveledItem;
            // The grade is read from the sample, so a HIGH offer is divided by its own factor and
            // compares with a LOW one on a base-price footing.
            if (graded) perUnit /= Pricing.gradeFactor(com.zalvoro.item.ItemLevels.getGrade(sample));
            // Lines worth under one coin after the share are dropped; the arrows above come to
            // about 0.14.
            if (perUnit * MERCHANT_RESALE < 1.0) continue;
            // An equal or higher per-unit price for a kind already seen is ignored, so a tie keeps
            // the first offer.
            if (unit.containsKey(key) && unit.get(key) <= perUnit) continue;
            unit.put(key, perUnit);
            // Shown as a single item whatever the offer's stack size.
            ItemStack display = sample.copyWithCount(1);
            // Graded gear displays as a plain stack.
            if (graded) display = new ItemStack(item);
            ItemStack shown = display;
            // Matches by kindKey, so any count of that kind is accepted, and for graded gear any
            // grade or level. The display is copied on each call so callers cannot change the
            // captured stack.
            out.put(key, new Buyback(() -> shown.copy(), st -> kindKey(st).equals(key),
                    resale(perUnit), graded));
        }
        return new ArrayList<>(out.values());
    }

    /** Add a graded buyback line for every same-family registered item not already covered. */
    private static void addGearBuybacks(List<Buyback> list, java.util.function.Predicate<Item> family) {
        // Walks every item registered in ModItems, in the order the registry yields them.
        for (net.neoforged.neoforge.registries.DeferredHolder<Item, ? extends Item> holder
                : ModItems.ITEMS.getEntries()) {
            Item item = holder.get();
            if (!family.test(item)) continue;
            // Keyed from a plain stack; since kindKey ignores components, any grade of the item
            // matches the new line.
            String key = kindKey(new ItemStack(item));
            boolean known = false;
            // An item already matched by an offer-based line, or by one added earlier in this
            // loop, is skipped.
            for (Buyback b : list) if (b.matches().test(new ItemStack(item))) known = true;
            if (known) continue;
            // Priced from GuildShop.basePrice through resale and marked graded, so priceOf scales
            // it by the stack's grade.
            list.add(new Buyback(() -> new ItemStack(item), st -> kindKey(st).equals(key),
                    resale(com.zalvoro.guild.GuildShop.basePrice(item)), true));
        }
    }

    /** Kind of item: registry id, plus the scroll's spell, the potion or the book's stored enchantments. Never the count. */
    public static String kindKey(ItemStack stack) {
        // Registry id, such as minecraft:potion; the suffixes below only refine it.
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Scrolls are checked first; a scroll whose spell cannot be read gets the suffix ?.
        if (stack.is(ModItems.SPELL_SCROLL.get())) {
            Spell spell = SpellScrollItem.spellOf(stack);
            return id + "#" + (spell == null ? "?" : spell.id());
        }
        var contents = stack.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
        // Any stack with a named base potion keys as id#potion, for example
        // minecraft:potion#minecraft:healing. Contents without a base potion fall through to the
        // checks below.
        if (contents != null && contents.potion().isPresent()) {
            return id + "#" + contents.potion().get().getRegisteredName();
        }
        var stored = stack.get(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS);
        // Enchanted books are told apart by their stored enchantments and levels, in sorted order.
        if (stored != null && !stored.isEmpty()) {
            List<String> names = new ArrayList<>();
            // Example: a book with Sharpness 5 and Unbreaking 3 keys as
            // minecraft:enchanted_book#minecraft:sharpness:5,minecraft:unbreaking:3.
            for (var e : stored.entrySet()) names.add(e.getKey().getRegisteredName() + ":" + e.getIntValue());
            names.sort(null);
            return id + "#" + String.join(",", names);
        }
        // Everything else keys by id alone, so components such as level, grade or inscription
        // never split one kind into several.
        return id;
    }
}
