package com.zalvoro.guild;

import com.zalvoro.guild.quest.GuildHunts;
import com.zalvoro.guild.quest.GuildQuest;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Hunt teams inside a guild. A guild is divided into {@code Team} sub-groups (max 6), and a
 * player belongs to at most one.
 *
 * <p>The leader invites a guild member (valid 5 min, one invite per player at a time — a new
 * one replaces it); the target accepts or declines. Leaving, being kicked or a disband drops
 * the member from their team quests, hunts and defenses (see {@link #removeFromTeam}).
 * {@link #participants} gives the leader plus the team members online in the same level
 * within a given range.
 */
public final class TeamManager {

    private TeamManager() {}

    /** A standing team invite: who, from which team, until when. */
    private record Invite(UUID guildId, int teamId, String inviter, long expiresAt) {}

    /** Invited player → their pending invite (at most one per player, a new one replaces it). */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    /** How long a team invite stays valid (accept/decline). */
    private static final long INVITE_DURATION_MS = 5 * 60 * 1000L;

    // ---- team scaling constants ---------------------------------------------------------

    /** Extra count share per additional team member. */
    public static final double COUNT_PER_EXTRA = 0.5;

    /** Extra levels per additional team member. */
    public static final int LEVEL_PER_EXTRA = 2;

    /** Range in blocks within which team members count as present. */
    public static final double VILLAGE_RANGE = 96.0;

    // ---- replies ----------------------------------------------------------------------

    /** An error reply, through {@link GuildManager#error}. */
    private static Component error(String key, Object... args) {
        return GuildManager.error(key, args);
    }

    /** A non-error reply, through {@link GuildManager#info}. */
    private static Component info(String key, Object... args) {
        return GuildManager.info(key, args);
    }

    /** The profile name, no display decoration — team rosters and messages are plain. */
    private static String nameOf(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    // ---- team scaling -----------------------------------------------------------------

    /** A team's scaled count: size 1 scales nothing; larger teams add a half-count per extra
     *  member (ceil(base ×(1 + 0.5×(N-1)))). */
    public static int scaledCount(int base, int size) {
        // A size of 0 or less also returns the base unchanged.
        if (size <= 1) {
            return base;
        }
        // Base 5 with 3 members gives 5 × 2 = 10; base 5 with 2 members gives 7.5, which rounds up
        // to 8.
        return (int) Math.ceil(base * (1.0 + COUNT_PER_EXTRA * (size - 1)));
    }

    /** Level bonus for a team of N: LEVEL_PER_EXTRA×(N-1). 0 for a solo hunter. */
    public static int levelBonus(int size) {
        // A team of 4 gets +6; sizes of 0 or 1 get 0.
        return Math.max(0, size - 1) * LEVEL_PER_EXTRA;
    }

    /** The on-screen scaling factor: whole numbers without decimals, otherwise a comma as the
     *  decimal separator (1, 1,5, 2). */
    public static String countFactor(int size) {
        double f = 1.0 + COUNT_PER_EXTRA * Math.max(0, size - 1);
        // Size 2 gives 1.5 and shows "1,5"; size 3 gives 2.0 and shows "2".
        return f == Math.floor(f) ? String.valueOf((int) f) : String.valueOf(f).replace('.', ',');
    }

    /**
     * The reference level of a team quest: the highest level among the online participants
     * (or {@code fallback} if none), plus the team's level bonus.
     */
    public static int referenceLevel(MinecraftServer server, List<UUID> participants, int fallback) {
        // Offline participants are skipped, so the fallback applies only when nobody online has a
        // level above 0.
        int best = 0; // the strongest online member sets the group's reference
        for (UUID id : participants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                best = Math.max(best, p.getData(ModAttachments.PLAYER_DATA).getLevel());
            }
        }
        if (best <= 0) {
            best = fallback;
        }
        // The bonus counts every listed participant, online or not: best 20 with 3 participants
        // gives 24.
        return best + levelBonus(participants.size());
    }

    /**
     * The zone participants of the leader: the leader, plus the living members of their team
     * online in the same level within {@code range} blocks — just {@code [leader]} when there
     * is no team. {@code range} {@code <= 0} means no limit.
     */
    public static List<UUID> participants(ServerPlayer leader, @Nullable Team team, double range) {
        List<UUID> out = new ArrayList<>();
        // The leader is always listed first, with no alive, level or range check.
        out.add(leader.getUUID());
        if (team == null) {
            return out;
        }
        for (UUID id : team.getMembers()) {
            // Skipped so the leader is not listed twice.
            if (id.equals(leader.getUUID())) {
                continue;
            }
            ServerPlayer p = leader.server.getPlayerList().getPlayer(id);
            // Range is compared squared to avoid a square root (96 becomes 9216); a range of 0 or
            // less disables the distance test.
            if (p != null && p.isAlive() && p.level() == leader.level()
                    && !(range > 0 && p.distanceToSqr(leader) > range * range)) {
                out.add(id);
            }
        }
        return out;
    }

    /** The online players among the given participants. */
    public static List<ServerPlayer> online(MinecraftServer server, List<UUID> participants) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : participants) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    // ---- queries & gates ----------------------------------------------------------------

    /** The player's own team (null if outside a guild or not in a team). */
    @Nullable
    public static Team teamOf(ServerPlayer player) {
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        return g == null ? null : g.getTeamOf(player.getUUID());
    }

    /** Leader gate: {@code null} if the player may act (no team, or leader of {@code team}),
     *  otherwise an error naming the leader. */
    @Nullable
    public static Component leaderCheck(ServerPlayer player, @Nullable Team team) {
        // Having no team counts as permitted.
        if (team == null || team.isLeader(player.getUUID())) {
            return null;
        }
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        // Shows "?" when the player's guild cannot be found.
        String leader = g == null ? "?" : g.getMemberName(team.getLeader());
        return error("team_leader_only", leader);
    }

    // ---- team actions -------------------------------------------------------------------

    /** /guild team create : a new team in the player's guild, themselves
     *  as leader. Any pending invite for the player is dropped. */
    public static Component create(ServerPlayer player, String name) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        if (g.getTeamOf(player.getUUID()) != null) {
            return error("team_already");
        }
        // A null name becomes empty and so fails the 3 to 16 length rule, which is measured after
        // trimming.
        String n = name == null ? "" : name.trim();
        if (n.length() < 3 || n.length() > 16) {
            return error("team_name", 3, 16);
        }
        for (Team t : g.getTeams()) {
            // Team names are unique within a guild, ignoring case.
            if (t.getName().equalsIgnoreCase(n)) {
                return error("team_name_taken", n);
            }
        }
        g.createTeam(n, player.getUUID());
        // A new leader cannot keep an invite to another team.
        INVITES.remove(player.getUUID());
        data.setDirty();
        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES,
                SoundSource.PLAYERS, 0.8F, 1.1F);
        GuildManager.refreshMembers(player.server, g);
        return info("team_created", n);
    }

    /** /guild team invite : invite a guild member to MY team. */
    public static Component invite(ServerPlayer inviter, String targetName) {
        GuildSavedData data = GuildSavedData.get(inviter.server);
        Guild g = data.getGuildOf(inviter.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        Team team = g.getTeamOf(inviter.getUUID());
        if (team == null) {
            return error("team_none");
        }
        if (!team.isLeader(inviter.getUUID())) {
            return error("team_not_leader");
        }
        if (team.isFull()) {
            return error("team_full", 6);
        }
        // The target must be online, and is looked up by the trimmed name.
        ServerPlayer target = inviter.server.getPlayerList().getPlayerByName(targetName.trim());
        if (target == null) {
            return error("player_offline", targetName);
        }
        if (target == inviter) {
            return error("team_self");
        }
        if (!g.isMember(target.getUUID())) {
            return error("team_not_member", target.getDisplayName());
        }
        if (g.getTeamOf(target.getUUID()) != null) {
            return error("team_target_busy", target.getDisplayName());
        }
        // put replaces any earlier invite for the same target; the inviter is stored by profile
        // name.
        INVITES.put(target.getUUID(), new Invite(g.getId(), team.getId(), nameOf(inviter),
                System.currentTimeMillis() + INVITE_DURATION_MS));
        target.sendSystemMessage(info("team_invited", inviter.getDisplayName(), team.getName(),
                Component.keybind("key.zalvoro.character")));
        // Refreshes the target so their guild screen shows the invite panel.
        GuildManager.refreshPlayer(inviter.server, target.getUUID());
        return info("team_invite_sent", target.getDisplayName());
    }

    // ---- invite response (everyone) ---------------------------------------------------

    /** The pending invite of a player — null if none or expired (then dropped from the map). */
    @Nullable
    private static Invite validInvite(UUID player) {
        Invite inv = INVITES.get(player);
        if (inv == null) {
            return null;
        }
        // Expiry is only checked when an invite is read, so stale entries stay in the map until
        // then.
        if (System.currentTimeMillis() > inv.expiresAt()) {
            INVITES.remove(player);
            return null;
        }
        return inv;
    }

    /** /guild team accept : join the team that invited. The team's members are notified. */
    public static Component accept(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Invite inv = validInvite(player.getUUID());
        INVITES.remove(player.getUUID()); // single use, even to return "no invite"
        if (inv == null) {
            return error("no_invite");
        }
        Guild g = data.getGuildOf(player.getUUID());
        // The invite no longer counts if the player has since left or changed guild.
        if (g == null || !g.getId().equals(inv.guildId())) {
            return error("no_invite");
        }
        Team team = g.getTeam(inv.teamId());
        if (team == null) {
            return error("team_gone");
        }
        // The invite is already consumed by this point, so a refusal here cannot be retried.
        if (g.getTeamOf(player.getUUID()) != null) {
            return error("team_already");
        }
        // add returns false when the team is full; 6 is the size reported.
        if (!team.add(player.getUUID())) {
            return error("team_full", 6);
        }
        data.setDirty();
        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES,
                SoundSource.PLAYERS, 0.8F, 1.1F);
        // Sent after the add, so the new member receives the notice as well.
        notify(player.server, g, team, info("team_joined", player.getDisplayName(), team.getName()));
        GuildManager.refreshMembers(player.server, g);
        return info("team_you_joined", team.getName());
    }

    /** /guild team decline : drop the pending invite. */
    public static Component decline(ServerPlayer player) {
        return INVITES.remove(player.getUUID()) == null
                ? error("no_invite") : info("team_declined");
    }

    // ---- departures ---------------------------------------------------------------------

    /** /guild team leave : leave the player's team. The player is dropped from their team
     *  quests; other participants keep theirs. */
    public static Component leave(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        Team team = g.getTeamOf(player.getUUID());
        if (team == null) {
            return error("team_none");
        }
        // The name is read before removal, because an emptied team is removed from the guild.
        String name = team.getName();
        removeFromTeam(player.server, g, team, player.getUUID());
        data.setDirty();
        // The leaver is already off the roster, so they get only the returned reply, not this
        // notice.
        notify(player.server, g, team, info("team_left", player.getDisplayName(), name));
        GuildManager.refreshMembers(player.server, g);
        return info("team_you_left", name);
    }

    /** /guild team kick : the leader expels a member of his team.
     *  The target is notified and removed like a leaver. */
    public static Component kick(ServerPlayer player, UUID target) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        Team team = g.getTeamOf(player.getUUID());
        if (team == null) {
            return error("team_none");
        }
        if (!team.isLeader(player.getUUID())) {
            return error("team_not_leader");
        }
        if (!team.isMember(target) || target.equals(player.getUUID())) {
            return error("unknown_member", "?"); // kicking yourself or an outsider is refused
        }
        String name = g.getMemberName(target);
        // The kicked player is removed first, so the team notice below reaches only those who
        // remain.
        removeFromTeam(player.server, g, team, target);
        data.setDirty();
        ServerPlayer tp = player.server.getPlayerList().getPlayer(target);
        if (tp != null) {
            tp.sendSystemMessage(error("team_kicked", team.getName()));
        }
        notify(player.server, g, team, info("team_member_kicked", name));
        GuildManager.refreshMembers(player.server, g);
        return info("team_member_kicked", name);
    }

    /** /guild team transfer : designate another member as the team's leader. */
    public static Component transfer(ServerPlayer player, UUID target) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        Team team = g.getTeamOf(player.getUUID());
        if (team == null) {
            return error("team_none");
        }
        if (!team.isLeader(player.getUUID())) {
            return error("team_not_leader");
        }
        if (!team.isMember(target) || target.equals(player.getUUID())) {
            return error("unknown_member", "?");
        }
        // The old leader stays on as an ordinary member.
        team.setLeader(target);
        data.setDirty();
        notify(player.server, g, team, info("team_new_leader", g.getMemberName(target), team.getName()));
        GuildManager.refreshMembers(player.server, g); // the rosters show the new leader
        return info("team_new_leader", g.getMemberName(target), team.getName());
    }

    /** /guild team disband : the leader disbands his team — members stay in the guild and
     *  are dropped from the team's quests. */
    public static Component disband(ServerPlayer player) {
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = data.getGuildOf(player.getUUID());
        if (g == null) {
            return error("not_in_guild");
        }
        Team team = g.getTeamOf(player.getUUID());
        if (team == null) {
            return error("team_none");
        }
        if (!team.isLeader(player.getUUID())) {
            return error("team_not_leader");
        }
        notify(player.server, g, team, info("team_disbanded", team.getName())); // before the roster empties
        // Iterates over a copy because removeFromTeam changes the member set.
        for (UUID m : new ArrayList<>(team.getMembers())) {
            removeFromTeam(player.server, g, team, m);
        }
        g.removeTeam(team); // safety net — removeFromTeam already dissolved it
        data.setDirty();
        GuildManager.refreshMembers(player.server, g);
        return info("team_disbanded", team.getName());
    }

    /**
     * Common departure: {@code member} leaves {@code team} (an emptied team is removed), and is
     * dropped from the guild's team quests, hunt quests and defense quests.
     */
    private static void removeFromTeam(MinecraftServer server, Guild g, Team team, UUID member) {
        // remove returns true when the team is left empty.
        if (team.remove(member)) {
            g.removeTeam(team); // an emptied team leaves no ghost behind
        }
        // team quests the member takes part in: a quest left without participants is removed
        // along with its spawned prey
        for (GuildQuest q : new ArrayList<>(g.getQuests())) {
            if (q.isTeam() && q.getParticipants().contains(member) && q.dropParticipant(member)) {
                g.getQuests().remove(q);
                GuildHunts.despawn(server, g, q);
            }
        }
        // Hunt and defense participation is dropped for every departure, whether or not it came
        // through this team.
        HuntQuests.dropParticipant(server, member);
        DefenseQuests.dropParticipant(server, member);
    }

    /** Informs every ONLINE member of the team. */
    public static void notify(
            MinecraftServer server, Guild g, Team team, Component message) {
        // Offline members are skipped and the message is not kept for them.
        for (UUID m : team.getMembers()) {
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if (p != null) {
                p.sendSystemMessage(message);
            }
        }
    }

    // ---- the party screen ---------------------------------------------------------------

    /** Maximum team size sent to the client. */
    private static final int CLIENT_MAX = 6;

    /**
     * The team panels of the guild screen: a pending invite, every guild team summarized for
     * the list, and — if the player is in one — that roster in full.
     */
    public static void appendView(CompoundTag tag, ServerPlayer player, @Nullable Guild g) {
        // Written even when the player has no guild.
        tag.putInt("teamMax", CLIENT_MAX);
        if (g == null) {
            return;
        }
        // the invite panel, while the invite is valid and its team still has room
        Invite inv = validInvite(player.getUUID());
        // An invite from another guild is not shown but stays in the map.
        if (inv != null && g.getId().equals(inv.guildId())) {
            Team it = g.getTeam(inv.teamId());
            // A full team hides the panel, but the invite itself remains until it is used,
            // declined or expires.
            if (it != null && !it.isFull()) {
                CompoundTag i = new CompoundTag();
                i.putString("team", it.getName());
                i.putString("inviter", inv.inviter());
                i.putInt("size", it.size());
                tag.put("teamInvite", i);
            }
        }
        ListTag teams = new ListTag();
        for (Team t : g.getTeams()) {
            CompoundTag c = new CompoundTag();
            c.putString("name", t.getName());
            c.putInt("size", t.size());
            c.putString("leader", g.getMemberName(t.getLeader()));
            teams.add(c);
        }
        tag.put("teams", teams);

        Team team = g.getTeamOf(player.getUUID());
        if (team == null) {
            return;
        }
        CompoundTag t = new CompoundTag();
        t.putInt("id", team.getId());
        t.putString("name", team.getName());
        t.putUUID("leader", team.getLeader());
        t.putBoolean("leader_me", team.isLeader(player.getUUID()));
        ListTag members = new ListTag();
        for (UUID m : team.getMembers()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("uuid", m);
            c.putString("name", g.getMemberName(m));
            ServerPlayer p = player.server.getPlayerList().getPlayer(m);
            c.putBoolean("online", p != null);
            // Offline members show level 0.
            c.putInt("level", p == null ? 0 : p.getData(ModAttachments.PLAYER_DATA).getLevel());
            c.putBoolean("near", p != null && p.level() == player.level() && p.distanceToSqr(player) <= VILLAGE_RANGE * VILLAGE_RANGE);
            members.add(c);
        }
        t.put("members", members);
        int hunts = 0; // team quests the player takes part in
        for (GuildQuest q : g.getQuests()) {
            if (q.isTeam() && q.getParticipants().contains(player.getUUID())) {
                hunts++;
            }
        }
        t.putInt("hunts", hunts);
        tag.put("team", t);
    }

    /** Adds the player's team summary (name, present members, leadership) to {@code data}. */
    public static void describeTeam(CompoundTag data, ServerPlayer player) {
        Team team = teamOf(player);
        if (team == null) {
            return;
        }
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        data.putString("teamName", team.getName());
        // The count includes the player as leader or member.
        data.putInt("teamPresent", participants(player, team, VILLAGE_RANGE).size());
        data.putBoolean("teamLeader", team.isLeader(player.getUUID()));
        data.putString("teamLeaderName", g == null ? "?" : g.getMemberName(team.getLeader()));
    }

    /** Drops all pending invites. */
    public static void clear() {
        INVITES.clear();
    }
}
