package com.zalvoro.guild.quest;

import com.zalvoro.Config;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.guild.Team;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.network.payload.GuildBoardActionPayload;
import com.zalvoro.network.payload.OpenGuildBoardPayload;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.rpg.AdventurerRank;
import com.zalvoro.rpg.Leveling;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The guild quest board, GUI-based and shared by the whole guild. {@code open} sends an
 * {@link OpenGuildBoardPayload} and the window renders from {@code buildView}; when a member acts
 * on the board, the board is pushed again to every other member nearby.
 * <p>
 * Quests belong to a single <em>taker</em>. Taken in a team, the other present team members join
 * as participants. Rewards are paid on completion.
 */
public final class GuildQuests {

    /**
     * This caps how many quests each member may hold at once, and it applies to team participants
     * as well.
     */
    public static final int MAX_TAKEN = 2;
    /** Maximum distance from the board for board actions. */
    public static final double USE_DISTANCE = 8.0;

    private GuildQuests() {}

    public static void open(ServerPlayer player, BlockPos pos) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild guild = data.getGuildOf(player.getUUID());
        if (guild == null) {
            player.displayClientMessage(GuildManager.error("board_no_guild"), true);
            return;
        }
        send(player, pos, null);
    }

    /** Show or update the window. {@code message} (the result of the last action) is directed
     *  feedback, so only the actor gets it; the board itself is shared. */
    private static void send(ServerPlayer player, BlockPos pos, @Nullable Component message) {
        PacketDistributor.sendToPlayer(player, new OpenGuildBoardPayload(
                pos, buildView(player), Optional.ofNullable(message), false));
    }

    /** The guild's board as one player sees it. Quests the player has taken are listed in full;
     *  all other quests come back only as a count per template. {@code requests} is the guild's
     *  request view. */
    public static CompoundTag buildView(ServerPlayer player) {
        CompoundTag view = new CompoundTag();
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild guild = data.getGuildOf(player.getUUID());
        if (guild == null) return view;

        view.putString("guild", guild.getName());
        view.putInt("maxTaken", MAX_TAKEN);
        view.putDouble("tax", Config.GUILD_QUEST_TAX.get());

        ListTag taken = new ListTag();
        CompoundTag open = new CompoundTag();
        for (GuildQuest quest : guild.getQuests()) {
            if (!quest.isTakenBy(player.getUUID())) {
                // Quests the player hasn't taken are tallied per template id. For example, two
                // quests of one template and one of another produce {a:2, b:1}.
                open.putInt(quest.getTemplateId(), open.getInt(quest.getTemplateId()) + 1);
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putInt("id", quest.getId());
            entry.putString("template", quest.getTemplateId());
            entry.putIntArray("progress", quest.getProgress());
            if (quest.getBountyLevel() > 0) {
                entry.putInt("bounty", quest.getBountyLevel());
                entry.putLong("reward", quest.getReward());
                entry.putLong("xp", quest.getXp());
            }
            if (quest.isTeam()) {
                entry.putString("team", quest.getTeamName());
                entry.putInt("teamSize", quest.getTeamSize());
                entry.putBoolean("leader", player.getUUID().equals(quest.getTaker()));
            }
            taken.add(entry);
        }
        view.put("quests", taken);
        view.put("others", open);
        view.put("requests", GuildRequests.view(player, guild));
        view.putInt("requestMax", 5);
        // This previews the bounty level for the guild, before any quest has been taken.
        view.putInt("bountyPreview", GodkinBounty.levelFor(player, guild));

        // The player's team, if any, and how many of its members are present.
        Team team = guild.getTeamOf(player.getUUID());
        if (team != null) {
            // herd counts the team members present around the player, counted as
            // TeamManager.participants counts them.
            int herd = TeamManager.participants(player, team, 0).size();
            view.putString("teamName", team.getName());
            view.putInt("teamPresent", herd);
            view.putBoolean("teamLeader", team.isLeader(player.getUUID()));
            view.putString("teamLeaderName", guild.getMemberName(team.getLeader()));
        }
        return view;
    }

    /** Push the board again to every other online member within 32 blocks of it, without a
     *  message. */
    private static void refreshOthers(ServerPlayer actor, Guild guild, BlockPos pos) {
        for (UUID memberId : guild.getMembers().keySet()) {
            if (memberId.equals(actor.getUUID())) continue;
            ServerPlayer online = actor.server.getPlayerList().getPlayer(memberId);
            if (online == null || online.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5) >= 32L * 32L) continue;
            PacketDistributor.sendToPlayer(online, new OpenGuildBoardPayload(
                    pos, buildView(online), Optional.empty(), true));
        }
    }

    // --------------------------------------------------------------------- actions

    public static void handle(ServerPlayer player, GuildBoardActionPayload payload) {
        BlockPos pos = payload.pos();
        // The action is ignored unless the block at pos really is a guild quest board and the
        // player is within USE_DISTANCE of its centre. The distance check compares squared
        // distances, 8 * 8 = 64.
        if (!player.level().getBlockState(pos).is(ModBlocks.GUILD_QUEST_BOARD.get())) return;
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > USE_DISTANCE * USE_DISTANCE) return;

        GuildSavedData data = GuildSavedData.get(player.server);
        Guild guild = data.getGuildOf(player.getUUID());
        if (guild == null) {
            player.displayClientMessage(GuildManager.error("board_no_guild"), true);
            return;
        }

        Component message = switch (payload.action()) {
            case GuildBoardActionPayload.ACCEPT -> accept(player, guild, payload.template());
            case GuildBoardActionPayload.ABANDON -> abandon(player, guild, payload.questId());
            case GuildBoardActionPayload.REQUEST_POST -> GuildRequests.post(player, guild, payload.template());
            case GuildBoardActionPayload.REQUEST_DELIVER -> GuildRequests.deliver(player, guild, payload.questId());
            case GuildBoardActionPayload.REQUEST_COLLECT -> GuildRequests.collect(player, guild, payload.questId());
            case GuildBoardActionPayload.REQUEST_CANCEL -> GuildRequests.cancel(player, guild, payload.questId());
            default -> null;
        };

        // REFRESH only refreshes the window: nothing about the board changed, nobody else needs
        // to hear it. Every other action saves and pushes the board to nearby members.
        if (payload.action() != GuildBoardActionPayload.REFRESH) {
            data.setDirty();
            refreshOthers(player, guild, pos);
        }
        send(player, pos, message);
    }

    static Component accept(ServerPlayer player, Guild guild, String templateId) {
        GuildQuestCatalog.Template template = GuildQuestCatalog.get(templateId);
        if (template == null) return GuildManager.error("board_unknown_quest");

        // The quest's difficulty must be within the player's rank. Boss quests are exempt.
        AdventurerRank rank = AdventurerRank.of(player);
        if (!GuildQuestCatalog.boss(template) && template.difficulty() > rank.maxDifficulty()) {
            return GuildManager.error("board_rank",
                    AdventurerRank.requiredFor(template.difficulty()).displayName(), rank.displayName());
        }

        List<GuildQuest> mine = guild.getQuestsOf(player.getUUID());
        for (GuildQuest taken : mine) {
            if (taken.getTemplateId().equals(templateId)) {
                return GuildManager.error("board_already", template.title());
            }
        }
        if (mine.size() >= MAX_TAKEN) {
            return GuildManager.error("board_too_many", MAX_TAKEN);
        }

        // Taken in a team: the leader takes it for every present member, who become participants.
        // Taking is atomic: if any of them already holds this quest, or is at their cap, nobody
        // takes it.
        Team team = guild.getTeamOf(player.getUUID());
        // If the player has no team, the only participant is the player alone.
        List<UUID> participants = List.of(player.getUUID());
        if (team != null) {
            Component teamFault = TeamManager.leaderCheck(player, team);
            if (teamFault != null) return teamFault;
            participants = TeamManager.participants(player, team, 0);
            // Every member is checked before anything is created, so a single failing member makes
            // the whole take fail and leaves no quest half-taken.
            for (UUID memberId : participants) {
                // The leader was already checked above against the player's own quests.
                if (memberId.equals(player.getUUID())) continue;
                List<GuildQuest> theirs = guild.getQuestsOf(memberId);
                for (GuildQuest s : theirs) {
                    if (s.getTemplateId().equals(templateId)) {
                        return GuildManager.error("board_team_already", guild.getMemberName(memberId), template.title());
                    }
                }
                if (theirs.size() >= MAX_TAKEN) {
                    return GuildManager.error("board_team_too_many", guild.getMemberName(memberId), MAX_TAKEN);
                }
            }
        }

        GuildQuest quest = new GuildQuest(guild.nextQuestId(), templateId, player.getUUID());
        if (team != null) quest.setTeam(team.getName(), participants);
        // The bounty level is worked out from the whole participant list, not only from the taker.
        if ("godkin_bounty".equals(templateId)) quest.setBountyLevel(GodkinBounty.levelFor(player, participants));
        guild.getQuests().add(quest);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1f, 1f);

        // Tell the rest of the team what was taken and how it scales with the team size.
        if (quest.isTeam()) {
            Component info = GuildManager.info("board_team_accepted", player.getDisplayName(), template.title(),
                    quest.getTeamSize(), TeamManager.countFactor(quest.getTeamSize()),
                    TeamManager.levelBonus(quest.getTeamSize()));
            for (ServerPlayer recipient : TeamManager.online(player.server, participants)) {
                if (recipient != player) recipient.sendSystemMessage(info);
            }
        }

        // The quest is already in the list when spawning runs. If spawning reports a problem, that
        // message replaces the accepted message, but the quest remains taken.
        Component blocked = GuildHunts.spawn(player, guild, quest);
        return blocked != null ? blocked : GuildManager.info("board_accepted", template.title());
    }

    /** Give up on a quest this member is part of. As taker, that removes the whole quest for
     *  everyone; as a team participant, you only withdraw from it. */
    static Component abandon(ServerPlayer player, Guild guild, int questId) {
        GuildQuest quest = guild.getQuest(questId);
        if (quest == null) return GuildManager.error("board_unknown_quest");
        if (!quest.isTakenBy(player.getUUID())) return GuildManager.error("board_not_yours");
        Component title = quest.template() != null ? quest.template().title() : Component.literal(quest.getTemplateId());

        if (quest.isTeam()) {
            // A participant withdrawing: the quest stays for the others.
            if (!player.getUUID().equals(quest.getTaker())) {
                quest.dropParticipant(player.getUUID());
                Component left = GuildManager.info("board_team_withdrew", player.getDisplayName(), title);
                for (ServerPlayer recipient : TeamManager.online(player.server, quest.getParticipants())) {
                    recipient.sendSystemMessage(left);
                }
                return GuildManager.info("board_withdrawn", title);
            }
            // The taker abandoning: tell the participants before the quest is torn down.
            Component info = GuildManager.info("board_team_abandoned", player.getDisplayName(), title);
            // Participants are notified while the quest still exists, before it is removed below.
            for (ServerPlayer recipient : TeamManager.online(player.server, quest.getParticipants())) {
                if (recipient != player) recipient.sendSystemMessage(info);
            }
        }

        // The quest is removed before despawning, so the hunt's entities are torn down for a quest
        // the guild no longer lists.
        guild.getQuests().remove(quest);
        GuildHunts.despawn(player.server, guild, quest);
        return GuildManager.info("board_abandoned", title);
    }

    /** A member has left the guild. They are dropped from each quest they are part of; a quest
     *  for which {@code dropParticipant} reports true is removed and despawned. */
    public static void dropMember(MinecraftServer server, Guild guild, UUID memberId) {
        // This uses the quest's removal report: when dropParticipant returns true, the quest is
        // removed and its hunt despawned.
        for (GuildQuest quest : guild.getQuestsOf(memberId)) {
            if (quest.dropParticipant(memberId)) {
                guild.getQuests().remove(quest);
                GuildHunts.despawn(server, guild, quest);
            }
        }
        HuntQuests.dropParticipant(server, memberId);
        DefenseQuests.dropParticipant(server, memberId);
        // Their requests on the board go with them.
        GuildRequests.dropRequester(server, guild, memberId);
    }

    /** Removes and despawns every quest of the guild and drops all its requests. */
    public static void dropAll(MinecraftServer server, Guild guild) {
        // Despawning goes over a copy of the list, and the list is cleared only afterwards, so
        // despawn sees each quest while the guild still holds it.
        for (GuildQuest quest : new ArrayList<>(guild.getQuests())) {
            GuildHunts.despawn(server, guild, quest);
        }
        guild.getQuests().clear();
        GuildRequests.dropAll(server, guild);
    }

    // --------------------------------------------------------------------- completion

    /** The quest is done. For a team quest every online participant is paid gold and xp, otherwise
     *  only the player; the guild is told what was earned. */
    static void complete(ServerPlayer player, Guild guild, GuildQuest quest) {
        GuildQuestCatalog.Template template = quest.template();
        // The quest leaves the list before anyone is paid, so a kill that arrives while paying
        // can't find it and complete it a second time.
        guild.getQuests().remove(quest);
        GuildHunts.despawn(player.server, guild, quest);
        Component title = template != null ? template.title()
                : Component.literal(quest.getTemplateId());

        // For a team quest only online participants are paid, so offline members get nothing and
        // recipients.size() may be smaller than the team size.
        List<ServerPlayer> recipients = quest.isTeam()
                ? TeamManager.online(player.server, quest.getParticipants()) : List.of(player);
        long reward = 0, xp = quest.getXp();
        for (ServerPlayer recipient : recipients) {
            // reward holds the value returned for the last recipient paid, and that value is what
            // the announcement reports. It stays 0 when nobody online receives gold.
            reward = GuildManager.payQuestGold(recipient, quest.getReward());
            Leveling.addXp(recipient, xp, true);
            recipient.level().playSound(null, recipient.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1f);
        }
        // One announcement for the whole team.
        if (quest.isTeam()) {
            GuildManager.broadcast(player.server, guild, GuildManager.info("board_team_completed",
                    quest.getTeamName(), recipients.size(), title, Economy.format(reward), xp));
        } else {
            GuildManager.broadcast(player.server, guild, GuildManager.info("board_completed",
                    player.getDisplayName(), title, Economy.format(reward), xp));
        }
        GuildSavedData.get(player.server).setDirty();
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // A captive's death is handled by the rescue quests and counts for nothing else.
        if (GuildRescues.onCaptiveDeath(event)) return;
        Entity killerEntity = event.getSource().getEntity();
        ServerPlayer killer = killerEntity instanceof ServerPlayer p ? p
                : (killerEntity instanceof IOwnedMinion m && m.getOwnerPlayer() instanceof ServerPlayer p ? p : null);
        // Any kill made by the player's own minion is credited to the owner. A player dying by
        // their own hand counts for nothing.
        if (killer == null || event.getEntity() == killer) return;
        // Owned minions don't count as quest kills.
        if (event.getEntity() instanceof IOwnedMinion owned && owned.getOwnerUUID() != null) return;

        GuildSavedData data = GuildSavedData.get(killer.server);
        Guild guild = data.getGuildOf(killer.getUUID());
        if (guild == null || guild.getQuests().isEmpty()) return;

        GuildQuest finished = null;
        // At most one quest can finish per kill, because of the break below. It is completed after
        // the loop, since complete removes it from the guild's quest list and doing that
        // mid-iteration would disturb the loop.
        for (GuildQuest quest : guild.getQuests()) {
            GuildQuestCatalog.Template template = quest.template();
            // Quests with an unknown template, or not held by the killer, are skipped.
            if (template == null || !quest.isTakenBy(killer.getUUID())) continue;
            boolean advanced = false;
            for (int i = 0; i < template.targets().size(); i++) {
                GuildQuestCatalog.Target target = template.targets().get(i);
                // Targets whose goal has already been met take no further kills.
                if (quest.getProgress()[i] >= quest.goal(i)) continue;
                if (!GuildQuestCatalog.matches(target, event.getEntity())) continue;
                // Only the first unfinished target that matches this entity advances, and only one
                // step per kill, so a single kill never counts for two targets of the same quest.
                quest.getProgress()[i]++;
                data.setDirty();
                Component line = Component.translatable("guild.zalvoro.board_progress",
                        template.title(), GuildQuestCatalog.targetName(target),
                        quest.getProgress()[i], quest.goal(i)).withStyle(ChatFormatting.GOLD);
                // For team quests every online participant sees the tally.
                List<ServerPlayer> told = quest.isTeam()
                        ? TeamManager.online(killer.server, quest.getParticipants()) : List.of(killer);
                for (ServerPlayer recipient : told) recipient.displayClientMessage(line, true);
                advanced = true;
                break;
            }
            // A kill that advanced no target leaves this quest unchanged, so there is no
            // completion check and no wave change.
            if (!advanced) continue;
            if (quest.huntComplete()) {
                // A rescue isn't finished by the hunt: clearing it frees the captive and the quest
                // stays open.
                if (template.kind() == GuildQuestCatalog.Kind.RESCUE) {
                    Component news = GuildManager.info("board_rescue_free", template.title());
                    List<ServerPlayer> told = quest.isTeam()
                            ? TeamManager.online(killer.server, quest.getParticipants()) : List.of(killer);
                    for (ServerPlayer recipient : told) recipient.sendSystemMessage(news);
                    // A rescue whose hunt is done stays open, and the loop moves on to the
                    // killer's other quests.
                    continue;
                }
                finished = quest;
                break;
            }
            // Advance to the next wave once the current one is cleared.
            int[][] waves = GuildQuestCatalog.waves(template);
            // The wave advances only while a later wave exists and the current wave's goals are
            // met. The last wave therefore never advances past its end.
            if (waves != null && quest.getWave() < waves.length - 1
                    && quest.waveComplete(waves[quest.getWave()])) {
                quest.setWave(quest.getWave() + 1);
                data.setDirty();
                Component next = GuildHunts.spawn(killer, guild, quest);
                // spawn has already sent the wave's announcement to every viewer; only its find line
                // (nothing spawned) is left to show, and in a team quest not even that.
                if (next != null && !quest.isTeam() && next.getContents() instanceof TranslatableContents c
                        && c.getKey().equals("guild.zalvoro.board_hunt_find")) killer.sendSystemMessage(next);
            }
        }
        if (finished != null) {
            complete(killer, guild, finished);
            GuildManager.refreshMembers(killer.server, guild);
        }
    }
}
