package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModAttributes;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sub-race (lineage) traits for village mobs: which sub-race a villager gets, its stat
 * modifiers, its name prefix, and the per-sub-race block palette applied by {@link #swap}.
 */
public final class LineageTraits {
    private LineageTraits() {
    }

    // ---- spawning ------------------------------------------------------------------------

    /** Whether the sub-race is a default lineage ({@code COMMONER}, {@code GREEN_CLAW}, {@code MOUNTAIN_DWARF}). */
    public static boolean isDefault(SubRace sub) {
        return sub == SubRace.COMMONER || sub == SubRace.GREEN_CLAW || sub == SubRace.MOUNTAIN_DWARF;
    }

    /**
     * Picks a sub-race for a villager — a deterministic, evenly spread pick over
     * {@link SubRace#of} for the race, keyed by {@code seed}. Humans always get {@code COMMONER}.
     */
    public static SubRace forVillage(Race race, long seed) {
        if (race == Race.HUMAN) {
            return SubRace.COMMONER;
        }
        List<SubRace> pool = SubRace.of(race);
        // hash-mix the seed so nearby seeds still spread evenly, then map 0..999 onto the pool
        long z = seed * -7046029254386353131L + 7146057691288625177L;
        // The mixing constants scramble the bits so consecutive seeds map to unrelated rolls.
        z = (z ^ (z >>> 31)) * -4658895280553007687L;
        z ^= z >>> 29;
        int roll = (int) Math.floorMod(z, 1000L);
        // Example: a roll of 999 with a pool of 3 gives 999 * 3 / 1000 = 2, the last index;
        // multiplying before dividing keeps the spread even. An empty pool would throw here.
        return pool.get((int) ((long) roll * pool.size() / 1000L));
    }

    // ---- stat builds ---------------------------------------------------------------------

    /** Replaces the lineage modifier on one attribute; a zero amount only removes it. */
    private static void add(Mob mob, Holder<Attribute> attr, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = mob.getAttribute(attr);
        if (instance == null) {
            return;
        }
        ResourceLocation id = ZalvoRo.id("lineage"); // same id each time, so re-applying replaces the old modifier
        // Removing first keeps re-application from stacking or failing on a duplicate id.
        instance.removeModifier(id);
        if (amount != 0) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, op));
        }
    }

    /**
     * Tunes a village mob's stats by its sub-race: relative health / damage / scale modifiers,
     * flat armor and dodge. Sub-races without an entry (and null) get no modifiers.
     */
    public static void apply(Mob mob, @Nullable SubRace sub) {
        double hp = 0;
        double dmg = 0;
        double armor = 0;
        double scale = 0;
        double dodge = 0;
        if (sub != null) {
            switch (sub) {
              case SMALL_FANG -> { hp = -0.05; scale = -0.10; dodge = 0.08; } // smaller and dodgier
              case GODKIN     -> { hp = 0.20; dmg = 0.15; }  // sturdier and harder-hitting
              case DARK_DWARF -> { dmg = 0.10; }             // a touch more damage
              case HILL_DWARF -> { hp = -0.10; scale = 0.13; } // less health, taller
              case DRAGON_FANG -> { hp = 0.20; dmg = 0.20; scale = 0.10; } // more health and damage, taller
              case RAZOR_TAIL -> { armor = 3; } // extra armor
              case RED_EYE    -> { hp = -0.05; } // lighter
              default         -> { }
            }
        }
        // The same id is used for every attribute; that works because each attribute instance
        // holds its own modifier set.
        add(mob, Attributes.MAX_HEALTH, hp, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        add(mob, Attributes.ATTACK_DAMAGE, dmg, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        add(mob, Attributes.ARMOR, armor, AttributeModifier.Operation.ADD_VALUE);
        add(mob, Attributes.SCALE, scale, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        add(mob, ModAttributes.DODGE_CHANCE, dodge, AttributeModifier.Operation.ADD_VALUE);
        // Health is refilled when it now exceeds the lowered maximum, or when the maximum rose so
        // the mob spawns at full health.
        if (mob.getHealth() > mob.getMaxHealth() || hp > 0) {
            mob.setHealth(mob.getMaxHealth());
        }
    }

    // ---- naming --------------------------------------------------------------------------

    /** Adds the sub-race to {@code base} unless the sub-race is null or a default lineage. */
    public static Component name(Component base, @Nullable SubRace sub) {
        if (sub == null || isDefault(sub)) {
            return base;
        }
        return Component.translatable("entity.zalvoro.lineage_name", base, sub.displayName());
    }

    // ---- block palette -------------------------------------------------------------------
    //
    // Per-sub-race block replacements, applied by swap() while a sub-race is set for the
    // current thread via begin() / end().

    private static final Map<SubRace, Map<Block, Block>> PALETTES = new EnumMap<>(SubRace.class);
    /**
     * Thread-local so palettes chosen on one thread do not leak into block placement running on
     * another.
     */
    private static final ThreadLocal<SubRace> CURRENT = new ThreadLocal<>();

    static {
        // GODKIN: wool, banner, carpet and bed recolours
        pal(SubRace.GODKIN,
            Blocks.RED_WOOL, Blocks.YELLOW_WOOL,
            Blocks.BLUE_WOOL, Blocks.ORANGE_WOOL,
            Blocks.LIME_WOOL, Blocks.YELLOW_WOOL,
            Blocks.PURPLE_WOOL, Blocks.WHITE_WOOL,
            Blocks.BLUE_WALL_BANNER, Blocks.YELLOW_WALL_BANNER,
            Blocks.RED_CARPET, Blocks.YELLOW_CARPET,
            Blocks.YELLOW_WOOL, Blocks.WHITE_WOOL,
            Blocks.RED_BED, Blocks.YELLOW_BED);

        // DARK DWARF: deepslate → polished blackstone, spruce → dark oak
        pal(SubRace.DARK_DWARF,
            Blocks.DEEPSLATE_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS,
            Blocks.DEEPSLATE_TILES, Blocks.POLISHED_BLACKSTONE,
            Blocks.POLISHED_DEEPSLATE, Blocks.POLISHED_BLACKSTONE,
            Blocks.CHISELED_DEEPSLATE, Blocks.CHISELED_POLISHED_BLACKSTONE,
            Blocks.DEEPSLATE_BRICK_STAIRS, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS,
            Blocks.DEEPSLATE_BRICK_SLAB, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB,
            Blocks.DEEPSLATE_BRICK_WALL, Blocks.POLISHED_BLACKSTONE_BRICK_WALL,
            Blocks.DEEPSLATE_TILE_STAIRS, Blocks.POLISHED_BLACKSTONE_STAIRS,
            Blocks.DEEPSLATE_TILE_SLAB, Blocks.POLISHED_BLACKSTONE_SLAB,
            Blocks.POLISHED_DEEPSLATE_STAIRS, Blocks.POLISHED_BLACKSTONE_STAIRS,
            Blocks.POLISHED_DEEPSLATE_SLAB, Blocks.POLISHED_BLACKSTONE_SLAB,
            Blocks.SPRUCE_PLANKS, Blocks.DARK_OAK_PLANKS,
            Blocks.SPRUCE_LOG, Blocks.DARK_OAK_LOG,
            Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS,
            Blocks.SPRUCE_SLAB, Blocks.DARK_OAK_SLAB,
            Blocks.SPRUCE_DOOR, Blocks.DARK_OAK_DOOR,
            Blocks.SPRUCE_FENCE, Blocks.DARK_OAK_FENCE,
            Blocks.RED_BED, Blocks.BLACK_BED,
            Blocks.LANTERN, Blocks.SOUL_LANTERN);

        // HILL DWARF: deepslate → stone / andesite, spruce → oak
        pal(SubRace.HILL_DWARF,
            Blocks.DEEPSLATE_BRICKS, Blocks.STONE_BRICKS,
            Blocks.DEEPSLATE_TILES, Blocks.SMOOTH_STONE,
            Blocks.POLISHED_DEEPSLATE, Blocks.POLISHED_ANDESITE,
            Blocks.CHISELED_DEEPSLATE, Blocks.CHISELED_STONE_BRICKS,
            Blocks.DEEPSLATE_BRICK_STAIRS, Blocks.STONE_BRICK_STAIRS,
            Blocks.DEEPSLATE_BRICK_SLAB, Blocks.STONE_BRICK_SLAB,
            Blocks.DEEPSLATE_BRICK_WALL, Blocks.STONE_BRICK_WALL,
            Blocks.DEEPSLATE_TILE_STAIRS, Blocks.STONE_STAIRS,
            Blocks.DEEPSLATE_TILE_SLAB, Blocks.SMOOTH_STONE_SLAB,
            Blocks.POLISHED_DEEPSLATE_STAIRS, Blocks.POLISHED_ANDESITE_STAIRS,
            Blocks.POLISHED_DEEPSLATE_SLAB, Blocks.POLISHED_ANDESITE_SLAB,
            Blocks.SPRUCE_PLANKS, Blocks.OAK_PLANKS,
            Blocks.SPRUCE_LOG, Blocks.OAK_LOG,
            Blocks.SPRUCE_STAIRS, Blocks.OAK_STAIRS,
            Blocks.SPRUCE_SLAB, Blocks.OAK_SLAB,
            Blocks.SPRUCE_DOOR, Blocks.OAK_DOOR,
            Blocks.SPRUCE_FENCE, Blocks.OAK_FENCE,
            Blocks.RED_BED, Blocks.GREEN_BED);

        // Lizard lineages: carpet recolours and mangrove wood swaps
        pal(SubRace.RED_EYE,
            Blocks.GREEN_CARPET, Blocks.WHITE_CARPET,
            Blocks.LANTERN, Blocks.SOUL_LANTERN);
        // Lacks the plain MANGROVE_LOG pair, unlike SMALL_FANG, so unstripped mangrove logs stay
        // unchanged.
        pal(SubRace.DRAGON_FANG,                               // mangrove → dark oak
            Blocks.GREEN_CARPET, Blocks.BLACK_CARPET,
            Blocks.MANGROVE_PLANKS, Blocks.DARK_OAK_PLANKS,
            Blocks.MANGROVE_SLAB, Blocks.DARK_OAK_SLAB,
            Blocks.STRIPPED_MANGROVE_LOG, Blocks.STRIPPED_DARK_OAK_LOG,
            Blocks.MANGROVE_FENCE, Blocks.DARK_OAK_FENCE);
        pal(SubRace.RAZOR_TAIL,                               // mangrove → spruce
            Blocks.GREEN_CARPET, Blocks.CYAN_CARPET,
            Blocks.MANGROVE_PLANKS, Blocks.SPRUCE_PLANKS,
            Blocks.MANGROVE_SLAB, Blocks.SPRUCE_SLAB,
            Blocks.STRIPPED_MANGROVE_LOG, Blocks.STRIPPED_SPRUCE_LOG,
            Blocks.MANGROVE_FENCE, Blocks.SPRUCE_FENCE);
        pal(SubRace.SMALL_FANG,                               // mangrove → acacia
            Blocks.GREEN_CARPET, Blocks.ORANGE_CARPET,
            Blocks.MANGROVE_PLANKS, Blocks.ACACIA_PLANKS,
            Blocks.MANGROVE_SLAB, Blocks.ACACIA_SLAB,
            Blocks.STRIPPED_MANGROVE_LOG, Blocks.STRIPPED_ACACIA_LOG,
            Blocks.MANGROVE_LOG, Blocks.ACACIA_LOG,
            Blocks.MANGROVE_FENCE, Blocks.ACACIA_FENCE);
    }

    private static void pal(SubRace sub, Block... pairs) {
        // Repeated calls for one sub-race merge into the same map, with later pairs overwriting
        // earlier keys.
        Map<Block, Block> target = PALETTES.computeIfAbsent(sub, k -> new HashMap<>());
        // Arguments are read as from, to pairs; a trailing odd block is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            target.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Must be paired with end() on the same thread, or later swaps keep using this sub-race.
     */
    public static void begin(@Nullable SubRace sub) {
        CURRENT.set(sub);
    }

    public static void end() {
        CURRENT.remove();
    }

    /** Swaps a block per the current thread's sub-race palette. The swapped state keeps the
     *  source's properties via {@link Block#withPropertiesOf}; an unmapped block passes through untouched. */
    public static BlockState swap(BlockState state) {
        SubRace sub = CURRENT.get();
        if (sub == null) {
            return state;
        }
        Map<Block, Block> palette = PALETTES.get(sub);
        if (palette == null) {
            return state;
        }
        Block to = palette.get(state.getBlock());
        // Only properties shared by both blocks carry over; others take the target's defaults.
        return to == null ? state : to.withPropertiesOf(state);
    }
}
