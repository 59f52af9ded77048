package com.zalvoro.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds spell books and spell scrolls to matching loot tables, picked from the spell catalog by tier.
 * <ul>
 *   <li>A <b>BOOK</b> is a {@link SkillBookItem} for the picked spell;</li>
 *   <li>a <b>SCROLL</b> is a {@link SpellScrollItem} for the picked spell.</li>
 * </ul>
 * Per-modifier settings:
 * <ul>
 *   <li>{@code book_chance} / {@code scroll_chance} — independent odds per pull.</li>
 *   <li>{@code min_tier} / {@code max_tier} — the tier window. Each spell's weight decays by
 *       {@link #TIER_DECAY} per tier, so higher tiers are rarer.</li>
 *   <li>{@code focus} — schools (e.g. {@code ["SWAMP","SHADOW"]}) whose spells carry
 *       {@link #FOCUS_WEIGHT}× the weight. The special tag {@link #BOSS_ARTS} focuses combat-art spells
 *       instead of a school and also admits them to the pool.</li>
 * </ul>
 */
public class TomeLootModifier extends LootModifier {

    /**
     * Tiers accept up to 11, one beyond the class caster drops' cap of 10; min_tier defaults to 1.
     */
    public static final MapCodec<TomeLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).and(inst.group(
                    Codec.floatRange(0f, 1f).fieldOf("book_chance").forGetter(m -> m.bookChance),
                    Codec.floatRange(0f, 1f).fieldOf("scroll_chance").forGetter(m -> m.scrollChance),
                    Codec.intRange(1, 11).optionalFieldOf("min_tier", 1).forGetter(m -> m.minTier),
                    Codec.intRange(1, 11).fieldOf("max_tier").forGetter(m -> m.maxTier),
                    Codec.STRING.listOf().optionalFieldOf("focus", List.of()).forGetter(m -> m.focus)
            )).apply(inst, TomeLootModifier::new));

    /** Per-tier weight decay: a tier-N spell's base weight is {@code TIER_DECAY^(N-1)}. */
    public static final double TIER_DECAY = 0.55;

    /** Multiplier on a focused spell's weight. */
    public static final double FOCUS_WEIGHT = 3.0;

    /**
     * Special focus tag: admits combat-art spells ({@link Spells#meleeBook}) to the pool and focuses them,
     * instead of naming a school.
     */
    public static final String BOSS_ARTS = "boss_arts";

    private final float bookChance;
    private final float scrollChance;
    private final int minTier;
    private final int maxTier;
    private final List<String> focus;

    public TomeLootModifier(LootItemCondition[] conditions, float bookChance, float scrollChance,
                            int minTier, int maxTier, List<String> focus) {
        super(conditions);
        this.bookChance = bookChance;
        this.scrollChance = scrollChance;
        this.minTier = minTier;
        this.maxTier = maxTier;
        this.focus = focus;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        RandomSource rnd = context.getRandom();
        // Book and scroll are rolled independently, so one pull can add both, either or neither.
        if (rnd.nextFloat() < bookChance) {
            Spell spell = pick(rnd, true, minTier, maxTier, focus);
            if (spell != null) loot.add(SkillBookItem.of(spell.id()));
        }
        if (rnd.nextFloat() < scrollChance) {
            Spell spell = pick(rnd, false, minTier, maxTier, focus);
            if (spell != null) loot.add(SpellScrollItem.of(spell.id()));
        }
        return loot;
    }

    /**
     * Tier-weighted, optionally focus-boosted pick. Spells outside the tier window, racial or class-only spells,
     * combat arts without the {@link #BOSS_ARTS} tag, and spells not fit for the requested kind
     * ({@link Spells#scrollable} / {@link Spells#noBook}) drop out. Null when nothing is left.
     */
    @Nullable
    public static Spell pick(RandomSource rnd, boolean book, int minTier, int maxTier, List<String> focus) {
        List<Spell> pool = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        double total = 0;
        // The tag both admits combat arts to the pool and, through focused, triples their weight.
        boolean bossArts = focus.contains(BOSS_ARTS);
        for (Spell s : Spells.all()) {
            if (s.tier() < minTier || s.tier() > maxTier) continue;
            // Racial spells are excluded from every loot kind.
            if (Spells.isRacial(s)) continue;
            // Class-only spells are never loot.
            if (Spells.classOnly(s)) continue;
            // Combat arts only drop from a boss_arts pull.
            if (Spells.meleeBook(s) && !bossArts) continue;
            boolean eligible;
            if (book) {
                // Books need a class seat, a book-only flag or a combat art, and must not be marked noBook.
                eligible = (!s.classes().isEmpty() || Spells.bookOnly(s) || Spells.meleeBook(s)) && !Spells.noBook(s);
            } else {
                eligible = Spells.scrollable(s);
            }
            if (!eligible) continue;
            // Same decay as class drops: tier 3 weighs about 0.30, or about 0.91 when focused.
            double wgt = Math.pow(TIER_DECAY, Math.max(1, s.tier()) - 1);
            if (focused(s, focus)) wgt *= FOCUS_WEIGHT;
            pool.add(s); weights.add(wgt); total += wgt;
        }
        if (pool.isEmpty()) return null;
        double roll = rnd.nextDouble() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= weights.get(i);
            // Mirrors the class-drop pick; the return after the loop covers rounding that leaves
            // roll above zero.
            if (roll <= 0) return pool.get(i);
        }
        return pool.get(pool.size() - 1);
    }

    /**
     * Whether a spell matches any focus tag: {@link #BOSS_ARTS} matches combat arts, any other tag is a
     * school name compared case-insensitively.
     */
    private static boolean focused(Spell s, List<String> focus) {
        for (String tag : focus) {
            if (tag.equals(BOSS_ARTS)) {
                if (Spells.meleeBook(s)) return true;
            } else if (tag.equalsIgnoreCase(s.school().name())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
