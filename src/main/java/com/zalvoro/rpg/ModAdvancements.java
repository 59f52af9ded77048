/*
 * Grants story advancements to a player on the server. Each award looks up the advancement for a
 * path under the mod's id and grants its single criterion. A completed-quest count grants every
 * rank up to the one reached, a cast grants tier advancements and those tied to particular spell
 * ids, and login grants the rank advancements again from the saved quest count and checks for the
 * guild-master rank.
 */
package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModAttachments;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

/**
 * Выдача достижений истории: за ранги, заклинания и звание главы гильдии.
 */
public final class ModAdvancements {

    private ModAdvancements() {}

    public static final String CRITERION = "granted";

    /** Порог десятого тира заклинаний. */
    public static final int TENTH_TIER = 10;

    public static final String GUILD = "story/guild_master";

    /**
     * An unknown path makes the lookup return null, and nothing is awarded.
     */
    public static void award(ServerPlayer player, String path) {
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ZalvoRo.id(path));
        if (holder != null) {
            player.getAdvancements().award(holder, CRITERION);
        }
    }

    /** Выдать достижения всех рангов до текущего включительно. */
    public static void onQuests(ServerPlayer player, int questsDone) {
        // A count of zero or less grants nothing and never calls AdventurerRank.of.
        if (questsDone <= 0) return;
        AdventurerRank rank = AdventurerRank.of(questsDone);
        for (AdventurerRank r : AdventurerRank.values()) {
            // Ranks are compared by declaration order, so reaching the third declared rank awards
            // the first three.
            if (r.ordinal() <= rank.ordinal()) {
                award(player, "story/rank_" + r.id);
            }
        }
    }

    /** Проверить достижения за произнесённое заклинание. */
    public static void onCast(ServerPlayer player, Spell spell) {
        if (spell.tier() >= TENTH_TIER) {
            award(player, "story/tenth_tier");
        }
        // Tier 10 grants only tenth_tier, while tier 11 grants both tenth_tier and super_tier.
        if (spell.tier() > TENTH_TIER) {
            award(player, "story/super_tier");
        }
        if ("goal_of_all_life".equals(spell.id())) {
            award(player, "story/goal_of_all_life");
        } else if ("ia_shub_niggurath".equals(spell.id())) {
            award(player, "story/ia_shub_niggurath");
        } else if ("wish_upon_a_star".equals(spell.id())) {
            award(player, "story/wish_upon_a_star");
        }
    }

    /** При входе - выдать достижения по сохранённым данным. */
    public static void onLogin(ServerPlayer player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // Uses the saved quest count, so ranks reached earlier are granted again at login.
        onQuests(player, data.getQuestsDone());
        Guild guild = GuildSavedData.get(player.server)
                .getGuildOf(player.getUUID());
        if (guild != null && guild.getRank(player.getUUID())
                == Guild.Rank.MASTER) {
            award(player, "story/guild_master");
        }
    }
}
