package com.zalvoro.guild.quest;

import com.zalvoro.guild.Guild;
import com.zalvoro.guild.Team;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Leveling;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class GodkinBounty {
    public static final String TEMPLATE = "godkin_bounty";

    /** Levels added per participant beyond the first, on top of the launcher's level. */
    public static final int LEVEL_PER_EXTRA = 3;
    /** Levels the bounty always stands above the launcher. */
    public static final int LEVEL_EDGE = 2;
    public static final int MIN_LEVEL = 5;

    private GodkinBounty() {}

    /** The bounty's level: the launcher's level plus the edge and the per-participant bonus, clamped. */
    public static int levelFor(ServerPlayer launcher, List<UUID> participants) {
        int base = launcher.getData(ModAttachments.PLAYER_DATA).getLevel();
        // Only participants beyond the first add levels; an empty list counts as one. A level-10
        // launcher with three participants gives 10 + 2 + 3*2 = 18.
        int lvl = base + LEVEL_EDGE + LEVEL_PER_EXTRA * Math.max(0, participants.size() - 1);
        // Clamped to at least MIN_LEVEL and at most Leveling.maxLevel(); MIN_LEVEL wins if the max
        // is ever below it.
        return Math.max(MIN_LEVEL, Math.min(lvl, Leveling.maxLevel()));
    }

    /** The bounty's level for a launcher and the participants of their team. */
    public static int levelFor(ServerPlayer player, Guild g) {
        Team team = g.getTeamOf(player.getUUID());
        return levelFor(player, TeamManager.participants(player, team, 0.0));
    }

    /** Reward: 150 base, +30/level, +level². */
    public static long reward(int level) {
        // Level 10 pays 150 + 300 + 100 = 550; the long cast keeps level squared from overflowing
        // int.
        return 150L + 30L * level + (long) level * level;
    }

    /** XP on completion: 35% of the level's XP to next, plus 200. */
    public static long xp(int level) {
        // Rounded to the nearest whole XP before the flat 200 is added.
        return Math.round(0.35 * Leveling.xpToNext(level)) + 200L;
    }
}
