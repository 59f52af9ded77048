/*
 * Adds one random skill book to any loot table that passes the modifier's conditions, with no
 * table filtering of its own. The codec reads the shared conditions through codecStart, plus a
 * required chance and tier bounds, each tier limited to 1..10. doApply gates on chance, then asks
 * SkillBookItem.random for a book in minTier..maxTier using the same loot random.
 */
package com.zalvoro.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalvoro.item.SkillBookItem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/** Rolls a random {@link SkillBookItem} within the configured tier range into matching loot tables at the
 *  configured chance. */
public class SkillBookLootModifier extends LootModifier {

    public static final MapCodec<SkillBookLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).and(inst.group(
                    Codec.floatRange(0f, 1f).fieldOf("chance").forGetter(m -> m.chance),
                    Codec.intRange(1, 10).fieldOf("min_tier").forGetter(m -> m.minTier),
                    Codec.intRange(1, 10).fieldOf("max_tier").forGetter(m -> m.maxTier)
            )).apply(inst, SkillBookLootModifier::new));

    private final float chance;
    private final int minTier;
    private final int maxTier;

    public SkillBookLootModifier(LootItemCondition[] conditions, float chance, int minTier, int maxTier) {
        super(conditions);
        this.chance = chance;
        this.minTier = minTier;
        this.maxTier = maxTier;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The gate takes one float in [0, 1) from the context random before the book pick draws
        // its own values. A chance of 0 therefore never adds a book, and a chance of 1 always
        // attempts one.
        if (context.getRandom().nextFloat() < chance) {
            ItemStack book = SkillBookItem.random(context.getRandom(), minTier, maxTier);
            // An empty stack means no book fit the tier range; skip it silently.
            if (!book.isEmpty()) {
                loot.add(book);
            }
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
