/*
 * Server-side guild rules and the client guild view. A GUI action enters through handleAction and
 * goes to a rule method. The rule method checks the player's membership and rank through Guild and
 * GuildSavedData, changes the stored guild, marks the saved data dirty, messages online members
 * and returns a result message. handleAction then sends the acting player a fresh view from
 * buildView, which packs purse, config costs, any pending invite, team data, members, recent
 * history, fallen NPCs and a claim mini-map into one CompoundTag. Pending invitations live only in
 * the static INVITES map, and their expiry is checked only when they are looked up.
 */
package com.zalvoro.guild;

import com.zalvoro.Config;
import com.zalvoro.economy.Economy;
import com.zalvoro.furniture.GuildBannerBlockEntity;
import com.zalvoro.guild.quest.GuildQuests;
import com.zalvoro.guild.quest.GuildRequests;
import com.zalvoro.mail.MailService;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.GuildSyncPayload;
import com.zalvoro.network.payload.OpenScreenPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.AdventurerRank;
import com.zalvoro.rpg.ModAdvancements;
import com.zalvoro.rpg.NpcGraveyard;
import com.zalvoro.rpg.RpgSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** All guild rules and the sync view. */
public final class GuildManager {

    /**
     * Private constructor; every member is static.
     */
    private GuildManager() {}

    /** A pending invitation, kept in memory only — a restart simply forgets it. */
    private record Invite(UUID guildId, String inviter, long expiresAt) {}

    /**
     * Keyed by the invitee's UUID, so a new invite to the same player replaces the older one and a
     * player holds at most one pending invitation.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, added to System.currentTimeMillis() when the invite
     * is stored.
     */
    private static final long INVITE_DURATION_MS = 5 * 60 * 1000L;

    /** Radius of the claim map shown in the GUI: a MAP_RADIUS*2+1 square around the player. */
    public static final int MAP_RADIUS = 4;

    /** How many history entries are sent to the client. */
    private static final int HISTORY_SENT = 60;

    /**
     * Empties INVITES, the only guild state kept in this class rather than in GuildSavedData.
     */
    public static void clear() {
        INVITES.clear();
    }

    // --- Messages ---------------------------------------------------------------------------

    public static Component error(String key, Object... args) {
        // Error keys get the "guild.zalvoro.error." prefix, so error("no_invite") resolves to
        // guild.zalvoro.error.no_invite, shown in red.
        return Component.translatable("guild.zalvoro.error." + key, args).withStyle(ChatFormatting.RED);
    }

    public static Component info(String key, Object... args) {
        // Info keys sit one level higher: info("welcome", name) resolves to guild.zalvoro.welcome,
        // shown in gold.
        return Component.translatable("guild.zalvoro." + key, args).withStyle(ChatFormatting.GOLD);
    }

    private static String nameOf(ServerPlayer player) {
        // The profile name is a plain string, which is what the stored member names, invite
        // inviter and history actors expect.
        return player.getGameProfile().getName();
    }

    // --- Synchronisation --------------------------------------------------------------------

    /** Refreshes names, tab list and views of all online members. */
    public static void refreshMembers(MinecraftServer server, Guild guild) {
        // Every member is passed on; offline ones fall out inside refreshPlayer.
        for (UUID m : guild.getMembers().keySet()) {
            refreshPlayer(server, m);
        }
    }

    /** Live refresh of a single player, if online. */
    public static void refreshPlayer(MinecraftServer server, UUID uuid) {
        // getPlayer gives null for offline UUIDs, so this is a no-op for them, including players
        // just removed from a guild.
        ServerPlayer p = server.getPlayerList().getPlayer(uuid);
        if (p != null) {
            // Display and tab-list names are recomputed after a membership or rank change, then
            // RPG data is synced and a view with no message is pushed so an open guild screen
            // updates.
            p.refreshDisplayName();
            p.refreshTabListName();
            RpgSync.sync(p);
            sendView(p, null);
        }
    }

    /** Broadcasts a message to all online members. */
    public static void broadcast(MinecraftServer server, Guild guild, Component message) {
        // Only online members get the message; nothing is queued for offline ones.
        for (UUID m : guild.getMembers().keySet()) {
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if (p != null) {
                p.sendSystemMessage(message);
            }
        }
    }

    // --- Actions ----------------------------------------------------------------------------

    /** Processes an action of the guild GUI. The result gets sent back as part of the new view. */
    public static void handleAction(ServerPlayer player, GuildActionPayload a) {
        // REFRESH and unknown codes give a null result, and the view is still sent back with no message.
        Component result = switch (a.action()) {
            // Each branch returns the Component that becomes the view's outcome message; team
            // actions and NPC revival are handled by TeamManager and NpcGraveyard but reported the
            // same way.
            case GuildActionPayload.CREATE -> create(player, a.text());
            case GuildActionPayload.INVITE -> invite(player, a.text());
            case GuildActionPayload.ACCEPT -> accept(player);
            case GuildActionPayload.DECLINE -> decline(player);
            case GuildActionPayload.LEAVE -> leave(player);
            case GuildActionPayload.KICK -> kick(player, a.target());
            case GuildActionPayload.PROMOTE -> setRank(player, a.target(), Guild.Rank.INTENDANT);
            case GuildActionPayload.DEMOTE -> setRank(player, a.target(), Guild.Rank.MEMBER);
            case GuildActionPayload.TOGGLE_BUILDER -> toggleBuilder(player, a.target());
            case GuildActionPayload.TRANSFER_LEAD -> transfer(player, a.target());
            case GuildActionPayload.DISBAND -> disband(player);
            case GuildActionPayload.DEPOSIT -> deposit(player, a.amount());
            case GuildActionPayload.WITHDRAW -> withdraw(player, a.amount());
            case GuildActionPayload.GIVE -> give(player, a.target(), a.amount());
            case GuildActionPayload.CLAIM_TREASURY -> claim(player, a.x(), a.z(), true);
            case GuildActionPayload.CLAIM_PURSE -> claim(player, a.x(), a.z(), false);
            case GuildActionPayload.UNCLAIM -> unclaim(player, a.x(), a.z());
            case GuildActionPayload.SET_BASE -> setBase(player);
            case GuildActionPayload.TEAM_CREATE -> TeamManager.create(player, a.text());
            case GuildActionPayload.TEAM_INVITE -> TeamManager.invite(player, a.text());
            case GuildActionPayload.TEAM_ACCEPT -> TeamManager.accept(player);
            case GuildActionPayload.TEAM_DECLINE -> TeamManager.decline(player);
            case GuildActionPayload.TEAM_LEAVE -> TeamManager.leave(player);
            case GuildActionPayload.TEAM_KICK -> TeamManager.kick(player, a.target());
            case GuildActionPayload.TEAM_LEAD -> TeamManager.transfer(player, a.target());
            case GuildActionPayload.TEAM_DISBAND -> TeamManager.disband(player);
            case GuildActionPayload.NPC_REVIVE -> NpcGraveyard.revive(player, a.target());
            default -> null;
        };
        // Sent even when result is null, so a REFRESH action works as a plain request for a new
        // view.
        sendView(player, result);
    }

    public static Component create(ServerPlayer player, String name) {
        GuildSavedData data = GuildSavedData.get(player.server);
        // The name is trimmed before any check, so "  Abc  " counts as three characters.
        name = name.trim();
        // Membership, name length and uniqueness are all checked before the gold is charged, so a
        // rejected request costs nothing.
        if (data.getGuildOf(player.getUUID()) != null) return error("already_in_guild");
        // Allowed length is 3 to 24 characters inclusive, after trimming.
        if (name.length() < 3 || name.length() > 24) return error("bad_name");
        if (data.findByName(name) != null) return error("name_taken");
        long cost = Config.GUILD_CREATION_COST.get();
        // When Economy.spend returns false, the method stops here and no guild is created.
        if (!Economy.spend(player, cost)) return error("not_enough_gold", Economy.format(cost));

        Guild g = data.create(name, player.getUUID(), nameOf(player));
        // Any invitation the founder still had from another guild is discarded, since they now
        // belong to a guild.
        INVITES.remove(player.getUUID());
        refreshMembers(player.server, g);
        // Announced to every player on the server, not only to guild members; the false argument
        // sends it as a chat message rather than an overlay.
        player.server.getPlayerList().broadcastSystemMessage(info("founded", player.getDisplayName(), name), false);
        ModAdvancements.award(player, "story/guild_master");
        // Free starter equipment: the guild quest board.
        ItemStack board = new ItemStack(ModItems.GUILD_QUEST_BOARD.get());
        // If the inventory has no room, the board is dropped at the player's position instead.
        if (!player.getInventory().add(board)) player.drop(board, false);
        player.sendSystemMessage(info("board_received"));
        // Open the emblem editor.
        PacketDistributor.sendToPlayer(player, new OpenScreenPayload(OpenScreenPayload.EMBLEM_EDITOR));
        return info("created", name, Economy.format(cost));
    }

    /** Saves the guild emblem; only the master may change it. */
    public static Component setEmblem(ServerPlayer player, byte[] pixels, int background) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Only the master may edit the emblem, even though managers pass other checks.
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");
        // The pixels and background must pass Guild.validEmblem before anything is stored.
        if (!Guild.validEmblem(pixels, background)) return error("bad_emblem");
        g.setEmblem(pixels, background);
        data.setDirty();
        refreshMembers(player.server, g);
        // Placed guild banners are told about the new emblem after the members' views are
        // refreshed.
        GuildBannerBlockEntity.emblemChanged(g);
        return info("emblem_saved");
    }

    public static Component invite(ServerPlayer inviter, String targetName) {
        GuildSavedData data = GuildSavedData.get(inviter.server);
        Guild g = data.getGuildOf(inviter.getUUID());
        if (g == null) return error("not_in_guild");
        // Only managers may invite; the isManager check rejects plain members.
        if (!g.isManager(inviter.getUUID())) return error("no_permission");
        // The lookup is by name among online players only, so an offline target gets
        // player_offline.
        ServerPlayer target = inviter.server.getPlayerList().getPlayerByName(targetName.trim());
        if (target == null) return error("player_offline", targetName.trim());
        // The target's guild is checked here and again in accept, because it can change while the
        // invite is pending.
        if (data.getGuildOf(target.getUUID()) != null) return error("target_in_guild", target.getDisplayName());

        // Any previous invite for the target is overwritten; the inviter's name is stored for
        // display in the invitee's view.
        INVITES.put(target.getUUID(), new Invite(g.getId(), nameOf(inviter),
                System.currentTimeMillis() + INVITE_DURATION_MS));
        // Component.keybind shows whatever key the invitee has bound to key.zalvoro.character.
        target.sendSystemMessage(info("invited", inviter.getDisplayName(), g.getName(),
                Component.keybind("key.zalvoro.character")));
        // Pushes a fresh view to the invitee so the pending invitation shows without a manual
        // refresh.
        sendView(target, null); // shows the invitation in the invitee's view
        return info("invite_sent", target.getDisplayName());
    }

    /**
     * Expiry is lazy: an outdated entry is removed only when looked up. An invite stored at t=1000
     * expires at 301000; a lookup at 301000 still finds it, because the test is strict, and a
     * lookup at 301001 removes it and returns null.
     */
    private static @Nullable Invite validInvite(UUID player) {
        Invite inv = INVITES.get(player);
        if (inv == null) return null;
        if (inv.expiresAt() < System.currentTimeMillis()) {
            INVITES.remove(player);
            return null;
        }
        return inv;
    }

    public static Component accept(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Invite inv = validInvite(player.getUUID());
        // The entry is removed before any further check, so a failed accept still consumes the
        // invitation.
        INVITES.remove(player.getUUID());
        if (inv == null) return error("no_invite");
        Guild g = data.getGuild(inv.guildId());
        // The stored guild id no longer resolves, which is reported as if there were no invite.
        if (g == null) return error("no_invite"); // guild disbanded in the meantime
        if (data.getGuildOf(player.getUUID()) != null) return error("already_in_guild");

        // The member is added through GuildSavedData rather than directly on the Guild.
        data.addMember(g, player.getUUID(), nameOf(player));
        // The new member is already listed at this point, so they also receive the "joined"
        // broadcast.
        broadcast(player.server, g, info("joined", player.getDisplayName(), g.getName()));
        refreshMembers(player.server, g);
        return info("welcome", g.getName());
    }

    public static Component decline(ServerPlayer player) {
        return INVITES.remove(player.getUUID()) != null ? info("declined") : error("no_invite");
    }

    public static Component leave(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // A master cannot simply leave, because that would leave the guild without a master.
        if (g.getRank(player.getUUID()) == Guild.Rank.MASTER) {
            // With other members present, the master must hand over leadership first through
            // transfer.
            if (g.getMembers().size() > 1) return error("master_must_transfer");
            return disband(player); // single-member master: leaving means disbanding
        }
        // Quests are dropped while the player is still a member. Then the player is removed, mail
        // is told, the leaver's own view is refreshed without the guild, and only the remaining
        // members get the "left" broadcast.
        GuildQuests.dropMember(player.server, g, player.getUUID());
        data.removeMember(g, player.getUUID());
        MailService.leftGuild(player.server, player.getUUID());
        refreshPlayer(player.server, player.getUUID());
        broadcast(player.server, g, info("left", player.getDisplayName()));
        refreshMembers(player.server, g);
        return info("you_left", g.getName());
    }

    public static Component kick(ServerPlayer player, UUID target) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Kicking yourself is rejected; "?" fills the name argument because the target is not a
        // usable member.
        if (!g.isMember(target) || target.equals(player.getUUID())) return error("unknown_member", "?");
        // The kicker must be a manager and have strictly greater rank power than the target, so
        // two players of equal rank cannot kick each other.
        if (!g.isManager(player.getUUID()) || g.getRank(player.getUUID()).power <= g.getRank(target).power) {
            return error("no_permission");
        }
        // The name is captured before removeMember and used for the messages afterwards.
        String name = g.getMemberName(target);
        GuildQuests.dropMember(player.server, g, target);
        data.removeMember(g, target);
        MailService.leftGuild(player.server, target);
        refreshPlayer(player.server, target);
        ServerPlayer tp = player.server.getPlayerList().getPlayer(target);
        // The kicked player is told separately, in red; the broadcast below reaches only the
        // remaining members.
        if (tp != null) tp.sendSystemMessage(error("kicked", g.getName()));
        broadcast(player.server, g, info("member_kicked", name));
        refreshMembers(player.server, g);
        return info("member_kicked", name);
    }

    public static Component setRank(ServerPlayer player, UUID target, Guild.Rank rank) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Only the master changes ranks; PROMOTE passes INTENDANT and DEMOTE passes MEMBER.
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");
        // The master cannot target themself, so they cannot demote their own rank here.
        if (!g.isMember(target) || target.equals(player.getUUID())) return error("unknown_member", "?");
        Guild.Rank current = g.getRank(target);
        // Promoting an intendant or demoting a member fails with same_rank, and nothing changes.
        if (current == rank) return error("same_rank");
        // The cap is checked only when promoting. With a maximum of 2 and two intendants already,
        // a third promotion fails; demotion is never blocked.
        if (rank == Guild.Rank.INTENDANT && g.countRank(Guild.Rank.INTENDANT) >= Config.GUILD_MAX_INTENDANTS.get()) {
            return error("too_many_intendants", Config.GUILD_MAX_INTENDANTS.get());
        }
        String name = g.getMemberName(target);
        // setMember rewrites the target's entry with its existing name and the new rank.
        g.setMember(target, name, rank);
        data.setDirty();
        broadcast(player.server, g, info("rank_changed", name, rank.displayName()));
        refreshMembers(player.server, g);
        return info("rank_changed", name, rank.displayName());
    }

    /** Grants or revokes a member's build right. Only for plain members. */
    public static Component toggleBuilder(ServerPlayer player, UUID target) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Only the master may toggle build rights.
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");
        if (!g.isMember(target)) return error("unknown_member", "?");
        // Targets of any rank other than MEMBER are rejected with already_builder.
        if (g.getRank(target) != Guild.Rank.MEMBER) return error("already_builder");

        // The target's current builder flag is inverted, so the same action both grants and
        // revokes.
        boolean allowed = !g.isBuilder(target);
        g.setBuilder(target, allowed);
        data.setDirty();
        String name = g.getMemberName(target);
        ServerPlayer tp = player.server.getPlayerList().getPlayer(target);
        if (tp != null) {
            // An online target is told directly whether they gained or lost the right; an offline
            // one sees it only in their next view.
            tp.sendSystemMessage(info(allowed ? "build_granted_you" : "build_revoked_you", g.getName()));
        }
        refreshMembers(player.server, g);
        return info(allowed ? "build_granted" : "build_revoked", name);
    }

    public static Component transfer(ServerPlayer player, UUID target) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Only the master can hand over leadership.
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");
        if (!g.isMember(target) || target.equals(player.getUUID())) return error("unknown_member", "?");

        String name = g.getMemberName(target);
        // The target becomes master before intendants are counted. Example: maximum 2, with the
        // target one of two intendants; after promotion the count is 1, so the old master still
        // fits as an intendant.
        g.setMember(target, name, Guild.Rank.MASTER);
        // The old master slides down to Intendant if there is room, otherwise to Member.
        boolean room = g.countRank(Guild.Rank.INTENDANT) < Config.GUILD_MAX_INTENDANTS.get();
        // If the intendant slots are full, the old master drops to plain member.
        g.setMember(player.getUUID(), nameOf(player), room ? Guild.Rank.INTENDANT : Guild.Rank.MEMBER);
        data.setDirty();
        broadcast(player.server, g, info("new_master", name));
        refreshMembers(player.server, g);
        return info("new_master", name);
    }

    public static Component disband(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");

        // The treasury is read before data.disband removes the guild.
        long treasury = g.getTreasury();
        // Broadcast while the guild still exists, so every member, the disbander included,
        // receives the notice.
        broadcast(player.server, g, info("disbanded", g.getName()));
        GuildQuests.dropAll(player.server, g);
        // Member UUIDs are copied into an array before disbanding, so the loop below still knows
        // whom to notify through mail and refresh.
        UUID[] members = g.getMembers().keySet().toArray(new UUID[0]);
        data.disband(g);
        for (UUID m : members) {
            MailService.leftGuild(player.server, m);
            refreshPlayer(player.server, m);
        }
        // The whole remaining treasury goes to the disbanding master; an empty treasury pays
        // nothing.
        if (treasury > 0) Economy.addGold(player, treasury, false); // the disbander takes the treasury
        return info("disbanded", g.getName());
    }

    public static Component deposit(ServerPlayer player, long amount) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Zero or negative amounts are rejected before any gold is charged.
        if (amount <= 0) return error("bad_amount");
        if (!Economy.spend(player, amount)) return error("not_enough_gold", Economy.format(amount));
        // The treasury is credited only after the player's purse was successfully charged.
        g.setTreasury(g.getTreasury() + amount);
        // Deposits are logged with the depositor as actor and an empty target.
        g.log(Guild.HistoryType.DEPOSIT, nameOf(player), "", amount);
        data.setDirty();
        broadcast(player.server, g, info("deposited", player.getDisplayName(), Economy.format(amount)));
        refreshMembers(player.server, g);
        // The result message shows the new treasury total rather than the deposited amount.
        return info("treasury", Economy.format(g.getTreasury()));
    }

    public static Component withdraw(ServerPlayer player, long amount) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Withdrawal needs manager rights; plain members can only deposit.
        if (!g.isManager(player.getUUID())) return error("no_permission");
        if (amount <= 0) return error("bad_amount");
        // The treasury must cover the full amount; no partial withdrawal happens.
        if (g.getTreasury() < amount) return error("treasury_too_low");
        g.setTreasury(g.getTreasury() - amount);
        // A withdrawal logs the player as both actor and target.
        g.log(Guild.HistoryType.WITHDRAW, nameOf(player), nameOf(player), amount);
        data.setDirty();
        // The treasury is debited and marked dirty before the gold reaches the player's purse.
        Economy.addGold(player, amount, false);
        broadcast(player.server, g, info("withdrew", player.getDisplayName(), Economy.format(amount)));
        refreshMembers(player.server, g);
        return info("treasury", Economy.format(g.getTreasury()));
    }

    public static Component give(ServerPlayer player, UUID target, long amount) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        if (!g.isManager(player.getUUID())) return error("no_permission");
        if (!g.isMember(target)) return error("unknown_member", "?");
        // Giving to yourself is handled as a withdrawal, so the amount and treasury checks below
        // run inside withdraw instead.
        if (target.equals(player.getUUID())) return withdraw(player, amount); // giving to yourself
        if (amount <= 0) return error("bad_amount");
        if (g.getTreasury() < amount) return error("treasury_too_low");

        String name = g.getMemberName(target);
        g.setTreasury(g.getTreasury() - amount);
        // A gift is logged with the giver as actor and the recipient's stored name as target.
        g.log(Guild.HistoryType.GIFT, nameOf(player), name, amount);
        data.setDirty();
        ServerPlayer tp = player.server.getPlayerList().getPlayer(target);
        if (tp != null) {
            // An online recipient is paid at once; an offline one gets the amount queued through
            // addPending.
            Economy.addGold(tp, amount, true);
            tp.sendSystemMessage(info("gift_received", player.getDisplayName(),
                    Economy.format(amount), g.getName()));
        } else {
            data.addPending(target, amount); // delivered when the member is next online
        }
        broadcast(player.server, g, info("gift_sent", player.getDisplayName(), name, Economy.format(amount)));
        refreshMembers(player.server, g);
        return info("treasury", Economy.format(g.getTreasury()));
    }

    /** Pays out all gold gifts and items the player received while offline. */
    public static void deliverPending(ServerPlayer player) {
        // takePending returns the gold queued for this player; zero or less means nothing to pay.
        long amount = GuildSavedData.get(player.server).takePending(player.getUUID());
        if (amount > 0) {
            Economy.addGold(player, amount, true);
            player.sendSystemMessage(info("pending_received", Economy.format(amount)));
        }
        // Items are handed over through GuildRequests whether or not there was gold.
        GuildRequests.givePendingItems(player);
    }

    // --- Quests -----------------------------------------------------------------------------

    /**
     * Final gold settlement of a quest: applies the adventurer-rank factor, moves the guild's
     * quest tax into the guild treasury and pays the rest to the player. Without a guild the full
     * amount goes to the player.
     * @return the player's share
     */
    public static long payQuestGold(ServerPlayer player, long gold) {
        // The rank is read before onQuestDone runs, so the reward factor comes from the rank read
        // beforehand, whatever onQuestDone records.
        AdventurerRank rank = AdventurerRank.of(player);
        AdventurerRank.onQuestDone(player);
        // The quest completion is recorded even when there is no gold; such calls pay nothing and
        // return 0.
        if (gold <= 0) return 0;
        // Example: 100 gold with a reward factor of 1.2 becomes 120.
        gold = Math.round(gold * rank.rewardFactor());

        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        long tax = 0;
        if (g != null) {
            // The tax is the configured percentage, rounded and capped at the gold itself. At 15%
            // of 120, the tax is 18 and the player keeps 102; a percentage over 100 still takes at
            // most all 120.
            tax = Math.min(gold, Math.round(gold * Config.GUILD_QUEST_TAX.get() / 100.0));
            if (tax > 0) {
                g.setTreasury(g.getTreasury() + tax);
                g.log(Guild.HistoryType.QUEST_TAX, nameOf(player), "", tax);
                data.setDirty();
                player.sendSystemMessage(info("quest_tax", Economy.format(tax), g.getName()));
            }
        }
        // Without a guild the tax stays 0, so the player receives the full scaled amount.
        Economy.addGold(player, gold - tax, true);
        // Views are refreshed only when the treasury changed; tax is above zero only inside the
        // branch where g is not null.
        if (tax > 0) refreshMembers(player.server, g);
        return gold - tax;
    }

    // --- Claims -----------------------------------------------------------------------------

    public static Component claim(ServerPlayer player, int cx, int cz, boolean fromTreasury) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        // Claiming needs manager rights, whether paid from the treasury or from the purse.
        if (!g.isManager(player.getUUID())) return error("no_permission");
        ChunkPos chunk = new ChunkPos(cx, cz);
        ChunkPos here = player.chunkPosition();
        int range = Config.GUILD_CLAIM_RANGE.get();
        // Distance is measured per axis in chunks, forming a square. With range 3 and the player
        // in chunk (10, 5), chunk (13, 2) is allowed and (14, 5) is rejected.
        if (Math.abs(chunk.x - here.x) > range || Math.abs(chunk.z - here.z) > range) {
            return error("claim_too_far", range);
        }
        Guild owner = data.claimOwner(player.level().dimension(), chunk);
        // An owned chunk cannot be claimed, with separate messages for your own guild and for
        // another guild.
        if (owner != null) return owner == g ? error("already_claimed_own") : error("already_claimed", owner.getName());

        long cost = Config.GUILD_CLAIM_COST.get();
        // Payment comes from the guild treasury or from the player's purse, and each is logged
        // under a different history type with the chunk label as target.
        if (fromTreasury) {
            if (g.getTreasury() < cost) return error("treasury_too_low_for", Economy.format(cost));
            g.setTreasury(g.getTreasury() - cost);
            g.log(Guild.HistoryType.CLAIM, nameOf(player), chunkLabel(chunk), cost);
        } else {
            if (!Economy.spend(player, cost)) return error("not_enough_gold", Economy.format(cost));
            g.log(Guild.HistoryType.CLAIM_PURSE, nameOf(player), chunkLabel(chunk), cost);
        }
        // The chunk is registered only after payment has succeeded.
        data.claim(g, player.level().dimension(), chunk);
        broadcast(player.server, g, info("claimed", player.getDisplayName(), chunkLabel(chunk),
                Economy.format(cost)));
        refreshMembers(player.server, g);
        return info("claimed_ok", chunkLabel(chunk));
    }

    public static Component unclaim(ServerPlayer player, int cx, int cz) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        if (!g.isManager(player.getUUID())) return error("no_permission");
        ChunkPos chunk = new ChunkPos(cx, cz);
        // Only chunks owned by this guild can be released; unclaimed and foreign chunks both give
        // not_our_claim, and no gold is refunded.
        if (data.claimOwner(player.level().dimension(), chunk) != g) return error("not_our_claim");
        data.unclaim(g, player.level().dimension(), chunk);
        broadcast(player.server, g, info("unclaimed", player.getDisplayName(), chunkLabel(chunk)));
        refreshMembers(player.server, g);
        return info("unclaimed_ok", chunkLabel(chunk));
    }

    public static Component setBase(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) return error("not_in_guild");
        if (g.getRank(player.getUUID()) != Guild.Rank.MASTER) return error("no_permission");
        // Only the master sets the base, at their current block and dimension, at no cost.
        g.setBase(player.level().dimension(), player.blockPosition()); // free
        data.setDirty();
        broadcast(player.server, g, info("base_set", player.blockPosition().toShortString()));
        refreshMembers(player.server, g);
        return info("base_set", player.blockPosition().toShortString());
    }

    // --- Teleporters ------------------------------------------------------------------------

    /** The guild owning the teleporter at that exact block, or null. */
    public static @Nullable Guild teleporterOwner(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos) {
        // All guilds are scanned in turn and the first one with a teleporter at that exact block
        // is returned.
        for (Guild g : GuildSavedData.get(server).all()) {
            if (g.isTeleporterAt(dim, pos)) {
                return g;
            }
        }
        return null;
    }

    /** Registers a guild teleporter at the given block and tells the members. */
    public static Guild.Teleporter registerTeleporter(ServerPlayer player, Guild g, BlockPos pos, String name) {
        // No rank or ownership check happens here; g and pos are used as given.
        Guild.Teleporter t = g.addTeleporter(player.level().dimension(), pos, name);
        GuildSavedData.get(player.server).setDirty();
        broadcast(player.server, g, info("teleporter_set", teleporterLabel(t), pos.toShortString(),
                nameOf(player)));
        refreshMembers(player.server, g);
        return t;
    }

    /** Removes the teleporter registered at this block, if any, and tells the members. */
    public static void teleporterRemoved(ServerLevel level, BlockPos pos) {
        Guild g = teleporterOwner(level.getServer(), level.dimension(), pos);
        if (g == null) return;
        // The teleporter is looked up before removal so its label can appear in the message; "?"
        // stands in if that lookup fails.
        Guild.Teleporter t = g.teleporterAt(level.dimension(), pos);
        g.removeTeleporterAt(level.dimension(), pos);
        GuildSavedData.get(level.getServer()).setDirty();
        // The removal notice uses the red error style although nothing failed.
        broadcast(level.getServer(), g, error("teleporter_removed",
                t == null ? Component.literal("?") : teleporterLabel(t), pos.toShortString()));
        refreshMembers(level.getServer(), g);
    }

    public static Component teleporterLabel(Guild.Teleporter t) {
        // An unnamed teleporter is labelled by the default translation with its id; a named one
        // uses its name literally.
        return t.getName().isEmpty()
                ? Component.translatable("guild.zalvoro.teleporter_default", t.id)
                : Component.literal(t.getName());
    }

    public static String chunkLabel(ChunkPos chunk) {
        // Chunk (12, -3) becomes "12, -3"; the same text is used in messages and as the claim's
        // history target.
        return chunk.x + ", " + chunk.z;
    }

    // --- View payload -----------------------------------------------------------------------

    /** Sends the guild view to a player (with outcome message). */
    public static void sendView(ServerPlayer player, @Nullable Component message) {
        // A null message becomes Optional.empty, so the client gets the view with no outcome text.
        PacketDistributor.sendToPlayer(player, new GuildSyncPayload(buildView(player), Optional.ofNullable(message)));
    }

    public static CompoundTag buildView(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        CompoundTag tag = new CompoundTag();
        // General fields come first and are sent to every player, guild member or not.
        tag.putLong("purse", player.getData(ModAttachments.PLAYER_DATA).getGold());
        tag.putLong("creationCost", Config.GUILD_CREATION_COST.get());
        tag.putLong("claimCost", Config.GUILD_CLAIM_COST.get());
        tag.putDouble("tax", Config.GUILD_QUEST_TAX.get());
        tag.putInt("maxIntendants", Config.GUILD_MAX_INTENDANTS.get());

        // Building the view also purges the player's expired invite as a side effect.
        Invite inv = validInvite(player.getUUID());
        if (inv != null) {
            Guild ig = data.getGuild(inv.guildId());
            // The invite is shown only while its guild still exists.
            if (ig != null) {
                CompoundTag i = new CompoundTag();
                i.putString("guild", ig.getName());
                i.putString("inviter", inv.inviter());
                tag.put("invite", i);
            }
        }

        Guild g = data.getGuildOf(player.getUUID());
        tag.putBoolean("inGuild", g != null);
        // Team data is appended before the early return, so players without a guild still get it.
        TeamManager.appendView(tag, player, g);
        // Players without a guild receive only the general fields, any invite and team data.
        if (g == null) return tag;

        UUID me = player.getUUID();
        tag.putUUID("id", g.getId());
        tag.putString("name", g.getName());
        // The emblem bytes are cloned so the tag does not share the guild's own array.
        tag.putByteArray("emblem", g.getEmblem().clone());
        tag.putInt("emblemBg", g.getEmblemBackground());
        tag.putString("rank", g.getRank(me).id);
        tag.putBoolean("canBuild", g.canBuild(me));
        tag.putLong("treasury", g.getTreasury());
        tag.putInt("claims", g.claimCount());
        tag.putInt("teleporters", g.getTeleporters().size());

        ListTag members = new ListTag();
        List<Map.Entry<UUID, Guild.Rank>> sorted = new ArrayList<>(g.getMembers().entrySet());
        // Higher rank power comes first; within equal power, names sort case-insensitively, so
        // "alice" precedes "Bob".
        sorted.sort((a, b) -> b.getValue().power != a.getValue().power
                ? b.getValue().power - a.getValue().power
                : g.getMemberName(a.getKey()).compareToIgnoreCase(g.getMemberName(b.getKey())));
        for (Map.Entry<UUID, Guild.Rank> e : sorted) {
            CompoundTag m = new CompoundTag();
            m.putUUID("uuid", e.getKey());
            m.putString("name", g.getMemberName(e.getKey()));
            m.putString("rank", e.getValue().id);
            m.putBoolean("builder", g.canBuild(e.getKey()));
            // Online status is read live from the player list at view time.
            m.putBoolean("online", player.server.getPlayerList().getPlayer(e.getKey()) != null);
            members.add(m);
        }
        tag.put("members", members);

        ListTag history = new ListTag();
        List<Guild.HistoryEntry> h = g.getHistory();
        // Walks from the end of the history list backwards and stops after HISTORY_SENT (60)
        // entries, so the sent list runs newest first if entries are appended.
        for (int i = h.size() - 1; i >= 0 && history.size() < HISTORY_SENT; i--) {
            Guild.HistoryEntry e = h.get(i);
            CompoundTag t = new CompoundTag();
            t.putLong("time", e.time());
            t.putString("type", e.type().id);
            t.putString("actor", e.actor());
            t.putString("target", e.target());
            t.putLong("amount", e.amount());
            t.putLong("balance", e.balance());
            history.add(t);
        }
        tag.put("history", history);

        // Graveyard view of fallen NPCs
        tag.put("fallen", NpcGraveyard.view(player));

        // Mini-map of the surroundings: 0 unclaimed, 1 own, 2+n the n-th other guild in "others"
        ChunkPos here = player.chunkPosition();
        // With MAP_RADIUS 4, the map is 9 by 9, which is 81 cells.
        int size = MAP_RADIUS * 2 + 1;
        int[] cells = new int[size * size];
        List<String> others = new ArrayList<>();
        // Rows are stepped by dz and columns by dx, so cells are stored row-major, north to south.
        for (int dz = -MAP_RADIUS; dz <= MAP_RADIUS; dz++) {
            for (int dx = -MAP_RADIUS; dx <= MAP_RADIUS; dx++) {
                Guild owner = data.claimOwner(player.level().dimension(), new ChunkPos(here.x + dx, here.z + dz));
                int v = 0;
                if (owner == g) {
                    v = 1;
                } else if (owner != null) {
                    // Other guilds are numbered in order of first appearance, keyed by name: the
                    // first foreign guild seen gets 2, the next distinct one 3, and repeats reuse
                    // their value.
                    int idx = others.indexOf(owner.getName());
                    if (idx < 0) {
                        others.add(owner.getName());
                        idx = others.size() - 1;
                    }
                    v = 2 + idx;
                }
                // The cell index is (dz + 4) * 9 + (dx + 4), so the player's own chunk (dz = dx =
                // 0) sits at index 40, the centre.
                cells[(dz + MAP_RADIUS) * size + (dx + MAP_RADIUS)] = v;
            }
        }
        CompoundTag map = new CompoundTag();
        // The centre chunk's coordinates are sent with the map so the client can place the cells
        // in the world.
        map.putInt("cx", here.x);
        map.putInt("cz", here.z);
        map.putInt("radius", MAP_RADIUS);
        map.putIntArray("cells", cells);
        ListTag names = new ListTag();
        for (String n : others) names.add(StringTag.valueOf(n));
        map.put("others", names);
        tag.put("map", map);
        return tag;
    }
}
