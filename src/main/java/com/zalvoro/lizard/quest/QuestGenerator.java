/*
 * Builds the daily quest offers for one village and player from a seed mixed from the chieftain
 * UUID, the player UUID and the day, so the same inputs always give the same offers. The region
 * picks one material pool and one food pool. The method prices a defense offer from the level, and
 * itemQuest turns one random entry from each pool into a counted, priced offer. Swamp villages at
 * level 40 or above get a fourth, lich-raid offer.
 */
package com.zalvoro.lizard.quest;

import com.zalvoro.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Deterministic per-village, per-day quest generation. Seeded by
 * chieftain + player + game-day, so the same village shows the same quests
 * for the whole day. Magnitudes scale with player level and rewards are
 * priced from each item's gold value.
 */
public final class QuestGenerator {
    private QuestGenerator() {}

    /**
     * One pool entry: count is the base amount at scale 1.0, and goldPerUnit prices each delivered
     * unit before the level multiplier.
     */
    private record Need(Item item, int count, double goldPerUnit) {}

    /** Swamp-village material pool — cheap swamp resources first. */
    private static final List<Need> MATERIALS = List.of(
            new Need(Items.MANGROVE_LOG, 24, 2.0),
            new Need(Items.OAK_LOG, 32, 1.5),
            new Need(Items.COBBLESTONE, 64, 0.5),
            new Need(Items.IRON_INGOT, 8, 10.0),
            new Need(Items.LEATHER, 12, 6.0),
            new Need(Items.STRING, 16, 3.0),
            new Need(Items.CLAY_BALL, 24, 2.0),
            new Need(Items.MUD_BRICKS, 32, 1.5),
            new Need(Items.BAMBOO, 32, 1.0),
            new Need(Items.GOLD_INGOT, 6, 15.0),
            new Need(Items.COPPER_INGOT, 16, 4.0),
            new Need(Items.SUGAR_CANE, 24, 1.5),
            new Need(Items.SLIME_BALL, 6, 12.0),
            new Need(Items.BONE, 16, 3.0),
            new Need(Items.FEATHER, 16, 3.0),
            new Need(Items.HAY_BLOCK, 8, 6.0));

    private static final List<Need> FOOD = List.of(
            new Need(Items.COD, 16, 3.0),
            new Need(Items.SALMON, 12, 4.0),
            new Need(Items.COOKED_COD, 12, 5.0),
            new Need(Items.COOKED_SALMON, 10, 6.0),
            new Need(Items.BREAD, 16, 3.0),
            new Need(Items.COOKED_BEEF, 10, 6.0),
            new Need(Items.COOKED_PORKCHOP, 10, 6.0),
            new Need(Items.COOKED_CHICKEN, 12, 5.0),
            new Need(Items.CARROT, 24, 1.5),
            new Need(Items.POTATO, 24, 1.5),
            new Need(Items.BAKED_POTATO, 16, 3.0),
            new Need(Items.MELON_SLICE, 32, 1.0),
            new Need(Items.SWEET_BERRIES, 24, 1.5),
            new Need(Items.DRIED_KELP, 32, 1.0),
            new Need(Items.PUMPKIN_PIE, 6, 10.0),
            new Need(Items.TROPICAL_FISH, 6, 8.0));

    // ---- Taiga (cold / woods-and-fur) ----------------------------------
    private static final List<Need> TAIGA_MATERIALS = List.of(
            new Need(Items.SPRUCE_LOG, 32, 1.5),
            new Need(Items.COBBLESTONE, 64, 0.5),
            new Need(Items.IRON_INGOT, 8, 10.0),
            new Need(Items.LEATHER, 12, 6.0),
            new Need(Items.STRING, 16, 3.0),
            new Need(Items.BONE, 16, 3.0),
            new Need(Items.FEATHER, 16, 3.0),
            new Need(Items.HAY_BLOCK, 8, 6.0),
            new Need(Items.RABBIT_HIDE, 8, 5.0),
            new Need(Items.FLINT, 16, 2.0),
            new Need(Items.WHITE_WOOL, 16, 3.0),
            new Need(Items.COAL, 24, 2.0),
            new Need(Items.GOLD_INGOT, 6, 15.0),
            new Need(Items.COPPER_INGOT, 16, 4.0),
            new Need(Items.SPRUCE_PLANKS, 64, 0.5));

    /**
     * Across all pools as listed, an item that appears in several keeps the same goldPerUnit, but
     * base counts can differ: SPRUCE_LOG asks for 32 in taiga and 24 in mountain.
     */
    private static final List<Need> TAIGA_FOOD = List.of(
            new Need(Items.COOKED_MUTTON, 10, 6.0),
            new Need(Items.COOKED_RABBIT, 10, 6.0),
            new Need(Items.COOKED_PORKCHOP, 10, 6.0),
            new Need(Items.COOKED_BEEF, 10, 6.0),
            new Need(Items.SWEET_BERRIES, 24, 1.5),
            new Need(Items.SALMON, 12, 4.0),
            new Need(Items.COOKED_SALMON, 10, 6.0),
            new Need(Items.BREAD, 16, 3.0),
            new Need(Items.BAKED_POTATO, 16, 3.0),
            new Need(Items.MUSHROOM_STEW, 4, 12.0),
            new Need(Items.RABBIT_STEW, 3, 18.0),
            new Need(Items.APPLE, 16, 3.0));

    // ---- Savanna (dry / acacia / resources) ----------------------------
    private static final List<Need> SAVANNA_MATERIALS = List.of(
            new Need(Items.ACACIA_LOG, 32, 1.5),
            new Need(Items.ACACIA_PLANKS, 64, 0.5),
            new Need(Items.COBBLESTONE, 64, 0.5),
            new Need(Items.SAND, 64, 0.5),
            new Need(Items.TERRACOTTA, 32, 1.0),
            new Need(Items.IRON_INGOT, 8, 10.0),
            new Need(Items.LEATHER, 12, 6.0),
            new Need(Items.STRING, 16, 3.0),
            new Need(Items.BONE, 16, 3.0),
            new Need(Items.FEATHER, 16, 3.0),
            new Need(Items.HAY_BLOCK, 8, 6.0),
            new Need(Items.FLINT, 16, 2.0),
            new Need(Items.GOLD_INGOT, 6, 15.0),
            new Need(Items.COPPER_INGOT, 16, 4.0));

    /**
     * Every pool must stay non-empty, since nextInt(size()) rejects a bound of zero.
     */
    private static final List<Need> SAVANNA_FOOD = List.of(
            new Need(Items.COOKED_BEEF, 10, 6.0),
            new Need(Items.COOKED_MUTTON, 10, 6.0),
            new Need(Items.COOKED_CHICKEN, 12, 5.0),
            new Need(Items.COOKED_RABBIT, 10, 6.0),
            new Need(Items.EGG, 16, 2.0),
            new Need(Items.BREAD, 16, 3.0),
            new Need(Items.MELON_SLICE, 32, 1.0),
            new Need(Items.CARROT, 24, 1.5),
            new Need(Items.BAKED_POTATO, 16, 3.0),
            new Need(Items.HONEY_BOTTLE, 4, 10.0),
            new Need(Items.PUMPKIN_PIE, 6, 10.0));

    // ---- Jungle (lush / tropical / valuable-trade) ---------------------
    private static final List<Need> JUNGLE_MATERIALS = List.of(
            new Need(Items.JUNGLE_LOG, 32, 1.5),
            new Need(Items.BAMBOO, 32, 1.0),
            new Need(Items.VINE, 16, 2.0),
            new Need(Items.COCOA_BEANS, 16, 3.0),
            new Need(Items.MOSSY_COBBLESTONE, 32, 1.0),
            new Need(Items.COBBLESTONE, 64, 0.5),
            new Need(Items.LAPIS_LAZULI, 16, 4.0),
            new Need(Items.AMETHYST_SHARD, 8, 6.0),
            new Need(Items.IRON_INGOT, 8, 10.0),
            new Need(Items.GOLD_INGOT, 6, 15.0),
            new Need(Items.STRING, 16, 3.0),
            new Need(Items.FEATHER, 16, 3.0),
            new Need(Items.LEATHER, 12, 6.0),
            new Need(Items.EMERALD, 4, 20.0));

    /**
     * The drawn index depends on list order, so inserting or reordering entries changes which
     * quest a village shows for a seed it has already used.
     */
    private static final List<Need> JUNGLE_FOOD = List.of(
            new Need(Items.MELON_SLICE, 32, 1.0),
            new Need(Items.COOKIE, 16, 3.0),
            new Need(Items.COOKED_CHICKEN, 12, 5.0),
            new Need(Items.TROPICAL_FISH, 6, 8.0),
            new Need(Items.COOKED_COD, 12, 5.0),
            new Need(Items.COOKED_PORKCHOP, 10, 6.0),
            new Need(Items.GLOW_BERRIES, 16, 3.0),
            new Need(Items.APPLE, 16, 3.0),
            new Need(Items.BREAD, 16, 3.0),
            new Need(Items.BAKED_POTATO, 16, 3.0));

    // ---- Mountain / cold (stone / ore / hearty food) -------------------
    private static final List<Need> MOUNTAIN_MATERIALS = List.of(
            new Need(Items.STONE, 64, 0.5),
            new Need(Items.COBBLED_DEEPSLATE, 64, 0.6),
            new Need(Items.CALCITE, 32, 1.0),
            new Need(Items.COAL, 24, 2.0),
            new Need(Items.RAW_IRON, 12, 6.0),
            new Need(Items.IRON_INGOT, 8, 10.0),
            new Need(Items.RAW_GOLD, 8, 10.0),
            new Need(Items.GOLD_INGOT, 6, 15.0),
            new Need(Items.COPPER_INGOT, 16, 4.0),
            new Need(Items.EMERALD, 4, 20.0),
            new Need(Items.AMETHYST_SHARD, 8, 6.0),
            new Need(Items.SPRUCE_LOG, 24, 1.5),
            new Need(Items.FLINT, 16, 2.0),
            new Need(Items.LEATHER, 12, 6.0));

    private static final List<Need> MOUNTAIN_FOOD = List.of(
            new Need(Items.COOKED_MUTTON, 10, 6.0),
            new Need(Items.COOKED_RABBIT, 10, 6.0),
            new Need(Items.COOKED_BEEF, 10, 6.0),
            new Need(Items.BREAD, 16, 3.0),
            new Need(Items.BAKED_POTATO, 16, 3.0),
            new Need(Items.SWEET_BERRIES, 24, 1.5),
            new Need(Items.MUSHROOM_STEW, 4, 12.0),
            new Need(Items.RABBIT_STEW, 3, 18.0),
            new Need(Items.APPLE, 16, 3.0),
            new Need(Items.COOKED_SALMON, 10, 6.0));

    /** Biome families a village can belong to, each with its own quest pools. */
    public enum Region { SWAMP, TAIGA, SAVANNA, JUNGLE, MOUNTAIN }

    /** Swamp-pool convenience for callers without a detected region. */
    public static List<QuestOffer> generate(UUID chieftain, UUID player, long day, int playerLevel) {
        return generate(chieftain, player, day, playerLevel, Region.SWAMP);
    }

    /**
     * Returns a new mutable list in the order defense, materials, food, then lich raid: three
     * offers, or four for a swamp village at level 40 or more. A null region throws
     * NullPointerException at the first switch.
     */
    public static List<QuestOffer> generate(UUID chieftain, UUID player, long day, int playerLevel, Region region) {
        // Exhaustive switch expression over Region, so a new Region constant without a case here
        // and in the food switch stops compilation.
        List<Need> materials = switch (region) {
            case SWAMP -> MATERIALS;
            case TAIGA -> TAIGA_MATERIALS;
            case SAVANNA -> SAVANNA_MATERIALS;
            case JUNGLE -> JUNGLE_MATERIALS;
            case MOUNTAIN -> MOUNTAIN_MATERIALS;
        };
        List<Need> food = switch (region) {
            case SWAMP -> FOOD;
            case TAIGA -> TAIGA_FOOD;
            case SAVANNA -> SAVANNA_FOOD;
            case JUNGLE -> JUNGLE_FOOD;
            case MOUNTAIN -> MOUNTAIN_FOOD;
        };
        // XOR mixes the three inputs, and the long multiplications wrap silently. The chieftain
        // supplies its high bits and the player its low bits times 31. The day is scaled by a
        // large constant, so the products for day and day+1 differ by that constant rather than by
        // one.
        long seed = chieftain.getMostSignificantBits()
                ^ (player.getLeastSignificantBits() * 31L)
                ^ (day * 0x9E3779B97F4A7C15L);
        // All draws below come from this one source in a fixed sequence: defense gold, material
        // index, food index, then lich gold. Adding, removing or reordering a draw changes the
        // offers for every existing seed.
        RandomSource rnd = RandomSource.create(seed);
        // Level scaling: quests grow into real work by the mid-levels.
        double scale = 1.0 + Math.min(1.0, playerLevel / 50.0);   // ×1..×2
        // Unlike scale, which is capped at ×2 by the min on the line above, rewardMult grows
        // without limit. Level 25 gives scale 1.0 + min(1.0, 0.5) = 1.5 and rewardMult 1.5, while
        // level 100 gives scale 2.0 but rewardMult 3.0.
        double rewardMult = 1.0 + playerLevel * 0.02;             // +2%/level gold

        List<QuestOffer> out = new ArrayList<>();
        // Defense is always offered.
        int raiders = 5 + playerLevel / 8;
        // Gold is jittered by a factor in [0.9, 1.1). At level 25 there are 5 + 25/8 = 8 raiders
        // (integer division), and gold is 360 × 0.9..1.1, which rounds to 324 through 396.
        long defGold = Math.round((60L + 12L * playerLevel) * (0.9 + rnd.nextDouble() * 0.2));
        // XP has no random part: level 25 gives 80 + 625 = 705.
        long defXp = Math.round(80.0 + 25.0 * playerLevel);
        // The defense offer carries the AIR key instead of a deliverable item, a count of 2, and
        // the raider count as waveSize.
        out.add(new QuestOffer(QuestOffer.Type.DEFENSE, BuiltInRegistries.ITEM.getKey(Items.AIR), 2, defGold, defXp, raiders));

        out.add(itemQuest(QuestOffer.Type.MATERIALS, materials.get(rnd.nextInt(materials.size())), scale, rewardMult));
        out.add(itemQuest(QuestOffer.Type.FOOD, food.get(rnd.nextInt(food.size())), scale, rewardMult));

        // The Lich King's raid — swamp sites only, opens at level 40.
        if (region == Region.SWAMP && playerLevel >= 40) {
            // At level 40 there are 6 + 40/6 = 12 undead, gold is 1150 × 0.9..1.1 (1035 to 1265)
            // and XP is 2200. This draw comes last, so the first three offers are identical
            // whether or not this branch runs.
            int undead = 6 + playerLevel / 6;
            long lichGold = Math.round((150L + 25L * playerLevel) * (0.9 + rnd.nextDouble() * 0.2));
            long lichXp = Math.round(200.0 + 50.0 * playerLevel);
            ResourceLocation phylactery = ModItems.LICH_PHYLACTERY.getId();
            out.add(new QuestOffer(QuestOffer.Type.DEFENSE_LICH, phylactery, 2, lichGold, lichXp, undead));
        }
        return out;
    }

    /**
     * Scales and caps the base count, then prices it and derives XP from the gold; waveSize is 0
     * for item quests.
     */
    private static QuestOffer itemQuest(QuestOffer.Type type, Need need, double scale, double rewardMult) {
        // The count never drops below 1; at scale 1.5, IRON_INGOT's base of 8 rounds to 12.
        int count = Math.max(1, (int) Math.round(need.count() * scale));
        // Caps at four stacks: 256 for cobblestone, so its 64 at scale 2 (128) stays, while
        // RABBIT_STEW, with a stack size of 1, goes from 3 × 2 = 6 down to 4.
        count = Math.min(count, need.item().getDefaultMaxStackSize() * 4); // keep it hauling-able
        // Gold is count × goldPerUnit × rewardMult with a floor of 10: 12 iron at level 25 gives
        // 12 × 10.0 × 1.5 = 180.
        long gold = Math.max(10, Math.round(count * need.goldPerUnit() * rewardMult));
        // XP is 60% of the rounded gold, so 180 gold gives 108 XP.
        long xp = Math.round(gold * 0.6);
        return new QuestOffer(type, BuiltInRegistries.ITEM.getKey(need.item()), count, gold, xp, 0);
    }
}
