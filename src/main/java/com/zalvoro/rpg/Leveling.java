package com.zalvoro.rpg;

import com.zalvoro.Config;
import com.zalvoro.network.payload.RewardPopupPayload;
import com.zalvoro.registry.ModAttachments;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Level / XP maths and progression side-effects: the XP curve, mob / PvP rewards, and gaining or
 * losing levels. Race and sub-race XP multipliers apply to every XP award.
 *
 * A level grants {@link Race#statPointsPerLevel()} skill points (1 without a race).
 */
public final class Leveling {
    private Leveling() {
    }

    /** Passive stat gained per character level. */
    public static final double PASSIVE_STAT_PER_LEVEL = 1.0;
    /** Bonus XP multiplier. */
    public static final double OVERLORD_XP_BONUS = 1.25;
    /** Portion of a killed mob's XP granted for a summon's kill. */
    public static final double SUMMON_XP_FACTOR = 0.5;

    /** Total XP required to advance from {@code level} to {@code level + 1}. */
    public static long xpToNext(int level) {
        // At level 1: 25 * 1 + 75 = 100 XP; level 10: 25 * 10^1.8 ≈ 1577, plus 75 gives 1652.
        // Levels below 1 are treated as 1.
        return Math.round(25.0 * Math.pow(Math.max(1, level), 1.8) + 75.0);
    }

    /** The leveling cap (config). */
    public static int maxLevel() {
        return Config.MAX_LEVEL.get();
    }

    /** Minimum level at which skill crystals can be used. */
    public static int skillCrystalLevel() {
        return 1;
    }

    public static boolean canUseSkillCrystals(int level) {
        return level >= skillCrystalLevel();
    }

    /** Skill points a character of the given race earns per level (1 without a race). */
    public static int pointsPerLevel(@Nullable Race race) {
        return race == null ? 1 : race.statPointsPerLevel();
    }

    /** Total skill points earned up to {@code level} for a character of {@code race}. */
    public static int totalSkillPoints(int level, @Nullable Race race) {
        // Cumulative count, so level 5 with 2 points per level gives 10; negative levels give 0.
        return Math.max(0, level) * pointsPerLevel(race);
    }

    public static double passiveStat(int levelsGained) {
        return Math.max(0, levelsGained) * PASSIVE_STAT_PER_LEVEL;
    }

    /**
     * Base XP for killing a mob: scales with its max health, its level and its rarity, times the
     * configured XP multiplier (at least 1).
     */
    public static long mobXp(float baseMaxHealth, int mobLevel, MobRarity rarity) {
        double base = 10.0 + baseMaxHealth;
        // Example: 20 max health at level 2 with multiplier 1 gives 30 * 1.3 = 39 XP before the
        // config factor.
        double worth = base * (1.0 + mobLevel * 0.15) * rarity.xpMult;
        return Math.max(1L, Math.round(worth * Config.XP_MULTIPLIER.get()));
    }

    /**
     * Gold a mob drops: scales with max health, level and rarity, with a ±20% jitter; non-hostile
     * mobs pay 30%. Always at least 1.
     */
    public static long mobGold(float baseMaxHealth, int mobLevel, MobRarity rarity, boolean hostile,
                               RandomSource random) {
        double worth = (1.0 + baseMaxHealth / 10.0) * (1.0 + mobLevel * 0.10) * rarity.goldMult;
        worth *= 0.8 + random.nextDouble() * 0.4; // ±20% variance
        if (!hostile) {
            worth *= 0.3;
        }
        return Math.max(1L, Math.round(worth * Config.GOLD_MULTIPLIER.get()));
    }

    /** XP for beating another player in PvP: 50 + 40 per victim level, times the XP multiplier. */
    public static long pvpXp(int victimLevel) {
        double base = 50.0 + victimLevel * 40.0;
        return Math.round(base * Config.XP_MULTIPLIER.get());
    }

    /**
     * XP scaling against a target of a different level. Targets more than 10 levels below pay
     * less (down to 10%); targets above pay more, capped at +50%.
     */
    public static double levelDifferenceFactor(int playerLevel, int targetLevel) {
        int diff = playerLevel - targetLevel; // positive = targeting below your level
        if (diff > 10) {
            // A gap of 20 gives 1 - 10 * 0.06 = 0.4; the 0.1 floor is reached at a gap of 25.
            return Math.max(0.1, 1.0 - (diff - 10) * 0.06);
        }
        if (diff < 0) {
            // Each level above adds 3%, so the +50% cap is hit at 17 levels above.
            return 1.0 + Math.min(0.5, -diff * 0.03);
        }
        return 1.0;
    }

    /**
     * Award XP with this player's race and sub-race multipliers applied and handle any level-up
     * (points, max-HP/mana refresh). {@code showPopup} sends the small reward popup.
     */
    public static void addXp(ServerPlayer player, long award, boolean showPopup) {
        if (award <= 0) {
            return;
        }
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        Race race = data.getRace();
        if (race != null) {
            // Multipliers round after each step, so race and sub-race rounding can differ from a
            // single combined product.
            award = Math.round(award * race.xpMult);
        }
        SubRace sub = player.getData(ModAttachments.PLAYER_DATA).getSubRace();
        if (sub != null) {
            award = Math.round(award * sub.xpMult);
        }
        // at the level cap no XP is banked; only the popup is sent
        int max = maxLevel();
        // The popup still shows the multiplied award even though nothing is stored.
        if (data.getLevel() >= max) {
            if (showPopup) {
                PacketDistributor.sendToPlayer(player, new RewardPopupPayload(award, 0L));
            }
            return;
        }

        long banked = data.getXp() + award;
        int startLevel = data.getLevel();
        int level = startLevel;
        int maxLevel = max;
        int levels = 0;
        // Several levels may be gained from one award; the loop stops at the cap.
        while (level < maxLevel && banked >= xpToNext(level)) {
            banked -= xpToNext(level);
            level++;
            levels++;
        }
        if (level >= maxLevel) {
            banked = 0; // no leftover XP at the cap
        }
        data.setXp(banked);

        if (levels > 0) {
            Race r = race;
            // points from the difference in total earned points between the new and old level
            int points = totalSkillPoints(level, r) - totalSkillPoints(startLevel, r);
            data.setLevel(level);
            data.setSkillPoints(data.getSkillPoints() + points);
            StatsManager.refresh(player);
            // A level-up always fully heals and refills mana after the refresh raises the maxima.
            player.setHealth(player.getMaxHealth());
            data.setMana((float) StatsManager.maxMana(player));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.8F);
            player.sendSystemMessage(Component.translatable(
                    "message.zalvoro.level_up", level, points).withStyle(ChatFormatting.GOLD));
        }
        RpgSync.sync(player);
        if (showPopup) {
            PacketDistributor.sendToPlayer(player, new RewardPopupPayload(award, 0L));
        }
    }

    /**
     * Remove XP, walking the player back down through levels as needed (never below level 1).
     * When a level is lost the skill points are recomputed from the new level plus crystal
     * points; if the allocated skill ranks exceed that budget, all skills are refunded. Syncs
     * the player and never sends a popup. Returns whether a refund ran.
     *
     * @param penalty XP to remove (&lt;= 0 is a no-op)
     */
    public static boolean removeXp(ServerPlayer player, long penalty) {
        if (penalty <= 0) {
            return false;
        }
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        int level = data.getLevel();
        long xp = data.getXp() - penalty;
        int levelsLost = 0;
        // Each level dropped returns that level's full requirement, so the remaining XP lands
        // inside the lower level; at level 1 the loop stops and XP is clamped to 0.
        while (xp < 0 && level > 1) {
            level--;
            xp += xpToNext(level);
            levelsLost++;
        }
        xp = Math.max(0L, xp);
        data.setXp(xp);

        boolean statsRefunded = false;
        if (levelsLost > 0) {
            data.setLevel(level);
            // points earned up to the new level + crystal points
            int totalPoints = totalSkillPoints(level, data.getRace()) + data.getCrystalPoints();
            if (data.totalSkillRanks() > totalPoints) {
                refundStats(data); // allocations no longer fit the budget
                statsRefunded = true;
            } else {
                // Unspent points are set from the budget, so points not yet spent from the lost
                // levels disappear.
                data.setSkillPoints(totalPoints - data.totalSkillRanks());
            }
            StatsManager.refresh(player);
            // Only clamps down; health and mana are not refilled on level loss.
            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }
            data.setMana(Math.min(data.getMana(), (float) StatsManager.maxMana(player)));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        RpgSync.sync(player);
        return statsRefunded;
    }

    /** Set a character to {@code newLevel} with 0 XP: recompute points, refresh stats, refill health and mana. */
    public static void setLevel(ServerPlayer player, int newLevel) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // clamp to [1, maxLevel]
        int capped = Math.max(1, Math.min(maxLevel(), newLevel));
        data.setLevel(capped);
        data.setXp(0);
        Race r = data.getRace();
        // Already-allocated ranks are subtracted; if they exceed the budget, unspent points clamp
        // to 0 but ranks are kept.
        int points = totalSkillPoints(capped, r) + data.getCrystalPoints() - data.totalSkillRanks();
        data.setSkillPoints(Math.max(0, points));
        StatsManager.refresh(player);
        player.setHealth(player.getMaxHealth());
        data.setMana((float) StatsManager.maxMana(player));
        RpgSync.sync(player);
    }

    /**
     * Clears all skill ranks and returns every earned point (level points plus crystal points),
     * then marks the stats version as 2. Keeps level and XP.
     */
    public static void refundStats(PlayerRpgData data) {
        data.resetSkills();
        data.setSkillPoints(totalSkillPoints(data.getLevel(), data.getRace()) + data.getCrystalPoints()); // level points + crystal points
        data.setStatsVersion(2);
    }
}
