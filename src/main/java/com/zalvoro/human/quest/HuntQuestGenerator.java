package com.zalvoro.human.quest;

import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.AdventurerRank;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Builds the Adventurer's Guild board for a guild + player + game-day:
 * two hunt bounties, a rescue and a single item-collection.
 * All scale with the wizard's level and adventurer rank.
 */
public final class HuntQuestGenerator {
    private HuntQuestGenerator() {
    }

    /**
     * Fetch pools of {item, count} pairs. Index == adventurer rank ordinal
     * (clamped to the last pool): natural-resource bulk first, rare materials
     * at the top ranks.
     */
    private static final String[][][] FETCH = {
            {{"minecraft:wheat", "24"}, {"minecraft:leather", "12"}, {"minecraft:coal", "24"},
                    {"minecraft:string", "16"}, {"minecraft:bone", "16"}},
            {{"minecraft:iron_ingot", "12"}, {"minecraft:copper_ingot", "24"},
                    {"minecraft:redstone", "24"}, {"minecraft:lapis_lazuli", "12"}},
            {{"minecraft:gold_ingot", "10"}, {"minecraft:ender_pearl", "6"},
                    {"minecraft:blaze_rod", "6"}, {"minecraft:obsidian", "16"}},
            {{"minecraft:diamond", "4"}, {"zalvoro:lizard_scale", "10"},
                    {"zalvoro:goblin_blood_vial", "8"}, {"zalvoro:ogre_ear", "3"}},
            {{"zalvoro:naga_skin", "3"}, {"zalvoro:troll_tooth", "2"},
                    {"zalvoro:venerable_tail", "2"}, {"zalvoro:imp_wing", "4"}},
            {{"zalvoro:griffin_feather", "3"}, {"zalvoro:ice_dragon_scale", "2"},
                    {"zalvoro:basilisk_eye", "1"}, {"minecraft:netherite_ingot", "1"}}
    };

    public static List<QuestOffer> generate(UUID wizard, UUID player, long day,
                                            int wizLevel, AdventurerRank rank) {
        // Deterministic per guild + player + day, so the board is stable within a day.
        long seed = wizard.getLeastSignificantBits() ^ (player.getMostSignificantBits() * 37L)
                ^ (day * -7046029254386353131L);
        RandomSource rnd = RandomSource.create(seed);

        // These levels are fixed, so rewards vary by count and rank only, never by the wizard's
        // level directly.
        int gLvl = 10, oLvl = 20, tLvl = 25;
        int uLvl = 20;  // undead: a notch harder than goblins, easier than the troll
        QuestOffer g, o;
        // Bounty-day cycle: even days goblin+ogre, odd days undead+troll.
        // Quantities scale with rank and the player's level.
        if (day % 2 == 0) {
            // Level bonus caps at +3 from wizLevel 12 up, so the base is 4..7 before rank scaling.
            int goblins = rank.scaled(4 + Math.min(3, wizLevel / 4));
            // Rewards are per head, e.g. gLvl 10 gives gold (25+80)=105 and xp 130 per goblin; 6
            // goblins is 630 gold before variance.
            g = offer(QuestOffer.Type.HUNT_GOBLINS, ModItems.GOBLIN_CLEAVER.getId(),
                    goblins, gLvl, (25 + 8L * gLvl) * goblins, (30 + 10L * gLvl) * goblins, rnd);
            int ogres = rank.scaled(2);
            o = offer(QuestOffer.Type.HUNT_OGRES, ModItems.OGRE_EAR.getId(),
                    ogres, oLvl, (180 + 25L * oLvl) * ogres, (200 + 30L * oLvl) * ogres, rnd);
        } else {
            int undead = rank.scaled(3 + Math.min(3, wizLevel / 6));
            g = offer(QuestOffer.Type.HUNT_UNDEAD, ModItems.RUSTY_SWORD.getId(),
                    undead, uLvl, (90 + 15L * uLvl) * undead, (110 + 18L * uLvl) * undead, rnd);
            // Trolls ignore level scaling: 1 below PLATINUM, 2 at PLATINUM or above, so the reward
            // simply doubles.
            int trolls = rank.ordinal() >= AdventurerRank.PLATINUM.ordinal() ? 2 : 1;
            o = offer(QuestOffer.Type.HUNT_TROLL, ModItems.TROLL_TOOTH.getId(),
                    trolls, tLvl, (600 + 60L * tLvl) * trolls, (800 + 70L * tLvl) * trolls, rnd);
        }

        // Rescue for every player: captor count and reward scale with rank and level;
        // the icon is always the vanilla "chain".
        int captors = rank.scaled(3 + Math.min(3, wizLevel / 5));
        // Rescue has a flat base plus per-captor pay, e.g. 4 captors at gLvl 10 gives gold
        // 300+140*4=860, xp 350+165*4=1010.
        QuestOffer rescue = offer(QuestOffer.Type.RESCUE,
                ResourceLocation.withDefaultNamespace("chain"), captors, gLvl,
                300 + (40L + 10L * gLvl) * captors, 350 + (45L + 12L * gLvl) * captors, rnd);

        // The fetch turn-in draws from the rank's pool; its reward grows with the tier.
        String[][] pool = FETCH[Math.min(FETCH.length - 1, rank.ordinal())];
        // The draw is taken from rnd before any other step that follows, so inserting a new rnd
        // call above it would reshuffle every later offer on an existing day's board.
        String[] pick = pool[rnd.nextInt(pool.length)];
        // Same clamp as the pool index, so ranks past the last pool keep the top reward, e.g. tier
        // 5 gives 1020 gold and 850 xp.
        int tier = Math.min(FETCH.length - 1, rank.ordinal());
        QuestOffer fetch = offer(QuestOffer.Type.FETCH,
                ResourceLocation.parse(pick[0]), Integer.parseInt(pick[1]),
                0, 120 + 180L * tier, 100 + 150L * tier, rnd);
        return List.of(g, o, rescue, fetch);
    }

    private static QuestOffer offer(QuestOffer.Type type, ResourceLocation icon, int count,
                                    int level, long gold, long xp, RandomSource rnd) {
        // Each offer consumes one nextDouble, in call order g, o, rescue, fetch; reordering the
        // offer calls changes every reward for the same seed. vary is in [0.9, 1.1), e.g. gold 450
        // becomes 405..494.
        double vary = 0.9 + rnd.nextDouble() * 0.2;
        return new QuestOffer(type, icon, count,
                Math.round(gold * vary), Math.round(xp * vary), level);
    }
}
