/*
 * Adds extra stacks to loot tables chosen by path prefix, an optional namespace and an exclude
 * list. The codec decodes the JSON settings into the constructor. doApply first passes the queried
 * table id to targets. Behind one chance gate it then draws a random number of rolls; each roll
 * chooses an entry through the weighted pick and builds a stack of random size, with optional
 * potion contents. A rare item is then rolled on its own, whether or not the main gate passed.
 */
package com.zalvoro.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds extra items to loot tables whose path starts with a configured prefix (by default chests):
 * a chance-gated number of weighted picks from a data-driven entry list, plus an optional
 * independently rolled rare item.
 */
public class ChestExtrasLootModifier extends LootModifier {

    /**
     * Only conditions, chance and entries are required. The rest default to the chests/ prefix,
     * one roll, no rare item with zero rare chance, any namespace and no exclusions. Roll counts
     * are limited to 1..10 and chances to 0..1 when decoding.
     */
    public static final MapCodec<ChestExtrasLootModifier> CODEC =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(m -> m.conditions),
                    Codec.STRING.optionalFieldOf("prefix", "chests/").forGetter(m -> m.prefix),
                    Codec.floatRange(0f, 1f).fieldOf("chance").forGetter(m -> m.chance),
                    Codec.intRange(1, 10).optionalFieldOf("rolls_min", 1).forGetter(m -> m.rollsMin),
                    Codec.intRange(1, 10).optionalFieldOf("rolls_max", 1).forGetter(m -> m.rollsMax),
                    Entry.CODEC.listOf().fieldOf("entries").forGetter(m -> m.entries),
                    ResourceLocation.CODEC.optionalFieldOf("rare_item").forGetter(m -> m.rareItem),
                    Codec.floatRange(0f, 1f).optionalFieldOf("rare_chance", 0f).forGetter(m -> m.rareChance),
                    Codec.STRING.optionalFieldOf("namespace", "").forGetter(m -> m.namespace),
                    Codec.STRING.listOf().optionalFieldOf("exclude", List.of()).forGetter(m -> m.exclude)
            ).apply(inst, ChestExtrasLootModifier::new));

    /** One weighted pick: item, optional potion content, stack range. */
    public record Entry(ResourceLocation item,
                        int weight,
                        int min,
                        int max,
                        Optional<ResourceLocation> potion) {
        /**
         * Weight is bounded 1..1000 and stack sizes 1..64, each defaulting to 1, so pick's total
         * is positive whenever the list is non-empty.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                ResourceLocation.CODEC.fieldOf("item").forGetter(Entry::item),
                Codec.intRange(1, 1000).optionalFieldOf("weight", 1).forGetter(Entry::weight),
                Codec.intRange(1, 64).optionalFieldOf("min", 1).forGetter(Entry::min),
                Codec.intRange(1, 64).optionalFieldOf("max", 1).forGetter(Entry::max),
                ResourceLocation.CODEC.optionalFieldOf("potion").forGetter(Entry::potion)
        ).apply(inst, Entry::new));
    }

    private final String prefix;
    private final float chance;
    private final int rollsMin, rollsMax;
    private final List<Entry> entries;
    private final Optional<ResourceLocation> rareItem;
    private final float rareChance;
    private final String namespace; // empty = any namespace matching the prefix
    private final List<String> exclude;

    public ChestExtrasLootModifier(LootItemCondition[] conditions, String prefix, float chance,
                                   int rollsMin, int rollsMax, List<Entry> entries,
                                   Optional<ResourceLocation> rareItem, float rareChance,
                                   String namespace, List<String> exclude) {
        super(conditions);
        this.prefix = prefix;
        this.chance = chance;
        this.rollsMin = rollsMin;
        this.rollsMax = rollsMax;
        this.entries = entries;
        this.rareItem = rareItem;
        this.rareChance = rareChance;
        this.namespace = namespace;
        this.exclude = exclude;
    }

    /** Whether this modifier applies to the given loot table. */
    public boolean targets(ResourceLocation tableId) {
        // A null table id never matches. Exclusions accept either the bare path or the full
        // namespace:path string, so both chests/foo and minecraft:chests/foo exclude that table.
        if (tableId == null || !tableId.getPath().startsWith(prefix)) return false;
        if (!namespace.isEmpty() && !namespace.equals(tableId.getNamespace())) return false;
        return !exclude.contains(tableId.getPath()) && !exclude.contains(tableId.toString());
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ResourceLocation tableId = context.getQueriedLootTableId();
        if (!targets(tableId)) {
            return loot;
        }

        RandomSource rnd = context.getRandom();
        if (!entries.isEmpty() && rnd.nextFloat() < chance) {
            // Math.max keeps the nextInt bound at least 1. With rolls_min 2 and rolls_max 4 the
            // bound is 3, giving 2 to 4 rolls; if rolls_max is below rolls_min the bound becomes 1
            // and exactly rolls_min rolls happen.
            int rolls = rollsMin + rnd.nextInt(Math.max(1, rollsMax - rollsMin + 1));
            for (int i = 0; i < rolls; i++) {
                Entry e = pick(rnd);
                Optional<Item> item =
                        BuiltInRegistries.ITEM.getOptional(e.item());
                if (item.isEmpty()) continue; // unknown item ids are skipped
                // Uses the same inclusive range scheme as the roll count: min 1 and max 3 draw
                // nextInt(3), giving 1 to 3 items.
                int count = e.min() + rnd.nextInt(Math.max(1, e.max() - e.min() + 1));
                ItemStack stack = new ItemStack(item.get(), count);
                // A potion id that doesn't resolve in the registry leaves the stack in the loot
                // without potion contents.
                e.potion().flatMap(BuiltInRegistries.POTION::getHolder)
                        .ifPresent(h -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(h)));
                loot.add(stack);
            }
        }

        // The rare item rolls independently of the main roll.
        if (rareItem.isPresent() && rnd.nextFloat() < rareChance) {
            // The rare item is added only when its id resolves, as a single-item stack.
            BuiltInRegistries.ITEM.getOptional(rareItem.get())
                    .ifPresent(rare -> loot.add(new ItemStack(rare)));
        }
        return loot;
    }

    private Entry pick(RandomSource rnd) {
        int total = 0;
        for (Entry e : entries) total += e.weight();
        // Walks the entries, subtracting weights until r goes negative. With weights 3 and 1 the
        // total is 4, so r of 0 to 2 picks the first entry and r of 3 the second. Math.max keeps
        // nextInt's bound positive, and doApply only calls this when entries is non-empty.
        int r = rnd.nextInt(Math.max(1, total));
        for (Entry e : entries) {
            r -= e.weight();
            if (r < 0) return e;
        }
        return entries.get(entries.size() - 1);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
